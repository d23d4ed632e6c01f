/*
 * Holds, in static fields, the screen size, the loaded images and sprite sheets of the soccer
 * game, and the sizes and positions derived from them. It also draws and hit-tests the shared
 * parts of the interface. Loaders fill these fields one phase at a time: init for the soft keys,
 * shade and menu top bar, loadMenuResources for the menus, loadGroundResources (which calls
 * loadTeams) for a match, and loadTutorialResources for the tutorial. The release methods drop
 * references and ask for a collection. Drawing helpers read the fields to draw the menu background
 * and panel, boxed tables, dialogs, a scrollable wrapped text block and the touch controls of
 * play. Touch input flows through handlePointer, resetPointer and releasePad into swipe and
 * release flags that other code polls through the getters.
 */
package sk.minotra.soccer;

import java.util.Vector;

import platform.device.DeviceInfo;
import platform.game.TiledImage;
import platform.graphics.Canvas;
import platform.graphics.GameImage;

public final class MatchScreen {
   /**
    * Read once from the current display when the class loads and not read again here; most layout
    * values below are derived from these two.
    */
   static int screenWidth;
   static int screenHeight;
   static int barBackHeight;
   public static int slotWidth;
   public static int stepHeight;
   public static int menuSpacing;
   public static int marginTop;
   public static int marginLeft;
   static int menuPad;
   public static int boardX;
   public static int listRowHeight;
   public static int listRowGap;
   /**
    * Strip image tiled across the top bar; its height also places the pause button just beneath
    * the bar.
    */
   public static GameImage barBackImage;
   public static int barBackWidth;
   /**
    * Copies of barBackImage needed to span the screen width, one more than the whole count so the
    * remainder is covered.
    */
   public static int barTileCount;
   public static int hudMargin = 7;
   public static int hudSpacing = 20;
   // Camera margin of the corner and side-line views: keeps the ball one player frame inside the screen edge.
   public static int focusMargin;
   public static int powerBarStep;
   /**
    * Off-screen image as wide as the screen and one bar high, drawn through backBufferGraphics;
    * init creates both.
    */
   static GameImage backBufferImage;
   static Canvas backBufferGraphics;
   public static TiledImage submenuPassiveSprite;
   public static int submenuPassiveWidth;
   public static int submenuPassiveHeight;
   private static GameImage menuTopBarImage;
   public static GameImage titleImage;
   public static int titleX;
   public static int titleHeight;
   private static GameImage bottomImage;
   private static TiledImage menuTopSprite;
   private static int menuTopTileWidth;
   public static int menuTopBarHeight;
   public static int menuTopTextY;
   private static TiledImage menuSprite;
   public static int menuSpriteWidth;
   private static int menuSpriteHeight;
   private static int menuPanelX;
   private static int menuPanelY;
   private static int menuPanelWidth;
   private static int menuPanelHeight;
   public static TiledImage buttonSprite;
   private static int rightButtonX;
   private static int buttonRowY;
   public static int buttonWidth;
   public static int buttonHeight;
   private static int leftButtonX;
   private static int buttonBottomPad;
   public static TiledImage pointSprite;
   public static GameImage logoImage;
   public static GameImage soundImage;
   public static TiledImage menuButtonSprite;
   public static int menuButtonWidth;
   public static int menuButtonHeight;
   public static GameImage menuPlayImage;
   public static int menuPlayWidth;
   public static int menuPlayHeight;
   public static GameImage menuButtonSelectorImage;
   public static int menuButtonSelectorWidth;
   public static int menuButtonSelectorHeight;
   public static GameImage menuPlaySelectorImage;
   public static int menuPlaySelectorWidth;
   public static int menuPlaySelectorHeight;
   static TiledImage menuIconsSprite;
   private static TiledImage menuArrowsBigSprite;
   public static TiledImage arrowSprite;
   public static int menuArrowsSmallWidth;
   public static int menuArrowsSmallHeight;
   private static TiledImage icons2Sprite;
   public static TiledImage submenuButtonSprite;
   public static int submenuButtonWidth;
   public static int submenuButtonHeight;
   public static TiledImage opponentStatesSprite;
   public static TiledImage playerStatesSprite;
   public static int statesWidth;
   public static int statesHeight;
   public static GameImage statSelImage;
   public static GameImage playerColorImage;
   public static int playerColorWidth;
   public static int playerColorHeight;
   public static TiledImage coinSprite;
   public static int coinWidth;
   public static int coinHeight;
   public static int coinSlideLimit;
   public static GameImage mapImage;
   public static int mapWidth;
   public static int mapHeight;
   public static TiledImage smallPointsSprite;
   public static GameImage grassImage;
   public static int grassWidth;
   public static int grassHeight;
   public static TiledImage goalDownSprite;
   public static int goalUpBtmWidth;
   public static TiledImage goalDownBottomSprite;
   public static int goalDownBottomWidth;
   public static GameImage dotImage;
   public static int dotWidth;
   public static TiledImage midCircleSprite;
   public static int midCircleWidth;
   public static int midCircleHeight;
   public static TiledImage goalUpSprite;
   public static TiledImage goalUpBottomSprite;
   public static int goalTotalHeight;
   public static GameImage pauseImage;
   public static int pauseWidth;
   public static int pauseHeight;
   private static int pauseButtonX;
   private static int pauseButtonY;
   private static TiledImage flagBackSprite;
   static int flagBackWidth;
   public static int flagBackHeight;
   public static TiledImage cornerSprite;
   public static int cornerWidth;
   public static int cornerHeight;
   public static TiledImage flagSprite;
   public static int flagHeight;
   public static TiledImage kickSprite;
   public static TiledImage team2OverLeftHighSprite;
   public static TiledImage team2OverLeftSprite;
   public static TiledImage team2OverLeftDownSprite;
   public static TiledImage team1OverLeftHighSprite;
   public static TiledImage team1OverLeftSprite;
   public static TiledImage team1OverLeftDownSprite;
   public static TiledImage team2ShootUpSprite;
   public static TiledImage team2ShootDownSprite;
   public static TiledImage team2ShootLeftLowSprite;
   public static TiledImage team2ShootLeftUpSprite;
   public static TiledImage team2ShootLeftDownSprite;
   public static TiledImage team1ShootUpSprite;
   public static TiledImage team1ShootDownSprite;
   public static TiledImage team1ShootLeftLowSprite;
   public static TiledImage team1ShootLeftUpSprite;
   public static TiledImage team1ShootLeftDownSprite;
   public static TiledImage currentSheet;
   public static TiledImage team2RunUpSprite;
   public static TiledImage team2RunLeftUpSprite;
   public static TiledImage team2RunLeftLowSprite;
   public static TiledImage team2RunLeftDownSprite;
   public static TiledImage team2RunDownSprite;
   public static TiledImage team2ShootSprite;
   public static TiledImage team1RunUpSprite;
   public static TiledImage team1RunLeftUpSprite;
   public static TiledImage team1RunLeftLowSprite;
   public static TiledImage team1RunLeftDownSprite;
   public static TiledImage team1RunDownSprite;
   public static TiledImage team1ShootSprite;
   public static TiledImage languageSprite;
   public static int languageWidth;
   public static int languageHeight;
   public static GameImage flagSelectorImage;
   private static int flagSelectorWidth;
   private static int flagSelectorHeight;
   public static int flagSelectorX;
   public static int flagSelectorY;
   public static GameImage ballImage;
   public static int ballWidth;
   public static int ballHeight;
   public static int ballHalfWidth;
   public static int playerFrameWidth;
   public static int playerFrameHeight;
   public static int playerHalfWidth;
   public static int playerHalfHeight;
   public static int playerKneeY;
   public static GameImage ballShadowImage;
   private static int ballShadowWidth;
   private static int ballShadowHeight;
   public static int ballShadowHalfX;
   private static TiledImage tableSprite;
   public static int tableCellWidth;
   public static int tableCellHeight;
   public static int ballShadowOffsetY;
   /**
    * Lines of the current text block as returned by TextRenderer.wrap; each prepareText or
    * prepareTextByKey call replaces it.
    */
   static Vector textLines;
   public static TiledImage selectorSprite;
   static int selectorWidth;
   static int selectorHeight;
   static int selectorHalfWidth;
   static int selectorHalfHeight;
   static int selectorQuarterHeight;
   public static GameImage arrowImage;
   static int arrowWidth;
   public static TiledImage dividerSprite;
   public static int dividerWidth;
   public static int dividerHeight;
   public static int dividerStartY;
   public static int dividerCount;
   public static GameImage adImage1;
   static int adImage1Width;
   static int adImage1Height;
   public static GameImage adImage2;
   static int adImage2Width;
   static int adImage2Height;
   static int adStartX;
   static int adCount;
   public static GameImage auxImage;
   public static TiledImage pitchSprite;
   public static int pitchWidth;
   public static int pitchHeight;
   public static TiledImage formationSprite;
   private static int formationWidth;
   private static int formationHeight;
   public static int formationHalfWidth;
   public static int formationHalfHeight;
   public static GameImage clockImage;
   public static int clockWidth;
   public static int clockHeight;
   public static GameImage powerImage;
   public static int powerWidth;
   public static int powerHeight;
   public static int powerHalfWidth;
   public static TiledImage crossSprite;
   public static int crossWidth;
   public static int crossHeight;
   private static GameImage gamFlagImage;
   public static GameImage coneImage;
   public static int coneWidth;
   public static int coneHeight;
   public static GameImage cachedImage;
   public static GameImage trophyImage;
   private static GameImage boardBackImage;
   private static GameImage tutorialImage;
   private static TiledImage cellSprite;
   public static int drawLimitX;
   public static int drawLimitY;
   public static int midCircleX;
   public static int midCircleY;
   public static GameImage itemArrowImage;
   public static int itemArrowWidth;
   public static int itemArrowHeight;
   public static GameImage submenuEditImage;
   public static int submenuEditWidth;
   public static int submenuEditHeight;
   public static GameImage versusImage;
   public static int versusWidth;
   public static int versusHeight;
   public static TiledImage kitSprite;
   public static int kitWidth;
   public static int kitHeight;
   private static GameImage shadeImage;
   private static int shadeWidth;
   private static int shadeHeight;
   public static TiledImage leftFlagSprite;
   public static int leftFlagWidth;
   public static TiledImage rightFlagSprite;
   public static int rightFlagWidth;
   public static TiledImage centerFlagSprite;
   public static int centerFlagWidth;
   public static int ballStartY;
   /**
    * One row per player sheet, filled by computeSpriteBounds as frame width, frame height, half
    * width, half height. Rows 0-4 hold the run sheets, 5-9 the directional shoot sheets and 10-12
    * the over sheets.
    */
   public static int[][] spriteFrameBounds;
   /**
    * 2 on screens at least 360 px wide, otherwise 1; init sets it.
    */
   public static int screenScale;
   static int menuLevel;
   private static String lineText;
   private static int lineCount;
   private static int visibleLineCount;
   /**
    * Index of the first wrapped line that paintText draws; the scroll methods keep it between 0
    * and maxLineScroll.
    */
   static int lineScrollIndex;
   /**
    * How far the block can scroll: lineCount minus the visible lines, or 0 when everything fits.
    */
   static int maxLineScroll;
   private static int textStartY;
   /**
    * Left x of each wrapped line that centres it across the screen width; indexed like textLines.
    */
   private static int[] lineStartX;
   private static int lineY;
   private static int totalTextHeight;
   /**
    * Pointer y where the current drag started or last scrolled a line; the caller sets it on press
    * and dragTo moves it.
    */
   public static int dragStartY;
   static boolean isPaused;
   private static boolean swipeLeft;
   private static boolean swipeRight;
   private static boolean swipeUp;
   private static boolean swipeDown;
   /**
    * True from a touch that lands on the pad until releasePad. While it is set, handlePointer
    * keeps steering even after the pointer slides off the pad square.
    */
   private static boolean padHeld;
   /**
    * Set by resetPointer when the pointer is released and cleared only by clearDragConsumed, so
    * the reader sees each release once it clears the flag.
    */
   private static boolean dragConsumed;
   private static int tickCounter;
   private static int frameCounter;
   private static int animStep;
   public static boolean isHolding;
   private static boolean isHoldingFlag;
   private static int[] scoreBuffer;
   /**
    * Pad ring radius in pixels. The hit square uses it whole, the arrows sit at half of it, and
    * the steering dead zone is a quarter of it.
    */
   private static int padRadius;
   private static int cameraLimit;
   private static int padX;
   private static int padY;
   private static int pointerX;
   private static int pointerY;
   /**
    * Drawing cursor shared by drawFlagBack and buildMenuTopBar; its value carries no meaning
    * between calls.
    */
   private static int drawCursorX;
   private static int drawCursorY;
   /**
    * Grid size used by drawFlagBack, 10 columns by 6 rows by default.
    */
   static int columnCount;
   public static int rowCount;
   /**
    * Dialog state, set by openDialog and read by drawDialog and the getMessage methods.
    */
   private static int messageTimer;
   private static int messageTop;
   private static int messageHeight;
   private static String messageText;
   private static int messageX;
   private static int messageY;
   /**
    * Shade tiles across and down needed to cover the screen, one more than the whole count so the
    * remainder is covered.
    */
   private static int bgTilesX;
   private static int bgTilesY;

   static {
      screenWidth = DeviceInfo.getInstance().getDisplay().getCurrent().getWidth();
      screenHeight = DeviceInfo.getInstance().getDisplay().getCurrent().getHeight();
      MyApplication.getInstance().getDisplay().getCurrent().getWidth();
      MyApplication.getInstance().getDisplay().getCurrent().getHeight();
      barBackImage = null;
      titleImage = null;
      bottomImage = null;
      menuSprite = null;
      buttonSprite = null;
      pointSprite = null;
      logoImage = null;
      soundImage = null;
      menuButtonSprite = null;
      menuPlayImage = null;
      menuButtonSelectorImage = null;
      menuPlaySelectorImage = null;
      menuIconsSprite = null;
      menuArrowsBigSprite = null;
      arrowSprite = null;
      icons2Sprite = null;
      submenuButtonSprite = null;
      opponentStatesSprite = null;
      playerStatesSprite = null;
      statSelImage = null;
      playerColorImage = null;
      coinSprite = null;
      mapImage = null;
      grassImage = null;
      goalDownSprite = null;
      goalDownBottomSprite = null;
      dotImage = null;
      midCircleSprite = null;
      goalUpSprite = null;
      goalUpBottomSprite = null;
      pauseImage = null;
      cornerSprite = null;
      flagSprite = null;
      team2OverLeftHighSprite = null;
      team2OverLeftSprite = null;
      team2OverLeftDownSprite = null;
      team1OverLeftHighSprite = null;
      team1OverLeftSprite = null;
      team1OverLeftDownSprite = null;
      team2ShootUpSprite = null;
      team2ShootDownSprite = null;
      team2ShootLeftLowSprite = null;
      team2ShootLeftUpSprite = null;
      team2ShootLeftDownSprite = null;
      team1ShootUpSprite = null;
      team1ShootDownSprite = null;
      team1ShootLeftLowSprite = null;
      team1ShootLeftUpSprite = null;
      team1ShootLeftDownSprite = null;
      currentSheet = null;
      team2RunUpSprite = null;
      team2RunLeftUpSprite = null;
      team2RunLeftLowSprite = null;
      team2RunLeftDownSprite = null;
      team2RunDownSprite = null;
      team2ShootSprite = null;
      team1RunUpSprite = null;
      team1RunLeftUpSprite = null;
      team1RunLeftLowSprite = null;
      team1RunLeftDownSprite = null;
      team1RunDownSprite = null;
      team1ShootSprite = null;
      languageSprite = null;
      flagSelectorImage = null;
      ballImage = null;
      ballShadowImage = null;
      // Starts empty rather than null, so textLines.size() in drawTextCentered works before any
      // text has been prepared.
      textLines = new Vector();
      selectorSprite = null;
      arrowImage = null;
      dividerSprite = null;
      dividerCount = 0;
      adImage1 = null;
      adImage2 = null;
      auxImage = null;
      pitchSprite = null;
      formationSprite = null;
      clockImage = null;
      powerImage = null;
      crossSprite = null;
      cachedImage = null;
      boardBackImage = null;
      tutorialImage = null;
      cellSprite = null;
      itemArrowImage = null;
      submenuEditImage = null;
      versusImage = null;
      kitSprite = null;
      // Thirteen rows of four values, laid out as described at the field; a row stays zero until
      // computeSpriteBounds first fills it.
      spriteFrameBounds = new int[13][4];
      screenScale = 1;
      menuLevel = 0;
      lineCount = 0;
      visibleLineCount = 0;
      lineScrollIndex = 0;
      maxLineScroll = 0;
      textStartY = 0;
      isPaused = false;
      swipeLeft = false;
      swipeRight = false;
      swipeUp = false;
      swipeDown = false;
      padHeld = false;
      dragConsumed = false;
      tickCounter = 0;
      frameCounter = 0;
      animStep = 0;
      isHolding = false;
      isHoldingFlag = false;
      scoreBuffer = new int[2];
      padRadius = 50;
      cameraLimit = 150;
      columnCount = 10;
      rowCount = 6;
      messageText = null;
   }

   /**
    * Order matters. loadTitle sets menuPanelX/Y and the menu sprite sizes that the panel lines below
    * adjust. menuSprite is dropped only after those sizes are copied out.
    */
   public static void init() {
      marginTop = 20;
      marginLeft = 10;
      stepHeight = 40;
      slotWidth = 24;
      menuPad = 7;
      boardX = screenWidth - 26;
      listRowGap = 10;
      loadTitle();
      tableCellWidth = (tableSprite = new TiledImage(new GameImage("/table.png"), 3, 3)).getFrameWidth();
      tableCellHeight = tableSprite.getFrameHeight();
      buttonWidth = (buttonSprite = new TiledImage(new GameImage("/ui-buttons1.png"), 15, 1)).getFrameWidth();
      // Spacing and the bottom pad are a quarter of the button height, and the side margin is a
      // quarter of its width. For example, a 40x20 button on a 240x320 screen gives leftButtonX
      // 10, menuSpacing and buttonBottomPad 5, rightButtonX 190 and buttonRowY 295.
      menuSpacing = (buttonHeight = buttonSprite.getFrameHeight()) >> 2;
      leftButtonX = buttonWidth >> 2;
      buttonBottomPad = buttonHeight >> 2;
      rightButtonX = screenWidth - buttonWidth - leftButtonX;
      buttonRowY = screenHeight - buttonHeight - buttonBottomPad;
      // The touch pad fills the bottom-left corner; its ring reaches padRadius pixels from
      // the centre.
      padX = leftButtonX + padRadius;
      // With the numbers above, the pad centre lands at (60, 265): one radius in from the left
      // soft-key margin and one radius above the bottom pad.
      padY = screenHeight - buttonBottomPad - padRadius;
      // loadTitle centred a square with sides of menuSpriteWidth. Moving the top up by one sprite
      // height and adding two sprite heights to the height extends the panel one sprite height
      // above and below that square. With a 240x320 screen and a 200x30 sprite, the top moves from
      // 60 to 30, the height becomes 260 and the bottom stays at 290.
      menuPanelY -= menuSpriteHeight;
      menuPanelWidth = menuSpriteWidth;
      menuPanelHeight = menuSpriteWidth + (menuSpriteHeight << 1);
      // Only the sizes copied above are needed from here on, so the sheet is dropped and a
      // collection is requested.
      menuSprite = null;
      System.gc();
      submenuPassiveWidth = (submenuPassiveSprite = new TiledImage(new GameImage("/ui-submenu-butt-pasive.png"), 2, 1)).getFrameWidth();
      submenuPassiveHeight = submenuPassiveSprite.getFrameHeight();
      shadeWidth = (shadeImage = new GameImage("/black50.png")).getWidth();
      shadeHeight = shadeImage.getHeight();
      loadGrass();
      barBackWidth = (barBackImage = new GameImage("/bar-back.png")).getWidth();
      barBackHeight = barBackImage.getHeight();
      // For example, a 240 px screen with 50 px tiles needs 4 + 1 = 5 tiles, which span 250 px and
      // cover the width.
      barTileCount = screenWidth / barBackWidth + 1;
      backBufferGraphics = (backBufferImage = new GameImage(screenWidth, barBackHeight)).getGraphics();
      if (screenWidth >= 360) {
         screenScale = 2;
      } else {
         screenScale = 1;
      }

      bgTilesX = screenWidth / shadeWidth + 1;
      bgTilesY = screenHeight / shadeHeight + 1;
      buildMenuTopBar();
   }

   private static void loadTitle() {
      // Loads only while titleImage is unset. releaseMenuResources clears titleImage, so the next
      // call loads the title, the bottom picture and the menu sheet again and recomputes the panel
      // origin from scratch.
      if (titleImage != null) {
         return;
      }

      titleHeight = (titleImage = new GameImage("/title.png")).getHeight();
      titleX = (titleImage.getHeight() >> 1) - 15;
      bottomImage = new GameImage("/bottom.png");
      menuSpriteWidth = (menuSprite = new TiledImage(new GameImage("/menu_spr.png"), 1, 2)).getFrameWidth();
      menuSpriteHeight = menuSprite.getFrameHeight();
      // Both origin lines subtract the sprite width, so the box is a square before init stretches
      // it vertically.
      menuPanelX = screenWidth - menuSpriteWidth >> 1;
      menuPanelY = screenHeight - menuSpriteWidth >> 1;
      buildMenuTopBar();
   }

   public static void loadLanguageResources() {
      languageWidth = (languageSprite = new TiledImage(new GameImage("/lang.png"), 6, 1)).getFrameWidth();
      languageHeight = languageSprite.getFrameHeight();
      flagSelectorWidth = (flagSelectorImage = new GameImage("/ui-flags-selector.png")).getWidth();
      flagSelectorHeight = flagSelectorImage.getHeight();
      // Offsets of the selector relative to a language frame that centre it on the frame. A
      // selector larger than the frame gives negative offsets: a 40 px frame and a 44 px selector
      // give -2.
      flagSelectorX = languageWidth - flagSelectorWidth >> 1;
      flagSelectorY = languageHeight - flagSelectorHeight >> 1;
      flagBackWidth = (flagBackSprite = new TiledImage(new GameImage("/ui-flags-back.png"), 3, 3)).getFrameWidth();
      flagBackHeight = flagBackSprite.getFrameHeight();
   }

   public static void releaseLanguageResources() {
      // Expects loadLanguageResources to have run, since languageSprite is used with no null
      // check. The selector and flag-back images stay loaded.
      languageSprite.release();
      languageSprite = null;
      System.gc();
   }

   public static void loadSoundImage() {
      soundImage = new GameImage("/snd.png");
   }

   public static void releaseSoundImage() {
      soundImage = null;
      System.gc();
   }

   /**
    * Ends by clearing MyApplication.loading, so that line must stay after every load.
    */
   public static void loadMenuResources() {
      // Does nothing more than return when the title is still loaded.
      loadTitle();
      menuButtonWidth = (menuButtonSprite = new TiledImage(new GameImage("/ui-menu-butt.png"), 3, 1)).getFrameWidth();
      menuButtonHeight = menuButtonSprite.getFrameHeight();
      menuPlayWidth = (menuPlayImage = new GameImage("/ui-menu-play.png")).getWidth();
      menuPlayHeight = menuPlayImage.getHeight();
      menuButtonSelectorWidth = (menuButtonSelectorImage = new GameImage("/ui-menu-butt-selector.png")).getWidth();
      menuButtonSelectorHeight = menuButtonSelectorImage.getHeight();
      menuPlaySelectorWidth = (menuPlaySelectorImage = new GameImage("/ui-menu-play-selector.png")).getWidth();
      menuPlaySelectorHeight = menuPlaySelectorImage.getHeight();
      menuIconsSprite = new TiledImage(new GameImage("/MnuIcons.png"), 8, 1);
      menuArrowsBigSprite = new TiledImage(new GameImage("/menuArrowsBig.png"), 4, 1);
      // arrowSprite outlives the menu: releaseMenuResources keeps it, and paintControls draws the
      // pad arrows with it. This method must therefore have run before the play controls are
      // painted.
      menuArrowsSmallWidth = (arrowSprite = new TiledImage(new GameImage("/menuArrowsSml.png"), 4, 1)).getFrameWidth();
      menuArrowsSmallHeight = arrowSprite.getFrameHeight();
      icons2Sprite = new TiledImage(new GameImage("/icons2.png"), 4, 1);
      submenuButtonWidth = (submenuButtonSprite = new TiledImage(new GameImage("/ui-submenu-butt.png"), 8, 1)).getFrameWidth();
      submenuButtonHeight = submenuButtonSprite.getFrameHeight();
      itemArrowWidth = (itemArrowImage = new GameImage("/ui-polozka-sipka.png")).getWidth();
      itemArrowHeight = itemArrowImage.getHeight();
      submenuEditWidth = (submenuEditImage = new GameImage("/ui-submenu-edit.png")).getWidth();
      submenuEditHeight = submenuEditImage.getHeight();
      statesWidth = (playerStatesSprite = new TiledImage(new GameImage("/StatesI.png"), 8, 1)).getFrameWidth();
      statesHeight = playerStatesSprite.getFrameHeight();
      statSelImage = new GameImage("/statSel.png");
      playerColorWidth = (playerColorImage = new GameImage("/PLclrI.png")).getWidth();
      playerColorHeight = playerColorImage.getHeight();
      // Depends on menuPad from init, which is 7, so a list row is 14 px shorter than a submenu
      // button; before init menuPad is 0.
      listRowHeight = submenuButtonHeight - (menuPad << 1);
      ballWidth = (ballImage = new GameImage("/lopta.png")).getWidth();
      ballHeight = ballImage.getHeight();
      ballHalfWidth = ballWidth / 2;
      // Centres the ball vertically on a text line: a 16 px line and a 10 px ball give 3.
      ballStartY = TextRenderer.getLineHeight() - ballHeight >> 1;
      versusWidth = (versusImage = new GameImage("/ui-submenu-vs.png")).getWidth();
      versusHeight = versusImage.getHeight();
      kitWidth = (kitSprite = new TiledImage(new GameImage("/ui-dresy.png"), 16, 1)).getFrameWidth();
      kitHeight = kitSprite.getFrameHeight();
      // Also clears the loading flag, which signals the end of the menu load.
      MyApplication.loading = false;
   }

   public static void releaseMenuResources() {
      // Expects loadMenuResources to have run, because these sheets are released with no null
      // check. The arrow, selector, submenu, edit, versus, kit and ball images are kept.
      menuButtonSprite.release();
      menuButtonSprite = null;
      menuIconsSprite.release();
      menuIconsSprite = null;
      menuArrowsBigSprite.release();
      menuArrowsBigSprite = null;
      icons2Sprite.release();
      icons2Sprite = null;
      playerStatesSprite.release();
      playerStatesSprite = null;
      statSelImage = null;
      playerColorImage = null;
      // init has already nulled menuSprite, so the check avoids calling release on a missing
      // sheet.
      if (menuSprite != null) {
         menuSprite.release();
      }

      bottomImage = null;
      menuSprite = null;
      // With titleImage gone, fillBackground cannot draw until loadTitle runs again.
      titleImage = null;
      System.gc();
      System.gc();
   }

   /**
    * The menu background: the green fill with the title at the top edge and the bottom picture at
    * the bottom edge, both centred. loadTitle loads them with the menu and they go with it.
    */
   public static void fillBackground(Canvas graphics) {
      graphics.setColor(5727744);
      graphics.fillRect(0, 0, screenWidth, screenHeight);
      // Each image is centred with (screenWidth - width) >> 1, and the bottom picture sits flush
      // with the bottom edge.
      titleImage.draw(graphics, screenWidth - titleImage.getWidth() >> 1, 0);
      bottomImage.draw(graphics, screenWidth - bottomImage.getWidth() >> 1, screenHeight - bottomImage.getHeight());
   }

   public static void fillMenuPanel(Canvas graphics, int offsetX) {
      graphics.setColor(15269632);
      // offsetX shifts the whole panel horizontally; the box itself is the one init adjusted.
      graphics.fillRect(menuPanelX + offsetX, menuPanelY, menuPanelWidth, menuPanelHeight);
   }

   public static void loadLogoImage() {
      logoImage = new GameImage("/l.png");
   }

   public static void loadTeams(int team1Index, int team2Index) {
      System.out.println("load team 1: " + String.valueOf(team1Index));
      System.out.println("load team 2: " + String.valueOf(team2Index));
      // Each palette name is the team index plus ".pal", so index 3 gives "3.pal". Each body sheet
      // below is loaded twice, once with each team's palette.
      String team1Palette = String.valueOf(team1Index) + ".pal";
      String team2Palette = String.valueOf(team2Index) + ".pal";
      // Run sheets hold 6 frames in a row, the general shoot sheet 5, and each directional shoot
      // or over sheet 2.
      team1RunDownSprite = new TiledImage(MyApplication.loadPalettedImage(team1Palette, "/rd.p"), 6, 1);
      team1RunUpSprite = new TiledImage(MyApplication.loadPalettedImage(team1Palette, "/ru.p"), 6, 1);
      team1RunLeftLowSprite = new TiledImage(MyApplication.loadPalettedImage(team1Palette, "/rll.p"), 6, 1);
      team1RunLeftDownSprite = new TiledImage(MyApplication.loadPalettedImage(team1Palette, "/rld.p"), 6, 1);
      team1RunLeftUpSprite = new TiledImage(MyApplication.loadPalettedImage(team1Palette, "/rlu.p"), 6, 1);
      team1ShootSprite = new TiledImage(MyApplication.loadPalettedImage(team1Palette, "/s.p"), 5, 1);
      team1ShootUpSprite = new TiledImage(MyApplication.loadPalettedImage(team1Palette, "/su.p"), 2, 1);
      team1ShootDownSprite = new TiledImage(MyApplication.loadPalettedImage(team1Palette, "/sd.p"), 2, 1);
      team1ShootLeftLowSprite = new TiledImage(MyApplication.loadPalettedImage(team1Palette, "/sll.p"), 2, 1);
      team1ShootLeftUpSprite = new TiledImage(MyApplication.loadPalettedImage(team1Palette, "/slu.p"), 2, 1);
      team1ShootLeftDownSprite = new TiledImage(MyApplication.loadPalettedImage(team1Palette, "/sld.p"), 2, 1);
      team1OverLeftHighSprite = new TiledImage(MyApplication.loadPalettedImage(team1Palette, "/olh.p"), 2, 1);
      team1OverLeftSprite = new TiledImage(MyApplication.loadPalettedImage(team1Palette, "/ol.p"), 2, 1);
      team1OverLeftDownSprite = new TiledImage(MyApplication.loadPalettedImage(team1Palette, "/old.p"), 2, 1);
      team2RunDownSprite = new TiledImage(MyApplication.loadPalettedImage(team2Palette, "/rd.p"), 6, 1);
      team2RunUpSprite = new TiledImage(MyApplication.loadPalettedImage(team2Palette, "/ru.p"), 6, 1);
      team2RunLeftLowSprite = new TiledImage(MyApplication.loadPalettedImage(team2Palette, "/rll.p"), 6, 1);
      team2RunLeftDownSprite = new TiledImage(MyApplication.loadPalettedImage(team2Palette, "/rld.p"), 6, 1);
      team2RunLeftUpSprite = new TiledImage(MyApplication.loadPalettedImage(team2Palette, "/rlu.p"), 6, 1);
      team2ShootSprite = new TiledImage(MyApplication.loadPalettedImage(team2Palette, "/s.p"), 5, 1);
      team2ShootUpSprite = new TiledImage(MyApplication.loadPalettedImage(team2Palette, "/su.p"), 2, 1);
      team2ShootDownSprite = new TiledImage(MyApplication.loadPalettedImage(team2Palette, "/sd.p"), 2, 1);
      team2ShootLeftLowSprite = new TiledImage(MyApplication.loadPalettedImage(team2Palette, "/sll.p"), 2, 1);
      team2ShootLeftUpSprite = new TiledImage(MyApplication.loadPalettedImage(team2Palette, "/slu.p"), 2, 1);
      team2ShootLeftDownSprite = new TiledImage(MyApplication.loadPalettedImage(team2Palette, "/sld.p"), 2, 1);
      team2OverLeftHighSprite = new TiledImage(MyApplication.loadPalettedImage(team2Palette, "/olh.p"), 2, 1);
      team2OverLeftSprite = new TiledImage(MyApplication.loadPalettedImage(team2Palette, "/ol.p"), 2, 1);
      team2OverLeftDownSprite = new TiledImage(MyApplication.loadPalettedImage(team2Palette, "/old.p"), 2, 1);
      // kickSprite refers to the same object as team2ShootUpSprite and is not a copy.
      kickSprite = team2ShootUpSprite;
      // Player metrics come from team 1's run-up sheet. A 24x32 frame gives half sizes 12 and 16
      // and playerKneeY 24.
      playerFrameWidth = team1RunUpSprite.getFrameWidth();
      playerFrameHeight = team1RunUpSprite.getFrameHeight();
      playerHalfWidth = playerFrameWidth >> 1;
      playerHalfHeight = playerFrameHeight >> 1;
      playerKneeY = 3 * playerFrameHeight / 4;
      // A player past this point, half a frame width beyond the right edge or a frame height below
      // the screen, is not drawn.
      drawLimitX = screenWidth + playerHalfWidth;
      drawLimitY = screenHeight + playerFrameHeight;
      System.out.println("idx1: " + String.valueOf(team1Index));
      System.out.println("idx2: " + String.valueOf(team2Index));
      // flags 1-8 live in the first sheet, the rest in the second
      leftFlagSprite = new TiledImage(new GameImage("/bar-flagL" + String.valueOf(team1Index > 8 ? 2 : 1) + ".png"), 8, 1);
      // A flag sheet that failed to load leaves its sprite null for readers to test, and its width
      // keeps its previous value.
      if (leftFlagSprite.getImage().isLoaded()) {
         leftFlagWidth = leftFlagSprite.getFrameWidth();
      } else {
         leftFlagSprite = null;
      }

      rightFlagSprite = new TiledImage(new GameImage("/bar-flagR" + String.valueOf(team2Index > 8 ? 2 : 1) + ".png"), 8, 1);
      if (rightFlagSprite.getImage().isLoaded()) {
         rightFlagWidth = rightFlagSprite.getFrameWidth();
      } else {
         rightFlagSprite = null;
      }

      // The 16-frame combined sheet is loaded only when the left flag sheet is missing; a missing
      // right sheet alone does not load it.
      if (leftFlagSprite == null) {
         centerFlagWidth = (centerFlagSprite = new TiledImage(new GameImage("/bar-flags.png"), 16, 1)).getFrameWidth();
      }

      // Measures the team 1 sheets just loaded into spriteFrameBounds.
      computeSpriteBounds();
   }

   public static void loadTutorialResources() {
      System.out.println("tutorial 1");
      loadGrass();
      System.out.println("tutorial 2");
      tableCellWidth = (tableSprite = new TiledImage(new GameImage("/table.png"), 3, 3)).getFrameWidth();
      tableCellHeight = tableSprite.getFrameHeight();
      System.out.println("tutorial 3");
      powerWidth = (powerImage = new GameImage("/power.png")).getWidth();
      powerHeight = powerImage.getHeight();
      powerHalfWidth = powerWidth >> 1;
      powerBarStep = powerWidth / 20;
      System.out.println("tutorial 4");
      crossSprite = new TiledImage(new GameImage("/x.png"), 2, 1);
      System.out.println("tutorial 5");
      crossWidth = crossSprite.getFrameWidth();
      crossHeight = crossSprite.getFrameHeight();
      System.out.println("tutorial 6");
      selectorWidth = (selectorSprite = new TiledImage(new GameImage("/selector.png"), 2, 1)).getFrameWidth();
      selectorHeight = selectorSprite.getFrameHeight();
      selectorHalfWidth = selectorWidth >> 1;
      selectorQuarterHeight = (selectorHalfHeight = selectorHeight >> 1) >> 1;
      // Reset before the two goal parts are summed, so repeated loads do not add up.
      goalTotalHeight = 0;
      goalUpSprite = new TiledImage(new GameImage("/goalUp.png"), 3, 1);
      goalTotalHeight += goalUpSprite.getFrameHeight();
      goalUpBottomSprite = new TiledImage(new GameImage("/goalUpBtm.png"), 3, 1);
      goalTotalHeight += goalUpBottomSprite.getFrameHeight();
      goalUpBtmWidth = goalUpBottomSprite.getFrameWidth();
      ballImage = new GameImage("/lopta.png");
      coneWidth = (coneImage = new GameImage("/kuzelka.png")).getWidth();
      coneHeight = coneImage.getHeight();
      pauseWidth = (pauseImage = new GameImage("/pause.png")).getWidth();
      pauseHeight = pauseImage.getHeight();
      // Places the pause button a quarter of its width in from the right edge and the same gap
      // below the top bar. With a 24 px icon on a 240 px screen it lands at x 210 and y
      // barBackHeight + 6, which needs init's bar height.
      pauseButtonX = screenWidth - pauseWidth - (pauseWidth >> 2);
      pauseButtonY = barBackHeight + (pauseWidth >> 2);
      System.out.println("tutorial 7");
      // The tutorial always uses palettes 1 and 2 and loads only run and shoot sheets. The over
      // sheets are not loaded here.
      team1RunDownSprite = new TiledImage(MyApplication.loadPalettedImage("1.pal", "/rd.p"), 6, 1);
      team1RunUpSprite = new TiledImage(MyApplication.loadPalettedImage("1.pal", "/ru.p"), 6, 1);
      team1RunLeftLowSprite = new TiledImage(MyApplication.loadPalettedImage("1.pal", "/rll.p"), 6, 1);
      team1RunLeftDownSprite = new TiledImage(MyApplication.loadPalettedImage("1.pal", "/rld.p"), 6, 1);
      team1RunLeftUpSprite = new TiledImage(MyApplication.loadPalettedImage("1.pal", "/rlu.p"), 6, 1);
      team1RunDownSprite = new TiledImage(MyApplication.loadPalettedImage("1.pal", "/rd.p"), 6, 1);
      team1RunUpSprite = new TiledImage(MyApplication.loadPalettedImage("1.pal", "/ru.p"), 6, 1);
      team1RunLeftLowSprite = new TiledImage(MyApplication.loadPalettedImage("1.pal", "/rll.p"), 6, 1);
      team1RunLeftDownSprite = new TiledImage(MyApplication.loadPalettedImage("1.pal", "/rld.p"), 6, 1);
      team1RunLeftUpSprite = new TiledImage(MyApplication.loadPalettedImage("1.pal", "/rlu.p"), 6, 1);
      team2RunDownSprite = new TiledImage(MyApplication.loadPalettedImage("2.pal", "/rd.p"), 6, 1);
      team2RunUpSprite = new TiledImage(MyApplication.loadPalettedImage("2.pal", "/ru.p"), 6, 1);
      team2RunLeftLowSprite = new TiledImage(MyApplication.loadPalettedImage("2.pal", "/rll.p"), 6, 1);
      team2RunLeftDownSprite = new TiledImage(MyApplication.loadPalettedImage("2.pal", "/rld.p"), 6, 1);
      team2RunLeftUpSprite = new TiledImage(MyApplication.loadPalettedImage("2.pal", "/rlu.p"), 6, 1);
      team2ShootSprite = new TiledImage(MyApplication.loadPalettedImage("2.pal", "/s.p"), 5, 1);
      team1ShootSprite = new TiledImage(MyApplication.loadPalettedImage("1.pal", "/s.p"), 5, 1);
      team1ShootUpSprite = new TiledImage(MyApplication.loadPalettedImage("1.pal", "/su.p"), 2, 1);
      team1ShootDownSprite = new TiledImage(MyApplication.loadPalettedImage("1.pal", "/sd.p"), 2, 1);
      team1ShootLeftLowSprite = new TiledImage(MyApplication.loadPalettedImage("1.pal", "/sll.p"), 2, 1);
      team1ShootLeftUpSprite = new TiledImage(MyApplication.loadPalettedImage("1.pal", "/slu.p"), 2, 1);
      team1ShootLeftDownSprite = new TiledImage(MyApplication.loadPalettedImage("1.pal", "/sld.p"), 2, 1);
      // Here the kick sheet is team 1's shoot-up sheet, whereas loadTeams uses team 2's.
      kickSprite = team1ShootUpSprite;
      // In the tutorial, player metrics come from team 2's run-down sheet.
      playerFrameWidth = team2RunDownSprite.getFrameWidth();
      playerFrameHeight = team2RunDownSprite.getFrameHeight();
      playerHalfWidth = playerFrameWidth >> 1;
      playerHalfHeight = playerFrameHeight >> 1;
      playerKneeY = 3 * playerFrameHeight / 4;
      // The over sheets are null unless loadTeams ran before, and in that case rows 10-12 keep
      // their earlier values.
      computeSpriteBounds();
      System.out.println("tutorial 8");
   }

   public static void releaseTutorialResources() {
      // Only these references are dropped; the team sheets, cone, pause and table images stay
      // loaded.
      powerImage = null;
      crossSprite = null;
      selectorSprite = null;
      goalUpSprite = null;
      goalUpBottomSprite = null;
      ballImage = null;
      System.gc();
   }

   /**
    * Draws a 3x3-frame box that is always 11 cells wide and tableRows cells tall, centred on the
    * screen. Frames 0-2 are the top row, 3/5 the sides, 6-8 the bottom row. tableRows should be at
    * least 2 or the edges overlap.
    */
   public static void paintTable(Canvas graphics, int offsetX, int tableRows) {
      // Left edge of the box. With a 240 px screen and 20 px cells, (240 - 220) >> 1 = 10.
      int left = (screenWidth - 11 * tableCellWidth >> 1);
      int top = (screenHeight - tableRows * tableCellHeight >> 1);
      tableSprite.setFrame(0);
      tableSprite.setPosition(left, top);
      tableSprite.paint(graphics);
      tableSprite.setFrame(6);
      tableSprite.setPosition(left, top + tableCellHeight * (tableRows - 1));
      tableSprite.paint(graphics);

      int index;
      // Columns 1-9 of the top and bottom rows; the corner columns 0 and 10 are drawn separately.
      for (index = 1; index < 10; ++index) {
         tableSprite.setFrame(1);
         tableSprite.setPosition(left + tableCellWidth * index, top);
         tableSprite.paint(graphics);
         tableSprite.setFrame(7);
         tableSprite.setPosition(left + tableCellWidth * index, top + tableCellHeight * (tableRows - 1));
         tableSprite.paint(graphics);
      }

      // Rows between the top and bottom edges; when tableRows is 2 this loop draws nothing.
      for (index = 1; index < tableRows - 1; ++index) {
         tableSprite.setFrame(3);
         tableSprite.setPosition(left, top + index * tableCellHeight);
         tableSprite.paint(graphics);
         tableSprite.setFrame(5);
         tableSprite.setPosition(left + tableCellWidth * 10, top + index * tableCellHeight);
         tableSprite.paint(graphics);
      }

      tableSprite.setFrame(2);
      tableSprite.setPosition(left + tableCellWidth * 10, top);
      tableSprite.paint(graphics);
      tableSprite.setFrame(8);
      tableSprite.setPosition(left + tableCellWidth * 10, top + tableCellHeight * (tableRows - 1));
      tableSprite.paint(graphics);
      graphics.setColor(15269632);
      // Fills the 9 x (tableRows - 2) interior with a flat colour instead of drawing centre tiles.
      graphics.fillRect(left + tableCellWidth, top + tableCellHeight, tableCellWidth * 9, tableCellHeight * (tableRows - 2));
   }

   public static void loadGroundResources() {
      System.out.println("load groundu - in()");
      coinWidth = (coinSprite = new TiledImage(new GameImage("/coin.png"), 7, 1)).getFrameWidth();
      coinHeight = coinSprite.getFrameHeight();
      System.out.println("1");
      mapWidth = (mapImage = new GameImage("/map.png")).getWidth();
      mapHeight = mapImage.getHeight();
      smallPointsSprite = new TiledImage(new GameImage("/gp-small-points.png"), 16, 2);
      pointSprite = new TiledImage(new GameImage("/pt.png"), 3, 1);
      new GameImage("/pts1.png");
      new GameImage("/pts2.png");
      new GameImage("/pts3.png");
      System.out.println("2");
      ballWidth = (ballImage = new GameImage("/lopta.png")).getWidth();
      ballHeight = ballImage.getHeight();
      ballHalfWidth = ballWidth / 2;
      // The toss ball slides from the centre toward the winner's name and stops a fifth of the
      // screen out, short of the name.
      coinSlideLimit = screenWidth / 5;
      System.out.println("3");
      loadGrass();
      System.out.println("4");
      goalDownSprite = new TiledImage(new GameImage("/goalDn.png"), 3, 1);
      System.out.println("5");
      goalDownBottomWidth = (goalDownBottomSprite = new TiledImage(new GameImage("/goalDnBtm.png"), 3, 1)).getFrameWidth();
      // The same reset as in the tutorial loader: the goal height sum starts from 0 on each load.
      goalTotalHeight = 0;
      System.out.println("6");
      goalUpSprite = new TiledImage(new GameImage("/goalUp.png"), 3, 1);
      goalTotalHeight += goalUpSprite.getFrameHeight();
      goalUpBottomSprite = new TiledImage(new GameImage("/goalUpBtm.png"), 3, 1);
      goalTotalHeight += goalUpBottomSprite.getFrameHeight();
      goalUpBtmWidth = goalUpBottomSprite.getFrameWidth();
      dotWidth = (dotImage = new GameImage("/dot.png")).getWidth();
      System.out.println("7");
      midCircleWidth = (midCircleSprite = new TiledImage(new GameImage("/midCyrcle.png"), 1, 2)).getFrameWidth();
      midCircleHeight = midCircleSprite.getFrameHeight();
      cornerWidth = (cornerSprite = new TiledImage(new GameImage("/crnr.png"), 4, 1)).getFrameWidth();
      cornerHeight = cornerSprite.getFrameHeight();
      flagHeight = (flagSprite = new TiledImage(new GameImage("/vlajecky-spr.png"), 2, 1)).getFrameHeight();
      ballShadowWidth = (ballShadowImage = new GameImage("/lopta-tien.png")).getWidth();
      ballShadowHeight = ballShadowImage.getHeight();
      ballShadowHalfX = ballShadowWidth >> 1;
      System.out.println("8");
      selectorWidth = (selectorSprite = new TiledImage(new GameImage("/selector.png"), 2, 1)).getFrameWidth();
      selectorHeight = selectorSprite.getFrameHeight();
      selectorHalfWidth = selectorWidth >> 1;
      selectorQuarterHeight = (selectorHalfHeight = selectorHeight >> 1) >> 1;
      arrowWidth = (arrowImage = new GameImage("/arrow.png")).getWidth();
      // Offset that centres the ball vertically over its shadow: a 12 px shadow and an 8 px ball
      // give 2.
      ballShadowOffsetY = ballShadowHeight - ballImage.getHeight() >> 1;
      System.out.println("9");
      pitchWidth = (pitchSprite = new TiledImage(new GameImage("/grnd.png"), 1, 1)).getFrameWidth();
      pitchHeight = pitchSprite.getFrameHeight();
      formationWidth = (formationSprite = new TiledImage(new GameImage("/ui-submenu-formation1.png"), 2, 1)).getFrameWidth();
      formationHeight = formationSprite.getFrameHeight();
      formationHalfWidth = formationWidth >> 1;
      formationHalfHeight = formationHeight >> 1;
      System.out.println("formacie: " + String.valueOf(pitchWidth));
      adImage1Width = (adImage1 = new GameImage("/ad1.png")).getWidth();
      adImage1Height = adImage1.getHeight();
      adImage2Width = (adImage2 = new GameImage("/ad12.png.png")).getWidth();
      adImage2Height = adImage2.getHeight();
      // enough ad tiles to cover the 715 px pitch width
      if ((adCount = 715 / adImage1Width) * adImage1Width < 715) {
         ++adCount;
      }

      System.out.println("Pitch.PITCH_W: 715");
      System.out.println("iNumbX*iAdW: " + String.valueOf(adCount * adImage1Width));
      // Centres the ad row over the 715 px width. Because the row is wider, the start is negative:
      // 100 px ads give 8 tiles and (715 - 800) >> 1 = -43.
      adStartX = 715 - adCount * adImage1Width >> 1;
      System.out.println("iStartAddX: " + String.valueOf(adStartX));
      dividerSprite = new TiledImage(new GameImage("/ad3.png"), 2, 1);
      new GameImage("/dekor2.png");
      dividerWidth = dividerSprite.getFrameWidth();
      dividerHeight = dividerSprite.getFrameHeight();
      // Two dividers beyond the whole count, with the start centred so the strip overhangs both
      // ends of the 1191 span. 100 px tiles give 13 dividers and (1191 - 1300) >> 1 = -55.
      dividerCount = 1191 / dividerHeight + 2;
      dividerStartY = (1191 - dividerCount * dividerHeight >> 1);
      System.out.println("11");
      // The stored choices plus one are passed as team indices, so loadTeams builds its palette
      // and flag names from 1-based numbers.
      loadTeams(Constants.playerCountry + 1, Constants.awayTeam + 1);
      System.out.println("11.1");
      focusMargin = playerFrameWidth;
      clockWidth = (clockImage = new GameImage("/bar-clock.png")).getWidth();
      clockHeight = clockImage.getHeight();
      System.out.println("11.2");
      pauseWidth = (pauseImage = new GameImage("/pause.png")).getWidth();
      pauseHeight = pauseImage.getHeight();
      pauseButtonX = screenWidth - pauseWidth - (pauseWidth >> 2);
      pauseButtonY = barBackHeight + (pauseWidth >> 2);
      System.out.println("11.3");
      System.out.println("11.4");
      powerWidth = (powerImage = new GameImage("/power.png")).getWidth();
      powerHeight = powerImage.getHeight();
      powerHalfWidth = powerWidth >> 1;
      // The power bar is split into 20 steps, so a 100 px bar gives 5 px a step, and a bar
      // narrower than 20 px gives 0.
      powerBarStep = powerWidth / 20;
      gamFlagImage = new GameImage("/GamFlag.png");
      // Centres the middle circle in the 715 by 1191 area; the vertical centring uses twice the
      // frame height.
      midCircleX = 715 - midCircleWidth >> 1;
      midCircleY = 1191 - (midCircleHeight << 1) >> 1;
      System.out.println("load groundu - out()");
   }

   private static void loadGrass() {
      grassWidth = (grassImage = new GameImage("/grass.png")).getWidth();
      grassHeight = grassImage.getHeight();
   }

   public static void drawLeftSoftKey(Canvas graphics, int frame) {
      // Both soft keys share buttonSprite, so each call sets the frame and position before
      // painting.
      buttonSprite.setFrame(frame);
      buttonSprite.setPosition(leftButtonX, buttonRowY);
      buttonSprite.paint(graphics);
   }

   public static void drawRightSoftKey(Canvas graphics, int frame) {
      buttonSprite.setFrame(frame);
      buttonSprite.setPosition(rightButtonX, buttonRowY);
      buttonSprite.paint(graphics);
   }

   public static boolean isConfirmPressed(int x, int y) {
      // Left soft-key zone: everything left of the button's right edge, margin included, in the
      // band from buttonRowY down. With init's example, that is x up to 50 and y from 295.
      if (x > buttonWidth + leftButtonX) {
         return false;
      } else {
         return y >= screenHeight - buttonHeight - buttonBottomPad;
      }
   }

   /**
    * Mirror of isConfirmPressed: anything from rightButtonX rightwards in the bottom band counts.
    */
   public static boolean isRightSoftKeyHit(int x, int y) {
      if (x < rightButtonX) {
         return false;
      } else {
         return y >= screenHeight - buttonHeight - buttonBottomPad;
      }
   }

   public static int getTextStartY() {
      return textStartY;
   }

   /**
    * Wraps the text stored under key and resets scrolling. Must run before paintText, which reads
    * textLines and lineStartX from here.
    */
   public static void prepareTextByKey(String key, int width, int height) {
      lineScrollIndex = 0;
      lineCount = 0;
      maxLineScroll = 0;
      // Visible lines are rounded down, so a 100 px area with 16 px lines shows 6.
      visibleLineCount = height / TextRenderer.getLineHeight();
      textLines = TextRenderer.wrap(MyApplication.texts.get(key), width);
      lineCount = textLines.size();
      totalTextHeight = lineCount * TextRenderer.getLineHeight();
      // The cap at lineCount keeps paintText from reading past the last line. With 10 lines and 6
      // visible, maxLineScroll becomes 4.
      visibleLineCount = visibleLineCount > lineCount ? lineCount : visibleLineCount;
      if (lineCount > visibleLineCount) {
         maxLineScroll = lineCount - visibleLineCount;
      }

      // Centres the whole block vertically. Shift binds looser than minus, so this is
      // (screenHeight - text height) / 2. It goes negative when the text is taller than the screen.
      textStartY = screenHeight - lineCount * TextRenderer.getLineHeight() >> 1;
      lineStartX = new int[lineCount];

      for (int line = lineCount - 1; line >= 0; --line) {
         // Each line is centred on its own width, so lines of different lengths start at different
         // x.
         lineStartX[line] = screenWidth - TextRenderer.getWidth((String) textLines.elementAt(line)) >> 1;
      }

   }

   public static int getVisibleTextHeight() {
      return visibleLineCount * TextRenderer.getLineHeight();
   }

   /**
    * Works like prepareTextByKey but wraps the given text instead of a stored one.
    */
   public static void prepareText(String text, int width, int height) {
      lineScrollIndex = 0;
      lineCount = 0;
      maxLineScroll = 0;
      visibleLineCount = height / TextRenderer.getLineHeight();
      textLines = TextRenderer.wrap(text, width);
      lineCount = textLines.size();
      visibleLineCount = visibleLineCount > lineCount ? lineCount : visibleLineCount;
      totalTextHeight = lineCount * TextRenderer.getLineHeight();
      if (lineCount > visibleLineCount) {
         maxLineScroll = lineCount - visibleLineCount;
      }

      textStartY = screenHeight - lineCount * TextRenderer.getLineHeight() >> 1;
      lineStartX = new int[lineCount];

      for (int line = lineCount - 1; line >= 0; --line) {
         lineStartX[line] = screenWidth - TextRenderer.getWidth((String) textLines.elementAt(line)) >> 1;
      }

   }

   /**
    * Draws visibleLineCount lines from lineScrollIndex, starting at the caller's startY rather
    * than textStartY and shifted by offsetX. lineY and lineText are shared scratch fields.
    */
   public static void paintText(Canvas graphics, int offsetX, int startY) {
      lineY = startY;

      for (int line = lineScrollIndex; line < lineScrollIndex + visibleLineCount; ++line) {
         lineText = textLines.elementAt(line).toString();
         TextRenderer.draw(graphics, offsetX + lineStartX[line], lineY, lineText);
         lineY += TextRenderer.getLineHeight();
      }

   }

   public static void drawTextCentered(Canvas graphics) {
      // Centres with the height of all lines, not only the visible ones, and applies no horizontal
      // offset.
      lineY = screenHeight - textLines.size() * TextRenderer.getLineHeight() >> 1;

      for (int line = lineScrollIndex; line < lineScrollIndex + visibleLineCount; ++line) {
         lineText = textLines.elementAt(line).toString();
         TextRenderer.draw(graphics, lineStartX[line], lineY, lineText);
         lineY += TextRenderer.getLineHeight();
      }

   }

   public static int getTotalTextHeight() {
      return totalTextHeight;
   }

   public static void scrollUp() {
      --lineScrollIndex;
      if (lineScrollIndex < 0) {
         lineScrollIndex = 0;
      }

   }

   public static void scrollDown() {
      ++lineScrollIndex;
      // Clamped so a block that fits on screen, where maxLineScroll is 0, never moves.
      if (lineScrollIndex > maxLineScroll) {
         lineScrollIndex = maxLineScroll;
      }

   }

   public static boolean canScrollUp() {
      return lineScrollIndex != 0;
   }

   public static boolean canScrollDown() {
      // When the text fits, both index and maximum are 0, so canScrollUp and canScrollDown both
      // return false.
      return lineScrollIndex != maxLineScroll;
   }

   /**
    * dragStartY is moved to y only when a scroll happens. Smaller moves therefore build up until
    * they reach a line height. Each call scrolls at most one line.
    */
   public static boolean dragTo(int y) {
      int delta;
      // scroll one line once the drag has moved at least a line height
      if (Math.abs(delta = dragStartY - y) >= TextRenderer.getLineHeight()) {
         // Moving up gives a positive delta and scrolls down. With a 16 px line and a start of
         // 200, y 190 does nothing, while y 183 scrolls one line and moves the start to 183.
         if (delta > 0) {
            scrollDown();
         }

         if (delta < 0) {
            scrollUp();
         }

         dragStartY = y;
         return true;
      } else {
         return false;
      }
   }

   /**
    * Draws the touch controls of play: the pad ring with its four arrows in the bottom-left
    * corner, and at the right edge the pass button above the shoot button, labelled with the
    * given button frames. The pause corner below them is drawn by the screens themselves.
    */
   public static void paintControls(Canvas graphics, int passFrame, int shootFrame) {
      // Resets the clip to the full screen, so the controls draw whatever clip the caller left
      // behind.
      graphics.setClip(0, 0, screenWidth, screenHeight);
      graphics.setColor(0xffffff);
      // drawArc takes a bounding box, so the ring is centred on (padX, padY) with a diameter of
      // twice padRadius.
      graphics.drawArc(padX - padRadius, padY - padRadius, padRadius << 1, padRadius << 1, 0, 360);
      // The arrows sit half a radius from the centre, 25 px with the default radius of 50.
      int reach = padRadius >> 1;
      // small arrow frames: 0 left, 1 right, 2 up (run), 3 down (stop)
      drawPadArrow(graphics, 0, padX - reach, padY);
      drawPadArrow(graphics, 1, padX + reach, padY);
      drawPadArrow(graphics, 2, padX, padY - reach);
      drawPadArrow(graphics, 3, padX, padY + reach);
      // Example with a 320 px screen, 20 px buttons, spacing 5, buttonRowY 295 and a 24 px pause
      // icon: the corner top is min(295, 286) = 286, so the shoot button is at 261 and the pass
      // button at 236.
      int shootY = getPauseCornerTop() - menuSpacing - buttonHeight;
      buttonSprite.setFrame(passFrame);
      buttonSprite.setPosition(rightButtonX, shootY - menuSpacing - buttonHeight);
      buttonSprite.paint(graphics);
      buttonSprite.setFrame(shootFrame);
      buttonSprite.setPosition(rightButtonX, shootY);
      buttonSprite.paint(graphics);
   }

   private static void drawPadArrow(Canvas graphics, int frame, int centerX, int centerY) {
      arrowSprite.setFrame(frame);
      arrowSprite.setPosition(centerX - (menuArrowsSmallWidth >> 1), centerY - (menuArrowsSmallHeight >> 1));
      arrowSprite.paint(graphics);
   }

   /**
    * Top of the pause corner at the bottom right. It covers the match's pause icon, drawn 10 px
    * above the bottom edge, and the tutorial's exit button in the soft-button row.
    */
   private static int getPauseCornerTop() {
      return Math.min(buttonRowY, screenHeight - pauseHeight - 10);
   }

   /**
    * A button at the right edge whose top is at top; half a gap around it still counts, so the
    * stacked buttons do not overlap.
    */
   private static boolean isOnButton(int x, int y, int top) {
      return x >= rightButtonX - (menuSpacing >> 1) && y >= top - (menuSpacing >> 1) && y < top + buttonHeight + (menuSpacing >> 1);
   }

   /** The pass (in the tutorial: switch) button, the upper one at the right edge. */
   public static boolean isPassPressed(int x, int y) {
      // The top equals the pass button's y in paintControls. With the example there, the pass zone
      // covers y 234-257, the shoot zone 259-282 and the pause corner starts at 286. The rows
      // between them belong to no button, because half of an odd spacing rounds down.
      return isOnButton(x, y, getPauseCornerTop() - 2 * (menuSpacing + buttonHeight));
   }

   /** The pause corner at the bottom right. */
   public static boolean isPausePressed(int x, int y) {
      // The left edge is the smaller of the soft-key column and a point 5 px left of the pause
      // icon, so one zone covers both.
      return x >= Math.min(rightButtonX, screenWidth - pauseWidth - 5) && y >= getPauseCornerTop();
   }

   /** The pad: a square around its centre, padRadius pixels each way. */
   public static boolean isPadPressed(int x, int y) {
      return Math.abs(x - padX) <= padRadius && Math.abs(y - padY) <= padRadius;
   }

   /** The shoot button, just above the pause corner. */
   public static boolean isShootPressed(int x, int y) {
      return isOnButton(x, y, getPauseCornerTop() - menuSpacing - buttonHeight);
   }

   public static void registerSwipe(int deltaX, int deltaY) {
      // The larger axis wins. Equal magnitudes count as vertical, and (0, 0) sets swipeUp.
      if (Math.abs(deltaX) > Math.abs(deltaY)) {
         if (deltaX > 0) {
            swipeRight = true;
         } else {
            swipeLeft = true;
         }
      } else if (deltaY > 0) {
         swipeDown = true;
      } else {
         swipeUp = true;
      }

   }

   public static void clearSwipes() {
      swipeLeft = false;
      swipeRight = false;
      swipeUp = false;
      swipeDown = false;
   }

   public static boolean isSwipeLeft() {
      return swipeLeft;
   }

   public static boolean isSwipeRight() {
      return swipeRight;
   }

   /**
    * Down on the pad means stop, and up means run.
    */
   public static boolean isStopTouched() {
      return swipeDown;
   }

   public static boolean isRunTouched() {
      return swipeUp;
   }

   public static boolean isDragConsumed() {
      return dragConsumed;
   }

   public static void clearDragConsumed() {
      dragConsumed = false;
   }

   /**
    * The pointer is at (x, y). On the pad, or while the pad is held, it steers: each axis that
    * lies more than a quarter of the ring from the centre holds one swipe flag (left and right
    * turn, up runs, down stops), so a diagonal turns and runs at once.
    */
   public static void handlePointer(int x, int y) {
      if (!padHeld && !isPadPressed(x, y)) {
         return;
      }

      padHeld = true;
      pointerX = x;
      pointerY = y;
      // The flags are rebuilt on every move, so letting a direction go takes effect at once.
      clearSwipes();
      // The dead zone is padRadius >> 2, 12 px by default, so an offset of (20, -5) sets only
      // swipeRight. Passing 0 for the other axis makes registerSwipe use the given one.
      if (Math.abs(x - padX) > padRadius >> 2) {
         registerSwipe(x - padX, 0);
      }

      if (Math.abs(y - padY) > padRadius >> 2) {
         registerSwipe(0, y - padY);
      }

   }

   /**
    * The pointer is released: the pad lets go, and a charged shot is let off as when the fire key
    * is released (Sprite reads isDragConsumed).
    */
   public static void resetPointer() {
      dragConsumed = true;
      releasePad();
   }

   /** Lets go of the pad: its swipe flags clear. A new touch starts with this. */
   public static void releasePad() {
      padHeld = false;
      clearSwipes();
   }

   /** While the pad is held, a small ring marks the touch, kept within the pad. */
   public static void drawPointer(Canvas graphics) {
      if (!padHeld) {
         return;
      }

      // The marker radius is a quarter of the pad radius. The pointer is clamped into the pad
      // square, so a drag far off the pad keeps the marker on the pad's edge.
      int radius = padRadius >> 2;
      int x = Math.max(padX - padRadius, Math.min(padX + padRadius, pointerX));
      int y = Math.max(padY - padRadius, Math.min(padY + padRadius, pointerY));
      graphics.setColor(0xffffff);
      graphics.drawArc(x - radius, y - radius, radius << 1, radius << 1, 0, 360);
   }

   /**
    * Draws a columnCount x rowCount grid of the 3x3 back sprite, centred horizontally and starting
    * at startY.
    */
   public static void drawFlagBack(Canvas graphics, int startY) {
      int startX;
      // Centres the grid: with ten 20 px tiles on a 240 px screen, (240 - 200) >> 1 = 20.
      drawCursorX = startX = screenWidth - columnCount * flagBackWidth >> 1;
      drawCursorY = startY;

      for (int row = 0; row < rowCount; ++row) {
         for (int column = 0; column < columnCount; ++column) {
            int lastColumn = columnCount - 1;
            int lastRow = rowCount - 1;
            int frame;
            // top and bottom edges use the border tiles, everything else the centre tile
            if (column == 0 && row == 0) {
               frame = 0;
            } else if (column != lastColumn && row == 0) {
               frame = 1;
            } else if (column == lastColumn && row == 0) {
               frame = 2;
            } else if (column == 0 && row == lastRow) {
               frame = 6;
            } else if (column != lastColumn && row == lastRow) {
               frame = 7;
            } else if (column == lastColumn && row == lastRow) {
               frame = 8;
            } else {
               frame = 4;
            }

            flagBackSprite.setFrame(frame);
            flagBackSprite.setPosition(drawCursorX, drawCursorY);
            flagBackSprite.paint(graphics);
            drawCursorX += flagBackWidth;
         }

         drawCursorX = startX;
         drawCursorY += flagBackHeight;
      }

   }

   public static void openDialog(int height, String text) {
      // height is the whole dialog, top bar included; the content area below the bar gets the
      // rest.
      messageHeight = height;
      messageTimer = 0;
      // The dialog is centred vertically. The title is centred horizontally and within the top
      // bar's height: a 30 px bar and 16 px lines put it 7 px below messageTop.
      messageTop = screenHeight - messageHeight >> 1;
      messageText = text;
      // With null text nothing is measured, and drawDialog makes the same check before drawing.
      if (text != null) {
         messageX = screenWidth - TextRenderer.getWidth(messageText) >> 1;
         messageY = messageTop + (menuTopBarHeight - TextRenderer.getLineHeight() >> 1);
      }

   }

   public static int getMessageTop() {
      return messageTop;
   }

   public static int getMessageContentTop() {
      return messageTop + menuTopBarHeight;
   }

   public static int getMessageContentHeight() {
      return messageHeight - menuTopBarHeight;
   }

   public static void drawDialog(Canvas graphics) {
      graphics.setColor(1977391);
      // Each of the three fills is one row shorter than the one before, so the bottom two rows
      // show the first two colours, one row each, under the third.
      graphics.fillRect(0, messageTop, screenWidth, messageHeight);
      graphics.setColor(2175028);
      graphics.fillRect(0, messageTop, screenWidth, messageHeight - 1);
      graphics.setColor(2899524);
      graphics.fillRect(0, messageTop, screenWidth, messageHeight - 2);
      // Draws the screen-wide top-bar image prebuilt by buildMenuTopBar.
      menuTopBarImage.draw(graphics, 0, messageTop);
      if (messageText != null) {
         TextRenderer.draw(graphics, messageX, messageY, messageText);
      }

   }

   public static void fillDarkBackground(Canvas graphics) {
      graphics.setColor(2899524);
      graphics.fillRect(0, 0, screenWidth, screenHeight);
   }

   private static void buildMenuTopBar() {
      // Frame 0 is the outer tile, 1 and 3 the left and right caps, and 2 the middle tile.
      menuTopTileWidth = (menuTopSprite = new TiledImage(new GameImage("/ui-menu-butt-top1x4.png"), 4, 1)).getFrameWidth();
      // Text y that centres one line within the bar's height.
      menuTopTextY = (menuTopBarHeight = menuTopSprite.getFrameHeight()) - TextRenderer.getLineHeight() >> 1;
      Canvas graphics = (menuTopBarImage = new GameImage(screenWidth, menuTopBarHeight)).getGraphics();
      int tileCount;
      // Tiles per half. With a 240 px screen and 16 px tiles, (15 + 2) / 2 + 1 = 9, giving 2 edge
      // tiles and 5 middle tiles. Each half then draws 2 + 1 + 5 = 8 tiles, 128 px, covering the
      // 120 px half.
      int edgeTiles = (tileCount = (screenWidth / menuTopTileWidth + 2) / 2 + 1) / 4;
      int middleTiles = tileCount - 2 - edgeTiles;
      drawCursorX = 0;
      // On a 128 px screen, the edge tiles are replaced by three more middle tiles.
      if (screenWidth == 128) {
         edgeTiles = 0;
         middleTiles += 3;
      }

      // the bar is mirrored: each tile is drawn from the left and from the right edge
      for (int tile = 0; tile < edgeTiles; ++tile) {
         menuTopSprite.setFrame(0);
         menuTopSprite.setPosition(drawCursorX, 0);
         menuTopSprite.paint(graphics);
         menuTopSprite.setFrame(0);
         menuTopSprite.setPosition(screenWidth - drawCursorX - menuTopTileWidth, 0);
         menuTopSprite.paint(graphics);
         drawCursorX += menuTopTileWidth;
      }

      menuTopSprite.setFrame(1);
      menuTopSprite.setPosition(drawCursorX, 0);
      menuTopSprite.paint(graphics);
      menuTopSprite.setFrame(3);
      menuTopSprite.setPosition(screenWidth - drawCursorX - menuTopTileWidth, 0);
      menuTopSprite.paint(graphics);
      drawCursorX += menuTopTileWidth;

      for (int tile = 0; tile < middleTiles; ++tile) {
         menuTopSprite.setFrame(2);
         menuTopSprite.setPosition(drawCursorX, 0);
         menuTopSprite.paint(graphics);
         menuTopSprite.setFrame(2);
         menuTopSprite.setPosition(screenWidth - drawCursorX - menuTopTileWidth, 0);
         menuTopSprite.paint(graphics);
         drawCursorX += menuTopTileWidth;
      }

   }

   public static void paintShade(Canvas graphics) {
      // Tiles the half-tone image over the whole screen, using the tile counts from init.
      for (int column = 0; column < bgTilesX; ++column) {
         for (int row = 0; row < bgTilesY; ++row) {
            shadeImage.draw(graphics, column * shadeWidth, row * shadeHeight);
         }
      }

   }

   private static void computeSpriteBounds() {
      // Only team 1 sheets are measured, each row as width, height, half width and half height.
      // The null checks leave rows 5-9 or 10-12 as they were when the shoot or over sheets are
      // absent.
      spriteFrameBounds[0][0] = team1RunDownSprite.getFrameWidth();
      spriteFrameBounds[0][1] = team1RunDownSprite.getFrameHeight();
      spriteFrameBounds[0][2] = spriteFrameBounds[0][0] >> 1;
      spriteFrameBounds[0][3] = spriteFrameBounds[0][1] >> 1;
      spriteFrameBounds[1][0] = team1RunUpSprite.getFrameWidth();
      spriteFrameBounds[1][1] = team1RunUpSprite.getFrameHeight();
      spriteFrameBounds[1][2] = spriteFrameBounds[1][0] >> 1;
      spriteFrameBounds[1][3] = spriteFrameBounds[1][1] >> 1;
      spriteFrameBounds[2][0] = team1RunLeftLowSprite.getFrameWidth();
      spriteFrameBounds[2][1] = team1RunLeftLowSprite.getFrameHeight();
      spriteFrameBounds[2][2] = spriteFrameBounds[2][0] >> 1;
      spriteFrameBounds[2][3] = spriteFrameBounds[2][1] >> 1;
      spriteFrameBounds[3][0] = team1RunLeftDownSprite.getFrameWidth();
      spriteFrameBounds[3][1] = team1RunLeftDownSprite.getFrameHeight();
      spriteFrameBounds[3][2] = spriteFrameBounds[3][0] >> 1;
      spriteFrameBounds[3][3] = spriteFrameBounds[3][1] >> 1;
      spriteFrameBounds[4][0] = team1RunLeftUpSprite.getFrameWidth();
      spriteFrameBounds[4][1] = team1RunLeftUpSprite.getFrameHeight();
      spriteFrameBounds[4][2] = spriteFrameBounds[4][0] >> 1;
      spriteFrameBounds[4][3] = spriteFrameBounds[4][1] >> 1;
      if (team1ShootUpSprite != null) {
         spriteFrameBounds[5][0] = team1ShootUpSprite.getFrameWidth();
         spriteFrameBounds[5][1] = team1ShootUpSprite.getFrameHeight();
         spriteFrameBounds[5][2] = spriteFrameBounds[5][0] >> 1;
         spriteFrameBounds[5][3] = spriteFrameBounds[5][1] >> 1;
         spriteFrameBounds[6][0] = team1ShootDownSprite.getFrameWidth();
         spriteFrameBounds[6][1] = team1ShootDownSprite.getFrameHeight();
         spriteFrameBounds[6][2] = spriteFrameBounds[6][0] >> 1;
         spriteFrameBounds[6][3] = spriteFrameBounds[6][1] >> 1;
         spriteFrameBounds[7][0] = team1ShootLeftLowSprite.getFrameWidth();
         spriteFrameBounds[7][1] = team1ShootLeftLowSprite.getFrameHeight();
         spriteFrameBounds[7][2] = spriteFrameBounds[7][0] >> 1;
         spriteFrameBounds[7][3] = spriteFrameBounds[7][1] >> 1;
         spriteFrameBounds[8][0] = team1ShootLeftDownSprite.getFrameWidth();
         spriteFrameBounds[8][1] = team1ShootLeftDownSprite.getFrameHeight();
         spriteFrameBounds[8][2] = spriteFrameBounds[8][0] >> 1;
         spriteFrameBounds[8][3] = spriteFrameBounds[8][1] >> 1;
         spriteFrameBounds[9][0] = team1ShootLeftUpSprite.getFrameWidth();
         spriteFrameBounds[9][1] = team1ShootLeftUpSprite.getFrameHeight();
         spriteFrameBounds[9][2] = spriteFrameBounds[9][0] >> 1;
         spriteFrameBounds[9][3] = spriteFrameBounds[9][1] >> 1;
      }

      if (team1OverLeftHighSprite != null) {
         spriteFrameBounds[10][0] = team1OverLeftHighSprite.getFrameWidth();
         spriteFrameBounds[10][1] = team1OverLeftHighSprite.getFrameHeight();
         spriteFrameBounds[10][2] = spriteFrameBounds[10][0] >> 1;
         spriteFrameBounds[10][3] = spriteFrameBounds[10][1] >> 1;
         // Row 11 is filled from the regular over sheet, between the high (10) and down (12) ones.
         spriteFrameBounds[11][0] = team1OverLeftSprite.getFrameWidth();
         spriteFrameBounds[11][1] = team1OverLeftSprite.getFrameHeight();
         spriteFrameBounds[11][2] = spriteFrameBounds[11][0] >> 1;
         spriteFrameBounds[11][3] = spriteFrameBounds[11][1] >> 1;
         spriteFrameBounds[12][0] = team1OverLeftDownSprite.getFrameWidth();
         spriteFrameBounds[12][1] = team1OverLeftDownSprite.getFrameHeight();
         spriteFrameBounds[12][2] = spriteFrameBounds[12][0] >> 1;
         spriteFrameBounds[12][3] = spriteFrameBounds[12][1] >> 1;
      }

   }
}
