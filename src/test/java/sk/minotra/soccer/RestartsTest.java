package sk.minotra.soccer;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;

/** Issue 5: the restarts raised by the ball leaving the pitch or a keeper's save, and the pause menu. */
public class RestartsTest {
    static Object get(Class<?> c, Object o, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static int menuState() {
        try {
            // Any failure, such as a screen that is not a MenuScreen, reads as -1.
            return (Integer) get(MenuScreen.class, MyApplication.currentScreen, "state");
        } catch (Exception e) {
            return -1;
        }
    }

    static Object screen(String name) throws Exception {
        return get(GameScreen.class, MyApplication.gameScreen, name);
    }

    /** A friendly match in open play: the current one, or a new one from the main menu. */
    static void play() throws Exception {
        // A match already in open play (state 2) is reused, so tests share it when they can.
        if (MyApplication.currentScreen instanceof GameScreen && GameScreen.state == 2) {
            return;
        }
        Harness.start();
        if (MyApplication.currentScreen instanceof GameScreen) {
            // a test that failed mid-restart left its match behind: start afresh, as a new run would
            Harness.restart();
            Field board = GameScreen.class.getDeclaredField("board");
            board.setAccessible(true);
            // The board is static and outlives the restart, so it is cleared by hand.
            board.set(null, null);
        }
        // the start-up screens (language 12, sound 13) are confirmed; then the main menu (2)
        assertTrue(Harness.until(() -> {
            int st = menuState();
            if (st == 12 || st == 13) {
                // Fire is pressed inside the wait, because how many start-up screens show depends
                // on the store.
                Harness.key(Harness.FIRE);
            }
            return st == 2;
        }, 200));
        Harness.key(Harness.FIRE); // play
        Harness.key(Harness.FIRE); // friendly
        Harness.key(Harness.SOFT_LEFT);
        assertTrue(Harness.until(() -> GameScreen.state == 16, 100));
        Harness.key(Harness.SOFT_LEFT); // formation
        Harness.key(Harness.SOFT_LEFT); // toss
        Harness.key(Harness.SOFT_LEFT); // kickoff (a key release kicks off)
        // Fire is retried up to five times, waiting 40 frames after each press.
        for (int i = 0; i < 5 && !Harness.until(() -> GameScreen.state == 2, 40); i++) {
            Harness.key(Harness.FIRE);
        }
        assertEquals(2, GameScreen.state);
    }

    /** Between two frames: the kicker stands at (x, y) with the ball and kicks it along (dx, dy). */
    static void kick(Sprite kicker, int x, int y, int dx, int dy, int power) throws Exception {
        // Holding the application's lock keeps the game loop from moving anything between these
        // steps, so the kick starts exactly at (x, y).
        synchronized (get(MyApplication.class, MyApplication.getInstance(), "lock")) {
            kicker.setPosition(x, y);
            Level.getBallControl().giveTo(kicker);
            Pointer.setPosition(x, y);
            Level.getBallControl().kickAlong(dx, dy, power);
        }
    }

    /** Waits for the prompt of a restart and checks its text; the game waits 600 ms (state 22) first. */
    static void prompt(String textKey) throws Exception {
        assertTrue(Harness.until(() -> GameScreen.state == 22, 60));
        assertNull(Harness.paintFrame());
        assertTrue(Harness.until(() -> GameScreen.state == 10, 40));
        assertNull(Harness.paintFrame());
        assertEquals(MyApplication.texts.get(textKey), screen("infoText"));
    }

    /** The pause menu's cursor to its first item, resume. */
    static void top() {
        for (int i = 0; i < 3; i++) {
            Harness.key(Harness.UP);
        }
    }

    static Level board() {
        return GameScreen.getBoard();
    }

    static void resumed() {
        assertTrue("play resumes", Harness.until(() -> GameScreen.state == 2, 300));
        // Three more frames check that the same ball raises no second restart.
        Harness.frames(3);
        assertEquals("and no other restart follows", 2, GameScreen.state);
    }

    @Test
    public void awayCornerAndHomeGoalKick() throws Exception {
        play();
        Track home = board().getHomeTeam();
        Track away = board().getAwayTeam();
        assertEquals(4, home.getSide()); // the home side defends the goal at y 1191
        // the home side plays the ball over its own end line beside the goal: corner for the away side
        kick(home.getPlayer(5), 100, 1150, 0, 256, 60);
        prompt("INGAME_5");
        assertEquals(0, Pointer.getX());
        assertEquals(1191, Pointer.getY());
        Harness.key(Harness.SOFT_LEFT);
        assertEquals(8, GameScreen.state);
        assertNull(Harness.paintFrame());
        assertTrue(Harness.until(() -> Pointer.isMoving(), 20)); // the computer plays it at once
        assertSame(away, Pointer.getLastTeam());
        Sprite receiver = Pointer.getReceiver();
        // The wait ends when state 8 is left or a new receiver is set, that is, after the first
        // pass.
        assertTrue(Harness.until(() -> GameScreen.state != 8 || Pointer.getReceiver() != null && Pointer.getReceiver() != receiver, 300));
        assertNotEquals("the computer passes once", 8, GameScreen.state);
        resumed();

        // the away side plays it over the same line: goal kick, the home keeper fetches the ball
        int saves = home.getSaves();
        kick(away.getPlayer(5), 600, 1150, 0, 256, 60);
        prompt("INGAME_6");
        Harness.key(Harness.SOFT_LEFT);
        assertEquals(8, GameScreen.state);
        Sprite mine = board().getControlled();
        int x = mine.getX();
        int y = mine.getY();
        assertTrue(Harness.until(() -> Pointer.getOwner() == home.getPlayer(10), 200));
        // The human's player must not move while the keeper fetches the ball.
        assertEquals("the human's player waits", x, mine.getX());
        assertEquals(y, mine.getY());
        resumed();
        assertEquals("a goal kick is no save", saves, home.getSaves());
    }

    @Test
    public void aBallOutAcrossACornerIsOutOverTheEndLine() throws Exception {
        play();
        // in one tick the ball crosses the left side line and the home end line beside the goal
        kick(board().getHomeTeam().getPlayer(5), 4, 1187, -181, 181, 120);
        prompt("INGAME_5");
        assertEquals(0, Pointer.getX());
        assertEquals(1191, Pointer.getY());
        Harness.key(Harness.SOFT_LEFT);
        assertEquals(8, GameScreen.state);
        resumed();
    }

    @Test
    public void homeCornerIsAimedByThePlayer() throws Exception {
        play();
        Sprite taker = board().getHomeTeam().getPlayer(9);
        // the away side plays the ball over its own end line (y 0): corner for the home side
        kick(board().getAwayTeam().getPlayer(5), 600, 40, 0, -256, 60);
        prompt("INGAME_5");
        // the pause menu in between returns to the prompt
        Harness.key(Harness.SOFT_RIGHT);
        assertEquals(3, GameScreen.state);
        top();
        Harness.key(Harness.FIRE);
        assertEquals(10, GameScreen.state);
        Harness.key(Harness.SOFT_LEFT);
        assertEquals(8, GameScreen.state);
        assertTrue(Harness.until(() -> Pointer.getOwner() == taker, 20));
        assertSame(taker, board().getControlled());
        // the player turns his taker until a team mate is marked, then passes
        Harness.press(Harness.RIGHT);
        boolean aimed = Harness.until(() -> {
            try {
                return get(Sprite.class, taker, "target") != null;
            } catch (Exception e) {
                return false;
            }
        }, 60);
        Harness.release(Harness.RIGHT);
        assertTrue(aimed);
        assertEquals(8, GameScreen.state);
        // 49 is the 1 key.
        Harness.key(49);
        assertTrue(Harness.until(() -> Pointer.getOwner() != null && Pointer.getOwner() != taker, 100));
        resumed();
        assertSame(board().getHomeTeam(), Pointer.getLastTeam());
    }

    @Test
    public void sideLineRestartsForEitherSide() throws Exception {
        play();
        Track home = board().getHomeTeam();
        Track away = board().getAwayTeam();
        // out over the right side line off an away player, with the camera on him: the human throws from beyond the line
        synchronized (get(MyApplication.class, MyApplication.getInstance(), "lock")) {
            // cameraY is the top of the view. Half a screen above y 500 centres the kick's line,
            // so the human takes the throw.
            Level.cameraY = 500 - MatchScreen.screenHeight / 2;
        }
        kick(away.getPlayer(5), 680, 500, 256, 0, 60);
        prompt("INGAME_4");
        Harness.key(Harness.SOFT_LEFT);
        assertEquals(9, GameScreen.state);
        Sprite thrower = home.getPlayer(9);
        Harness.frames(5);
        assertEquals("the restart waits for the human's throw", 9, GameScreen.state);
        assertSame(thrower, Pointer.getOwner());
        // The thrower stands at x 735. After the throw, Pointer must end at x 715 or less.
        assertEquals(735, thrower.getX());
        Harness.Drawing d = Harness.drawing(); // the thrower is drawn from his own team's sheet
        assertFalse(d.frames(MatchScreen.team1OverLeftSprite.getImage().getImage(), 1).isEmpty());
        assertTrue(d.frames(MatchScreen.team2OverLeftSprite.getImage().getImage(), 1).isEmpty());
        Harness.key(Harness.FIRE);
        // No owner and a height above 0: thrown in the air, not played along the ground.
        assertTrue("thrown from the hands", Harness.until(() -> Pointer.getOwner() == null && Pointer.getZ() > 0, 5));
        resumed();
        assertTrue(Pointer.getX() <= 715);
        assertEquals(735, thrower.getX()); // he threw from where he stood

        // out over the left side line off a home player: the computer throws in
        kick(home.getPlayer(5), 30, 500, -256, 0, 60);
        prompt("INGAME_4");
        Harness.key(Harness.SOFT_LEFT);
        assertEquals(9, GameScreen.state);
        assertSame(away.getPlayer(9), Pointer.getOwner());
        assertTrue("thrown from the hands", Harness.until(() -> Pointer.getOwner() == null && Pointer.getZ() > 0, 60));
        resumed();
        assertTrue(Pointer.getX() >= 0);
    }

    @Test
    public void keeperSaveRestartsWithAThrow() throws Exception {
        play();
        Sprite keeper = board().getHomeTeam().getPlayer(10);
        int saves = board().getHomeTeam().getSaves();
        // an away shot that the home keeper catches
        kick(board().getAwayTeam().getPlayer(5), keeper.getX(), keeper.getY() - 50, 0, 256, 30);
        assertTrue(Harness.until(() -> GameScreen.state == 10, 60));
        assertEquals(saves + 1, board().getHomeTeam().getSaves());
        assertNull(Harness.paintFrame());
        assertEquals(MyApplication.texts.get("INGAME_1"), screen("infoText"));
        Harness.key(Harness.SOFT_LEFT);
        assertEquals(11, GameScreen.state);
        assertSame(keeper, Pointer.getOwner());
        assertNull(Harness.paintFrame());
        // once both teams stand, a key throws the ball to the team mate beside him (a double
        // press does not hand it back to the keeper)
        for (int i = 0; i < 300 && GameScreen.state == 11; i++) {
            if (i % 20 == 19 && Pointer.getOwner() == keeper) {
                Harness.key(Harness.FIRE);
                Harness.key(Harness.FIRE);
            }
            Harness.frames(1);
        }
        resumed();
        assertSame(board().getHomeTeam(), Pointer.getLastTeam());
    }

    @Test
    public void keyZeroTogglesTheRadar() throws Exception {
        play();
        // Two pixels inside the radar's top-left corner, which sits a quarter of hudSpacing in
        // from the left and below the bar.
        int x = (MatchScreen.hudSpacing >> 2) + 2;
        int y = MatchScreen.barBackHeight + (MatchScreen.hudSpacing >> 2) + 2;
        int[] rgb = new int[1];
        // Map pixel (2, 2) matches the screen point's offset into the radar. The top byte is
        // masked off to compare with the screen's RGB.
        MatchScreen.mapImage.getImage().getRGB(rgb, 0, 1, 2, 2, 1, 1);
        int map = rgb[0] & 0xFFFFFF;
        Harness.paintFrame();
        assertEquals(map, Harness.pixel(x, y));
        // 48 is the 0 key.
        Harness.key(48);
        Harness.paintFrame();
        assertNotEquals(map, Harness.pixel(x, y));
        Harness.key(48);
        Harness.paintFrame();
        assertEquals(map, Harness.pixel(x, y));
    }

    @Test
    public void pauseMenuItems() throws Exception {
        play();
        // the pause button opens the menu; its first item resumes play
        Harness.tap(MatchScreen.screenWidth - 3, MatchScreen.screenHeight - 3);
        assertEquals(3, GameScreen.state);
        assertNull(Harness.paintFrame());
        top();
        Harness.key(Harness.FIRE);
        assertEquals(2, GameScreen.state);

        // sound: toggled and stored
        Harness.key(Harness.SOFT_RIGHT);
        assertEquals(3, GameScreen.state);
        Harness.key(Harness.DOWN);
        Harness.key(Harness.DOWN);
        boolean sound = Constants.soundOn;
        Harness.key(Harness.FIRE);
        assertEquals(!sound, Constants.soundOn);
        // Resetting the static before loadConfig shows the toggle reached the store.
        Constants.soundOn = sound;
        Constants.loadConfig();
        assertEquals(!sound, Constants.soundOn);
        // Fire again restores the setting, so later tests keep it.
        Harness.key(Harness.FIRE);
        assertEquals(sound, Constants.soundOn);

        // help: its text scrolls, and the left soft key goes back to the menu
        Harness.key(Harness.DOWN);
        Harness.key(Harness.FIRE);
        assertEquals(18, GameScreen.state);
        assertEquals(0, MatchScreen.lineScrollIndex);
        assertTrue(MatchScreen.maxLineScroll > 0);
        Harness.key(Harness.DOWN);
        assertEquals(1, MatchScreen.lineScrollIndex);
        assertNull(Harness.paintFrame());
        Harness.key(Harness.SOFT_LEFT);
        assertEquals(3, GameScreen.state);

        // the quit question: no goes back to the menu, yes to the main menu
        Harness.key(Harness.UP);
        Harness.key(Harness.UP);
        Harness.key(Harness.FIRE);
        assertEquals(19, GameScreen.state);
        assertNull(Harness.paintFrame());
        Harness.key(Harness.SOFT_RIGHT);
        assertEquals(3, GameScreen.state);
        Harness.key(Harness.FIRE);
        assertEquals(19, GameScreen.state);
        Harness.key(Harness.SOFT_LEFT);
        assertTrue(MyApplication.currentScreen instanceof MenuScreen);
        assertNull(GameScreen.getBoard());
        assertTrue(Harness.until(() -> menuState() == 2, 100));
    }
}
