/*
 * Runs one football match, and in cup mode the tournament screens around it, as a state machine
 * kept in the static field state: update advances the current phase each frame, paint draws it,
 * and the key and pointer handlers move between phases. The first update (state 1) builds the
 * shared Level board and opens the formation picker (16), which leads to the coin toss (14), a
 * kickoff (12) and live play (2). During play a goal, an out ball, a side out or a keeper throw
 * queues an action and reaches the prompt state 10, directly or after the 600 ms delay of state
 * 22. Confirming the prompt calls the matching setup method, which holds play in state 8, 9, 11 or
 * 12 until the ball is live again. A wall-clock countdown ends each half: half time returns to the
 * formation picker, and full time opens the results (13), from which finishRound leads to the
 * tournament table (23), the trophy (20) or the main menu, while pausing stores the phase in
 * savedState behind menu state 3.
 */
package sk.minotra.soccer;

import java.util.Vector;

import platform.device.DeviceInfo;
import platform.graphics.Canvas;
import platform.graphics.GameImage;
import platform.input.Event;
import platform.input.Keys;

public final class GameScreen implements MenuListener {
	/**
	 * Current phase, shared by update, paint and every input handler: 0 after leaving for the main
	 * menu, 1 loading, 2 live play, 3 pause menu, 8 corner or goal kick, 9 throw-in, 10 action
	 * prompt, 11 keeper throw, 12 kickoff, 13 match result, 14 coin toss, 15 next-match table, 16
	 * formation picker, 17 skill points, 18 instructions, 19 quit question, 20 trophy, 21
	 * game-over table, 22 delay, 23 tournament table.
	 */
	static int state;
	/**
	 * State that menu item 0 returns to. Only saveStateAndOpenMenu writes it, so openMenu, used to
	 * come back from the instructions or the quit question, keeps the state saved by the first
	 * pause.
	 */
	private static int savedState;

	private MyApplication app;
	/**
	 * Set-piece progress flag, cleared when a corner, goal kick or throw-in is set up. State 8
	 * sets it once the away team has started its pass, state 9 once both teams stand in position,
	 * and both states return to play only while it is true and the ball has stopped.
	 */
	static boolean pieceMoved = false;
	/**
	 * The match board read by every static helper. State 1 creates it only when it is null and
	 * resetToStart sets it back to null, so the next GameScreen after a reset builds a fresh
	 * board.
	 */
	private static Level board;
	/**
	 * Skill points left to hand out in state 17; each raise spends one and none is spent at zero.
	 */
	private static int pointsLeft = 1;
	/**
	 * Queued action for prompt state 10, set by startAction; both the confirm handlers and the
	 * prompt text in paint switch on it.
	 */
	private static int action = 0;
	/**
	 * 0 for a corner and 1 for a goal kick, as chooseSetPieceMode sets it; state 8 and the state
	 * 10 prompt text branch on it.
	 */
	private static int setPieceMode = 0;
	/**
	 * Set true when a shoot key is released or by resetKeys, and cleared when a throw-in or keeper
	 * throw is set up and after each kickoff key release.
	 */
	public static boolean shootReleased = false;
	/**
	 * Splits state 11 in two: false while both teams walk to their slots, true once both stand
	 * there, after which a key release or tap makes the keeper throw.
	 */
	private static boolean teamsReady = false;
	private StringBuffer timeText = new StringBuffer();
	/**
	 * Wall-clock second of the last clock tick. State 2 counts the match clock down by one
	 * whenever System.currentTimeMillis() / 1000 changes, so the clock follows real time rather
	 * than frames or the elapsed argument.
	 */
	private long lastSecond = System.currentTimeMillis() / 1000L;
	private long currentSecond;
	/**
	 * Time left in the current half; seconds borrows from minutes as it counts down.
	 */
	private int seconds;
	private int minutes;
	/**
	 * Halves still to play: the first reaching zero triggers half time, the second full time;
	 * startNextMatch sets it back to 2.
	 */
	private int periodsLeft = 2;
	private static String infoText;
	/**
	 * Toss result message; paint of state 14 shows tossLines 2 and 3 only while it is non-null.
	 */
	private static String tossText = null;
	/**
	 * False while the coin spins; the first confirm in state 14 makes the toss and sets it, the
	 * second confirm starts the kickoff.
	 */
	private static boolean tossDone = false;
	private static boolean cupMode = false;
	/**
	 * Highlighted pause-menu item, 0 to 3. Keys step it and clamp at both ends; a tap sets it from
	 * the row that was hit.
	 */
	private static int menuIndex = 0;
	/**
	 * Paint counter used to blink the selected pause item, wrapped back to 0 past 200.
	 */
	private static int frameCounter = 0;
	/**
	 * Static, so the last formation chosen carries into later matches; kept between 0 and
	 * Constants.formationCount - 1.
	 */
	private static int formationIndex;
	/**
	 * Toss text: slots 0 and 1 are drawn above the coin, slots 2 and 3 hold the result message
	 * wrapped to at most two lines.
	 */
	private String[] tossLines = new String[5];
	private int[] lineOffsets = new int[5];
	private boolean resumeGame = false;
	private int arrowX;
	private int arrowPairX;
	private int arrowY;
	/**
	 * Its size sets where the skill rows start in state 17.
	 */
	private Vector skillItems = new Vector<>();
	private static int clockY;
	private static int hudTextY;
	/**
	 * Set from Constants.difficultyChoice in state 1: level 0 gives away 25 and home 75, level 1
	 * gives 60 and 65, level 2 gives 95 and 50.
	 */
	public static int awayTackleChance = 0;
	public static int homeTackleChance = 0;
	/**
	 * True during extra time, where state 2 ends the match at the next goal instead of queuing a
	 * kickoff.
	 */
	private static boolean extraTime = false;
	/**
	 * The throw-in taker in state 9, or in state 8 the away player picked to receive a corner.
	 */
	private Sprite selectedPiece;
	/**
	 * Pitch slots for the ten outfield players at a corner (setPieceMode 0), used when the last
	 * team's side is 2 and the ball is in the upper half. Each value goes through Level.getColumn and
	 * Level.getRow and is scaled by 47 and 79.
	 */
	private static int[] topCornerSlots = new int[]{94, 100, 50, 54, 20, 24, 33, 41, 37, 40};
	/**
	 * Slots used in the same way when the last team's side is not 2 and the ball is in the
	 * lower half.
	 */
	private static int[] bottomCornerSlots = new int[]{124, 130, 170, 174, 200, 204, 183, 191, 187, 184};
	/**
	 * Kicker at a kickoff; receiver at a keeper throw, where state 11 turns him toward the ball
	 * each frame and sets this back to null once he owns it.
	 */
	private static Sprite activePiece;
	/**
	 * Team-mate the kickoff goes to; state 12 ends once he owns the ball.
	 */
	private static Sprite kickoffReceiver;
	/**
	 * Where the formation picker leads on confirm: true to the coin toss, false to the second
	 * half.
	 */
	private boolean toTossNext = false;
	/**
	 * In setupKickoff the team opposite the kickoff team, which supplies both kicker and receiver;
	 * at a corner or goal kick the team not taking it.
	 */
	private Track otherTeam;
	/**
	 * Team opposite the last one to touch, which takes the corner or goal kick; in state 8 its
	 * player 9 gets the ball back if it rests outside the field.
	 */
	private Track takingTeam;
	/**
	 * Vertical shift of the keeper at a goal kick: +15 at the bottom goal kick spot, -15 at the
	 * top one, 0 at a corner.
	 */
	private int keeperOffsetY;
	/**
	 * Pause-menu layout set by openMenu and saveStateAndOpenMenu: top of the first button, the
	 * height of all four buttons with their gaps, and the row height used to map taps.
	 */
	private static int menuTop;
	private int menuHeight;
	private int menuRowHeight;
	/**
	 * Set by finishRound in cup mode when the home side scored more; after the last match
	 * showResults uses it to choose between trophy and game over.
	 */
	private boolean playerWon = false;
	/**
	 * Armed when the trophy screen opens; its confirm acts only while this is true and disarms it.
	 */
	private boolean endRequested = false;
	private int tossX;
	private int tossY;
	private int resultY;
	private int resultLineY;
	private int questionY;
	/**
	 * Output buffer for MathUtil.vectorTowards, reused by every kick made from this class.
	 */
	private int[] hitPoint = new int[2];
	/**
	 * Result rows: country, then three more labels; resultTable holds the home and away values in
	 * columns 0 and 1, filled by buildResults.
	 */
	private static String[] resultLabels;
	private static String[][] resultTable;
	private static int textY;
	private static int textX;
	private static int lineY;
	private static String resultsTitle;
	private static String outcomeText;
	/**
	 * Coin animation step in state 14, counting 0 to 9 while the coin spins.
	 */
	private static int tossFrame;
	/**
	 * Toss outcome: 0 gives the kickoff to the home team, 1 gives it to the away team and shows
	 * the TOSS_WIN message.
	 */
	private static int tossResult;
	/**
	 * Which tournament screen state 23 shows: 0 the table after a match, 1 the table before the
	 * next match, 2 game over.
	 */
	private static int endCode;
	private int endY;
	/**
	 * Frames of the four pause-menu buttons; index 2 is switched between 4 and 5 by the sound
	 * setting in states 3, 4 and 5.
	 */
	private int[] menuIcons = {3, 10, 4, 14};
	/**
	 * Horizontal shift of the ball under the toss coin; once the toss is made, state 14 adds
	 * slideSpeed (5 or -5) each update until the shift reaches MatchScreen.coinSlideLimit.
	 */
	private int slideOffset = 0;
	private int slideSpeed = 0;
	/**
	 * Formation preview grid of 15 by 15 cells centred on the screen, set up in state 1.
	 */
	private int cellW;
	private int cellH;
	private int gridX;
	private int gridY;
	private int formationArrowY;
	private int itemIndex;
	private StringBuffer scoreText = new StringBuffer();
	private static int scoreX;
	private int homeFlagFrame = 0;
	private int awayFlagFrame = 0;
	/**
	 * Skill row tapped last in state 17; a second tap on the same row raises that skill.
	 */
	private int lastSelection = -1;
	private int itemsTop;
	/**
	 * Milliseconds waited so far in state 22; the queued action starts when this reaches 600.
	 */
	private static int timer = 0;
	private static int queuedAction = 0;

	static {
		// Both results are discarded; only resultLabels and resultTable are set up by this block.
		DeviceInfo.getInstance().getDisplay().getCurrent().getWidth();
		DeviceInfo.getInstance().getDisplay().getCurrent().getHeight();
		// Labels are read once at class load, and the constructor reads them again so each new
		// screen picks up the current texts. resultTable gets one row per label and two columns.
		resultLabels = new String[]{MyApplication.texts.get("COUNTRY"), MyApplication.texts.get("OVER_1"),
				MyApplication.texts.get("OVER_2"), MyApplication.texts.get("OVER_4")};
		resultTable = new String[resultLabels.length][2];
	}

	/**
	 * Only records the mode and sets state 1; board creation, resource loading and the first
	 * dialog run in the first update call, between startLoading here and finishLoading there.
	 */
	public GameScreen(int screenId, boolean cupGame, boolean resume) {
		app = MyApplication.getInstance();
		app.startLoading();
		resumeGame = resume;
		cupMode = cupGame;
		timeText.setLength(0);
		timeText.append(minutes).append(":").append("00");
		tossDone = false;
		tossText = null;
		// Each half lasts the cup or match time from Constants; the same choice recurs at half
		// time, in startNextMatch and in startToss.
		if (!cupMode) {
			seconds = Constants.matchTimeSec;
			minutes = Constants.matchTimeMin;
		} else {
			seconds = Constants.cupTimeSec;
			minutes = Constants.cupTimeMin;
		}
		resultLabels[0] = MyApplication.texts.get("COUNTRY");
		resultLabels[1] = MyApplication.texts.get("OVER_1");
		resultLabels[2] = MyApplication.texts.get("OVER_2");
		resultLabels[3] = MyApplication.texts.get("OVER_4");
		state = 1;
		return;
	}

	/**
	 * Starts extra time. The clock restarts at 2:00, and extraTime makes the next goal end
	 * the match.
	 */
	private void startExtraTime() {
		extraTime = true;
		seconds = 0;
		minutes = 2;
		setupKickoff();
		return;
	}

	public static Level getBoard() {
		return board;
	}

	/**
	 * Advances one frame of the current state and repaints. States 8, 9 and 14 can return early
	 * without repainting; only state 22 uses elapsed, while the board always steps by a fixed 50.
	 */
	public final void update(long elapsed) {
		switch (state) {
		case 1: {
			MatchScreen.loadGroundResources();
			if (board == null) {
				board = new Level();
				// Home player 9 starts with the ball when the board is first built.
				Level.getBallControl().giveTo(board.getHomeTeam().getPlayer(9));
			}
			int difficulty = Constants.difficultyChoice;
			// Difficulty values other than 0, 1 or 2 keep whatever awayTackleChance and
			// homeTackleChance held before.
			if (difficulty == 0) {
				awayTackleChance = 25;
				homeTackleChance = 75;
			} else if (difficulty == 1) {
				awayTackleChance = 60;
				homeTackleChance = 65;
			} else if (difficulty == 2) {
				awayTackleChance = 95;
				homeTackleChance = 50;
			}
			// Grid example: pitchWidth 100 gives cellW 200 / 15 = 13, and a 240-wide screen gives
			// gridX (240 - 195) >> 1 = 22, since the shift applies to the whole difference.
			cellW = (MatchScreen.pitchWidth << 1) / 15;
			cellH = MatchScreen.pitchHeight / 15;
			gridX = MatchScreen.screenWidth - 15 * cellW >> 1;
			gridY = MatchScreen.screenHeight - 15 * cellH >> 1;
			updateScore();
			Mover.reset();
			MyApplication.sound.stop();
			playMusic();
			// Country indices above 7 reuse flag frames from 0, so country 10 uses frame 2.
			homeFlagFrame = Constants.playerCountry > 7 ? Constants.playerCountry - 8 : Constants.playerCountry;
			awayFlagFrame = Constants.awayTeam > 7 ? Constants.awayTeam - 8 : Constants.awayTeam;
			// Centres the clock image and the HUD text vertically in the bar.
			clockY = MatchScreen.barBackHeight - MatchScreen.clockHeight >> 1;
			hudTextY = MatchScreen.barBackHeight - TextRenderer.getLineHeight() >> 1;
			drawHud();
			// A resumed cup game goes straight to the results screens; every other start picks a
			// formation and then tosses.
			if (cupMode) {
				if (resumeGame) {
					showResults();
				} else {
					showFormation(true);
				}
			} else {
				showFormation(true);
			}
			// Camera starts centred and is copied to the board and its background before loading
			// ends.
			Level.centerView();
			board.setView(Level.cameraX, Level.cameraY);
			board.setBackgroundX(Level.cameraX);
			MyApplication.finishLoading();
			break;
		}
		case 2: {
			board.update(50);
			// Goal, ball out, side out and keeper throw are checked in this order each frame; each
			// one that fires writes state, so the last one to fire decides what follows.
			if (Level.isGoal()) {
				updateScore();
				// A goal in extra time ends the match at once
				if (extraTime) {
					extraTime = false;
					buildResults();
				} else {
					startAction(3);
				}
			}
			// The ball-out flag stays set until state 22 clears it just before choosing the set
			// piece, which then reads the position where the ball went out.
			if (Level.isBallOut()) {
				waitFor(0);
			}
			// The side-out flag is cleared at once, and the throw-in waits 600 ms like an out
			// ball.
			if (Level.isSideOut()) {
				Level.setSideOut(false);
				waitFor(1);
			}
			if (board.isKeeperThrow()) {
				startAction(2);
			}
			currentSecond = System.currentTimeMillis() / 1000L;
			if (lastSecond != currentSecond) {
				lastSecond = currentSecond;
				// Borrow when seconds drop below 0: 1:00 becomes 0:59.
				if (--seconds < 0) {
					seconds = 59;
					minutes--;
				}
				// At 0:00 a half ends. After the first the clock is reloaded and action 4 reopens
				// the formation picker; after the second a cup draw from round 3 on queues extra
				// time and skips the display update, and anything else builds the results.
				if (minutes == 0 && seconds == 0) {
					periodsLeft--;
					if (periodsLeft == 1) {
						if (!cupMode) {
							seconds = Constants.matchTimeSec;
							minutes = Constants.matchTimeMin;
						} else {
							seconds = Constants.cupTimeSec;
							minutes = Constants.cupTimeMin;
						}
						startAction(4);
					}
					if (periodsLeft <= 0) {
						if (cupMode && MyApplication.tournament.round > 2
								&& board.getHomeTeam().getGoals() == board.getAwayTeam().getGoals()) {
							startAction(5);
							break;
						}
						buildResults();
					}
				}
				// Formats m:ss with a leading zero below 10, so 1 minute 5 seconds shows 1:05,
				// then rebuilds the HUD buffer.
				timeText.setLength(0);
				timeText.append(minutes);
				timeText.append(":");
				if (seconds < 10) {
					timeText.append("0").append(seconds);
				} else {
					timeText.append(seconds);
				}
				drawHud();
			}
			break;
		}
		case 3:
		case 4:
		case 5:
			// Keeps the sound button frame in step with the setting while the menu is open.
			menuIcons[2] = Constants.soundOn ? 4 : 5;
			break;
		case 8:
			// Out-of-field check for the set piece: the code treats x 0 to 715 and y 0 to 1191 as
			// the field, and a Pointer at z 0 with no owner outside it goes back to takingTeam's
			// player 9.
			if (Pointer.getZ() == 0 && Pointer.getOwner() == null) {
				if (Pointer.getY() < 0 || Pointer.getY() > 1191) {
					Level.getBallControl().giveTo(takingTeam.getPlayer(9));
					return;
				}
				if (Pointer.getX() < 0 || Pointer.getX() > 715) {
					Level.getBallControl().giveTo(takingTeam.getPlayer(9));
					return;
				}
			}
			// A goal kick keeps player 10 following the ball until he has it, then play
			// resumes.
			if (setPieceMode == 1) {
				// As at a corner, the human's player waits while the keeper fetches the ball.
				if (board.getControlled() != null) {
					board.getControlled().freeze();
				}
				if (!takingTeam.getPlayer(10).hasBall()) {
					takingTeam.getPlayer(10).moveTo(Pointer.getX(), Pointer.getY(), false);
					board.update(50);
				} else {
					board.getControlled().unfreeze();
					state = 2;
				}
				Level.getBallControl().update();
				break;
			}
			Level.getBallControl().update();
			// When the away team takes the corner it passes once to the player at
			// MathUtil.random(9), with strength 150 on screens at least 360 wide and 200 on
			// narrower ones. Otherwise the human player is frozen and both teams walk to their
			// positions.
			if (takingTeam == board.getAwayTeam() && !pieceMoved) {
				selectedPiece = board.getAwayTeam().getPlayer(MathUtil.random(9));
				selectedPiece.setAwaitingPass(true);
				Pointer.setReceiver(selectedPiece);
				if (MatchScreen.screenWidth >= 360) {
					Level.getBallControl().passTo(selectedPiece, 150);
				} else {
					Level.getBallControl().passTo(selectedPiece, 200);
				}
				pieceMoved = true;
			} else {
				if (board.getControlled() != null) {
					board.getControlled().freeze();
				}
				board.getHomeTeam().moveToPositions(false, true, 50);
				board.getAwayTeam().moveToPositions(false, true, 50);
			}
			// Play resumes, and the human player is unfrozen, once pieceMoved is set and both the
			// ball control and Pointer have stopped.
			if (!Level.getBallControl().isMoving() && pieceMoved && !Pointer.isMoving()) {
				board.getControlled().unfreeze();
				state = 2;
			}
			break;
		case 9:
			// Same field bounds as state 8; a ball resting outside returns to the thrower.
			if (Pointer.getZ() == 0 && Pointer.getOwner() == null) {
				if (Pointer.getY() < 0 || Pointer.getY() > 1191) {
					Level.getBallControl().giveTo(selectedPiece);
					return;
				}
				if (Pointer.getX() < 0 || Pointer.getX() > 715) {
					Level.getBallControl().giveTo(selectedPiece);
					return;
				}
			}
			// Both teams walk to their slots, and pieceMoved is set once both stand there.
			board.getHomeTeam().moveToPositions(true, false, 50);
			board.getAwayTeam().moveToPositions(true, false, 50);
			if (board.getHomeTeam().isInPosition() && board.getAwayTeam().isInPosition()) {
				pieceMoved = true;
			}
			// Once pieceMoved is set and an away player owns the ball, it is passed with strength
			// 45 to the away player at MathUtil.random(10), who is told to expect it.
			if (pieceMoved && Pointer.isOwned() && Pointer.getOwner().getTeam() == board.getAwayTeam()) {
				Sprite receiver = board.getAwayTeam().getPlayer(MathUtil.random(10));
				receiver.setAwaitingPass(true);
				Pointer.setReceiver(receiver);
				Level.getBallControl().passTo(receiver, 45);
			}
			Level.getBallControl().update();
			// Play goes on only once the thrower has let go: the human throws for the home side,
			// and the computer, which may have picked the thrower himself, picks again.
			if (Pointer.getOwner() == selectedPiece) {
				pieceMoved = false;
			}
			if (!Level.getBallControl().isMoving() && pieceMoved && !Pointer.isMoving()) {
				state = 2;
				selectedPiece.stopThrow();
			}
			if (Pointer.isOwned() && Pointer.getOwner().getTeam() == board.getHomeTeam()) {
				Pointer.getOwner().clearBall();
			}
			break;
		case 11:
			// Phase one lines up both teams. The throw itself is only allowed after teamsReady is
			// set; see onKeyReleased state 11.
			if (!teamsReady) {
				board.getHomeTeam().moveToPositions(true, false, 50);
				board.getAwayTeam().moveToPositions(true, false, 50);
				if (board.getHomeTeam().isInPosition() && board.getAwayTeam().isInPosition()) {
					teamsReady = true;
				}
				break;
			}
			// The receiver keeps facing the ball while the throw is in flight.
			activePiece.lookAt(Pointer.getX(), Pointer.getY());
			Level.getBallControl().update();
			if (Pointer.getOwner() != null) {
				Pointer.getOwner().clearBall();
			}
			// The throw ends when the receiver has the ball.
			if (activePiece == Pointer.getOwner()) {
				activePiece = null;
				board.setKeeperThrow(false, null, null);
				state = 2;
			}
			break;
		case 12:
			// The kickoff ends once the chosen receiver owns the ball.
			if (Pointer.getOwner() != null && Pointer.getOwner() == kickoffReceiver) {
				state = 2;
			}
			Level.getBallControl().update();
			break;
		case 14:
			// The ball slides until its shift reaches the limit in either direction; the early
			// return skips the repaint.
			if (Math.abs(slideOffset) >= MatchScreen.coinSlideLimit) {
				return;
			}
			slideOffset += slideSpeed;
			break;
		case 22:
			// Adds elapsed milliseconds and waits 600 ms before the queued action. Action 0 also
			// picks the set-piece mode, which needs the ball-out position.
			if ((timer = (int) (timer + elapsed)) >= 600) {
				if (queuedAction == 0) {
					Level.setBallOut(false);
					chooseSetPieceMode();
				}
				startAction(queuedAction);
				break;
			}
			Level.getBallControl().update();
			break;
		default:
			break;
		}
		app.repaint();
		return;
	}

	/**
	 * Pauses play on the prompt state 10, where confirm runs the queued action: 0 corner or goal
	 * kick, 1 throw-in, 2 keeper throw, 3 kickoff, 4 half-time formation, 5 extra time.
	 */
	private void startAction(int newAction) {
		// Copies the camera to the board so the prompt is drawn over the current view.
		board.setView(Level.cameraX, Level.cameraY);
		board.setBackgroundX(Level.cameraX);
		action = newAction;
		state = 10;
		app.repaint();
		return;
	}

	/**
	 * tossNext true means the formation pick is followed by the coin toss; false means it is followed
	 * by a kickoff with swapped sides.
	 */
	private void showFormation(boolean tossNext) {
		// Resets the players and the camera before the picker opens; the dialog is three quarters
		// of the screen high, the size selectMenuItem also uses to reopen it.
		toTossNext = tossNext;
		board.resetPlayers();
		tossLines[0] = null;
		lineOffsets[0] = 0;
		Level.resetView();
		formationArrowY = MatchScreen.screenHeight - MatchScreen.menuArrowsSmallHeight >> 1;
		MatchScreen.openDialog(3 * MatchScreen.screenHeight / 4, MyApplication.texts.get("FORMATION"));
		state = 16;
		return;
	}

	private void setupKickoff() {
		// Kickoff from (357, 595), the midpoint this class uses for both halves of the field.
		Pointer.reset();
		Pointer.setPosition(357, 595);
		board.setView(Level.cameraX, Level.cameraY);
		board.setBackgroundX(Level.cameraX);
		otherTeam = board.getKickoffTeam() == board.getHomeTeam() ? board.getAwayTeam() : board.getHomeTeam();
		// Two nearest-player passes over the ten outfield players of otherTeam, counting only
		// those closer than 15 tiles: the nearest becomes the kicker and the next nearest the
		// receiver. Example: distances 3, 5 and 8 pick the player at 3 as kicker and the one at 5
		// as receiver.
		int kickerIndex = -1;
		int receiverIndex = -1;
		int lowDistance1 = 15;
		for (int i = 0; i < 10; i++) {
			int dist = MathUtil.distance(otherTeam.getPlayer(i).getTileX(), otherTeam.getPlayer(i).getTileY(),
					Pointer.getTileX(), Pointer.getTileY());
			if (dist < lowDistance1) {
				lowDistance1 = dist;
				kickerIndex = i;
			}
		}
		int lowDistance2 = 15;
		for (int i = 0; i < 10; i++) {
			int dist = MathUtil.distance(otherTeam.getPlayer(i).getTileX(), otherTeam.getPlayer(i).getTileY(),
					Pointer.getTileX(), Pointer.getTileY());
			if (i != kickerIndex && dist < lowDistance2) {
				lowDistance2 = dist;
				receiverIndex = i;
			}
		}
		// Every outfield player on both sides is stopped before the two are placed.
		for (int i = 0; i < 10; i++) {
			board.getHomeTeam().getPlayer(i).stop();
			board.getAwayTeam().getPlayer(i).stop();
		}
		activePiece = otherTeam.getPlayer(kickerIndex);
		kickoffReceiver = otherTeam.getPlayer(receiverIndex);
		// The kicker stands on the centre point raised by spriteFrameBounds[0][3]; the receiver
		// sits half a player frame to the left, moved back by half the ball width, at the same
		// height.
		activePiece.setPosition(357, 595 - MatchScreen.spriteFrameBounds[0][3]);
		kickoffReceiver.setPosition(357 - (MatchScreen.playerFrameWidth >> 1) + MatchScreen.ballWidth / 2,
				595 - MatchScreen.spriteFrameBounds[0][3]);
		// The kicker gets the ball and the pair face each other.
		Level.getBallControl().giveTo(activePiece);
		activePiece.lookAt(kickoffReceiver.getX(), kickoffReceiver.getY());
		kickoffReceiver.lookAt(activePiece.getX(), activePiece.getY());
		activePiece.setTimer(100);
		board.updateRadar();
		Level.resetView();
		// When otherTeam has index 1 and no player is controlled, a human player is selected
		// before play.
		if (otherTeam.getIndex() == 1 && board.getControlled() == null) {
			ensureControlled();
		}
		// State 12 waits for a key release or tap, which kicks toward the receiver with strength
		// 30.
		state = 12;
		return;
	}

	/**
	 * Keeper throw setup. The throwing team takes defence slots and the other team attack slots, and
	 * the nearest team-mate within 15 tiles of the thrower gets ready to receive.
	 */
	private static void prepareKeeperThrow() {
		Pointer.reset();
		// Any controlled player is unhighlighted and released first, since the throw is set up
		// from scratch.
		if (board.getControlled() != null) {
			board.getHomeTeam().unhighlight(board.getControlled().getNumber());
			board.releaseControlled();
		}
		activePiece = null;
		// Slot positions are Level.getColumn(slot) * 47 and Level.getRow(slot) * 79, so column 3
		// and row 2 give (141, 158). Each player's position and move target are set to the same
		// point.
		for (int i = 0; i < 10; i++) {
			int sx = Level.getColumn(board.getThrowingTeam().getPlayer(i).getDefenseSlot()) * 47;
			int sy = Level.getRow(board.getThrowingTeam().getPlayer(i).getDefenseSlot()) * 79;
			board.getThrowingTeam().getPlayer(i).setPosition(sx, sy);
			board.getThrowingTeam().getPlayer(i).moveTo(sx, sy, false);
			int dx = Level.getColumn(board.getDefendingTeam().getPlayer(i).getAttackSlot()) * 47;
			int dy = Level.getRow(board.getDefendingTeam().getPlayer(i).getAttackSlot()) * 79;
			board.getDefendingTeam().getPlayer(i).setPosition(dx, dy);
			board.getDefendingTeam().getPlayer(i).moveTo(dx, dy, false);
		}
		// The throw point comes from Level; Pointer is placed there and the thrower moved onto it.
		Pointer.setPosition(Level.getKeeperThrowX(), Level.getKeeperThrowY());
		board.getThrower().moveTo(Pointer.getX(), Pointer.getY(), false);
		board.getThrower().setPosition(Pointer.getX(), Pointer.getY());
		int px = board.getThrower().getTileX();
		int py = board.getThrower().getTileY();
		int receiverIndex = -1;
		int lowDistance = 15;
		// The receiver is the nearest team-mate closer than 15 tiles, the thrower himself
		// excluded.
		for (int i = 0; i < 10; i++) {
			int dist;
			if (board.getThrowingTeam().getPlayer(i) != board.getThrower()
					&& (dist = MathUtil.distance(px, py, board.getThrowingTeam().getPlayer(i).getTileX(),
							board.getThrowingTeam().getPlayer(i).getTileY())) < lowDistance) {
				lowDistance = dist;
				receiverIndex = i;
			}
		}
		activePiece = board.getThrowingTeam().getPlayer(receiverIndex);
		// The receiver walks 94 toward the middle: from x 100, left of 357, he heads to 194, and
		// from x 600 to 506.
		int dir = Pointer.getX() <= 357 ? 1 : -1;
		activePiece.moveTo(Pointer.getX() + dir * 94, Pointer.getY(), false);
		// shootReleased and teamsReady are cleared so the throw waits in state 11 until both teams
		// have lined up.
		board.getThrower().getTeam().startKeeperThrow();
		shootReleased = false;
		teamsReady = false;
		state = 11;
		return;
	}

	private void beginThrowIn() {
		// The team that did not touch last takes the throw: it lines up in defence slots and the
		// last team in attack slots.
		Track opponent = Pointer.getLastTeam() == board.getHomeTeam() ? board.getAwayTeam() : board.getHomeTeam();
		pieceMoved = false;
		Pointer.reset();
		if (board.getControlled() != null) {
			board.getHomeTeam().unhighlight(board.getControlled().getNumber());
			board.releaseControlled();
		}
		for (int i = 0; i < 10; i++) {
			int sx = Level.getColumn(opponent.getPlayer(i).getDefenseSlot()) * 47;
			int sy = Level.getRow(opponent.getPlayer(i).getDefenseSlot()) * 79;
			opponent.getPlayer(i).setPosition(sx, sy);
			opponent.getPlayer(i).moveTo(sx, sy, false);
			int dx = Level.getColumn(Pointer.getLastTeam().getPlayer(i).getAttackSlot()) * 47;
			int dy = Level.getRow(Pointer.getLastTeam().getPlayer(i).getAttackSlot()) * 79;
			Pointer.getLastTeam().getPlayer(i).setPosition(dx, dy);
			Pointer.getLastTeam().getPlayer(i).moveTo(dx, dy, false);
		}
		// Player 9 of the taking team throws from just outside the line, x -20 on the left half
		// and 735 on the right, at the ball's height, facing the centre.
		selectedPiece = opponent.getPlayer(9);
		selectedPiece.setPosition(Pointer.getX() < 357 ? -20 : 735, Pointer.getY());
		selectedPiece.moveTo(Pointer.getX() < 357 ? -20 : 735, Pointer.getY(), false);
		selectedPiece.lookAt(357, 595);
		Level.getBallControl().giveTo(selectedPiece);
		// The human throws for the home side, so the thrower is his player from the start.
		if (opponent == board.getHomeTeam()) {
			board.setControlled(0, selectedPiece.getNumber());
		}
		selectedPiece.startThrow();
		// The camera moves to the side where the ball went out.
		if (Pointer.getX() < 357) {
			Level.viewLeft();
		} else {
			Level.viewRight();
		}
		board.setView(Level.cameraX, Level.cameraY);
		board.setBackgroundX(Level.cameraX);
		// For an away throw a human player is chosen if none is controlled.
		if (board.getControlled() == null && opponent == board.getAwayTeam()) {
			board.selectControlled();
		}
		shootReleased = false;
		state = 9;
		return;
	}

	/**
	 * Moves the ball to a corner or goal-area spot (0 to 5) and matches the camera to it. Other
	 * values only reset the ball.
	 */
	private static void placeBall(int spot) {
		Pointer.reset();
		switch (spot) {
		case 0:
			Pointer.setPosition(0, 0);
			Level.viewTopLeft();
			return;
		case 1:
			Pointer.setPosition(357, 79);
			Level.centerView();
			return;
		case 2:
			Pointer.setPosition(715, 0);
			Level.viewTopRight();
			return;
		case 3:
			Pointer.setPosition(0, 1191);
			Level.viewBottomLeft();
			return;
		case 4:
			Pointer.setPosition(357, 1112);
			Level.centerView();
			return;
		case 5:
			Pointer.setPosition(715, 1191);
			Level.viewBottomRight();
			break;
		default:
			break;
		}
		return;
	}

	private void startSecondHalf() {
		// Both teams change ends, and the team that did not touch the ball last kicks off.
		board.getHomeTeam().changeEnds();
		board.getAwayTeam().changeEnds();
		board.setKickoffTeam(board.getHomeTeam() == Pointer.getLastTeam() ? board.getAwayTeam() : board.getHomeTeam());
		board.releaseControlled();
		setupKickoff();
		return;
	}

	/**
	 * Picks the set-piece type from the side of the last team to touch and the ball's half.
	 * setPieceMode 0 is a corner (spot 0, 2, 3 or 5); 1 is a goal kick (spot 1 or 4) with
	 * keeperOffsetY ±15. Other sides leave setPieceMode unchanged.
	 */
	private void chooseSetPieceMode() {
		// Example: last team on side 4 with the ball out at (600, 1150) gives corner spot 5.
		// Called again by prepareCornerOrGoalKick after placeBall, it gives the same answer,
		// because each spot lies in the same half and on the same side of 357 as the position it
		// came from.
		int px = Pointer.getX();
		int py = Pointer.getY();
		// keeperOffsetY is cleared first, so a corner leaves it at 0.
		keeperOffsetY = 0;
		if (Pointer.getLastTeam().getSide() == 2) {
			if (py < 595) {
				placeBall(px < 357 ? 0 : 2);
				setPieceMode = 0;
			} else {
				placeBall(4);
				setPieceMode = 1;
				keeperOffsetY = 15;
			}
		}
		if (Pointer.getLastTeam().getSide() == 4) {
			if (py < 595) {
				placeBall(1);
				setPieceMode = 1;
				keeperOffsetY = -15;
				return;
			}
			placeBall(px < 357 ? 3 : 5);
			setPieceMode = 0;
		}
		return;
	}

	private void prepareCornerOrGoalKick() {
		// takingTeam is the opposite of the last team to touch, and otherTeam is derived from
		// takingTeam.
		pieceMoved = false;
		takingTeam = Pointer.getLastTeam() == board.getHomeTeam() ? board.getAwayTeam() : board.getHomeTeam();
		otherTeam = takingTeam == board.getHomeTeam() ? board.getAwayTeam() : board.getHomeTeam();
		pieceMoved = false;
		takingTeam.prepareSetPiece();
		if (board.getControlled() != null) {
			board.getHomeTeam().unhighlight(board.getControlled().getNumber());
			board.releaseControlled();
		}
		chooseSetPieceMode();
		int tx = 0;
		int ty = 0;
		// Goal kick: player 10 moves to x 357 with his y shifted by keeperOffsetY, the ball speed
		// is set to 0, and the others take defence and attack slots as at a keeper throw.
		if (setPieceMode == 1) {
			takingTeam.getPlayer(10).setPosition(357, takingTeam.getPlayer(10).getY() + keeperOffsetY);
			takingTeam.getPlayer(10).moveTo(357, takingTeam.getPlayer(10).getY(), false);
			Level.getBallControl().setSpeed(0);
			Level.centerView();
			for (int i = 0; i < 10; i++) {
				int sx = Level.getColumn(takingTeam.getPlayer(i).getDefenseSlot()) * 47;
				int sy = Level.getRow(takingTeam.getPlayer(i).getDefenseSlot()) * 79;
				takingTeam.getPlayer(i).moveTo(sx, sy, false);
				takingTeam.getPlayer(i).setPosition(sx, sy);
				int dx = Level.getColumn(otherTeam.getPlayer(i).getAttackSlot()) * 47;
				int dy = Level.getRow(otherTeam.getPlayer(i).getAttackSlot()) * 79;
				otherTeam.getPlayer(i).moveTo(dx, dy, false);
				otherTeam.getPlayer(i).setPosition(dx, dy);
			}
		} else if (setPieceMode == 0) {
			// Corner: player i of the taking team goes to slot i of the matching corner table,
			// player i of the other team stands 20 to his right, and all face the ball.
			for (int i = 0; i < 10; i++) {
				if (Pointer.getLastTeam().getSide() == 2) {
					if (Pointer.getY() < MatchScreen.screenHeight >> 1) {
						tx = Level.getColumn(topCornerSlots[i]) * 47;
						ty = Level.getRow(topCornerSlots[i]) * 79;
					}
				} else if (Pointer.getY() > MatchScreen.screenHeight >> 1) {
					tx = Level.getColumn(bottomCornerSlots[i]) * 47;
					ty = Level.getRow(bottomCornerSlots[i]) * 79;
				}
				takingTeam.getPlayer(i).setPosition(tx, ty);
				takingTeam.getPlayer(i).moveTo(tx, ty, false);
				takingTeam.getPlayer(i).lookAt(Pointer.getX(), Pointer.getY());
				otherTeam.getPlayer(i).setPosition(tx + 20, ty);
				otherTeam.getPlayer(i).moveTo(tx + 20, ty, false);
				otherTeam.getPlayer(i).lookAt(Pointer.getX(), Pointer.getY());
			}
			// Player 9 takes the corner from the ball's position.
			takingTeam.getPlayer(9).setPosition(Pointer.getX(), Pointer.getY());
			takingTeam.getPlayer(9).moveTo(Pointer.getX(), Pointer.getY(), false);
		}
		board.setView(Level.cameraX, Level.cameraY);
		board.setBackgroundX(Level.cameraX);
		// A human player is chosen if none is controlled, then state 8 waits for the set piece to
		// be played.
		ensureControlled();
		state = 8;
		app.repaint();
		return;
	}

	private static void ensureControlled() {
		// Selects a human player only when none is controlled.
		if (board.getControlled() != null) {
			return;
		}
		board.selectControlled();
		return;
	}

	private static void buildResults() {
		// Row 0 holds the country names and row 1 the goals.
		resultTable[0][0] = Constants.countryNames[Constants.playerCountry];
		resultTable[0][1] = Constants.countryNames[Constants.awayTeam];
		resultTable[1][0] = new StringBuffer().append("").append(board.getHomeTeam().getGoals()).toString();
		resultTable[1][1] = new StringBuffer().append("").append(board.getAwayTeam().getGoals()).toString();
		// Possession is shown as integer percentages, the away value being 100 minus the home one
		// so both add to 100: 30 and 45 give 40 and 60.
		int total = board.getHomeTeam().getPossession() + board.getAwayTeam().getPossession();
		resultTable[2][0] = new StringBuffer().append("")
				.append(board.getHomeTeam().getPossession() * 100 / total).toString();
		resultTable[2][1] = new StringBuffer().append("")
				.append(100 - board.getHomeTeam().getPossession() * 100 / total).toString();
		// Row 3 adds each side's goals to the other side's saves.
		resultTable[3][0] = new StringBuffer().append("")
				.append(board.getHomeTeam().getGoals() + board.getAwayTeam().getSaves()).toString();
		resultTable[3][1] = new StringBuffer().append("")
				.append(board.getAwayTeam().getGoals() + board.getHomeTeam().getSaves()).toString();
		TextRenderer.getWidth(resultsTitle = MyApplication.texts.get("36"));
		MatchScreen.openDialog((TextRenderer.getLineHeight() << 3) + MatchScreen.menuTopBarHeight,
				MyApplication.texts.get("36"));
		// The title is centred, and textY starts one line below the dialog content top.
		textX = MatchScreen.screenWidth - TextRenderer.getWidth(resultsTitle) >> 1;
		textY = MatchScreen.getMessageContentTop() + TextRenderer.getLineHeight();
		// Outcome text: key 65 on a draw, 63 when the home side scored more, 64 otherwise.
		outcomeText = board.getHomeTeam().getGoals() == board.getAwayTeam().getGoals()
				? MyApplication.texts.get("65")
				: board.getHomeTeam().getGoals() > board.getAwayTeam().getGoals() ? MyApplication.texts.get("63")
						: MyApplication.texts.get("64");
		// State 13 waits for confirm, which runs finishRound.
		state = 13;
		return;
	}

	private void openMenu() {
		// Dialog tall enough for four buttons, seven gaps and the title bar; buttons start two
		// gaps below the content top. Unlike saveStateAndOpenMenu this keeps savedState.
		MatchScreen.openDialog(4 * MatchScreen.buttonHeight + MatchScreen.menuSpacing * 7 + MatchScreen.menuTopBarHeight,
				Constants.pauseTitles[Constants.pauseTitleIndex]);
		menuTop = MatchScreen.getMessageContentTop() + (MatchScreen.menuSpacing << 1);
		// Example: buttonHeight 30 and menuSpacing 5 give menuHeight 135 and rows of 33, so a tap
		// 70 below menuTop selects item 2.
		menuHeight = 4 * MatchScreen.buttonHeight + 3 * MatchScreen.menuSpacing;
		// One row per menu item. Pointer taps map to items by (y - menuTop) / menuRowHeight.
		menuRowHeight = menuHeight / 4;
		state = 3;
		return;
	}

	private void saveStateAndOpenMenu() {
		// Does nothing in states 3, 8, 9, 13, 14, 15, 16, 18 and 19, so a pause request there has
		// no effect; in any other state it opens the same menu as openMenu and remembers the state
		// for resume.
		if (state != 3 && state != 14 && state != 13 && state != 15 && state != 16 && state != 9 && state != 8
				&& state != 18 && state != 19) {
			MatchScreen.openDialog(4 * MatchScreen.buttonHeight + MatchScreen.menuSpacing * 7 + MatchScreen.menuTopBarHeight,
					Constants.pauseTitles[Constants.pauseTitleIndex]);
			menuTop = MatchScreen.getMessageContentTop() + (MatchScreen.menuSpacing << 1);
			menuHeight = 4 * MatchScreen.buttonHeight + 3 * MatchScreen.menuSpacing;
			menuRowHeight = menuHeight / 4;
			savedState = state;
			state = 3;
			return;
		}
	}

	private void resetToStart() {
		// With sound on, menu track 0 restarts; with sound off any playing track stops.
		if (Constants.soundOn) {
			if (Constants.soundOn) {
				MyApplication.sound.stop();
				MyApplication.sound.play(0, -1);
			}
		} else {
			MyApplication.sound.stop();
		}
		// Control passes to a new MenuScreen, and this screen and its board are dropped.
		MyApplication.currentScreen = MyApplication.menuScreen = new MenuScreen();
		MyApplication.gameScreen = null;
		board = null;
		state = 0;
		return;
	}

	private void startNextMatch() {
		// Prepares the next cup match on the same board: clock and halves are reset, the score
		// redrawn, then the formation picker opens with the toss to follow.
		if (!cupMode) {
			seconds = Constants.matchTimeSec;
			minutes = Constants.matchTimeMin;
		} else {
			seconds = Constants.cupTimeSec;
			minutes = Constants.cupTimeMin;
		}
		periodsLeft = 2;
		timeText.setLength(0);
		timeText.append(minutes).append(":").append("00");
		updateScore();
		showFormation(true);
		drawHud();
		homeFlagFrame = Constants.playerCountry > 7 ? Constants.playerCountry - 8 : Constants.playerCountry;
		awayFlagFrame = Constants.awayTeam > 7 ? Constants.awayTeam - 8 : Constants.awayTeam;
		return;
	}

	/**
	 * Resets the toss fields and the clock, then opens the toss dialog sized for the coin and four
	 * text lines; the first confirm in state 14 makes the toss.
	 */
	private void startToss() {
		tossDone = false;
		toTossNext = false;
		slideOffset = 0;
		slideSpeed = 0;
		board.updateRadar();
		board.resetPlayers();
		Level.resetView();
		tossLines[0] = null;
		tossLines[1] = null;
		tossLines[2] = null;
		tossLines[3] = null;
		if (!cupMode) {
			seconds = Constants.matchTimeSec;
			minutes = Constants.matchTimeMin;
		} else {
			seconds = Constants.cupTimeSec;
			minutes = Constants.cupTimeMin;
		}
		timeText.setLength(0);
		timeText.append(minutes).append(":");
		if (seconds < 10) {
			timeText.append("0");
		}
		timeText.append(seconds);
		drawHud();
		MatchScreen.openDialog(MatchScreen.coinHeight + (TextRenderer.getLineHeight() << 2) + MatchScreen.menuTopBarHeight,
				MyApplication.texts.get("TOSS"));
		// The coin is centred at the top of the dialog; the country names go under it at resultY,
		// and the sliding ball is centred vertically on that line.
		tossX = MatchScreen.screenWidth - MatchScreen.coinWidth >> 1;
		tossY = MatchScreen.getMessageContentTop() + TextRenderer.getLineHeight() / 2;
		resultY = tossY + MatchScreen.coinHeight;
		resultLineY = resultY + (TextRenderer.getLineHeight() - MatchScreen.ballHeight) / 2;
		state = 14;
		return;
	}

	public final void onKeyPressed(Event evt) {
		// Keys by state. In play 49 or 51 pass and 55, 57, 53 or game action 8 shoot for the
		// controlled player, and the right soft key asks to pause; after the switch key 48 toggles
		// the board overlay unless the case returned early.
		switch (state) {
		case 2:
		case 8:
		case 9:
			if (evt.keyCode != 49 && evt.keyCode != 51) {
				if ((evt.keyCode == 55 || evt.keyCode == 57) && board.getControlled() != null) {
					board.getControlled().shoot();
				}
			} else if (board.getControlled() != null) {
				board.getControlled().pass();
			}
			if ((evt.keyCode == 53 || evt.gameAction == 8) && board.getControlled() != null) {
				board.getControlled().shoot();
			}
			if (evt.keyCode != Keys.rightSoftKey && evt.gameAction != Keys.rightSoftKey) {
				break;
			}
			saveStateAndOpenMenu();
			break;
		case 3:
			// Menu: 53 or game action 8 selects, 50 or action 1 moves up, 56 or action 6 moves
			// down, clamped to items 0 to 3.
			if (evt.keyCode != 53 && evt.gameAction != 8) {
				if (evt.keyCode != 50 && evt.gameAction != 1) {
					if ((evt.keyCode == 56 || evt.gameAction == 6) && ++menuIndex > 3) {
						menuIndex = 3;
					}
					break;
				}
				if (--menuIndex < 0) {
					menuIndex = 0;
				}
				break;
			}
			selectMenuItem();
			break;
		case 10:
			if (evt.keyCode != Keys.leftSoftKey && evt.gameAction != Keys.leftSoftKey) {
				if (evt.keyCode != Keys.rightSoftKey && evt.gameAction != Keys.rightSoftKey) {
					break;
				}
				saveStateAndOpenMenu();
				break;
			}
			// The left soft key runs the queued action's setup, and each setup sets the next state
			// itself.
			if (action == 0) {
				prepareCornerOrGoalKick();
			} else if (action == 1) {
				beginThrowIn();
			} else if (action == 2) {
				prepareKeeperThrow();
			} else if (action == 3) {
				setupKickoff();
			} else if (action == 4) {
				showFormation(false);
			} else if (action == 5) {
				startExtraTime();
			}
			break;
		case 13:
			// Result screen: the left soft key records the result, the right soft key asks to
			// pause.
			if (evt.keyCode != Keys.rightSoftKey) {
				if (evt.keyCode == Keys.leftSoftKey) {
					finishRound();
				}
				break;
			}
			saveStateAndOpenMenu();
			break;
		case 14:
			if (evt.keyCode != Keys.leftSoftKey && evt.gameAction != Keys.leftSoftKey) {
				if (evt.keyCode != Keys.rightSoftKey && evt.gameAction != Keys.rightSoftKey) {
					break;
				}
				saveStateAndOpenMenu();
				break;
			}
			// Second confirm: kickoff for the toss winner. First confirm: flips with
			// MathUtil.random(2); result 1 slides the ball left toward the home name and shows
			// TOSS_WIN, 0 slides it right and shows TOSS_LOST.
			if (tossDone) {
				tossText = null;
				board.setKickoffTeam(tossResult == 0 ? board.getHomeTeam() : board.getAwayTeam());
				setupKickoff();
				return;
			}
			tossDone = true;
			tossResult = MathUtil.random(2);
			slideSpeed = tossResult == 1 ? -5 : 5;
			// The message is wrapped to 11 table cells, and a second line is stored only if
			// wrapping produced one.
			MatchScreen.textLines = TextRenderer.wrap(tossText = tossResult == 1 ? MyApplication.texts.get("TOSS_WIN")
					: MyApplication.texts.get("TOSS_LOST"), 11 * MatchScreen.tableCellWidth);
			tossLines[2] = MatchScreen.textLines.elementAt(0).toString();
			if (MatchScreen.textLines.size() != 1) {
				tossLines[3] = MatchScreen.textLines.elementAt(1).toString();
			}
			return;
		case 15:
			if (evt.keyCode == Keys.leftSoftKey) {
				// Loads the next opponent; loadTeams receives both team indices plus one.
				Constants.awayTeam = MyApplication.tournament.getNextOpponent();
				MatchScreen.loadTeams(Constants.playerCountry + 1, Constants.awayTeam + 1);
				startNextMatch();
			}
			break;
		case 16:
			// Formation: 52 or game action 2 steps back, 54 or action 5 forward, each clamped to
			// the list; the left soft key applies the formation to the home team and goes on to
			// the toss or the second half.
			if (evt.keyCode != 52 && evt.gameAction != 2) {
				if (evt.keyCode == 54 || evt.gameAction == 5) {
					if (++formationIndex > Constants.formationCount - 1) {
						formationIndex = Constants.formationCount - 1;
					}
					Constants.selectFormation(formationIndex);
				}
			} else {
				if (--formationIndex <= 0) {
					formationIndex = 0;
				}
				Constants.selectFormation(formationIndex);
			}
			if (evt.keyCode == Keys.leftSoftKey || evt.gameAction == Keys.leftSoftKey) {
				board.getHomeTeam().setFormation(Constants.formation);
				if (toTossNext) {
					startToss();
				} else {
					startSecondHalf();
				}
			}
			app.repaint();
			break;
		case 18:
			// Instructions: 50 or action 1 scrolls up, 56 or action 6 scrolls down, and the left
			// soft key returns to the pause menu.
			if (evt.keyCode != Keys.leftSoftKey && evt.gameAction != Keys.leftSoftKey) {
				if (evt.keyCode != 50 && evt.gameAction != 1) {
					if (evt.keyCode != 56 && evt.gameAction != 6) {
						break;
					}
					MatchScreen.scrollDown();
					break;
				}
				MatchScreen.scrollUp();
				break;
			}
			openMenu();
			break;
		case 19:
			// Quit question: the left soft key leaves for the main menu, the right soft key
			// returns to the pause menu.
			if (evt.keyCode != Keys.leftSoftKey && evt.gameAction != Keys.leftSoftKey) {
				if (evt.keyCode != Keys.rightSoftKey && evt.gameAction != Keys.rightSoftKey) {
					break;
				}
				openMenu();
				break;
			}
			resetToStart();
			break;
		case 20:
			// Trophy screen: confirm clears the saved cup and returns to the main menu.
			if (evt.keyCode != Keys.leftSoftKey && evt.gameAction != Keys.leftSoftKey || !endRequested) {
				break;
			}
			endRequested = false;
			Constants.clearCupState();
			resetToStart();
			return;
		case 21:
			// The game-over table resets the tournament before leaving.
			if (evt.keyCode == Keys.leftSoftKey) {
				MyApplication.tournament.reset();
				resetToStart();
			}
			break;
		case 23:
			if (evt.keyCode == Keys.leftSoftKey) {
				handleEndChoice();
			}
			break;
		default:
			break;
		}
		if (evt.keyCode == 48) {
			board.toggleOverlay();
		}
		return;
	}

	private void selectMenuItem() {
		// Resume restores the saved state and, for the toss and formation screens, reopens their
		// dialog, which the pause menu had replaced.
		if (menuIndex == 0) {
			state = savedState;
			if (state == 14) {
				MatchScreen.openDialog(MatchScreen.coinHeight + (TextRenderer.getLineHeight() << 2) + MatchScreen.menuTopBarHeight,
						MyApplication.texts.get("TOSS"));
			}
			if (state == 16) {
				MatchScreen.openDialog(3 * MatchScreen.screenHeight / 4, MyApplication.texts.get("FORMATION"));
			}
			return;
		}
		if (menuIndex == 1) {
			// The quit question is fitted to three quarters of the screen width, and the dialog
			// sized to it plus two lines.
			MatchScreen.prepareText(MyApplication.texts.get("QUESTION_MENU"), 3 * MatchScreen.screenWidth / 4,
					MatchScreen.screenHeight);
			MatchScreen.openDialog(MatchScreen.getTotalTextHeight() + (TextRenderer.getLineHeight() << 1)
					+ MatchScreen.menuTopBarHeight, MyApplication.texts.get("QUESTION"));
			questionY = MatchScreen.getMessageContentTop() + TextRenderer.getLineHeight();
			state = 19;
			app.repaint();
			return;
		}
		if (menuIndex == 2) {
			// Toggles sound, starting the match music or stopping playback, and saves the option.
			if (Constants.soundOn = !Constants.soundOn) {
				playMusic();
			} else {
				MyApplication.sound.stop();
			}
			Constants.saveOptions();
			return;
		}
		if (menuIndex == 3) {
			// Instructions open in a dialog three quarters of the screen high with the text
			// centred in it; a single scroll arrow is centred, and the pair shown mid-scroll
			// starts at arrowPairX.
			MatchScreen.openDialog(3 * MatchScreen.screenHeight / 4, MyApplication.texts.get("3"));
			MenuScreen.buildInstructions(MatchScreen.screenWidth - 10);
			textY = MatchScreen.getMessageContentTop() + (MatchScreen.getMessageContentHeight() - MatchScreen.getVisibleTextHeight() >> 1);
			arrowX = MatchScreen.screenWidth - MatchScreen.buttonWidth >> 1;
			arrowY = MatchScreen.getMessageContentTop() + MatchScreen.getMessageContentHeight() - MatchScreen.buttonHeight / 2;
			arrowPairX = MatchScreen.screenWidth - (MatchScreen.buttonWidth << 1) >> 1;
			state = 18;
		}
		return;
	}

	public final void onKeyReleased(Event evt) {
		// Releases: in play, releasing 55, 57, 53 or game action 8 sets shootReleased; in states
		// 11 and 12 a release makes the kick.
		switch (state) {
		case 2:
		case 8:
		case 9:
			if (evt.keyCode == 55 || evt.keyCode == 57) {
				shootReleased = true;
			}
			if (evt.keyCode != 53 && evt.gameAction != 8) {
				break;
			}
			shootReleased = true;
			return;
		case 11:
			if (teamsReady) {
				// Aims from the ball toward the receiver and kicks with strength 80, once both
				// teams are ready.
				MathUtil.vectorTowards(hitPoint, Pointer.getX(), Pointer.getY(), activePiece.getX(), activePiece.getY());
				Level.getBallControl().kickAlong(hitPoint[0], hitPoint[1], 80);
				return;
			}
			break;
		case 12:
			// Kickoff pass toward the receiver with strength 30, skipped once he has the ball;
			// shootReleased is cleared afterwards.
			if (kickoffReceiver != null) {
				if (Pointer.getOwner() != null && Pointer.getOwner() == kickoffReceiver) {
					return;
				}
				MathUtil.vectorTowards(hitPoint, Pointer.getX(), Pointer.getY(), kickoffReceiver.getX(), kickoffReceiver.getY());
				Level.getBallControl().kickAlong(hitPoint[0], hitPoint[1], 30);
			}
			shootReleased = false;
			break;
		case 16:
			return;
		case 17:
			return;
		default:
			break;
		}
		return;
	}

	private void beginEndGame(int endType) {
		// Dialog sized to the tournament table plus two lines; endY is one line below its content
		// top.
		MatchScreen.openDialog(MyApplication.tournament.getTableHeight() + (TextRenderer.getLineHeight() << 1)
				+ MatchScreen.menuTopBarHeight, MyApplication.tournament.getTitle());
		endY = MatchScreen.getMessageContentTop() + TextRenderer.getLineHeight();
		endCode = endType;
		state = 23;
		return;
	}

	private void finishRound() {
		// Cup result: stat 1 goes to the winner and 2 to the loser, or 3 to both on a draw, and
		// each side's goals are added to stat 5. Example: 2-1 gives the player stat 1 and the
		// opponent stat 2.
		if (cupMode) {
			playerWon = false;
			if (board.getHomeTeam().getGoals() == board.getAwayTeam().getGoals()) {
				MyApplication.tournament.addStat(MyApplication.tournament.getPlayerTeam(), 3, 1);
				MyApplication.tournament.addStat(MyApplication.tournament.getOpponentTeam(), 3, 1);
			} else if (board.getHomeTeam().getGoals() < board.getAwayTeam().getGoals()) {
				MyApplication.tournament.addStat(MyApplication.tournament.getPlayerTeam(), 2, 1);
				MyApplication.tournament.addStat(MyApplication.tournament.getOpponentTeam(), 1, 1);
			} else if (board.getHomeTeam().getGoals() > board.getAwayTeam().getGoals()) {
				playerWon = true;
				MyApplication.tournament.addStat(MyApplication.tournament.getPlayerTeam(), 1, 1);
				MyApplication.tournament.addStat(MyApplication.tournament.getOpponentTeam(), 2, 1);
			}
			MyApplication.tournament.addStat(MyApplication.tournament.getPlayerTeam(), 5, board.getHomeTeam().getGoals());
			// the opponent's goals count in its row as well, as in the simulated games
			MyApplication.tournament.addStat(MyApplication.tournament.getOpponentTeam(), 5, board.getAwayTeam().getGoals());
			MyApplication.tournament.updateStandings();
			// Before match 3 the other matches are played and sorted here; from match 3 on
			// handleEndChoice plays them when endCode is 0.
			if (MyApplication.tournament.getMatchNumber() < 3) {
				MyApplication.tournament.playOtherMatches();
				MyApplication.tournament.sortStandings();
			}
			MyApplication.tournament.setState(16);
			showResults();
			board.getHomeTeam().saveStats();
			board.getAwayTeam().saveStats();
			return;
		}
		// Friendly match: stats are saved and the game returns to the main menu.
		board.getHomeTeam().saveStats();
		board.getAwayTeam().saveStats();
		resetToStart();
		return;
	}

	private void showResults() {
		// Progress is saved first. After match 6 a win shows the trophy and text 62 in state 20
		// and a loss goes to game over; any other match shows the table.
		Constants.saveProgress();
		if (MyApplication.tournament.getMatchNumber() == 6) {
			if (playerWon) {
				MatchScreen.trophyImage = new GameImage("/win.png");
				MatchScreen.prepareTextByKey("62", 9 * MatchScreen.tableCellWidth, 9 * MatchScreen.tableCellWidth);
				endRequested = true;
				state = 20;
				app.repaint();
			}
			if (!playerWon) {
				beginEndGame(2);
				return;
			}
		} else {
			beginEndGame(0);
		}
		return;
	}

	private void handleEndChoice() {
		// endCode 0, table just shown: plays the other matches from match 3 on, then either shows
		// the table again with endCode 1 or, with no next match, switches to endCode 2 so the next
		// confirm ends the cup. endCode 1 starts the next match; endCode 2 clears the cup and
		// returns to the menu.
		if (endCode == 0) {
			if (MyApplication.tournament.getMatchNumber() >= 3) {
				MyApplication.tournament.playOtherMatches();
				MyApplication.tournament.sortStandings();
			}
			if (!MyApplication.tournament.hasNextMatch()) {
				endCode = 2;
			}
			if (MyApplication.tournament.hasNextMatch()) {
				MatchScreen.openDialog(MyApplication.tournament.getTableHeight() + (TextRenderer.getLineHeight() << 1)
						+ MatchScreen.menuTopBarHeight, MyApplication.tournament.getTitle());
				endY = MatchScreen.getMessageContentTop() + TextRenderer.getLineHeight();
				endCode = 1;
				return;
			}
		} else {
			if (endCode == 1) {
				Constants.awayTeam = MyApplication.tournament.getNextOpponent();
				MatchScreen.loadTeams(Constants.playerCountry + 1, Constants.awayTeam + 1);
				startNextMatch();
				return;
			}
			if (endCode == 2) {
				Constants.clearCupState();
				MyApplication.tournament.reset();
				resetToStart();
			}
		}
		return;
	}

	public final void paint(Canvas screen) {
		// Draws the current state. Most states paint the board and the HUD bar first and then
		// their dialog; states 4, 5 and 17 draw nothing here.
		switch (state) {
		case 2:
			paintBase(screen);
			return;
		case 3:
			board.paint(screen);
			drawHudBar(screen);
			screen.setClip(0, 0, MatchScreen.screenWidth, MatchScreen.screenHeight);
			MatchScreen.paintShade(screen);
			MatchScreen.drawDialog(screen);
			if (++frameCounter > 200) {
				frameCounter = 0;
			}
			if (++frameCounter > 200) {
				frameCounter = 0;
			}
			// Buttons stack down from menuTop one button height and gap apart; the selected one is
			// drawn only while frameCounter % 20 is at most 10, so it blinks.
			for (int i = 0; i < 4; i++) {
				MatchScreen.buttonSprite.setFrame(menuIcons[i]);
				MatchScreen.buttonSprite.setPosition(MatchScreen.screenWidth - MatchScreen.buttonWidth >> 1,
						menuTop + i * (MatchScreen.buttonHeight + MatchScreen.menuSpacing));
				if (menuIndex != i) {
					MatchScreen.buttonSprite.paint(screen);
				} else if (frameCounter % 20 <= 10) {
					// The selected item blinks
					MatchScreen.buttonSprite.paint(screen);
				}
			}
			return;
		case 4:
			return;
		case 5:
			return;
		case 8:
			screen.setColor(0xffffff);
			screen.fillRect(0, 0, MatchScreen.screenWidth, MatchScreen.screenHeight);
			board.paint(screen);
			drawHudBar(screen);
			MatchScreen.paintControls(screen, 0, 0);
			return;
		case 9:
			screen.setColor(0xffffff);
			screen.fillRect(0, 0, MatchScreen.screenWidth, MatchScreen.screenHeight);
			board.paint(screen);
			drawHudBar(screen);
			MatchScreen.paintControls(screen, 0, 0);
			drawPauseButton(screen);
			return;
		case 10: {
			board.paint(screen);
			drawHudBar(screen);
			screen.setClip(0, 0, MatchScreen.screenWidth, MatchScreen.screenHeight);
			// The prompt band is two lines tall and centred on the screen, with the text half a
			// line down inside it.
			int yStart = MatchScreen.screenHeight - (TextRenderer.getLineHeight() << 1) >> 1;
			int yText = yStart + (TextRenderer.getLineHeight() >> 1);
			screen.setColor(0x2c3e44);
			screen.fillRect(0, yStart, MatchScreen.screenWidth, TextRenderer.getLineHeight() << 1);
			infoText = "";
			// Action 0 shows INGAME_6 for a goal kick and INGAME_5 for a corner; each other action
			// has one text.
			if (action == 0) {
				if (setPieceMode == 1) {
					infoText = MyApplication.texts.get("INGAME_6");
				} else {
					infoText = MyApplication.texts.get("INGAME_5");
				}
			} else if (action == 1) {
				infoText = MyApplication.texts.get("INGAME_4");
			} else if (action == 2) {
				infoText = MyApplication.texts.get("INGAME_1");
			} else if (action == 3) {
				infoText = MyApplication.texts.get("INGAME_2");
			} else if (action == 4) {
				infoText = MyApplication.texts.get("INGAME_3");
			} else if (action == 5) {
				infoText = MyApplication.texts.get("67");
			}
			TextRenderer.draw(screen, MatchScreen.screenWidth - TextRenderer.getWidth(infoText) >> 1, yText, infoText);
			drawPauseButton(screen);
			MatchScreen.drawLeftSoftKey(screen, 0);
			return;
		}
		case 11:
			screen.setColor(0xffffff);
			screen.fillRect(0, 0, MatchScreen.screenWidth, MatchScreen.screenHeight);
			board.paint(screen);
			drawHudBar(screen);
			return;
		case 12:
			screen.setColor(0xffffff);
			screen.fillRect(0, 0, MatchScreen.screenWidth, MatchScreen.screenHeight);
			board.paint(screen);
			drawHudBar(screen);
			drawPauseButton(screen);
			return;
		case 13: {
			paintBase(screen);
			MatchScreen.drawDialog(screen);
			lineY = textY;
			TextRenderer.draw(screen, MatchScreen.screenWidth - TextRenderer.getWidth(outcomeText) >> 1, lineY,
					outcomeText);
			// One blank line after the outcome, then a row per label: label centred, home value at
			// the left margin, away value right-aligned.
			lineY += TextRenderer.getLineHeight() << 1;
			for (int i = 0; i < resultLabels.length; i++) {
				TextRenderer.draw(screen, MatchScreen.screenWidth - TextRenderer.getWidth(resultLabels[i]) >> 1, lineY,
						resultLabels[i]);
				TextRenderer.draw(screen, MatchScreen.marginLeft, lineY, resultTable[i][0]);
				TextRenderer.draw(screen,
						MatchScreen.screenWidth - MatchScreen.marginLeft - TextRenderer.getWidth(resultTable[i][1]), lineY,
						resultTable[i][1]);
				lineY += TextRenderer.getLineHeight();
			}
			drawPauseButton(screen);
			MatchScreen.drawLeftSoftKey(screen, 0);
			return;
		}
		case 14: {
			board.paint(screen);
			drawHudBar(screen);
			MatchScreen.drawDialog(screen);
			int yc = MatchScreen.screenHeight - MatchScreen.coinHeight >> 1;
			// While spinning, tossFrame runs 0 to 9 and frames 2 to 6 show for two paints each, so
			// tossFrame 7 shows frame 5; after the toss the coin shows frame 0 or 1 for the
			// result.
			if (!tossDone) {
				if (++tossFrame >= 10) {
					tossFrame = 0;
				}
				MatchScreen.coinSprite.setFrame((tossFrame >> 1) + 2);
			} else {
				tossFrame = tossResult;
				MatchScreen.coinSprite.setFrame(tossFrame);
			}
			MatchScreen.coinSprite.setPosition(tossX, tossY);
			MatchScreen.coinSprite.paint(screen);
			if (tossLines[0] != null) {
				TextRenderer.draw(screen, MatchScreen.screenWidth - TextRenderer.getWidth(tossLines[0]) >> 1,
						yc - (TextRenderer.getLineHeight() << 1), tossLines[0]);
			}
			if (tossLines[1] != null) {
				TextRenderer.draw(screen, MatchScreen.screenWidth - TextRenderer.getWidth(tossLines[1]) >> 1,
						yc - TextRenderer.getLineHeight(), tossLines[1]);
			}
			MatchScreen.ballImage.draw(screen, (MatchScreen.screenWidth - MatchScreen.ballWidth >> 1) + slideOffset,
					resultLineY);
			TextRenderer.draw(screen, MatchScreen.marginLeft, resultY, Constants.countryNames[Constants.playerCountry]);
			TextRenderer.draw(screen, MatchScreen.screenWidth - TextRenderer.getWidth(Constants.countryNames[Constants.awayTeam])
					- MatchScreen.marginLeft, resultY, Constants.countryNames[Constants.awayTeam]);
			// The result message goes under the country names, on one or two lines.
			if (tossText != null) {
				if (tossLines[3] == null) {
					if (tossLines[2] != null) {
						TextRenderer.draw(screen, MatchScreen.screenWidth - TextRenderer.getWidth(tossLines[2]) >> 1,
								resultY + TextRenderer.getLineHeight(), tossLines[2]);
					}
				} else {
					if (tossLines[2] != null) {
						TextRenderer.draw(screen, MatchScreen.screenWidth - TextRenderer.getWidth(tossLines[2]) >> 1,
								resultY + TextRenderer.getLineHeight(), tossLines[2]);
					}
					if (tossLines[3] != null) {
						TextRenderer.draw(screen, MatchScreen.screenWidth - TextRenderer.getWidth(tossLines[3]) >> 1,
								resultY + (TextRenderer.getLineHeight() << 1), tossLines[3]);
					}
				}
			}
			drawPauseButton(screen);
			MatchScreen.drawLeftSoftKey(screen, 0);
			return;
		}
		case 15:
			board.paint(screen);
			drawHudBar(screen);
			screen.setClip(0, 0, MatchScreen.screenWidth, MatchScreen.screenHeight);
			MatchScreen.paintTable(screen, 11, 14);
			MatchScreen.drawDialog(screen);
			MatchScreen.drawLeftSoftKey(screen, 0);
			return;
		case 16: {
			board.drawField(screen, 0, 0);
			MatchScreen.drawDialog(screen);
			// The pitch preview is centred horizontally from two halves, the right one mirrored,
			// placed offset below the dialog content top.
			int offset = 3 * MatchScreen.screenHeight / 4 - MatchScreen.pitchHeight - TextRenderer.getLineHeight()
					- MatchScreen.menuTopBarHeight >> 1;
			int px = MatchScreen.screenWidth - (MatchScreen.pitchWidth << 1) >> 1;
			int py = MatchScreen.getMessageContentTop() + offset;
			MatchScreen.pitchSprite.setMirrored(false);
			MatchScreen.pitchSprite.setFrame(0);
			MatchScreen.pitchSprite.setPosition(px, py);
			MatchScreen.pitchSprite.paint(screen);
			MatchScreen.pitchSprite.setMirrored(true);
			MatchScreen.pitchSprite.setFrame(0);
			MatchScreen.pitchSprite.setPosition(px + MatchScreen.pitchWidth, py);
			MatchScreen.pitchSprite.paint(screen);
			// The formation name sits under the pitch; the left arrow is hidden at the first
			// formation and the right arrow at the last.
			textX = MatchScreen.screenWidth - TextRenderer.getWidth(Constants.formationNames[formationIndex]) >> 1;
			textY = py + MatchScreen.pitchHeight;
			TextRenderer.draw(screen, textX, textY, Constants.formationNames[formationIndex]);
			if (formationIndex != 0) {
				MatchScreen.arrowSprite.setFrame(0);
				MatchScreen.arrowSprite.setPosition(0, formationArrowY);
				MatchScreen.arrowSprite.paint(screen);
			}
			if (formationIndex != Constants.formationCount - 1) {
				MatchScreen.arrowSprite.setFrame(1);
				MatchScreen.arrowSprite.setPosition(MatchScreen.screenWidth - MatchScreen.menuArrowsSmallWidth, formationArrowY);
				MatchScreen.arrowSprite.paint(screen);
			}
			for (int i = 0; i < 10; i++) {
				// Each of the ten players is marked at slot 224 - Level.toSlot(formation[i]), one
				// row lower, centred in its grid cell.
				int col = Level.getColumn(224 - Level.toSlot(Constants.formation[i]));
				int row = Level.getRow(224 - Level.toSlot(Constants.formation[i])) + 1;
				MatchScreen.formationSprite.setFrame(0);
				MatchScreen.formationSprite.setPosition(gridX + col * cellW + (cellW >> 1) - MatchScreen.formationHalfWidth,
						gridY + row * cellH + (cellH >> 1) - MatchScreen.formationHalfHeight);
				MatchScreen.formationSprite.paint(screen);
			}
			screen.fillRect((MatchScreen.screenWidth >> 1) - 2, py + MatchScreen.pitchHeight - 15, 5, 5);
			MatchScreen.drawLeftSoftKey(screen, 0);
			return;
		}
		case 17:
			return;
		case 18:
			board.paint(screen);
			drawHudBar(screen);
			screen.setClip(0, 0, MatchScreen.screenWidth, MatchScreen.screenHeight);
			MatchScreen.paintShade(screen);
			MatchScreen.drawDialog(screen);
			MatchScreen.drawLeftSoftKey(screen, 9);
			MatchScreen.paintText(screen, 0, textY);
			// Scroll arrows: only down at the top, only up at the bottom, both in between
			if (MatchScreen.lineScrollIndex == 0) {
				MatchScreen.buttonSprite.setFrame(6);
				MatchScreen.buttonSprite.setPosition(arrowX, arrowY);
				MatchScreen.buttonSprite.paint(screen);
				break;
			}
			if (MatchScreen.lineScrollIndex == MatchScreen.maxLineScroll) {
				MatchScreen.buttonSprite.setFrame(7);
				MatchScreen.buttonSprite.setPosition(arrowX, arrowY);
				MatchScreen.buttonSprite.paint(screen);
				break;
			}
			MatchScreen.buttonSprite.setFrame(6);
			MatchScreen.buttonSprite.setPosition(arrowPairX, arrowY);
			MatchScreen.buttonSprite.paint(screen);
			MatchScreen.buttonSprite.setFrame(7);
			MatchScreen.buttonSprite.setPosition(arrowPairX + MatchScreen.buttonWidth, arrowY);
			MatchScreen.buttonSprite.paint(screen);
			return;
		case 19:
			board.paint(screen);
			drawHudBar(screen);
			screen.setClip(0, 0, MatchScreen.screenWidth, MatchScreen.screenHeight);
			MatchScreen.paintShade(screen);
			MatchScreen.drawDialog(screen);
			MatchScreen.drawLeftSoftKey(screen, 0);
			MatchScreen.drawRightSoftKey(screen, 1);
			MatchScreen.paintText(screen, 0, questionY);
			return;
		case 20:
			board.paint(screen);
			drawHudBar(screen);
			screen.setClip(0, 0, MatchScreen.screenWidth, MatchScreen.screenHeight);
			MatchScreen.drawDialog(screen);
			MatchScreen.drawLeftSoftKey(screen, 2);
			// The trophy is centred with the text below it; without an image the text is centred
			// alone.
			if (MatchScreen.trophyImage == null) {
				MatchScreen.drawTextCentered(screen);
				break;
			}
			MatchScreen.trophyImage.draw(screen, MatchScreen.screenWidth - MatchScreen.trophyImage.getWidth() >> 1,
					MatchScreen.screenHeight - MatchScreen.trophyImage.getHeight() >> 1);
			MatchScreen.paintText(screen, 0,
					(MatchScreen.screenHeight - MatchScreen.trophyImage.getHeight() >> 1) + MatchScreen.trophyImage.getHeight());
			return;
		case 21:
			board.paint(screen);
			drawHudBar(screen);
			screen.setClip(0, 0, MatchScreen.screenWidth, MatchScreen.screenHeight);
			MatchScreen.paintTable(screen, 11, 13);
			MatchScreen.drawLeftSoftKey(screen, 2);
			infoText = "GAME OVER";
			TextRenderer.draw(screen, MatchScreen.screenWidth - TextRenderer.getWidth(infoText) >> 1,
					(MatchScreen.screenHeight >> 1) - 10, infoText);
			return;
		case 22:
			paintBase(screen);
			break;
		case 23:
			board.paint(screen);
			drawHudBar(screen);
			screen.setClip(0, 0, MatchScreen.screenWidth, MatchScreen.screenHeight);
			MatchScreen.drawDialog(screen);
			// endCode 0 and 1 draw the tournament table with false and true as its last argument;
			// endCode 2 draws the game-over text.
			if (endCode == 0) {
				MyApplication.tournament.paint(screen, 0, endY, false);
			} else if (endCode == 1) {
				MyApplication.tournament.paint(screen, 0, endY, true);
			} else if (endCode == 2) {
				infoText = "GAME OVER";
				TextRenderer.draw(screen, MatchScreen.screenWidth - TextRenderer.getWidth(infoText) >> 1,
						(MatchScreen.screenHeight >> 1) - 10, infoText);
			}
			MatchScreen.drawLeftSoftKey(screen, 0);
			return;
		default:
			break;
		}
		return;
	}

	private void paintBase(Canvas screen) {
		// Board, HUD and pause button; the touch controls are left off on the result screen.
		board.paint(screen);
		drawHudBar(screen);
		drawPauseButton(screen);
		if (state != 13) {
			MatchScreen.paintControls(screen, 0, 0);
		}
		return;
	}

	private void updateScore() {
		// The score "home - away" is centred over the flag area. Example with two flag sprites:
		// rightFlagWidth 20, text width 12, screen 240 and leftFlagWidth 20 give 4 + 200 = 204.
		scoreText.setLength(0);
		scoreText.append(board.getHomeTeam().getGoals()).append(" - ").append(board.getAwayTeam().getGoals());
		if (MatchScreen.rightFlagWidth > 0) {
			scoreX = (MatchScreen.rightFlagWidth - TextRenderer.getWidth(scoreText.toString()) >> 1)
					+ MatchScreen.screenWidth - (MatchScreen.leftFlagWidth << 1);
		} else {
			scoreX = ((MatchScreen.centerFlagWidth << 1) - TextRenderer.getWidth(scoreText.toString()) >> 1)
					+ MatchScreen.screenWidth - MatchScreen.leftFlagWidth - MatchScreen.centerFlagWidth * 3;
		}
		drawHud();
		return;
	}

	private static void drawHudBar(Canvas screen) {
		// Copies the prebuilt HUD buffer; the bar itself is rebuilt only by drawHud when the clock
		// or score changes.
		screen.setClip(0, 0, MatchScreen.screenWidth, MatchScreen.screenHeight);
		MatchScreen.backBufferImage.draw(screen, 0, 0);
	}

	// Renders the clock, flags and score into the HUD buffer
	private void drawHud() {
		// The bar background is tiled barTileCount times, with the clock icon at the left and the
		// time 5 pixels after it.
		for (int i = 0; i < MatchScreen.barTileCount; i++) {
			MatchScreen.barBackImage.draw(MatchScreen.backBufferGraphics, i * MatchScreen.barBackWidth, 0);
		}
		MatchScreen.clockImage.draw(MatchScreen.backBufferGraphics, 0, clockY);
		TextRenderer.draw(MatchScreen.backBufferGraphics, MatchScreen.clockWidth + 5, hudTextY, timeText.toString());
		// Two flag sprites use the wrapped frames worked out in state 1; the single-sprite
		// fallback uses the raw country indices.
		if (MatchScreen.leftFlagSprite != null && MatchScreen.rightFlagSprite != null) {
			MatchScreen.leftFlagSprite.setFrame(homeFlagFrame);
			MatchScreen.leftFlagSprite.setPosition(MatchScreen.screenWidth - MatchScreen.leftFlagWidth * 3, 0);
			MatchScreen.leftFlagSprite.paint(MatchScreen.backBufferGraphics);
			MatchScreen.rightFlagSprite.setFrame(awayFlagFrame);
			MatchScreen.rightFlagSprite.setPosition(MatchScreen.screenWidth - MatchScreen.leftFlagWidth, 0);
			MatchScreen.rightFlagSprite.paint(MatchScreen.backBufferGraphics);
		} else {
			MatchScreen.centerFlagSprite.setFrame(Constants.playerCountry);
			MatchScreen.centerFlagSprite.setPosition(MatchScreen.screenWidth - (MatchScreen.centerFlagWidth << 2), 1);
			MatchScreen.centerFlagSprite.paint(MatchScreen.backBufferGraphics);
			MatchScreen.centerFlagSprite.setFrame(Constants.awayTeam);
			MatchScreen.centerFlagSprite.setPosition(MatchScreen.screenWidth - MatchScreen.centerFlagWidth, 1);
			MatchScreen.centerFlagSprite.paint(MatchScreen.backBufferGraphics);
		}
		TextRenderer.draw(MatchScreen.backBufferGraphics, scoreX, hudTextY, scoreText.toString());
	}

	private static void drawPauseButton(Canvas screen) {
		// The pause button sits 5 from the right edge and 10 from the bottom.
		screen.setClip(0, 0, MatchScreen.screenWidth, MatchScreen.screenHeight);
		MatchScreen.pauseImage.draw(screen, MatchScreen.screenWidth - MatchScreen.pauseWidth - 5,
				MatchScreen.screenHeight - MatchScreen.pauseHeight - 10);
		return;
	}

	public final void pointerDragged(int key, int button) {
		switch (state) {
		case 2:
		case 8:
		case 9:
			// In play the held pad follows the pointer.
			MatchScreen.handlePointer(key, button);
			break;
		case 18:
			// On the instructions a drag scrolls the text and repaints only when dragTo reports a
			// change.
			if (MatchScreen.dragTo(button)) {
				DeviceInfo.getInstance().repaint();
			}
			break;
		default:
			break;
		}
		return;
	}

	public final void pointerPressed(int x, int y) {
		// Taps by state. In play the pass, shoot, pause and pad areas are each tested, and a pad
		// hit returns after steering.
		switch (state) {
		case 2:
		case 8:
		case 9:
			if (MatchScreen.isPassPressed(x, y) && board.getControlled() != null) {
				board.getControlled().pass();
			}
			if (MatchScreen.isShootPressed(x, y) && board.getControlled() != null) {
				board.getControlled().shoot();
			}
			if (MatchScreen.isPausePressed(x, y)) {
				saveStateAndOpenMenu();
			}
			if (MatchScreen.isPadPressed(x, y)) {
				MatchScreen.handlePointer(x, y);
				return;
			}
			break;
		case 3:
			// A tap strictly inside the button block selects its row at once.
			if (y > menuTop && y < menuHeight + menuTop) {
				menuIndex = (y - menuTop) / menuRowHeight;
				selectMenuItem();
				return;
			}
			break;
		case 4:
			return;
		case 5:
			// State 5: the right soft area asks to pause, and confirm returns to play.
			if (MatchScreen.isRightSoftKeyHit(x, y)) {
				saveStateAndOpenMenu();
				return;
			}
			if (MatchScreen.isConfirmPressed(x, y)) {
				state = 2;
				return;
			}
			break;
		case 10:
			// Confirm runs the queued action's setup, as the left soft key does.
			if (MatchScreen.isConfirmPressed(x, y)) {
				if (action == 0) {
					prepareCornerOrGoalKick();
				}
				if (action == 1) {
					beginThrowIn();
				}
				if (action == 2) {
					prepareKeeperThrow();
				}
				if (action == 3) {
					setupKickoff();
				}
				if (action == 4) {
					showFormation(false);
				}
				if (action == 5) {
					startExtraTime();
					return;
				}
				break;
			}
			if (MatchScreen.isRightSoftKeyHit(x, y)) {
				saveStateAndOpenMenu();
				return;
			}
			break;
		case 11:
			// A tap makes the throw, as a key release does, once both teams are ready.
			if (teamsReady) {
				MathUtil.vectorTowards(hitPoint, Pointer.getX(), Pointer.getY(), activePiece.getX(), activePiece.getY());
				Level.getBallControl().kickAlong(hitPoint[0], hitPoint[1], 80);
			}
			return;
		case 12:
			// Any tap other than on the pause button kicks toward the receiver with strength 30.
			if (MatchScreen.isPausePressed(x, y)) {
				saveStateAndOpenMenu();
				return;
			}
			MathUtil.vectorTowards(hitPoint, Pointer.getX(), Pointer.getY(), kickoffReceiver.getX(), kickoffReceiver.getY());
			Level.getBallControl().kickAlong(hitPoint[0], hitPoint[1], 30);
			return;
		case 13:
			if (MatchScreen.isConfirmPressed(x, y)) {
				finishRound();
				return;
			}
			if (MatchScreen.isRightSoftKeyHit(x, y)) {
				saveStateAndOpenMenu();
				return;
			}
			break;
		case 14:
			if (MatchScreen.isConfirmPressed(x, y)) {
				if (tossDone) {
					board.setKickoffTeam(tossResult == 0 ? board.getHomeTeam() : board.getAwayTeam());
					setupKickoff();
					tossText = null;
				}
				tossDone = true;
				// The touch toss is a random(100) < 50 roll, and the key toss is random(2). When
				// the toss is already done, the code below flips the coin again after setupKickoff.
				tossResult = MathUtil.random(100) < 50 ? 1 : 0;
				slideSpeed = tossResult == 1 ? -5 : 5;
				MatchScreen.textLines = TextRenderer.wrap(tossText = tossResult == 1 ? MyApplication.texts.get("TOSS_WIN")
						: MyApplication.texts.get("TOSS_LOST"), 11 * MatchScreen.tableCellWidth);
				tossLines[2] = MatchScreen.textLines.elementAt(0).toString();
				if (MatchScreen.textLines.size() != 1) {
					tossLines[3] = MatchScreen.textLines.elementAt(1).toString();
				}
				return;
			}
			if (MatchScreen.isPausePressed(x, y)) {
				saveStateAndOpenMenu();
				return;
			}
			break;
		case 15:
			if (MatchScreen.isConfirmPressed(x, y)) {
				Constants.awayTeam = MyApplication.tournament.getNextOpponent();
				MatchScreen.loadTeams(Constants.playerCountry + 1, Constants.awayTeam + 1);
				startNextMatch();
				return;
			}
			break;
		case 16:
			if (MatchScreen.isConfirmPressed(x, y)) {
				board.getHomeTeam().setFormation(Constants.formation);
				if (toTossNext) {
					startToss();
					return;
				}
				startSecondHalf();
				return;
			}
			// Taps left of the centre step back through the formations, all others step forward.
			if (x < MatchScreen.screenWidth >> 1) {
				if (--formationIndex <= 0) {
					formationIndex = 0;
				}
				Constants.selectFormation(formationIndex);
				return;
			}
			if (++formationIndex > Constants.formationCount - 1) {
				formationIndex = Constants.formationCount - 1;
			}
			Constants.selectFormation(formationIndex);
			return;
		case 17:
			// Confirm applies the chosen formation to the home team and moves on to the results.
			if (MatchScreen.isConfirmPressed(x, y)) {
				board.getHomeTeam().setFormation(Constants.formation);
				showResults();
				return;
			}
			itemsTop = 0 + skillItems.size() * TextRenderer.getLineHeight() + 5;
			// The range test is empty, so no skill points are assigned here
			if (y > itemsTop && y < itemsTop) {
				itemIndex = (y - itemsTop) / 0;
				if (itemIndex == lastSelection) {
					if (Constants.skills[itemIndex] < 5 && pointsLeft > 0) {
						Constants.skills[itemIndex]++;
						pointsLeft--;
					}
				} else {
					lastSelection = itemIndex;
				}
				DeviceInfo.getInstance().repaint();
				return;
			}
			break;
		case 18:
			// A tap off the confirm area records its y as the start of a scroll drag.
			if (MatchScreen.isConfirmPressed(x, y)) {
				openMenu();
				return;
			}
			MatchScreen.dragStartY = y;
			break;
		case 19:
			if (MatchScreen.isConfirmPressed(x, y)) {
				resetToStart();
				return;
			}
			if (MatchScreen.isRightSoftKeyHit(x, y)) {
				openMenu();
				return;
			}
			break;
		case 20:
			if (MatchScreen.isConfirmPressed(x, y) && endRequested) {
				endRequested = false;
				Constants.clearCupState();
				resetToStart();
				return;
			}
			break;
		case 21:
			if (MatchScreen.isConfirmPressed(x, y)) {
				MyApplication.tournament.reset();
				resetToStart();
				return;
			}
			break;
		case 23:
			if (MatchScreen.isConfirmPressed(x, y)) {
				handleEndChoice();
				return;
			}
			break;
		default:
			break;
		}
		return;
	}

	public final void resetKeys() {
		// Treats every key as released and resets the pointer pad.
		shootReleased = true;
		MatchScreen.resetPointer();
		return;
	}

	public final void onPause() {
		// Sound stops and the pause menu opens, unless the menu is already showing.
		if (state == 3) {
			return;
		}
		MyApplication.sound.stop();
		saveStateAndOpenMenu();
		return;
	}

	public final void onResume() {
		// Match music comes back only if sound is on.
		playMusic();
		return;
	}

	/**
	 * Delays the next action by 600 ms through state 22. Action 0 is a corner or goal kick from the
	 * ball-out position.
	 */
	private static void waitFor(int nextAction) {
		timer = 0;
		queuedAction = nextAction;
		state = 22;
		return;
	}

	private static void playMusic() {
		// Stops the current track before looping Audio.matchMusic, with the same -1 argument
		// resetToStart passes for the menu track.
		if (!Constants.soundOn) {
			return;
		}
		MyApplication.sound.stop();
		MyApplication.sound.play(Audio.matchMusic, -1);
		return;
	}

}
