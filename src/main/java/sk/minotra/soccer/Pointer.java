package sk.minotra.soccer;

import platform.graphics.Canvas;
import platform.graphics.GameImage;

/**
 * The ball. There is one at a time, so its state is static and read by everyone; the instance
 * (Level's in a match, TutorialScene's in the tutorial) carries the actions: moving a tick, kicks,
 * passes and hand-overs.
 */
public final class Pointer {
	/** Vertical pull per tick, in 10-bit fixed point (0.75 pixel per tick per tick). */
	private static final int GRAVITY = 768;
	/** A bounce slower than one pixel per tick leaves the ball on the ground. */
	private static final int MIN_BOUNCE = 1024;
	/** Ticks after a kick in which the kicker cannot touch the ball again. */
	private static final int KICK_TICKS = 8;
	/** Out-of-play states: the ball crossed an end line outside the goal, or a side line. */
	private static final int OUT_END_LINE = 1;
	private static final int OUT_SIDE_LINE = 2;

	/** Ground point in pixels, and its 10-bit fixed point copies. */
	private static int x;
	private static int y;
	private static int fixedX;
	private static int fixedY;
	/** Height above the ground in pixels and in fixed point, and its speed per tick. */
	private static int z;
	private static int fixedZ;
	private static int speedZ;
	/** Ground speed (4 is one pixel per tick); it falls by one each tick to exactly 0. */
	private static int speed;
	/** Direction of travel, a vector of length 256. */
	private static int dirX;
	private static int dirY;
	private static Sprite owner;
	/** The team mate a pass is meant for; its flag is set by the passer. */
	private static Sprite receiver;
	private static Track lastTeam;
	private static Sprite kicker;
	private static int kickTicks;
	private static int state;
	/** The goal the ball went into through its mouth, or null. */
	private static Barrier netted;
	private static int[] vector = new int[2];

	/** The match the ball is in; null in the tutorial, where the screen bounds the ball. */
	private Level level;

	public Pointer(int x, int y, Level level) {
		this.level = level;
		// A new ball starts with no owner, receiver or last team.
		owner = null;
		receiver = null;
		lastTeam = null;
		reset();
		setPosition(x, y);
	}

	public static int getX() {
		return x;
	}

	public static int getY() {
		return y;
	}

	public static int getZ() {
		return z;
	}

	public static int getSpeed() {
		return speed;
	}

	/**
	 * Grid cell of the ball, 47 by 79 pixels as for the players.
	 */
	public static int getTileX() {
		return x / 47;
	}

	public static int getTileY() {
		return y / 79;
	}

	/**
	 * Puts the ball on a point; the owner and the motion are kept.
	 */
	public static void setPosition(int newX, int newY) {
		x = newX;
		y = newY;
		fixedX = x << 10;
		fixedY = y << 10;
		// A ball placed for a restart is no longer held by a net.
		netted = null;
	}

	public static Sprite getOwner() {
		return owner;
	}

	public static boolean isOwned() {
		return owner != null;
	}

	public static Sprite getReceiver() {
		return receiver;
	}

	public static void setReceiver(Sprite newReceiver) {
		receiver = newReceiver;
	}

	/**
	 * Team of the player who touched the ball last.
	 */
	public static Track getLastTeam() {
		return lastTeam;
	}

	/**
	 * Direction of travel of a loose ball, a vector of length 256.
	 */
	public static int getDirX() {
		return dirX;
	}

	public static int getDirY() {
		return dirY;
	}

	/**
	 * True while the ball rolls or flies.
	 */
	public static boolean isMoving() {
		// speedZ > 0 counts a ball just lifted from height 0.
		return speed > 0 || z > 0 || speedZ > 0;
	}

	/**
	 * True once the ball has crossed a side line (x below 0 or above 715).
	 */
	public static boolean isOutOverSideLine() {
		return state == OUT_SIDE_LINE;
	}

	/**
	 * True once the ball has crossed an end line (y below 0 or above 1191) outside the goal.
	 */
	public final boolean isOutOverEndLine() {
		return state == OUT_END_LINE;
	}

	public final void setState(int newState) {
		state = newState;
	}

	/**
	 * Drops the owner; the caller has already cleared his flag.
	 */
	public static void release() {
		owner = null;
	}

	/**
	 * Dead ball: no owner, receiver, motion or out-of-play state. The position and the last team
	 * are kept for the restart that follows.
	 */
	public static void reset() {
		if (owner != null) {
			owner.setOwnsBall(false);
		}
		owner = null;
		if (receiver != null) {
			receiver.setAwaitingPass(false);
		}
		receiver = null;
		speed = 0;
		speedZ = 0;
		fixedZ = 0;
		z = 0;
		state = 0;
		netted = null;
		kicker = null;
		kickTicks = 0;
	}

	/**
	 * Draws the ball image centred on its ground point raised by its height; dx, dy translate
	 * (minus the camera in a match).
	 */
	public static void draw(int dx, int dy, Canvas g) {
		GameImage image = MatchScreen.ballImage;
		if (image == null) {
			return;
		}
		image.draw(g, x + dx - (image.getWidth() >> 1), y + dy - z - (image.getHeight() >> 1));
	}

	public final void setSpeed(int newSpeed) {
		speed = newSpeed;
	}

	/**
	 * Gives the ball to s: it stops at his feet, he has it and his team touched it last.
	 */
	public final void giveTo(Sprite s) {
		// The out-of-play state survives the reset, so taking the ball after it went out does not
		// bring it back into play.
		int playState = state;
		reset();
		state = playState;
		owner = s;
		s.setOwnsBall(true);
		lastTeam = s.getTeam();
		followOwner();
	}

	/**
	 * Passes along the ground to s, fast enough to reach him and roll a little beyond; a positive
	 * power (the kick strength) can make the ball faster, a negative one asks for the plain pass.
	 */
	public final void passTo(Sprite s, int power) {
		if (s == null || s == owner) {
			return;
		}
		int distance = MathUtil.distance(x, y, s.getX(), s.getY());
		int[] dir = MathUtil.vectorTowards(vector, x, y, s.getX(), s.getY());
		// Checked before kick, which clears the owner that isThrowIn needs.
		boolean thrown = isThrowIn();
		kick(dir == null ? 0 : dir[0], dir == null ? 0 : dir[1]);
		// Rolls two reaches past the receiver. Example: 200 pixels with reach 12 gives
		// rollSpeed(224) = 42.
		speed = rollSpeed(distance + (reach() << 1));
		// A positive power can only make the pass faster, never slower.
		if (power > 0 && kickSpeed(power) > speed) {
			speed = kickSpeed(power);
		}
		speedZ = 0;
		if (thrown) {
			throwIn();
		}
	}

	/**
	 * Kicks the ball along a direction of length 256 (from AngleTable.pointAt or
	 * MathUtil.vectorTowards); the power sets the speed, and above 90 it lifts the ball too.
	 */
	public final void kickAlong(int directionX, int directionY, int power) {
		boolean thrown = isThrowIn();
		kick(directionX, directionY);
		speed = kickSpeed(power);
		// Example: power 120 gives speed 70 and speedZ 4620; the ball rises about 4.5 pixels the
		// first tick and peaks near 15 pixels after 7 ticks.
		speedZ = power > 90 ? (power - 90) * 154 : 0;
		if (thrown) {
			throwIn();
		}
	}

	/**
	 * True when the owner stands beyond a side line of the match pitch: he is taking a throw-in
	 * (in open play the ball goes out with him before that).
	 */
	private boolean isThrowIn() {
		return level != null && owner != null && (owner.getX() < 0 || owner.getX() > 715);
	}

	/**
	 * A throw-in leaves the thrower's hands above his head, so it comes down on the pitch rather
	 * than rolling from his feet off it.
	 */
	private static void throwIn() {
		z = MatchScreen.playerFrameHeight > 0 ? MatchScreen.playerFrameHeight : 32;
		fixedZ = z << 10;
	}

	/**
	 * Hands a loose, low ball to s if he touches it.
	 */
	public final void checkContact(Sprite s) {
		if (owner == null && canTake(s) && touches(s, x, y)) {
			giveTo(s);
		}
	}

	/**
	 * One tick: a held ball stays at its owner's feet; a loose one rolls or flies, slows, bounces,
	 * stops in a net, goes out of play or is taken by the first player it touches.
	 */
	public final void update() {
		// Pre-decrement: the kicker stays locked out for KICK_TICKS updates after the kick.
		if (kickTicks > 0 && --kickTicks == 0) {
			kicker = null;
		}
		int oldX = x;
		int oldY = y;
		if (owner != null) {
			followOwner();
			if (level != null) {
				// A player carrying the ball over a line puts it out too.
				checkLines(oldX, oldY);
			}
			return;
		}
		int oldZ = z;
		if (speed > 0) {
			// Direction 256 times speed, in 10-bit fixed point, moves speed / 4 pixels; speed 70
			// covers 17.5 pixels.
			fixedX += dirX * speed;
			fixedY += dirY * speed;
			x = fixedX >> 10;
			y = fixedY >> 10;
		}
		if (fixedZ > 0 || speedZ > 0) {
			fixedZ += speedZ;
			speedZ -= GRAVITY;
			if (fixedZ <= 0) {
				// bounce at half the speed, losing an eighth of the ground speed
				fixedZ = 0;
				// Example: landing at -4000 bounces at 2000. Anything under MIN_BOUNCE stays on
				// the ground.
				speedZ = -speedZ >> 1;
				if (speedZ < MIN_BOUNCE) {
					speedZ = 0;
				}
				speed -= speed >> 3;
			}
			z = fixedZ >> 10;
		}
		// Slowing after the move is what makes speed s roll s(s+1)/8 pixels on flat ground.
		if (speed > 0) {
			speed--;
		}
		if (level != null) {
			// Goals come before lines, so a netted ball is not called out over the end line.
			checkGoal(level.getTopBarrier(), oldX, oldY, oldZ);
			checkGoal(level.getBottomBarrier(), oldX, oldY, oldZ);
			checkLines(oldX, oldY);
		} else {
			checkGoal(Barrier.panel, oldX, oldY, oldZ);
			keepOnScreen();
		}
		// Contact is tested last, on the position the net or the screen edge left.
		takeByContact(oldX, oldY);
	}

	/**
	 * Frees the ball from its owner for a kick in the given direction; the kicker cannot touch it
	 * for a few ticks.
	 */
	private void kick(int directionX, int directionY) {
		// a loose ball kicked again (by a second key at a restart) still keeps off its last kicker
		if (owner != null) {
			kicker = owner;
		}
		// The lock-out restarts on every kick.
		kickTicks = KICK_TICKS;
		if (owner != null) {
			owner.setOwnsBall(false);
			lastTeam = owner.getTeam();
			owner = null;
		}
		dirX = directionX;
		dirY = directionY;
		netted = null;
		fixedX = x << 10;
		fixedY = y << 10;
	}

	/**
	 * Kick speed for a power: 30 rolls about 80 pixels, 80 about 320, 120 about 620.
	 */
	private static int kickSpeed(int power) {
		return power <= 0 ? 0 : (power >> 1) + 10;
	}

	/**
	 * The least speed that rolls the given distance: speed s covers s(s+1)/8 pixels.
	 */
	private static int rollSpeed(int distance) {
		// Solves s(s+1) = 8d with s = (sqrt(1 + 32d) - 1) / 2, and the loop rounds up. Example:
		// 100 pixels gives 27 from the root, then 28, since 27 * 28 = 756 is under 800.
		int s = (int) ((MathUtil.isqrt(1L + 32L * distance) - 1) >> 1);
		while (s * (s + 1) < distance << 3) {
			s++;
		}
		return s;
	}

	/**
	 * The ball's spot in front of the owner's feet.
	 */
	private static void followOwner() {
		int lead = radius() + 2;
		x = owner.getAheadX(lead);
		y = owner.getAheadY(lead);
		fixedX = x << 10;
		fixedY = y << 10;
	}

	private static int radius() {
		GameImage image = MatchScreen.ballImage;
		int r = image != null ? image.getWidth() >> 1 : 0;
		// 4 pixels when there is no ball image or it is under 2 pixels wide.
		return r > 0 ? r : 4;
	}

	/**
	 * Half the width of the area in which a player touches the ball.
	 */
	private static int reach() {
		int r = MatchScreen.playerHalfWidth;
		// Never less than two pixels beyond the ball's radius.
		return r > radius() ? r : radius() + 2;
	}

	/**
	 * Sets the out-of-play state when the ball crosses a line of the 715 x 1191 pitch from inside;
	 * a ball that went into a goal is not out, and one that crosses a side line and an end line in
	 * the same tick (at a corner) is out over the end line.
	 */
	private void checkLines(int oldX, int oldY) {
		// Only a crossing from inside counts, and the first out state stays until reset.
		if (state != 0 || oldX < 0 || oldX > 715 || oldY < 0 || oldY > 1191) {
			return;
		}
		// A side line counts only with y inside the end lines, so a corner goes to the end-line
		// test.
		if ((x < 0 || x > 715) && y >= 0 && y <= 1191) {
			state = OUT_SIDE_LINE;
		} else if ((y < 0 || y > 1191) && netted == null && !inMouth(level.getTopBarrier())
				&& !inMouth(level.getBottomBarrier())) {
			state = OUT_END_LINE;
		}
	}

	/**
	 * True when the ball is between the posts of the goal and under its bar (a ball carried over
	 * the goal line there is a goal, not out).
	 */
	private static boolean inMouth(Barrier goal) {
		return x >= goal.left && x <= goal.left + goal.width && z < goal.bar;
	}

	/**
	 * A ball crossing the goal line between the posts and under the bar goes into the net, which
	 * holds it; a ball coming down on the net drops off behind it, and the sides stop one coming in
	 * any other way.
	 */
	private static void checkGoal(Barrier goal, int oldX, int oldY, int oldZ) {
		if (goal == null) {
			return;
		}
		int r = radius();
		int right = goal.left + goal.width;
		int back = goal.top ? goal.lineY - goal.depth : goal.lineY + goal.depth;
		boolean beyond = goal.top ? y < goal.lineY : y > goal.lineY;
		boolean wasBeyond = goal.top ? oldY < goal.lineY : oldY > goal.lineY;
		// Tested only on the tick the ball crosses from the pitch side. Then y != oldY, so the
		// division below is defined.
		if (netted == null && beyond && !wasBeyond && z < goal.bar) {
			// where the path crossed the goal line
			int crossX = oldX + (x - oldX) * (goal.lineY - oldY) / (y - oldY);
			if (crossX >= goal.left && crossX <= right) {
				netted = goal;
			}
		}
		if (netted == goal) {
			// A netted ball is kept a radius inside the posts and the back, and below the bar.
			if (x < goal.left + r || x > right - r) {
				x = x < goal.left + r ? goal.left + r : right - r;
				speed = 0;
			}
			if (goal.top ? y < back + r : y > back - r) {
				y = goal.top ? back + r : back - r;
				speed = 0;
			}
			if (z >= goal.bar) {
				z = goal.bar - 1;
				fixedZ = z << 10;
				speedZ = 0;
			}
			fixedX = x << 10;
			fixedY = y << 10;
			return;
		}
		// Any other ball is stopped only inside the box behind the line, between the posts and
		// under the bar.
		if (!beyond || x < goal.left || x > right || (goal.top ? y < back : y > back) || z >= goal.bar) {
			return;
		}
		if (oldZ >= goal.bar) {
			// comes down on the top of the net and rolls off behind it
			y = goal.top ? back - r - 1 : back + r + 1;
			fixedY = y << 10;
		} else {
			// the side or back of the net
			x = oldX;
			y = oldY;
			fixedX = x << 10;
			fixedY = y << 10;
			speed = 0;
		}
	}

	/**
	 * In the tutorial the ball stops at the edges of the screen, below the top bar.
	 */
	private static void keepOnScreen() {
		int r = radius();
		int top = MatchScreen.barBackHeight + r;
		int bottom = MatchScreen.screenHeight - r;
		int right = MatchScreen.screenWidth - r;
		if (x < r || x > right || y < top || y > bottom) {
			x = x < r ? r : (x > right ? right : x);
			y = y < top ? top : (y > bottom ? bottom : y);
			fixedX = x << 10;
			fixedY = y << 10;
			speed = 0;
		}
	}

	/**
	 * Looks along the path of this tick for the first player touching the ball (the nearest one
	 * if several do) and gives him the ball there.
	 */
	private void takeByContact(int oldX, int oldY) {
		// One sample every 4 pixels, so a fast ball cannot pass through a player; 17 pixels gives
		// 5 samples. The start point itself is not sampled.
		int steps = Math.max(Math.abs(x - oldX), Math.abs(y - oldY)) / 4 + 1;
		int endX = x;
		int endY = y;
		for (int k = 1; k <= steps; k++) {
			int px = oldX + (endX - oldX) * k / steps;
			int py = oldY + (endY - oldY) * k / steps;
			Sprite best = null;
			int bestDistance = Integer.MAX_VALUE;
			if (level != null) {
				for (int i = 0; i < 22; i++) {
					// Indexes 0 to 10 are the home team, 11 to 21 the away team.
					Sprite s = (i < 11 ? level.getHomeTeam() : level.getAwayTeam()).getPlayer(i % 11);
					int d;
					if (s != null && canTake(s) && touches(s, px, py)
							&& (d = MathUtil.distance(s.getX(), s.getY(), px, py)) < bestDistance) {
						best = s;
						bestDistance = d;
					}
				}
			} else {
				Sprite s = TutorialScene.firstPlayer;
				if (s != null && canTake(s) && touches(s, px, py)) {
					best = s;
				}
			}
			// The earliest sample with any contact wins.
			if (best != null) {
				giveTo(best);
				return;
			}
		}
	}

	/**
	 * The kicker cannot take the ball back at once; an outfield player controls it up to half
	 * his height, the keeper up to his full height.
	 */
	private static boolean canTake(Sprite s) {
		if (s == kicker && kickTicks > 0) {
			return false;
		}
		int height = MatchScreen.playerFrameHeight > 0 ? MatchScreen.playerFrameHeight : 32;
		// With a 32-pixel frame the limits are 16 for outfield players and 32 for the keeper.
		return z <= (s.isKeeper() ? height : height >> 1);
	}

	/**
	 * True when the ball's ground point lies by the player: within reach to either side (twice
	 * that for the keeper), from just above his middle down to his feet.
	 */
	private static boolean touches(Sprite s, int px, int py) {
		int reach = reach();
		int dx = Math.abs(px - s.getX());
		int dy = py - s.getY();
		// dy runs from reach above his point down to heightOffset plus half the reach below it.
		return dx <= (s.isKeeper() ? reach << 1 : reach) && dy >= -reach && dy <= s.getHeightOffset() + (reach >> 1);
	}
}
