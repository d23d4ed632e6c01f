package sk.minotra.soccer;

import java.util.Random;

/**
 * Integer maths for the pitch: sin/cos in 8-bit fixed point, angles, unit vectors, distances,
 * random numbers and a key sort.
 */
public final class MathUtil {
	private static Random random = new Random();

	private MathUtil() {
	}

	/**
	 * Cosine of an angle in degrees (0 = +x, 90 = +y), scaled by 256; any angle, negative too.
	 */
	public static int cos(long degrees) {
		// cos(a) = sin(a + 90). For example, cos(0) = sin(90) = 256 and cos(180) = sin(270) =
		// -256.
		return sin(degrees + 90L);
	}

	/**
	 * Sine of an angle in degrees, scaled by 256; y grows down the screen.
	 */
	public static int sin(long degrees) {
		// Java's % keeps the sign of the dividend. So -30 stays -30 here and is then moved to 330.
		int a = (int) (degrees % 360L);
		if (a < 0) {
			a += 360;
		}
		if (a < 90) {
			return AngleTable.SINE[a];
		}
		if (a < 180) {
			// The second quadrant mirrors the first. For example, sin(120) = SINE[60] = 222.
			return AngleTable.SINE[180 - a];
		}
		if (a < 270) {
			return -AngleTable.SINE[a - 180];
		}
		return -AngleTable.SINE[360 - a];
	}

	/**
	 * Angle in degrees 0..359 of the vector (dx, dy); note the atan2 order (dy, dx). (0, 0) gives 0.
	 */
	public static int angleOf(int dy, int dx) {
		if (dx == 0 && dy == 0) {
			return 0;
		}
		int ax = Math.abs(dx);
		int ay = Math.abs(dy);
		// angle of the first octant from the sine table: the largest a with sin(a) <= ay / r
		long r = isqrt((long) ax * ax + (long) ay * ay);
		// Using the smaller of ax and ay keeps the search within 0..45 degrees. For example, (dx
		// 3, dy 4) gives r 5, sine 768 / 5 = 153, a 37, and finally 90 - 37 = 53.
		int sine = (int) (((long) Math.min(ax, ay) << 8) / r);
		int a = 0;
		while (a < 45 && AngleTable.SINE[a + 1] <= sine) {
			a++;
		}
		// round to the nearer degree
		if (a < 45 && AngleTable.SINE[a + 1] - sine < sine - AngleTable.SINE[a]) {
			a++;
		}
		if (ay > ax) {
			a = 90 - a;
		}
		if (dx >= 0) {
			// a == 0 keeps a vector pointing straight along +x at 0 rather than 360, so results
			// stay within 0..359.
			return dy >= 0 ? a : (a == 0 ? 0 : 360 - a);
		}
		return dy >= 0 ? 180 - a : 180 + a;
	}

	/**
	 * Writes the direction from (x0, y0) toward (x1, y1), scaled to length 256, into out and
	 * returns out; returns null and leaves out untouched when the points are equal.
	 */
	public static int[] vectorTowards(int[] out, int x0, int y0, int x1, int y1) {
		long dx = x1 - x0;
		long dy = y1 - y0;
		if (dx == 0 && dy == 0) {
			return null;
		}
		long len = isqrt(dx * dx + dy * dy);
		if (len == 0) {
			len = 1;
		}
		// For example, (3, 4) gives length 5 and the direction (153, 204).
		out[0] = (int) ((dx << 8) / len);
		out[1] = (int) ((dy << 8) / len);
		return out;
	}

	/**
	 * Whole-number Euclidean distance between two points (pixels or grid cells).
	 */
	public static int distance(int x0, int y0, int x1, int y1) {
		long dx = x1 - x0;
		long dy = y1 - y0;
		return (int) isqrt(dx * dx + dy * dy);
	}

	/**
	 * Random number from 0 to n - 1.
	 */
	public static int random(int n) {
		// n of 0 or less gives 0 instead of the exception that Random.nextInt throws.
		if (n <= 0) {
			return 0;
		}
		return random.nextInt(n);
	}

	/**
	 * Sorts keys[lo..hi] ascending, hi inclusive, moving values[lo..hi] along with them.
	 */
	public static void sortByKeys(int[] values, int[] keys, int lo, int hi) {
		// Insertion sort is stable, so values with equal keys keep their order. lo > hi leaves
		// both arrays as they are.
		for (int i = lo + 1; i <= hi; i++) {
			int key = keys[i];
			int value = values[i];
			int j = i - 1;
			while (j >= lo && keys[j] > key) {
				keys[j + 1] = keys[j];
				values[j + 1] = values[j];
				j--;
			}
			keys[j + 1] = key;
			values[j + 1] = value;
		}
	}

	/**
	 * Integer square root, rounded down.
	 */
	static long isqrt(long n) {
		if (n <= 0) {
			return 0;
		}
		// The double root may be one off for large n. The two loops correct it in either
		// direction.
		long x = (long) Math.sqrt(n);
		while (x * x > n) {
			x--;
		}
		while ((x + 1) * (x + 1) <= n) {
			x++;
		}
		return x;
	}
}
