package sk.minotra.soccer;

import platform.device.DeviceInfo;
import platform.graphics.Canvas;

public final class Level {
	private static int screenWidth = DeviceInfo.getInstance().getDisplay().getCurrent().getWidth(),
			screenHeight = DeviceInfo.getInstance().getDisplay().getCurrent().getHeight();
			
	public static int hudFrame, bannerFrame, shieldFrame, dotFrame, iconFrame, markerFrame;
	
	private static int [] scrollDelta;
	static {
		scrollDelta = new int[2];
	}
	public static int cameraX = 0,
	cameraY = 0;
	private static int scrollXScaled = 0,
	scrollYScaled = 0,
	initialAngle = 357,
	initialRadius = 595;
	public static int mapWidth, mapHeight;
	
	private static int sampleCount = 0;
	private  int laneASamples[] = new int[22];
	private  int laneBSamples[] = new int[22];
	
	private static boolean hitA = false, alertActive = false, cautionActive = false;
	
	private static int offsetX, offsetY;
	private  int edgeTable[][] = {
			{0, 0,           715, 0},
			{715, 0,         715, 1191},
			{715, 1191,      0, 1191},
			{0, 1191,        0, 0},
			{0, 1191 / 2,	715, 1191 / 2} 
	};
	
	private Track laneA;
	private Track laneB;
	private Barrier leftBarrier, rightBarrier;
	private static Pointer player;
	private int targetIndex = -1;
	private Sprite targetUnit; 
	private static int pickIndex = -1;
	private int [] sortedIndices = new int [11];
	private int [] sortedDistances = new int [11];
	
	private static int[] columnOffsets = { 0, 6, 12 },
	columnSpans   = { 8, 0, 8 };
	private int [] polyX = new int [3], polyY = new int [3];
	private int bobPhase = 0, bobStep = 1;
	
	private int pulseX, pulseY, pulseSide, idleTicks;
	private int [] lastOrder = new int [3];
	private boolean orderValid = false;
	private boolean readyFlag = false;
	private boolean pendingFlag = false;
	private int gridOffsetX, gridOffsetY;
	private Track groupA, groupB;
	
	private int hitChance = 0;
	
    private static int tileHalf = 12;
    private Sprite selectedUnit;
    private Track laneBRef;
    private Track laneARef;
    private static int selectedX, selectedY;
    private int targetScreenX, targetScreenY, rowY;
	private int gridColumns = 0;

	private static byte[][] gridBytesA;
	private static byte[][] gridBytesB;
	static {
    	gridBytesA = new byte[11][3];
    	gridBytesB = new byte[11][3];
    }
    private static int playerSampleX, playerSampleY;
	
	private int trailX;
	private static int bannerY = 0;
	private static boolean leftVisible = false, rightVisible = false;
	private int leftEdge = 0, rightEdge = 0;
	private static int[] angleOffsets = { -30, 0, 30 };
    private static int [] polyXBuf, polyYBuf; 
    static {
    	polyXBuf = new int[3];
    	polyYBuf = new int[3];
    }
    
	public final void clearPending() {
		pendingFlag = false;
	}

	public Level() {
		initTables();
		laneA = new Track(0, 4, this, TeamConfig.firstTeam);
	    laneB = new Track(1, 2, this, TeamConfig.secondTeam);
	    // Both barriers are centred horizontally on the 715-wide pitch: (715 - 7 goal tiles)/2.
	    // The right one sits at y 1112.
	    leftBarrier = new Barrier(0 + ((715 - 7 * Constants.goalTileWidth) >> 1), 0, true);
	    rightBarrier = new Barrier(0 + ((715 - 7 * Constants.goalTileWidth) >> 1), 1112, false);
	    // Uses mapWidth and mapHeight, so initTables must run first.
	    player = new Pointer(mapWidth >> 1, mapHeight >> 1, this);
	    offsetX = -Constants.topBoardHeight * 5;
	    offsetY = 1191 + (Constants.bottomBoardHeight << 2);
	    initFrames();
	    // One extra row covers the partial tile exposed by the scroll offset.
	    gridColumns = Constants.viewHeight / Constants.grassTileHeight;
	    gridColumns++;
	}
	
	public static void initFrames() {
		hudFrame = 12;
		bannerFrame = 10;
		shieldFrame = 7;
		dotFrame = 6;
		iconFrame = 9;
		markerFrame = 8;
	}
	
	public static int getOffsetX() {
		return offsetX;
	}
	
	public static int getOffsetY() {
		return offsetY;
	}
	
	public final Barrier getLeftBarrier() {
		return leftBarrier;
	}
	
	public final Barrier getRightBarrier() {
		return rightBarrier;
	}
	
	public final void update(int delta) {
		Track pick;
		Track other;
	    laneA.update(false, false, delta);
	    laneB.update(false, false, delta);
	    player.update();

		if (!Pointer.isHeld() && Pointer.getSpeed() <= 10) {
			laneA.getActivePlayer().chase(Pointer.getX(), Pointer.getY(), true, player);
			laneB.getActivePlayer().chase(Pointer.getX(), Pointer.getY(), true, player);
	    }

	    // hitA, alertActive and cautionActive are recomputed every update, so their getters
	    // describe only the last frame.
	    hitA = false;
	    // On a barrier hit, groupB is the team chosen by laneA's direction (2 here, 4 for the
	    // right barrier) and is set to mode 1; groupA receives the same choice.
	    if (leftBarrier.collides(Pointer.getX(), Pointer.getY(), Pointer.getZ(), Constants.ballRadius)) {
          if (laneA.getDirection() == 2) {
            pick = laneB;
          } else {
            pick = laneA;
          }
          groupB = pick;
          if (laneA.getDirection() == 2) {
            other = laneB;
          } else {
            other = laneA;
          }
          groupA = other;
          groupB.setMode(1);
          hitA = true;
	    }
	    if (rightBarrier.collides(Pointer.getX(), Pointer.getY(), Pointer.getZ(), Constants.ballRadius)) {
          if (laneA.getDirection() == 4) {
            pick = laneB;
          } else {
            pick = laneA;
          }
          groupB = pick;
          if (laneA.getDirection() == 4) {
            other = laneB;
          } else {
            other = laneA;
          }
          groupA = other;
          groupB.setMode(1);
          hitA = true;
	    }

	    alertActive = false;
	    cautionActive = false;
	    // Caution and alert only apply while the ball is outside the barrier's left..right span
	    // and no barrier was hit this frame.
	    if (Pointer.getX() < leftBarrier.getLeftX() || Pointer.getX() > leftBarrier.getRightX()) {
	    	if (player.isCautionState() && !hitA) {
	    		cautionActive = true;
	    	}
	    	if (Pointer.isAlertState() && !hitA) {
	    		alertActive = true;
	    	}
	    }
	    
	    // pickup distance scales with the screen resolution
	    if (screenWidth == 240) {
	    	tileHalf = 12;
	    } else if (screenWidth == 480) {
	    	tileHalf = 24;
	    }
		// Tackle check: after 20 ticks of one outfield player holding the ball, opponents on the
		// same cell get a chance to take it. Keepers are excluded as holders.
		if ((Pointer.getOwner() != null) && !Pointer.getOwner().isKeeper()) {
			idleTicks ++;
			if (idleTicks >= 20) {
				pulseX = Pointer.getTargetCol();
			    pulseY = Pointer.getTargetRow();
			    pulseSide = Pointer.getOwner().getTeam().getSide();
			    if (pulseSide == 0) {
			    	// Side 0's chance rises with skills[2], the other side's falls with skills[4],
			    	// 5 points per skill step; compared against random(100) below.
			    	hitChance = GameState.interceptChanceSideA + 5 * TeamConfig.skills[2];
			    } else {
			    	hitChance = GameState.interceptChanceSideB - 5 * TeamConfig.skills[4];
			    }
			    // Scans the opposing team from index 10 down; the scan stops at the first inactive
			    // sprite of side 0.
			    for (int i = 10; i >= 0; i--) {
			    	Sprite candidate;
			        if (pulseSide == 0) {
			        	candidate = laneB.getSprite(i);
			        } else {
			        	candidate = laneA.getSprite(i);
			        } 
			        if ((candidate.getTeam().getSide() == 0) && !(candidate.isActive())) {
			        	break;
			        }
			        if ((candidate.getCol() != pulseX) || (candidate.getRow() != pulseY)) {
			        	continue;
			        }
			        // A keeper always takes the ball when close, with a horizontal reach twice
			        // tileHalf; other players need a random roll under hitChance and a square
			        // reach of tileHalf.
			        if (candidate.isKeeper()) {
			        	if (Math.abs(candidate.getX() - Pointer.getX()) < (tileHalf << 1) &&
			        			Math.abs(candidate.getY() - Pointer.getY()) < tileHalf)  {
			        		// idleTicks resets on any close contact, even a failed roll, so the
			        		// next try waits another 20 ticks.
			        		idleTicks = 0;
			        		Pointer.getOwner().setControlling(false);
						    Pointer.getOwner().setKicking(false);
						    player.setOwner(candidate);
					        break;
			        	}
			        } else if (Math.abs(candidate.getX() - Pointer.getX()) < tileHalf &&
			          Math.abs(candidate.getY() - Pointer.getY()) < tileHalf) {
	    		        idleTicks = 0;
	    		        if (MathUtil.random(100) < hitChance) {
		    		        Pointer.getOwner().setControlling(false);
						    Pointer.getOwner().setKicking(false);
						    player.setOwner(candidate);
		    		    }
	    			}
			    }
	        }
		}
 
		targetScreenX = cameraX + (screenWidth >> 1);
	    targetScreenY = cameraY + (screenHeight >> 1);
	    // Within 16 pixels of the ball the camera snaps to centre it exactly, which stops the
	    // eased step from oscillating around the target.
	    if (Math.abs(targetScreenX - Pointer.getX()) < 16 && 
	    		Math.abs(targetScreenY - Pointer.getY()) < 16) {
	    		cameraX = Pointer.getX() - (screenWidth >> 1);
	    		cameraY = Pointer.getY() - (screenHeight >> 1);
	    } else {
	    		// Far from the ball the camera eases toward it: the step is added in 10-bit fixed
	    		// point scaled by 64, so each frame moves about scrollDelta/16 pixels, e.g. a step
	    		// of 32 gives 2 pixels.
	    		MathUtil.computeStep(scrollDelta, targetScreenX, targetScreenY, Pointer.getX(), Pointer.getY());
	    		// Shifting into 10-bit fixed point before adding keeps fractional precision for
	    		// the step; the result is truncated back to whole pixels.
	    		scrollXScaled = cameraX << 10;
	    		scrollYScaled = cameraY << 10;
	    		scrollXScaled += scrollDelta[0] << 6;
	    		scrollYScaled += scrollDelta[1] << 6;
	    		cameraX = (scrollXScaled >> 10);
	    		cameraY = (scrollYScaled >> 10);
	    }
	    
	    // Order matters: samples, grid offset and banner edges must use this frame's camera before
	    // drawScene reads them.
	    updateSamples();
	    computeGridOffset(cameraX, cameraY);
	    computeEdges(cameraX);
	    updateTiles();
	}
	
	public final Track getCurrentGroup() {
	    return groupA;
	}

	public final void setCurrentGroup(Track group) {
	    groupA = group;
	}
	
	public final boolean isReady() {
	    return readyFlag;
	}
				
	public static int getSelectedX() {
	    return selectedX;
	}

	public static int getSelectedY() {
	    return selectedY;
	}
	
	public final Track getGroupB() {
	    return laneARef;
	}

	public final Track getGroupA() {
	    return laneBRef;
	}

	public final Sprite getSelectedUnit() {
	    return selectedUnit;
	}

	public final void handleEvent(boolean b, Sprite p1, Sprite p2) {
	    readyFlag = false;
	}

	public static void setAlertA(boolean b) {
		cautionActive = false;
	}
	
	public static void setAlertB(boolean b) {
		cautionActive = false;
	}
	
	public static boolean isWarning() {
		return alertActive;
	}
	
	public static boolean isCaution() {
		return cautionActive;
	}
	
	public static boolean isHit() {
		return hitA;
	}

	public static void centerOnBase() {
		cameraX = 357 - (screenWidth >> 1);
		cameraY = 595 - (screenHeight >> 1);
	}
	
	public static void centerOnPlayer() {
		cameraX = Pointer.getX() - (screenWidth >> 1);
		cameraY = Pointer.getY() - (screenHeight >> 1);
	}
	
	public static void focusLeft() {
		cameraX = Pointer.getX() - 25;
		cameraY = Pointer.getY() - screenHeight + 25;
	}
	
	public static void focusRight() {
		cameraX = Pointer.getX() - screenWidth + 25;
		cameraY = Pointer.getY() - screenHeight + 25;
	}
	
	public static void focusBottomLeft() {
		cameraX = Pointer.getX() - Constants.focusMargin;
		cameraY = Pointer.getY() - Constants.playerHeight - Constants.hudHeight - 10;
	}
	
	public static void focusBottomRight() {
		cameraX = Pointer.getX() - screenWidth + Constants.focusMargin;
		cameraY = Pointer.getY() - Constants.playerHeight - Constants.hudHeight - 10;
	}
		
	public static void scrollLeft() {
		cameraX = Pointer.getX() - screenWidth + Constants.focusMargin;
	}
	
	public static void scrollRight() {
		cameraX = Pointer.getX() - Constants.focusMargin;
	}
	
	public static Pointer getPlayer() {
	    return player;
	}
	
	/**
	 * Draws an edge-of-screen triangle pointing toward the target unit when the ball is more than
	 * half a screen away on either axis; returns early when both axes are within that range.
	 */
	public final void drawArrows(Canvas canvas, int x, int y, int group) {
		canvas.setClip(0, 0, screenWidth, screenHeight);
	    int dx = Pointer.getX() - x;
	    int dy = Pointer.getY() - y + Constants.hudHeight;
	    int absDx = Math.abs(dx);
	    int absDy = Math.abs(dy);
	    if ((absDx < (screenWidth >> 1)) && (absDy < (screenHeight >> 1))) {
	        return;
	    }

	    if ((absDx -= (screenWidth >> 1)) < 0) {
	        absDx = 0;
	    }
	    if ((absDy -= (screenHeight >> 1)) < 0) {
	        absDy = 0;
	    }

	    for (int i = 0; i < 3; i++) {
	        // The arrow goes on the top or bottom edge when the vertical overshoot is larger,
	        // otherwise on a side; position is clamped so the triangle stays on screen.
	        if (absDx < absDy) {
	          if (dy > 0) {
	            polyX[i] = columnOffsets[i] + Math.max(0, Math.min(x - cameraX, screenWidth - 8));
	            polyY[i] = columnSpans[i];
	          }
	          else {
	            polyX[i] = columnOffsets[i] + Math.max(0, Math.min(x - cameraX, screenWidth - 8));
	            polyY[i] = screenHeight - 1 - columnSpans[i];
	          }
	        } else if (dx > 0) {
	        	polyX[i] = columnSpans[i];
	            polyY[i] = columnOffsets[i] + Math.max(0, Math.min(y - cameraY, screenHeight - 4));
	        } else {
	        	polyX[i] = screenWidth - 1 - columnSpans[i];
	            polyY[i] = columnOffsets[i] + Math.max(0, Math.min(y - cameraY, screenHeight - 4));
	        }
	    }
	    if (dy > 0) {
	    	polyY[0] += Constants.hudHeight;
	    	polyY[1] += Constants.hudHeight;
	    	polyY[2] += Constants.hudHeight;
	    }
	    if (group == 0) {
	    	canvas.setColor(0xFF);
	    } else {
	    	canvas.setColor(0x00AAAAAA);
	    }
	    canvas.fillPolygon(polyX, polyY);
	}
	  
	/**
	 * Offsets are kept in (-tileSize, 0] so the grass tiling always starts at or left/above the
	 * screen edge, including for negative origins where % returns a negative value.
	 */
	public final void computeGridOffset(int originX, int originY) {
		gridOffsetX = -(originX % Constants.grassTileWidth);
		if (gridOffsetX > 0) {
			gridOffsetX -= Constants.grassTileWidth;
		}
		gridOffsetY = -(originY % Constants.grassTileHeight);
		if (gridOffsetY > 0) { 
			gridOffsetY -= Constants.grassTileHeight;
		}
	}

	/**
	 * Draws gridColumns+1 rows of two grass tiles, enough to cover the view after the sub-tile
	 * offset.
	 */
	public final void drawField(Canvas canvas, int originX, int originY) {
		rowY = gridOffsetY;
		for (int rows = gridColumns; rows >= 0; rows--) {
			int row = rowY;
			Constants.grassTile.draw(canvas, gridOffsetX, row);
			Constants.grassTile.draw(canvas, gridOffsetX + Constants.grassTileWidth, row);
			rowY += Constants.grassTileHeight;
		}  

		if (GameState.state != 16 && GameState.state != 9) {
			Constants.ballShadow.draw(canvas, (Pointer.getX() - originX) - Constants.ballShadowOffsetX, (Pointer.getY() - originY) - Constants.ballShadowOffsetY);
		}
		
		canvas.setColor(0xFFFFFF);
	    for (int i = edgeTable.length - 1; i >= 0; i--) {
	    	canvas.drawLine(edgeTable[i][0] - originX, 
	    			edgeTable[i][1] - originY,
	    				edgeTable[i][2] - originX,
	    					edgeTable[i][3] - originY);
	    }
	    
	    Constants.centerCircle.setFrame(0);
		Constants.centerCircle.setPosition(Constants.centerCircleX - originX, Constants.centerCircleY - originY);
        Constants.centerCircle.paint(canvas);
        Constants.centerCircle.setFrame(1);
        Constants.centerCircle.setPosition(Constants.centerCircleX - originX, Constants.centerCircleY + Constants.centerCircleHalfHeight - originY);
        Constants.centerCircle.paint(canvas);
        
	    Constants.cornerArc.setFrame(0);
		Constants.cornerArc.setPosition(-originX, -originY);
        Constants.cornerArc.paint(canvas);
        Constants.cornerArc.setFrame(1);
        Constants.cornerArc.setPosition(-originX + 715 - Constants.cornerArcWidth, -originY);
        Constants.cornerArc.paint(canvas);
        Constants.cornerArc.setFrame(2);
        Constants.cornerArc.setPosition(-originX, -originY + 1191 - Constants.cornerArcHeight);
        Constants.cornerArc.paint(canvas);
        Constants.cornerArc.setFrame(3);
        Constants.cornerArc.setPosition(-originX + 715 - Constants.cornerArcWidth, -originY + 1191 - Constants.cornerArcHeight);
        Constants.cornerArc.paint(canvas);
        
	    Constants.cornerFlag.setFrame(1);
		Constants.cornerFlag.setPosition(-originX, -originY - Constants.cornerFlagHeight);
	    Constants.cornerFlag.paint(canvas);
        Constants.cornerFlag.setFrame(1);
        Constants.cornerFlag.setPosition(-originX, 1191 - originY - Constants.cornerFlagHeight);
        Constants.cornerFlag.paint(canvas);
        Constants.cornerFlag.setFrame(1);
        Constants.cornerFlag.setPosition(715 - originX, 1191 - originY - Constants.cornerFlagHeight);
        Constants.cornerFlag.paint(canvas);
        Constants.cornerFlag.setFrame(1);
        Constants.cornerFlag.setPosition(715 - originX, -originY - Constants.cornerFlagHeight);
        Constants.cornerFlag.paint(canvas);
	}
	
	/**
	 * Scales each player's pitch position (715 by 1191) to radar size, clamping negatives to 0
	 * because off-pitch players would produce negative coordinates. Highlighted players get value
	 * 4, others 2.
	 */
	public final void updateTiles() {
		for (int i = 10; i >= 0; i--) {
			gridBytesA[i][0] = (byte)(laneA.getSprite(i).getX() * Constants.radarWidth / 715);
			gridBytesA[i][1] = (byte)(laneA.getSprite(i).getY() * Constants.radarHeight / 1191);
			gridBytesA[i][2] = (byte)(laneA.getSprite(i).isHighlighted() ? 4 : 2);
			if (gridBytesA[i][0] < 0) {
				gridBytesA[i][0] = 0;
			}
			if (gridBytesA[i][1] < 0) {
				gridBytesA[i][1] = 0;
			}
			
			gridBytesB[i][0] = (byte)(laneB.getSprite(i).getX() * Constants.radarWidth / 715);
			gridBytesB[i][1] = (byte)(laneB.getSprite(i).getY() * Constants.radarHeight / 1191);
			gridBytesB[i][2] = (byte)(laneB.getSprite(i).isHighlighted() ? 4 : 2);
			if (gridBytesB[i][0] < 0) {
				gridBytesB[i][0] = 0;
			}
			if (gridBytesB[i][1] < 0) {
				gridBytesB[i][1] = 0;
			}
		}
		// -99 parks the ball icon off the radar while a player holds the ball.
		playerSampleX = playerSampleY = -99;
		if (!Pointer.isHeld()) {
			playerSampleX = Pointer.getX() * Constants.radarWidth / 715;
	        playerSampleY = Pointer.getY() * Constants.radarHeight / 1191;
		}
	}
	
	/**
	 * Builds 22 (Y, tagged index) pairs, two per loop pass, and sorts the tags by Y for
	 * back-to-front drawing. laneB indices get +100 so drawScene can tell the teams apart, e.g.
	 * laneB sprite 3 is stored as 103.
	 */
	public final void updateSamples() {
	    int laneSampleCount;
	    sampleCount = 0;
	    for (laneSampleCount = 10; laneSampleCount >= 0; laneSampleCount--) {
	      laneASamples[sampleCount] = GameState.getLevel().laneA.getSprite(laneSampleCount).getY();
	      laneBSamples[sampleCount] = GameState.getLevel().laneA.getSprite(laneSampleCount).getNumber();
	      sampleCount++;
	      laneASamples[sampleCount] = GameState.getLevel().laneB.getSprite(laneSampleCount).getY();
	      laneBSamples[sampleCount] = (GameState.getLevel().laneB.getSprite(laneSampleCount).getNumber() + 100);
	      sampleCount++;
	    }
	    // Sorts by the laneASamples Y values; the 0..21 range covers all 22 entries written above.
	    MathUtil.sortByKeys(laneBSamples, laneASamples, 0, 21);
	}
	  
	/**
	 * Top boards are skipped once the camera has scrolled below the pitch's top edge.
	 */
	private void drawAds(Canvas canvas, boolean top) {
		trailX = Constants.boardStartX;
		if (top) {
			if (cameraY > 0) {
				return;
			}
			for (int ads = Constants.boardCount; ads > 0; ads--) {
				Constants.topBoard.draw(canvas, trailX - cameraX, offsetX - cameraY);
				trailX += Constants.topBoardSpacing;
			}
		} else {
			for (int ads = Constants.boardCount; ads > 0; ads--) {
				Constants.bottomBoard.draw(canvas, trailX - cameraX, offsetY - cameraY);
				trailX += Constants.bottomBoardSpacing;
			}
		}
	}

	/**
	 * Banners sit 40 pixels outside the pitch's 715-wide span; each side is drawn only while its
	 * edge is on screen.
	 */
	public final void computeEdges(int originX) {
		leftEdge = -40 - Constants.sideBannerWidth - originX;
		rightEdge = 715 - originX + 40;
		if (leftEdge < -Constants.sideBannerWidth) {
			leftVisible = false;
		} else {
			leftVisible = true;
		}
		if (rightEdge > Constants.viewWidth) {
			rightVisible = false;
		} else {
			rightVisible = true;
		}
	}
	
	private void drawDividers(Canvas canvas, boolean left) {
		bannerY = Constants.sideBannerStartY;
		if (left) {
			if (leftVisible) {
				for (int y = Constants.sideBannerCount; y > 0; y--) {
					Constants.sideBanner.setFrame(0);
					Constants.sideBanner.setPosition(leftEdge, bannerY - cameraY);
					Constants.sideBanner.paint(canvas);
				    bannerY += Constants.sideBannerSpacing;
				}
			}
		} else {
			if (rightVisible) {
				for (int y = Constants.sideBannerCount; y > 0; y--) {
		            Constants.sideBanner.setFrame(1);
					Constants.sideBanner.setPosition(rightEdge, bannerY - cameraY);
					Constants.sideBanner.paint(canvas);
		            bannerY += Constants.sideBannerSpacing;
				}
			}
		}
	}
	
	/**
	 * Order sets depth: field, far banner, top ads and barrier backs, then ball below player
	 * height, players by Y, ball above player height, near banner, barrier fronts and bottom ads,
	 * then HUD overlays.
	 */
	public final void drawScene(Canvas canvas) {
	    drawField(canvas, cameraX, cameraY);

	    drawDividers(canvas, true);
	    drawAds(canvas, true);
	    leftBarrier.drawBack(canvas, cameraX, cameraY); 
	    rightBarrier.drawBack(canvas, cameraX, cameraY); 
	    drawMarker(canvas, GameState.getLevel().targetUnit, cameraX, cameraY);
	    if (!Pointer.isHeld() && Pointer.getZ() < Constants.playerHeight) {
	      Pointer.draw(-cameraX, -cameraY, canvas);
	    }
	  
	    // laneBSamples holds sprite indices sorted by screen Y, so players lower on the field
	    // paint over those above; values below 100 belong to laneA, 100 and up to laneB with 100
	    // subtracted.
	    for (int i = 0; i < 22; i++) {
	      if (laneBSamples[i] < 100) {
	    	GameState.getLevel().laneA.getSprite(laneBSamples[i]).draw(canvas, cameraX, cameraY);
	      } else {
	        GameState.getLevel().laneB.getSprite(laneBSamples[i] - 100).draw(canvas, cameraX, cameraY);
	      }
	    }
	    if (!Pointer.isHeld() && Pointer.getZ() >= Constants.playerHeight) {
	        Pointer.draw(-cameraX, -cameraY, canvas);
	    }

	    drawDividers(canvas, false);
	    if (targetUnit != null) {
	      drawArrows(canvas, targetUnit.getX(), targetUnit.getY(), 0);
	    }
	    leftBarrier.drawFront(canvas, cameraX, cameraY);
	    rightBarrier.drawFront(canvas, cameraX, cameraY);
	    drawAds(canvas, false);
	     
	    // bobPhase swings roughly between -1 and 6 as bobStep flips, giving the owner arrow a
	    // small vertical bounce.
	    bobPhase += bobStep;
	    if (bobPhase > 5) {
	    	bobStep = -bobStep;
	    }
	    if (bobPhase < 0) {
	    	bobStep = -bobStep;
	    }
	    
	    if (Pointer.isHeld()) {
	      Constants.ownerArrow.draw(canvas, 
	    		  Pointer.getOwner().getX() - cameraX - (Constants.ownerArrowWidth >> 1), 
	    		  Pointer.getOwner().getY() - cameraY - Constants.playerHeight + bobPhase);
	    }
	    
	    // draw mini field
	    int shiftX = Constants.radarMargin >> 2;
	    int shiftY = Constants.hudHeight + (Constants.radarMargin >> 2);
	    if (GameState.state != 14 &&
	    		GameState.state != 16) {
	    	Constants.radarBackground.draw(canvas, shiftX , shiftY);
	    	for (int i = 10; i >= 0; i--) {
	    		Constants.radarDot.setFrame(0);
			    Constants.radarDot.setPosition(shiftX + gridBytesA[i][0], shiftY + gridBytesA[i][1]);
				Constants.radarDot.paint(canvas);
				Constants.radarDot.setFrame(1);
			    Constants.radarDot.setPosition(shiftX + gridBytesB[i][0], shiftY + gridBytesB[i][1]);
				Constants.radarDot.paint(canvas);
			}
		    Constants.icons.setFrame(2);
		    Constants.icons.setPosition(playerSampleX + shiftX, playerSampleY + shiftY);
			Constants.icons.paint(canvas);
	    }
        if (targetUnit != null) {
			targetUnit.drawOverlay(canvas, cameraX, cameraY);
		}
	}

	  public static void drawHighlight(Sprite unit, int x, int y, int t, Canvas canvas) {
			Constants.selectionRing.setFrame(1);
            Constants.selectionRing.setPosition((unit.getX() - x) - (Constants.selectionRingWidth >> 1),
            		 unit.getY() - y + unit.getHeightOffset() - ((4 * Constants.selectionRingHeight) / 5));
	    	Constants.selectionRing.paint(canvas);
	  }

	/**
	 * Draws the selection ring and a yellow triangle pointing along the unit's angle, spread 30
	 * degrees each side; sin and cos are in 8-bit fixed point, and the middle point reaches
	 * further by pointerTipLength.
	 */
	public static void drawMarker(Canvas canvas, Sprite unit, int originX, int originY) {
		if (unit == null) {
		      return;
		}
	    Constants.selectionRing.setFrame(0);
	    Constants.selectionRing.setPosition((unit.getX() - originX) - (Constants.selectionRingWidth >> 1), 
	  				   (unit.getY() - originY) + unit.getHeightOffset() - (Constants.selectionRingHeight / 2) - Constants.selectionLift);
	    Constants.selectionRing.paint(canvas);
	    for (int i = 0; i < angleOffsets.length; i++) {
	      int angle = angleOffsets[i] + unit.getAngle();
	      if (i == 1) {
	        polyXBuf[(1)] = ((unit.getX() - originX) + ((MathUtil.cos(angle) * (Constants.pointerRadiusX + Constants.pointerTipLength)) >> 8));
	        polyYBuf[(1)] = ((unit.getY() - originY) + unit.getHeightOffset() - Constants.selectionLift + 
	        		((MathUtil.sin(angle) * (Constants.pointerRadiusY + Constants.pointerTipLength)) >> 8));
	      } else {
	        polyXBuf[(i)] = ((unit.getX() - originX) + ((MathUtil.cos(angle) * Constants.pointerRadiusX) >> 8));
	        polyYBuf[(i)] = ((unit.getY() - originY) + unit.getHeightOffset() - Constants.selectionLift + 
	        		((MathUtil.sin(angle) * Constants.pointerRadiusY) >> 8));
	      }
	    }
	    canvas.setColor(16776960);
	    canvas.fillPolygon(polyXBuf, polyYBuf);
	}
	
	public final Track getLaneA() {
		return laneA;
	}
	
	public final Track getLaneB() {
		return laneB;
	}
	
	/**
	 * Rotates the pitch corner table and the start point by angle 0, then moves the table so its
	 * first corner sits at (0,0). mapWidth and mapHeight are taken after rotation and before the
	 * shift.
	 */
	private void initTables() {
		initialRadius = rotateY((initialAngle = rotateX(initialAngle, initialRadius)), initialRadius);
	    for (int k = 0; k < 5; k++) {
	        for (int l = 0; l < 2; l++) {
	        	int x = edgeTable[k][l << 1];
	        	int y = edgeTable[k][(l << 1) + 1];
	        	edgeTable[k][l << 1] = rotateX(x,y);
	        	edgeTable[k][(l << 1) + 1] = rotateY(x,y);
	        }
	    }
	    mapWidth = edgeTable[1][2] - edgeTable[0][0];
	    mapHeight = edgeTable[2][3] - edgeTable[0][3];
	    for (int k = 0; k < 5; k++) {
	        for (int l = 0; l < 2; l++) {
	        	edgeTable[k][l << 1] -= edgeTable[0][0];
	        	edgeTable[k][(l << 1) + 1] -= edgeTable[0][3];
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

	public final Sprite getTargetUnit() {
		return targetUnit;
	}

	public final void clearTarget() {
		targetUnit = null;
	}

	/**
	 * Cycles the highlighted unit among the three laneA sprites nearest the ball. Only indices
	 * 0..9 are ranked and sorted. When the nearest three change, the cycle restarts at the
	 * closest.
	 */
	public final void updateTarget() {
		for (int i = 9; i >= 0; i--) {
			sortedIndices[i] = i;
			sortedDistances[i] = 
				MathUtil.distance(
						laneA.getSprite(i).getX(), 
	                    laneA.getSprite(i).getY(),
		                Pointer.getX(),
	                    Pointer.getY());
		}
		
		MathUtil.sortByKeys(sortedIndices, sortedDistances, 0, 10);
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

		// pickIndex steps 0,1,2,0...; it is reset to -1 above so the first pick after a change is
		// index 0.
		if (++pickIndex > 2) {
			pickIndex = 0;
		}
		setTarget(0, sortedIndices[pickIndex]);
	}

	/**
	 * Moves the highlight: the previous target is unhighlighted first so only one laneA sprite is
	 * highlighted at a time.
	 */
	public final void setTarget(int x, int i) {
	    if (targetIndex != -1) {
	    	laneA.unhighlight(targetIndex);
	    }
	    laneA.highlight(i);
	    targetUnit = laneA.getSprite(i);
	    targetIndex = i;
	 }
	
	/**
	 * For side value 4 the offset is mirrored about 224, e.g. id 2 gives 224-88 = 136.
	 */
	public static int getSpriteOffset(int startX, int spriteId) {
		int x;
		x = getColumnX(spriteId);
		if (startX == 4) {
			return 224 - x;
		} else {
			return x;
		}
	}
	
	/**
	 * Unknown ids return 0, or 224 when startY is 4.
	 */
	public static int getSpriteHeight(int startY, int spriteId) {
		int h;
		switch (spriteId) {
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
		if (startY == 4) {
			return 224 - h;
		} else {
			return h;
		}
	}
	
	public static int getSpriteWidth(int startX, int spriteId) {
		int w;
		switch (spriteId) {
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
		case 24: w = 82;  break;
		case 25: w = 95;  break;
		case 26: w = 91;  break;
		default: w = 0;   break;
		}
		if (startX == 4) {
			return 224 - w;
		} else {
			return w;
		}
	}
	
	/**
	 * Cells are numbered 15 per step of col plus row; cellFromPixels instead uses 15 per row, so
	 * the two are not interchangeable.
	 */
	public static int cellIndex(int row, int col) {
		return (col * 15) + row;
	}
	
	public static int getColumnX(int col) {
		switch (col) {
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
	
	/**
	 * Converts pixels to a cell of 47 by 79 pixels, 15 columns per row, e.g. (100, 200) gives row
	 * 2, col 2, cell 32.
	 */
	public static int cellFromPixels(int pixelX, int pixelY) {
		int col = pixelX / 47;
		int row = pixelY / 79;
		return row * 15 + col;
	}

	/**
	 * Centre of a cell, e.g. cell 32 gives x = 2*47+23 = 117.
	 */
	public static int cellCenterX(int pos) {
		return ((pos % 15) * 47) + 23;
	}

	/**
	 * Cell 32 gives y = 2*79+39 = 197.
	 */
	public static int cellCenterY(int pos) {
		return ((pos / 15) * 79) + 39;
	}
	
	public static int cellColumn(int pos) {
		return pos % 15;
	}
	
	public static int cellRow(int pos) {
		return pos / 15;
	}
	
	public static int cellOriginX(int pos) {
		return ((pos % 15) * 47 );
	}
	
	public static int cellOriginY(int pos) {
		return ((pos / 15) * 79 );
	}
}
