package sk.minotra.soccer;

import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.util.Random;
import java.util.function.BooleanSupplier;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Issue 4: a friendly match from the setup screen to its result, the human's keys and the match rules. */
public class FriendlyMatchTest {
    private static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static Object get(Class<?> c, Object owner, String name) {
        try {
            return field(c, name).get(owner);
        } catch (Exception e) {
            // Turns checked reflection exceptions into an unchecked one, so lambdas can call this.
            throw new IllegalStateException(e);
        }
    }

    private static Object game(String name) {
        return get(GameScreen.class, MyApplication.gameScreen, name);
    }

    private static Object lock() {
        return get(MyApplication.class, MyApplication.getInstance(), "lock");
    }

    private static int menuState() {
        return MyApplication.currentScreen instanceof MenuScreen
                ? (Integer) get(MenuScreen.class, MyApplication.currentScreen, "state") : -1;
    }

    private static Level board() {
        return GameScreen.getBoard();
    }

    private static void hold(int code, int frames) {
        Harness.press(code);
        Harness.frames(frames);
        Harness.release(code);
    }

    /** Runs frames until done, painting each and taking the restarts that wait for a key. */
    private static boolean playUntil(BooleanSupplier done, int maxFrames) {
        for (int i = 0; i < maxFrames && !done.getAsBoolean(); i++) {
            // Paints every frame so that an exception in any state fails the test.
            assertNull("paint in state " + GameScreen.state, Harness.paintFrame());
            int st = GameScreen.state;
            // These states wait for a key before play goes on: 10 takes the left soft key, and 9,
            // 11 and 12 take fire.
            if (st == 9 || st == 10 || st == 11 || st == 12) {
                Harness.key(st == 10 ? Harness.SOFT_LEFT : Harness.FIRE);
            }
            Harness.frames(1);
        }
        return done.getAsBoolean();
    }

    /** Moves the running clock to 0:01 through GameScreen's own fields: the next tick ends the period. */
    private static void endPeriodSoon() throws Exception {
        // Both fields are set under the application's lock, so the game loop never reads minutes
        // and seconds from different moments.
        synchronized (lock()) {
            field(GameScreen.class, "minutes").set(MyApplication.gameScreen, 0);
            field(GameScreen.class, "seconds").set(MyApplication.gameScreen, 1);
        }
    }

    /** From the start-up screens (language, sound, logo) or the main menu to the main menu. */
    private static void toMainMenu() {
        Harness.start();
        assertTrue(Harness.until(() -> {
            // The start-up screens (states 12 and 13) move on with fire; state 2 is the main menu.
            if (menuState() == 12 || menuState() == 13) {
                Harness.key(Harness.FIRE);
            }
            return menuState() == 2;
        }, 300));
    }

    /** Main menu, play, item 1, left soft key: the formation picker of a friendly. */
    private static void startFriendly() {
        toMainMenu();
        Harness.key(Harness.FIRE);
        Harness.key(Harness.FIRE);
        assertEquals(10, menuState());
        Harness.key(Harness.SOFT_LEFT);
        assertTrue(Harness.until(() -> MyApplication.currentScreen instanceof GameScreen && GameScreen.state == 16, 200));
    }

    /** Formation, the toss won by the human (so he kicks off), kickoff, live play. */
    private static void kickOff() throws Exception {
        Harness.key(Harness.SOFT_LEFT);
        long seed = 0;
        // Looks for the first seed whose first nextInt(2) is 1, the draw this test takes as a toss
        // won by the human.
        while (new Random(seed).nextInt(2) != 1) {
            seed++;
        }
        // The generator is swapped after the formation is confirmed and before the toss is
        // flipped, so the flip uses the chosen seed.
        field(MathUtil.class, "random").set(null, new Random(seed));
        Harness.key(Harness.SOFT_LEFT);
        Harness.key(Harness.SOFT_LEFT);
        assertTrue(playUntil(() -> GameScreen.state == 2, 100));
    }

    /** Leaves the match through the pause menu's second item and its question. */
    private static void quitMatch() {
        assertTrue(Harness.until(() -> {
            // During play or at a prompt (state 10), the right soft key opens the pause menu
            // (state 3). States 11 and 12 must first be passed with fire.
            if (GameScreen.state == 2 || GameScreen.state == 10) {
                Harness.key(Harness.SOFT_RIGHT);
            } else if (GameScreen.state == 11 || GameScreen.state == 12) {
                Harness.key(Harness.FIRE);
            }
            return GameScreen.state == 3;
        }, 200));
        // Three presses of up reach the first item from any row; down then selects the second
        // item, fire chooses it and the left soft key answers the question.
        for (int i = 0; i < 3; i++) {
            Harness.key(Harness.UP);
        }
        Harness.key(Harness.DOWN);
        Harness.key(Harness.FIRE);
        Harness.key(Harness.SOFT_LEFT);
        toMainMenu();
    }

    /** Matches and goals of a country in the "stats" store. */
    private static int[] stats(int country) throws Exception {
        int[] row = new int[2];
        RecordStore store = RecordStore.openRecordStore("stats", true);
        // An empty store yields {0, 0}, so the first saved match still shows up as +1.
        if (store.getNumRecords() > 0) {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            // Record 1 holds 4 leading bytes, then 16 bytes per country that start with matches
            // and goals. Country 2 is read after skipping 36 bytes.
            in.skipBytes(4 + country * 16);
            row[0] = in.readInt();
            row[1] = in.readInt();
        }
        store.closeRecordStore();
        return row;
    }

    /** A shot from the goal line into the top goal at x; both keepers are put out of the way. */
    private static void shootAtTopGoal(int x) {
        synchronized (lock()) {
            // Player 10 of each side is moved far away so that neither one blocks the shot.
            board().getAwayTeam().getPlayer(10).setPosition(700, 600);
            board().getHomeTeam().getPlayer(10).setPosition(700, 600);
            Pointer.reset();
            Pointer.setPosition(x, 10);
            // Straight up (negative y) at power 40.
            Level.getBallControl().kickAlong(0, -256, 40);
        }
    }

    private static int time() {
        // The match length in seconds.
        return Constants.matchTimeMin * 60 + Constants.matchTimeSec;
    }

    @Test
    public void friendlyFromSetupToResult() throws Exception {
        toMainMenu();
        Harness.key(Harness.FIRE);
        Harness.key(Harness.FIRE);
        assertEquals("friendly setup", 10, menuState());
        // the player's country steps onto the opponent's, which moves aside; the opponent skips the player's
        Harness.key(Harness.RIGHT);
        assertEquals(1, Constants.playerCountry);
        assertNotEquals(1, get(MenuScreen.class, MyApplication.currentScreen, "opponentTeam"));
        Harness.key(Harness.DOWN);
        // The player's country now sits on the opponent's old slot, so the opponent moved aside;
        // this step checks that it skips the player's country and lands on 2.
        Harness.key(Harness.RIGHT);
        assertEquals(2, get(MenuScreen.class, MyApplication.currentScreen, "opponentTeam"));
        Harness.key(Harness.DOWN);
        // 90 steps of 30 s run past the whole 3:00..45:00 range, which is 84 steps, so the time
        // must stop at the upper bound; the 90 left presses below must stop at the lower one.
        for (int i = 0; i < 90; i++) {
            Harness.key(Harness.RIGHT);
        }
        assertEquals("45:00 at most", 45 * 60, time());
        for (int i = 0; i < 90; i++) {
            Harness.key(Harness.LEFT);
        }
        assertEquals("3:00 at least", 3 * 60, time());
        Harness.key(Harness.RIGHT);
        assertEquals("30 s steps", 3 * 60 + 30, time());
        int[] homeBefore = stats(1);
        int[] awayBefore = stats(2);
        Harness.key(Harness.SOFT_LEFT);
        assertTrue(Harness.until(() -> MyApplication.currentScreen instanceof GameScreen && GameScreen.state == 16, 200));
        assertEquals(2, Constants.awayTeam);
        assertNull(Harness.paintFrame());

        // formation: right picks the next shape, confirm gives it to the home side and opens the toss
        int[] before = Constants.formation;
        Harness.key(Harness.RIGHT);
        // The formation is replaced by another array rather than changed in place.
        assertNotSame(before, Constants.formation);
        Harness.key(Harness.SOFT_LEFT);
        assertEquals(14, GameScreen.state);
        Track home = board().getHomeTeam();
        Track away = board().getAwayTeam();
        assertEquals(Level.defenseSlot(home.getSide(), Constants.formation[0]), home.getPlayer(0).getDefenseSlot());

        // toss: confirm flips, and its message names the side that kicks off when confirm is pressed again
        Harness.key(Harness.SOFT_LEFT);
        String message = (String) get(GameScreen.class, null, "tossText");
        Harness.frames(3);
        assertNull(Harness.paintFrame());
        // The key stays held while the state is checked; the kickoff starts on the press.
        Harness.press(Harness.SOFT_LEFT);
        assertEquals("kickoff", 12, GameScreen.state);
        // A TOSS_WIN message means the home side owns the ball at kickoff.
        assertSame(message.equals(MyApplication.texts.get("TOSS_WIN")) ? home : away, Pointer.getOwner().getTeam());
        assertEquals(message, Pointer.getOwner().getTeam() == home, message.endsWith("You kick off."));
        Harness.release(Harness.SOFT_LEFT);
        assertTrue(playUntil(() -> GameScreen.state == 2, 100));

        // live play: the HUD clock runs, the camera keeps the ball in view
        String clock = game("timeText").toString();
        assertTrue(playUntil(() -> !game("timeText").toString().equals(clock), 60));
        assertEquals(game("minutes") + ":" + String.format("%02d", game("seconds")), game("timeText").toString());
        // The view is 240 by 320 pixels starting at the camera position.
        assertTrue(Pointer.getX() >= Level.cameraX && Pointer.getX() <= Level.cameraX + 240);
        assertTrue(Pointer.getY() >= Level.cameraY && Pointer.getY() <= Level.cameraY + 320);

        // a goal by the home side (it attacks the top goal first): the score shows, the side that conceded kicks off
        playUntil(() -> GameScreen.state == 2, 200);
        int goals = home.getGoals();
        shootAtTopGoal(357);
        assertTrue(Harness.until(() -> GameScreen.state == 10, 40));
        assertEquals("goal prompt", 3, game("action"));
        assertEquals(goals + 1, home.getGoals());
        assertEquals(home.getGoals() + " - " + away.getGoals(), game("scoreText").toString());
        Harness.press(Harness.SOFT_LEFT);
        assertEquals(12, GameScreen.state);
        // The side that conceded the goal kicks off.
        assertSame(away, Pointer.getOwner().getTeam());
        Harness.release(Harness.SOFT_LEFT);

        // half time: the second period starts at full length after the formation, the ends change
        assertTrue(playUntil(() -> GameScreen.state == 2, 100));
        endPeriodSoon();
        // Action 4 at the state-10 prompt is half time.
        assertTrue(playUntil(() -> GameScreen.state == 10 && (Integer) game("action") == 4, 200));
        assertEquals(1, game("periodsLeft"));
        // The second period starts at the full 3:30 set on the setup screen.
        assertEquals("3:30", game("timeText").toString());
        Harness.key(Harness.SOFT_LEFT);
        assertEquals(16, GameScreen.state);
        Harness.key(Harness.SOFT_LEFT);
        assertEquals(12, GameScreen.state);
        // After half time the ends are changed, so the sides swap to 2 and 4.
        assertEquals(2, home.getSide());
        assertEquals(4, away.getSide());

        // the end of the second period: the results dialog
        assertTrue(playUntil(() -> GameScreen.state == 2, 100));
        endPeriodSoon();
        assertTrue(playUntil(() -> GameScreen.state == 13, 200));
        assertEquals(0, game("periodsLeft"));
        assertNull(Harness.paintFrame());
        String[][] table = (String[][]) get(GameScreen.class, null, "resultTable");
        assertArrayEquals(new String[] {Constants.countryNames[1], Constants.countryNames[2]}, table[0]);
        assertArrayEquals(new String[] {"" + home.getGoals(), "" + away.getGoals()}, table[1]);
        assertEquals("possession", 100, Integer.parseInt(table[2][0]) + Integer.parseInt(table[2][1]));
        assertTrue("shots", Integer.parseInt(table[3][0]) >= home.getGoals());
        // Text keys for a home win, a home loss and a draw.
        String outcome = home.getGoals() > away.getGoals() ? "63" : home.getGoals() < away.getGoals() ? "64" : "65";
        assertEquals(MyApplication.texts.get(outcome), get(GameScreen.class, null, "outcomeText"));
        int homeGoals = home.getGoals();

        // confirm: the stats are saved and the main menu comes back
        Harness.key(Harness.SOFT_LEFT);
        // Confirming the results throws the board away.
        assertNull(GameScreen.getBoard());
        toMainMenu();
        assertArrayEquals(new int[] {homeBefore[0] + 1, homeBefore[1] + homeGoals}, stats(1));
        assertEquals(awayBefore[0] + 1, stats(2)[0]);
    }

    @Test
    public void humanSteersByKeys() throws Exception {
        startFriendly();
        kickOff();
        Harness.frames(1);
        Sprite me = board().getControlled();
        assertSame("the receiver of the human's kickoff is steered", me, Pointer.getOwner());
        assertSame(board().getHomeTeam(), me.getTeam());

        // 1 with the ball passes to the team-mate in front
        Sprite mate = (Sprite) get(Sprite.class, me, "target");
        assertNotNull(mate);
        // Key code 49 is the digit 1; digit codes run from 48 to 57.
        Harness.key(49);
        assertNull(Pointer.getOwner());
        assertSame("1 passes", mate, Pointer.getReceiver());
        assertTrue(Pointer.isMoving());
        synchronized (lock()) {
            // Hands the ball back so the later steps begin with the human in possession.
            Level.getBallControl().giveTo(me);
        }
        Harness.frames(1);
        assertSame(me, board().getControlled());

        hold(56, 2);
        int x = me.getX();
        int y = me.getY();
        Harness.frames(3);
        assertEquals("8 stops", x, me.getX());
        assertEquals(y, me.getY());
        int rotation = me.getRotation();
        hold(54, 3);
        // floorMod keeps the difference between 0 and 359 across the wrap. For example, 350 to 10
        // degrees counts as 20.
        int turned = Math.floorMod(me.getRotation() - rotation, 360);
        assertTrue("6 turns right", turned >= 20 && turned < 180);
        rotation = me.getRotation();
        hold(52, 3);
        turned = Math.floorMod(rotation - me.getRotation(), 360);
        assertTrue("4 turns left", turned >= 20 && turned < 180);
        hold(50, 2);
        Harness.frames(2);
        assertTrue("2 runs", me.getX() != x || me.getY() != y);
        assertSame("with the ball", me, Pointer.getOwner());

        Harness.press(53);
        Harness.frames(4);
        assertTrue("5 charges the power bar", (Integer) get(Sprite.class, me, "power") > 0);
        Harness.release(53);
        // The kick has to follow the release within 3 frames.
        assertTrue("release kicks", Harness.until(() -> Pointer.getOwner() != me, 3));
        assertTrue(Pointer.isMoving() || Pointer.getReceiver() != null);

        // 3 without the ball switches among the three field players nearest the ball: player 0, far from it, never
        Sprite holder = board().getAwayTeam().getPlayer(8);
        Sprite far = board().getHomeTeam().getPlayer(0);
        synchronized (lock()) {
            holder.setPosition(357, 300);
            Level.getBallControl().giveTo(holder);
            Pointer.setPosition(357, 300);
            // Player 0 stands 800 units from the ball, so he is never among the three nearest.
            far.setPosition(357, 1100);
        }
        Sprite steered = board().getControlled();
        boolean switched = false;
        for (int i = 0; i < 3; i++) {
            Harness.key(51);
            assertNotSame("3 picks a player near the ball", far, board().getControlled());
            switched |= board().getControlled() != steered;
        }
        assertTrue("3 switches", switched);
        quitMatch();
    }

    @Test
    public void matchRules() throws Exception {
        startFriendly();
        Level level = board();
        Track home = level.getHomeTeam();
        Track away = level.getAwayTeam();
        Pointer ball = Level.getBallControl();
        synchronized (lock()) {
            // formation slots mirror for the other side: after a change of ends each player stands on the mirrored cell
            int[][] place = new int[11][];
            for (int i = 0; i < 11; i++) {
                Sprite p = home.getPlayer(i);
                // Expected values after changeEnds: slots mirror as 224 - slot, positions as 658 -
                // x and 1106 - y. For example, a player at (100, 200) should end up at (558, 906).
                place[i] = new int[] {224 - p.getDefenseSlot(), 224 - p.getAttackSlot(), 14 * 47 - p.getX(), 14 * 79 - p.getY()};
            }
            home.changeEnds();
            for (int i = 0; i < 11; i++) {
                Sprite p = home.getPlayer(i);
                assertArrayEquals(place[i], new int[] {p.getDefenseSlot(), p.getAttackSlot(), p.getX(), p.getY()});
            }
            // Puts the players back in their line-up after the mirrored positions are checked.
            home.lineUp();

            // a kicked ball slows to rest; a lofted one comes down and rests too
            for (int power = 60; power <= 120; power += 60) {
                Pointer.reset();
                Pointer.setPosition(100, 200);
                ball.kickAlong(256, 0, power);
                for (int ticks = 0; Pointer.isMoving(); ticks++) {
                    assertTrue("comes to rest", ticks < 200);
                    ball.update();
                }
                int restX = Pointer.getX();
                assertTrue(restX > 150 && Pointer.getZ() == 0);
                // One more update must leave a resting ball where it is.
                ball.update();
                assertEquals(restX, Pointer.getX());
            }
        }

        // a goal counts inside the goal and not beside it (where the ball is out), at both ends
        for (int x : new int[] {357, 200, -357}) {
            Track scorer = x < 0 ? away : home;
            int goals = scorer.getGoals();
            boolean scored = false;
            boolean out = false;
            synchronized (lock()) {
                level.resetPlayers();
                shootAtTopGoal(Math.abs(x));
                if (x < 0) {
                    Pointer.setPosition(357, 1181);
                    ball.kickAlong(0, 256, 40);
                }
                // Stops at the first goal or out-of-play, after at most 30 updates of 50.
                for (int i = 0; i < 30 && !scored && !out; i++) {
                    level.update(50);
                    scored = Level.isGoal();
                    out = Level.isBallOut();
                }
            }
            assertEquals("shot at x " + x, x != 200, scored);
            assertEquals(x == 200, out);
            assertEquals(goals + (scored ? 1 : 0), scorer.getGoals());
        }

        synchronized (lock()) {
            // the keeper comes out and catches a shot of the other side
            level.resetPlayers();
            Sprite shooter = home.getPlayer(9);
            shooter.setPosition(340, 150);
            ball.giveTo(shooter);
            ball.kickAlong(0, -256, 40);
            for (int i = 0; i < 40 && Pointer.getOwner() == null; i++) {
                level.update(50);
            }
            // Player 10 of the away side must catch the home shot.
            assertSame(away.getPlayer(10), Pointer.getOwner());
            level.resetPlayers();
            Pointer.reset();
        }
        kickOff();
        quitMatch();
    }

    /** Per cent of 300 tries won by a tackler who stands on the ball of an opponent once the tackle check is due. */
    private static int tackleRate(Track tackling, Track holding) throws Exception {
        Level level = board();
        int won = 0;
        for (int trial = 0; trial < 300; trial++) {
            level.resetPlayers();
            holding.getPlayer(5).setPosition(357, 420);
            Level.getBallControl().giveTo(holding.getPlayer(5));
            // two ticks of dribbling first, so that the ball runs in front of him
            field(Level.class, "holdTicks").set(level, 0);
            level.update(50);
            level.update(50);
            // The tackler stands exactly on the ball, so only the chance decides who keeps it.
            tackling.getPlayer(5).setPosition(Pointer.getX(), Pointer.getY());
            field(Level.class, "holdTicks").set(level, 20);
            level.update(50);
            won += Pointer.getOwner().getTeam() == tackling ? 1 : 0;
        }
        Pointer.reset();
        level.resetPlayers();
        // 300 tries: dividing the wins by 3 gives a per cent. For example, 225 wins gives 75.
        return won / 3;
    }

    /** Options (the main menu's left button), third row: the difficulty; the right soft key stores it. */
    private static void setDifficulty(int level) {
        toMainMenu();
        Harness.key(Harness.LEFT);
        Harness.key(Harness.FIRE);
        Harness.key(Harness.DOWN);
        Harness.key(Harness.DOWN);
        while (Constants.difficultyChoice != level) {
            Harness.key(Harness.RIGHT);
        }
        Harness.key(Harness.SOFT_RIGHT);
        // The right soft key stores the choice and goes back to the main menu (state 2).
        assertEquals(2, menuState());
        Harness.key(Harness.DOWN);
    }

    @Test
    public void tackleChanceFollowsDifficulty() throws Exception {
        // easy and hard: the computer tackles the human at 25 and 95 %, the human the computer at 75 and 50 %
        int[][] expected = {{0, 25, 75}, {2, 95, 50}};
        for (int[] row : expected) {
            setDifficulty(row[0]);
            startFriendly();
            synchronized (lock()) {
                int human = tackleRate(board().getHomeTeam(), board().getAwayTeam());
                int computer = tackleRate(board().getAwayTeam(), board().getHomeTeam());
                // The 9-point margin allows for the chance spread over 300 tries.
                assertEquals("computer tackles at difficulty " + row[0], row[1], computer, 9);
                assertEquals("human tackles at difficulty " + row[0], row[2], human, 9);
            }
            kickOff();
            quitMatch();
        }
        // Leaves difficulty 1 selected, so tests that run after this one start from it.
        setDifficulty(1);
    }
}
