package sk.minotra.soccer;

import platform.device.DeviceInfo;
import platform.graphics.Canvas;
import platform.input.Keys;
import platform.input.Event;

/**
 * Tutorial screen: the player reads a text page (phase STATE_RUNNING), confirms it, then practises
 * one exercise (phase STATE_PLAYING) until its goal is met and the scene returns to the next text
 * page.
 */
public final class TutorialScene implements MenuListener {

	/* render states */
	private static final int STATE_LOADING = 1;
	private static final int STATE_PLAYING = 2;
	private static final int STATE_RUNNING = 3;

	/* stages */
	private static final int STAGE_AIM_STRAIGHT = 0;
	private static final int STAGE_AIM_DRAG = 1;
	private static final int STAGE_DRAG_FAR = 2;
	private static final int STAGE_TARGET_MISSED = 4;
	private static final int STAGE_RANDOM_SHOOT = 3;
	private static final int STAGE_ZERO_SHOOT = 5;
	private static final int STAGE_BALL_SWITCH = 6;
	private static final int STAGE_BALL_SWITCH_END = 7;

	/**
	 * Exercise stage; static, so it persists across instances. The numbering differs from the page
	 * order: page index 3 starts STAGE_RANDOM_SHOOT (3) and page index 4 starts
	 * STAGE_TARGET_MISSED (4).
	 */
	private static int stage;

	/**
	 * Page shown in text mode. Pages 0 to 6 can be paged with left and right; 7 is entered only
	 * from STAGE_BALL_SWITCH and 8 only from STAGE_BALL_SWITCH_END, and 8 shows the closing text.
	 */
	private int tutorialIndex = 0;

	/**
	 * Starts at 1 (STATE_LOADING) so the first update builds the tracks, sprites and panel before
	 * anything is drawn or moved.
	 */
	private int phase;

	private static Sprite activeBall;

	static Sprite touchedBall;
	static Sprite cueShortBall;
	private static Sprite cueLongBall;
	private static Sprite ragdollBall;
	private static Sprite intermediateBall;

	static Pointer pointer;

	private static final int DEFAULT_SPEED = 100;

	private Track tracA;
	private Track tracB;

	private Barrier shootPanel;

	private int stepSize = MatchScreen.stepHeight;
	private int scrollY = 0;
	private int frameNum = 0;

	private int markerSize = 20;
	private int markerRadius = markerSize / 2;

	static boolean tutorialDone = false;

	private static final int TOP_MARGIN = 25;

	private static int marginTopBotto = TOP_MARGIN;
	/**
	 * One flag per target slot in the shooting exercise; a slot is cleared once the ball stops
	 * inside it, and the stage ends when all three are false.
	 */
	private static boolean[] mask = {
			true, true, true
	};
	private static int[] slotX = new int[3];
	private static int[] slotY = new int[3];

	private MyApplication drawManager;
	/**
	 * Replaced during loading by 1.5 times the bar height, e.g. a bar of 20 gives 30; it is the
	 * margin used for the aiming markers.
	 */
	private static int service = 50;
	private int centerX;
	private String scoreString;
	private int spACenter1;

	private static int subStage = 0;
	private int startX;
	private int startY;
	private int offsetX;
	private int offsetY;
	private int markerX;
	private int markerY;
	private int Lx;

	private int lx;
	private int ly;
	private int slotWidth;
	private int[] slotX_tmp;
	private int tmpFrame;

	private int leftSoftKey;
	private int rightSoftKey;
	private int arrowX;
	private int arrowY;
	private int arrowDownY;
	private String StateS;
	private int textOffsetY;

	/** Creates the tutorial scene. */
	public TutorialScene() {
		int[] column = {-30, 0, 30};

		leftSoftKey = 0;
		rightSoftKey = 2;
		tmpFrame = 0;
		slotX_tmp = new int[3];

		drawManager = MyApplication.getInstance();
		phase = 1;
		tutorialDone = false;
	}

	/**
	 * Per-frame logic. Loading runs once and switches to text mode; only the exercise phase moves
	 * sprites, and each stage checks its own goal and drops back to text mode when it is met.
	 */
	public final void update(long timeThen) {

		if (phase == STATE_LOADING) {
			MatchScreen.loadTutorialResources();
			// The run speeds that a match sets when it builds its Level.
			Level.initSpeeds();

			tracA = new Track(0, 4, null, Constants.trackData);
			tracB = new Track(1, 2, null, Constants.trackData);
			pointer = new Pointer(MatchScreen.screenWidth >> 1, 90, null);
			cueShortBall = new Sprite(0, 2, 2, tracA);
			cueLongBall = new Sprite(1, 4, 2, tracB);
			ragdollBall = new Sprite(1, 2, 2, tracA);
			intermediateBall = new Sprite(2, 2, 2, tracA);
			shootPanel = new Barrier(0, 0, true);
			shootPanel.init();
			layoutTutorialText();
			service = 3 * MatchScreen.barBackHeight / 2;
			// Number of grass tiles needed to cover the screen height, plus one for the remainder,
			// e.g. 320 / 48 + 1 = 7.
			spACenter1 = MatchScreen.screenHeight / MatchScreen.grassHeight + 1;
			// After loading, the first text page is shown instead of an exercise.
			phase = STATE_RUNNING;
			((DeviceInfo) drawManager).repaint();
			return;
		}

		if (phase != STATE_PLAYING) {
			return;
		}

		cueShortBall.update(DEFAULT_SPEED);
		cueLongBall.update(DEFAULT_SPEED);

		// Both cue balls are updated above before the stage logic, so each goal check sees
		// positions from this frame.
		if (stage == STAGE_AIM_STRAIGHT) {
			checkFirstGoal();
		} else if (stage == STAGE_AIM_DRAG) {
			pointer.update();
			if (Pointer.isOwned()) {
				checkFirstGoal();
			}
		} else if (stage == STAGE_DRAG_FAR) {
			pointer.update();
			// Acts only once the ball has come to rest on the ground unowned, that is, after a
			// completed kick.
			if ((Pointer.getSpeed() == 0) && !Pointer.isOwned() && Pointer.getZ() == 0) {
				// A kick counts when the ball stops inside the current band between the two lines;
				// the band then moves up half a step, so each kick must go further.
				if ((Pointer.getY() > scrollY) && (Pointer.getY() <= scrollY + MatchScreen.stepHeight)) {
					subStage++;
					scrollY -= (MatchScreen.stepHeight >> 1);
				}
				// Four successful kicks end the exercise.
				if (subStage >= 4) {
					phase = STATE_RUNNING;
					layoutTutorialText();
				}
				// The ball is always handed back to the player after it stops, whether or not the
				// kick counted.
				pointer.giveTo(cueShortBall);
			}
		} else if (stage == STAGE_TARGET_MISSED) {
			pointer.update();
			checkBallInPocket();
			frameNum++;
			if (frameNum > 10) {
				frameNum = 0;
			}
			tmpFrame++;
			if (tmpFrame > 9) {
				tmpFrame = 0;
			}
			// Reached once the player holds the ball and has carried it down into the bottom zone
			// marked by the pocket icon.
			if (cueShortBall.hasBall() && cueShortBall.getY() > MatchScreen.screenHeight - (MatchScreen.crossHeight << 1)) {
				layoutTutorialText();
				phase = STATE_RUNNING;
			}
		} else if (stage == STAGE_RANDOM_SHOOT) {
			tmpFrame++;
			if (tmpFrame > 9) {
				tmpFrame = 0;
			}
			pointer.update();
			updateRemaining();
			if ((Pointer.getSpeed() == 0) && !Pointer.isOwned() && Pointer.getZ() == 0) {
				pointer.giveTo(cueShortBall);
			}
			// The slot check runs again when the ball lies still against the panel, so a ball
			// stopped by the panel still clears a slot.
			if (shootPanel.collides(Pointer.getX(), Pointer.getY(), Pointer.getZ(), 0) && (Pointer.getSpeed() == 0)) {
				updateRemaining();
			}
			boolean done = true;
			for (int u = 0; u < 3; u++) {
				if (mask[u]) {
					done = false;
					break;
				}
			}

			if (done) {
				layoutTutorialText();
				phase = STATE_RUNNING;
			}
		} else if (stage == STAGE_ZERO_SHOOT) {
			frameNum++;
			if (frameNum > 10) {
				frameNum = 0;
			}
			tmpFrame++;
			if (tmpFrame > 9) {
				tmpFrame = 0;
			}
			pointer.update();
			checkBallInPocket();
			if (cueShortBall.hasBall() && cueShortBall.getY() >= MatchScreen.screenHeight - (MatchScreen.crossHeight << 1)) {
				layoutTutorialText();
				phase = STATE_RUNNING;
			}
		} else if (stage == STAGE_BALL_SWITCH) {
			if ((Pointer.getSpeed() == 0) && !Pointer.isOwned() && Pointer.getZ() == 0) {
				pointer.giveTo(activeBall);
			}
			// Only the players not currently controlled take part in contact with the ball.
			if (activeBall != ragdollBall) {
				pointer.checkContact(ragdollBall);
			}
			if (activeBall != intermediateBall) {
				pointer.checkContact(intermediateBall);
			}
			// Reset every frame. When several players are near, the last check wins, so the cue
			// player overrides the others.
			touchedBall = null;
			if (activeBall.hasBall()) {
				if (activeBall.isFacing(ragdollBall)) {
					touchedBall = ragdollBall;
				}
				if (activeBall.isFacing(intermediateBall)) {
					touchedBall = intermediateBall;
				}
				if (activeBall.isFacing(cueShortBall)) {
					touchedBall = cueShortBall;
				}
			}
			pointer.update();
			ragdollBall.update(DEFAULT_SPEED);
			intermediateBall.update(DEFAULT_SPEED);
			// Goal: the ball has been passed to a player other than the cue player.
			if (Pointer.isOwned() && Pointer.getOwner() != cueShortBall) {
				tutorialIndex = 7;
				phase = STATE_RUNNING;
				layoutTutorialText();
			}
		} else if (stage == STAGE_BALL_SWITCH_END) {
			if ((Pointer.getSpeed() == 0) && !Pointer.isOwned() && Pointer.getZ() == 0) {
				pointer.giveTo(activeBall);
			}
			if (activeBall != ragdollBall) {
				pointer.checkContact(ragdollBall);
			}
			if (activeBall != intermediateBall) {
				pointer.checkContact(intermediateBall);
			}
			touchedBall = null;
			if (activeBall.hasBall()) {
				if (activeBall.isFacing(ragdollBall)) {
					touchedBall = ragdollBall;
				}
				if (activeBall.isFacing(intermediateBall)) {
					touchedBall = intermediateBall;
				}
				if (activeBall.isFacing(cueShortBall)) {
					touchedBall = cueShortBall;
				}
			}
			pointer.update();
			ragdollBall.update(DEFAULT_SPEED);
			intermediateBall.update(DEFAULT_SPEED);
			// Goal: the ball has come back to the cue player.
			if (Pointer.isOwned() && (Pointer.getOwner() == cueShortBall)) {
				tutorialIndex = 8;
				phase = STATE_RUNNING;
				layoutTutorialText();
			}
		}

		// Soft key labels depend on whether the controlled player has the ball.
		leftSoftKey = 0;
		rightSoftKey = 2;
		if (activeBall.hasBall()) {
			leftSoftKey = 3;
			rightSoftKey = 1;
		}
		((DeviceInfo) drawManager).repaint();
	}

	private static void drawTouchedBall(Canvas g) {
		if (touchedBall == null) {
			return;
		}
		Level.drawHighlight(touchedBall, 0, 0, 1, g);
	}

	public final void paint(Canvas g) {
		if (phase == STATE_RUNNING) {
			{
				drawBackground(g);
				// Screens 130 pixels wide or less place the text box 15 pixels lower.
				if (MatchScreen.screenWidth <= 130) {
					MatchScreen.openDialog(3 * MatchScreen.screenHeight / 4 + 15, null);
				} else {
					MatchScreen.openDialog(3 * MatchScreen.screenHeight / 4, null);
				}
				MatchScreen.drawDialog(g);
				MatchScreen.drawLeftSoftKey(g, 3);

				MatchScreen.drawRightSoftKey(g, 9);
				// The closing page has no pager and no scroll arrows.
				if (tutorialIndex == 8) {
					MatchScreen.paintText(g, 0, MatchScreen.getTextStartY());
				} else {
					if (tutorialIndex < 7) {
						// Vertically centres the arrows in the pager; the shift binds after the
						// subtraction, so it is (pagerHeight - arrowHeight) / 2.
						int sl = MatchScreen.getMessageTop() + (MatchScreen.menuTopBarHeight - MatchScreen.menuArrowsSmallHeight >> 1);
						centerX = MatchScreen.screenWidth >> 1;
						MatchScreen.arrowSprite.setFrame(0);
						MatchScreen.arrowSprite.setPosition(centerX - 10 - MatchScreen.menuArrowsSmallWidth, sl);
						MatchScreen.arrowSprite.paint(g);
						MatchScreen.arrowSprite.setFrame(1);
						MatchScreen.arrowSprite.setPosition(centerX + 10, sl);
						MatchScreen.arrowSprite.paint(g);
						scoreString = (tutorialIndex + 1) + "";
						int halfWidth = TextRenderer.getWidth(scoreString) >> 1;
						TextRenderer.draw(g, centerX - halfWidth, MatchScreen.getMessageTop() + MatchScreen.menuTopTextY, scoreString);
					}

					// Text never starts above textOffsetY plus one line, so it stays clear of the
					// box heading.
					if (MatchScreen.getTextStartY() > textOffsetY) {
						MatchScreen.paintText(g, 0, MatchScreen.getTextStartY());
					} else {
						MatchScreen.paintText(g, 0, textOffsetY + TextRenderer.getLineHeight());
					}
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

				if (stage == STAGE_AIM_STRAIGHT) {
					drawCueMarker(g);
					drawActiveBall(g);

					cueShortBall.paint(g, 0, 0);

				} else if (stage == STAGE_AIM_DRAG) {
					drawCueMarker(g);
					drawActiveBall(g);

					Pointer.draw(0, 0, g);

					cueShortBall.paint(g, 0, 0);

				} else if (stage == STAGE_DRAG_FAR) {
					g.setColor(0xffffff);
					g.drawLine(0, scrollY + stepSize, MatchScreen.screenWidth, scrollY + stepSize);
					g.drawLine(0, scrollY + 0, MatchScreen.screenWidth, scrollY + 0);

					MatchScreen.coneImage.draw(g, 0, scrollY + stepSize - (MatchScreen.coneHeight >> 1) - 3);
					MatchScreen.coneImage.draw(g, MatchScreen.screenWidth - MatchScreen.coneWidth,
							scrollY + stepSize - (MatchScreen.coneHeight >> 1) - 3);
					drawActiveBall(g);

					Pointer.draw(0, 0, g);
					cueShortBall.paint(g, 0, 0);

					cueShortBall.paintMarker(g, 0, 0);

				} else if (stage == STAGE_RANDOM_SHOOT) {
					shootPanel.drawBack(g, 0, 0);
					// the ball is drawn behind or in front of the panel depending on its height
					if ((Pointer.getZ() <= MatchScreen.playerFrameHeight)) {
						Pointer.draw(0, 0, g);
					}
					drawActiveBall(g);
					cueShortBall.paint(g, 0, 0);
					cueShortBall.paintMarker(g, 0, 0);
					shootPanel.drawFront(g, 0, 0);
					if ((Pointer.getZ() > MatchScreen.playerFrameHeight)) {
						Pointer.draw(0, 0, g);
					}
					drawSlots(g);

				} else if (stage == STAGE_TARGET_MISSED) {

					drawTargetRing(g);

					drawPocketIcon(g);

					drawActiveBall(g);
					Pointer.draw(0, 0, g);

					cueLongBall.paint(g, 0, 0);
					cueShortBall.paint(g, 0, 0);

				} else if (stage == STAGE_ZERO_SHOOT) {

					drawTargetRing(g);

					drawPocketIcon(g);

					drawActiveBall(g);

					Pointer.draw(0, 0, g);
					cueLongBall.paint(g, 0, 0);
					cueShortBall.paint(g, 0, 0);
				} else if (stage == STAGE_BALL_SWITCH) {
					drawActiveBall(g);
					drawTouchedBall(g);
					Pointer.draw(0, 0, g);
					cueShortBall.paint(g, 0, 0);
					ragdollBall.paint(g, 0, 0);
					intermediateBall.paint(g, 0, 0);
					activeBall.paintMarker(g, 0, 0);
				} else if (stage == STAGE_BALL_SWITCH_END) {
					drawActiveBall(g);
					drawTouchedBall(g);
					Pointer.draw(0, 0, g);
					cueShortBall.paint(g, 0, 0);
					ragdollBall.paint(g, 0, 0);
					intermediateBall.paint(g, 0, 0);
					activeBall.paintMarker(g, 0, 0);
				}

				MatchScreen.drawPointer(g);

				MatchScreen.paintControls(g, leftSoftKey, rightSoftKey);
				int width = MatchScreen.screenWidth;
				int height = MatchScreen.screenHeight;
				// The top bar is clipped to its own height; the clip is restored to the full
				// screen afterwards for the buttons.
				g.setClip(0, 0, width, MatchScreen.barBackHeight);

				g.setColor(0);
				g.fillRect(0, 0, width, MatchScreen.barBackHeight);

				g.setColor(0x2C3E44);
				g.fillRect(0, 0, width, MatchScreen.barBackHeight - 1);

				int textY = (MatchScreen.barBackHeight - TextRenderer.getLineHeight()) >> 1;
				// Lx and StateS are set in startStep, so this bar text exists only after an
				// exercise has been started.
				TextRenderer.draw(g, Lx, textY, StateS);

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
		// Grass tiles are stacked from the top, spACenter1 rows in all, over the plain fill.
		for (int i = 0; i < spACenter1; i++) {
			MatchScreen.grassImage.draw(g, 0, 0 + (i * MatchScreen.grassHeight));
		}
	}

	/* clears every slot that the ball has entered */
	private void updateRemaining() {
		lx = Pointer.getX();
		ly = Pointer.getY();
		for (int i = 0; i < 3; i++) {
			if ((lx > slotX[i])
					&& (lx < slotX[i] + slotWidth)
					&& (ly > slotY[i])
					&& (ly < slotY[i] + MatchScreen.crossHeight)) {
				mask[i] = false;
			}
		}
	}

	/**
	 * Steers the player through three markers in order: top centre, bottom left, bottom right.
	 * Each counts once the ball is within half a ball size on both axes of the marker centre, e.g.
	 * a ball size of 16 gives a tolerance under 8 pixels.
	 */
	private void checkFirstGoal() {
		// Animation counter cycles 0 to 9; dividing it by 5 flips the marker frame every five
		// updates.
		tmpFrame++;
		if (tmpFrame > 9) {
			tmpFrame = 0;
		}
		if (subStage == 0) {
			int cx = startX + (MatchScreen.playerFrameHeight >> 1);
			int ty = service + (MatchScreen.playerFrameHeight >> 1);
			int px = cueShortBall.getX();
			int py = cueShortBall.getY();
			int dx = Math.abs(cx - px);
			int dy = Math.abs(ty - py);

			// This test ignores the cross offset; the targets are ball-sized cells whose centres
			// lie half a ball size from their corners.
			if ((dx < (MatchScreen.playerFrameHeight >> 1)) && (dy < (MatchScreen.playerFrameHeight >> 1))) {
				subStage++;
			}
		} else if (subStage == 1) {
			int cx = service + (MatchScreen.playerFrameHeight >> 1);
			int ty = startY + (MatchScreen.playerFrameHeight >> 1);
			int px = cueShortBall.getX();
			int py = cueShortBall.getY();
			int dx = Math.abs(cx - px);
			int dy = Math.abs(ty - py);

			if ((dx < (MatchScreen.playerFrameHeight >> 1)) && (dy < (MatchScreen.playerFrameHeight >> 1))) {

				subStage++;
			}
		} else if (subStage == 2) {
			int cx = MatchScreen.screenWidth - (MatchScreen.playerFrameHeight >> 1) - service;
			int ty = startY + (MatchScreen.playerFrameHeight >> 1);
			int px = cueShortBall.getX();
			int py = cueShortBall.getY();
			int dx = Math.abs(cx - px);
			int dy = Math.abs(ty - py);

			if ((dx < (MatchScreen.playerFrameHeight >> 1)) && (dy < (MatchScreen.playerFrameHeight >> 1))) {
				// The last marker ends the exercise.
				layoutTutorialText();
				phase = STATE_RUNNING;
			}
		}
	}

	private void drawCueMarker(Canvas g) {

		if (subStage == 0) {
			markerX = startX;
			markerY = service;
		} else if (subStage == 1) {
			markerX = service;
			markerY = startY;
		} else if (subStage == 2) {
			// Mirrors the left marker: the right margin is measured from the far edge of the ball
			// cell.
			markerX = MatchScreen.screenWidth - MatchScreen.playerFrameHeight - service;
			markerY = startY;
		}
		MatchScreen.crossSprite.setFrame(tmpFrame / 5);
		MatchScreen.crossSprite.setPosition(markerX + offsetX, markerY + offsetY);
		MatchScreen.crossSprite.paint(g);
	}

	private void drawSlots(Canvas g) {
		for (int i = 0; i < 3; i++) {
			if (mask[i]) {
				MatchScreen.crossSprite.setFrame(tmpFrame / 5);

				MatchScreen.crossSprite.setPosition(slotX_tmp[i], slotY[i]);
				MatchScreen.crossSprite.paint(g);
			}
		}
	}

	private static void drawActiveBall(Canvas g) {

		Level.drawMarker(g, activeBall, 0, 0);
	}

	private void drawTargetRing(Canvas g) {
		// The ring is drawn only while the opposing player holds the ball; it shows yellow for the
		// first 5 of the 11 frameNum counts and red for the rest.
		if (Pointer.isOwned() && (Pointer.getOwner() == cueLongBall)) {
			long spd = 5;

			if (frameNum < spd) {
				g.setColor(0xffff00);
			} else {
				g.setColor(0xff0000);
			}

			int px = Pointer.getX();
			int py = Pointer.getY();
			g.drawArc(px - markerRadius, py - markerRadius, markerSize, markerSize, 0, 360);

		}
	}

	/* hands the ball to the cue player once it has reached him */
	private static void checkBallInPocket() {
		if (cueShortBall.hasBall()) {
			return;
		}
		Sprite active = Pointer.getOwner();
		if (active == null) {
			return;
		}
		int tx = Pointer.getTileX();
		int ty = Pointer.getTileY();
		if (!cueShortBall.isReady()) {
			return;
		}
		if (cueShortBall.getTileX() == tx && cueShortBall.getTileY() == ty && Math.abs(cueShortBall.getX() - Pointer.getX()) < 10
				&& Math.abs(cueShortBall.getY() - Pointer.getY()) < 10) {
			Sprite k = Pointer.getOwner();
			// The holder's flag is cleared before the hand-over, so two players are never marked
			// as holding the ball.
			k.setOwnsBall(false);
			pointer.giveTo(cueShortBall);
		}
	}

	private void drawPocketIcon(Canvas g) {
		if (!cueShortBall.hasBall()) {
			return;
		}
		MatchScreen.crossSprite.setFrame(tmpFrame / 5);
		// The shift binds after the subtraction: (screenWidth - crossWidth) / 2 centres the icon.
		MatchScreen.crossSprite.setPosition(MatchScreen.screenWidth - MatchScreen.crossWidth >> 1, MatchScreen.screenHeight
				- (MatchScreen.crossHeight << 1));
		MatchScreen.crossSprite.paint(g);
	}

	private void layoutTutorialText() {

		// Centres a 12-line box vertically and moves it down 5 pixels; the shift applies to
		// (screenHeight - 12 * lineHeight).
		textOffsetY = (MatchScreen.screenHeight - 12 * MatchScreen.tableCellHeight >> 1) + 5;

		// Puts the scroll arrows 2 pixels inside the right edge of a centred column 11 characters
		// wide.
		arrowX = (MatchScreen.screenWidth - 11 * MatchScreen.tableCellWidth) / 2 + 11 * MatchScreen.tableCellWidth
				- MatchScreen.menuArrowsSmallWidth - 2;

		arrowY = (MatchScreen.screenHeight - 12 * MatchScreen.tableCellHeight) / 2 + 2;

		// The down arrow sits 4 pixels above the bottom of the 12-line box.
		arrowDownY = arrowY + 12 * MatchScreen.tableCellHeight - MatchScreen.menuArrowsSmallHeight - 4;

		int textWidth = MatchScreen.screenWidth - 10;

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

	/**
	 * Sets up the exercise for the given page index and switches to playing. tutInd must be 0 to
	 * 7; other values still switch to playing with the previous stage left in place.
	 */
	private void startStep(int tutInd) {
		offsetX = ((MatchScreen.playerFrameHeight - MatchScreen.crossWidth) >> 1);
		offsetY = ((MatchScreen.playerFrameHeight - MatchScreen.crossHeight) >> 1);
		startX = (MatchScreen.screenWidth - MatchScreen.playerFrameHeight) >> 1;
		// The bar counts seven exercises, so pages 7 and 8 both show 7 / 7.
		int tmpLevel = tutorialIndex + 1;
		if (tmpLevel > 7) {
			tmpLevel = 7;
		}

		StateS = tmpLevel + " / " + 7 + "";
		Lx = (MatchScreen.screenWidth - TextRenderer.getWidth(StateS)) >> 1;
		// The bottom markers lie three cross heights above the screen bottom.
		startY = MatchScreen.screenHeight - (MatchScreen.crossHeight * 3);
		activeBall = cueShortBall;
		System.out.println("index tutorialu: " + tutInd);
		if (tutInd == 0) {

			cueShortBall.select();
			cueShortBall.setPosition(MatchScreen.screenWidth >> 1, MatchScreen.screenHeight >> 1);
			cueShortBall.stop();
			cueShortBall.resetPower();

			subStage = 0;
			stage = STAGE_AIM_STRAIGHT;
		} else if (tutInd == 1) {
			cueShortBall.select();
			cueShortBall.setPosition(MatchScreen.screenWidth >> 1, MatchScreen.screenHeight - MatchScreen.playerFrameHeight - 10);

			Pointer.reset();
			Pointer.setPosition(MatchScreen.screenWidth >> 1, MatchScreen.screenHeight >> 1);
			pointer.setState(0);

			cueShortBall.stop();
			cueShortBall.resetPower();

			subStage = 0;
			stage = STAGE_AIM_DRAG;
		} else if (tutInd == 2) {
			cueShortBall.clearAwaitingPass();
			cueShortBall.setPosition(MatchScreen.screenWidth >> 1, MatchScreen.screenHeight - MatchScreen.playerFrameHeight + 10);

			Pointer.setPosition(MatchScreen.screenWidth >> 1, 50);
			pointer.setState(0);

			cueShortBall.select();

			cueShortBall.setTarget(cueShortBall.getX(), 0);
			pointer.giveTo(cueShortBall);
			// The first band starts three steps above the ball.
			scrollY = cueShortBall.getY() - 3 * MatchScreen.stepHeight;

			subStage = 0;
			stage = STAGE_DRAG_FAR;
		} else if (tutInd == 4) {
			Pointer.reset();

			cueShortBall.select();
			cueShortBall.setPosition(MatchScreen.screenWidth >> 1, MatchScreen.screenHeight - MatchScreen.playerFrameHeight - 10);
			cueShortBall.stop();
			cueShortBall.setTarget(cueShortBall.getX(), 0);
			pointer.giveTo(cueLongBall);
			cueLongBall.setPosition(MatchScreen.screenWidth >> 1, MatchScreen.barBackHeight * 3);
			cueLongBall.setTarget(cueLongBall.getX() + 100, cueLongBall.getY() + 100);

			cueShortBall.resetPower();
			markerSize = 20;
			markerRadius = markerSize / 2;

			// Keeps drawCueMarker and checkFirstGoal inactive in this stage, since they only act
			// on substages 0 to 2.
			subStage = 2;
			stage = STAGE_TARGET_MISSED;
		} else if (tutInd == 3) {

			mask[0] = true;
			mask[1] = true;
			mask[2] = true;

			marginTopBotto = shootPanel.getLeftX();

			// The panel is split into three equal slots; integer division drops any remainder,
			// e.g. a width of 100 gives slots of 33.
			slotWidth = (shootPanel.width / 3);
			slotX[0] = marginTopBotto;
			slotY[0] = MatchScreen.crossHeight * 3;

			slotX[1] = marginTopBotto + slotWidth;
			slotY[1] = MatchScreen.crossHeight * 3;

			slotX[2] = marginTopBotto + (slotWidth << 1);
			slotY[2] = MatchScreen.crossHeight * 3;

			slotX_tmp[0] = marginTopBotto;
			// Drawing positions for the slot crosses: left, centred and mirrored right. The hit
			// boxes above use the panel thirds, so the two can differ.
			slotX_tmp[1] = (MatchScreen.screenWidth - MatchScreen.crossWidth >> 1);
			slotX_tmp[2] = MatchScreen.screenWidth - MatchScreen.crossWidth - marginTopBotto;

			cueShortBall.clearAwaitingPass();
			cueShortBall.setPosition(MatchScreen.screenWidth >> 1, (MatchScreen.screenHeight >> 1) + MatchScreen.playerFrameHeight);

			Pointer.setPosition(MatchScreen.screenWidth >> 1, 50);
			pointer.setState(0);
			cueShortBall.select();
			pointer.giveTo(cueShortBall);
			markerSize = 20;
			markerRadius = markerSize / 2;

			subStage = 0;
			stage = STAGE_RANDOM_SHOOT;
		}

		else if (tutInd == 5) {
			Pointer.reset();
			cueShortBall.select();
			cueShortBall.setPosition(MatchScreen.screenWidth >> 1, MatchScreen.screenHeight - MatchScreen.playerFrameHeight - 10);
			cueShortBall.stop();
			cueShortBall.setTarget(cueShortBall.getX(), 0);
			pointer.giveTo(cueLongBall);
			cueLongBall.setPosition(100, 100);
			cueLongBall.setTarget(200, cueLongBall.getY());
			cueShortBall.resetPower();
			// The ring here is 150 pixels across, against 20 in the previous exercise.
			markerSize = 150;
			markerRadius = markerSize / 2;
			subStage = 2;
			stage = STAGE_ZERO_SHOOT;
		} else if (tutInd == 7) {
			ragdollBall.setPosition(40, 80);
			intermediateBall.setPosition(MatchScreen.screenWidth - 40, 80);
			cueShortBall.select();
			cueShortBall.setPosition(MatchScreen.screenWidth >> 1, MatchScreen.screenHeight - MatchScreen.playerFrameHeight - 10);
			cueShortBall.stop();
			cueShortBall.setTarget(cueShortBall.getX(), 0);
			cueShortBall.clearAwaitingPass();
			activeBall = cueShortBall;
			stage = STAGE_BALL_SWITCH_END;
		} else if (tutInd == 6) {
			Pointer.reset();
			ragdollBall.setPosition(40, 80);
			intermediateBall.setPosition(MatchScreen.screenWidth - 40, 80);
			cueShortBall.select();
			cueShortBall.setPosition(MatchScreen.screenWidth >> 1, MatchScreen.screenHeight - MatchScreen.playerFrameHeight - 10);
			cueShortBall.stop();
			cueShortBall.setTarget(cueShortBall.getX(), 0);

			pointer.giveTo(cueShortBall);
			cueShortBall.clearAwaitingPass();
			activeBall = cueShortBall;
			stage = STAGE_BALL_SWITCH;
		}
		phase = STATE_PLAYING;
	}

	/**
	 * Drops every sprite reference and frees tutorial resources before returning to a new menu
	 * screen; the static sprites are null afterwards, so update and render must not run again.
	 */
	private void leaveScene() {
		tracA = null;
		tracB = null;
		pointer = null;
		cueShortBall = null;
		cueLongBall = null;
		ragdollBall = null;
		intermediateBall = null;
		shootPanel = null;
		System.gc();
		MatchScreen.releaseTutorialResources();

		MyApplication.currentScreen = MyApplication.menuScreen = new MenuScreen();
		MyApplication.extraScreen = null;
	}

	/**
	 * Leaves the exercise without completing it and shows the same text page again.
	 */
	private void restartLevel() {
		// The index moved on to the next page when the exercise started; an exercise's own page
		// has the number of its stage.
		if (phase == STATE_PLAYING) {
			tutorialIndex = stage;
		}
		phase = STATE_RUNNING;
		layoutTutorialText();
		((DeviceInfo) drawManager).repaint();
	}

	public final void onKeyPressed(Event ke) {

		if (phase == STATE_RUNNING) {
			if (tutorialIndex < 7) {
				// Pages forward (5) or back (2) while browsing pages 0 to 6; the forward limit is
				// 6, so pages 7 and 8 cannot be reached this way.
				if (ke.gameAction == 5) {

					if (tutorialIndex == 8) {
						return;
					}
					tutorialIndex++;
					if (tutorialIndex > 6) {
						tutorialIndex = 6;
					}
					layoutTutorialText();
					((DeviceInfo) drawManager).repaint();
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
					((DeviceInfo) drawManager).repaint();
					return;
				}
			}

			if (ke.keyCode == Keys.leftSoftKey || ke.gameAction == Keys.leftSoftKey) {
				if (tutorialIndex == 8) {
					leaveScene();
					return;
				}
				// The exercise for the current page starts first, then the index moves on, so the
				// text shown after the goal is met belongs to the next page.
				startStep(tutorialIndex);
				tutorialIndex++;
				// The key path caps at 7; the touch path caps at 6.
				if (tutorialIndex > 7) {
					tutorialIndex = 7;
				}
			} else if (ke.keyCode == 56 || ke.gameAction == 6) {
				MatchScreen.scrollDown();
				((DeviceInfo) drawManager).repaint();
			} else if (ke.keyCode == 50 || ke.gameAction == 1) {
				MatchScreen.scrollUp();
				((DeviceInfo) drawManager).repaint();
			} else if ((ke.keyCode == Keys.rightSoftKey) || ke.gameAction == Keys.rightSoftKey) {
				leaveScene();
			}
		} else if (phase == STATE_PLAYING) {
			if ((ke.keyCode == Keys.rightSoftKey) || ke.gameAction == Keys.rightSoftKey) {
				restartLevel();
			} else if ((ke.keyCode == 53) || ke.gameAction == 8) {
				activeBall.shoot();
			} else if (ke.keyCode == 49) {
				// In the final stage the pass key switches control to the next player whenever the
				// controlled one lacks the ball.
				if (stage == STAGE_BALL_SWITCH_END) {
					if (activeBall.hasBall()) {
						activeBall.pass();
					} else {
						switchBall();
					}
				} else {
					activeBall.pass();
				}
			} else if ((ke.keyCode == 55) || (ke.keyCode == 57)) {
				activeBall.shoot();
			}
		}
	}

	/**
	 * Any action key held during an exercise sets tutorialDone.
	 */
	public final void onKeyReleased(Event ke) {
		if (phase == STATE_PLAYING) {
			if ((ke.keyCode == 53) || ke.gameAction == 8) {
				tutorialDone = true;
			}
			if (ke.keyCode == 49) {
				tutorialDone = true;
			}
			if (ke.keyCode == 55) {
				tutorialDone = true;
			}
			if (ke.keyCode == 57) {
				tutorialDone = true;
			}
			if (ke.keyCode == 51) {
				tutorialDone = true;
			}
		}
	}

	/**
	 * Moves control in a fixed cycle: cue player, then ragdollBall, then intermediateBall, then
	 * back. Nothing happens if the active ball is none of the three.
	 */
	public static void switchBall() {
		if (activeBall == cueShortBall) {
			cueShortBall.deselect();
			activeBall = ragdollBall;
			ragdollBall.select();
			ragdollBall.clearAwaitingPass();
		} else if (activeBall == ragdollBall) {
			ragdollBall.deselect();
			activeBall = intermediateBall;
			intermediateBall.select();
			intermediateBall.clearAwaitingPass();
		} else if (activeBall == intermediateBall) {
			intermediateBall.deselect();
			activeBall = cueShortBall;
			cueShortBall.select();
			cueShortBall.clearAwaitingPass();
		}
	}

	public final void pointerDragged(int x, int y) {
		MatchScreen.handlePointer(x, y);
	}

	public final void pointerPressed(int x, int y) {
		MatchScreen.releasePad();
		if (phase == STATE_RUNNING) {
			if (MatchScreen.isConfirmPressed(x, y)) {
				if (tutorialIndex == 8) {
					leaveScene();
					return;
				}
				startStep(tutorialIndex);
				tutorialIndex++;
				if (tutorialIndex > 6) {
					tutorialIndex = 6;
				}
			} else if (MatchScreen.isRightSoftKeyHit(x, y)) {

				leaveScene();
				return;
			} else if (tutorialIndex < 7) {
				// A tap on the left half pages back and a tap on the right half pages forward.
				if (x < MatchScreen.screenWidth >> 1) {
					if (tutorialIndex == 8) {
						return;
					}
					tutorialIndex -= 1;
					if (tutorialIndex < 0) {
						tutorialIndex = 0;
					}
					layoutTutorialText();
					((DeviceInfo) drawManager).repaint();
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
					((DeviceInfo) drawManager).repaint();
					return;
				}
			}
		} else {

			if (MatchScreen.isPausePressed(x, y)) {
				restartLevel();
			}
			if (MatchScreen.isPadPressed(x, y)) {
				MatchScreen.handlePointer(x, y);
			}
			// activeBall stays null until the first exercise starts, hence this guard.
			if (activeBall != null) {
				if (MatchScreen.isPassPressed(x, y) && stage == STAGE_BALL_SWITCH_END && !activeBall.hasBall()) {
					switchBall();
				}
				if (MatchScreen.isShootPressed(x, y)) {
					activeBall.shoot();
				}
			}
		}
	}

	public final void resetKeys() {
		MatchScreen.resetPointer();
		MatchScreen.clearSwipes();
		tutorialDone = true;
	}

	public final void onPause() {
		MyApplication.sound.stop();
		restartLevel();
	}

	public final void onResume() {
		if (Constants.soundOn) {
			MyApplication.sound.stop();
			MyApplication.sound.play(0, -1);
		}
	}

	/**
	 * False in the stages where the player must chase or carry the ball rather than kick freely.
	 */
	static boolean canAdvance() {
		if ((stage == STAGE_AIM_DRAG) || (stage == STAGE_TARGET_MISSED) || (stage == STAGE_ZERO_SHOOT)) {
			return false;
		}

		return true;
	}
}
