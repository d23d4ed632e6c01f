/*
 * A single on-pitch player. It keeps its position in three forms that every positioning method
 * updates together: pixels, grid cells of 47 by 79 pixels, and fixed point with 10 fractional
 * bits. Alongside these it holds a movement direction, a facing rotation, and flags for ball
 * ownership, passing, chasing and throw-ins. Each tick the caller runs update, which either plays
 * out a short chase toward the ball or steers by a destination (when unselected) or by key and
 * touch input (when selected), then moves within bounds. paint then draws the frame chosen from
 * angle and team, with the ball placed before or after the body. pass and shoot arm an action that
 * update later resolves through fire, which kicks or passes the ball.
 */
package sk.minotra.soccer;

import platform.game.TiledImage;
import platform.graphics.Canvas;
import platform.graphics.GameImage;
import platform.input.Keys;

public final class Sprite {
	/**
	 * Movement heading in degrees, recomputed from dirY and dirX by updateAngle; -1 only until
	 * that first runs.
	 */
	private int angle = -1;
	private Track team;
	private Sprite target;
	private int posX;
	private int posY;
	/**
	 * Position scaled by 1024; update advances these and shifts right by 10 to get posX and posY,
	 * so sub-pixel steps accumulate across ticks.
	 */
	private int fixedX;
	private int fixedY;
	private int destX;
	private int destY;
	private int pathIndex = -1;
	private int lastIndex = -1;
	private int speed = 0;
	private int frame;
	/**
	 * Direction scaled so a straight axis is 256; one tick moves dir times speed in fixed point,
	 * e.g. dirY 256 with speed 4 gives 1024, exactly one pixel.
	 */
	private int dirX;
	private int dirY;
	private int type;
	private boolean ownsBall;
	/**
	 * Slot numbers from Level whose cell origins give the start position; setType fills them from
	 * team side and type.
	 */
	private int defenseSlot;
	private int attackSlot;
	private int kickoffSlot;
	private boolean awaitingPass;
	/**
	 * Cleared by fire and resetIdle and set again by update after idleLimit ticks, so with the
	 * limit of 10 a player stays not ready for 10 updates.
	 */
	private boolean ready = true;
	private int idleTicks;
	private int idleLimit = 10;
	private int index = 0;
	/**
	 * Grid cell of the position: column posX / 47, row posY / 79; recomputed wherever the position
	 * changes.
	 */
	private int gridX;
	private int gridY;
	private int nextFixedX;
	private int nextFixedY;
	private int stepX;
	private int stepY;
	private boolean horizontal;
	private boolean vertical;
	private boolean spawned;
	/**
	 * Counts ticks the charged power sits at its maximum; at 5 the bar falls back to 0 and
	 * recharges.
	 */
	private int fullPowerTicks;
	private int kickStrength;
	private int power = 0;
	private boolean atTarget = false;
	private boolean chasing = false;
	/**
	 * Direction toward the ball taken by startChase; copied back into dirX and dirY when the chase
	 * ends.
	 */
	private int[] chaseDir = new int[2];
	private boolean frozen = false;
	private boolean throwing = false;
	private int throwSide = 0;
	private boolean highlighted = false;
	private boolean attacking = false;
	private boolean locked = false;
	private boolean selected = false;
	private boolean moving = false;
	/**
	 * Facing in degrees driven by turning input and used to aim shots and pick pass targets;
	 * distinct from angle, which follows the movement direction.
	 */
	private int rotation = 0;
	private int headingX = 0;
	private int headingY = 0;
	private int[] dirVec = new int[2];
	private int prevAngle = 0;
	private int angleDelta = 0;
	/**
	 * Degrees turned since startThrow, kept within -90 to 90 by the turn methods.
	 */
	private int tilt = 0;
	private int distance;
	private boolean pendingAction = false;
	private boolean fineTurn;
	/**
	 * Shared by every instance, so its contents last only until any sprite's next update; update
	 * copies the result into dirX and dirY at once.
	 */
	private static int[] scratchVec = new int[2];
	private int turnStep;
	private int maxPower;
	private int[] vectorBuf = new int[2];
	/**
	 * Chase countdown: startChase sets 40 and update subtracts 2 each tick, so a chase lasts at
	 * most 20 ticks.
	 */
	private int moveSteps;
	private int chaseX;
	private int chaseY;
	private Pointer chaseTarget;
	private int speedOffset;
	private int keeperSpeed;
	private int nextX;
	private int nextY;
	private boolean mirrored = false;
	private int teamSide;
	private int teamIndex;
	private int animRow;
	private int drawX;
	private int drawY;
	private int rowIndex;
	private boolean idleNow = false;
	/**
	 * Frame of the kick sheet drawn during a chase: 0 at the start, 1 once moveSteps drops to 38
	 * or below.
	 */
	private int kickFrame = 0;
	private int offsetSign;
	private boolean ballBehind;
	private boolean autoAim = false;
	private boolean biasTarget = false;
	/**
	 * Point the sprite turns to when it reaches its destination unselected; -1,-1 means none.
	 */
	private int faceX = -1;
	private int faceY = -1;
	private Pointer followedBall = null;
	/**
	 * Counted down by elapsed time in update; setOwnsBall restarts it at 500 whether the ball is
	 * gained or lost.
	 */
	private int cooldown;

	public final void setLocked(boolean flag) {
		locked = flag;
	}

	public final void startAttack() {
		attacking = true;
	}

	public final boolean isAttacking() {
		return attacking;
	}

	public final void clearBall() {
		attacking = false;
	}

	/**
	 * The second argument is not read. With a null team, setType returns at once and only type and
	 * index are stored, leaving the position at zero.
	 */
	public Sprite(int index, int unused, int newType, Track newTeam) {
		type = newType;
		this.index = index;
		team = newTeam;
		setType(newType);
		ownsBall = false;
		awaitingPass = false;
		ready = true;
		spawned = false;
		idleTicks = 0;
	}

	public final void setType(int newType) {
		if (team == null) {
			return;
		}
		type = newType;
		// All three slots depend on both side and type, so changing either needs setType to run
		// again.
		attackSlot = Level.attackSlot(team.getSide(), type);
		defenseSlot = Level.defenseSlot(team.getSide(), type);
		kickoffSlot = Level.kickoffSlot(team.getSide(), type);
		posX = Level.cellOriginX(defenseSlot);
		posY = Level.cellOriginY(defenseSlot);
		gridX = posX / 47;
		gridY = posY / 79;
		// positions are also kept in fixed point with 10 fractional bits
		fixedX = posX << 10;
		fixedY = posY << 10;
		// Side 4 starts with dirY +256 and any other side with -256; unpackPosition uses the
		// opposite signs for kickoff.
		if (team.getSide() == 4) {
			dirX = 0;
			dirY = 256;
		} else {
			dirX = 0;
			dirY = -256;
		}
		updateAngle();
		// The starting rotation follows team index, not side: index 0 faces 90 degrees, others
		// 270.
		if (team.getIndex() == 0) {
			rotation = 90;
		} else {
			rotation = 270;
		}
		int typeA;
		// horizontal is true for the first type of each group of five (2, 7, 12, 17, 22) and
		// vertical for the last (6, 11, 16, 21, 26); getKind reports either one as 3.
		horizontal = (typeA = type) == 2 || typeA == 7 || typeA == 12 || typeA == 17 || typeA == 22;
		int typeB;
		vertical = (typeB = type) == 6 || typeB == 11 || typeB == 16 || typeB == 21 || typeB == 26;
	}

	/**
	 * Moves the player to its kickoff slot. It needs a non-null team. rotation and angle are then
	 * set directly to 270 for side 4 and 90 otherwise, overriding what updateAngle computed.
	 */
	public final void unpackPosition() {
		posX = Level.cellOriginX(kickoffSlot);
		posY = Level.cellOriginY(kickoffSlot);
		gridX = posX / 47;
		gridY = posY / 79;
		fixedX = posX << 10;
		fixedY = posY << 10;
		if (team.getSide() == 4) {
			dirX = 0;
			dirY = -256;
		} else {
			dirX = 0;
			dirY = 256;
		}
		updateAngle();
		if (team.getSide() == 4) {
			rotation = 270;
			angle = 270;
		} else {
			rotation = 90;
			angle = 90;
		}
	}

	/**
	 * Keeps pixel, grid and fixed-point forms in step and resets the direction by side as setType
	 * does, but leaves rotation unchanged.
	 */
	public final void setPosition(int newX, int newY) {
		posX = newX;
		posY = newY;
		gridX = posX / 47;
		gridY = posY / 79;
		fixedX = posX << 10;
		fixedY = posY << 10;
		if (team.getSide() == 4) {
			dirX = 0;
			dirY = 256;
		} else {
			dirX = 0;
			dirY = -256;
		}
		updateAngle();
	}

	private void updateAngle() {
		// angleOf takes the y component first and the x component second.
		angle = MathUtil.angleOf(dirY, dirX);
	}

	public final boolean isSpawned() {
		return spawned;
	}

	public final void setSpawned(boolean flag) {
		spawned = flag;
	}

	public final boolean isAwaitingPass() {
		return awaitingPass;
	}

	public final void setAwaitingPass(boolean flag) {
		awaitingPass = flag;
	}

	public final void clearAwaitingPass() {
		awaitingPass = false;
	}

	public final void resetIdle(boolean unused) {
		idleTicks = 0;
		ready = false;
	}

	public final boolean isReady() {
		return ready;
	}

	public final int getRotation() {
		return rotation;
	}

	public final int getDefenseSlot() {
		return defenseSlot;
	}

	public final int getAttackSlot() {
		return attackSlot;
	}

	/**
	 * Maps the current grid column and row to a single cell number through Level.
	 */
	public final int getCellIndex() {
		return Level.cellIndex(gridX, gridY);
	}

	public final void setOwnsBall(boolean flag) {
		cooldown = 500;
		ownsBall = flag;
	}

	public final boolean hasBall() {
		return ownsBall;
	}

	public final Track getTeam() {
		return team;
	}

	public final int getTileX() {
		return gridX;
	}

	public final int getTileY() {
		return gridY;
	}

	public final int getX() {
		return posX;
	}

	public final int getY() {
		return posY;
	}

	public final boolean isSelected() {
		return selected;
	}

	/**
	 * With a board, the sprite turns to face the ball point and rotation copies that angle. A
	 * keeper is selected standing still, while any other player starts running.
	 */
	public final void select() {
		if (GameScreen.getBoard() != null) {
			int[] vec = vectorBuf;
			int x = posX;
			MathUtil.vectorTowards(vec, x, posY, Pointer.getX(), Pointer.getY());
			angle = MathUtil.angleOf(vectorBuf[1], vectorBuf[0]);
		}
		rotation = angle;
		if (isKeeper()) {
			moving = false;
		} else {
			moving = true;
		}
		selected = true;
	}

	public final void deselect() {
		selected = false;
	}

	public final int getNumber() {
		return index;
	}

	/**
	 * A player with the ball counts as threatened when an opponent within grid distance under 2 is
	 * on the side that matters. For side 2, opponents with a smaller posY are skipped; for side 4,
	 * those with a larger posY are skipped.
	 */
	public final boolean isThreatened() {
		if (!ownsBall) {
			return false;
		}
		Track homeTeam = GameScreen.getBoard().getHomeTeam();
		// The opposing track is the away team when this player is on the home team, and the home
		// team otherwise.
		Track otherTeam = homeTeam == team ? GameScreen.getBoard().getAwayTeam() : GameScreen.getBoard().getHomeTeam();
		for (int i = 0; i < 11; i++) {
			Sprite candidate = otherTeam.getPlayer(i);
			if (team.getSide() == 2) {
				int candY = candidate.posY;
				if (candY < this.posY) {
					continue;
				}
			}
			if (team.getSide() == 4) {
				int candY = candidate.posY;
				if (candY > this.posY) {
					continue;
				}
			}
			int gx = this.gridX;
			int gy = gridY;
			int cgx = candidate.gridX;
			if (MathUtil.distance(gx, gy, cgx, candidate.gridY) < 2) {
				return true;
			}
		}
		return false;
	}

	public final void stop() {
		moving = false;
	}

	public final void setHeading(int heading) {
		// Projects a point from posX, posY along the given heading, then rebuilds dirX and dirY as
		// the vector toward that point, so movement follows the limited turn.
		headingX = posX + (MathUtil.cos(heading) << 3 >> 8);
		headingY = posY + (MathUtil.sin(heading) << 3 >> 8);
		MathUtil.vectorTowards(dirVec, posX, posY, headingX, headingY);
		dirX = dirVec[0];
		dirY = dirVec[1];
	}

	public final void requestMove(boolean flag) {
		// A locked sprite ignores move requests entirely.
		if (locked) {
			return;
		}
		Mover.move(this, true, flag);
	}

	/**
	 * One tick. A running chase takes over and returns early. Otherwise the ready and cooldown
	 * counters run, and the direction comes from the destination (unselected) or from input
	 * (selected). Shot power then charges, and the position advances in fixed point. angle and
	 * grid cells are refreshed at the end.
	 */
	public final void update(int elapsed) {
		int skip;
		// a chase started by startChase overrides all other movement until it ends
		if (!chasing) {
			skip = 0;
		} else {
			// Each chase tick moves moveSteps times the direction, so the stride shrinks: with
			// dirX 256, the first tick adds 40 * 256 = 10240 fixed, i.e. 10 pixels, the next 38 *
			// 256, i.e. 9.5.
			fixedX += dirX * moveSteps;
			fixedY += dirY * moveSteps;
			posX = fixedX >> 10;
			posY = fixedY >> 10;
			// On arriving within 6 pixels of the captured ball point, a ball owner within 10
			// pixels on both axes loses the ball, and chaseTarget.giveTo hands it to this sprite.
			// The chase ends either way.
			if (Math.abs(posX - chaseX) < 6 && Math.abs(posY - chaseY) < 6) {
				if (Pointer.isOwned()) {
					Sprite pointed;
					if (Math.abs(posX - (pointed = Pointer.getOwner()).posX) < 10) {
						Sprite pointed2;
						if (Math.abs(posY - (pointed2 = Pointer.getOwner()).posY) < 10) {
							Pointer.getOwner().setOwnsBall(false);
							Pointer.release();
							chaseTarget.giveTo(this);
						}
					}
				}
				dirX = chaseDir[0];
				dirY = chaseDir[1];
				rotation = angle;
				chaseTarget = null;
				chasing = false;
			}
			// Ends the chase when the countdown runs out even if the ball point was never reached.
			if ((moveSteps -= 2) <= 0) {
				dirX = chaseDir[0];
				dirY = chaseDir[1];
				rotation = angle;
				chaseTarget = null;
				chasing = false;
			}
			// Below 39 steps the kick animation moves to its second frame; startChase resets
			// kickFrame to 0.
			if (moveSteps <= 38) {
				kickFrame = 1;
			}
			skip = 1;
		}
		if (skip != 0) {
			return;
		}
		// While not ready, each update counts one tick toward idleLimit.
		if (!ready && ++idleTicks >= idleLimit) {
			ready = true;
		}
		int step = elapsed;
		if (cooldown > 0) {
			// Decremented by the elapsed time, not by one, and it can go below zero.
			cooldown -= step;
		}
		if (!selected) {
			// Kept so the change of angle over this tick can be measured for the turn limit below.
			prevAngle = angle;
			speed = 0;
			int[] found;
			if (GameScreen.getBoard() != null) {
				// A highlighted mate following a loose ball keeps its destination on the ball each
				// tick; once the ball is owned it stops following.
				if (highlighted && followedBall != null) {
					if (!Pointer.isOwned()) {
						destX = Pointer.getX();
						destY = Pointer.getY();
					} else {
						followedBall = null;
					}
				}
				int hx = destX;
				int hy = destY;
				int[] vecResult;
				found: {
				// close enough to the target: no direction
				if (autoAim) {
					// With autoAim the arrival box is half of ballWidth on each axis instead of
					// the full width, so aimed runs stop closer to the point.
					if (Math.abs(hx - posX) < (MatchScreen.ballWidth >> 1)) {
						if (Math.abs(hy - posY) < (MatchScreen.ballWidth >> 1)) {
							vecResult = null;
							break found;
						}
					}
				} else {
					if (Math.abs(hx - posX) < MatchScreen.ballWidth) {
						if (Math.abs(hy - posY) < MatchScreen.ballWidth) {
							vecResult = null;
							break found;
						}
					}
				}
				int[] scratch = scratchVec;
				int cx = posX;
				vecResult = MathUtil.vectorTowards(scratch, cx, posY, hx, hy);
				}
				found = vecResult;
			} else {
				found = null;
			}
			if (found == null) {
				// Arrival sets atTarget but leaves moving alone; the movement step below skips
				// unselected sprites that are at their target.
				atTarget = true;
			} else {
				dirX = found[0];
				dirY = found[1];
				atTarget = false;
				moving = true;
			}
			updateAngle();
			// Turns of a player with the ball are rate limited to 8 degrees a tick; a jump under 8
			// degrees is taken as is.
			if (ownsBall && (angleDelta = Math.abs(prevAngle - angle)) >= 8 && !isKeeper()) {
				// Steps down only when the new angle is smaller and less than 180 degrees away;
				// otherwise it steps up. For example, from 350 to 10 the delta is 340, so rotation
				// goes up by 8 across 0, the short way round.
				if (prevAngle > angle && angleDelta < 180) {
					rotation -= 8;
					rotation %= 360;
					setHeading(rotation);
				} else {
					rotation += 8;
					rotation %= 360;
					setHeading(rotation);
				}
			}
		} else {
			Keys keys = Keys.getInstance();
			// fineTurn is true only outside a board; there turns use 5 degree steps instead of
			// 10.
			fineTurn = GameScreen.getBoard() == null;
			// Each turn direction has two key codes plus a swipe, and several can apply in the
			// same tick.
			if (keys.isPressed(54) || keys.isPressed(5)) {
				turnRight(fineTurn);
			}
			if (keys.isPressed(52) || keys.isPressed(2)) {
				turnLeft(fineTurn);
			}
			if (MatchScreen.isSwipeLeft()) {
				turnLeft(fineTurn);
			}
			if (MatchScreen.isSwipeRight()) {
				turnRight(fineTurn);
			}
			// On a board, the run and stop keys act only in GameScreen.state 2, and a selected
			// keeper is forced to stand still after all input.
			if (GameScreen.getBoard() != null) {
				if (MatchScreen.isRunTouched()) {
					moving = true;
				}
				if (MatchScreen.isStopTouched()) {
					moving = false;
				}
				if ((keys.isPressed(56) || keys.isPressed(6)) && GameScreen.state == 2) {
					moving = false;
				}
				if ((keys.isPressed(50) || keys.isPressed(1)) && GameScreen.state == 2) {
					moving = true;
				}
				if (selected && isKeeper()) {
					moving = false;
				}
			} else {
				if (MatchScreen.isRunTouched()) {
					moving = true;
				}
				if (MatchScreen.isStopTouched()) {
					moving = false;
				}
				if (keys.isPressed(56) || keys.isPressed(6)) {
					moving = false;
				}
				if (keys.isPressed(50) || keys.isPressed(1)) {
					moving = true;
				}
			}
			if (team.getLevel() != null) {
				// A pending shot fires once when the shoot control is released or a drag is
				// consumed; clearing both flags prevents the same release from firing again.
				if ((GameScreen.shootReleased || MatchScreen.isDragConsumed()) && pendingAction) {
					MatchScreen.clearDragConsumed();
					fire(false);
					GameScreen.shootReleased = false;
					pendingAction = false;
					GameScreen.pieceMoved = true;
				}
				// pick the team mate closest to the facing direction within +-35 degrees
				Sprite best = null;
				int high = rotation + 35;
				int low = rotation - 35;
				// A candidate must be under 22 degrees from rotation, so the plus and minus 35
				// window only narrows further. angle is overwritten for each mate here, and
				// updateAngle restores it at the end of update.
				int bestDiff = 22;
				for (int i = 9; i >= 0; i--) {
					Sprite mate;
					(mate = team.getPlayer(i)).followedBall = null;
					mate.highlighted = false;
					if (team.getPlayer(i) != this) {
						Sprite mateForX;
						Sprite mateForY;
						MathUtil.vectorTowards(vectorBuf, posX, posY, (mateForX = team.getPlayer(i)).posX, (mateForY = team.getPlayer(i)).posY);
						angle = MathUtil.angleOf(vectorBuf[1], vectorBuf[0]);
						if (low < angle && high > angle) {
							int diff = Math.abs(rotation - angle);
							if (bestDiff > diff) {
								bestDiff = diff;
								best = team.getPlayer(i);
							}
						}
						if (best != null) {
							if (ownsBall) {
								best.highlighted = true;
							}
						}
					}
				}
				target = best;
			} else if (TutorialScene.actionReleased && pendingAction) {
				MatchScreen.clearDragConsumed();
				fire(false);
				TutorialScene.actionReleased = false;
				pendingAction = false;
			}
			if (!chasing) {
				// For a selected sprite, the movement direction is rebuilt from rotation each
				// tick.
				AngleTable.pointAt(dirVec, rotation);
				dirX = dirVec[0];
				dirY = dirVec[1];
			}
		}
		// charge the shot power bar while an action is pending
		if (pendingAction) {
			if (ownsBall) {
				// Power climbs by powerBarStep per tick up to maxPower, which is half the bar in
				// state 9 on a board. With powerWidth 100 and step 10, the bar is full after 10
				// ticks, counts ticks 10 to 14 at the top, and drops to 0 on the 14th.
				maxPower = MatchScreen.powerWidth;
				if (GameScreen.getBoard() != null && GameScreen.state == 9) {
					maxPower = MatchScreen.powerHalfWidth;
				}
				if ((power += MatchScreen.powerBarStep) >= maxPower) {
					power = maxPower;
					if (++fullPowerTicks >= 5) {
						power = 0;
						fullPowerTicks = 0;
					}
				}
			}
		}
		speed = 0;
		// Only the first entry of the team's offset table is used.
		speedOffset = team.getIndex() == 0 ? Constants.speedOffsetsA[0] : Constants.speedOffsetsB[0];
		checkA: {
		// An unselected sprite already at its target does not move; a frozen one neither moves nor
		// animates.
		if (moving) {
			if (atTarget) {
				if (!selected) {
					break checkA;
				}
			}
			if (!frozen) {
				// frame runs 0 to 13 and paint shows frame >> 1, so each of 7 pictures lasts two
				// ticks.
				if (++frame > 13) {
					frame = 0;
				}
				// Later assignments win: dribbling with the ball on a board beats keeper speed,
				// which beats receiver speed, which beats the run or chase speed.
				speed = (biasTarget ? Level.chaseSpeed : Level.runSpeed) + speedOffset;
				if (awaitingPass) {
					speed = Level.receiverSpeed;
				}
				if (isKeeper()) {
					speed = keeperSpeed;
				}
				if (GameScreen.getBoard() != null) {
					if (ownsBall) {
						speed = Level.dribbleSpeed + speedOffset;
					}
				}
				stepX = dirX * speed;
				stepY = dirY * speed;
				nextFixedX = fixedX + stepX;
				nextFixedY = fixedY + stepY;
				nextX = nextFixedX >> 10;
				nextY = nextFixedY >> 10;
				// move only while the next position stays inside the playing area
				if (GameScreen.getBoard() != null) {
					// Each axis is checked on its own, so a player at one edge can still slide
					// along it. X is allowed from -adImage1Height to 715 + adImage1Height.
					if (nextX > -MatchScreen.adImage1Height && nextX < 715 + MatchScreen.adImage1Height) {
						fixedX += stepX;
						posX = fixedX >> 10;
					}
					if (nextY > Level.getTopAdY() && nextY < Level.getBottomAdY()) {
						fixedY += stepY;
						posY = fixedY >> 10;
					}
				} else {
					if (nextX > 0 && nextX < MatchScreen.screenWidth) {
						fixedX += stepX;
						posX = fixedX >> 10;
					}
					if (nextY >= MatchScreen.playerFrameHeight && nextY < MatchScreen.screenHeight) {
						fixedY += stepY;
						posY = fixedY >> 10;
					}
				}
			}
		}
		}
		// The movement direction may have changed above, so angle and the grid cell are refreshed
		// after moving.
		updateAngle();
		gridX = posX / 47;
		gridY = posY / 79;
		if (atTarget) {
			if (!selected) {
				// A sprite at its target turns to its face point; -1,-1 means none is set.
				if (faceX != -1 || faceY != -1) {
					int gX = faceX;
					int dX = gX - posX;
					int gY = faceY;
					angle = MathUtil.angleOf(gY - posY, dX);
					rotation = angle;
				}
			}
		}
	}

	/**
	 * True only when an opposing player owns the ball and this player is strictly between
	 * playerFrameWidth and four times that distance from the owner. For example, with a width of
	 * 20, distances 21 to 79 count. The distance is kept in a field.
	 */
	public final boolean isInReach(Pointer ball) {
		if (Pointer.getOwner() == null) {
			return false;
		}
		Sprite other;
		if (team == (other = Pointer.getOwner()).team) {
			return false;
		}
		int x = posX;
		Sprite o1;
		Sprite o2;
		distance = MathUtil.distance(x, posY, (o1 = Pointer.getOwner()).posX, (o2 = Pointer.getOwner()).posY);
		if (distance > MatchScreen.playerFrameWidth && distance < MatchScreen.playerFrameWidth << 2) {
			return true;
		}
		return false;
	}

	private void turnLeft(boolean fine) {
		// Fine mode halves the turn step to 5 degrees.
		turnStep = fine ? 5 : 10;
		if (!throwing) {
			rotation -= turnStep;
			// Reaching 0 or below wraps to 350, so turning left from 10 with step 10 lands on 350
			// rather than 0.
			if (rotation <= 0) {
				rotation = 350;
				return;
			}
		} else {
			rotation -= turnStep;
			tilt -= turnStep;
			if (rotation <= 0) {
				rotation = 350;
			}
			// While throwing, tilt limits turning to 90 degrees either side of the start; at the
			// limit rotation is snapped to straight up or down depending on the throw side.
			if (throwSide == 0) {
				// At the limit, throw side 0 snaps rotation to 270 and side 1 to 90.
				if (tilt <= -90) {
					tilt = -90;
					rotation = 270;
					return;
				}
			} else if (tilt <= -90) {
				tilt = -90;
				rotation = 90;
			}
		}
	}

	/**
	 * Mirror of turnLeft: 360 or above wraps to 0, and while throwing, tilt stops at +90 with
	 * rotation snapped to 90 for side 0 or 270 for side 1.
	 */
	private void turnRight(boolean fine) {
		turnStep = fine ? 5 : 10;
		if (!throwing) {
			rotation += turnStep;
			if (rotation >= 360) {
				rotation = 0;
				return;
			}
		} else {
			rotation += turnStep;
			tilt += turnStep;
			if (rotation >= 360) {
				rotation = 0;
			}
			if (throwSide == 0) {
				if (tilt >= 90) {
					rotation = 90;
					tilt = 90;
					return;
				}
			} else if (tilt >= 90) {
				rotation = 270;
				tilt = 90;
			}
		}
	}

	public final void pass() {
		// On a board, a player with the ball passes to target, or kicks straight along dirVec with
		// 150 when no mate is targeted. A player without the ball asks the board to switch the
		// controlled player instead.
		if (GameScreen.getBoard() != null) {
			if (ownsBall) {
				// Pass power is a tenth of the bar per grid unit of distance, at least 150. With
				// powerWidth 100, a target 4 units away gives 40, which is raised to 150.
				int powerStep = MatchScreen.powerWidth / 10;
				if (target != null) {
					int gz = gridX;
					Sprite tgt;
					Sprite tgt2;
					power = powerStep * MathUtil.distance(gz, gridY, (tgt = target).gridX, (tgt2 = target).gridY);
					if (power < 150) {
						power = 150;
					}
					fire(true);
				} else if (GameScreen.getBoard() != null) {
					Level.getBallControl().kickAlong(dirVec[0], dirVec[1], 150);
				}
				if (GameScreen.state == 8) {
					GameScreen.pieceMoved = true;
				}
				return;
			}
			GameScreen.getBoard().selectControlled();
			return;
		}
		// In the tutorial, having the ball only arms the action once the scene allows a kick.
		// Without the ball, control switches only when a teammate owns it.
		if (ownsBall) {
			if (TutorialScene.canKick()) {
				TutorialScene.actionReleased = false;
				pendingAction = true;
				return;
			}
		} else {
			if (TutorialScene.ball == null) {
				return;
			}
			if (Pointer.getOwner() != null) {
				Sprite owner;
				Track ownerTrack = (owner = Pointer.getOwner()).team;
				if (ownerTrack == team) {
					TutorialScene.switchPlayer();
				}
			}
		}
	}

	public final void shoot() {
		// With the ball, shoot only arms a charged shot and clears the release flags, so the
		// release that fires must come after this call.
		if (GameScreen.getBoard() != null) {
			if (ownsBall) {
				GameScreen.shootReleased = false;
				MatchScreen.clearDragConsumed();
				pendingAction = true;
				return;
			}
			// Without the ball, an opponent owning it within reach is tackled by starting a chase.
			if (isInReach(Level.getBallControl()) && Pointer.isOwned()) {
				startChase(Level.getBallControl());
				return;
			}
		} else {
			if (ownsBall) {
				if (TutorialScene.canKick()) {
					TutorialScene.actionReleased = false;
					pendingAction = true;
					return;
				}
			} else if (isInReach(TutorialScene.ball) && Pointer.isOwned()) {
				startChase(TutorialScene.ball);
			}
		}
	}

	/**
	 * True when the bearing to other lies strictly within 35 degrees either side of rotation; for
	 * example, rotation 90 accepts bearings 56 to 124. A sprite never faces itself.
	 */
	public final boolean isFacing(Sprite other) {
		int high = rotation + 35;
		int low = rotation - 35;
		if (other == this) {
			return false;
		}
		int[] vec = this.vectorBuf;
		int x = posX;
		int y = this.posY;
		int ox = other.posX;
		MathUtil.vectorTowards(vec, x, y, ox, other.posY);
		int bearing = MathUtil.angleOf(this.vectorBuf[1], this.vectorBuf[0]);
		if (low < bearing && high > bearing) {
			return true;
		}
		return false;
	}

	/**
	 * Sets the direction toward the ball's current point and stores that point for the arrival
	 * test. update then moves the sprite for up to 20 ticks.
	 */
	public final void startChase(Pointer ball) {
		kickFrame = 0;
		chasing = true;
		moveSteps = 40;
		int[] out = chaseDir;
		int x = posX;
		MathUtil.vectorTowards(out, x, posY, Pointer.getX(), Pointer.getY());
		angle = MathUtil.angleOf(chaseDir[1], chaseDir[0]);
		dirX = chaseDir[0];
		dirY = chaseDir[1];
		chaseX = Pointer.getX();
		chaseY = Pointer.getY();
		this.chaseTarget = ball;
	}

	/**
	 * Sets the cooldown in milliseconds; update counts it down by the elapsed time.
	 */
	public final void setTimer(int time) {
		cooldown = time;
	}

	public final int getTimer() {
		return cooldown;
	}

	public final void setKeeperSpeed(int newSpeed) {
		this.keeperSpeed = newSpeed;
	}

	/**
	 * Selected players and keepers always count as placed; others count once they reach their
	 * destination.
	 */
	public final boolean isPlaced() {
		if (selected) {
			return true;
		}
		if (isKeeper()) {
			return true;
		}
		return atTarget;
	}

	/**
	 * Returns false and does nothing unless this sprite has the ball; power is reset to 0 after
	 * every shot.
	 */
	private boolean fire(boolean quick) {
		if (!ownsBall) {
			return false;
		}
		// When a keeper on team index 0 shoots, the board also switches the controlled player.
		if (isKeeper() && team.getIndex() == 0) {
			GameScreen.getBoard().selectControlled();
		}
		ready = false;
		idleTicks = 0;
		// shot strength scales with the charged power
		if (GameScreen.state == 9) {
			kickStrength = 45 + power * 35 / MatchScreen.powerWidth;
		} else {
			kickStrength = 30 + power * 70 / MatchScreen.powerWidth;
		}
		if (team.getLevel() != null) {
			if (this.target != null) {
				if (Pointer.getReceiver() != null) {
					// The receiver before stops waiting before the new target becomes the receiver,
					// so only one waits for a pass at a time.
					Pointer.getReceiver().awaitingPass = false;
					Pointer.setReceiver(null);
				}
				// A quick pass comes from pass, which sets power by distance before calling here.
				if (quick) {
					// A quick pass uses -10 instead of kickStrength.
					Level.getBallControl().passTo(this.target, -10);
				} else {
					Level.getBallControl().passTo(this.target, kickStrength);
				}
				// The new receiver waits for the ball facing the ball point, which update uses
				// once it reaches its target.
				this.target.awaitingPass = true;
				Pointer.setReceiver(this.target);
				this.target.setFacePoint(Pointer.getX(), Pointer.getY());
				resetIdle(false);
			} else {
				AngleTable.pointAt(dirVec, rotation);
				// A strength above 90 kicks at a fixed 120, and only when rotation points into the
				// half that matches the side: 0 to 180 for side 2, the rest for side 4. Otherwise
				// no kick is made.
				if (kickStrength > 90) {
					if (rotation > 0 && rotation < 180) {
						if (team.getSide() == 2) {
							Level.getBallControl().kickAlong(dirVec[0], dirVec[1], 120);
						}
					} else {
						if (team.getSide() == 4) {
							Level.getBallControl().kickAlong(dirVec[0], dirVec[1], 120);
						}
					}
				} else {
					Level.getBallControl().kickAlong(dirVec[0], dirVec[1], kickStrength);
				}
			}
		} else if (TutorialScene.passTarget != null) {
			int[] out = dirVec;
			int x = posX;
			Sprite ball;
			Sprite ball2;
			MathUtil.vectorTowards(out, x, posY, (ball = TutorialScene.passTarget).posX, (ball2 = TutorialScene.passTarget).posY);
			TutorialScene.ball.kickAlong(dirVec[0], dirVec[1], kickStrength);
		} else {
			AngleTable.pointAt(dirVec, rotation);
			TutorialScene.ball.kickAlong(dirVec[0], dirVec[1], kickStrength);
		}
		power = 0;
		return true;
	}

	public final int getPosX() {
		return posX;
	}

	/**
	 * The foot line: posY plus the bottom offset of the current animation row, less hudMargin.
	 */
	public final int getShadowY() {
		return posY + MatchScreen.spriteFrameBounds[animRow][3] - MatchScreen.hudMargin;
	}

	public final int getAheadX(int length) {
		int x = posX;
		// dirX is scaled to 256, so length * dirX >> 8 moves length pixels along a straight axis;
		// dirX 256 with length 20 gives 20.
		return x + (length * dirX >> 8);
	}

	public final int getAheadY(int length) {
		// Starts from the same foot line as getShadowY.
		int y = posY + MatchScreen.spriteFrameBounds[animRow][3] - MatchScreen.hudMargin;
		return y + (length * dirY >> 8);
	}

	public final int getAngle() {
		return angle;
	}

	public final void lookAt(int x, int y) {
		int[] out = dirVec;
		int x0 = posX;
		MathUtil.vectorTowards(out, x0, posY, x, y);
		angle = MathUtil.angleOf(dirVec[1], dirVec[0]);
		// Rotation is rounded down to a multiple of 10 so later 10-degree turns stay on that grid;
		// angle 47 gives rotation 40.
		rotation = angle / 10 * 10;
	}

	private boolean canIdle() {
		// A player shows the idle pose when speed is 0 or it is not running.
		if (speed == 0) {
			return true;
		}
		if (!moving) {
			return true;
		}
		return false;
	}

	final int getHeightOffset() {
		return MatchScreen.spriteFrameBounds[animRow][3];
	}

	public final void paint(Canvas canvas, int camX, int camY) {
		int dx = posX - camX;
		int dy = posY - camY;
		int dxCopy = dx;
		int visible;
		// On a board, sprites outside 0 to drawLimitY vertically or -playerHalfWidth to drawLimitX
		// horizontally are not drawn, but a highlighted one still gets arrows from the board.
		if (GameScreen.getBoard() != null) {
			if (dy < 0 || dy > MatchScreen.drawLimitY) {
				visible = 0;
			} else if (dxCopy < -MatchScreen.playerHalfWidth || dxCopy > MatchScreen.drawLimitX) {
				visible = 0;
			} else {
				visible = 1;
			}
		} else {
			visible = 1;
		}
		if (visible == 0) {
			if (highlighted) {
				Level board = GameScreen.getBoard();
				int pX = posX;
				board.drawArrows(canvas, pX, posY, 1);
			}
			return;
		}
		if (highlighted && GameScreen.getBoard() != null) {
			Level.drawHighlight(this, camX, camY, 1, canvas);
		}
		// An unselected keeper always uses a plain run sheet picked by side and team index,
		// clipped to one frame row.
		if (isKeeper() && !selected) {
			teamIndex = team.getIndex();
			teamSide = team.getSide();
			MatchScreen.currentSheet = teamSide == 4 ? (teamIndex == 0 ? MatchScreen.team1RunUpSprite : MatchScreen.team2RunUpSprite) : (teamIndex == 0 ? MatchScreen.team1RunDownSprite : MatchScreen.team2RunDownSprite);
			// The ball is drawn before the sprite when facing upward (179 to 359) and after it
			// when facing downward, so it layers correctly.
			if (Pointer.isOwned() && Pointer.getOwner() == this && angle >= 179 && angle <= 359) {
				Pointer.draw(-camX, -camY, canvas);
			}
			drawX = posX - camX - MatchScreen.spriteFrameBounds[animRow][2];
			drawY = posY - camY - MatchScreen.spriteFrameBounds[animRow][3];
			// The clip shows one frame of the sheet; it is reset to the full screen after
			// painting.
			canvas.setClip(drawX, drawY + MatchScreen.screenScale, MatchScreen.screenWidth, MatchScreen.spriteFrameBounds[animRow][1]);
			MatchScreen.currentSheet.setFrame(frame >> 1);
			MatchScreen.currentSheet.setPosition(drawX, drawY);
			MatchScreen.currentSheet.paint(canvas);
			canvas.setClip(0, 0, MatchScreen.screenWidth, MatchScreen.screenHeight);
			if (angle >= 0 && angle <= 180 && Pointer.isOwned() && Pointer.getOwner() == this) {
				Pointer.draw(-camX, -camY, canvas);
			}
			return;
		}
		boolean z = throwing;
		int cy = camY;
		int cx = camX;
		Canvas g = canvas;
		int done;
		if (!z) {
			done = 0;
		} else {
			mirrored = false;
			// 357 is the pitch centre line used by startThrow too; the left half mirrors the
			// sheets.
			if (posX < 357) {
				mirrored = true;
				// Left half: 270 to 330 uses the high sheet, 330 to 30 the level sheet, 30 to 90
				// the low sheet. The right half uses 210 to 270, 150 to 210 and 90 to 150 for the
				// same three. The ball is drawn behind the body only with the high sheet.
				if (angle >= 270 && angle <= 330) {
					MatchScreen.currentSheet = selectImage(team.getIndex(), 2);
					offsetSign = 0;
				} else if (angle > 330 && angle <= 360 || angle >= 0 && angle <= 30) {
					MatchScreen.currentSheet = selectImage(team.getIndex(), 1);
					offsetSign = 1;
				} else if (angle > 30 && angle <= 90) {
					MatchScreen.currentSheet = selectImage(team.getIndex(), 0);
					offsetSign = 0;
				}
				ballBehind = angle >= 270 && angle <= 330;
			} else {
				mirrored = false;
				if (angle >= 90 && angle < 150) {
					MatchScreen.currentSheet = selectImage(team.getIndex(), 0);
					offsetSign = 0;
				} else if (angle >= 150 && angle < 210) {
					MatchScreen.currentSheet = selectImage(team.getIndex(), 1);
					offsetSign = 1;
				} else if (angle >= 210 && angle <= 270) {
					MatchScreen.currentSheet = selectImage(team.getIndex(), 2);
					offsetSign = 0;
				}
				ballBehind = angle >= 210 && angle <= 270;
			}
			// An owned ball is held half a frame above the player, and with the level sheet also
			// shifted by half a frame width.
			if (Pointer.isOwned()) {
				int px = posX - offsetSign * (MatchScreen.currentSheet.getFrameWidth() >> 1);
				Pointer.setPosition(px, posY - (MatchScreen.currentSheet.getFrameHeight() >> 1));
			}
			if (ballBehind) {
				Pointer.draw(-cx, -cy, g);
			}
			drawX = posX - cx - MatchScreen.spriteFrameBounds[11][2];
			drawY = posY - cy - (MatchScreen.currentSheet.getFrameHeight() >> 1);
			g.setClip(drawX, drawY + MatchScreen.screenScale, MatchScreen.currentSheet.getFrameWidth(), MatchScreen.currentSheet.getFrameHeight());
			MatchScreen.currentSheet.setMirrored(mirrored);
			MatchScreen.currentSheet.setFrame(0);
			MatchScreen.currentSheet.setPosition(drawX, drawY);
			MatchScreen.currentSheet.paint(g);
			g.setClip(0, 0, MatchScreen.screenWidth, MatchScreen.screenHeight);
			if (!ballBehind) {
				Pointer.draw(-cx, -cy, g);
			}
			done = 1;
		}
		if (done != 0) {
			return;
		}
		int cy2 = camY;
		int cx2 = camX;
		Canvas g2 = canvas;
		int kicked;
		// While chasing, eight 45-degree sectors pick the kick sheet and its animation row.
		// Sectors on one side reuse the sheets of the other side, mirrored. kickFrame selects the
		// frame.
		if (!chasing) {
			kicked = 0;
		} else {
			mirrored = false;
			MatchScreen.kickSprite.setMirrored(mirrored);
			if (angle >= 245 && angle < 290) {
				MatchScreen.kickSprite = team.getIndex() != 0 ? MatchScreen.team2ShootUpSprite : MatchScreen.team1ShootUpSprite;
				animRow = 5;
			} else if (angle >= 290 && angle < 335) {
				MatchScreen.kickSprite = team.getIndex() != 0 ? MatchScreen.team2ShootLeftUpSprite : MatchScreen.team1ShootLeftUpSprite;
				animRow = 9;
				mirrored = true;
			} else if (angle >= 335 && angle <= 360 || angle >= 0 && angle < 20) {
				MatchScreen.kickSprite = team.getIndex() != 0 ? MatchScreen.team2ShootLeftLowSprite : MatchScreen.team1ShootLeftLowSprite;
				animRow = 7;
				mirrored = true;
			} else if (angle >= 20 && angle < 65) {
				MatchScreen.kickSprite = team.getIndex() != 0 ? MatchScreen.team2ShootLeftDownSprite : MatchScreen.team1ShootLeftDownSprite;
				animRow = 8;
				mirrored = true;
			} else if (angle >= 65 && angle < 110) {
				MatchScreen.kickSprite = team.getIndex() != 0 ? MatchScreen.team2ShootDownSprite : MatchScreen.team1ShootDownSprite;
				animRow = 6;
			} else if (angle >= 110 && angle < 155) {
				MatchScreen.kickSprite = team.getIndex() != 0 ? MatchScreen.team2ShootLeftDownSprite : MatchScreen.team1ShootLeftDownSprite;
				animRow = 8;
			} else if (angle >= 155 && angle < 200) {
				MatchScreen.kickSprite = team.getIndex() != 0 ? MatchScreen.team2ShootLeftLowSprite : MatchScreen.team1ShootLeftLowSprite;
				animRow = 7;
			} else if (angle >= 200 && angle < 245) {
				MatchScreen.kickSprite = team.getIndex() != 0 ? MatchScreen.team2ShootLeftUpSprite : MatchScreen.team1ShootLeftUpSprite;
				animRow = 9;
			}
			drawX = posX - cx2 - MatchScreen.spriteFrameBounds[animRow][2];
			drawY = posY - cy2 - MatchScreen.spriteFrameBounds[animRow][3];
			g2.setClip(drawX, drawY + MatchScreen.screenScale, MatchScreen.screenWidth, MatchScreen.spriteFrameBounds[animRow][1]);
			MatchScreen.kickSprite.setMirrored(mirrored);
			MatchScreen.kickSprite.setFrame(kickFrame);
			TiledImage kick = MatchScreen.kickSprite;
			int kx = posX - cx2 - MatchScreen.spriteFrameBounds[animRow][2];
			kick.setPosition(kx, posY - cy2 - MatchScreen.spriteFrameBounds[animRow][3]);
			MatchScreen.kickSprite.paint(g2);
			g2.setClip(0, 0, MatchScreen.screenWidth, MatchScreen.screenHeight);
			kicked = 1;
		}
		if (kicked != 0) {
			return;
		}
		// Running pose: the ball is drawn first for angles 179 to 360 and last for 0 to 180. Eight
		// 45-degree sectors pick the sheet, and sectors facing right reuse the left sheets
		// mirrored.
		drawIfInRange(canvas, camX, camY, 179, 360);
		if (team.getIndex() == 0) {
			mirrored = false;
			if (angle > 23 && angle <= 68) {
				MatchScreen.currentSheet = MatchScreen.team1RunLeftDownSprite;
				animRow = 3;
				rowIndex = 3;
				mirrored = true;
			} else if (angle > 68 && angle <= 113) {
				MatchScreen.currentSheet = MatchScreen.team1RunDownSprite;
				animRow = 0;
				rowIndex = 0;
			} else if (angle > 113 && angle <= 158) {
				MatchScreen.currentSheet = MatchScreen.team1RunLeftDownSprite;
				animRow = 3;
				rowIndex = 3;
			} else if (angle > 158 && angle <= 203) {
				MatchScreen.currentSheet = MatchScreen.team1RunLeftLowSprite;
				animRow = 2;
				rowIndex = 2;
			} else if (angle > 203 && angle <= 248) {
				MatchScreen.currentSheet = MatchScreen.team1RunLeftUpSprite;
				animRow = 4;
				rowIndex = 4;
			} else if (angle > 248 && angle <= 293) {
				MatchScreen.currentSheet = MatchScreen.team1RunUpSprite;
				animRow = 1;
				rowIndex = 1;
			} else if (angle > 293 && angle <= 338) {
				MatchScreen.currentSheet = MatchScreen.team1RunLeftUpSprite;
				animRow = 4;
				rowIndex = 4;
				mirrored = true;
			} else {
				MatchScreen.currentSheet = MatchScreen.team1RunLeftLowSprite;
				animRow = 2;
				rowIndex = 2;
				mirrored = true;
			}
			// When idle, the shoot sheet is drawn with the sector's row index as its frame instead
			// of the running frame frame >> 1.
			idleNow = canIdle();
			if (idleNow) {
				MatchScreen.currentSheet = MatchScreen.team1ShootSprite;
			}
		} else {
			mirrored = false;
			if (angle > 23 && angle <= 68) {
				MatchScreen.currentSheet = MatchScreen.team2RunLeftDownSprite;
				animRow = 3;
				rowIndex = 3;
				mirrored = true;
			} else if (angle > 68 && angle <= 113) {
				MatchScreen.currentSheet = MatchScreen.team2RunDownSprite;
				animRow = 0;
				rowIndex = 0;
			} else if (angle > 113 && angle <= 158) {
				MatchScreen.currentSheet = MatchScreen.team2RunLeftDownSprite;
				animRow = 3;
				rowIndex = 3;
			} else if (angle > 158 && angle <= 203) {
				MatchScreen.currentSheet = MatchScreen.team2RunLeftLowSprite;
				animRow = 2;
				rowIndex = 2;
			} else if (angle > 203 && angle <= 248) {
				MatchScreen.currentSheet = MatchScreen.team2RunLeftUpSprite;
				animRow = 4;
				rowIndex = 4;
			} else if (angle > 248 && angle <= 293) {
				MatchScreen.currentSheet = MatchScreen.team2RunUpSprite;
				animRow = 1;
				rowIndex = 1;
			} else if (angle > 293 && angle <= 338) {
				MatchScreen.currentSheet = MatchScreen.team2RunLeftUpSprite;
				animRow = 4;
				rowIndex = 4;
				mirrored = true;
			} else {
				MatchScreen.currentSheet = MatchScreen.team2RunLeftLowSprite;
				animRow = 2;
				rowIndex = 2;
				mirrored = true;
			}
			idleNow = canIdle();
			if (idleNow) {
				MatchScreen.currentSheet = MatchScreen.team2ShootSprite;
			}
		}
		drawX = posX - camX - MatchScreen.spriteFrameBounds[animRow][2];
		drawY = posY - camY - MatchScreen.spriteFrameBounds[animRow][3];
		if (MatchScreen.currentSheet != null) {
			canvas.setClip(drawX, drawY + MatchScreen.screenScale, MatchScreen.spriteFrameBounds[animRow][0], MatchScreen.spriteFrameBounds[animRow][1]);
			MatchScreen.currentSheet.setMirrored(mirrored);
			MatchScreen.currentSheet.setFrame(idleNow ? rowIndex : frame >> 1);
			MatchScreen.currentSheet.setPosition(drawX, drawY);
			MatchScreen.currentSheet.paint(canvas);
			canvas.setClip(0, 0, MatchScreen.screenWidth, MatchScreen.screenHeight);
		}
		drawIfInRange(canvas, camX, camY, 0, 180);
	}

	/**
	 * Draws the ball only when this sprite owns it and its angle lies within the inclusive range.
	 */
	private void drawIfInRange(Canvas canvas, int camX, int camY, int minAngle, int maxAngle) {
		if (GameScreen.getBoard() != null) {
			if (angle >= minAngle && angle <= maxAngle && Pointer.isOwned() && Pointer.getOwner() == this) {
				Pointer.draw(-camX, -camY, canvas);
			}
		} else if (angle >= minAngle && angle <= maxAngle && Pointer.isOwned() && Pointer.getOwner() == this) {
			Pointer.draw(-camX, -camY, canvas);
		}
	}

	public final void paintMarker(Canvas canvas, int camX, int camY) {
		if (!selected) {
			return;
		}
		if (!ownsBall) {
			return;
		}
		// The subtraction binds before the shift, so this centres the bar: frame width 40 and bar
		// width 30 give an offset of 5.
		int half = MatchScreen.playerFrameWidth - MatchScreen.powerWidth >> 1;
		int bx = posX - camX - MatchScreen.playerHalfWidth + half;
		// Clipping the width to power reveals only the charged part of the bar image, drawn 5
		// pixels below the player.
		canvas.setClip(bx, posY - camY + 5, power, MatchScreen.powerHeight);
		GameImage powerImage = MatchScreen.powerImage;
		int px = posX - camX - MatchScreen.playerHalfWidth + half;
		powerImage.draw(canvas, px, posY - camY + 5);
		canvas.setClip(0, 0, MatchScreen.screenWidth, MatchScreen.screenHeight);
	}

	/**
	 * side is a team index and dir selects low (0), level (1) or high (2); any other dir returns
	 * null.
	 */
	private static TiledImage selectImage(int side, int dir) {
		if (side != 0) {
			if (dir == 2) {
				return MatchScreen.team2OverLeftHighSprite;
			}
			if (dir == 1) {
				return MatchScreen.team2OverLeftSprite;
			}
			if (dir == 0) {
				return MatchScreen.team2OverLeftDownSprite;
			}
		} else {
			if (dir == 2) {
				return MatchScreen.team1OverLeftHighSprite;
			}
			if (dir == 1) {
				return MatchScreen.team1OverLeftSprite;
			}
			if (dir == 0) {
				return MatchScreen.team1OverLeftDownSprite;
			}
		}
		return null;
	}

	public final int getPathIndex() {
		return pathIndex;
	}

	public final int getLastIndex() {
		return lastIndex;
	}

	public final void moveTo(int x, int y, boolean biased) {
		// Clears biasTarget, so setTargetBiased must set it after this call. autoAim is honoured
		// only when Constants.aimLevel is above 0.
		biasTarget = false;
		destX = x;
		destY = y;
		if (Constants.aimLevel > 0) {
			autoAim = biased;
			return;
		}
		autoAim = false;
	}

	/**
	 * Runs to the point without the aim bias.
	 */
	public final void setTarget(int x, int y) {
		moveTo(x, y, false);
	}

	public final void setTargetBiased(int x, int y, boolean biased) {
		moveTo(x, y, biased);
		// With biasTarget set, update uses Level.chaseSpeed instead of the run speed.
		biasTarget = true;
	}

	/**
	 * Like moveTo but also follows the given ball while it is loose, and leaves biasTarget
	 * unchanged.
	 */
	public final void chase(int x, int y, boolean biased, Pointer ball) {
		destX = x;
		destY = y;
		followedBall = ball;
		if (Constants.aimLevel > 0) {
			autoAim = biased;
			return;
		}
		autoAim = false;
	}

	public final boolean isKeeper() {
		if (type == 1) {
			return true;
		}
		return false;
	}

	/**
	 * Types form groups of five: A 2-6, B 7-11, C 12-16, D 17-21, E 22-26; type 1 is the keeper.
	 */
	private boolean isGroupE() {
		if (type > 21 && type <= 26) {
			return true;
		}
		return false;
	}

	private boolean isGroupA() {
		if (type > 1 && type < 7) {
			return true;
		}
		return false;
	}

	private boolean isGroupB() {
		if (type > 6 && type < 12) {
			return true;
		}
		return false;
	}

	private boolean isGroupC() {
		if (type > 11 && type < 17) {
			return true;
		}
		return false;
	}

	private boolean isGroupD() {
		if (type > 16 && type < 22) {
			return true;
		}
		return false;
	}

	/**
	 * 3 for the first or last type of a group of five, 2 for every other type.
	 */
	public final int getKind() {
		if (!horizontal) {
			if (!vertical) {
				return 2;
			}
		}
		return 3;
	}

	public final boolean isInShootingZone() {
		// Side 2 shoots from rows beyond 12, other sides from rows below 2; both need a column
		// from 3 to 11.
		if (team.getSide() == 2) {
			if (gridY > 12) {
				if (gridX > 2) {
					if (gridX < 12) {
						return true;
					}
				}
			}
		} else {
			if (gridY < 2) {
				if (gridX > 2) {
					if (gridX < 12) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Scores a pairing by group: for example, group A against group E gives 10, and against C
	 * gives 5. Types outside all groups score 0.
	 */
	public final int getPriority(Sprite other) {
		if (isGroupA()) {
			if (other.isGroupA()) {
				return 0;
			}
			if (other.isGroupB()) {
				return 0;
			}
			if (other.isGroupC()) {
				return 5;
			}
			if (other.isGroupD()) {
				return 5;
			}
			if (other.isGroupE()) {
				return 10;
			}
			if (other.isKeeper()) {
				return 0;
			}
		} else if (isGroupB()) {
			if (other.isGroupA()) {
				return 0;
			}
			if (other.isGroupB()) {
				return 0;
			}
			if (other.isGroupC()) {
				return 5;
			}
			if (other.isGroupD()) {
				return 5;
			}
			if (other.isGroupE()) {
				return 10;
			}
			if (other.isKeeper()) {
				return 0;
			}
		} else if (isGroupC()) {
			if (other.isGroupA()) {
				return 0;
			}
			if (other.isGroupB()) {
				return 0;
			}
			if (other.isGroupC()) {
				return 0;
			}
			if (other.isGroupD()) {
				return 5;
			}
			if (other.isGroupE()) {
				return 10;
			}
			if (other.isKeeper()) {
				return 0;
			}
		} else if (isGroupD()) {
			if (other.isGroupA()) {
				return 0;
			}
			if (other.isGroupB()) {
				return 0;
			}
			if (other.isGroupC()) {
				return 0;
			}
			if (other.isGroupD()) {
				return 5;
			}
			if (other.isGroupE()) {
				return 10;
			}
			if (other.isKeeper()) {
				return 0;
			}
		} else if (isGroupE()) {
			if (other.isGroupA()) {
				return 0;
			}
			if (other.isGroupB()) {
				return 0;
			}
			if (other.isGroupC()) {
				return 5;
			}
			if (other.isGroupD()) {
				return 10;
			}
			if (other.isGroupE()) {
				return 10;
			}
			if (other.isKeeper()) {
				return 0;
			}
		} else if (isKeeper()) {
			if (other.isGroupA()) {
				return 0;
			}
			if (other.isGroupB()) {
				return 0;
			}
			if (other.isGroupC()) {
				return 5;
			}
			if (other.isGroupD()) {
				return 10;
			}
			if (other.isGroupE()) {
				return 10;
			}
			if (other.isKeeper()) {
				return 0;
			}
		}
		return 0;
	}

	/**
	 * While frozen, update neither moves the sprite nor advances its run frame.
	 */
	public final void freeze() {
		frozen = true;
	}

	public final void unfreeze() {
		frozen = false;
	}

	/**
	 * Throw side is chosen by the centre line at x 357; the sprite is frozen so update does not
	 * move it.
	 */
	public final void startThrow() {
		throwing = true;
		throwSide = posX < 357 ? 0 : 1;
		tilt = 0;
		if (throwSide == 0) {
			rotation = 0;
			angle = 0;
		} else {
			rotation = 180;
			angle = 180;
		}
		int[] out = dirVec;
		int x = posX;
		int y = this.posY;
		// The facing set above is replaced by the angle of the vector toward the centre line at
		// the same height.
		MathUtil.vectorTowards(out, x, y, 357, this.posY);
		angle = MathUtil.angleOf(dirVec[1], dirVec[0]);
		dirX = dirVec[0];
		dirY = dirVec[1];
		frozen = true;
	}

	public final void stopThrow() {
		throwing = false;
		// Unfreezes too, including a freeze set by freeze before the throw.
		frozen = false;
	}

	public final void resetPower() {
		power = 0;
	}

	/**
	 * Read by update once an unselected sprite reaches its target; fire sets it on a pass receiver
	 * to the ball point.
	 */
	public final void setFacePoint(int faceX, int faceY) {
		this.faceX = faceX;
		this.faceY = faceY;
	}
}
