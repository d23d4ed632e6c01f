package sk.minotra.soccer;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Test;

/**
 * Issue 7, the tutorial: opened from sub-menu item 3, its pages, and its seven exercises played
 * with the keys as a player would (turn with left/right, run with up, stop with down, hold fire
 * or 1 to charge and let go to kick).
 */
public class TutorialTest {
    private static final int PASS = 49;

    // ---- what the player sees ----

    private static Object field(Object owner, String name) {
        try {
            Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass();
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner instanceof Class ? null : owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Gives -1 on any other screen, so callers can compare without a cast failing.
     */
    private static int menuState() {
        return MyApplication.currentScreen instanceof MenuScreen ? (Integer) field(MyApplication.currentScreen, "state") : -1;
    }

    private static TutorialScene scene() {
        return MyApplication.tutorialScene;
    }

    /** 3 while a text page shows, 2 during an exercise. */
    private static int phase() {
        return (Integer) field(scene(), "phase");
    }

    private static int page() {
        return (Integer) field(scene(), "tutorialIndex");
    }

    private static int stage() {
        return (Integer) field(TutorialScene.class, "stage");
    }

    private static int power(Sprite s) {
        return (Integer) field(s, "power");
    }

    /**
     * A non-null result from paintFrame fails the test.
     */
    private static void paints() {
        assertNull(Harness.paintFrame());
    }

    // ---- getting there ----

    /** Starts the game if needed and gets to the main menu (through the start-up screens). */
    private static void mainMenu() {
        Harness.start();
        // Checked on every poll: fire confirms the start-up screens, and the right soft key leaves
        // a tutorial still open from an earlier test.
        assertTrue(Harness.until(() -> {
            int state = menuState();
            if (state == 12 || state == 13) {
                Harness.key(Harness.FIRE);
            } else if (MyApplication.currentScreen instanceof TutorialScene) {
                Harness.key(Harness.SOFT_RIGHT);
            }
            return menuState() == 2;
        }, 400));
    }

    /** Main menu, play, sub-menu item 3: the first page; then pages right to the given one. */
    private static void openTutorial(int toPage) {
        mainMenu();
        // Fire opens the sub-menu, and two downs move to its third item.
        Harness.key(Harness.FIRE);
        assertEquals(7, menuState());
        Harness.key(Harness.DOWN);
        Harness.key(Harness.DOWN);
        Harness.key(Harness.FIRE);
        assertTrue(Harness.until(() -> scene() != null && MyApplication.currentScreen == scene() && phase() == 3, 100));
        assertEquals(0, page());
        for (int i = 0; i < toPage; i++) {
            Harness.key(Harness.RIGHT);
        }
        assertEquals(toPage, page());
    }

    /** Starts the exercise of the page shown and checks that it is the given one. */
    private static void startExercise(int expectedStage) {
        Harness.key(Harness.SOFT_LEFT);
        assertEquals(2, phase());
        assertEquals(expectedStage, stage());
        // A frame runs before painting is checked.
        Harness.frames(1);
        paints();
    }

    /** Plays until the exercise's goal shows the given page. */
    private static void pageShown(int expected) {
        assertTrue(Harness.until(() -> phase() == 3, 40));
        assertEquals(expected, page());
        paints();
    }

    // ---- playing ----

    private static void spin(BooleanSupplier condition, long maxMillis) {
        long end = System.currentTimeMillis() + maxMillis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static int norm(int degrees) {
        // Java's % keeps the sign of the dividend, so -90 becomes -90 + 360 = 270, and 450 becomes
        // 90.
        return ((degrees % 360) + 360) % 360;
    }

    /** The direction from (x0, y0) to (x1, y1), rounded to the 5 degree steps a turn key makes. */
    private static int bearing(int x0, int y0, int x1, int y1) {
        // For example, atan2 of (10, -10) is -45 degrees, which gives -9 * 5 = -45, normalised to
        // 315.
        return norm((int) Math.round(Math.toDegrees(Math.atan2(y1 - y0, x1 - x0)) / 5) * 5);
    }

    /** Holds a key for about two frames, long enough for the game to see it held. */
    private static void hold(int key) {
        Harness.press(key);
        Harness.frames(2);
        Harness.release(key);
    }

    /** Degrees between the player's facing and the given direction, either way round. */
    private static int off(Sprite s, int degrees) {
        // For example, a rotation of 350 and a target of 10 give norm(-340) = 20, and min(20, 340)
        // = 20.
        int d = norm(degrees - s.getRotation());
        return Math.min(d, 360 - d);
    }

    /** Turns the controlled player with the arrow keys until he faces the given direction. */
    private static void face(Sprite s, int degrees) {
        // after a slide he may face between the 5 degree steps
        for (int n = 0; n < 40 && off(s, degrees) > 2; n++) {
            // Takes the shorter way round, counting RIGHT as raising the rotation.
            int key = norm(degrees - s.getRotation()) <= 180 ? Harness.RIGHT : Harness.LEFT;
            int before = s.getRotation();
            Harness.press(key);
            // held through a long turn, a tap for the last steps
            spin(() -> s.getRotation() != before && off(s, degrees) <= 12, 3000);
            Harness.release(key);
        }
        assertTrue("facing " + s.getRotation() + " for " + degrees, off(s, degrees) <= 2);
    }

    /**
     * Runs the controlled player towards (x, y) until done holds: he steers while running, and
     * stops to turn round when far off course.
     */
    private static void runTo(Sprite s, int x, int y, BooleanSupplier done) {
        boolean running = false;
        // Each pass runs at least one frame; after 800 passes the test fails.
        for (int n = 0; n < 800; n++) {
            if (done.getAsBoolean()) {
                hold(Harness.DOWN);
                return;
            }
            int want = bearing(s.getX(), s.getY(), x, y);
            // More than 15 degrees off while running means he stops first, then turns.
            if (off(s, want) > 15 && running) {
                hold(Harness.DOWN);
                running = false;
            }
            face(s, want);
            if (!running) {
                hold(Harness.UP);
                running = true;
            }
            Harness.frames(1);
        }
        fail("did not get to " + x + "," + y + ", at " + s.getX() + "," + s.getY());
    }

    /** Holds the key until the power bar shows at least the given power, then lets go to kick. */
    private static void kick(Sprite s, int key, int wanted) {
        Harness.press(key);
        // If the power never gets there within 3 seconds, the kick goes at whatever power it has.
        spin(() -> power(s) >= wanted, 3000);
        Harness.release(key);
        // the ball leaves, then rests again at a player's feet
        assertTrue(Harness.until(() -> !Pointer.isOwned(), 10));
        assertTrue(Harness.until(() -> Pointer.isOwned() || phase() == 3, 100));
    }

    /** How far a kick of this power rolls along the ground (a kick's speed falls by one a tick). */
    private static int roll(int power) {
        // For power 60, (30 + 42) >> 1 = 36, plus 10 gives 46, and 46 * 47 / 8 = 270. Power 0
        // gives 25 * 26 / 8 = 81.
        int speed = ((30 + power * 70 / 100) >> 1) + 10;
        return speed * (speed + 1) / 8;
    }

    // ---- the tests ----

    @Test
    public void pagesLeafAndLeadBackToTheMainMenu() {
        openTutorial(0);
        paints();
        // Eight presses still stop at page 6, the last page.
        for (int i = 0; i < 8; i++) {
            Harness.key(Harness.RIGHT);
        }
        assertEquals(6, page());
        Harness.key(Harness.LEFT);
        assertEquals(5, page());
        // A tap on the right half pages forward, and a tap on the left half pages back.
        Harness.tap(MatchScreen.screenWidth * 3 / 4, MatchScreen.screenHeight / 2);
        assertEquals(6, page());
        Harness.tap(MatchScreen.screenWidth / 4, MatchScreen.screenHeight / 2);
        assertEquals(5, page());
        paints();
        // the right soft key during an exercise returns to its page, and on a page to the menu
        startExercise(5);
        Harness.key(Harness.SOFT_RIGHT);
        assertEquals(3, phase());
        assertEquals(5, page());
        Harness.key(Harness.SOFT_RIGHT);
        assertTrue(Harness.until(() -> menuState() == 2, 100));
        // Leaving the tutorial clears the scene.
        assertNull(MyApplication.tutorialScene);
    }

    @Test
    public void runningAndDribblingThroughTheCrosses() {
        openTutorial(0);
        int half = MatchScreen.playerFrameHeight >> 1;
        int markerMargin = (Integer) field(TutorialScene.class, "markerMargin");
        int top = markerMargin + half;
        int bottom = MatchScreen.screenHeight - MatchScreen.crossHeight * 3 + half;
        // The top cross sits in the middle, and the other two are at the bottom left and bottom
        // right, each offset by half a player's height.
        int[][] crosses = {{MatchScreen.screenWidth >> 1, top}, {markerMargin + half, bottom},
                {MatchScreen.screenWidth - half - markerMargin, bottom}};
        for (int exercise = 0; exercise < 2; exercise++) {
            startExercise(exercise);
            Sprite s = TutorialScene.firstPlayer;
            if (exercise == 1) {
                // the second lesson first takes the ball lying on the pitch
                runTo(s, Pointer.getX(), Pointer.getY(), () -> s.hasBall());
            }
            for (int i = 0; i < 3; i++) {
                int[] c = crosses[i];
                // Copied so the lambda gets an effectively final value; subStage counts the
                // crosses passed.
                int next = i + 1;
                runTo(s, c[0], c[1], () -> phase() == 3 || (Integer) field(TutorialScene.class, "subStage") == next);
            }
            // Only the dribbling lesson must end with the ball.
            assertTrue(exercise == 0 || s.hasBall());
            pageShown(exercise + 1);
        }
    }

    @Test
    public void kickingFurtherAndShootingAtThePanel() {
        openTutorial(2);
        startExercise(2);
        Sprite s = TutorialScene.firstPlayer;
        // Stops him before turning to face 270.
        hold(Harness.DOWN);
        face(s, 270);
        // The strict < keeps the lower power on a tie; powers run from 0 to 85 in steps of 5.
        for (int n = 0; n < 12 && phase() == 2; n++) {
            // aim for the middle of the band between the two lines
            int distance = Pointer.getY() - ((Integer) field(scene(), "bandTop") + 20);
            int best = 0;
            for (int p = 0; p <= 85; p += 5) {
                if (Math.abs(roll(p) - distance) < Math.abs(roll(best) - distance)) {
                    best = p;
                }
            }
            kick(s, Harness.FIRE, best);
        }
        pageShown(3);

        startExercise(3);
        hold(Harness.DOWN);
        boolean[] slotOpen = (boolean[]) field(TutorialScene.class, "slotOpen");
        int[] slotX = (int[]) field(TutorialScene.class, "slotX");
        int slotWidth = (Integer) field(scene(), "slotWidth");
        int netY = MatchScreen.crossHeight * 3 + (MatchScreen.crossHeight >> 1);
        for (int n = 0; n < 9 && phase() == 2; n++) {
            // Takes the first open slot, falling back to the third.
            int i = slotOpen[0] ? 0 : slotOpen[1] ? 1 : 2;
            int x = slotX[i] + (slotWidth >> 1);
            face(s, bearing(Pointer.getX(), Pointer.getY(), x, netY));
            // The second call aims again from where the ball lies after the first turn.
            face(s, bearing(Pointer.getX(), Pointer.getY(), x, netY));
            kick(s, Harness.FIRE, 60);
        }
        pageShown(4);
    }

    @Test
    public void tacklingAndCarryingTheBallDown() {
        openTutorial(4);
        for (int exercise = 4; exercise < 6; exercise++) {
            startExercise(exercise);
            Sprite s = TutorialScene.firstPlayer;
            Sprite opponent = Pointer.getOwner();
            assertNotSame(s, opponent);
            if (exercise == 4) {
                // runs into the opponent
                runTo(s, Pointer.getX(), Pointer.getY(), () -> s.hasBall());
            } else {
                // comes near, then slides in with fire
                runTo(s, Pointer.getX(), Pointer.getY(),
                        () -> MathUtil.distance(s.getX(), s.getY(), opponent.getX(), opponent.getY()) < 40);
                Harness.key(Harness.FIRE);
                assertTrue(Harness.until(() -> s.hasBall(), 30));
            }
            assertFalse(opponent.hasBall());
            runTo(s, s.getX(), MatchScreen.screenHeight - 10, () -> phase() == 3);
            pageShown(exercise + 1);
        }
    }

    @Test
    public void passingAndSwitchingEndOnTheClosingPage() {
        openTutorial(6);
        startExercise(6);
        Sprite s = TutorialScene.firstPlayer;
        Sprite mate = (Sprite) field(TutorialScene.class, "secondPlayer");
        face(s, bearing(s.getX(), s.getY(), mate.getX(), mate.getY()));
        // The frame lets passTarget follow the new facing before it is checked.
        Harness.frames(1);
        assertSame(mate, TutorialScene.passTarget);
        kick(s, PASS, 60);
        pageShown(7);

        // the ball is with the mate: 1 hands control to him, he turns to the first player and passes
        startExercise(7);
        assertSame(mate, Pointer.getOwner());
        Harness.key(PASS);
        // The hold also runs two frames before selectedPlayer is read.
        hold(Harness.DOWN);
        assertSame(mate, field(TutorialScene.class, "selectedPlayer"));
        face(mate, bearing(mate.getX(), mate.getY(), s.getX(), s.getY()));
        Harness.frames(1);
        assertSame(s, TutorialScene.passTarget);
        kick(mate, PASS, 60);
        pageShown(8);
        assertSame(s, Pointer.getOwner());

        Harness.key(Harness.SOFT_LEFT);
        assertTrue(Harness.until(() -> menuState() == 2, 100));
    }
}
