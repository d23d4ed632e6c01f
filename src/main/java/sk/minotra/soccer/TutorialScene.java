/*
 * Runs a scripted soccer tutorial that alternates between text pages and small practice exercises.
 * The first update call loads resources and builds the teams, ball, players and goal, then shows
 * the first page. Key and pointer handlers page through the text. Confirming a page calls
 * startStep, which places the players and ball for that page's exercise and switches to
 * STATE_PLAYING. From then on, update runs that stage's goal check each frame, and paint draws the
 * matching scene. Reaching the goal, or calling leaveExercise, returns to a page. leaveScene drops
 * the static sprites and ball and installs a new MenuScreen.
 */
package sk.minotra.soccer;

import platform.graphics.Canvas;
import platform.input.Keys;
import platform.input.Event;

/**
 * Tutorial screen: the player reads a text page (phase STATE_PAGE), confirms it, then practises
 * one exercise (phase STATE_PLAYING) until its goal is met and the scene returns to the next text
 * page.
 */
public final class TutorialScene implements MenuListener {

	/* phases */
	private static final int STATE_LOADING = 1;
	private static final int STATE_PLAYING = 2;
	private static final int STATE_PAGE = 3;

	/* stages */
	private static final int STAGE_RUN = 0;
	private static final int STAGE_DRIBBLE = 1;
	private static final int STAGE_KICK_POWER = 2;
	private static final int STAGE_TACKLE = 4;
	private static final int STAGE_SHOOT = 3;
	private static final int STAGE_SLIDE_TACKLE = 5;
	private static final int STAGE_PASS = 6;
	private static final int STAGE_SWITCH = 7;

	/**
	 * Exercise stage; static, so it persists across instances. Page index n (0 to 7) starts stage n.
	 */
	private static int stage;

	/**
	 * Page shown in text mode. Pages 0 to 6 can be paged with left and right; 7 is entered only
	 * from STAGE_PASS and 8 only from STAGE_SWITCH, and 8 shows the closing text.
	 */
	private int tutorialIndex = 0;

	/**
	 * Starts at 1 (STATE_LOADING) so the first update builds the teams, players and goal before
	 * anything is drawn or moved.
	 */
	private int phase;

	/**
	 * The sprite that shoot, pass and the selection marker act on. Each startStep sets it to
	 * firstPlayer, and switchPlayer cycles it. It is null until the first exercise starts.
	 */
	private static Sprite selectedPlayer;

	/**
	 * Recomputed every frame in the pass and switch stages. It stays null when the selected player
	 * lacks the ball or faces none of the three players, and drawPassTarget then draws nothing.
	 */
	static Sprite passTarget;
	static Sprite firstPlayer;
	private static Sprite opponent;
	private static Sprite secondPlayer;
	private static Sprite thirdPlayer;

	/**
	 * The only ball instance. Its position, speed, height and owner are read through static
	 * Pointer methods, while this reference is used for update, giveTo, checkContact and setState.
	 */
	static Pointer ball;

	/**
	 * update ignores its elapsed argument and advances the sprites by this fixed amount each
	 * frame.
	 */
	private static final int TICK_MS = 100;

	private Track homeTeam;
	private Track awayTeam;

	private Barrier goal;

	/**
	 * Copied from MatchScreen.stepHeight when the scene is constructed. It sets the drawn height
	 * of the kick-power band.
	 */
	private int stepSize = MatchScreen.stepHeight;
	/**
	 * Top edge of the kick-power band. startStep(2) places it three step heights above the player,
	 * and each successful kick moves it up by half a step.
	 */
	private int bandTop = 0;
	/**
	 * Cycles 0 to 10 in the tackle stages and picks the ring colour in drawTargetRing.
	 */
	private int ringTick = 0;

	/**
	 * Diameter of the ring drawn around the ball. startStep sets it to 20 for the tackle stage and
	 * 150 for the slide tackle stage, and ringRadius is always set to half of it.
	 */
	private int ringSize = 20;
	private int ringRadius = ringSize / 2;

	/**
	 * Set to false on construction and to true when an action key is released or resetKeys runs.
	 */
	static boolean actionReleased = false;

	private static final int TOP_MARGIN = 25;

	/**
	 * Overwritten with the goal's left x when the shooting exercise starts.
	 */
	private static int goalLeftX = TOP_MARGIN;
	/**
	 * One flag per third of the goal. updateRemaining clears a flag when the ball enters that
	 * slot, and the shooting exercise ends once all three are cleared. startStep(3) reopens them.
	 */
	private static boolean[] slotOpen = {
			true, true, true
	};
	/**
	 * Top-left corners of the three slot hit boxes. Each box is slotWidth wide and crossHeight
	 * tall.
	 */
	private static int[] slotX = new int[3];
	private static int[] slotY = new int[3];

	private MyApplication app;
	/**
	 * Replaced during loading by one and a half bar heights (a bar height of 20 gives 30). It is
	 * the distance of the run and dribble crosses from the screen edges.
	 */
	private static int markerMargin = 50;
	private int centerX;
	private String pageLabel;
	/**
	 * Number of grass tiles stacked by drawBackground.
	 */
	private int grassRows;

	/**
	 * In the run and dribble stages it is the index (0 to 2) of the cross to reach next. In the
	 * kick-power stage it counts the kicks that landed in the band.
	 */
	private static int subStage = 0;
	/**
	 * topMarkerX, bottomMarkerY and offsetX/offsetY are computed in startStep. markerX/markerY are
	 * recomputed on each drawCrossMarker call.
	 */
	private int topMarkerX;
	private int bottomMarkerY;
	private int offsetX;
	private int offsetY;
	private int markerX;
	private int markerY;
	private int barTextX;

	private int ballX;
	private int ballY;
	private int slotWidth;
	/**
	 * Drawing x of each slot's cross. The hit-box x positions are kept separately in slotX.
	 */
	private int[] slotCrossX;
	/**
	 * Animation counter cycling 0 to 9. Cross sprites show frame crossTick / 5, so frame 0 is
	 * shown for five counts and frame 1 for the next five.
	 */
	private int crossTick;

	/**
	 * Control indices passed to paintControls. update sets 0 and 2, or 3 and 1 while the selected
	 * player holds the ball.
	 */
	private int leftSoftKey;
	private int rightSoftKey;
	private int arrowX;
	private int arrowY;
	private int arrowDownY;
	private String barText;
	private int textOffsetY;

	/** Creates the tutorial scene. */
	public TutorialScene() {
		leftSoftKey = 0;
		rightSoftKey = 2;
		crossTick = 0;
		slotCrossX = new int[3];

		app = MyApplication.getInstance();
		phase = STATE_LOADING;
		actionReleased = false;
	}

	public final void update(long elapsed) {

		// Loading runs once. Each load replaces the static team, ball, player and goal references.
		if (phase == STATE_LOADING) {
			MatchScreen.loadTutorialResources();
			// The run speeds that a match sets when it builds its Level.
			Level.initSpeeds();

			homeTeam = new Track(0, 4, null, Constants.tutorialTeam);
			awayTeam = new Track(1, 2, null, Constants.tutorialTeam);
			ball = new Pointer(MatchScreen.screenWidth >> 1, 90, null);
			firstPlayer = new Sprite(0, 2, 2, homeTeam);
			opponent = new Sprite(1, 4, 2, awayTeam);
			secondPlayer = new Sprite(1, 2, 2, homeTeam);
			thirdPlayer = new Sprite(2, 2, 2, homeTeam);
			goal = new Barrier(0, 0, true);
			goal.init();
			layoutTutorialText();
			// Example: a bar height of 20 gives a margin of 3 * 20 / 2 = 30.
			markerMargin = 3 * MatchScreen.barBackHeight / 2;
			// One extra row covers any remainder. For example, a height of 320 with tiles 48 high
			// gives 6 + 1 = 7 rows, covering 336 pixels.
			grassRows = MatchScreen.screenHeight / MatchScreen.grassHeight + 1;
			// Returning here means no exercise logic runs in the loading frame.
			phase = STATE_PAGE;
			app.repaint();
			return;
		}

		// On a page, update does nothing. Repaints there come only from the input handlers.
		if (phase != STATE_PLAYING) {
			return;
		}

		firstPlayer.update(TICK_MS);
		opponent.update(TICK_MS);

		// The first player and the opponent are updated above before the stage logic, so each goal
		// check sees positions from this frame.
		if (stage == STAGE_RUN) {
			checkCrossReached();
		} else if (stage == STAGE_DRIBBLE) {
			ball.update();
			// Crosses count only while some player owns the ball, so the player has to dribble to
			// them.
			if (Pointer.isOwned()) {
				checkCrossReached();
			}
		} else if (stage == STAGE_KICK_POWER) {
			ball.update();
			// Once the ball lies still on the ground with no owner, the kick is judged. A kick
			// counts if the ball rests below bandTop and at most one step height further down. For
			// example, with bandTop 140 and step 20, a ball at y 150 counts and the band moves to
			// 130. The ball is handed back after every kick, hit or miss.
			if ((Pointer.getSpeed() == 0) && !Pointer.isOwned() && Pointer.getZ() == 0) {
				if ((Pointer.getY() > bandTop) && (Pointer.getY() <= bandTop + MatchScreen.stepHeight)) {
					subStage++;
					bandTop -= (MatchScreen.stepHeight >> 1);
				}
				// Four counted kicks end the exercise.
				if (subStage >= 4) {
					phase = STATE_PAGE;
					layoutTutorialText();
				}
				ball.giveTo(firstPlayer);
			}
		} else if (stage == STAGE_TACKLE) {
			ball.update();
			checkTackle();
			// ringTick wraps after 10 and crossTick after 9, keeping both counters in the ranges
			// the drawing code expects.
			ringTick++;
			if (ringTick > 10) {
				ringTick = 0;
			}
			crossTick++;
			if (crossTick > 9) {
				crossTick = 0;
			}
			// Reached once the player holds the ball and has carried it down into the bottom zone
			// marked by the bottom cross.
			if (firstPlayer.hasBall() && firstPlayer.getY() > MatchScreen.screenHeight - (MatchScreen.crossHeight << 1)) {
				layoutTutorialText();
				phase = STATE_PAGE;
			}
		} else if (stage == STAGE_SHOOT) {
			crossTick++;
			if (crossTick > 9) {
				crossTick = 0;
			}
			ball.update();
			// Checked every frame so that a slot is cleared as soon as the moving ball passes
			// through it.
			updateRemaining();
			if ((Pointer.getSpeed() == 0) && !Pointer.isOwned() && Pointer.getZ() == 0) {
				ball.giveTo(firstPlayer);
			}
			// The slot check runs again when the ball lies still against the goal, so a ball
			// stopped by the goal still clears a slot.
			if (goal.collides(Pointer.getX(), Pointer.getY(), Pointer.getZ(), 0) && (Pointer.getSpeed() == 0)) {
				updateRemaining();
			}
			// The exercise is done only when no slot flag is still open.
			boolean done = true;
			for (int u = 0; u < 3; u++) {
				if (slotOpen[u]) {
					done = false;
					break;
				}
			}

			if (done) {
				layoutTutorialText();
				phase = STATE_PAGE;
			}
		} else if (stage == STAGE_SLIDE_TACKLE) {
			ringTick++;
			if (ringTick > 10) {
				ringTick = 0;
			}
			crossTick++;
			if (crossTick > 9) {
				crossTick = 0;
			}
			ball.update();
			checkTackle();
			if (firstPlayer.hasBall() && firstPlayer.getY() >= MatchScreen.screenHeight - (MatchScreen.crossHeight << 1)) {
				layoutTutorialText();
				phase = STATE_PAGE;
			}
		} else if (stage == STAGE_PASS) {
			// A ball resting on the ground with no owner goes back to whoever is currently
			// selected.
			if ((Pointer.getSpeed() == 0) && !Pointer.isOwned() && Pointer.getZ() == 0) {
				ball.giveTo(selectedPlayer);
			}
			// Only players who are not selected are tested for contact, so the selected player
			// never catches his own pass.
			if (selectedPlayer != secondPlayer) {
				ball.checkContact(secondPlayer);
			}
			if (selectedPlayer != thirdPlayer) {
				ball.checkContact(thirdPlayer);
			}
			// Reset every frame. When several players are near, the last check wins, so the first
			// player overrides the others.
			passTarget = null;
			if (selectedPlayer.hasBall()) {
				if (selectedPlayer.isFacing(secondPlayer)) {
					passTarget = secondPlayer;
				}
				if (selectedPlayer.isFacing(thirdPlayer)) {
					passTarget = thirdPlayer;
				}
				if (selectedPlayer.isFacing(firstPlayer)) {
					passTarget = firstPlayer;
				}
			}
			// The ball and teammates move after the target is chosen, so the highlight reflects
			// the positions at the start of the frame.
			ball.update();
			secondPlayer.update(TICK_MS);
			thirdPlayer.update(TICK_MS);
			// Goal: the ball has been passed to a player other than the first player.
			if (Pointer.isOwned() && Pointer.getOwner() != firstPlayer) {
				tutorialIndex = 7;
				phase = STATE_PAGE;
				layoutTutorialText();
			}
		} else if (stage == STAGE_SWITCH) {
			if ((Pointer.getSpeed() == 0) && !Pointer.isOwned() && Pointer.getZ() == 0) {
				ball.giveTo(selectedPlayer);
			}
			if (selectedPlayer != secondPlayer) {
				ball.checkContact(secondPlayer);
			}
			if (selectedPlayer != thirdPlayer) {
				ball.checkContact(thirdPlayer);
			}
			// Same targeting and contact rules as the pass stage. Only the goal check below
			// differs.
			passTarget = null;
			if (selectedPlayer.hasBall()) {
				if (selectedPlayer.isFacing(secondPlayer)) {
					passTarget = secondPlayer;
				}
				if (selectedPlayer.isFacing(thirdPlayer)) {
					passTarget = thirdPlayer;
				}
				if (selectedPlayer.isFacing(firstPlayer)) {
					passTarget = firstPlayer;
				}
			}
			ball.update();
			secondPlayer.update(TICK_MS);
			thirdPlayer.update(TICK_MS);
			// Goal: the ball has come back to the first player.
			if (Pointer.isOwned() && (Pointer.getOwner() == firstPlayer)) {
				tutorialIndex = 8;
				phase = STATE_PAGE;
				layoutTutorialText();
			}
		}

		// Runs for every stage, so the control layout always follows whether the selected player
		// holds the ball.
		leftSoftKey = 0;
		rightSoftKey = 2;
		if (selectedPlayer.hasBall()) {
			leftSoftKey = 3;
			rightSoftKey = 1;
		}
		app.repaint();
	}

	private static void drawPassTarget(Canvas g) {
		if (passTarget == null) {
			return;
		}
		// Draws the highlight at the target sprite's position with zero offsets.
		Level.drawHighlight(passTarget, 0, 0, 1, g);
	}

	public final void paint(Canvas g) {
		if (phase == STATE_PAGE) {
			{
				drawBackground(g);
				// Screens 130 pixels wide or narrower open the dialog 15 pixels lower. For
				// example, a height of 160 gives 120 + 15 = 135.
				if (MatchScreen.screenWidth <= 130) {
					MatchScreen.openDialog(3 * MatchScreen.screenHeight / 4 + 15, null);
				} else {
					MatchScreen.openDialog(3 * MatchScreen.screenHeight / 4, null);
				}
				MatchScreen.drawDialog(g);
				MatchScreen.drawLeftSoftKey(g, 3);

				MatchScreen.drawRightSoftKey(g, 9);
				// The closing page shows only its text, with no pager arrows, page number or
				// scroll arrows.
				if (tutorialIndex == 8) {
					MatchScreen.paintText(g, 0, MatchScreen.getTextStartY());
				} else {
					// Pages 0 to 6 show the pager arrows and number, while page 7 shows neither.
					if (tutorialIndex < 7) {
						int pagerArrowY = MatchScreen.getMessageTop() + (MatchScreen.menuTopBarHeight - MatchScreen.menuArrowsSmallHeight >> 1);
						centerX = MatchScreen.screenWidth >> 1;
						MatchScreen.arrowSprite.setFrame(0);
						MatchScreen.arrowSprite.setPosition(centerX - 10 - MatchScreen.menuArrowsSmallWidth, pagerArrowY);
						MatchScreen.arrowSprite.paint(g);
						MatchScreen.arrowSprite.setFrame(1);
						MatchScreen.arrowSprite.setPosition(centerX + 10, pagerArrowY);
						MatchScreen.arrowSprite.paint(g);
						// The label is one-based, so page 0 shows "1".
						pageLabel = (tutorialIndex + 1) + "";
						int halfWidth = TextRenderer.getWidth(pageLabel) >> 1;
						TextRenderer.draw(g, centerX - halfWidth, MatchScreen.getMessageTop() + MatchScreen.menuTopTextY, pageLabel);
					}

					// The text starts at the dialog's own start y if that lies below textOffsetY.
					// Otherwise it starts one line below textOffsetY.
					if (MatchScreen.getTextStartY() > textOffsetY) {
						MatchScreen.paintText(g, 0, MatchScreen.getTextStartY());
					} else {
						MatchScreen.paintText(g, 0, textOffsetY + TextRenderer.getLineHeight());
					}
					// Each scroll arrow appears only while there is more text in that direction.
					if (MatchScreen.canScrollUp()) {
						MatchScreen.arrowSprite.setFrame(2);
						MatchScreen.arrowSprite.setPosition(arrowX, arrowY);
						MatchScreen.arrowSprite.paint(g);
					}
					if (MatchScreen.canScrollDown()) {
						MatchScreen.arrowSprite.setFrame(3);
						MatchScreen.arrowSprite.setPosition(arrowX, arrowDownY);
						MatchScreen.arrowSprite.paint(g);
					}
				}
			}
		}
		if (phase == STATE_PLAYING) {
			{
				drawBackground(g);

				if (stage == STAGE_RUN) {
					drawCrossMarker(g);
					drawSelectedPlayer(g);

					firstPlayer.paint(g, 0, 0);

				} else if (stage == STAGE_DRIBBLE) {
					drawCrossMarker(g);
					drawSelectedPlayer(g);

					Pointer.draw(0, 0, g);

					firstPlayer.paint(g, 0, 0);

				} else if (stage == STAGE_KICK_POWER) {
					// The two lines mark the band the kicked ball must stop in. They are drawn
					// stepSize apart.
					g.setColor(0xffffff);
					g.drawLine(0, bandTop + stepSize, MatchScreen.screenWidth, bandTop + stepSize);
					g.drawLine(0, bandTop + 0, MatchScreen.screenWidth, bandTop + 0);

					// One cone sits at each screen edge on the band's lower line, centred on it
					// and raised by 3 pixels.
					MatchScreen.coneImage.draw(g, 0, bandTop + stepSize - (MatchScreen.coneHeight >> 1) - 3);
					MatchScreen.coneImage.draw(g, MatchScreen.screenWidth - MatchScreen.coneWidth,
							bandTop + stepSize - (MatchScreen.coneHeight >> 1) - 3);
					drawSelectedPlayer(g);

					Pointer.draw(0, 0, g);
					firstPlayer.paint(g, 0, 0);

					firstPlayer.paintMarker(g, 0, 0);

				} else if (stage == STAGE_SHOOT) {
					goal.drawBack(g, 0, 0);
					// the ball is drawn behind or in front of the goal depending on its height
					if ((Pointer.getZ() <= MatchScreen.playerFrameHeight)) {
						Pointer.draw(0, 0, g);
					}
					drawSelectedPlayer(g);
					firstPlayer.paint(g, 0, 0);
					firstPlayer.paintMarker(g, 0, 0);
					goal.drawFront(g, 0, 0);
					if ((Pointer.getZ() > MatchScreen.playerFrameHeight)) {
						Pointer.draw(0, 0, g);
					}
					// The slot crosses are drawn after the goal's front so they stay visible on
					// top of it.
					drawSlots(g);

				} else if (stage == STAGE_TACKLE) {

					drawTargetRing(g);

					drawBottomCross(g);

					drawSelectedPlayer(g);
					Pointer.draw(0, 0, g);

					opponent.paint(g, 0, 0);
					firstPlayer.paint(g, 0, 0);

				} else if (stage == STAGE_SLIDE_TACKLE) {

					drawTargetRing(g);

					drawBottomCross(g);

					drawSelectedPlayer(g);

					Pointer.draw(0, 0, g);
					opponent.paint(g, 0, 0);
					firstPlayer.paint(g, 0, 0);
				} else if (stage == STAGE_PASS) {
					drawSelectedPlayer(g);
					drawPassTarget(g);
					Pointer.draw(0, 0, g);
					firstPlayer.paint(g, 0, 0);
					secondPlayer.paint(g, 0, 0);
					thirdPlayer.paint(g, 0, 0);
					selectedPlayer.paintMarker(g, 0, 0);
				} else if (stage == STAGE_SWITCH) {
					drawSelectedPlayer(g);
					drawPassTarget(g);
					Pointer.draw(0, 0, g);
					firstPlayer.paint(g, 0, 0);
					secondPlayer.paint(g, 0, 0);
					thirdPlayer.paint(g, 0, 0);
					selectedPlayer.paintMarker(g, 0, 0);
				}

				MatchScreen.drawPointer(g);

				MatchScreen.paintControls(g, leftSoftKey, rightSoftKey);
				int width = MatchScreen.screenWidth;
				int height = MatchScreen.screenHeight;
				// The clip confines the bar drawing to the top strip and is restored to the full
				// screen afterwards.
				g.setClip(0, 0, width, MatchScreen.barBackHeight);

				g.setColor(0);
				// The black fill is covered by a fill one pixel shorter, leaving a one-pixel black
				// line along the bar's bottom edge.
				g.fillRect(0, 0, width, MatchScreen.barBackHeight);

				g.setColor(0x2C3E44);
				g.fillRect(0, 0, width, MatchScreen.barBackHeight - 1);

				int textY = (MatchScreen.barBackHeight - TextRenderer.getLineHeight()) >> 1;
				// barTextX and barText are set in startStep, so this bar text exists only after an
				// exercise has been started.
				TextRenderer.draw(g, barTextX, textY, barText);

				g.setClip(0, 0, width, height);
				MatchScreen.drawRightSoftKey(g, 10);

			}
		}
	}

	private void drawBackground(Canvas g) {
		int width = MatchScreen.screenWidth;
		int height = MatchScreen.screenHeight;
		g.setClip(0, 0, width, height);
		g.setColor(0xd3e062);
		g.fillRect(0, 0, width, height);
		// Grass tiles are stacked from the top, grassRows rows in all, over the plain fill.
		for (int i = 0; i < grassRows; i++) {
			// Tiles start at y 0 and are drawn at full width from x 0.
			MatchScreen.grassImage.draw(g, 0, 0 + (i * MatchScreen.grassHeight));
		}
	}

	/* clears every slot that the ball has entered */
	private void updateRemaining() {
		// The bounds are strict. A ball exactly on a slot's edge, such as x equal to slotX[i],
		// clears nothing. A ball inside two boxes would clear both.
		ballX = Pointer.getX();
		ballY = Pointer.getY();
		for (int i = 0; i < 3; i++) {
			if ((ballX > slotX[i])
					&& (ballX < slotX[i] + slotWidth)
					&& (ballY > slotY[i])
					&& (ballY < slotY[i] + MatchScreen.crossHeight)) {
				slotOpen[i] = false;
			}
		}
	}

	/**
	 * The crosses are visited in order: top centre, then bottom left, then bottom right. Each
	 * target is a marker corner shifted by half a player frame to its centre.
	 */
	private void checkCrossReached() {
		crossTick++;
		if (crossTick > 9) {
			crossTick = 0;
		}
		if (subStage == 0) {
			int cx = topMarkerX + (MatchScreen.playerFrameHeight >> 1);
			int ty = markerMargin + (MatchScreen.playerFrameHeight >> 1);
			int px = firstPlayer.getX();
			int py = firstPlayer.getY();
			int dx = Math.abs(cx - px);
			int dy = Math.abs(ty - py);

			// A cross is reached when the player is within half a frame height on both axes. For a
			// frame height of 24, that means closer than 12 pixels in x and in y.
			if ((dx < (MatchScreen.playerFrameHeight >> 1)) && (dy < (MatchScreen.playerFrameHeight >> 1))) {
				subStage++;
			}
		} else if (subStage == 1) {
			int cx = markerMargin + (MatchScreen.playerFrameHeight >> 1);
			int ty = bottomMarkerY + (MatchScreen.playerFrameHeight >> 1);
			int px = firstPlayer.getX();
			int py = firstPlayer.getY();
			int dx = Math.abs(cx - px);
			int dy = Math.abs(ty - py);

			if ((dx < (MatchScreen.playerFrameHeight >> 1)) && (dy < (MatchScreen.playerFrameHeight >> 1))) {

				subStage++;
			}
		} else if (subStage == 2) {
			int cx = MatchScreen.screenWidth - (MatchScreen.playerFrameHeight >> 1) - markerMargin;
			int ty = bottomMarkerY + (MatchScreen.playerFrameHeight >> 1);
			int px = firstPlayer.getX();
			int py = firstPlayer.getY();
			int dx = Math.abs(cx - px);
			int dy = Math.abs(ty - py);

			if ((dx < (MatchScreen.playerFrameHeight >> 1)) && (dy < (MatchScreen.playerFrameHeight >> 1))) {
				// The last cross ends the exercise directly, without advancing subStage.
				layoutTutorialText();
				phase = STATE_PAGE;
			}
		}
	}

	private void drawCrossMarker(Canvas g) {

		if (subStage == 0) {
			markerX = topMarkerX;
			markerY = markerMargin;
		} else if (subStage == 1) {
			markerX = markerMargin;
			markerY = bottomMarkerY;
		} else if (subStage == 2) {
			// Mirrors the bottom-left marker across the screen, leaving the same margin from the
			// right edge.
			markerX = MatchScreen.screenWidth - MatchScreen.playerFrameHeight - markerMargin;
			markerY = bottomMarkerY;
		}
		// offsetX and offsetY centre the cross sprite inside the player-sized marker square.
		MatchScreen.crossSprite.setFrame(crossTick / 5);
		MatchScreen.crossSprite.setPosition(markerX + offsetX, markerY + offsetY);
		MatchScreen.crossSprite.paint(g);
	}

	private void drawSlots(Canvas g) {
		for (int i = 0; i < 3; i++) {
			// Only slots still open show a cross, so each cross disappears as its third of the
			// goal is hit.
			if (slotOpen[i]) {
				MatchScreen.crossSprite.setFrame(crossTick / 5);

				MatchScreen.crossSprite.setPosition(slotCrossX[i], slotY[i]);
				MatchScreen.crossSprite.paint(g);
			}
		}
	}

	private static void drawSelectedPlayer(Canvas g) {

		Level.drawMarker(g, selectedPlayer, 0, 0);
	}

	private void drawTargetRing(Canvas g) {
		// The ring is drawn only while the opposing player holds the ball; it shows yellow for the
		// first 5 of the 11 ringTick counts and red for the rest.
		if (Pointer.isOwned() && (Pointer.getOwner() == opponent)) {
			if (ringTick < 5) {
				g.setColor(0xffff00);
			} else {
				g.setColor(0xff0000);
			}

			int px = Pointer.getX();
			int py = Pointer.getY();
			// The arc's bounding box is centred on the ball, so the ring has radius ringRadius
			// around it.
			g.drawArc(px - ringRadius, py - ringRadius, ringSize, ringSize, 0, 360);

		}
	}

	/* tackle: hands the ball to the first player once he reaches its holder */
	private static void checkTackle() {
		// There is nothing to take when the first player already has the ball or nobody holds it.
		if (firstPlayer.hasBall()) {
			return;
		}
		if (Pointer.getOwner() == null) {
			return;
		}
		int tx = Pointer.getTileX();
		int ty = Pointer.getTileY();
		if (!firstPlayer.isReady()) {
			return;
		}
		// A tackle needs the same tile plus a distance under 10 pixels on both axes. The old
		// holder's flag is cleared before the ball is handed over.
		if (firstPlayer.getTileX() == tx && firstPlayer.getTileY() == ty && Math.abs(firstPlayer.getX() - Pointer.getX()) < 10
				&& Math.abs(firstPlayer.getY() - Pointer.getY()) < 10) {
			Pointer.getOwner().setOwnsBall(false);
			ball.giveTo(firstPlayer);
		}
	}

	private void drawBottomCross(Canvas g) {
		if (!firstPlayer.hasBall()) {
			return;
		}
		MatchScreen.crossSprite.setFrame(crossTick / 5);
		// The shift applies to the difference, which centres the cross horizontally. It sits two
		// cross heights above the bottom edge, the same line update uses to detect arrival.
		MatchScreen.crossSprite.setPosition(MatchScreen.screenWidth - MatchScreen.crossWidth >> 1, MatchScreen.screenHeight
				- (MatchScreen.crossHeight << 1));
		MatchScreen.crossSprite.paint(g);
	}

	private void layoutTutorialText() {

		// The dialog box is 12 cells tall and centred. For example, a height of 320 with cells 20
		// tall gives (320 - 240) / 2 + 5 = 45.
		textOffsetY = (MatchScreen.screenHeight - 12 * MatchScreen.tableCellHeight >> 1) + 5;

		// Places the scroll arrows at the right edge of an 11-cell-wide centred box, 2 pixels
		// inside it.
		arrowX = (MatchScreen.screenWidth - 11 * MatchScreen.tableCellWidth) / 2 + 11 * MatchScreen.tableCellWidth
				- MatchScreen.menuArrowsSmallWidth - 2;

		arrowY = (MatchScreen.screenHeight - 12 * MatchScreen.tableCellHeight) / 2 + 2;

		// The down arrow sits at the bottom of the 12-cell box, 4 pixels inside it.
		arrowDownY = arrowY + 12 * MatchScreen.tableCellHeight - MatchScreen.menuArrowsSmallHeight - 4;

		int textWidth = MatchScreen.screenWidth - 10;

		// Each page index picks its own text key. The text is wrapped to the screen width minus 10
		// pixels and given ten cells of height.
		if (tutorialIndex == 0) {
			MatchScreen.prepareTextByKey("TUTORIAL_1", textWidth, MatchScreen.tableCellHeight * 10);
		} else if (tutorialIndex == 1) {
			MatchScreen.prepareTextByKey("TUTORIAL_2", textWidth, MatchScreen.tableCellHeight * 10);
		} else if (tutorialIndex == 2) {
			MatchScreen.prepareTextByKey("TUTORIAL_3", textWidth, MatchScreen.tableCellHeight * 10);
		} else if (tutorialIndex == 3) {

			MatchScreen.prepareTextByKey("TUTORIAL_4", textWidth, MatchScreen.tableCellHeight * 10);
		} else if (tutorialIndex == 4) {

			MatchScreen.prepareTextByKey("TUTORIAL_5", textWidth, MatchScreen.tableCellHeight * 10);
		} else if (tutorialIndex == 5) {
			MatchScreen.prepareTextByKey("TUTORIAL_6", textWidth, MatchScreen.tableCellHeight * 10);
		} else if (tutorialIndex == 6) {
			MatchScreen.prepareTextByKey("TUTORIAL_7", textWidth, MatchScreen.tableCellHeight * 10);
		} else if (tutorialIndex == 7) {
			MatchScreen.prepareTextByKey("TUTORIAL_8", textWidth, MatchScreen.tableCellHeight * 10);
		} else if (tutorialIndex == 8) {
			MatchScreen.prepareTextByKey("TUTORIAL_" + "OVER", textWidth, MatchScreen.tableCellHeight * 10);
		}
	}

	private void startStep(int tutInd) {
		// These offsets centre a cross sprite within a square one player frame wide.
		offsetX = ((MatchScreen.playerFrameHeight - MatchScreen.crossWidth) >> 1);
		offsetY = ((MatchScreen.playerFrameHeight - MatchScreen.crossHeight) >> 1);
		topMarkerX = (MatchScreen.screenWidth - MatchScreen.playerFrameHeight) >> 1;
		// Callers call this method before advancing tutorialIndex, so the index still names the
		// chosen page. Page 3 shows "4 / 7". The switch exercise, started from page 7, also shows
		// "7 / 7" because of the cap.
		int exerciseNumber = tutorialIndex + 1;
		if (exerciseNumber > 7) {
			exerciseNumber = 7;
		}

		barText = exerciseNumber + " / " + 7;
		barTextX = (MatchScreen.screenWidth - TextRenderer.getWidth(barText)) >> 1;
		bottomMarkerY = MatchScreen.screenHeight - (MatchScreen.crossHeight * 3);
		selectedPlayer = firstPlayer;
		System.out.println("index tutorialu: " + tutInd);
		// Running exercise: the player stands alone at the centre, and subStage 0 targets the top
		// cross.
		if (tutInd == 0) {

			firstPlayer.select();
			firstPlayer.setPosition(MatchScreen.screenWidth >> 1, MatchScreen.screenHeight >> 1);
			firstPlayer.stop();
			firstPlayer.resetPower();

			subStage = 0;
			stage = STAGE_RUN;
		} else if (tutInd == 1) {
			// Dribbling exercise: the ball is placed loose at the screen centre, and the player
			// starts near the bottom edge.
			firstPlayer.select();
			firstPlayer.setPosition(MatchScreen.screenWidth >> 1, MatchScreen.screenHeight - MatchScreen.playerFrameHeight - 10);

			Pointer.reset();
			Pointer.setPosition(MatchScreen.screenWidth >> 1, MatchScreen.screenHeight >> 1);
			ball.setState(0);

			firstPlayer.stop();
			firstPlayer.resetPower();

			subStage = 0;
			stage = STAGE_DRIBBLE;
		} else if (tutInd == 2) {
			firstPlayer.clearAwaitingPass();
			firstPlayer.setPosition(MatchScreen.screenWidth >> 1, MatchScreen.screenHeight - MatchScreen.playerFrameHeight + 10);

			Pointer.setPosition(MatchScreen.screenWidth >> 1, 50);
			ball.setState(0);

			firstPlayer.select();

			firstPlayer.setTarget(firstPlayer.getX(), 0);
			ball.giveTo(firstPlayer);
			// This is computed after setPosition, so it uses the new y. For example, y 300 with a
			// step of 20 puts the band top at 240.
			bandTop = firstPlayer.getY() - 3 * MatchScreen.stepHeight;

			subStage = 0;
			stage = STAGE_KICK_POWER;
		} else if (tutInd == 4) {
			// Tackle exercise: the opponent starts near the top with the ball and heads 100 pixels
			// right and 100 pixels down.
			Pointer.reset();

			firstPlayer.select();
			firstPlayer.setPosition(MatchScreen.screenWidth >> 1, MatchScreen.screenHeight - MatchScreen.playerFrameHeight - 10);
			firstPlayer.stop();
			firstPlayer.setTarget(firstPlayer.getX(), 0);
			ball.giveTo(opponent);
			opponent.setPosition(MatchScreen.screenWidth >> 1, MatchScreen.barBackHeight * 3);
			opponent.setTarget(opponent.getX() + 100, opponent.getY() + 100);

			firstPlayer.resetPower();
			ringSize = 20;
			ringRadius = ringSize / 2;

			// subStage is not read in this stage; drawCrossMarker and checkCrossReached run only in
			// STAGE_RUN and STAGE_DRIBBLE.
			subStage = 2;
			stage = STAGE_TACKLE;
		} else if (tutInd == 3) {

			// Shooting exercise: all three slots reopen, and the hit boxes are rebuilt from the
			// goal's current position.
			slotOpen[0] = true;
			slotOpen[1] = true;
			slotOpen[2] = true;

			goalLeftX = goal.getLeftX();

			// The goal is split into three equal slots; integer division drops any remainder,
			// e.g. a width of 100 gives slots of 33.
			slotWidth = (goal.width / 3);
			// For example, a goal starting at x 40 with a width of 99 gives slots at x 40, 73 and
			// 106, each 33 wide, all at y three cross heights.
			slotX[0] = goalLeftX;
			slotY[0] = MatchScreen.crossHeight * 3;

			slotX[1] = goalLeftX + slotWidth;
			slotY[1] = MatchScreen.crossHeight * 3;

			slotX[2] = goalLeftX + (slotWidth << 1);
			slotY[2] = MatchScreen.crossHeight * 3;

			slotCrossX[0] = goalLeftX;
			// Drawing positions for the slot crosses: left, centred and mirrored right. The hit
			// boxes above use the goal thirds, so the two can differ.
			slotCrossX[1] = (MatchScreen.screenWidth - MatchScreen.crossWidth >> 1);
			slotCrossX[2] = MatchScreen.screenWidth - MatchScreen.crossWidth - goalLeftX;

			firstPlayer.clearAwaitingPass();
			firstPlayer.setPosition(MatchScreen.screenWidth >> 1, (MatchScreen.screenHeight >> 1) + MatchScreen.playerFrameHeight);

			Pointer.setPosition(MatchScreen.screenWidth >> 1, 50);
			ball.setState(0);
			firstPlayer.select();
			ball.giveTo(firstPlayer);
			ringSize = 20;
			ringRadius = ringSize / 2;

			subStage = 0;
			stage = STAGE_SHOOT;
		}

		else if (tutInd == 5) {
			// Slide tackle exercise: the opponent runs with the ball from (100, 100) towards x 200
			// on the same row, inside a ring 150 across.
			Pointer.reset();
			firstPlayer.select();
			firstPlayer.setPosition(MatchScreen.screenWidth >> 1, MatchScreen.screenHeight - MatchScreen.playerFrameHeight - 10);
			firstPlayer.stop();
			firstPlayer.setTarget(firstPlayer.getX(), 0);
			ball.giveTo(opponent);
			opponent.setPosition(100, 100);
			opponent.setTarget(200, opponent.getY());
			firstPlayer.resetPower();
			ringSize = 150;
			ringRadius = ringSize / 2;
			subStage = 2;
			stage = STAGE_SLIDE_TACKLE;
		} else if (tutInd == 7) {
			// Neither the ball nor the ball owner is reset here, so the switch exercise starts
			// with the ball wherever the pass exercise left it.
			secondPlayer.setPosition(40, 80);
			thirdPlayer.setPosition(MatchScreen.screenWidth - 40, 80);
			firstPlayer.select();
			firstPlayer.setPosition(MatchScreen.screenWidth >> 1, MatchScreen.screenHeight - MatchScreen.playerFrameHeight - 10);
			firstPlayer.stop();
			firstPlayer.setTarget(firstPlayer.getX(), 0);
			firstPlayer.clearAwaitingPass();
			selectedPlayer = firstPlayer;
			stage = STAGE_SWITCH;
		} else if (tutInd == 6) {
			// Pass exercise: two teammates stand near the top corners, and the first player starts
			// with the ball near the bottom.
			Pointer.reset();
			secondPlayer.setPosition(40, 80);
			thirdPlayer.setPosition(MatchScreen.screenWidth - 40, 80);
			firstPlayer.select();
			firstPlayer.setPosition(MatchScreen.screenWidth >> 1, MatchScreen.screenHeight - MatchScreen.playerFrameHeight - 10);
			firstPlayer.stop();
			firstPlayer.setTarget(firstPlayer.getX(), 0);

			ball.giveTo(firstPlayer);
			firstPlayer.clearAwaitingPass();
			selectedPlayer = firstPlayer;
			stage = STAGE_PASS;
		}
		// Phase changes only after the stage is fully arranged, so the next update runs that
		// stage's logic against the new positions.
		phase = STATE_PLAYING;
	}

	private void leaveScene() {
		// The static references are cleared before the garbage collection request, so the tutorial
		// objects are no longer reachable from this class.
		homeTeam = null;
		awayTeam = null;
		ball = null;
		firstPlayer = null;
		opponent = null;
		secondPlayer = null;
		thirdPlayer = null;
		goal = null;
		System.gc();
		MatchScreen.releaseTutorialResources();

		// The new menu becomes both the current screen and the stored menu screen, and the
		// application's reference to this scene is dropped.
		MyApplication.currentScreen = MyApplication.menuScreen = new MenuScreen();
		MyApplication.tutorialScene = null;
	}

	private void leaveExercise() {
		// The index moved on to the next page when the exercise started; an exercise's own page
		// has the number of its stage.
		if (phase == STATE_PLAYING) {
			// Example: starting page 2 sets stage 2 and moves the index to 3, so leaving returns
			// to page 2. When called on a page, only the text is laid out again.
			tutorialIndex = stage;
		}
		phase = STATE_PAGE;
		layoutTutorialText();
		app.repaint();
	}

	public final void onKeyPressed(Event ke) {

		if (phase == STATE_PAGE) {
			if (tutorialIndex < 7) {
				// Paging applies only on pages 0 to 6. gameAction 5 moves forward and 2 moves
				// back, clamped to 0 to 6, so pages 7 and 8 are reached only through exercises.
				if (ke.gameAction == 5) {

					if (tutorialIndex == 8) {
						return;
					}
					tutorialIndex++;
					if (tutorialIndex > 6) {
						tutorialIndex = 6;
					}
					layoutTutorialText();
					app.repaint();
					return;
				} else if (ke.gameAction == 2) {
					if (tutorialIndex == 8) {
						return;
					}
					tutorialIndex -= 1;
					if (tutorialIndex < 0) {
						tutorialIndex = 0;
					}
					layoutTutorialText();
					app.repaint();
					return;
				}
			}

			// The soft key starts the exercise for the current page and then moves the index on,
			// capped at 7. On the closing page it leaves the tutorial instead.
			if (ke.keyCode == Keys.leftSoftKey || ke.gameAction == Keys.leftSoftKey) {
				if (tutorialIndex == 8) {
					leaveScene();
					return;
				}
				startStep(tutorialIndex);
				tutorialIndex++;
				if (tutorialIndex > 7) {
					tutorialIndex = 7;
				}
			} else if (ke.keyCode == 56 || ke.gameAction == 6) {
				// Scrolls the page text one step and repaints.
				MatchScreen.scrollDown();
				app.repaint();
			} else if (ke.keyCode == 50 || ke.gameAction == 1) {
				MatchScreen.scrollUp();
				app.repaint();
			} else if ((ke.keyCode == Keys.rightSoftKey) || ke.gameAction == Keys.rightSoftKey) {
				leaveScene();
			}
		} else if (phase == STATE_PLAYING) {
			// During an exercise, the right soft key returns to the page text.
			if ((ke.keyCode == Keys.rightSoftKey) || ke.gameAction == Keys.rightSoftKey) {
				leaveExercise();
			} else if ((ke.keyCode == 53) || ke.gameAction == 8) {
				selectedPlayer.shoot();
			} else if (ke.keyCode == 49) {
				// In the switch stage this key passes while the selected player holds the ball and
				// changes players otherwise. Every other stage always passes.
				if (stage == STAGE_SWITCH) {
					if (selectedPlayer.hasBall()) {
						selectedPlayer.pass();
					} else {
						switchPlayer();
					}
				} else {
					selectedPlayer.pass();
				}
			} else if ((ke.keyCode == 55) || (ke.keyCode == 57)) {
				selectedPlayer.shoot();
			}
		}
	}

	/**
	 * Releasing any action key during an exercise sets actionReleased.
	 */
	public final void onKeyReleased(Event ke) {
		if (phase == STATE_PLAYING) {
			if ((ke.keyCode == 53) || ke.gameAction == 8) {
				actionReleased = true;
			}
			if (ke.keyCode == 49) {
				actionReleased = true;
			}
			if (ke.keyCode == 55) {
				actionReleased = true;
			}
			if (ke.keyCode == 57) {
				actionReleased = true;
			}
			// Key 51 sets the flag even though the press handler gives it no action.
			if (ke.keyCode == 51) {
				actionReleased = true;
			}
		}
	}

	/**
	 * Moves control in a fixed cycle: firstPlayer, then secondPlayer, then thirdPlayer, then
	 * back. Nothing happens if the selected player is none of the three.
	 */
	public static void switchPlayer() {
		if (selectedPlayer == firstPlayer) {
			firstPlayer.deselect();
			selectedPlayer = secondPlayer;
			secondPlayer.select();
			secondPlayer.clearAwaitingPass();
		} else if (selectedPlayer == secondPlayer) {
			secondPlayer.deselect();
			selectedPlayer = thirdPlayer;
			thirdPlayer.select();
			thirdPlayer.clearAwaitingPass();
		} else if (selectedPlayer == thirdPlayer) {
			thirdPlayer.deselect();
			selectedPlayer = firstPlayer;
			firstPlayer.select();
			firstPlayer.clearAwaitingPass();
		}
	}

	public final void pointerDragged(int x, int y) {
		MatchScreen.handlePointer(x, y);
	}

	public final void pointerPressed(int x, int y) {
		// The pad is released on every press before the position is examined.
		MatchScreen.releasePad();
		if (phase == STATE_PAGE) {
			if (MatchScreen.isConfirmPressed(x, y)) {
				if (tutorialIndex == 8) {
					leaveScene();
					return;
				}
				// Unlike the key path, the pointer path caps the index at 6 after starting a step.
				startStep(tutorialIndex);
				tutorialIndex++;
				if (tutorialIndex > 6) {
					tutorialIndex = 6;
				}
			} else if (MatchScreen.isRightSoftKeyHit(x, y)) {

				leaveScene();
				return;
			} else if (tutorialIndex < 7) {
				// A tap outside the buttons pages back when it lands on the left half of the
				// screen and forward on the right half.
				if (x < MatchScreen.screenWidth >> 1) {
					if (tutorialIndex == 8) {
						return;
					}
					tutorialIndex -= 1;
					if (tutorialIndex < 0) {
						tutorialIndex = 0;
					}
					layoutTutorialText();
					app.repaint();
					return;
				} else {
					if (tutorialIndex == 8) {
						return;
					}
					tutorialIndex++;
					if (tutorialIndex > 6) {
						tutorialIndex = 6;
					}
					layoutTutorialText();
					app.repaint();
					return;
				}
			}
		} else {

			// No return follows, so the pad, pass and shoot checks below still run for the same
			// press.
			if (MatchScreen.isPausePressed(x, y)) {
				leaveExercise();
			}
			if (MatchScreen.isPadPressed(x, y)) {
				MatchScreen.handlePointer(x, y);
			}
			// selectedPlayer stays null until the first exercise starts, hence this guard.
			if (selectedPlayer != null) {
				// Tapping pass switches players only in the switch stage, and only while the
				// selected player is without the ball.
				if (MatchScreen.isPassPressed(x, y) && stage == STAGE_SWITCH && !selectedPlayer.hasBall()) {
					switchPlayer();
				}
				if (MatchScreen.isShootPressed(x, y)) {
					selectedPlayer.shoot();
				}
			}
		}
	}

	public final void resetKeys() {
		MatchScreen.resetPointer();
		MatchScreen.clearSwipes();
		// Marks the action keys as released after the pointer and swipes are cleared.
		actionReleased = true;
	}

	public final void onPause() {
		// Stops the sound and leaves any running exercise, so resuming shows that exercise's page.
		MyApplication.sound.stop();
		leaveExercise();
	}

	public final void onResume() {
		// Music restarts only when sound is enabled. Any playback is stopped before play is
		// called.
		if (Constants.soundOn) {
			MyApplication.sound.stop();
			MyApplication.sound.play(0, -1);
		}
	}

	static boolean canKick() {
		// Returns false only in the dribble, tackle and slide tackle stages, and true in every
		// other stage.
		if ((stage == STAGE_DRIBBLE) || (stage == STAGE_TACKLE) || (stage == STAGE_SLIDE_TACKLE)) {
			return false;
		}

		return true;
	}
}
