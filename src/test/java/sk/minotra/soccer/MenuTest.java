// Issue 3 (and issue 2's start): start-up screens, main menu, options and their persistence, about, instructions, quit.
package sk.minotra.soccer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import platform.game.TiledImage;

/** One JVM: the start-up screens come only at the first start, and quitting ends the MIDlet, so the order is fixed. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    /**
     * Values of MenuScreen's private state field as read by state(); they must match the game's
     * own numbering, or every state assertion here fails.
     */
    static final int MAIN = 2, OPTIONS = 3, ABOUT = 5, QUIT = 6, SUB_MENU = 7, INSTRUCTIONS = 9;
    static final int LANGUAGE = 12, SOUND = 13, LOGO = 14;

    /**
     * Reads a private int field of MenuScreen by reflection from MyApplication.currentScreen; a
     * missing field becomes an AssertionError, so the test fails instead of erroring. The caller
     * must make sure a MenuScreen is current.
     */
    static int field(String name) {
        try {
            Field f = MenuScreen.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.getInt(MyApplication.currentScreen);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static int state() {
        // Returns -1 for any other screen, so polls such as until(() -> state() == MAIN) keep
        // waiting instead of reading a field that is not there.
        return MyApplication.currentScreen instanceof MenuScreen ? field("state") : -1;
    }

    static List<String> texts() {
        // Each call repaints the canvas through Harness.drawing, so two calls give two fresh
        // paints and can be compared before and after a key.
        return Harness.drawing().texts;
    }

    static String text(String key) {
        // Looks up the game's text table for the language chosen now, so expected strings follow
        // the current language.
        return MyApplication.texts.get(key);
    }

    /** Where the sheet's frames were drawn in the current frame: {frame, x, y} each. */
    static List<int[]> drawn(TiledImage sheet) {
        // Drawing.frames matches the sheet's lcdui Image by identity and divides the source x by
        // the frame width. For example, a region taken from source x 48 on a sheet 16 wide is
        // frame 3.
        return Harness.drawing().frames(sheet.getImage().getImage(), sheet.getFrameWidth());
    }

    /**
     * Starts the game if needed. One right soft key is the way back to MAIN from every screen
     * these tests leave open, and the wait allows up to 100 frames of 50 ms.
     */
    static void toMainMenu() {
        Harness.start();
        if (state() != MAIN) {
            Harness.key(Harness.SOFT_RIGHT);
        }
        assertTrue(Harness.until(() -> state() == MAIN, 100));
    }

    @Test
    public void test1StartUpAsksLanguageAndSoundShowsLogoAndReachesMainMenu() {
        // The language screen appears only at the JVM's first start, so this test relies on
        // running first by name order.
        Harness.start();
        assertTrue(Harness.until(() -> state() == LANGUAGE, 100));
        assertTrue(texts().contains("English"));
        Harness.key(Harness.LEFT); // wraps to the last language
        assertTrue(texts().contains("Français"));
        Harness.key(Harness.RIGHT);
        // The three RIGHTs go from the last language, index 5, to 0, then 1, then 2; index 2 is
        // the choice that loadConfig must later return.
        Harness.key(Harness.RIGHT);
        Harness.key(Harness.RIGHT);
        assertTrue(texts().contains("Čeština"));
        List<int[]> flags = drawn(MatchScreen.languageSprite);
        int[] selector = Harness.drawing().frames(MatchScreen.flagSelectorImage.getImage(), 1).get(0);
        // One flag is drawn per language, six in all. The selector sits on flag 2, the chosen one,
        // moved by the fixed selector offsets.
        assertEquals(6, flags.size());
        assertEquals(flags.get(2)[1] + MatchScreen.flagSelectorX, selector[1]);
        assertEquals(flags.get(2)[2] + MatchScreen.flagSelectorY, selector[2]);
        Harness.key(Harness.FIRE);

        assertEquals(SOUND, state());
        // Once the language is confirmed, its sprite is released.
        assertNull(MatchScreen.languageSprite);
        // The sound screen already uses the chosen language: it draws the title, then the current
        // value.
        assertEquals(Arrays.asList("Zvuk", "Zap."), texts());
        Harness.key(Harness.LEFT);
        assertEquals(Arrays.asList("Zvuk", "Vyp."), texts());
        // Key code 53 is digit 5, which confirms like fire.
        Harness.key(53);

        assertEquals(LOGO, state());
        assertNull(MatchScreen.soundImage);
        assertEquals(1, Harness.drawing().frames(MatchScreen.logoImage.getImage(), 1).size());
        // The logo leaves for MAIN on its own timer, and 100 frames give it up to about five
        // seconds.
        assertTrue(Harness.until(() -> state() == MAIN, 100)); // about two seconds
        // paintFrame reports a throw instead of failing, so null means the main menu painted
        // cleanly.
        assertNull(Harness.paintFrame());
        assertTrue(texts().contains("Hlavní menu"));
        // the choices were stored
        Constants.languageChoice = 0;
        Constants.soundOn = true;
        // Overwriting the statics first means only loadConfig, reading the record store, can bring
        // back 2 and false.
        Constants.loadConfig();
        assertEquals(2, Constants.languageChoice);
        assertFalse(Constants.soundOn);
    }

    @Test
    public void test2MainMenuMovesSelectionAndOpensEachButton() {
        toMainMenu();
        assertEquals(0, field("mainSelection"));
        // Each pair is a key and the selection expected after it. From 0, LEFT gives 1 and RIGHT
        // gives 3; RIGHT steps up to 3 and stays there, LEFT steps down to 1 and stays there, DOWN
        // returns to 0, and UP from 0 gives 2.
        int[][] moves = {{Harness.LEFT, 1}, {Harness.RIGHT, 2}, {Harness.RIGHT, 3}, {Harness.RIGHT, 3}, {Harness.LEFT, 2},
                {Harness.DOWN, 0}, {Harness.RIGHT, 3}, {Harness.DOWN, 0}, {Harness.UP, 2}, {Harness.LEFT, 1}, {Harness.LEFT, 1}};
        for (int[] move : moves) {
            Harness.key(move[0]);
            assertEquals(move[1], field("mainSelection"));
            List<int[]> selector = Harness.drawing().frames(MatchScreen.menuButtonSelectorImage.getImage(), 1);
            // Selection 0 draws no button selector. Any other selection draws exactly one, at
            // button (selection - 1)'s x less the screen's offset.
            assertEquals(move[1] == 0 ? 0 : 1, selector.size());
            if (move[1] > 0) {
                List<int[]> buttons = drawn(MatchScreen.menuButtonSprite);
                assertEquals(buttons.get(move[1] - 1)[1] - field("buttonSelectorOffsetX"), selector.get(0)[1]);
            }
        }
        // fire or 5 opens the selected one: from play, left gives options, up about, right instructions; play the game menu
        int[][] opens = {{Harness.LEFT, OPTIONS}, {Harness.UP, ABOUT}, {Harness.RIGHT, INSTRUCTIONS}, {0, SUB_MENU}};
        // The text keys of the four titles, in the same order as opens.
        String[] titles = {text("2"), text("4"), text("3"), text("1")};
        for (int i = 0; i < opens.length; i++) {
            // DOWN resets the selection to 0, so each open starts from the same button.
            Harness.key(Harness.DOWN);
            if (opens[i][0] != 0) {
                Harness.key(opens[i][0]);
            }
            // Fire and digit 5 take turns, so both confirm keys are checked.
            Harness.key(i % 2 == 0 ? Harness.FIRE : 53);
            assertEquals(opens[i][1], state());
            assertTrue(texts().contains(titles[i]));
            Harness.key(Harness.SOFT_RIGHT);
            assertEquals(MAIN, state());
        }
        // On MAIN the right soft key asks to quit, and a second press goes back.
        Harness.key(Harness.SOFT_RIGHT);
        assertEquals(QUIT, state());
        Harness.key(Harness.SOFT_RIGHT);
        assertEquals(MAIN, state());
    }

    @Test
    public void test3OptionsStepLanguageSoundAndDifficultyInEveryLabel() {
        toMainMenu();
        Harness.key(Harness.DOWN);
        // DOWN resets to 0 and UP gives 2; the LEFT that follows moves to 1, the options button.
        Harness.key(Harness.UP);
        Harness.key(Harness.LEFT);
        Harness.key(Harness.FIRE);
        assertEquals(OPTIONS, state());
        // Moves to the first row, whichever row a previous visit left selected.
        while (field("optionsSelection") > 0) {
            Harness.key(Harness.UP);
        }
        int first = Constants.languageChoice;
        List<String> before = texts();
        // Six steps right cycle through every language back to the start, as (first + i) % 6. From
        // 2 that gives 3, 4, 5, 0, 1, 2.
        for (int i = 1; i <= 6; i++) {
            Harness.key(Harness.RIGHT);
            int language = (first + i) % 6;
            assertEquals(language, Constants.languageChoice);
            Utilities table = MyApplication.texts;
            String sound = table.get(Constants.soundOn ? "8" : "9");
            // the title, then per row the value and the label
            assertEquals(Arrays.asList(table.get("2"), Constants.languageNames[language], table.get("OPTIONS_1"), sound, table.get("12"),
                    table.get("DIFFICULTY_" + Constants.difficultyChoice), table.get("OPTIONS_4")), texts());
            // the value is not hidden by what is drawn after it
            assertTrue(white(field("valueTextX"), field("listTop") + field("rowTextY"), TextRenderer.getWidth(Constants.languageNames[language])));
        }
        // After the full cycle, the same language draws exactly the strings it drew before.
        assertEquals(before, texts());

        Harness.key(Harness.DOWN);
        boolean sound = Constants.soundOn;
        // Sound has two values, so LEFT flips it and RIGHT flips it back.
        Harness.key(Harness.LEFT);
        assertEquals(!sound, Constants.soundOn);
        assertTrue(texts().contains(text(Constants.soundOn ? "8" : "9")));
        Harness.key(Harness.RIGHT);
        assertEquals(sound, Constants.soundOn);

        Harness.key(Harness.DOWN);
        Harness.key(Harness.DOWN); // stays on the last option
        assertEquals(2, field("optionsSelection"));
        int level = Constants.difficultyChoice;
        // Three steps right cycle the difficulty modulo 3. The LEFT after them steps one back:
        // (level + 3 - 1) % 3, which is (level + 2) % 3.
        for (int i = 1; i <= 3; i++) {
            Harness.key(Harness.RIGHT);
            assertEquals((level + i) % 3, Constants.difficultyChoice);
            assertTrue(texts().contains(text("DIFFICULTY_" + Constants.difficultyChoice)));
        }
        Harness.key(Harness.LEFT);
        assertEquals((level + 2) % 3, Constants.difficultyChoice);
        Harness.key(Harness.SOFT_RIGHT);
        assertEquals(MAIN, state());
    }

    /** True when a pixel of the last frame in the text line from x, y, w wide, is the text colour. */
    static boolean white(int x, int y, int w) {
        // Scans w columns from x and one line height down from y, and stops at the first pure
        // white pixel. It reads the frame painted by the last texts() call.
        for (int i = x; i < x + w; i++) {
            for (int j = y; j < y + TextRenderer.getLineHeight(); j++) {
                if (Harness.pixel(i, j) == 0xFFFFFF) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void test4OptionsPersistAcrossRestart() {
        toMainMenu();
        Harness.key(Harness.DOWN);
        Harness.key(Harness.UP);
        Harness.key(Harness.LEFT);
        Harness.key(Harness.FIRE);
        while (field("optionsSelection") > 0) {
            Harness.key(Harness.UP);
        }
        // Sets language 3, sound off and difficulty 2, so each value differs from the defaults
        // that are restored before the restart.
        while (Constants.languageChoice != 3) {
            Harness.key(Harness.RIGHT);
        }
        Harness.key(Harness.DOWN);
        // One RIGHT flips sound only when it is on, so it ends off either way.
        if (Constants.soundOn) {
            Harness.key(Harness.RIGHT);
        }
        Harness.key(Harness.DOWN);
        while (Constants.difficultyChoice != 2) {
            Harness.key(Harness.RIGHT);
        }
        Harness.key(Harness.SOFT_RIGHT);
        // what the running MIDlet holds is forgotten; only the store can bring the choices back
        Constants.languageChoice = 0;
        Constants.soundOn = true;
        Constants.difficultyChoice = 0;
        // The restart keeps the record stores, so the loaded values can come only from what was
        // stored.
        Harness.restart();
        assertTrue(Harness.until(() -> state() == MAIN, 100));
        assertEquals(3, Constants.languageChoice);
        assertFalse(Constants.soundOn);
        assertEquals(2, Constants.difficultyChoice);
        // The main menu title now appears in language 3.
        assertTrue(texts().contains("Hauptmenü"));
        // Right after the restart the selection is 0, and LEFT with FIRE opens the options.
        Harness.key(Harness.LEFT);
        Harness.key(Harness.FIRE);
        assertTrue(texts().containsAll(Arrays.asList("Deutsch", "Aus", "Schwer")));
        Harness.key(Harness.SOFT_RIGHT);
    }

    @Test
    public void test5AboutShowsLogoTextAndJadVersion() {
        toMainMenu();
        Harness.key(Harness.DOWN);
        Harness.key(Harness.UP);
        Harness.key(Harness.FIRE);
        assertEquals(ABOUT, state());
        Harness.Drawing d = Harness.drawing();
        assertEquals(1, d.frames(MatchScreen.logoImage.getImage(), 1).size());
        // The texts come in paint order: the title, two fixed lines, then the version line.
        assertEquals(Arrays.asList(text("4"), "PRO FOOTBALL 2019", "NORTHWIND STUDIO", "V 1.0.0"), d.texts);
        Harness.key(Harness.SOFT_RIGHT);
        assertEquals(MAIN, state());
    }

    @Test
    public void test6InstructionsScrollWithArrowsForWhatIsLeft() {
        toMainMenu();
        Harness.key(Harness.DOWN);
        Harness.key(Harness.UP);
        Harness.key(Harness.RIGHT);
        Harness.key(Harness.FIRE);
        assertEquals(INSTRUCTIONS, state());
        String goal = text("INSTRUCTIONS_GOAL");
        String cup = text("INSTRUCTIONS_CUP");
        List<String> top = texts();
        assertEquals(text("3"), top.get(0));
        assertEquals(goal.substring(0, goal.indexOf('\n')), top.get(1));
        // At the top, only the down arrow (frame 6) is drawn.
        assertArrayEquals(new int[] {6}, arrows()); // only down
        Harness.key(Harness.UP);
        assertEquals(top, texts());
        Harness.key(Harness.DOWN);
        // One DOWN scrolls one line, so the old second line becomes the first line under the
        // title.
        assertEquals(top.get(2), texts().get(1));
        assertArrayEquals(new int[] {6, 7}, arrows());
        List<String> seen = new ArrayList<>(top);
        // Digit 8 (56) also scrolls down. Each press shows one new last line, which goes into
        // seen, until only one arrow is left; the 100-press cap stops an endless loop.
        for (int i = 0; i < 100 && arrows().length == 2; i++) {
            Harness.key(56);
            List<String> now = texts();
            seen.add(now.get(now.size() - 1));
        }
        assertArrayEquals(new int[] {7}, arrows()); // only up
        List<String> bottom = texts();
        // The last line at the bottom is the end of the final section's text.
        assertTrue(cup.endsWith(bottom.get(bottom.size() - 1)));
        // The first line of each section must have passed on screen while scrolling.
        for (String key : new String[] {"INSTRUCTIONS_CONTROLS", "INSTRUCTIONS_CONTROLS_KEY", "INSTRUCTIONS_CUP"}) {
            assertTrue(key, seen.contains(text(key).substring(0, text(key).indexOf('\n'))));
        }
        Harness.key(Harness.DOWN);
        assertEquals(bottom, texts());
        // Digit 2 (50) scrolls up, and that brings both arrows back.
        Harness.key(50);
        assertArrayEquals(new int[] {6, 7}, arrows());
        Harness.key(Harness.SOFT_RIGHT);
        assertEquals(MAIN, state());
    }

    /** The scroll arrows drawn (frames 6 down, 7 up of the button sheet), left to right. */
    static int[] arrows() {
        // Keeps only frames 6 and 7 of the button sheet, in draw order.
        return drawn(MatchScreen.buttonSprite).stream().filter(f -> f[0] == 6 || f[0] == 7).mapToInt(f -> f[0]).toArray();
    }

    @Test
    public void test7WrapBreaksAtSpacesAndNewlines() {
        Harness.start();
        // The width of "ab ab" plus one pixel lets two words fit on a line but not three, so "ab
        // ab ab" splits into "ab ab" and "ab".
        int w = TextRenderer.getWidth("ab ab") + 1;
        assertEquals(Arrays.asList("ab ab", "ab"), TextRenderer.wrap("ab ab ab", w));
        // "\n\n" keeps an empty line, and the two spaces between words are drawn as one.
        assertEquals(Arrays.asList("ab", "", "ab ab"), TextRenderer.wrap("ab\n\nab  ab", w));
        // a word wider than the line gets a line of its own
        assertEquals(Arrays.asList("ab", "abababababab", "ab"), TextRenderer.wrap("ab abababababab ab", w));
    }

    @Test
    public void test8QuitAsksThenLeftSoftKeyEndsTheMidlet() {
        toMainMenu();
        Harness.key(Harness.SOFT_RIGHT);
        assertEquals(QUIT, state());
        assertEquals(Arrays.asList("PRO FOOTBALL 2019", text("QUESTION_QUIT")), texts());
        Harness.key(Harness.SOFT_RIGHT);
        assertEquals(MAIN, state());
        Harness.key(Harness.SOFT_RIGHT);
        // The right soft key opened the quit question again, so the MIDlet is still running.
        assertFalse(Harness.exited());
        // Only a press is sent: the left soft key ends the MIDlet on it, and exited() turns true
        // with no release.
        Harness.press(Harness.SOFT_LEFT);
        assertTrue(Harness.exited());
    }
}
