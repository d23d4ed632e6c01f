package sk.minotra.soccer;

import platform.game.TiledImage;
import platform.graphics.Canvas;

/**
 * A goal: seven image tiles wide, with a mouth on its goal line, a crossbar height and a net
 * behind; the top goal of a match also serves as the tutorial's shooting panel.
 */
public final class Barrier {
	/** The bottom goal is placed one 79-pixel grid cell above its goal line. */
	private static final int CELL_HEIGHT = 79;
	/**
	 * drawRow draws one left end, TILES - 2 middle pieces and one right end.
	 */
	private static final int TILES = 7;

	/** The tutorial's panel, set by init(); the ball stops in its net. */
	static Barrier panel;

	/** Width of the mouth in pixels: seven goal tiles. */
	public int width;
	/** Left post. */
	int left;
	/** Top edge of the images of the bottom goal; the goal line of the top goal. */
	private int y;
	/** Goal line: the ball beyond it (less for the top goal, more for the bottom) is in the goal. */
	int lineY;
	/** Crossbar height in pixels above the ground. */
	int bar;
	/** How far the net reaches behind the goal line. */
	int depth;
	/** True for the goal at the top of the pitch (the one at y 0). */
	boolean top;

	public Barrier(int x, int y, boolean top) {
		this.left = x;
		this.y = y;
		this.top = top;
		width = TILES * MatchScreen.goalUpBtmWidth;
		// For the bottom goal, y is the top of its images and the line is one cell lower. For the
		// top goal, y is the line itself.
		lineY = top ? y : y + CELL_HEIGHT;
		bar = MatchScreen.playerFrameHeight * 4 / 3;
		// Without a known player frame height the bar would be 0. Then collides would reject every
		// ball, since z >= 0 always, so 32 is used instead.
		if (bar <= 0) {
			bar = 32;
		}
		// The net is half as deep as the goal images are tall.
		depth = MatchScreen.goalTotalHeight >> 1;
		int ballWidth = MatchScreen.ballImage != null ? MatchScreen.ballImage.getWidth() : 0;
		// The net is kept at least two pixels deeper than the ball is wide, so a whole ball can
		// fit inside it.
		if (depth < ballWidth + 2) {
			depth = ballWidth + 2;
		}
	}

	/**
	 * Lays the goal out as the tutorial's panel: centred on the screen, its net over the band of
	 * target crosses that starts three cross heights from the top, and makes it the net the ball
	 * stops in.
	 */
	public final void init() {
		// Shift binds looser than minus, so this is (screenWidth - width) / 2. The panel is
		// centred.
		left = MatchScreen.screenWidth - width >> 1;
		lineY = MatchScreen.crossHeight << 2;
		y = lineY;
		// The net reaches one cross height above lineY. With lineY at four cross heights, the net
		// spans from three to four cross heights down.
		depth = MatchScreen.crossHeight;
		panel = this;
	}

	/**
	 * True when a ball at (x, y), z high, r in radius, lies wholly inside the goal: between the
	 * posts, under the crossbar and beyond the goal line, within the net.
	 */
	public final boolean collides(int x, int y, int z, int r) {
		// Only the ball centre is tested against the posts. The radius counts only along y.
		if (x < left || x > left + width || z >= bar) {
			return false;
		}
		if (top) {
			// The top goal needs the whole ball above the line and its centre within depth + r of
			// it. For example, lineY 100, depth 20 and r 4 allow y from 76 to 96.
			return y + r <= lineY && y >= lineY - depth - r;
		}
		// This mirrors the top goal. For example, lineY 100, depth 20 and r 4 allow y from 104 to
		// 124.
		return y - r >= lineY && y <= lineY + depth + r;
	}

	public final int getLeftX() {
		return left;
	}

	public final int getRightX() {
		return left + width;
	}

	/**
	 * Draws the part behind the players: the upper image row. Camera coordinates are subtracted.
	 */
	public final void drawBack(Canvas g, int camX, int camY) {
		if (top) {
			drawRow(g, MatchScreen.goalUpSprite, left - camX, lineY - MatchScreen.goalTotalHeight - camY);
		} else {
			drawRow(g, MatchScreen.goalDownSprite, left - camX, y - camY);
		}
	}

	/**
	 * Draws the part in front of the players: the lower image row.
	 */
	public final void drawFront(Canvas g, int camX, int camY) {
		if (top) {
			TiledImage front = MatchScreen.goalUpBottomSprite;
			if (front != null) {
				drawRow(g, front, left - camX, lineY - front.getFrameHeight() - camY);
			}
		} else if (MatchScreen.goalDownSprite != null) {
			drawRow(g, MatchScreen.goalDownBottomSprite, left - camX, y + MatchScreen.goalDownSprite.getFrameHeight() - camY);
		}
	}

	/**
	 * One row of seven tiles: the left end (frame 0), five middle pieces (frame 1), the right end
	 * (frame 2).
	 */
	private static void drawRow(Canvas g, TiledImage image, int x, int y) {
		if (image == null) {
			return;
		}
		// Tiles are placed edge to edge at the frame width, so the row is TILES frame widths long.
		int w = image.getFrameWidth();
		for (int i = 0; i < TILES; i++) {
			image.setFrame(i == 0 ? 0 : (i == TILES - 1 ? 2 : 1));
			image.setPosition(x + i * w, y);
			image.paint(g);
		}
	}
}
