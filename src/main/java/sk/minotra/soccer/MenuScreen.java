/*
 * Drives the game's menus. These are the start-up language, sound and logo screens, then the main
 * menu, options, about, quit, instructions, the friendly setup and the cup screens, until a match
 * or the tutorial becomes the current screen. The host calls update each frame, paint to draw, and
 * the key and pointer handlers on input, and every one of them branches on state. Each show method
 * opens a MatchScreen dialog and stores row and image positions in fields before it sets state, so
 * paint and the touch handlers depend on the layout the last show call left. Choices are written
 * into Constants, drawing uses MatchScreen's shared sprites, and the static fields keep their
 * values across instances.
 */
package sk.minotra.soccer;

import java.util.Vector;

import platform.device.DeviceInfo;
import platform.graphics.Canvas;
import platform.graphics.GameImage;
import platform.input.Event;
import platform.input.Keys;
import platform.game.TiledImage;

/**
 * This is a state machine over the STATE_ constants. update, paint, onKeyPressed and the pointer
 * handlers all switch on state, and each show method lays out its screen before it sets state.
 */
final public class MenuScreen implements MenuListener {
    /**
     * Set once startGame hands control to a GameScreen; update and paint have no case for it, so
     * they fall through to their default branches.
     */
    private static final int STATE_GAME             = 0;
    /**
     * The constructor's state; the first update after it loads the menu graphics, computes the
     * main menu layout and moves to the language screen or the main menu.
     */
    private static final int STATE_INIT             = 1;
    private static final int STATE_MAIN_MENU        = 2;
    private static final int STATE_OPTIONS          = 3;
    private static final int STATE_SELECT_COUNTRY   = 4;
    private static final int STATE_ABOUT            = 5;
    private static final int STATE_QUIT             = 6;
    private static final int STATE_SUB_MENU         = 7;
    private static final int STATE_INSTRUCTIONS     = 9;
    private static final int STATE_FRIENDLY         = 10;
    private static final int STATE_CUP_MENU         = 11;
    private static final int STATE_CUP_SETUP        = 21;
    private static final int STATE_GROUP_TABLE      = 22;
    // the start-up screens, shown once a run before the main menu
    private static final int STATE_LANGUAGE         = 12;
    private static final int STATE_SOUND            = 13;
    private static final int STATE_LOGO             = 14;

	private MyApplication app = null;

    /**
     * Holds one of the STATE_ constants; the show methods assign it only after their layout fields
     * are ready.
     */
    private int state;
    /**
     * 0 selects the play image and 1 to 3 select the three buttons from left to right; paint draws
     * the button selector where i + 1 equals this value.
     */
    private int mainSelection = 0;
    /**
     * Row in the sub menu: selectSubMenuItem treats 0 as the friendly, 1 as the cup and 2 as the
     * tutorial.
     */
    private int listSelection = 0;

    /**
     * Static, so only the first init of the class shows the start-up screens and calls
     * MatchScreen.init; later menus go straight to the main menu.
     */
    private static boolean firstRun = true;
    private String questionText;
    /**
     * Cycles from 0 to 5, advanced once per main menu paint.
     */
    private static int frameCounter;
    /**
     * Page of the flag sheet in use (eight flags a page); next/previousCupCountry keep cupCountry
     * equal to statePage * 8 + stateFrame.
     */
    private int statePage;
    /**
     * Frame within the current flag sheet, 0 to 7; drawRow uses it for the player's flag.
     */
    private int stateFrame;
    /**
     * Vertical offset that centres the small arrows on a list row; the >> applies to the whole
     * difference because minus binds tighter than a shift.
     */
    private int countryArrowOffsetY;
    /**
     * Passed to the GameScreen constructor; startCup sets it true and startFriendly sets it false
     * just before startGame.
     */
    private boolean cupGame = false;
    /**
     * The friendly's own country, 0 to 15; its flag frame is playerTeam % 8 on page playerTeam >>
     * 3.
     */
    private int playerTeam = 0;
    /**
     * Friendly row under the cursor: 0 the player, 2 the opponent, 3 the match time; 1 is the
     * versus row, which the up and down keys skip.
     */
    private int friendlySelection = 0;
    /**
     * The friendly's opponent, 0 to 15; skipPlayerTeam moves it off Constants.playerCountry
     * whenever the two meet.
     */
    private int opponentTeam = 0;
    /**
     * Number of rows drawList draws and the upper bound for listSelection; set to 3 wherever it is
     * assigned.
     */
    private int listRowCount;
    private int listGapCount;
    /**
     * Screen y of the first list row; the touch handlers subtract it before dividing by
     * touchRowHeight.
     */
    private int listTop;
    /**
     * Options row under the cursor, clamped to 0..2 by the key handler.
     */
    private int optionsSelection = 0;
    private int rowTextY;
    /**
     * Height of a cup menu row; init and layoutList set it from the list row sizes, and the cup
     * branch of selectSubMenuItem replaces it with 1.5 button heights.
     */
    private int cupRowHeight;
    /**
     * Left edge of the edit image on the selected row; the arrows sit just outside it on either
     * side.
     */
    private int editX;
    private int editOffsetY;
    /**
     * Copy of the last time text, drawn by the cup setup's time row; it keeps the time while
     * textBuffer is overwritten with a country name.
     */
    private static StringBuffer cupTimeBuffer = new StringBuffer();
    /**
     * Static scratch text shared by several screens: the match or cup time, the country name in
     * the country picker, or the joined instructions text.
     */
    private static StringBuffer textBuffer = new StringBuffer();
    /**
     * Labels of the two cup menu rows, continue and new cup, with their centred x in cupMenuItemX.
     */
    private String[] cupMenuItems = new String[5];
    private int[] cupMenuItemX = new int[5];
    /**
     * Country and group lines for the cup, each with its centred x in cupInfoX; the cup setup key
     * handler refreshes entry 4 after every key.
     */
    private String[] cupInfoLines = new String[5];
    private int[] cupInfoX = new int[5];
    /**
     * Passed to GameScreen; true only when the player chose to continue a saved cup.
     */
    private boolean continueCup = false;
    private boolean softKeysHidden = true;
    /**
     * Static cup setup row: 0 is the time, 1 the country.
     */
    private static int cupSelection = 0;
    /**
     * Cup menu row: 0 continues the saved cup, 1 starts a new one.
     */
    private int cupMenuSelection = 0;
    /**
     * Sub menu labels; drawList shows the first three because listRowCount is 3.
     */
    private String[] subMenuItems = new String[4];
    /**
     * Options labels (language, sound, difficulty) paired by index with optionValues; onOffLabels
     * holds the words for sound on and off.
     */
    private String[] optionLabels = new String[4];
    private String[] optionValues = new String[4];
    private String[] onOffLabels = new String[2];
    /**
     * Row metrics shared by layoutList, showCupSetup and the friendly setup; all three derive them
     * from submenuButtonHeight.
     */
    private int rowPadding;
    private int rowHeight;
    private int rowGap;
    /**
     * Positions for the options value column: the box image at valueBoxX and its text two pads to
     * the right.
     */
    private int valueTextX;
    private int valueBoxX;
    private int valueBoxOffsetY;
    /**
     * Touch area of the current list; a tap with listTop < y < listTop + listHeight selects row (y
     * - listTop) / touchRowHeight.
     */
    private int listHeight;
    private int touchRowHeight;
    /**
     * Offsets that centre the larger selector images over the play image and the buttons.
     */
    private int playSelectorOffsetX;
    private int playSelectorOffsetY;
    private int buttonSelectorOffsetX;
    private int buttonSelectorOffsetY;
    /**
     * Top-left corners of the main menu buttons; rows 0 to 2 are filled at init and used by paint
     * and pointerPressed.
     */
    private int[][] hitBoxes = new int[4][2];
    /**
     * Top of the text line on the quit and sound screens, one line below the dialog content top.
     */
    private int questionY;
    /**
     * Top of the main menu button arc; the play image sits one button height below it.
     */
    private int buttonsY;
    private static int reservedCounter = 0;
    /**
     * Top of the first cup menu row, one text line below the dialog content top.
     */
    private int cupMenuTop;
    /**
     * Drawing cursors reused by paint, drawList and drawRow; each drawing pass resets them before
     * use.
     */
    private int cupRowY;
    private int rowY;
    /**
     * First frame of menuIconsSprite for drawList; row i uses frame iconFrameBase + i.
     */
    private int iconFrameBase;
    private int arrowOffsetY;
    /**
     * Width of the highlight bars, a quarter of the edit image width; the selected submenu row's
     * icon is indented by four bar widths.
     */
    private int highlightWidth;
    private int iconX;
    /**
     * Wrapped lines of the about text, produced by showAbout and drawn under the logo.
     */
    private Vector aboutLines;
    /**
     * Vertical offset that centres text in a cup menu row.
     */
    private int cupRowTextY;
    /**
     * Which flag sheet is loaded in opponentStatesSprite; selectSubMenuItem sets 4, which matches
     * neither page, to force the next load.
     */
    private int loadedOpponentPage;
    /**
     * Text drawn over the versus image between the two friendly teams.
     */
    private String versusText = "VS.";
    /**
     * Instructions layout: text top, x for one centred arrow or for a centred pair, and the
     * arrows' y.
     */
    private int instructionsY;
    private int singleArrowX;
    private int doubleArrowX;
    private int arrowsY;
    /**
     * Static cup country, 0 to 15, kept equal to statePage * 8 + stateFrame by the step methods.
     */
    private static int cupCountry = 0;
    /**
     * Top of the group table, one line below the dialog content top.
     */
    private int groupTableY;
    /**
     * Last list row tapped on the friendly or cup setup screen; a tap changes a value only when it
     * hits this same row again.
     */
    private int lastTouchedRow;
    /**
     * Top-left corners of the six language flags, set by showLanguages.
     */
    private int[][] flagBoxes = new int[6][2];
    /**
     * Top of the flags panel, centred vertically by showLanguages.
     */
    private int flagsTop;
    /**
     * Time spent on the logo screen; update adds each frame's elapsed value to it.
     */
    private long logoTime;

    public MenuScreen () {
        // Loading starts here, and STATE_INIT makes the next update finish the setup.
        app = MyApplication.getInstance();
        app.startLoading();
        this.state = STATE_INIT;
    }

    /**
     * languageChoice must index languageNames, which nextLanguage and previousLanguage keep within
     * 0 to 5.
     */
    private void loadOptionLabels() {
        // Stored first, since paint's language screen draws this name under the flags; a tap on a
        // flag calls this method to update it.
        Constants.selectedLanguageName = Constants.languageNames[Constants.languageChoice];

	Utilities.refresh();

        Constants.refreshNames();

        // The on and off words are loaded before optionValues[1] is chosen from them, so the sound
        // value uses the current language.
        optionLabels[0] = MyApplication.texts.get("OPTIONS_1");
        optionLabels[1] = MyApplication.texts.get("12");
        optionLabels[2] = MyApplication.texts.get("OPTIONS_4");
        onOffLabels[0] = MyApplication.texts.get("8");
        onOffLabels[1] = MyApplication.texts.get("9");

        // The three values are read from the current choices, so the options screen opens showing
        // the stored settings.
        optionValues[0] = Constants.languageNames[Constants.languageChoice];
        optionValues[1] = (Constants.soundOn ? onOffLabels[0] : onOffLabels[1]);
        optionValues[2] = Constants.difficultyNames[Constants.difficultyChoice];

        // Lays out three option rows under the options title; this also resets listSelection to 0.
        this.layoutList(3, MyApplication.texts.get("2"));
    }

	/**
	 * Computes the row metrics for a three-row dialog list and opens the dialog with text as its
	 * title; drawList and the options and sub menu touch handlers read the fields it sets.
	 */
	private void layoutList(int n, String text) 
	{
		this.iconFrameBase = 4;
		// A button height of 32 gives rowPadding 8, rowHeight 32 + 16 = 48 and rowGap 8.
		rowPadding = (MatchScreen.submenuButtonHeight >> 2);
		// Each row is a button height plus one padding above and one below, so the icon at y +
		// rowPadding sits centred.
		this.rowHeight = MatchScreen.submenuButtonHeight + (rowPadding << 1);
		rowGap = (MatchScreen.submenuButtonHeight >> 2);
		this.listSelection = 0;
		this.listRowCount = 3;
		// Three rows have two gaps between them; the dialog height below adds two more for the
		// space above and below the list.
		this.listGapCount = this.listRowCount - 1;
		cupRowHeight = MatchScreen.listRowHeight + MatchScreen.listRowGap;
		countryArrowOffsetY = (MatchScreen.listRowHeight - MatchScreen.menuArrowsSmallHeight >> 1) - 1;
		TextRenderer.getWidth("00:00");
		// This reserves enough message area for listRowCount rows plus their gaps, and the list
		// then starts below it. For example, rowHeight 48, rowGap 8 and menuTopBarHeight 20 give
		// 3*48 + 4*8 + 20 = 196.
		MatchScreen.openDialog(this.listRowCount * this.rowHeight + (this.listGapCount + 2) * rowGap + MatchScreen.menuTopBarHeight, text);
		// The list starts one gap below the dialog's content top, which openDialog has just set.
		listTop = MatchScreen.getMessageContentTop() + rowGap;
		// Centres the label in a row; with rowHeight 48 and a 16 pixel line, (48 - 16) >> 1 puts
		// text 16 pixels down.
		this.rowTextY = this.rowHeight - TextRenderer.getLineHeight() >> 1;
		// The value box starts one pad left of the screen centre.
		valueBoxX = (MatchScreen.screenWidth >> 1) - MatchScreen.menuPad;
		valueBoxOffsetY = this.rowHeight - MatchScreen.itemArrowHeight >> 1;
		// Centres the edit image in a row; the same offset is reused as its right margin on the
		// next line.
		editOffsetY = this.rowHeight - MatchScreen.submenuEditHeight >> 1;
		// With screenWidth 240, submenuEditWidth 40 and editOffsetY 8, editX is 240 - 40 - 8 =
		// 192.
		this.editX = MatchScreen.screenWidth - MatchScreen.submenuEditWidth - this.editOffsetY;
		arrowOffsetY = this.rowHeight - MatchScreen.menuArrowsSmallHeight >> 1;
		// Value text starts two pads right of the box edge.
		valueTextX = this.valueBoxX + (MatchScreen.menuPad << 1);
		// Touch rows are found by dividing the list height evenly. With rowHeight 48 and
		// rowGap 8, listHeight is 160 and each touch band is 53, so the bands only roughly
		// follow the drawn rows and their gaps.
		listHeight = 3 * this.rowHeight + 2 * rowGap;
		// Integer division; a tap in the list maps to a band of this height.
		touchRowHeight = listHeight / 3;
	}

    /**
     * The texts are refreshed first and then four labels are read; the sub menu shows the first
     * three.
     */
    private void loadSubMenuItems() {
        Utilities.refresh();
        this.subMenuItems[0] = MyApplication.texts.get("SUB_1");
        this.subMenuItems[1] = MyApplication.texts.get("SUB_2");
        this.subMenuItems[2] = MyApplication.texts.get("SUB_3");
        this.subMenuItems[3] = MyApplication.texts.get("SUB_4");
    }

    /**
     * Only STATE_INIT and STATE_LOGO change state here; every other state just requests a repaint,
     * so those screens redraw each frame and change only on input.
     */
    public final void update(long elapsed) {
		switch (state) {
			case STATE_INIT: {
				// The first menu of a run also sets up the shared UI graphics, and it opens the
				// start-up screens (language, sound, logo) before the main menu.
				boolean startUp = firstRun;
				// MatchScreen.init runs only on the first start-up, before the resources below are
				// loaded.
				if (startUp) {
					MatchScreen.init();
				}
				// The assignment inside the condition sets loading to false on the very first
				// init and to true on every later one, so only a re-entered menu repaints here
				// before the graphics load.
				if (MyApplication.loading = !firstRun) {
					// Repaints before the heavier loading below, on later menus only.
					DeviceInfo.getInstance().repaint();
				}
				firstRun = false;
				// Menu resources and the untitled dialog are needed first, because buttonsY reads
				// the content top and height of the dialog just opened.
				MatchScreen.loadMenuResources();
				MatchScreen.openDialog(3 * MatchScreen.screenHeight / 4, null);
				// Centres the buttons plus the play image inside the dialog; with content top 60,
				// content height 180, button 40 and play 50, buttonsY is 60 + (90 >> 1) = 105.
				buttonsY = MatchScreen.getMessageContentTop() + (MatchScreen.getMessageContentHeight() - MatchScreen.menuButtonHeight - MatchScreen.menuPlayHeight >> 1);
				// A selector 50 wide over a play image 40 wide gives (10 >> 1) + 1 = 6, so the
				// selector is drawn 6 pixels left of the image.
				playSelectorOffsetX = (MatchScreen.menuPlaySelectorWidth - MatchScreen.menuPlayWidth >> 1) + 1;
				playSelectorOffsetY = MatchScreen.menuPlaySelectorHeight - MatchScreen.menuPlayHeight >> 1;
				buttonSelectorOffsetX = MatchScreen.menuButtonSelectorWidth - MatchScreen.menuButtonWidth >> 1;
				buttonSelectorOffsetY = MatchScreen.menuButtonSelectorHeight - MatchScreen.menuButtonHeight >> 1;
				// three buttons in an arc, the middle one raised
				hitBoxes[0][0] = (MatchScreen.screenWidth >> 1) - MatchScreen.menuButtonWidth - 3 * MatchScreen.menuButtonWidth / 4;
				// The side buttons sit half a button lower than the middle one. With screenWidth
				// 240 and buttonWidth 40, the x values are 120 - 40 - 30 = 50, (240 - 40) >> 1 =
				// 100 and 120 + 30 = 150.
				hitBoxes[0][1] = buttonsY + MatchScreen.menuButtonHeight / 2;
				hitBoxes[1][0] = MatchScreen.screenWidth - MatchScreen.menuButtonWidth >> 1;
				hitBoxes[1][1] = buttonsY;
				hitBoxes[2][0] = (MatchScreen.screenWidth >> 1) + 3 * MatchScreen.menuButtonWidth / 4;
				hitBoxes[2][1] = buttonsY + MatchScreen.menuButtonHeight / 2;
				listRowCount = 3;
				listGapCount = listRowCount - 1;
				cupRowHeight = MatchScreen.listRowHeight + MatchScreen.listRowGap;
				countryArrowOffsetY = (MatchScreen.listRowHeight - MatchScreen.menuArrowsSmallHeight >> 1) - 1;
				TextRenderer.getWidth("00:00");
				// Centres three rows and their two gaps on the screen; screenHeight 320,
				// listRowHeight 40 and listRowGap 10 give (320 - 120 - 20) >> 1 = 90.
				listTop = MatchScreen.screenHeight - listRowCount * MatchScreen.listRowHeight - listGapCount * MatchScreen.listRowGap >> 1;
				rowTextY = MatchScreen.listRowHeight - TextRenderer.getLineHeight() >> 1;
				// Loading ends once the layout is computed; playMusic then starts the menu track,
				// and only if sound is on.
				MyApplication.loading = false;
				playMusic();

				cupRowTextY = MatchScreen.listRowHeight - TextRenderer.getLineHeight() >> 1;
				loadSubMenuItems();
				// The stored config is read before the start-up screens, so the saved language is
				// the one selected first.
				Constants.loadConfig();
				// The first init opens the language screen; any later one goes straight to the
				// main menu, with a repaint in both cases.
				if (startUp) {
					showLanguages();
					app.repaint();
					return;
				}
				showMainMenu();
				app.repaint();
				return;
			}
			case STATE_LOGO: {
				// the logo stays about two seconds
				if ((logoTime += elapsed) > 2000) {
					// Leaving the logo only opens the main menu dialog; the logo image itself is
					// not released here.
					showMainMenu();
				}
				DeviceInfo.getInstance().repaint();
				return;
			}
			case STATE_MAIN_MENU: {
				// The static menus redraw every frame, and their state changes only through the
				// input handlers.
				DeviceInfo.getInstance().repaint();
				return;
			}
			case STATE_CUP_SETUP: {
				DeviceInfo.getInstance().repaint();
				return;
			}
			case STATE_GROUP_TABLE: {
				DeviceInfo.getInstance().repaint();
				return;
			}
			default:
				DeviceInfo.getInstance().repaint();
				return;
		}
	}

    public final void paint(Canvas g) {
        // Every state draws over a freshly filled background, so each case paints its whole
        // screen.
        MatchScreen.fillBackground(g);
        switch (state) {
            case STATE_MAIN_MENU: {
                MatchScreen.drawDialog(g);
                // frameCounter steps from 0 to 5 and back to 0, once per main menu frame.
                if (++frameCounter > 5) {
                    frameCounter = 0;
                }
                // Button i shows sprite frame i at its hit box, and the selector is drawn over it
                // when mainSelection is i + 1.
                for (int i = 0; i < 3; i++) {
                    MatchScreen.menuButtonSprite.setFrame(i);
                    MatchScreen.menuButtonSprite.setPosition(hitBoxes[i][0], hitBoxes[i][1]);
                    MatchScreen.menuButtonSprite.paint(g);
                    if (i + 1 == mainSelection) {
                        MatchScreen.menuButtonSelectorImage.draw(g, hitBoxes[i][0] - buttonSelectorOffsetX, hitBoxes[i][1] - buttonSelectorOffsetY);
                    }
                }
                // The play image is centred horizontally, one button height below the top of the
                // arc, inside the gap under the middle button.
                MatchScreen.menuPlayImage.draw(g, MatchScreen.screenWidth - MatchScreen.menuPlayWidth >> 1, buttonsY + MatchScreen.menuButtonHeight);
                // Selection 0 means the play image, so its larger selector is drawn around it.
                if (mainSelection == 0) {
                    MatchScreen.menuPlaySelectorImage.draw(g, (MatchScreen.screenWidth - MatchScreen.menuPlayWidth >> 1) - playSelectorOffsetX, buttonsY + MatchScreen.menuButtonHeight - playSelectorOffsetY);
                }
                if (!softKeysHidden) {
                    MatchScreen.drawLeftSoftKey(g, 2);
                }
                MatchScreen.drawRightSoftKey(g, 11);
                return;
            }
            case STATE_OPTIONS: {
                MatchScreen.drawDialog(g);
                // Options rows are drawn with value boxes, because optionValues is passed instead
                // of null.
                drawList(g, MatchScreen.menuIconsSprite, optionsSelection, optionLabels, optionValues);
                MatchScreen.drawRightSoftKey(g, 9);
                return;
            }
            case STATE_SELECT_COUNTRY: {
                MatchScreen.fillMenuPanel(g, 0);
                // The flag is centred, with the small arrows just outside its left and right
                // edges, both at countryArrowOffsetY below the row top.
                int iconLeft = MatchScreen.screenWidth - MatchScreen.statesWidth >> 1;
                int y = MatchScreen.getTextStartY() + MatchScreen.marginTop;
                MatchScreen.paintText(g, 0, y);
                y += MatchScreen.getTotalTextHeight() + TextRenderer.getLineHeight();
                TextRenderer.draw(g, MatchScreen.screenWidth - TextRenderer.getWidth(textBuffer.toString()) >> 1, y, textBuffer.toString());
                y += TextRenderer.getLineHeight();
                MatchScreen.statSelImage.draw(g, iconLeft, y);
                MatchScreen.playerStatesSprite.setFrame(stateFrame);
                MatchScreen.playerStatesSprite.setPosition(iconLeft + 0, y);
                MatchScreen.playerStatesSprite.paint(g);
                MatchScreen.arrowSprite.setFrame(0);
                MatchScreen.arrowSprite.setPosition(iconLeft - MatchScreen.menuArrowsSmallWidth, y + countryArrowOffsetY);
                MatchScreen.arrowSprite.paint(g);
                MatchScreen.arrowSprite.setFrame(1);
                MatchScreen.arrowSprite.setPosition(iconLeft + MatchScreen.statesWidth, y + countryArrowOffsetY);
                MatchScreen.arrowSprite.paint(g);
                y += MatchScreen.statesHeight;
                ((GameImage) null).draw(g, MatchScreen.screenWidth >> 1, y + MatchScreen.playerColorHeight);
                int footerX = MatchScreen.screenWidth - MatchScreen.playerColorWidth >> 1;
                MatchScreen.playerColorImage.draw(g, footerX, y);
                MatchScreen.drawRightSoftKey(g, 4);
                MatchScreen.drawLeftSoftKey(g, 2);
                return;
            }
            case STATE_ABOUT: {
                MatchScreen.drawDialog(g);
                // The logo is centred horizontally one line below the content top, and the wrapped
                // lines follow beneath it, one line height apart.
                int logoX = MatchScreen.screenWidth - MatchScreen.logoImage.getWidth() >> 1;
                int logoY = MatchScreen.getMessageContentTop() + TextRenderer.getLineHeight();
                MatchScreen.logoImage.draw(g, logoX, logoY);
                for (int i = 0; i < aboutLines.size(); i++) {
                    TextRenderer.draw(g, MatchScreen.screenWidth - TextRenderer.getWidth(aboutLines.elementAt(i).toString()) >> 1, MatchScreen.logoImage.getHeight() + logoY + i * TextRenderer.getLineHeight(),
                            aboutLines.elementAt(i).toString());
                }
                MatchScreen.drawRightSoftKey(g, 9);
                return;
            }
            case STATE_QUIT: {
                MatchScreen.drawDialog(g);
                // The quit question is centred on questionY, which openMenu(4) set when it opened
                // the dialog.
                TextRenderer.draw(g, 0 + (MatchScreen.screenWidth - TextRenderer.getWidth(questionText) >> 1), questionY, questionText);
                MatchScreen.drawRightSoftKey(g, 1);
                MatchScreen.drawLeftSoftKey(g, 0);
                return;
            }
            case STATE_SUB_MENU: {
                MatchScreen.drawDialog(g);
                // Null values select drawList's submenu style with highlight bars.
                drawList(g, MatchScreen.menuIconsSprite, listSelection, subMenuItems, null);
                if (!softKeysHidden) {
                    MatchScreen.drawLeftSoftKey(g, 2);
                }
                MatchScreen.drawRightSoftKey(g, 9);
                return;
            }
            case STATE_INSTRUCTIONS: {
                MatchScreen.drawDialog(g);
                MatchScreen.paintText(g, 0, instructionsY);
                // only the arrows for directions that can still be scrolled
                if (MatchScreen.lineScrollIndex == 0) {
                    // At the first position only frame 6 is drawn, centred at singleArrowX.
                    MatchScreen.buttonSprite.setFrame(6);
                    MatchScreen.buttonSprite.setPosition(singleArrowX, arrowsY);
                    MatchScreen.buttonSprite.paint(g);
                } else if (MatchScreen.lineScrollIndex == MatchScreen.maxLineScroll) {
                    MatchScreen.buttonSprite.setFrame(7);
                    MatchScreen.buttonSprite.setPosition(singleArrowX, arrowsY);
                    MatchScreen.buttonSprite.paint(g);
                } else {
                    // In between, frames 6 and 7 are drawn side by side from doubleArrowX, which
                    // centres a pair two buttons wide.
                    MatchScreen.buttonSprite.setFrame(6);
                    MatchScreen.buttonSprite.setPosition(doubleArrowX, arrowsY);
                    MatchScreen.buttonSprite.paint(g);
                    MatchScreen.buttonSprite.setFrame(7);
                    MatchScreen.buttonSprite.setPosition(doubleArrowX + MatchScreen.buttonWidth, arrowsY);
                    MatchScreen.buttonSprite.paint(g);
                }
                MatchScreen.drawRightSoftKey(g, 9);
                return;
            }
            case STATE_FRIENDLY: {
                MatchScreen.drawDialog(g);
                // Rows are stacked in friendlySelection order: player, versus, opponent and time.
                rowY = listTop;
                drawRow(g, 0, rowY, 0, friendlySelection == 0);
                rowY += rowHeight + rowGap;
                drawRow(g, 0, rowY, 3, false);
                // The versus row advances by versusHeight rather than rowHeight, which the
                // friendly dialog height in selectSubMenuItem also counts.
                rowY += MatchScreen.versusHeight + rowGap;
                drawRow(g, 0, rowY, 1, friendlySelection == 2);
                rowY += rowHeight + rowGap;
                drawRow(g, 0, rowY, 2, friendlySelection == 3);
                rowY += rowHeight + rowGap;
                MatchScreen.drawRightSoftKey(g, 9);
                MatchScreen.drawLeftSoftKey(g, 3);
                break;
            }
            case STATE_CUP_MENU: {
                // The two cup menu rows are drawn from cupMenuTop, each followed by rowGap.
                cupRowY = cupMenuTop;
                MatchScreen.drawDialog(g);
                for (int i = 0; i < 2; i++) {
                    g.setColor(402722);
                    g.fillRect(0, cupRowY, MatchScreen.screenWidth, cupRowHeight);
                    TextRenderer.draw(g, cupMenuItemX[i], cupRowY + cupRowTextY, cupMenuItems[i]);
                    if (i == cupMenuSelection) {
                        // The selected row gets a bar a quarter of the edit image wide at each
                        // screen edge; an edit width of 40 gives 10 pixel bars.
                        highlightWidth = MatchScreen.submenuEditWidth >> 2;
                        iconX = highlightWidth << 2;
                        g.setColor(16506926);
                        g.fillRect(0, cupRowY, highlightWidth, cupRowHeight);
                        g.fillRect(MatchScreen.screenWidth - highlightWidth, cupRowY, highlightWidth, cupRowHeight);
                    }
                    cupRowY += rowGap + cupRowHeight;
                }
                MatchScreen.drawRightSoftKey(g, 9);
                return;
            }
            case STATE_CUP_SETUP: {
                MatchScreen.drawDialog(g);
                rowY = listTop;
                // Row 0 shows the cup time (kind 5) and row 1 the country (kind 4), each with
                // arrows when cupSelection points at it.
                drawRow(g, 0, rowY, 5, cupSelection == 0);
                rowY += rowHeight + rowGap;
                drawRow(g, 0, rowY, 4, cupSelection == 1);
                rowY += rowHeight + rowGap;
                // Under the two rows, the kit frame for cupCountry is centred horizontally.
                MatchScreen.kitSprite.setFrame(cupCountry);
                MatchScreen.kitSprite.setPosition(MatchScreen.screenWidth - MatchScreen.kitWidth >> 1, rowY);
                MatchScreen.kitSprite.paint(g);
                MatchScreen.drawLeftSoftKey(g, 0);
                MatchScreen.drawRightSoftKey(g, 9);
                return;
            }
            case STATE_GROUP_TABLE: {
                MatchScreen.drawDialog(g);
                // The tournament draws the table itself at groupTableY, one line below the content
                // top.
                MyApplication.tournament.paint(g, 0, groupTableY, true);
                MatchScreen.drawLeftSoftKey(g, 0);
                MatchScreen.drawRightSoftKey(g, 9);
                return;
            }
            case STATE_LANGUAGE: {
                // The flag backing panel is drawn first, and the six flags go on top at the
                // positions showLanguages computed.
                MatchScreen.drawFlagBack(g, flagsTop);
                for (int i = 0; i < 6; i++) {
                    MatchScreen.languageSprite.setFrame(i);
                    MatchScreen.languageSprite.setPosition(flagBoxes[i][0], flagBoxes[i][1]);
                    MatchScreen.languageSprite.paint(g);
                }
                // The selector follows Constants.languageChoice, which the keys and flag taps
                // change.
                MatchScreen.flagSelectorImage.draw(g, flagBoxes[Constants.languageChoice][0] + MatchScreen.flagSelectorX, flagBoxes[Constants.languageChoice][1] + MatchScreen.flagSelectorY);
                // the chosen language is named below the panel
                TextRenderer.draw(g, MatchScreen.screenWidth - TextRenderer.getWidth(Constants.selectedLanguageName) >> 1, flagsTop + MatchScreen.rowCount * MatchScreen.flagBackHeight + TextRenderer.getLineHeight(), Constants.selectedLanguageName);
                // Only the left soft key is drawn, as the confirm for the start-up screens.
                MatchScreen.drawLeftSoftKey(g, 0);
                return;
            }
            case STATE_SOUND: {
                MatchScreen.drawDialog(g);
                // The loudspeaker is centred at questionY, and the on or off word sits directly
                // below it.
                MatchScreen.soundImage.draw(g, MatchScreen.screenWidth - MatchScreen.soundImage.getWidth() >> 1, questionY);
                int textY = questionY + MatchScreen.soundImage.getHeight();
                int textWidth = TextRenderer.getWidth(optionValues[1]);
                TextRenderer.draw(g, MatchScreen.screenWidth - textWidth >> 1, textY, optionValues[1]);
                // the small arrows either side of on or off tell that left and right change it
                MatchScreen.arrowSprite.setFrame(0);
                MatchScreen.arrowSprite.setPosition((MatchScreen.screenWidth - textWidth >> 1) - MatchScreen.menuArrowsSmallWidth - MatchScreen.menuPad, textY + (TextRenderer.getLineHeight() - MatchScreen.menuArrowsSmallHeight >> 1));
                MatchScreen.arrowSprite.paint(g);
                MatchScreen.arrowSprite.setFrame(1);
                MatchScreen.arrowSprite.setPosition((MatchScreen.screenWidth + textWidth >> 1) + MatchScreen.menuPad, textY + (TextRenderer.getLineHeight() - MatchScreen.menuArrowsSmallHeight >> 1));
                MatchScreen.arrowSprite.paint(g);
                MatchScreen.drawLeftSoftKey(g, 0);
                return;
            }
            case STATE_LOGO: {
                // The logo is centred on an otherwise empty screen for the logo state.
                MatchScreen.logoImage.draw(g, MatchScreen.screenWidth - MatchScreen.logoImage.getWidth() >> 1, MatchScreen.screenHeight - MatchScreen.logoImage.getHeight() >> 1);
                return;
            }
            default:
                break;
        }
    }

    /**
     * A null values array draws the submenu style, with highlight bars and an indented icon.
     * Otherwise option rows are drawn with a value box and arrows on the selected row.
     * listRowCount gives the row count, which is 3.
     */
    private void drawList(Canvas g, TiledImage icons, int selection, String[] labels, String[] values) {
        rowY = listTop;
        for (int i = 0; i < listRowCount; i++) {
            g.setColor(1977391);
            g.fillRect(0, rowY, MatchScreen.screenWidth, rowHeight);
            iconX = 0;
            // The selected submenu row gets edge bars and an icon indented by four bar widths; an
            // edit width of 40 gives 10 pixel bars and the icon at x 40.
            if (values == null && i == selection) {
                highlightWidth = MatchScreen.submenuEditWidth >> 2;
                iconX = highlightWidth << 2;
                g.setColor(16506926);
                g.fillRect(0, rowY, highlightWidth, rowHeight);
                g.fillRect(MatchScreen.screenWidth - highlightWidth, rowY, highlightWidth, rowHeight);
            } else if (values == null) {
                // Unselected submenu rows use half that indent, two bar widths, 20 in the same
                // example.
                iconX = highlightWidth << 1;
            }
            // Rows use consecutive icon frames from iconFrameBase, which is 4 after layoutList, so
            // rows 0 to 2 show frames 4, 5 and 6.
            icons.setFrame(iconFrameBase + i);
            icons.setPosition(iconX, rowY + rowPadding);
            icons.paint(g);
            // In options style the value text sits in the value column, skipped when a value is
            // null.
            if (values != null && values[i] != null) {
                TextRenderer.draw(g, valueTextX, rowY + rowTextY, values[i]);
            }
            if (labels[i] != null) {
                // The label starts one pad right of the icon's right edge, so it moves with the
                // indent.
                TextRenderer.draw(g, iconX + icons.getFrameWidth() + MatchScreen.menuPad, rowY + rowTextY, labels[i]);
            }
            // Every options row gets the value box, and only the selected one gets arrows and the
            // edit image.
            if (values != null) {
                MatchScreen.itemArrowImage.draw(g, valueBoxX, rowY + valueBoxOffsetY);
            }
            if (i == selection) {
                if (values != null) {
                    MatchScreen.arrowSprite.setFrame(0);
                    MatchScreen.arrowSprite.setPosition(editX - MatchScreen.menuArrowsSmallWidth, rowY + arrowOffsetY);
                    MatchScreen.arrowSprite.paint(g);
                    MatchScreen.arrowSprite.setFrame(1);
                    MatchScreen.arrowSprite.setPosition(editX + MatchScreen.submenuEditWidth, rowY + arrowOffsetY);
                    MatchScreen.arrowSprite.paint(g);
                }
                if (values != null) {
                    MatchScreen.submenuEditImage.draw(g, editX, rowY + editOffsetY);
                }
            }
            // The next row starts one gap below this one.
            rowY += rowHeight + rowGap;
        }
    }

    /**
     * Replaces the shared player flag sheet with the one for Constants.countryPage, each cut into
     * eight frames; any other page value leaves the sprite as it was.
     */
    private static void loadPlayerStates() {
        if (Constants.countryPage == 0) {
            MatchScreen.playerStatesSprite = new TiledImage(new GameImage("/StatesI.png"), 8, 1);
            return;
        }
        if (Constants.countryPage == 1) {
            MatchScreen.playerStatesSprite = new TiledImage(new GameImage("/StatesII.png"), 8, 1);
            return;
        }
        if (Constants.countryPage == 2) {
            MatchScreen.playerStatesSprite = new TiledImage(new GameImage("/StatesIII.png"), 8, 1);
            return;
        }
        if (Constants.countryPage == 3) {
            MatchScreen.playerStatesSprite = new TiledImage(new GameImage("/StatesIV.png"), 8, 1);
        }
    }

    /**
     * Loads a sheet only when opponentTeam / 8 names a page other than loadedOpponentPage, so
     * stepping within a page loads nothing; opponents 0 to 15 give pages 0 and 1, the two handled
     * here.
     */
    private void loadOpponentStates() {
        if (opponentTeam / 8 == 0 && loadedOpponentPage != 0) {
            MatchScreen.opponentStatesSprite = new TiledImage(new GameImage("/StatesI.png"), 8, 1);
            loadedOpponentPage = 0;
            // A collection is requested after each load so the replaced sheet can be freed.
            System.gc();
            return;
        }
        if (opponentTeam / 8 == 1 && loadedOpponentPage != 1) {
            MatchScreen.opponentStatesSprite = new TiledImage(new GameImage("/StatesII.png"), 8, 1);
            loadedOpponentPage = 1;
            System.gc();
        }
    }

    /**
     * Draws one setup row by kind: 0 player team, 1 opponent, 2 match time from textBuffer, 3 the
     * versus separator, 4 the cup country and 5 the cup time from cupTimeBuffer; x is not read,
     * and a selected row gets the edit image and arrows.
     */
    private void drawRow(Canvas g, int x, int y, int kind, boolean selected) {
        if (kind == 0) {
            g.setColor(1977391);
            g.fillRect(0, y, MatchScreen.screenWidth, rowHeight);
            // The flag frame comes from stateFrame, which previous/nextPlayerTeam set to
            // playerTeam % 8.
            MatchScreen.playerStatesSprite.setFrame(stateFrame);
            MatchScreen.playerStatesSprite.setPosition(0 + rowPadding, y + rowPadding);
            MatchScreen.playerStatesSprite.paint(g);
            TextRenderer.draw(g, MatchScreen.screenWidth - TextRenderer.getWidth(Constants.countryNames[playerTeam]) >> 1, y + rowTextY, Constants.countryNames[playerTeam]);
        } else if (kind == 1) {
            g.setColor(1977391);
            g.fillRect(0, y, MatchScreen.screenWidth, rowHeight);
            MatchScreen.opponentStatesSprite.setFrame(opponentTeam);
            MatchScreen.opponentStatesSprite.setPosition(0 + rowPadding, y + rowPadding);
            MatchScreen.opponentStatesSprite.paint(g);
            TextRenderer.draw(g, MatchScreen.screenWidth - TextRenderer.getWidth(Constants.countryNames[opponentTeam]) >> 1, y + rowTextY, Constants.countryNames[opponentTeam]);
        } else if (kind == 2) {
            g.setColor(1977391);
            g.fillRect(0, y, MatchScreen.screenWidth, rowHeight);
            MatchScreen.menuIconsSprite.setFrame(2);
            MatchScreen.menuIconsSprite.setPosition(0 + rowPadding, y + rowPadding);
            MatchScreen.menuIconsSprite.paint(g);
            TextRenderer.draw(g, MatchScreen.screenWidth - TextRenderer.getWidth(textBuffer.toString()) >> 1, y + rowTextY, textBuffer.toString());
        } else if (kind == 3) {
            // The versus row has no filled band, only the centred image with versusText centred
            // over it.
            MatchScreen.versusImage.draw(g, MatchScreen.screenWidth - MatchScreen.versusWidth >> 1, y);
            TextRenderer.draw(g, MatchScreen.screenWidth - TextRenderer.getWidth(versusText) >> 1, y + (MatchScreen.versusHeight - TextRenderer.getLineHeight() >> 1), versusText);
        } else if (kind == 4) {
            g.setColor(1977391);
            g.fillRect(0, y, MatchScreen.screenWidth, rowHeight);
            MatchScreen.playerStatesSprite.setFrame(stateFrame);
            MatchScreen.playerStatesSprite.setPosition(0 + rowPadding, y + rowPadding);
            MatchScreen.playerStatesSprite.paint(g);
            // The cup country name is left aligned after the flag, with one rowPadding either side
            // of the flag.
            TextRenderer.draw(g, 0 + rowPadding + MatchScreen.statesWidth + rowPadding, y + rowTextY, Constants.countryNames[cupCountry]);
        } else if (kind == 5) {
            g.setColor(1977391);
            g.fillRect(0, y, MatchScreen.screenWidth, rowHeight);
            MatchScreen.menuIconsSprite.setFrame(2);
            MatchScreen.menuIconsSprite.setPosition(0 + rowPadding, y + rowPadding);
            MatchScreen.menuIconsSprite.paint(g);
            // The cup time reads cupTimeBuffer, because textBuffer may hold a country name while
            // this screen is shown.
            TextRenderer.draw(g, MatchScreen.screenWidth - TextRenderer.getWidth(cupTimeBuffer.toString()) >> 1, y + rowTextY, cupTimeBuffer.toString());
        }
        // The edit image is drawn before the arrows, so the arrows sit on top of it at its left
        // and right edges.
        if (selected) {
            MatchScreen.submenuEditImage.draw(g, editX, y + editOffsetY);
            MatchScreen.arrowSprite.setFrame(0);
            MatchScreen.arrowSprite.setPosition(editX - MatchScreen.menuArrowsSmallWidth, y + arrowOffsetY);
            MatchScreen.arrowSprite.paint(g);
            MatchScreen.arrowSprite.setFrame(1);
            MatchScreen.arrowSprite.setPosition(editX + MatchScreen.submenuEditWidth, y + arrowOffsetY);
            MatchScreen.arrowSprite.paint(g);
        }
    }

    /**
     * Wraps the about text to screenWidth - 10, with the application's version property appended.
     * The dialog is as tall as the lines plus two spare lines, the logo and the top bar; three 16
     * pixel lines, a 60 pixel logo and a 20 pixel bar give 5 * 16 + 60 + 20 = 160.
     */
    private void showAbout() {
        aboutLines = TextRenderer.wrap(new StringBuffer().append("PRO FOOTBALL 2019\n NORTHWIND STUDIO \n V ")
                .append(DeviceInfo.getInstance().getAppProperty("MIDlet-Version")).toString(), MatchScreen.screenWidth - 10);
        MatchScreen.openDialog((aboutLines.size() + 2) * TextRenderer.getLineHeight() + MatchScreen.logoImage.getHeight() + MatchScreen.menuTopBarHeight, MyApplication.texts.get("4"));
        state = STATE_ABOUT;
    }

    /**
     * Frees the menu graphics before loading config and preparing the match, then makes a new
     * GameScreen current with the cup flags and drops the application's menu reference; this
     * object is left in STATE_GAME.
     */
    private void startGame() {
        MatchScreen.releaseMenuResources();
        Constants.loadConfig();
        Constants.prepareMatch();
        Constants.resetMatchState();
        MyApplication.currentScreen = MyApplication.gameScreen = new GameScreen(0, cupGame, continueCup);
        MyApplication.menuScreen = null;
        state = STATE_GAME;
    }

    /**
     * Opens a main menu entry by index, reached through the soft keys: 0 the sub menu with an
     * untitled dialog, 1 options, 2 about and 4 the quit question; any other index does nothing.
     */
    private void openMenu(int index) {
        switch (index) {
            case 0:
                loadSubMenuItems();
                layoutList(3, null);
                state = STATE_SUB_MENU;
                return;
            case 1:
                showOptions();
                break;
            case 2:
                showAbout();
                return;
            case 4:
                // The quit dialog is three text lines tall plus the top bar, and the question sits
                // on its middle line.
                MatchScreen.openDialog(TextRenderer.getLineHeight() * 3 + MatchScreen.menuTopBarHeight, "PRO FOOTBALL 2019");
                questionText = MyApplication.texts.get("QUESTION_QUIT");
                questionY = MatchScreen.getMessageContentTop() + TextRenderer.getLineHeight();
                state = STATE_QUIT;
                return;
            default:
                break;
        }
    }

    private void showMainMenu() {
        // mainSelection is left unchanged, so returning to the main menu keeps the last
        // highlighted button.
        MatchScreen.openDialog(3 * MatchScreen.screenHeight / 4, MyApplication.texts.get("MAIN_MENU"));
        state = STATE_MAIN_MENU;
    }

    /**
     * The six language flags sit in two rows of three on the flags panel, which is centred on the
     * screen. The saved language is the one selected at first.
     */
    private void showLanguages() {
        // Computes each flag's corner before switching state. With a 180 by 120 panel on a 240
        // screen and 40 pixel flags, flag 4 (column 1, row 1) sits at x = 30 + 60 + 10 = 100.
        MatchScreen.loadLanguageResources();
        int panelWidth = MatchScreen.columnCount * MatchScreen.flagBackWidth;
        int panelHeight = MatchScreen.rowCount * MatchScreen.flagBackHeight;
        flagsTop = MatchScreen.screenHeight - panelHeight >> 1;
        for (int i = 0; i < 6; i++) {
            // Column i % 3 picks a third of the panel width, and the flag is centred within that
            // third.
            flagBoxes[i][0] = (MatchScreen.screenWidth - panelWidth >> 1) + (i % 3) * panelWidth / 3 + (panelWidth / 3 - MatchScreen.languageWidth >> 1);
            // Row i / 3 picks the top or bottom half of the panel, and the flag is centred within
            // that half.
            flagBoxes[i][1] = flagsTop + (i / 3) * (panelHeight >> 1) + ((panelHeight >> 1) - MatchScreen.languageHeight >> 1);
        }
        state = STATE_LANGUAGE;
    }

    /**
     * The language is chosen, so the texts and labels are read in it. The box holds a blank line,
     * the loudspeaker, the on or off line and another blank line.
     */
    private void showSound() {
        // The flag graphics are released before the labels reload and the loudspeaker image loads.
        MatchScreen.releaseLanguageResources();
        loadOptionLabels();
        MatchScreen.loadSoundImage();
        // The dialog takes its title from the sound label, optionLabels[1], which loadOptionLabels
        // has just read.
        MatchScreen.openDialog(MatchScreen.soundImage.getHeight() + 3 * TextRenderer.getLineHeight() + MatchScreen.menuTopBarHeight, optionLabels[1]);
        questionY = MatchScreen.getMessageContentTop() + TextRenderer.getLineHeight();
        state = STATE_SOUND;
    }

    /**
     * The chosen language and sound are stored, and the logo stays on screen for a moment before
     * the main menu. About draws the same logo, so it is kept.
     */
    private void showLogo() {
        // The choices are saved before the screen changes, so they hold even if the run ends on
        // the logo.
        Constants.saveOptions();
        MatchScreen.releaseSoundImage();
        MatchScreen.loadLogoImage();
        // The logo timer starts from zero; update moves on after 2000 has been added up.
        logoTime = 0;
        state = STATE_LOGO;
    }

    private void showOptions() {
        // Labels and the list layout are rebuilt each time, so the screen shows the current
        // language.
        loadOptionLabels();
        state = STATE_OPTIONS;
        app.repaint();
    }

    /**
     * Joins the goal, controls, key and cup texts with blank lines between them into textBuffer,
     * then lets MatchScreen wrap it to width. The height limit leaves two text lines of the dialog
     * content free, room for the scroll arrows under the text.
     */
    public static void buildInstructions(int width) {
        textBuffer.setLength(0);
        textBuffer.append(MyApplication.texts.get("INSTRUCTIONS_GOAL")).append("\n \n");
        textBuffer.append(MyApplication.texts.get("INSTRUCTIONS_CONTROLS")).append("\n \n");
        textBuffer.append(MyApplication.texts.get("INSTRUCTIONS_CONTROLS_KEY")).append("\n \n");
        textBuffer.append(MyApplication.texts.get("INSTRUCTIONS_CUP"));
        MatchScreen.prepareText(textBuffer.toString(), width, MatchScreen.getMessageContentHeight() - 2 * TextRenderer.getLineHeight());
    }

    /**
     * Steps the cup country back by one, wrapping 0 to 15. When the flag frame falls below 0 it
     * wraps to 7 and the page flips, so country 8 (page 1, frame 0) goes to country 7 (page 0,
     * frame 7) and the page 0 sheet is loaded.
     */
    private void previousCupCountry() {
        if (--cupCountry < 0) {
            cupCountry = 15;
        }
        if (--stateFrame < 0) {
            stateFrame = 7;
            if (--statePage < 0) {
                statePage = 1;
            }
            if (statePage == 0) {
                MatchScreen.playerStatesSprite = new TiledImage(new GameImage("/StatesI.png"), 8, 1);
            } else if (statePage == 1) {
                MatchScreen.playerStatesSprite = new TiledImage(new GameImage("/StatesII.png"), 8, 1);
            } else if (statePage == 2) {
                MatchScreen.playerStatesSprite = new TiledImage(new GameImage("/StatesIII.png"), 8, 1);
            } else if (statePage == 3) {
                MatchScreen.playerStatesSprite = new TiledImage(new GameImage("/StatesIV.png"), 8, 1);
            }
        }
        // textBuffer now holds the country name, which the country picker draws; the choice is
        // also written through to Constants at once.
        textBuffer.setLength(0);
        textBuffer.append(Constants.countryNames[cupCountry]);
        Constants.playerCountry = cupCountry;
        Constants.countryPage = statePage;
        app.repaint();
    }

    /**
     * Steps the cup country forward by one, wrapping 15 to 0. Country 7 on page 0, frame 7 goes to
     * frame 0, page 1, country 8, and the page 1 sheet loads; country 15 goes to 0 on page 0.
     */
    private void nextCupCountry() {
        if (++cupCountry > 15) {
            cupCountry = 0;
        }
        if (++stateFrame > 7) {
            stateFrame = 0;
            if (++statePage > 1) {
                statePage = 0;
            }
            if (statePage == 0) {
                MatchScreen.playerStatesSprite = new TiledImage(new GameImage("/StatesI.png"), 8, 1);
            } else if (statePage == 1) {
                MatchScreen.playerStatesSprite = new TiledImage(new GameImage("/StatesII.png"), 8, 1);
            } else if (statePage == 2) {
                MatchScreen.playerStatesSprite = new TiledImage(new GameImage("/StatesIII.png"), 8, 1);
            } else if (statePage == 3) {
                MatchScreen.playerStatesSprite = new TiledImage(new GameImage("/StatesIV.png"), 8, 1);
            }
        }
        textBuffer.setLength(0);
        textBuffer.append(Constants.countryNames[cupCountry]);
        Constants.playerCountry = cupCountry;
        Constants.countryPage = statePage;
        app.repaint();
    }

    /**
     * Opens the main menu choice under the selector or a tapped button: 0 the sub menu, 1 options,
     * 2 about and 3 the instructions.
     */
    private void openButton(int index) {
        if (index == 2) {
            showAbout();
            return;
        }
        if (index == 1) {
            showOptions();
            return;
        }
        if (index == 3) {
            // The instructions dialog is three quarters of the screen tall, and its text is
            // wrapped 10 pixels narrower than the screen.
            MatchScreen.openDialog(3 * MatchScreen.screenHeight / 4, MyApplication.texts.get("3"));
            buildInstructions(MatchScreen.screenWidth - 10);
            // The visible text is centred vertically within the dialog content.
            instructionsY = MatchScreen.getMessageContentTop() + (MatchScreen.getMessageContentHeight() - MatchScreen.getVisibleTextHeight() >> 1);
            singleArrowX = MatchScreen.screenWidth - MatchScreen.buttonWidth >> 1;
            // The arrows are centred on the bottom edge of the content, half a button height above
            // it.
            arrowsY = MatchScreen.getMessageContentTop() + MatchScreen.getMessageContentHeight() - MatchScreen.buttonHeight / 2;
            // Centres a pair of arrows two buttons wide; with screenWidth 240 and buttonWidth 30
            // that is (240 - 60) >> 1 = 90.
            doubleArrowX = MatchScreen.screenWidth - (MatchScreen.buttonWidth << 1) >> 1;
            state = STATE_INSTRUCTIONS;
            return;
        }
        if (index == 0) {
            showSubMenu();
        }
    }

    private void showSubMenu() {
        loadSubMenuItems();
        layoutList(3, MyApplication.texts.get("1"));
        state = STATE_SUB_MENU;
    }

    /**
     * Each state tests both the raw keyCode and the gameAction, so the digit keys and the
     * directional keys do the same thing; a key that a state does not handle is ignored.
     */
    public final void onKeyPressed(Event key) {
        // The start-up screens: left and right choose, fire, 5 or the left soft key confirm.
        if (state == STATE_LANGUAGE) {
            // On the language screen left and right step through the six languages, and the
            // confirm keys go on to the sound screen.
            if (key.keyCode == 52 || key.gameAction == 2) {
                previousLanguage();
            } else if (key.keyCode == 54 || key.gameAction == 5) {
                nextLanguage();
            } else if (key.keyCode == 53 || key.gameAction == 8 || key.keyCode == Keys.leftSoftKey || key.gameAction == Keys.leftSoftKey) {
                showSound();
            }
            return;
        }
        if (state == STATE_SOUND) {
            // On the sound screen left and right both toggle sound.
            if (key.keyCode == 52 || key.gameAction == 2 || key.keyCode == 54 || key.gameAction == 5) {
                toggleSound();
            } else if (key.keyCode == 53 || key.gameAction == 8 || key.keyCode == Keys.leftSoftKey || key.gameAction == Keys.leftSoftKey) {
                showLogo();
            }
            return;
        }
        if (state == STATE_MAIN_MENU) {
            // Main menu moves: left and right step among buttons 1 to 3, clamped at each end, and
            // from the play image they jump to 1 and 3. Down selects the play image, and up from
            // the play image selects the middle button 2; up does nothing while a button is
            // selected.
            if (key.gameAction != 2 && key.gameAction != 52 && key.keyCode != 52) {
                if (key.gameAction != 5 && key.gameAction != 54 && key.keyCode != 54) {
                    if (key.gameAction == 6 || key.gameAction == 56 || key.keyCode == 56) {
                        mainSelection = 0;
                        return;
                    }
                    if (key.gameAction != 1 && key.gameAction != 50 && key.keyCode != 50) {
                        // The right soft key always opens the quit question from the main menu.
                        if (key.keyCode == Keys.rightSoftKey || key.gameAction == Keys.rightSoftKey) {
                            openMenu(4);
                            return;
                        }
                        // Fire opens whatever mainSelection points at, with 0 leading to the sub
                        // menu.
                        if (key.keyCode == 53 || key.gameAction == 8) {
                            openButton(mainSelection);
                            return;
                        }
                        if (!softKeysHidden && key.keyCode == Keys.leftSoftKey || key.gameAction == Keys.leftSoftKey) {
                            openMenu(mainSelection);
                            return;
                        }
                    } else if (mainSelection == 0) {
                        mainSelection = 2;
                        return;
                    }
                } else {
                    if (mainSelection != 0) {
                        if (++mainSelection > 3) {
                            mainSelection = 3;
                        }
                        return;
                    }
                    mainSelection = 3;
                }
            } else {
                if (mainSelection != 0) {
                    if (--mainSelection < 1) {
                        mainSelection = 1;
                    }
                    return;
                }
                mainSelection = 1;
            }
        } else if (state == STATE_CUP_MENU) {
            // Up and down move between the two cup menu rows, clamped to 0..1.
            if (key.gameAction == 1 || key.gameAction == 50) {
                if (--cupMenuSelection < 0) {
                    cupMenuSelection = 0;
                }
                app.repaint();
                return;
            }
            if (key.gameAction == 6 || key.gameAction == 56) {
                if (++cupMenuSelection > 1) {
                    cupMenuSelection = 1;
                }
                app.repaint();
                return;
            }
            if (key.keyCode == 53 || key.gameAction == 8) {
                selectCupOption(cupMenuSelection);
                return;
            }
            // The right soft key goes back to the sub menu rather than the main menu.
            if (key.keyCode == Keys.rightSoftKey || key.gameAction == Keys.rightSoftKey) {
                showSubMenu();
                return;
            }
        } else if (state == STATE_INSTRUCTIONS) {
            if (key.keyCode == Keys.rightSoftKey || key.gameAction == Keys.rightSoftKey) {
                showMainMenu();
                return;
            }
            // Up and down scroll the instructions through MatchScreen, which keeps the scroll
            // position.
            if (key.keyCode == 50 || key.gameAction == 1) {
                MatchScreen.scrollUp();
                app.repaint();
                return;
            }
            if (key.keyCode == 56 || key.gameAction == 6) {
                MatchScreen.scrollDown();
                app.repaint();
                return;
            }
        } else if (state == STATE_SELECT_COUNTRY) {
            if (key.keyCode == Keys.rightSoftKey || key.gameAction == Keys.rightSoftKey) {
                showMainMenu();
                return;
            }
            if (key.keyCode == Keys.leftSoftKey || key.gameAction == Keys.leftSoftKey) {
                // Choosing a country other than the stored one clears and reinitialises the cup
                // before the new country is stored.
                if (cupCountry != Constants.playerCountry) {
                    Constants.clearCupState();
                    Constants.initCup();
                }
                Constants.playerCountry = cupCountry;
                Constants.countryPage = statePage;
                state = STATE_SUB_MENU;
                return;
            }
            if (key.gameAction == 5) {
                nextCupCountry();
                return;
            }
            if (key.gameAction == 2) {
                previousCupCountry();
                return;
            }
        } else if (state == STATE_ABOUT) {
            if (key.keyCode == Keys.rightSoftKey || key.gameAction == Keys.rightSoftKey) {
                showMainMenu();
                return;
            }
        } else if (state == STATE_OPTIONS) {
            // Up and down move the options cursor, clamped to 0..2.
            if (key.keyCode == 50 || key.gameAction == 1) {
                if (--optionsSelection < 0) {
                    optionsSelection = 0;
                }
                app.repaint();
                return;
            }
            if (key.keyCode == 56 || key.gameAction == 6) {
                if (++optionsSelection > 2) {
                    optionsSelection = 2;
                }
                app.repaint();
                return;
            }
            // Left and right change the value on the cursor row; for sound both directions just
            // toggle it.
            if (key.keyCode != 54 && key.gameAction != 5) {
                if (key.keyCode == 52 || key.gameAction == 2) {
                    if (optionsSelection == 0) {
                        previousLanguage();
                    } else if (optionsSelection == 1) {
                        toggleSound();
                    } else if (optionsSelection == 2) {
                        previousDifficulty();
                    }
                }
            } else if (optionsSelection == 0) {
                nextLanguage();
            } else if (optionsSelection == 1) {
                toggleSound();
            } else if (optionsSelection == 2) {
                nextDifficulty();
            }
            // After any key other than up or down, the screen repaints and then the right soft key
            // check runs, which saves and leaves.
            app.repaint();
            if (key.keyCode == Keys.rightSoftKey || key.gameAction == Keys.rightSoftKey) {
                // Saving comes first, then the language name is stored and the texts refreshed, so
                // the main menu title is read in the chosen language.
                Constants.saveOptions();
                Constants.selectedLanguageName = Constants.languageNames[Constants.languageChoice];
                Utilities.refresh();
                showMainMenu();
                return;
            }
        } else if (state == STATE_QUIT) {
            if (key.keyCode == Keys.rightSoftKey || key.gameAction == Keys.rightSoftKey) {
                showMainMenu();
                return;
            }
            if (key.keyCode == Keys.leftSoftKey || key.gameAction == Keys.leftSoftKey) {
                // Sound stops before the application exits.
                MyApplication.sound.stop();
                DeviceInfo.getInstance().exit();
                return;
            }
        } else if (state == STATE_SUB_MENU) {
            // Fire acts on the highlighted sub menu row.
            if (key.keyCode == 53 || key.gameAction == 8) {
                selectSubMenuItem();
                return;
            }
            if (!softKeysHidden && key.keyCode == Keys.leftSoftKey || key.gameAction == Keys.leftSoftKey) {
                selectSubMenuItem();
                return;
            }
            if (key.keyCode == Keys.rightSoftKey || key.gameAction == Keys.rightSoftKey) {
                showMainMenu();
                return;
            }
            if (key.keyCode == 50 || key.gameAction == 1) {
                if (--listSelection < 0) {
                    listSelection = 0;
                }
                app.repaint();
                return;
            }
            if (key.keyCode == 56 || key.gameAction == 6) {
                // Down stops at the last of the listRowCount rows.
                if (++listSelection > listRowCount - 1) {
                    listSelection = listRowCount - 1;
                }
                app.repaint();
                return;
            }
        } else if (state == STATE_GROUP_TABLE) {
            if (key.keyCode == Keys.rightSoftKey || key.gameAction == Keys.rightSoftKey) {
                // back to the setup: its dialog replaces the group table's
                MatchScreen.openDialog((rowHeight << 1) + 4 * rowGap + MatchScreen.kitHeight + MatchScreen.menuTopBarHeight, MyApplication.texts.get("SUB_2"));
                // rowHeight and rowGap still hold the setup values, so the reopened dialog matches
                // the one showCupSetup opened.
                state = STATE_CUP_SETUP;
                return;
            }
            if (key.keyCode == Keys.leftSoftKey || key.gameAction == Keys.leftSoftKey) {
                // The next opponent comes from the tournament before the cup match starts.
                Constants.awayTeam = MyApplication.tournament.getNextOpponent();
                startCup();
                return;
            }
        } else if (state == STATE_CUP_SETUP) {
            // The first step runs for every key: up and down move cupSelection, clamped to 0..1,
            // before the soft keys and left and right are checked below.
            if (key.gameAction != 1 && key.gameAction != 50 && key.keyCode != 50) {
                if ((key.gameAction == 6 || key.gameAction == 56 || key.keyCode == 56) && ++cupSelection > 1) {
                    cupSelection = 1;
                }
            } else if (--cupSelection < 0) {
                cupSelection = 0;
            }
            if (key.keyCode != Keys.rightSoftKey && key.gameAction != Keys.rightSoftKey) {
                if (key.keyCode != Keys.leftSoftKey && key.gameAction != Keys.leftSoftKey) {
                    if (key.gameAction != 5 && key.gameAction != 54 && key.keyCode != 54) {
                        if (key.gameAction == 2 || key.gameAction == 52 || key.keyCode == 52) {
                            // Left and right change the highlighted row's value: the country on
                            // row 1, the cup time on row 0.
                            if (cupSelection == 1) {
                                previousCupCountry();
                            }
                            if (cupSelection == 0) {
                                decreaseCupTime();
                            }
                        }
                    } else {
                        if (cupSelection == 1) {
                            nextCupCountry();
                        }
                        if (cupSelection == 0) {
                            increaseCupTime();
                        }
                    }
                } else {
                    // The left soft key goes on to the group table.
                    showGroupTable();
                }
            } else {
                showSubMenu();
            }
            // Every key press ends by storing cupCountry and refreshing the group name for it.
            Constants.playerCountry = cupCountry;
            cupInfoLines[4] = MyApplication.tournament.getGroupName(Constants.playerCountry);
            return;
        } else if (state == STATE_FRIENDLY) {
            // Left and right act on the friendly row under the cursor; on the versus row, 1, they
            // do nothing.
            if (key.keyCode == 52 || key.gameAction == 2) {
                if (friendlySelection == 0) {
                    previousPlayerTeam();
                    return;
                }
                if (friendlySelection == 2) {
                    previousOpponent();
                    return;
                }
                if (friendlySelection == 3) {
                    decreaseMatchTime();
                }
                return;
            }
            if (key.keyCode == 54 || key.gameAction == 5) {
                if (friendlySelection == 0) {
                    nextPlayerTeam();
                    return;
                }
                if (friendlySelection == 2) {
                    nextOpponent();
                    return;
                }
                if (friendlySelection == 3) {
                    increaseMatchTime();
                }
                return;
            }
            // row 1 is the "VS." separator and is skipped
            if (key.keyCode == 50 || key.gameAction == 1) {
                if (friendlySelection == 0) {
                    // Up from the player row wraps to the time row, 3.
                    friendlySelection = 3;
                    return;
                }
                if (friendlySelection == 2) {
                    friendlySelection = 0;
                    return;
                }
                if (friendlySelection == 3) {
                    friendlySelection = 2;
                }
                return;
            }
            if (key.keyCode == 56 || key.gameAction == 6) {
                if (friendlySelection == 0) {
                    friendlySelection = 2;
                    return;
                }
                if (friendlySelection == 2) {
                    friendlySelection = 3;
                    return;
                }
                if (friendlySelection == 3) {
                    friendlySelection = 0;
                }
                return;
            }
            if (key.keyCode == Keys.rightSoftKey || key.gameAction == Keys.rightSoftKey) {
                showSubMenu();
                return;
            }
            // The left soft key starts the friendly against opponentTeam.
            if (key.keyCode == Keys.leftSoftKey || key.gameAction == Keys.leftSoftKey) {
                startFriendly();
                return;
            }
        }
    }

    /**
     * Stores the chosen country and page, lets the tournament build the table for that country,
     * and opens a dialog as tall as the table plus two lines and the top bar, with the
     * tournament's title.
     */
    private void showGroupTable() {
        Constants.playerCountry = cupCountry;
        Constants.countryPage = statePage;
        MyApplication.tournament.setPlayerCountry(Constants.playerCountry);
        MyApplication.tournament.prepareTable();
        MatchScreen.openDialog(MyApplication.tournament.getTableHeight() + (TextRenderer.getLineHeight() << 1) + MatchScreen.menuTopBarHeight, MyApplication.tournament.getTitle());
        groupTableY = MatchScreen.getMessageContentTop() + TextRenderer.getLineHeight();
        state = STATE_GROUP_TABLE;
    }

    /**
     * Option 0 loads the saved cup and starts it at once as a continued cup. Any other option
     * clears the cup state, starts a fresh cup and resets the tournament, then opens the cup
     * setup.
     */
    private void selectCupOption(int option) {
        if (option == 0) {
            Constants.loadCupState();
            System.out.println(new StringBuffer().append("iCupTimeMin: ").append(Constants.cupTimeMin).toString());
            System.out.println(new StringBuffer().append("iCupTimeSec: ").append(Constants.cupTimeSec).toString());
            Constants.clearCupState();
            // continueCup must be set before startCup, since startGame passes it to the
            // GameScreen.
            continueCup = true;
            startCup();
            return;
        }
        Constants.clearCupState();
        Constants.initCup();
        MyApplication.tournament.reset();
        cupGame = true;
        continueCup = false;
        showCupSetup();
    }

    /**
     * Resets the country selection to 0, builds the cup info lines and the time text, and loads
     * the flag sheet. It recomputes the row metrics and opens the setup dialog; editX and
     * arrowOffsetY are not set here and keep the values from the sub menu's last layout, which
     * uses the same rowHeight.
     */
    private void showCupSetup() {
        System.out.println("zle 1");
        resetSelection();
        System.out.println("zle 2");
        MatchScreen.prepareTextByKey("START_CUP", MatchScreen.screenWidth - 4, TextRenderer.getLineHeight() << 1);
        cupInfoLines[0] = null;
        cupInfoX[0] = 0;
        cupInfoLines[1] = MyApplication.texts.get("COUNTRY");
        // Each info line is centred: x = (screenWidth - text width) >> 1.
        cupInfoX[1] = MatchScreen.screenWidth - TextRenderer.getWidth(cupInfoLines[1]) >> 1;
        cupInfoLines[2] = Constants.countryNames[Constants.playerCountry];
        cupInfoX[2] = MatchScreen.screenWidth - TextRenderer.getWidth(cupInfoLines[2]) >> 1;
        cupInfoLines[3] = MyApplication.texts.get("GROUP");
        cupInfoX[3] = MatchScreen.screenWidth - TextRenderer.getWidth(cupInfoLines[3]) >> 1;
        cupInfoLines[4] = MyApplication.tournament.getGroupName(Constants.playerCountry);
        cupInfoX[4] = MatchScreen.screenWidth - TextRenderer.getWidth(cupInfoLines[4]) >> 1;
        System.out.println("zle 3");
        // This fills both textBuffer and cupTimeBuffer with the cup time.
        updateTimeText(true);
        int page;
        // The page is playerCountry / 8, which is 0 after resetSelection, so the first sheet is
        // loaded.
        if ((page = Constants.playerCountry / 8) == 0) {
            MatchScreen.playerStatesSprite = new TiledImage(new GameImage("/StatesI.png"), 8, 1);
        }
        if (page == 1) {
            MatchScreen.playerStatesSprite = new TiledImage(new GameImage("/StatesII.png"), 8, 1);
        }
        if (page == 2) {
            MatchScreen.playerStatesSprite = new TiledImage(new GameImage("/StatesIII.png"), 8, 1);
        }
        if (page == 3) {
            MatchScreen.playerStatesSprite = new TiledImage(new GameImage("/StatesIV.png"), 8, 1);
        }
        System.out.println("zle 4");
        System.out.println("zle 5");
        rowPadding = MatchScreen.submenuButtonHeight >> 2;
        rowHeight = MatchScreen.submenuButtonHeight + (rowPadding << 1);
        rowGap = MatchScreen.submenuButtonHeight >> 2;
        // Two rows, four gaps, the kit image and the top bar; rowHeight 48, rowGap 8, kitHeight 40
        // and a 20 bar give 96 + 32 + 40 + 20 = 188.
        MatchScreen.openDialog((rowHeight << 1) + 4 * rowGap + MatchScreen.kitHeight + MatchScreen.menuTopBarHeight, MyApplication.texts.get("SUB_2"));
        listTop = MatchScreen.getMessageContentTop() + rowGap;
        rowTextY = rowHeight - TextRenderer.getLineHeight() >> 1;
        listTop = MatchScreen.getMessageContentTop() + rowGap;
        listHeight = (rowHeight << 1) + rowGap;
        // Two rows and one gap, 48 + 48 + 8 = 104, are split into two 52 pixel touch bands.
        touchRowHeight = listHeight / 2;
        state = STATE_CUP_SETUP;
    }

    /**
     * Flips sound, updates the shown on or off word, and then either restarts the music or stops
     * it.
     */
    private void toggleSound() {
        Constants.soundOn = !Constants.soundOn;
        optionValues[1] = Constants.soundOn ? onOffLabels[0] : onOffLabels[1];
        if (Constants.soundOn) {
            playMusic();
            return;
        }
        MyApplication.sound.stop();
    }

    private void nextLanguage() {
        // Language choices wrap within 0 to 5.
        if (++Constants.languageChoice > 5) {
            Constants.languageChoice = 0;
        }
        optionValues[0] = Constants.languageNames[Constants.languageChoice];
        // Reloading the labels reads every text again in the new language and lays the option list
        // out again.
        loadOptionLabels();
    }

    private void previousLanguage() {
        if (--Constants.languageChoice < 0) {
            Constants.languageChoice = 5;
        }
        optionValues[0] = Constants.languageNames[Constants.languageChoice];
        loadOptionLabels();
    }

    /**
     * Difficulty wraps within 0 to 2 in both directions.
     */
    private void previousDifficulty() {
        if (--Constants.difficultyChoice < 0) {
            Constants.difficultyChoice = 2;
        }
        optionValues[2] = Constants.difficultyNames[Constants.difficultyChoice];
    }

    private void nextDifficulty() {
        if (++Constants.difficultyChoice > 2) {
            Constants.difficultyChoice = 0;
        }
        optionValues[2] = Constants.difficultyNames[Constants.difficultyChoice];
    }

    /**
     * Steps the opponent back with a wrap from 0 to 15; if that lands on the player's country it
     * steps once more, so with player 5 and opponent 6 the opponent goes to 4.
     */
    private void previousOpponent() {
        if (--opponentTeam < 0) {
            opponentTeam = 15;
        }
        skipPlayerTeam(false);
        // The sheet is loaded after skipPlayerTeam, so it matches the opponent's final value.
        loadOpponentStates();
    }

    private void nextOpponent() {
        if (++opponentTeam > 15) {
            opponentTeam = 0;
        }
        skipPlayerTeam(true);
        loadOpponentStates();
    }

    /**
     * Steps the player's team back with a wrap and derives flag frame and page from it; team 11
     * gives frame 3 on page 1. If the opponent was on the new team, skipPlayerTeam moves it
     * forward.
     */
    private void previousPlayerTeam() {
        if (--playerTeam < 0) {
            playerTeam = 15;
        }
        stateFrame = playerTeam % 8;
        Constants.playerCountry = playerTeam;
        Constants.countryPage = playerTeam >> 3;
        skipPlayerTeam(true);
        loadPlayerStates();
    }

    /**
     * Same as previousPlayerTeam in the other direction, and an opponent on the new team is moved
     * backward.
     */
    private void nextPlayerTeam() {
        if (++playerTeam > 15) {
            playerTeam = 0;
        }
        stateFrame = playerTeam % 8;
        Constants.playerCountry = playerTeam;
        Constants.countryPage = playerTeam >> 3;
        skipPlayerTeam(false);
        loadPlayerStates();
    }

    /**
     * Zeroes the country choices so that cupCountry, statePage and stateFrame start in step, with
     * country 0 on page 0, frame 0.
     */
    private void resetSelection() {
        Constants.playerCountry = 0;
        Constants.countryPage = 0;
        playerTeam = 0;
        stateFrame = 0;
        statePage = 0;
        cupCountry = 0;
    }

    /**
     * Opens the row chosen in the sub menu: the friendly setup, the cup (its menu if a saved cup
     * exists, otherwise the setup) or the tutorial.
     */
    private void selectSubMenuItem() {
        if (listSelection == 0) {
            resetSelection();
            // 4 matches no flag page, so the loadOpponentStates calls below load a sheet even if
            // one was loaded before.
            loadedOpponentPage = 4;
            // The player starts on country 0, so an opponent left at 0 moves on to 1.
            skipPlayerTeam(true);
            loadPlayerStates();
            loadOpponentStates();
            updateTimeText(false);
            friendlySelection = 0;
            rowPadding = MatchScreen.submenuButtonHeight >> 2;
            rowHeight = MatchScreen.submenuButtonHeight + (rowPadding << 1);
            rowGap = MatchScreen.submenuButtonHeight >> 2;
            // The friendly dialog holds three rows, five gaps, the top bar and the versus image;
            // rowHeight 48, rowGap 8, a 20 bar and versusHeight 24 give 144 + 40 + 20 + 24 = 228.
            MatchScreen.openDialog(3 * rowHeight + 5 * rowGap + MatchScreen.menuTopBarHeight + MatchScreen.versusHeight, MyApplication.texts.get("SUB_1"));
            listTop = MatchScreen.getMessageContentTop() + rowGap;
            editOffsetY = rowHeight - MatchScreen.submenuEditHeight >> 1;
            editX = MatchScreen.screenWidth - MatchScreen.submenuEditWidth - editOffsetY;
            listHeight = 3 * rowHeight + 5 * rowGap + MatchScreen.versusHeight;
            // Four touch bands, one for each friendly row including versus; the list height 208 of
            // the same example gives bands 52 tall.
            touchRowHeight = listHeight / 4;
            rowTextY = rowHeight - TextRenderer.getLineHeight() >> 1;
            state = STATE_FRIENDLY;
            return;
        }
        if (listSelection == 1) {
            cupGame = true;
            continueCup = false;
            // hasSavedCup decides the path: with no saved cup there is nothing to continue, so the
            // setup opens directly.
            if (Constants.hasSavedCup()) {
                System.out.println("cup existuje a ideme pokracovat");
            } else {
                System.out.println("cup neexistuje a teda je problme");
            }
            if (!Constants.hasSavedCup()) {
                showCupSetup();
                return;
            }
            cupMenuItems[0] = MyApplication.texts.get("CONTINUE");
            cupMenuItemX[0] = MatchScreen.screenWidth - TextRenderer.getWidth(cupMenuItems[0]) >> 1;
            cupMenuItems[1] = MyApplication.texts.get("NEW_CUP");
            cupMenuItemX[1] = MatchScreen.screenWidth - TextRenderer.getWidth(cupMenuItems[1]) >> 1;
            // The cup menu rows are 1.5 button heights tall. For example, 32 gives 48.
            cupRowHeight = MatchScreen.submenuButtonHeight + MatchScreen.submenuButtonHeight / 2;
            cupRowTextY = cupRowHeight - TextRenderer.getLineHeight() >> 1;
            rowGap = MatchScreen.submenuButtonHeight >> 2;
            // The cup menu dialog holds two rows, one gap, the top bar and two spare text lines;
            // the rows start one line below the content top.
            MatchScreen.openDialog((cupRowHeight << 1) + rowGap + MatchScreen.menuTopBarHeight + (TextRenderer.getLineHeight() << 1), subMenuItems[1]);
            cupMenuTop = MatchScreen.getMessageContentTop() + TextRenderer.getLineHeight();
            state = STATE_CUP_MENU;
            return;
        }
        if (listSelection == 2) {
            // Menu graphics and cached resources are released before the tutorial is created,
            // and the menu reference is dropped.
            MatchScreen.releaseMenuResources();
            // After clearing, the tutorial becomes the current screen.
            ResourceCache.clear();
            MyApplication.currentScreen = MyApplication.tutorialScene = new TutorialScene();
            MyApplication.menuScreen = null;
            return;
        }
    }

    // the opponent may not be the player's own country
    private void skipPlayerTeam(boolean forward) {
        // The opponent is stepped only once, which is enough because the player occupies a single
        // country.
        if (opponentTeam == Constants.playerCountry) {
            if (forward) {
                opponentTeam++;
                if (opponentTeam > 15) {
                    opponentTeam = 0;
                }
            } else {
                opponentTeam--;
                if (opponentTeam < 0) {
                    opponentTeam = 15;
                }
            }
            loadOpponentStates();
        }
    }

    public final void onKeyReleased(Event key) {}

    /**
     * Drags scroll only the instructions; MatchScreen.dragTo compares with the dragStartY stored
     * on press and reports whether to repaint.
     */
    public final void pointerDragged(int x, int y) {
        switch (state) {
            case STATE_INSTRUCTIONS:
                if (MatchScreen.dragTo(y)) {
                    DeviceInfo.getInstance().repaint();
                    System.gc();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Tests the soft key and confirm areas before the list rows on each screen, so a tap on a soft
     * key never also selects a row.
     */
    public final void pointerPressed(int x, int y) {
        switch (state) {
            case STATE_LANGUAGE:
                if (MatchScreen.isConfirmPressed(x, y)) {
                    showSound();
                    return;
                }
                // a tap on a flag chooses that language
                for (int i = 0; i < 6; i++) {
                    // The bounds are strict, so a tap exactly on a flag's edge selects nothing.
                    if (x > flagBoxes[i][0] && x < flagBoxes[i][0] + MatchScreen.languageWidth && y > flagBoxes[i][1] && y < flagBoxes[i][1] + MatchScreen.languageHeight) {
                        Constants.languageChoice = i;
                        loadOptionLabels();
                    }
                }
                return;
            case STATE_SOUND:
                if (MatchScreen.isConfirmPressed(x, y)) {
                    showLogo();
                    return;
                }
                // a tap anywhere else switches sound on or off
                toggleSound();
                return;
            case STATE_MAIN_MENU:
                if (MatchScreen.isRightSoftKeyHit(x, y)) {
                    openMenu(4);
                    return;
                }
                // Tapped button i opens choice i + 1, the same mapping the keys use through
                // mainSelection.
                for (int i = 0; i < 3; i++) {
                    if (x > hitBoxes[i][0] && x < hitBoxes[i][0] + MatchScreen.menuButtonWidth && y > hitBoxes[i][1] && y < hitBoxes[i][1] + MatchScreen.menuButtonHeight) {
                        if (i == 2) {
                            openButton(3);
                        } else if (i == 1) {
                            openButton(2);
                        } else if (i == 0) {
                            openButton(1);
                        }
                    }
                }
                // The play image area opens the sub menu, the same as fire with selection 0.
                if (x > MatchScreen.screenWidth - MatchScreen.menuPlayWidth >> 1 && x < (MatchScreen.screenWidth - MatchScreen.menuPlayWidth >> 1) + MatchScreen.menuPlayWidth
                        && y > buttonsY + MatchScreen.menuButtonHeight && y < buttonsY + MatchScreen.menuButtonHeight + MatchScreen.menuPlayHeight) {
                    showSubMenu();
                    return;
                }
                break;
            case STATE_OPTIONS:
                if (MatchScreen.isRightSoftKeyHit(x, y)) {
                    Constants.saveOptions();
                    Constants.selectedLanguageName = Constants.languageNames[Constants.languageChoice];
                    Utilities.refresh();
                    showMainMenu();
                    return;
                }
                // With listTop 100 and 53 pixel bands, a tap at y 130 selects row (130 - 100) / 53
                // = 0.
                if (y > listTop && y < listHeight + listTop) {
                    optionsSelection = (y - listTop) / touchRowHeight;
                    // the left quarter steps back, the right quarter steps forward
                    if (optionsSelection == 0) {
                        // Taps in the middle half only move the cursor.
                        if (x < MatchScreen.screenWidth >> 2) {
                            previousLanguage();
                            break;
                        }
                        if (x > 3 * (MatchScreen.screenWidth >> 2)) {
                            nextLanguage();
                        }
                        return;
                    }
                    if (optionsSelection == 1) {
                        if (x < MatchScreen.screenWidth >> 2) {
                            toggleSound();
                            break;
                        }
                        if (x > 3 * (MatchScreen.screenWidth >> 2)) {
                            toggleSound();
                        }
                        return;
                    }
                    if (optionsSelection == 2) {
                        if (x < MatchScreen.screenWidth >> 2) {
                            previousDifficulty();
                            break;
                        }
                        if (x > 3 * (MatchScreen.screenWidth >> 2)) {
                            nextDifficulty();
                        }
                        return;
                    }
                }
                break;
            case STATE_SELECT_COUNTRY:
                if (MatchScreen.isRightSoftKeyHit(x, y)) {
                    state = STATE_SUB_MENU;
                    return;
                }
                if (MatchScreen.isConfirmPressed(x, y)) {
                    Constants.playerCountry = cupCountry;
                    Constants.countryPage = statePage;
                    state = STATE_SUB_MENU;
                    return;
                }
                // A tap in the left half steps back and one in the right half steps forward.
                if (x < MatchScreen.screenWidth >> 1) {
                    previousCupCountry();
                    return;
                }
                nextCupCountry();
                return;
            case STATE_ABOUT:
                if (MatchScreen.isRightSoftKeyHit(x, y)) {
                    showMainMenu();
                    return;
                }
                break;
            case STATE_QUIT:
                // Confirm exits at once.
                if (MatchScreen.isConfirmPressed(x, y)) {
                    DeviceInfo.getInstance().exit();
                    return;
                }
                if (MatchScreen.isRightSoftKeyHit(x, y)) {
                    showMainMenu();
                    return;
                }
                break;
            case STATE_SUB_MENU:
                if (MatchScreen.isRightSoftKeyHit(x, y)) {
                    showMainMenu();
                    return;
                }
                if (y > listTop && y < listHeight + listTop) {
                    // The sub menu acts on the first tap, with no second tap needed.
                    listSelection = (y - listTop) / touchRowHeight;
                    selectSubMenuItem();
                    return;
                }
                break;
            case STATE_INSTRUCTIONS:
                if (MatchScreen.isRightSoftKeyHit(x, y)) {
                    showMainMenu();
                    return;
                }
                MatchScreen.dragStartY = y;
                return;
            case STATE_FRIENDLY:
                if (MatchScreen.isRightSoftKeyHit(x, y)) {
                    showSubMenu();
                    return;
                }
                if (MatchScreen.isConfirmPressed(x, y)) {
                    startFriendly();
                    return;
                }
                if (y > listTop && y < listHeight + listTop) {
                    friendlySelection = (y - listTop) / touchRowHeight;
                    // the first tap only selects a row, a second tap on it changes the value
                    if (lastTouchedRow == friendlySelection) {
                        // On a second tap, the left half steps the row's value back and the right
                        // half steps it forward; on the versus row, 1, neither does anything.
                        if (x < MatchScreen.screenWidth >> 1) {
                            if (friendlySelection == 0) {
                                previousPlayerTeam();
                                return;
                            }
                            if (friendlySelection == 2) {
                                previousOpponent();
                                return;
                            }
                            if (friendlySelection == 3) {
                                decreaseMatchTime();
                                return;
                            }
                            break;
                        }
                        if (friendlySelection == 0) {
                            nextPlayerTeam();
                            return;
                        }
                        if (friendlySelection == 2) {
                            nextOpponent();
                            return;
                        }
                        if (friendlySelection == 3) {
                            increaseMatchTime();
                            return;
                        }
                        break;
                    }
                    // The first tap on a row only records it, and the value changes on the next
                    // tap at the same row.
                    lastTouchedRow = friendlySelection;
                    return;
                }
                break;
            case STATE_CUP_MENU:
                if (MatchScreen.isRightSoftKeyHit(x, y)) {
                    showSubMenu();
                }
                // Only two rows of cupRowHeight are tested, and the gaps between them are not
                // counted, so a tap maps to index 0 or 1.
                if (y > cupMenuTop && y < cupMenuTop + (cupRowHeight << 1)) {
                    // With cupRowHeight 48, a tap 60 pixels below cupMenuTop gives 60 / 48 = 1,
                    // the new cup row.
                    cupMenuSelection = (y - cupMenuTop) / cupRowHeight;
                    selectCupOption(cupMenuSelection);
                }
                break;
            case STATE_CUP_SETUP:
                if (MatchScreen.isRightSoftKeyHit(x, y)) {
                    showSubMenu();
                    return;
                }
                if (MatchScreen.isConfirmPressed(x, y)) {
                    showGroupTable();
                    return;
                }
                if (y > listTop && y < listHeight + listTop) {
                    // The two-tap rule from the friendly screen also applies to the two cup setup
                    // rows.
                    cupSelection = (y - listTop) / touchRowHeight;
                    if (lastTouchedRow == cupSelection) {
                        if (x < MatchScreen.screenWidth >> 1) {
                            if (cupSelection == 0) {
                                decreaseCupTime();
                            }
                            if (cupSelection == 1) {
                                previousCupCountry();
                                return;
                            }
                            break;
                        }
                        if (cupSelection == 0) {
                            increaseCupTime();
                        }
                        if (cupSelection == 1) {
                            nextCupCountry();
                            return;
                        }
                        break;
                    }
                    lastTouchedRow = cupSelection;
                    return;
                }
                break;
            case STATE_GROUP_TABLE:
                // Same as the right soft key: reopen the setup dialog with the setup's row sizes
                // and return to it.
                if (MatchScreen.isRightSoftKeyHit(x, y)) {
                    MatchScreen.openDialog((rowHeight << 1) + 4 * rowGap + MatchScreen.kitHeight + MatchScreen.menuTopBarHeight, MyApplication.texts.get("SUB_2"));
                    state = STATE_CUP_SETUP;
                    return;
                }
                if (MatchScreen.isConfirmPressed(x, y)) {
                    Constants.awayTeam = MyApplication.tournament.getNextOpponent();
                    startCup();
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Releases the two key codes the menus read for left and right, 52 and 54, in the shared Keys
     * state.
     */
    public final void resetKeys() {
        Keys.getInstance().release(52);
        Keys.getInstance().release(54);
    }

    /**
     * Prepares the match, marks it a cup game, lets Constants start the cup and then hands over
     * through startGame; Constants.awayTeam must already be set.
     */
    private void startCup() {
        System.out.println(new StringBuffer().append("-----------------------> iCupTimeMin: ").append(Constants.cupTimeMin).toString());
        System.out.println(new StringBuffer().append("-----------------------> iCupTimeSec: ").append(Constants.cupTimeSec).toString());
        Constants.prepareMatch();
        cupGame = true;
        Constants.startCup();
        startGame();
    }

    /**
     * Clears the match state, marks the match a friendly and sets the opponent before startGame
     * builds the GameScreen.
     */
    private void startFriendly() {
        Constants.resetMatchState();
        cupGame = false;
        Constants.awayTeam = opponentTeam;
        startGame();
    }

    // match length moves in 30 second steps between 3:00 and 45:00
    private void increaseMatchTime() {
        // 9:30 plus 30 reaches 60 seconds, so it becomes 10:00; 44:30 becomes 45:00, and further
        // presses stay there.
        if ((Constants.matchTimeSec += 30) >= 60) {
            Constants.matchTimeSec = 0;
            if (++Constants.matchTimeMin > 45) {
                Constants.matchTimeMin = 45;
                Constants.matchTimeSec = 0;
            }
        }
        // From 45:00 the seconds rise to 30 without reaching 60, so this resets them to keep 45:00
        // the maximum.
        if (Constants.matchTimeMin == 45) {
            Constants.matchTimeSec = 0;
        }
        updateTimeText(false);
    }

    private void decreaseMatchTime() {
        // 10:00 becomes 9:30 and 9:30 becomes 9:00; from 3:00 the minutes would fall to 2, so the
        // time is held at 3:00.
        if ((Constants.matchTimeSec -= 30) < 0) {
            Constants.matchTimeSec = 30;
            if (--Constants.matchTimeMin < 3) {
                Constants.matchTimeMin = 3;
                Constants.matchTimeSec = 0;
            }
        }
        updateTimeText(false);
    }

    /**
     * The cup time uses the same 30 second steps and the 3:00 floor as the match time, but writes
     * the cup fields.
     */
    private void decreaseCupTime() {
        if ((Constants.cupTimeSec -= 30) < 0) {
            Constants.cupTimeSec = 30;
            if (--Constants.cupTimeMin < 3) {
                Constants.cupTimeMin = 3;
                Constants.cupTimeSec = 0;
            }
        }
        updateTimeText(true);
    }

    /**
     * The cup time caps at 45:00 the same way as increaseMatchTime.
     */
    private void increaseCupTime() {
        if ((Constants.cupTimeSec += 30) >= 60) {
            Constants.cupTimeSec = 0;
            if (++Constants.cupTimeMin > 45) {
                Constants.cupTimeMin = 45;
                Constants.cupTimeSec = 0;
            }
        }
        if (Constants.cupTimeMin == 45) {
            Constants.cupTimeSec = 0;
        }
        updateTimeText(true);
    }

    /**
     * Formats minutes:seconds into textBuffer. Seconds only take 0 or 30 in these steps, so "00"
     * is the one padded case, giving 7:30 or 12:00; the friendly time is also stored in
     * optionValues[2].
     */
    private void updateTimeText(boolean cup) {
        textBuffer.setLength(0);
        if (cup) {
            textBuffer.append(Constants.cupTimeMin).append(":");
            if (Constants.cupTimeSec == 0) {
                textBuffer.append("00");
            } else {
                textBuffer.append(Constants.cupTimeSec);
            }
        } else {
            textBuffer.append(Constants.matchTimeMin).append(":");
            if (Constants.matchTimeSec == 0) {
                textBuffer.append("00");
            } else {
                textBuffer.append(Constants.matchTimeSec);
            }
            optionValues[2] = textBuffer.toString();
        }
        cupTimeBuffer.setLength(0);
        // The text is copied into cupTimeBuffer, which keeps it after textBuffer is overwritten by
        // a country name.
        cupTimeBuffer.append((Object) textBuffer);
    }

    public final void onPause() {
        // Pausing stops the music, and resuming calls playMusic, which does nothing while sound is
        // off.
        MyApplication.sound.stop();
    }

    public final void onResume() {
        playMusic();
    }

    /**
     * Stops any current playback before starting track 0 again, and only when sound is on, so
     * repeated calls do not pile up playback.
     */
    private static void playMusic() {
        if (Constants.soundOn) {
            MyApplication.sound.stop();
            MyApplication.sound.play(0, -1);
        }
    }
}
