package sk.minotra.soccer;

/**
 * Sine table in 8-bit fixed point for whole degrees, and the facing direction of an angle.
 */
public final class AngleTable {
	/** sin(a) * 256 for a = 0..90 degrees. */
	static final int[] SINE = {
			0, 4, 9, 13, 18, 22, 27, 31, 36, 40,
			44, 49, 53, 58, 62, 66, 71, 75, 79, 83,
			88, 92, 96, 100, 104, 108, 112, 116, 120, 124,
			128, 132, 136, 139, 143, 147, 150, 154, 158, 161,
			165, 168, 171, 175, 178, 181, 184, 187, 190, 193,
			196, 199, 202, 204, 207, 210, 212, 215, 217, 219,
			222, 224, 226, 228, 230, 232, 234, 236, 237, 239,
			241, 242, 243, 245, 246, 247, 248, 249, 250, 251,
			252, 253, 254, 254, 255, 255, 255, 256, 256, 256,
			256
	};

	/**
	 * AngleTable is never instantiated. Only the table and the static helper below are used.
	 */
	private AngleTable() {
	}

	/**
	 * Writes the unit direction of the angle (cos, sin scaled by 256; 0 = +x, 90 = +y) into out and
	 * returns it. Negative angles and angles of 360 or more are allowed.
	 */
	public static int[] pointAt(int[] out, int degrees) {
		// MathUtil folds any angle into 0..359 first. For example, 450 gives (0, 256), the same as
		// 90.
		out[0] = MathUtil.cos(degrees);
		out[1] = MathUtil.sin(degrees);
		return out;
	}
}
