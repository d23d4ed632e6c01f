package sk.minotra.soccer;

/**
 * Positioning and ball play of the computer-steered players in a match: formation places that
 * shift with the ball, going for a loose ball, the keeper's line, and dribbling, passing and
 * shooting for a player with the ball.
 */
public final class Mover {
	/** Pixel size of a formation cell; the grid is 15 by 15 cells over the 715 x 1191 pitch. */
	private static final int CELL_W = 47;
	private static final int CELL_H = 79;
	/** Power of a computer shot (the same as a full human shot). */
	private static final int SHOT_POWER = 120;
	/** Longest pass the computer tries, in pixels. */
	private static final int PASS_RANGE = 330;

	/**
	 * Scratch array that MathUtil.vectorTowards fills in shoot. It is shared, so its contents hold
	 * only until the next call.
	 */
	private static int[] vector = new int[2];
	/** Ticks of ball play before the computer may try a shot from outside the shooting lane. */
	private static int shotWait;

	private Mover() {
	}

	/**
	 * Clears the state kept between ticks, for a new match.
	 */
	public static void reset() {
		shotWait = 0;
	}

	/**
	 * Sets the run of one computer-steered player for this tick. With active false the player
	 * only keeps his formation place; with setPiece true a restart is being set up, so his
	 * target (placed by the restart) is kept and he only turns to the ball.
	 */
	public static void move(Sprite s, boolean active, boolean setPiece) {
		Level board = GameScreen.getBoard();
		if (board == null || s.isSelected()) {
			return;
		}
		// Facing is set before the set-piece return, so players turn to the ball while a restart
		// is set up.
		s.setFacePoint(Pointer.getX(), Pointer.getY());
		if (setPiece) {
			return;
		}
		Track team = s.getTeam();
		// side 2 defends the goal at y 0 and attacks the one at y 1191; side 4 the other way
		int attackY = team.getSide() == 2 ? 1191 : 0;
		int defendY = team.getSide() == 2 ? 0 : 1191;
		Sprite owner = Pointer.getOwner();
		if (active && owner == s) {
			playBall(s, board, team, attackY);
			return;
		}
		if (s.isKeeper()) {
			keepGoal(s, board, active, defendY);
			return;
		}
		Sprite receiver = Pointer.getReceiver();
		boolean chase;
		if (owner == null) {
			// the receiver of a pass, or else the team's nearest player, goes for the loose ball
			chase = receiver != null && receiver.getTeam() == team ? receiver == s : isNearest(s, team);
		} else {
			// the nearest player closes down an opponent with the ball
			chase = owner.getTeam() != team && isNearest(s, team);
		}
		// while a goal kick is taken (state 8) the ball is the keeper's alone
		if (active && chase && GameScreen.state != 8) {
			s.setTargetBiased(Pointer.getX(), Pointer.getY(), true);
			return;
		}
		// With nobody on the ball, the side comes from the last touch. Before any touch
		// getLastTeam is null, so both teams take their defensive shape.
		boolean attacking = owner != null ? owner.getTeam() == team : Pointer.getLastTeam() == team;
		int cell = attacking ? s.getAttackSlot() : s.getDefenseSlot();
		// the whole shape drifts a third of the way toward the ball across, a fifth along
		int x = (cell % 15) * CELL_W + (CELL_W >> 1) + (Pointer.getX() - 357) / 3;
		int y = (cell / 15) * CELL_H + (CELL_H >> 1) + (Pointer.getY() - 595) / 5;
		s.moveTo(clamp(x, 12, 703), clamp(y, 12, 1179), false);
	}

	/**
	 * The keeper stays a little in front of his goal line, across from the ball within the posts,
	 * and comes out for a loose ball near his goal.
	 */
	private static void keepGoal(Sprite s, Level board, boolean active, int defendY) {
		// The top goal's posts are used for either end, so both goals are taken to span the same
		// x.
		Barrier goal = board.getTopBarrier();
		int ballX = Pointer.getX();
		int ballY = Pointer.getY();
		// He comes out only for a loose ball under two rows (158 pixels) from his line and within
		// a cell of the posts.
		if (active && Pointer.getOwner() == null && Math.abs(ballY - defendY) < 2 * CELL_H
				&& ballX > goal.getLeftX() - CELL_W && ballX < goal.getRightX() + CELL_W) {
			s.setTargetBiased(ballX, ballY, true);
			return;
		}
		int y = defendY == 0 ? 12 : 1191 - 12;
		int centre = goal.getLeftX() + goal.getRightX() >> 1;
		// covers the angle: a third of the way from the middle of the goal toward the ball, or
		// where a ball coming at the goal will cross his line
		int x = centre + (ballX - centre) / 3;
		int dirY = Pointer.getDirY();
		// Only for a loose ball whose dirY points toward his line; dirY != 0 also keeps the
		// division defined.
		if (Pointer.getOwner() == null && Pointer.isMoving() && dirY != 0 && (y - ballY > 0 == dirY > 0)) {
			// Example: ball (400, 300), direction (128, -222), keeper at y 12 gives x = 400 + 128
			// * -288 / -222 = 566, which is then clamped to the posts.
			x = ballX + Pointer.getDirX() * (y - ballY) / dirY;
		}
		s.moveTo(clamp(x, goal.getLeftX() + 8, goal.getRightX() - 8), y, false);
	}

	/**
	 * The player with the ball shoots from in front of the goal, passes when an opponent closes
	 * in (and now and then to keep the ball moving), and otherwise dribbles toward the goal.
	 */
	private static void playBall(Sprite s, Level board, Track team, int attackY) {
		Pointer ball = Level.getBallControl();
		// shotWait is shared by both teams and counts down only while a computer player has the
		// ball.
		if (shotWait > 0) {
			shotWait--;
		}
		if (s.getTimer() <= 0 && s.isReady()) {
			int toGoal = Math.abs(attackY - s.getY());
			// Within four rows (316 pixels) of the goal line and three cells (141 pixels) of the
			// middle x 357.
			boolean longShot = shotWait == 0 && toGoal < 4 * CELL_H && Math.abs(s.getX() - 357) < 3 * CELL_W;
			// && binds tighter than ||: in the shooting zone he always shoots, in the long-shot
			// zone one time in ten.
			if (s.isInShootingZone() || longShot && MathUtil.random(10) == 0) {
				shoot(s, board, ball, attackY);
				return;
			}
			if (longShot) {
				shotWait = 20;
			}
			if (s.isThreatened() || s.isKeeper() || MathUtil.random(100) < 2) {
				Sprite mate = pickMate(s, board, team, attackY);
				if (mate != null) {
					// The old receiver's flag is cleared first, so only one player waits for a
					// pass.
					if (Pointer.getReceiver() != null) {
						Pointer.getReceiver().setAwaitingPass(false);
					}
					ball.passTo(mate, -10);
					mate.setAwaitingPass(true);
					Pointer.setReceiver(mate);
					s.resetIdle(false);
					return;
				}
			}
		}
		// dribble toward the goal, drawn in toward the middle and kept off the side lines
		int x = s.getX() + (357 - s.getX()) / 4;
		int y = s.getY() + (attackY > s.getY() ? CELL_H : -CELL_H);
		s.moveTo(clamp(x, 40, 675), clamp(y, 40, 1151), false);
	}

	/**
	 * Shoots at a random point of the goal mouth, away from the posts.
	 */
	private static void shoot(Sprite s, Level board, Pointer ball, int attackY) {
		Barrier goal = board.getTopBarrier();
		int span = goal.getRightX() - goal.getLeftX() - 16;
		int x = goal.getLeftX() + 8 + MathUtil.random(span > 0 ? span : 1);
		// Aimed from the ball's point. When vectorTowards gives null, nothing is kicked and s
		// keeps the ball.
		if (MathUtil.vectorTowards(vector, Pointer.getX(), Pointer.getY(), x, attackY) != null) {
			s.lookAt(x, attackY);
			ball.kickAlong(vector[0], vector[1], SHOT_POWER);
			s.resetIdle(false);
		}
	}

	/**
	 * The team mate the pass goes to: within range, with no opponent on the way, the best by
	 * position toward the goal and by the formation priority; null if none is free.
	 */
	private static Sprite pickMate(Sprite s, Level board, Track team, int attackY) {
		Track other = team == board.getHomeTeam() ? board.getAwayTeam() : board.getHomeTeam();
		Sprite best = null;
		int bestScore = Integer.MIN_VALUE;
		for (int i = 0; i < 11; i++) {
			Sprite mate = team.getPlayer(i);
			if (mate == s || mate.isKeeper()) {
				continue;
			}
			int d = MathUtil.distance(s.getX(), s.getY(), mate.getX(), mate.getY());
			// The lane is tested from the ball, not from the passer.
			if (d < CELL_W || d > PASS_RANGE || isBlocked(other, Pointer.getX(), Pointer.getY(), mate.getX(), mate.getY())) {
				continue;
			}
			int gain = Math.abs(attackY - s.getY()) - Math.abs(attackY - mate.getY());
			// Example: a mate 100 pixels nearer the goal, with priority 2 and 200 pixels away,
			// scores 100 + 40 - 50 = 90. On a tie the lower index stays.
			int score = gain + 20 * s.getPriority(mate) - (d >> 2);
			if (score > bestScore) {
				bestScore = score;
				best = mate;
			}
		}
		return best;
	}

	/**
	 * True when an opponent stands within reach of the straight line from (x0, y0) to (x1, y1).
	 */
	private static boolean isBlocked(Track other, int x0, int y0, int x1, int y1) {
		// Long arithmetic, since cross * cross can exceed the int range for lines across the
		// pitch.
		long dx = x1 - x0;
		long dy = y1 - y0;
		long lengthSq = dx * dx + dy * dy;
		for (int i = 0; i < 11; i++) {
			Sprite o = other.getPlayer(i);
			long px = o.getX() - x0;
			long py = o.getY() - y0;
			long t = px * dx + py * dy;
			// Opponents behind the ball or beyond the receiver do not block; a zero-length line is
			// never blocked.
			if (t <= 0 || t >= lengthSq) {
				continue;
			}
			// distance of the opponent from the line, squared
			long cross = px * dy - py * dx;
			// cross squared over lengthSq is the squared distance from the line, so this tests
			// under 18 pixels without dividing.
			if (cross * cross < 18L * 18L * lengthSq) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when no outfield team mate is nearer the ball than s.
	 */
	private static boolean isNearest(Sprite s, Track team) {
		int ballX = Pointer.getX();
		int ballY = Pointer.getY();
		int own = MathUtil.distance(s.getX(), s.getY(), ballX, ballY);
		for (int i = 0; i < 11; i++) {
			Sprite mate = team.getPlayer(i);
			// Strictly nearer: on a tie both players count as nearest, and the keeper never
			// counts.
			if (mate != s && !mate.isKeeper() && MathUtil.distance(mate.getX(), mate.getY(), ballX, ballY) < own) {
				return false;
			}
		}
		return true;
	}

	private static int clamp(int v, int low, int high) {
		return v < low ? low : (v > high ? high : v);
	}
}
