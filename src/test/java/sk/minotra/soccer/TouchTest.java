// Issue 8: the menus, the instructions and a match played with the pointer alone.
package sk.minotra.soccer;

import static org.junit.Assert.*;
import static sk.minotra.soccer.Harness.*;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class TouchTest {
    /**
     * The game is started only once per run; later tests restart it, and the language and sound
     * screens are passed only on the first start.
     */
    private static boolean started;

    /**
     * Reads a private field by reflection. A lookup failure becomes an AssertionError, so the test
     * fails without checked exceptions.
     */
    static Object field(Object owner, Class<?> c, String name) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static int menu(String name) {
        return (Integer) field(MyApplication.currentScreen, MenuScreen.class, name);
    }

    /**
     * The screen type is checked first, because reading a MenuScreen field from another screen
     * would throw IllegalArgumentException, which field does not catch.
     */
    static boolean inMenu(int state) {
        return MyApplication.currentScreen instanceof MenuScreen && menu("state") == state;
    }

    static int w() {
        return MatchScreen.screenWidth;
    }

    static int h() {
        return MatchScreen.screenHeight;
    }

    /** The main menu; at the first start the language and sound screens are confirmed by taps on the left soft key. */
    static void mainMenu() {
        if (started) {
            restart();
        } else {
            start();
            started = true;
            assertTrue(until(() -> inMenu(12), 200));
            tap(5, h() - 5);
            assertTrue(inMenu(13));
            tap(5, h() - 5);
        }
        assertTrue(until(() -> inMenu(2), 200));
    }

    static void tapPlay() {
        // Aims one button height plus half the play height below buttonsY.
        tap(w() / 2, menu("buttonsY") + MatchScreen.menuButtonHeight + MatchScreen.menuPlayHeight / 2);
    }

    @Test
    public void playButtonOpensSubMenu() {
        mainMenu();
        tapPlay();
        assertTrue(inMenu(7));
        // The bottom-right corner is the right soft key, and the bottom-left corner (5, h - 5) is
        // the left one.
        tap(w() - 5, h() - 5); // back soft key
        assertTrue(inMenu(2));
        // back from the cup setup: the sub menu's three rows can be tapped again
        tapPlay();
        // Row k's middle is listTop + (2k + 1) * touchRowHeight / 2, so 3/2 is the second row and
        // 5/2 the third. With a row height of 20, that is listTop + 30.
        tap(w() / 2, menu("listTop") + 3 * menu("touchRowHeight") / 2);
        assertTrue(inMenu(21));
        tap(w() - 5, h() - 5);
        assertTrue(inMenu(7));
        tap(w() / 2, menu("listTop") + 5 * menu("touchRowHeight") / 2);
        assertTrue(until(() -> MyApplication.currentScreen instanceof TutorialScene, 100));
    }

    @Test
    public void dragScrollsInstructions() {
        mainMenu();
        // Entry 2 is the third button, and its first two values are taken as its left and top.
        int[] button = ((int[][]) field(MyApplication.currentScreen, MenuScreen.class, "hitBoxes"))[2];
        tap(button[0] + MatchScreen.menuButtonWidth / 2, button[1] + MatchScreen.menuButtonHeight / 2);
        assertTrue(inMenu(9));
        assertEquals(0, MatchScreen.lineScrollIndex);
        int line = TextRenderer.getLineHeight();
        drag(w() / 2, h() / 2, w() / 2, h() / 2 - 4 * line); // pulling the text up shows the lines below
        // Each line height dragged scrolls one line, and dragging back the same distance returns
        // to 0.
        assertEquals(4, MatchScreen.lineScrollIndex);
        drag(w() / 2, h() / 2 - 4 * line, w() / 2, h() / 2);
        assertEquals(0, MatchScreen.lineScrollIndex);
    }

    static boolean moving(Sprite s) {
        return (Boolean) field(s, Sprite.class, "moving");
    }

    @Test
    public void matchControls() throws Exception {
        mainMenu();
        tapPlay();
        tap(w() / 2, menu("listTop") + menu("touchRowHeight") / 2); // friendly
        assertTrue(inMenu(10));
        tap(5, h() - 5);
        assertTrue(until(() -> GameScreen.state == 16, 200));
        tap(5, h() - 5); // formation
        assertEquals(14, GameScreen.state);
        tap(5, h() - 5); // the coin is tossed
        // The toss is random; as after a won toss, the player's side kicks off and keeps the ball.
        Field toss = GameScreen.class.getDeclaredField("tossResult");
        // The owner is null because tossResult is static.
        toss.setAccessible(true);
        toss.setInt(null, 1);
        tap(5, h() - 5);
        assertEquals(12, GameScreen.state);
        tap(w() / 2, h() / 2); // the kick-off pass
        assertTrue(until(() -> GameScreen.state == 2 && Pointer.getOwner() == GameScreen.getBoard().getControlled(), 100));
        Sprite player = GameScreen.getBoard().getControlled();

        // drawn: the pad's four arrows and the pass and shoot buttons at the right edge
        Drawing d = drawing();
        Set<Integer> arrows = new HashSet<>();
        // Each entry's first value is the frame index, so all four arrows must have been drawn;
        // the set ignores repeats.
        for (int[] f : d.frames(MatchScreen.arrowSprite.getImage().getImage(), MatchScreen.menuArrowsSmallWidth)) {
            arrows.add(f[0]);
        }
        assertEquals(Set.of(0, 1, 2, 3), arrows);
        int rightX = (Integer) field(null, MatchScreen.class, "rightButtonX");
        // The second value is x, so exactly two button frames are drawn at rightX.
        assertEquals(2, d.frames(MatchScreen.buttonSprite.getImage().getImage(), MatchScreen.buttonWidth).stream()
                .filter(f -> f[1] == rightX).count());

        // the pad: down stops, and sliding onto left turns and onto up runs
        int padX = (Integer) field(null, MatchScreen.class, "padX");
        int padY = (Integer) field(null, MatchScreen.class, "padY");
        // Half the radius keeps each touch inside the pad, on one arrow's side.
        int reach = (Integer) field(null, MatchScreen.class, "padRadius") / 2;
        touch(padX, padY + reach);
        assertTrue(until(() -> !moving(player), 20));
        int rotation = player.getRotation();
        slide(padX - reach, padY);
        assertTrue(until(() -> player.getRotation() != rotation, 20));
        // Taken before sliding up, so any move is measured from here.
        int x = player.getX(), y = player.getY();
        slide(padX, padY - reach);
        assertTrue(until(() -> moving(player) && (player.getX() != x || player.getY() != y), 20));
        // Ends the touch begun on the pad before the next taps.
        lift(padX, padY - reach);

        // shoot: the button above the pause corner
        int pauseTop = Math.min((Integer) field(null, MatchScreen.class, "buttonRowY"), h() - MatchScreen.pauseHeight - 10);
        tap(rightX + MatchScreen.buttonWidth / 2, pauseTop - MatchScreen.menuSpacing - MatchScreen.buttonHeight / 2);
        assertTrue(until(() -> Pointer.getOwner() == null && Level.getBallControl().isMoving(), 20));

        // pause: the bottom-right corner; the help from the pause menu scrolls by dragging
        tap(w() - 5, h() - 5);
        assertEquals(3, GameScreen.state);
        int top = (Integer) field(MyApplication.currentScreen, GameScreen.class, "menuTop");
        int row = (Integer) field(MyApplication.currentScreen, GameScreen.class, "menuRowHeight");
        // The middle of the fourth row, 3.5 rows below menuTop.
        tap(w() / 2, top + 3 * row + row / 2);
        assertEquals(18, GameScreen.state);
        int line = TextRenderer.getLineHeight();
        drag(w() / 2, h() / 2, w() / 2, h() / 2 - 2 * line);
        assertEquals(2, MatchScreen.lineScrollIndex);
    }
}
