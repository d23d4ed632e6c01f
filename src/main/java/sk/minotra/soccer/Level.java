/*
 * Holds the state of one soccer pitch and drives it each frame. update moves both Track teams and
 * advances the shared Pointer ball. It also detects goals through the two Barrier objects, flags
 * balls out over the end or side lines, resolves tackles and keeper saves, and scrolls the camera
 * toward the ball. paint then draws the grass, lines, barriers, ads, players in the Y order that
 * update computed, the ball, a radar map and selection markers, all offset by cameraX and cameraY.
 * Camera, ball and the out and goal flags are static, so every Level and other screens read and
 * set the same values. The static helpers at the end convert between pixels and cells of 47 by 79
 * pixels numbered 15 per row, and map formation types to such cells, mirrored for side 4.
 */
package sk.minotra.soccer;

import platform.device.DeviceInfo;
import platform.graphics.Canvas;

public final class Level {
	/**
	 * Read once when the class loads; update compares screenWidth with 240 and 480 to scale
	 * tackleReach.
	 */
	private static int screenWidth = DeviceInfo.getInstance().getDisplay().getCurrent().getWidth(),
			screenHeight = DeviceInfo.getInstance().getDisplay().getCurrent().getHeight();
			
	/**
	 * Set by initSpeeds and 0 before it runs; public and static, so any code may change them and
	 * every Level shares them.
	 */
	public static int hudFrame, bannerFrame, runSpeed, dribbleSpeed, receiverSpeed, chaseSpeed;
	
	/**
	 * Per-frame step toward the ball, filled by MathUtil.vectorTowards in update; x is in element
	 * 0 and y in element 1.
	 */
	private static int [] scrollDelta;
	static {
		scrollDelta = new int[2];
	}
	/**
	 * Top-left corner of the view in pitch pixels; paint subtracts it from every world position.
	 */
	public static int cameraX = 0,
	cameraY = 0;
	/**
	 * The scroll values hold the camera in 10-bit fixed point during one scroll step; centerX and
	 * centerY start near half of 715 and 1191 and are passed through initTables' rotation.
	 */
	private static int scrollXScaled = 0,
	scrollYScaled = 0,
	centerX = 357,
	centerY = 595;
	public static int fieldWidth, fieldHeight;
	
	/**
	 * Count of entries sortDrawOrder has written into drawOrderY and drawOrder; it ends at 22.
	 */
	private static int sampleCount = 0;
	/**
	 * 22 slots, one per player of the two 11-player teams; drawOrderY holds the sort keys for
	 * drawOrder.
	 */
	private  int drawOrderY[] = new int[22];
	private  int drawOrder[] = new int[22];
	
	/**
	 * Cleared and recomputed in update; setBallOut and setSideOut may also set the out flags
	 * between updates.
	 */
	private static boolean goal = false, sideOut = false, ballOut = false;
	
	private static int topAdY, bottomAdY;
	/**
	 * Pitch outline as x1, y1, x2, y2 segments: the four lines of the 715 by 1191 field and the
	 * halfway line at y 595 (1191/2 in integer division).
	 */
	private  int pitchLines[][] = {
			{0, 0,           715, 0},
			{715, 0,         715, 1191},
			{715, 1191,      0, 1191},
			{0, 1191,        0, 0},
			{0, 1191 / 2,	715, 1191 / 2} 
	};
	
	private Track homeTeam;
	private Track awayTeam;
	private Barrier topBarrier, bottomBarrier;
	/**
	 * Static, so getBallControl returns the ball created by the most recently constructed Level.
	 */
	private static Pointer ball;
	/**
	 * -1 until setControlled runs; after that, the index of the highlighted homeTeam sprite.
	 */
	private int controlledIndex = -1;
	private Sprite controlled; 
	/**
	 * Position within lastOrder of the current pick, cycled 0, 1, 2 by selectControlled; -1 makes
	 * the next call start at 0.
	 */
	private static int pickIndex = -1;
	/**
	 * Work arrays for selectControlled; only indices 0..9 are filled.
	 */
	private int [] sortedIndices = new int [11];
	private int [] sortedDistances = new int [11];
	
	/**
	 * Triangle template for drawArrows. Spread runs along the screen edge and depth runs inward,
	 * so point 1 (depth 0) is the tip on the edge and points 0 and 2 sit 8 pixels in and 12 apart.
	 */
	private static int[] arrowSpread = { 0, 6, 12 },
	arrowDepth   = { 8, 0, 8 };
	private int [] polyX = new int [3], polyY = new int [3];
	/**
	 * Bob offset of the arrow over the ball owner. paint steps it by bobStep and flips direction
	 * above 5 or below 0, so it swings between -1 and 6.
	 */
	private int bobPhase = 0, bobStep = 1;
	
	/**
	 * Tackle state: the ball's tile when the check fires, the holder's team index, and how many
	 * frames a non-keeper has held the ball since the last close contact.
	 */
	private int ballTileX, ballTileY, holderTeamIndex, holdTicks;
	/**
	 * The three nearest indices from the last selectControlled call; orderValid false means they
	 * must be refilled.
	 */
	private int [] lastOrder = new int [3];
	private boolean orderValid = false;
	private boolean keeperThrow = false;
	private boolean radarHidden = false;
	/**
	 * Sub-tile offsets of the grass grid set by setView, always greater than minus one tile and at
	 * most 0.
	 */
	private int gridOffsetX, gridOffsetY;
	/**
	 * scoringTeam is set to mode 1 on a barrier hit; groupA is what getKickoffTeam returns, also
	 * replaceable through setKickoffTeam.
	 */
	private Track groupA, scoringTeam;
	
	/**
	 * Percent chance, compared with MathUtil.random(100), that a close opponent wins the ball.
	 */
	private int tackleChance = 0;
	
    /**
     * Pixel reach for tackles. update sets 12 on 240-wide screens and 24 on 480-wide ones, and
     * leaves the last value for any other width.
     */
    private static int tackleReach = 12;
    private Sprite thrower;
    private Track defendingTeam;
    private Track throwingTeam;
    /**
     * Static spot of the latest keeper throw, written only when setKeeperThrow records a throw.
     */
    private static int keeperThrowX, keeperThrowY;
    /**
     * viewCenterX and viewCenterY are the world point at the middle of the screen during update;
     * rowY is the running row position in drawField.
     */
    private int viewCenterX, viewCenterY, rowY;
	/**
	 * Number of grass rows beyond the first, set in the constructor.
	 */
	private int gridRows = 0;

	/**
	 * Radar point per player: x and y in map pixels, then 4 for the selected player or 2
	 * otherwise, stored as bytes.
	 */
	private static byte[][] homeRadarDots;
	private static byte[][] awayRadarDots;
	static {
    	homeRadarDots = new byte[11][3];
    	awayRadarDots = new byte[11][3];
    }
    /**
     * Ball radar position; -99 while someone owns the ball, which places the ball point 99 pixels
     * up and left of the map origin.
     */
    private static int ballRadarX, ballRadarY;
	
	private int adX;
	private static int bannerY = 0;
	/**
	 * Set by setBackgroundX; each divider column is drawn only while its flag is true.
	 */
	private static boolean leftVisible = false, rightVisible = false;
	private int leftEdge = 0, rightEdge = 0;
	/**
	 * Angle offsets of the three points of drawMarker's facing pointer; the middle point lies on
	 * the unit's own angle.
	 */
	private static int[] angleOffsets = { -30, 0, 30 };
    /**
     * Static buffers for drawMarker's triangle, shared by every call.
     */
    private static int [] polyXBuf, polyYBuf; 
    static {
    	polyXBuf = new int[3];
    	polyYBuf = new int[3];
    }
    
	/**
	 * Hides or shows the radar in paint; updateRadar keeps filling the radar data either way.
	 */
	public final void toggleOverlay() {
		radarHidden = !radarHidden;
	}

	/**
	 * Builds the pitch tables, both teams, both goal barriers and the ball, then the ad positions,
	 * speeds and grass row count. The MatchScreen sizes read here must already be set, since
	 * barriers, ads and the row count are computed from whatever values they hold.
	 */
	public Level() {
		initTables();
		homeTeam = new Track(0, 4, this, Constants.firstTeam);
	    awayTeam = new Track(1, 2, this, Constants.secondTeam);
	    // Both barriers are centred horizontally on the 715-wide pitch: (715 - 7 goal tiles)/2.
	    // The bottom one sits at y 1112.
	    topBarrier = new Barrier(0 + ((715 - 7 * MatchScreen.goalUpBtmWidth) >> 1), 0, true);
	    bottomBarrier = new Barrier(0 + ((715 - 7 * MatchScreen.goalUpBtmWidth) >> 1), 1112, false);
	    // Uses fieldWidth and fieldHeight, so initTables must run first.
	    ball = new Pointer(fieldWidth >> 1, fieldHeight >> 1, this);
	    // Top ads sit five image heights above the field; bottom ads sit four image heights below
	    // the 1191 line.
	    topAdY = -MatchScreen.adImage1Height * 5;
	    bottomAdY = 1191 + (MatchScreen.adImage2Height << 2);
	    initSpeeds();
	    // Screen rows that fit, plus one for the partial row left by the grid offset; e.g.
	    // screenHeight 320 and grassHeight 64 give 5, then 6.
	    gridRows = MatchScreen.screenHeight / MatchScreen.grassHeight;
	    gridRows++;
	}
	
	/**
	 * Static, so a call resets the shared speeds for every Level; the constructor calls it for
	 * each new Level.
	 */
	public static void initSpeeds() {
		hudFrame = 12;
		bannerFrame = 10;
		runSpeed = 7;
		dribbleSpeed = 6;
		receiverSpeed = 9;
		chaseSpeed = 8;
	}
	
	public static int getTopAdY() {
		return topAdY;
	}
	
	public static int getBottomAdY() {
		return bottomAdY;
	}
	
	public final Barrier getTopBarrier() {
		return topBarrier;
	}
	
	public final Barrier getBottomBarrier() {
		return bottomBarrier;
	}
	
	/**
	 * One frame of play: delta goes only to the teams' moveToPositions, and the rest of the step
	 * does not use it.
	 */
	public final void update(int delta) {
		Track pick;
		Track other;
	    homeTeam.moveToPositions(false, false, delta);
	    awayTeam.moveToPositions(false, false, delta);
	    // Owner and last team are captured before ball.update, so a change of owner during this
	    // frame can be detected below.
	    Sprite holder = Pointer.getOwner();
	    Track toucher = Pointer.getLastTeam();
	    ball.update();
	    // A keeper who catches a ball last played by the other team in open play saves it and restarts
	    // with a throw (not when he collects it for a goal kick).
	    if (GameScreen.state == 2 && Pointer.getOwner() != holder && Pointer.getOwner() != null && Pointer.getOwner().isKeeper()
	    		&& toucher != null && Pointer.getOwner().getTeam() != toucher) {
	    	Pointer.getOwner().getTeam().addSave();
	    	// toucher.getNearestPlayer() supplies the opponent whose team is recorded as
	    	// defending.
	    	setKeeperThrow(true, Pointer.getOwner(), toucher.getNearestPlayer());
	    }

		// During a goal kick (state 8) the keeper alone fetches the ball.
		if (!Pointer.isOwned() && Pointer.getSpeed() <= 10 && GameScreen.state != 8) {
			// With the ball loose and at speed 10 or less, the nearest player of each team runs
			// for it; faster balls are left to travel.
			homeTeam.getNearestPlayer().chase(Pointer.getX(), Pointer.getY(), true, ball);
			awayTeam.getNearestPlayer().chase(Pointer.getX(), Pointer.getY(), true, ball);
	    }

	    // goal, sideOut and ballOut are recomputed every update, so their getters
	    // describe only the last frame.
	    goal = false;
	    // On a barrier hit, scoringTeam is the team chosen by homeTeam's side (2 here, 4 for the
	    // bottom barrier) and is set to mode 1; groupA receives the same choice.
	    if (topBarrier.collides(Pointer.getX(), Pointer.getY(), Pointer.getZ(), MatchScreen.ballHalfWidth)) {
          // Example: with homeTeam.getSide() 2, a top-barrier hit picks awayTeam; any other side
          // value picks homeTeam.
          if (homeTeam.getSide() == 2) {
            pick = awayTeam;
          } else {
            pick = homeTeam;
          }
          scoringTeam = pick;
          if (homeTeam.getSide() == 2) {
            other = awayTeam;
          } else {
            other = homeTeam;
          }
          groupA = other;
          scoringTeam.setMode(1);
          goal = true;
	    }
	    // If both barriers report a hit in one frame, this block runs last and its choice wins.
	    if (bottomBarrier.collides(Pointer.getX(), Pointer.getY(), Pointer.getZ(), MatchScreen.ballHalfWidth)) {
          if (homeTeam.getSide() == 4) {
            pick = awayTeam;
          } else {
            pick = homeTeam;
          }
          scoringTeam = pick;
          if (homeTeam.getSide() == 4) {
            other = awayTeam;
          } else {
            other = homeTeam;
          }
          groupA = other;
          scoringTeam.setMode(1);
          goal = true;
	    }

	    // Clearing here means a flag raised through setBallOut or setSideOut lasts only until the
	    // next update.
	    sideOut = false;
	    ballOut = false;
	    // ballOut and sideOut only apply when no goal was scored this frame; a ball in a net is not
	    // out, so a ball over the bar goes out like any other.
	    	if (ball.isOutOverEndLine() && !goal) {
	    		ballOut = true;
	    	}
	    	if (Pointer.isOutOverSideLine() && !goal) {
	    		sideOut = true;
	    	}
	    
	    // pickup distance scales with the screen resolution
	    if (screenWidth == 240) {
	    	// Any other width keeps the value from the previous frame, which starts at 12.
	    	tackleReach = 12;
	    } else if (screenWidth == 480) {
	    	tackleReach = 24;
	    }
		// Keeper possession is never challenged here; only a non-keeper holder counts up
		// holdTicks.
		if ((Pointer.getOwner() != null) && !Pointer.getOwner().isKeeper()) {
			holdTicks ++;
			// Once 20 frames have passed, every later frame re-runs the check until a close
			// contact resets holdTicks.
			if (holdTicks >= 20) {
				ballTileX = Pointer.getTileX();
			    ballTileY = Pointer.getTileY();
			    holderTeamIndex = Pointer.getOwner().getTeam().getIndex();
			    // When homeTeam (index 0) holds, the chance is awayTackleChance plus 5 times
			    // skills[2], e.g. 30 and 2 give 40; an away holder faces homeTackleChance minus 5
			    // times skills[4].
			    if (holderTeamIndex == 0) {
			    	tackleChance = GameScreen.awayTackleChance + 5 * Constants.skills[2];
			    } else {
			    	tackleChance = GameScreen.homeTackleChance - 5 * Constants.skills[4];
			    }
			    // Opponents are scanned from index 10 down to 0; only those on the ball's tile are
			    // tested by distance.
			    for (int i = 10; i >= 0; i--) {
			    	Sprite candidate;
			        if (holderTeamIndex == 0) {
			        	candidate = awayTeam.getPlayer(i);
			        } else {
			        	candidate = homeTeam.getPlayer(i);
			        } 
			        // When home players are the candidates, the first one that is not ready stops
			        // the scan, so lower indices are not checked this frame.
			        if ((candidate.getTeam().getIndex() == 0) && !(candidate.isReady())) {
			        	break;
			        }
			        if ((candidate.getTileX() != ballTileX) || (candidate.getTileY() != ballTileY)) {
			        	continue;
			        }
			        // A keeper always takes the ball when close, with a horizontal reach twice
			        // tackleReach; other players need a random roll under tackleChance and a square
			        // reach of tackleReach.
			        if (candidate.isKeeper()) {
			        	// Example with tackleReach 12: a keeper 20 pixels across and 10 down is
			        	// close enough, since 20 < 24 and 10 < 12.
			        	if (Math.abs(candidate.getX() - Pointer.getX()) < (tackleReach << 1) &&
			        			Math.abs(candidate.getY() - Pointer.getY()) < tackleReach)  {
			        		// holdTicks resets on any close contact, even a failed roll, so the
			        		// next try waits another 20 ticks.
			        		holdTicks = 0;
			        		// The keeper saves and restarts play with a throw.
			        		candidate.getTeam().addSave();
			        		setKeeperThrow(true, candidate, Pointer.getOwner());
			        		Pointer.getOwner().setOwnsBall(false);
						    Pointer.getOwner().resetIdle(false);
						    ball.giveTo(candidate);
					        break;
			        	}
			        } else if (Math.abs(candidate.getX() - Pointer.getX()) < tackleReach &&
			          Math.abs(candidate.getY() - Pointer.getY()) < tackleReach) {
	    		        holdTicks = 0;
	    		        // On a roll under tackleChance, the holder loses the ball,
	    		        // resetIdle(false) is called on him, and the candidate receives it.
	    		        if (MathUtil.random(100) < tackleChance) {
		    		        Pointer.getOwner().setOwnsBall(false);
						    Pointer.getOwner().resetIdle(false);
						    ball.giveTo(candidate);
		    		    }
	    			}
			    }
	        }
		}
 
		// The world point at the screen's centre is compared with the ball to steer the camera.
		viewCenterX = cameraX + (screenWidth >> 1);
	    viewCenterY = cameraY + (screenHeight >> 1);
	    // Within 16 pixels on both axes, the camera snaps so the ball is exactly centred;
	    // otherwise it moves one step of scrollDelta.
	    if (Math.abs(viewCenterX - Pointer.getX()) < 16 && 
	    		Math.abs(viewCenterY - Pointer.getY()) < 16) {
	    		cameraX = Pointer.getX() - (screenWidth >> 1);
	    		cameraY = Pointer.getY() - (screenHeight >> 1);
	    } else {
	    		MathUtil.vectorTowards(scrollDelta, viewCenterX, viewCenterY, Pointer.getX(), Pointer.getY());
	    		// The step is added in 10-bit fixed point with scrollDelta shifted left by 6, so
	    		// the net move is scrollDelta/16 rounded down: 40 gives 2560, then 2560>>10 moves
	    		// 2 pixels, while -40 moves 3 back.
	    		scrollXScaled = cameraX << 10;
	    		scrollYScaled = cameraY << 10;
	    		scrollXScaled += scrollDelta[0] << 6;
	    		scrollYScaled += scrollDelta[1] << 6;
	    		cameraX = (scrollXScaled >> 10);
	    		cameraY = (scrollYScaled >> 10);
	    }
	    
	    // Order matters: samples, grid offset and banner edges must use this frame's camera before
	    // paint reads them.
	    sortDrawOrder();
	    setView(cameraX, cameraY);
	    setBackgroundX(cameraX);
	    updateRadar();
	}
	
	/**
	 * The team chosen on the last barrier hit unless setKickoffTeam replaced it; null before
	 * either happens.
	 */
	public final Track getKickoffTeam() {
	    return groupA;
	}

	public final void setKickoffTeam(Track group) {
	    groupA = group;
	}
	
	public final boolean isKeeperThrow() {
	    return keeperThrow;
	}
				
	/**
	 * Meaningful only after a recorded throw; the values stay after the throw is cleared.
	 */
	public static int getKeeperThrowX() {
	    return keeperThrowX;
	}

	public static int getKeeperThrowY() {
	    return keeperThrowY;
	}
	
	public final Track getThrowingTeam() {
	    return throwingTeam;
	}

	public final Track getDefendingTeam() {
	    return defendingTeam;
	}

	public final Sprite getThrower() {
	    return thrower;
	}

	/**
	 * Records (b true) or clears a goalkeeper throw: the keeper throws for his team from where he
	 * stands, but at least half a cell in front of his goal line, clear of the cell rows the
	 * players line up on; the opponent involved is of the team that defends.
	 */
	public final void setKeeperThrow(boolean b, Sprite keeper, Sprite opponent) {
	    // Clearing (b false) still stores keeper as thrower, but keeps the previous teams and
	    // spot.
	    keeperThrow = b;
	    thrower = keeper;
	    if (b) {
	    	throwingTeam = keeper.getTeam();
	    	defendingTeam = opponent.getTeam();
	    	keeperThrowX = keeper.getX();
	    	// Example: a keeper at y 10 throws from y 40 and one at y 1180 from y 1151; in
	    	// between, his own y is kept.
	    	keeperThrowY = Math.max(40, Math.min(1151, keeper.getY()));
	    }
	}

	/**
	 * These static setters let other screens raise or clear the flags between updates; update
	 * overwrites both each frame.
	 */
	public static void setBallOut(boolean b) {
		ballOut = b;
	}
	
	public static void setSideOut(boolean b) {
		sideOut = b;
	}
	
	public static boolean isSideOut() {
		return sideOut;
	}
	
	public static boolean isBallOut() {
		return ballOut;
	}
	
	/**
	 * True only in the update in which a barrier collision was detected.
	 */
	public static boolean isGoal() {
		return goal;
	}

	public static void resetView() {
		// Centres the view on pitch point 357, 595, the middle of the field; on a 240 by 320
		// screen the camera becomes 237, 435.
		cameraX = 357 - (screenWidth >> 1);
		cameraY = 595 - (screenHeight >> 1);
	}
	
	public static void centerView() {
		// Puts the ball at the middle of the screen, the same place update's snap uses.
		cameraX = Pointer.getX() - (screenWidth >> 1);
		cameraY = Pointer.getY() - (screenHeight >> 1);
	}
	
	public static void viewBottomLeft() {
		// Leaves the ball 25 pixels from the left edge and 25 above the bottom edge.
		cameraX = Pointer.getX() - 25;
		cameraY = Pointer.getY() - screenHeight + 25;
	}
	
	public static void viewBottomRight() {
		// Leaves the ball 25 pixels from the right and bottom edges.
		cameraX = Pointer.getX() - screenWidth + 25;
		cameraY = Pointer.getY() - screenHeight + 25;
	}
	
	public static void viewTopLeft() {
		// Ball focusMargin from the left, and below the top by a player frame, the top bar and 10
		// more pixels, so the holder appears under the bar.
		cameraX = Pointer.getX() - MatchScreen.focusMargin;
		cameraY = Pointer.getY() - MatchScreen.playerFrameHeight - MatchScreen.barBackHeight - 10;
	}
	
	public static void viewTopRight() {
		cameraX = Pointer.getX() - screenWidth + MatchScreen.focusMargin;
		cameraY = Pointer.getY() - MatchScreen.playerFrameHeight - MatchScreen.barBackHeight - 10;
	}
		
	/**
	 * viewRight and viewLeft change only cameraX; cameraY keeps its value.
	 */
	public static void viewRight() {
		cameraX = Pointer.getX() - screenWidth + MatchScreen.focusMargin;
	}
	
	public static void viewLeft() {
		cameraX = Pointer.getX() - MatchScreen.focusMargin;
	}
	
	/**
	 * Returns the static ball shared by all Level instances.
	 */
	public static Pointer getBallControl() {
	    return ball;
	}
	
	/**
	 * Draws an edge arrow toward the player at pitch position x, y when he is far from the ball;
	 * group 0 selects one colour and any other group the other.
	 */
	public final void drawArrows(Canvas canvas, int x, int y, int group) {
		// Resets the clip to the whole screen so earlier clipping cannot cut off the arrow.
		canvas.setClip(0, 0, screenWidth, screenHeight);
	    int dx = Pointer.getX() - x;
	    // dy includes barBackHeight, so the top bar counts as space outside the view.
	    int dy = Pointer.getY() - y + MatchScreen.barBackHeight;
	    int absDx = Math.abs(dx);
	    int absDy = Math.abs(dy);
	    // Within half a screen of the ball on both axes, no arrow is drawn.
	    if ((absDx < (screenWidth >> 1)) && (absDy < (screenHeight >> 1))) {
	        return;
	    }

	    // The excess over half a screen picks the edge; the larger excess wins and ties go to a
	    // side edge. Example on 240 by 320: dx 200 and dy 50 give 80 and 0, so with dx positive
	    // the arrow goes on the left edge.
	    if ((absDx -= (screenWidth >> 1)) < 0) {
	        absDx = 0;
	    }
	    if ((absDy -= (screenHeight >> 1)) < 0) {
	        absDy = 0;
	    }

	    for (int i = 0; i < 3; i++) {
	        if (absDx < absDy) {
	          // dy positive means the ball is below the player, so the arrow sits at the top with
	          // its tip at y 0; otherwise it sits at the bottom with its tip on the last row.
	          if (dy > 0) {
	            // The player's screen x, clamped to 0..screenWidth-8, places the arrow along the
	            // edge.
	            polyX[i] = arrowSpread[i] + Math.max(0, Math.min(x - cameraX, screenWidth - 8));
	            polyY[i] = arrowDepth[i];
	          }
	          else {
	            polyX[i] = arrowSpread[i] + Math.max(0, Math.min(x - cameraX, screenWidth - 8));
	            polyY[i] = screenHeight - 1 - arrowDepth[i];
	          }
	        } else if (dx > 0) {
	        	// dx positive puts the arrow on the left edge with its tip at x 0; otherwise it
	        	// goes on the right edge, with y clamped to 0..screenHeight-4.
	        	polyX[i] = arrowDepth[i];
	            polyY[i] = arrowSpread[i] + Math.max(0, Math.min(y - cameraY, screenHeight - 4));
	        } else {
	        	polyX[i] = screenWidth - 1 - arrowDepth[i];
	            polyY[i] = arrowSpread[i] + Math.max(0, Math.min(y - cameraY, screenHeight - 4));
	        }
	    }
	    // Whenever dy is positive, the arrow is moved down by the top bar's height, side arrows
	    // included.
	    if (dy > 0) {
	    	polyY[0] += MatchScreen.barBackHeight;
	    	polyY[1] += MatchScreen.barBackHeight;
	    	polyY[2] += MatchScreen.barBackHeight;
	    }
	    if (group == 0) {
	    	canvas.setColor(0xFF);
	    } else {
	    	canvas.setColor(0x00AAAAAA);
	    }
	    canvas.fillPolygon(polyX, polyY);
	}
	  
	public final void setView(int originX, int originY) {
		// Java's % keeps the sign of originX, so a negative origin gives a positive value that is
		// pulled back one tile. With 64-pixel tiles, origin 100 gives -36 and origin -10 gives 10,
		// then -54.
		gridOffsetX = -(originX % MatchScreen.grassWidth);
		if (gridOffsetX > 0) {
			gridOffsetX -= MatchScreen.grassWidth;
		}
		gridOffsetY = -(originY % MatchScreen.grassHeight);
		if (gridOffsetY > 0) { 
			gridOffsetY -= MatchScreen.grassHeight;
		}
	}

	/**
	 * Draws gridRows+1 rows of two grass tiles, enough to cover the view after the sub-tile
	 * offset.
	 */
	public final void drawField(Canvas canvas, int originX, int originY) {
		// Rows start at the sub-tile offset and step down by one tile height; each row is two
		// tiles wide.
		rowY = gridOffsetY;
		for (int rows = gridRows; rows >= 0; rows--) {
			int row = rowY;
			MatchScreen.grassImage.draw(canvas, gridOffsetX, row);
			MatchScreen.grassImage.draw(canvas, gridOffsetX + MatchScreen.grassWidth, row);
			rowY += MatchScreen.grassHeight;
		}  

		// No ball shadow is drawn in states 16 and 9.
		if (GameScreen.state != 16 && GameScreen.state != 9) {
			MatchScreen.ballShadowImage.draw(canvas, (Pointer.getX() - originX) - MatchScreen.ballShadowHalfX, (Pointer.getY() - originY) - MatchScreen.ballShadowOffsetY);
		}
		
		canvas.setColor(0xFFFFFF);
	    // Lines come from the table after initTables' shift, in pitch pixels less the camera.
	    for (int i = pitchLines.length - 1; i >= 0; i--) {
	    	canvas.drawLine(pitchLines[i][0] - originX, 
	    			pitchLines[i][1] - originY,
	    				pitchLines[i][2] - originX,
	    					pitchLines[i][3] - originY);
	    }
	    
	    // Two frames of the centre-circle sprite, with frame 1 placed one sprite height below
	    // frame 0.
	    MatchScreen.midCircleSprite.setFrame(0);
		MatchScreen.midCircleSprite.setPosition(MatchScreen.midCircleX - originX, MatchScreen.midCircleY - originY);
        MatchScreen.midCircleSprite.paint(canvas);
        MatchScreen.midCircleSprite.setFrame(1);
        MatchScreen.midCircleSprite.setPosition(MatchScreen.midCircleX - originX, MatchScreen.midCircleY + MatchScreen.midCircleHeight - originY);
        MatchScreen.midCircleSprite.paint(canvas);
        
	    // Frames 0 to 3 go to the top-left, top-right, bottom-left and bottom-right corners, inset
	    // by the sprite size on the right and at the bottom.
	    MatchScreen.cornerSprite.setFrame(0);
		MatchScreen.cornerSprite.setPosition(-originX, -originY);
        MatchScreen.cornerSprite.paint(canvas);
        MatchScreen.cornerSprite.setFrame(1);
        MatchScreen.cornerSprite.setPosition(-originX + 715 - MatchScreen.cornerWidth, -originY);
        MatchScreen.cornerSprite.paint(canvas);
        MatchScreen.cornerSprite.setFrame(2);
        MatchScreen.cornerSprite.setPosition(-originX, -originY + 1191 - MatchScreen.cornerHeight);
        MatchScreen.cornerSprite.paint(canvas);
        MatchScreen.cornerSprite.setFrame(3);
        MatchScreen.cornerSprite.setPosition(-originX + 715 - MatchScreen.cornerWidth, -originY + 1191 - MatchScreen.cornerHeight);
        MatchScreen.cornerSprite.paint(canvas);
        
	    // Frame 1 is placed at each of the four corners, raised by the flag height so its base
	    // stands on the corner.
	    MatchScreen.flagSprite.setFrame(1);
		MatchScreen.flagSprite.setPosition(-originX, -originY - MatchScreen.flagHeight);
	    MatchScreen.flagSprite.paint(canvas);
        MatchScreen.flagSprite.setFrame(1);
        MatchScreen.flagSprite.setPosition(-originX, 1191 - originY - MatchScreen.flagHeight);
        MatchScreen.flagSprite.paint(canvas);
        MatchScreen.flagSprite.setFrame(1);
        MatchScreen.flagSprite.setPosition(715 - originX, 1191 - originY - MatchScreen.flagHeight);
        MatchScreen.flagSprite.paint(canvas);
        MatchScreen.flagSprite.setFrame(1);
        MatchScreen.flagSprite.setPosition(715 - originX, -originY - MatchScreen.flagHeight);
        MatchScreen.flagSprite.paint(canvas);
	}
	
	public final void updateRadar() {
		for (int i = 10; i >= 0; i--) {
			// Pitch position scaled to the map size; e.g. x 357 on a 60-wide map gives 357*60/715
			// = 29. Negative results are raised to 0.
			homeRadarDots[i][0] = (byte)(homeTeam.getPlayer(i).getX() * MatchScreen.mapWidth / 715);
			homeRadarDots[i][1] = (byte)(homeTeam.getPlayer(i).getY() * MatchScreen.mapHeight / 1191);
			homeRadarDots[i][2] = (byte)(homeTeam.getPlayer(i).isSelected() ? 4 : 2);
			if (homeRadarDots[i][0] < 0) {
				homeRadarDots[i][0] = 0;
			}
			if (homeRadarDots[i][1] < 0) {
				homeRadarDots[i][1] = 0;
			}
			
			awayRadarDots[i][0] = (byte)(awayTeam.getPlayer(i).getX() * MatchScreen.mapWidth / 715);
			awayRadarDots[i][1] = (byte)(awayTeam.getPlayer(i).getY() * MatchScreen.mapHeight / 1191);
			awayRadarDots[i][2] = (byte)(awayTeam.getPlayer(i).isSelected() ? 4 : 2);
			if (awayRadarDots[i][0] < 0) {
				awayRadarDots[i][0] = 0;
			}
			if (awayRadarDots[i][1] < 0) {
				awayRadarDots[i][1] = 0;
			}
		}
		// The ball point is placed on the map only while the ball is loose.
		ballRadarX = ballRadarY = -99;
		if (!Pointer.isOwned()) {
			ballRadarX = Pointer.getX() * MatchScreen.mapWidth / 715;
	        ballRadarY = Pointer.getY() * MatchScreen.mapHeight / 1191;
		}
	}
	
	/**
	 * Before the formation and the toss: both teams back at their starting ends and kick-off
	 * places with no player steered, and the draw order follows.
	 */
	public final void resetPlayers() {
		// Call order matters: the draw order is built from the lined-up positions.
		homeTeam.lineUp();
		awayTeam.lineUp();
		releaseControlled();
		sortDrawOrder();
	}

	/**
	 * Builds 22 (Y, tagged index) pairs, two per loop pass, and sorts the tags by Y for
	 * back-to-front drawing. awayTeam indices get +100 so paint can tell the teams apart, e.g.
	 * awayTeam sprite 3 is stored as 103.
	 */
	public final void sortDrawOrder() {
	    int i;
	    // Reads the teams through GameScreen.getBoard() rather than this instance's fields, and
	    // stores each sprite's getNumber, which paint passes back to getPlayer as an index.
	    sampleCount = 0;
	    for (i = 10; i >= 0; i--) {
	      drawOrderY[sampleCount] = GameScreen.getBoard().homeTeam.getPlayer(i).getY();
	      drawOrder[sampleCount] = GameScreen.getBoard().homeTeam.getPlayer(i).getNumber();
	      sampleCount++;
	      drawOrderY[sampleCount] = GameScreen.getBoard().awayTeam.getPlayer(i).getY();
	      drawOrder[sampleCount] = (GameScreen.getBoard().awayTeam.getPlayer(i).getNumber() + 100);
	      sampleCount++;
	    }
	    // Sorts by the drawOrderY values; the 0..21 range covers all 22 entries written above.
	    MathUtil.sortByKeys(drawOrder, drawOrderY, 0, 21);
	}
	  
	private void drawAds(Canvas canvas, boolean top) {
		// Both rows start at adStartX and lay adCount images side by side.
		adX = MatchScreen.adStartX;
		if (top) {
			// The top row is skipped once cameraY is above 0; the bottom row is always drawn.
			if (cameraY > 0) {
				return;
			}
			for (int ads = MatchScreen.adCount; ads > 0; ads--) {
				MatchScreen.adImage1.draw(canvas, adX - cameraX, topAdY - cameraY);
				adX += MatchScreen.adImage1Width;
			}
		} else {
			for (int ads = MatchScreen.adCount; ads > 0; ads--) {
				MatchScreen.adImage2.draw(canvas, adX - cameraX, bottomAdY - cameraY);
				adX += MatchScreen.adImage2Width;
			}
		}
	}

	public final void setBackgroundX(int originX) {
		// Left dividers sit 40 pixels plus their width left of the pitch; right dividers sit 40
		// pixels right of the 715 line.
		leftEdge = -40 - MatchScreen.dividerWidth - originX;
		rightEdge = 715 - originX + 40;
		// The left column shows while leftEdge >= -dividerWidth, that is while cameraX <= -40; the
		// right column shows while rightEdge is within MatchScreen.screenWidth.
		if (leftEdge < -MatchScreen.dividerWidth) {
			leftVisible = false;
		} else {
			leftVisible = true;
		}
		if (rightEdge > MatchScreen.screenWidth) {
			rightVisible = false;
		} else {
			rightVisible = true;
		}
	}
	
	private void drawDividers(Canvas canvas, boolean left) {
		// Both columns start at dividerStartY and stack dividerCount sprites, frame 0 on the left
		// and frame 1 on the right.
		bannerY = MatchScreen.dividerStartY;
		if (left) {
			if (leftVisible) {
				for (int y = MatchScreen.dividerCount; y > 0; y--) {
					MatchScreen.dividerSprite.setFrame(0);
					MatchScreen.dividerSprite.setPosition(leftEdge, bannerY - cameraY);
					MatchScreen.dividerSprite.paint(canvas);
				    bannerY += MatchScreen.dividerHeight;
				}
			}
		} else {
			if (rightVisible) {
				for (int y = MatchScreen.dividerCount; y > 0; y--) {
		            MatchScreen.dividerSprite.setFrame(1);
					MatchScreen.dividerSprite.setPosition(rightEdge, bannerY - cameraY);
					MatchScreen.dividerSprite.paint(canvas);
		            bannerY += MatchScreen.dividerHeight;
				}
			}
		}
	}
	
	/**
	 * Back to front: grass and lines, left dividers, top ads, barrier backs, the marker under the
	 * board's controlled player, a low ball, players by Y, a high ball, right dividers, edge
	 * arrow, barrier fronts, bottom ads, owner arrow, radar, then this instance's controlled
	 * player's marker.
	 */
	public final void paint(Canvas canvas) {
	    drawField(canvas, cameraX, cameraY);

	    drawDividers(canvas, true);
	    drawAds(canvas, true);
	    topBarrier.drawBack(canvas, cameraX, cameraY); 
	    bottomBarrier.drawBack(canvas, cameraX, cameraY); 
	    drawMarker(canvas, GameScreen.getBoard().controlled, cameraX, cameraY);
	    // A loose ball lower than a player frame is drawn before the players so they cover it; a
	    // higher one is drawn after them.
	    if (!Pointer.isOwned() && Pointer.getZ() < MatchScreen.playerFrameHeight) {
	      Pointer.draw(-cameraX, -cameraY, canvas);
	    }
	  
	    // drawOrder holds sprite indices sorted by screen Y, so players lower on the field
	    // paint over those above; values below 100 belong to homeTeam, 100 and up to awayTeam with 100
	    // subtracted.
	    for (int i = 0; i < 22; i++) {
	      if (drawOrder[i] < 100) {
	    	GameScreen.getBoard().homeTeam.getPlayer(drawOrder[i]).paint(canvas, cameraX, cameraY);
	      } else {
	        GameScreen.getBoard().awayTeam.getPlayer(drawOrder[i] - 100).paint(canvas, cameraX, cameraY);
	      }
	    }
	    if (!Pointer.isOwned() && Pointer.getZ() >= MatchScreen.playerFrameHeight) {
	        Pointer.draw(-cameraX, -cameraY, canvas);
	    }

	    drawDividers(canvas, false);
	    // Arrows are drawn only for this instance's controlled player, and always in group 0's
	    // colour.
	    if (controlled != null) {
	      drawArrows(canvas, controlled.getX(), controlled.getY(), 0);
	    }
	    topBarrier.drawFront(canvas, cameraX, cameraY);
	    bottomBarrier.drawFront(canvas, cameraX, cameraY);
	    drawAds(canvas, false);
	     
	    // bobPhase advances once per paint call, not per update.
	    bobPhase += bobStep;
	    if (bobPhase > 5) {
	    	bobStep = -bobStep;
	    }
	    if (bobPhase < 0) {
	    	bobStep = -bobStep;
	    }
	    
	    // While someone holds the ball, the arrow image bobs above his head, centred on his x.
	    if (Pointer.isOwned()) {
	      MatchScreen.arrowImage.draw(canvas, 
	    		  Pointer.getOwner().getX() - cameraX - (MatchScreen.arrowWidth >> 1), 
	    		  Pointer.getOwner().getY() - cameraY - MatchScreen.playerFrameHeight + bobPhase);
	    }
	    
	    // draw mini field
	    int shiftX = MatchScreen.hudSpacing >> 2;
	    // The radar origin is a quarter of hudSpacing in from the left, and the same distance
	    // below the top bar.
	    int shiftY = MatchScreen.barBackHeight + (MatchScreen.hudSpacing >> 2);
	    // The radar is hidden in states 14 and 16, and while toggleOverlay has hidden it.
	    if (GameScreen.state != 14 &&
	    		GameScreen.state != 16 && !radarHidden) {
	    	MatchScreen.mapImage.draw(canvas, shiftX , shiftY);
	    	for (int i = 10; i >= 0; i--) {
	    		MatchScreen.pointSprite.setFrame(0);
			    MatchScreen.pointSprite.setPosition(shiftX + homeRadarDots[i][0], shiftY + homeRadarDots[i][1]);
				MatchScreen.pointSprite.paint(canvas);
				MatchScreen.pointSprite.setFrame(1);
			    MatchScreen.pointSprite.setPosition(shiftX + awayRadarDots[i][0], shiftY + awayRadarDots[i][1]);
				MatchScreen.pointSprite.paint(canvas);
			}
		    // Frame 2 marks the ball; while it is owned, its -99 position moves it away from the
		    // map.
		    MatchScreen.pointSprite.setFrame(2);
		    MatchScreen.pointSprite.setPosition(ballRadarX + shiftX, ballRadarY + shiftY);
			MatchScreen.pointSprite.paint(canvas);
	    }
        if (controlled != null) {
			controlled.paintMarker(canvas, cameraX, cameraY);
		}
	}

	  /**
	   * Paints frame 1 of the selector centred on unit's x, raised from its height offset by four
	   * fifths of the selector height.
	   */
	  public static void drawHighlight(Sprite unit, int x, int y, int t, Canvas canvas) {
			MatchScreen.selectorSprite.setFrame(1);
            MatchScreen.selectorSprite.setPosition((unit.getX() - x) - (MatchScreen.selectorWidth >> 1),
            		 unit.getY() - y + unit.getHeightOffset() - ((4 * MatchScreen.selectorHeight) / 5));
	    	MatchScreen.selectorSprite.paint(canvas);
	  }

	/**
	 * Draws frame 0 of the selector under unit, then a filled triangle pointing along
	 * unit.getAngle(); a null unit draws nothing.
	 */
	public static void drawMarker(Canvas canvas, Sprite unit, int originX, int originY) {
		if (unit == null) {
		      return;
		}
	    MatchScreen.selectorSprite.setFrame(0);
	    MatchScreen.selectorSprite.setPosition((unit.getX() - originX) - (MatchScreen.selectorWidth >> 1), 
	  				   (unit.getY() - originY) + unit.getHeightOffset() - (MatchScreen.selectorHeight / 2) - MatchScreen.hudMargin);
	    MatchScreen.selectorSprite.paint(canvas);
	    // Points lie at angle-30, angle and angle+30; the cos and sin products are shifted right
	    // by 8 because they are in 8-bit fixed point.
	    for (int i = 0; i < angleOffsets.length; i++) {
	      int angle = angleOffsets[i] + unit.getAngle();
	      // The middle point lies a quarter selector height farther out than the other two and
	      // forms the pointer's tip.
	      if (i == 1) {
	        polyXBuf[(1)] = ((unit.getX() - originX) + ((MathUtil.cos(angle) * (MatchScreen.selectorHalfWidth + MatchScreen.selectorQuarterHeight)) >> 8));
	        polyYBuf[(1)] = ((unit.getY() - originY) + unit.getHeightOffset() - MatchScreen.hudMargin + 
	        		((MathUtil.sin(angle) * (MatchScreen.selectorHalfHeight + MatchScreen.selectorQuarterHeight)) >> 8));
	      } else {
	        polyXBuf[(i)] = ((unit.getX() - originX) + ((MathUtil.cos(angle) * MatchScreen.selectorHalfWidth) >> 8));
	        polyYBuf[(i)] = ((unit.getY() - originY) + unit.getHeightOffset() - MatchScreen.hudMargin + 
	        		((MathUtil.sin(angle) * MatchScreen.selectorHalfHeight) >> 8));
	      }
	    }
	    canvas.setColor(16776960);
	    canvas.fillPolygon(polyXBuf, polyYBuf);
	}
	
	public final Track getHomeTeam() {
		return homeTeam;
	}
	
	public final Track getAwayTeam() {
		return awayTeam;
	}
	
	/**
	 * Rotates the pitch line table and the centre spot by angle 0, then moves the table so its
	 * first corner sits at (0,0). fieldWidth and fieldHeight are taken after rotation and before the
	 * shift.
	 */
	private void initTables() {
		// centerX is rotated first and its new value is fed to rotateY, so centerY is computed
		// from the rotated x.
		centerY = rotateY((centerX = rotateX(centerX, centerY)), centerY);
	    for (int k = 0; k < 5; k++) {
	        for (int l = 0; l < 2; l++) {
	        	int x = pitchLines[k][l << 1];
	        	int y = pitchLines[k][(l << 1) + 1];
	        	pitchLines[k][l << 1] = rotateX(x,y);
	        	pitchLines[k][(l << 1) + 1] = rotateY(x,y);
	        }
	    }
	    // Width runs from the first corner's x to the second segment's end x, and height from the
	    // first segment's end y to the third segment's end y; without rotation these are 715 and
	    // 1191.
	    fieldWidth = pitchLines[1][2] - pitchLines[0][0];
	    fieldHeight = pitchLines[2][3] - pitchLines[0][3];
	    for (int k = 0; k < 5; k++) {
	        for (int l = 0; l < 2; l++) {
	        	pitchLines[k][l << 1] -= pitchLines[0][0];
	        	pitchLines[k][(l << 1) + 1] -= pitchLines[0][3];
	        }
	    }
	}
	
	// x part of a rotation by angle 0, in 8-bit fixed point
	private static int rotateX(int x, int y) {
		return ((x * MathUtil.cos(0L)) >> 8) - ((y * MathUtil.sin(0L)) >> 8);
	}
	
	// y part of a rotation by angle 0, in 8-bit fixed point
	private static int rotateY(int x, int y) {
		return ((x * MathUtil.sin(0L)) >> 8) + ((y * MathUtil.cos(0L)) >> 8);
	}

	public final Sprite getControlled() {
		return controlled;
	}

	/**
	 * Only drops the reference; the player stays highlighted and controlledIndex keeps its value.
	 */
	public final void releaseControlled() {
		controlled = null;
	}

	/**
	 * Cycles the highlighted unit among the three homeTeam sprites nearest the ball. Only indices
	 * 0..9 are ranked and sorted. When the nearest three change, the cycle restarts at the
	 * closest.
	 */
	public final void selectControlled() {
		// Each player's distance is measured to the ball.
		for (int i = 9; i >= 0; i--) {
			sortedIndices[i] = i;
			sortedDistances[i] = 
				MathUtil.distance(
						homeTeam.getPlayer(i).getX(), 
	                    homeTeam.getPlayer(i).getY(),
		                Pointer.getX(),
	                    Pointer.getY());
		}
		
		MathUtil.sortByKeys(sortedIndices, sortedDistances, 0, 9);
		// The cycle continues only while the three nearest keep the same order.
		if (orderValid) {
			if (lastOrder[0] != sortedIndices[0] ||
				lastOrder[1] != sortedIndices[1] ||
				lastOrder[2] != sortedIndices[2]) {
				orderValid = false;
			}
		}
		if (!orderValid) {
			System.arraycopy(sortedIndices, 0, lastOrder, 0, 3);
			pickIndex = -1;
			orderValid = true;
		}

		// Example: a fresh order gives pick 0 (the nearest), then 1, then 2, and 0 again on the
		// fourth call.
		if (++pickIndex > 2) {
			pickIndex = 0;
		}
		setControlled(0, sortedIndices[pickIndex]);
	}

	/**
	 * Moves the highlight: the previous target is unhighlighted first so only one homeTeam sprite is
	 * highlighted at a time.
	 */
	public final void setControlled(int x, int i) {
	    // i must be a valid homeTeam index; it is stored so the next call can unhighlight it.
	    if (controlledIndex != -1) {
	    	homeTeam.unhighlight(controlledIndex);
	    }
	    homeTeam.highlight(i);
	    controlled = homeTeam.getPlayer(i);
	    controlledIndex = i;
	 }
	
	/**
	 * For side value 4 the slot is mirrored about 224, e.g. id 2 gives 224-88 = 136.
	 */
	public static int attackSlot(int side, int type) {
		// 224 is row 14, column 14 in 15-per-row numbering, so 224-x maps row r, column c to row
		// 14-r, column 14-c; 88 (row 5, column 13) becomes 136 (row 9, column 1).
		int x = toSlot(type);
		if (side == 4) {
			return 224 - x;
		} else {
			return x;
		}
	}
	
	/**
	 * Unknown types return 0, or 224 when side is 4.
	 */
	public static int defenseSlot(int side, int type) {
		// Cell per formation type in 15-per-row numbering; e.g. type 7 gives 43, which is row 2,
		// column 13.
		int h;
		switch (type) {
		case 1:  h = 7;   break;
		case 2:  h = 28;  break;
		case 3:  h = 24;  break;
		case 4:  h = 22;  break;
		case 5:  h = 20;  break;
		case 6:  h = 16;  break;
		case 7:  h = 43;  break;
		case 8:  h = 39;  break;
		case 9:  h = 37;  break;
		case 10: h = 35;  break;
		case 11: h = 31;  break;
		case 12: h = 73;  break;
		case 13: h = 69;  break;
		case 14: h = 67;  break;
		case 15: h = 65;  break;
		case 16: h = 61;  break;
		case 17: h = 88;  break;
		case 18: h = 84;  break;
		case 19: h = 82;  break;
		case 20: h = 80;  break;
		case 21: h = 76;  break;
		case 22: h = 133; break;
		case 23: h = 129; break;
		case 24: h = 127; break;
		case 25: h = 125; break;
		case 26: h = 121; break;
		default: h = 0;   break;
		}
		if (side == 4) {
			return 224 - h;
		} else {
			return h;
		}
	}
	
	/**
	 * Same cells as defenseSlot for types 1 to 21; types 22 to 26 sit two rows lower in number,
	 * e.g. 103 (row 6) against 133 (row 8). Unknown types give 0, or 224 for side 4.
	 */
	public static int kickoffSlot(int side, int type) {
		int w;
		switch (type) {
		case 1:  w = 7;   break;
		case 2:  w = 28;  break;
		case 3:  w = 24;  break;
		case 4:  w = 22;  break;
		case 5:  w = 20;  break;
		case 6:  w = 16;  break;
		case 7:  w = 43;  break;
		case 8:  w = 39;  break;
		case 9:  w = 37;  break;
		case 10: w = 35;  break;
		case 11: w = 31;  break;
		case 12: w = 73;  break;
		case 13: w = 69;  break;
		case 14: w = 67;  break;
		case 15: w = 65;  break;
		case 16: w = 61;  break;
		case 17: w = 88;  break;
		case 18: w = 84;  break;
		case 19: w = 82;  break;
		case 20: w = 80;  break;
		case 21: w = 76;  break;
		case 22: w = 103; break;
		case 23: w = 99;  break;
		case 24: w = 97;  break;
		case 25: w = 95;  break;
		case 26: w = 91;  break;
		default: w = 0;   break;
		}
		if (side == 4) {
			return 224 - w;
		} else {
			return w;
		}
	}
	
	/**
	 * Cells are numbered 15 per row, col plus 15 times row, as in cellFromPixels.
	 */
	public static int cellIndex(int col, int row) {
		// Example: column 2 and row 3 give 47.
		return (row * 15) + col;
	}
	
	/**
	 * Attack cell for a formation type, not mirrored; unknown types give 0.
	 */
	public static int toSlot(int type) {
		switch (type) {
		case 1:  return 7; 
		case 2:  return 88;  
		case 3:  return 84;  
		case 4:  return 82;  
		case 5:  return 80;  
		case 6:  return 76;  
		case 7:  return 118; 
		case 8:  return 114;  
		case 9:  return 112; 
		case 10: return 110; 
		case 11: return 106; 
		case 12: return 148; 
		case 13: return 144;
		case 14: return 142;
		case 15: return 140;
		case 16: return 136;
		case 17: return 178;
		case 18: return 174;
		case 19: return 172;
		case 20: return 170;
		case 21: return 166;
		case 22: return 208;
		case 23: return 204;
		case 24: return 202;
		case 25: return 200;
		case 26: return 196;
		default: return 0; 
		}
	}
	
	public static int cellFromPixels(int pixelX, int pixelY) {
		// Integer division truncates toward zero, so pixels -46..46 all map to column 0. Example:
		// (100, 200) gives column 2, row 2, cell 32.
		int col = pixelX / 47;
		int row = pixelY / 79;
		return row * 15 + col;
	}

	/**
	 * The centre is 23 and 39 pixels into the cell, about half of 47 and 79; cell 32 gives x 117
	 * and y 197.
	 */
	public static int cellCenterX(int pos) {
		return ((pos % 15) * 47) + 23;
	}

	public static int cellCenterY(int pos) {
		return ((pos / 15) * 79) + 39;
	}
	
	/**
	 * getColumn and getRow split a cell in the same 15-per-row numbering; cell 32 gives column 2
	 * and row 2.
	 */
	public static int getColumn(int pos) {
		return pos % 15;
	}
	
	public static int getRow(int pos) {
		return pos / 15;
	}
	
	/**
	 * Top-left pixel of the cell; cell 32 gives x 94 and y 158.
	 */
	public static int cellOriginX(int pos) {
		return ((pos % 15) * 47 );
	}
	
	public static int cellOriginY(int pos) {
		return ((pos / 15) * 79 );
	}
}
