// Tests of the cup (issue 6): setup and group table, standings, knockouts, trophy, and continuing a saved cup.
package sk.minotra.soccer;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;

/**
 * Every test that drives the game through Harness shares one started game, while the table tests
 * build their own Tournament objects and need no screen.
 */
public class CupTest {
    /**
     * The game is started once per test run; later calls to mainMenu restart the MIDlet instead of
     * starting it again.
     */
    private static boolean started;

    /**
     * A Class argument reads a static field with a null owner, and any other object reads an
     * instance field of its runtime class. getDeclaredField does not search superclasses, so the
     * field must be declared on that exact class.
     */
    static Object get(Object o, String name) throws Exception {
        Class<?> c = o instanceof Class ? (Class<?>) o : o.getClass();
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o instanceof Class ? null : o);
    }

    /**
     * Returns -1 whenever the current screen is not a MenuScreen. Checked reflection errors are
     * rethrown unchecked, so the conditions passed to Harness.until can call this directly.
     */
    static int menuState() {
        try {
            return MyApplication.currentScreen instanceof MenuScreen ? (Integer) get(MyApplication.currentScreen, "state") : -1;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * stats, order and draw return the Tournament's own arrays, not copies, so later play changes
     * what a caller already holds.
     */
    static int[][] stats(Tournament t) throws Exception {
        return (int[][]) get(t, "stats");
    }

    static int[][] order(Tournament t) throws Exception {
        return (int[][]) get(t, "order");
    }

    static int[] draw(Tournament t) throws Exception {
        return (int[]) get(t, "draw");
    }

    /** Shows the main menu with no stores: the first call starts the game, later calls restart the MIDlet. */
    static void mainMenu() {
        // On the first start the state 12 screen is answered with FIRE, two frames pass, and FIRE
        // is pressed again before the main menu is awaited.
        if (!started) {
            Harness.start();
            Harness.until(() -> menuState() == 12, 200);
            Harness.key(Harness.FIRE);
            Harness.frames(2);
            Harness.key(Harness.FIRE);
            started = true;
        } else {
            Harness.clearStores();
            Harness.restart();
        }
        assertTrue(Harness.until(() -> menuState() == 2, 200));
        // Clearing the stores once more after the menu appears makes each test begin without a
        // saved cup or saved statistics.
        Harness.clearStores();
    }

    /** Main menu, play, sub-menu item 2. */
    static void openCup() {
        Harness.key(Harness.FIRE);
        Harness.key(Harness.DOWN);
        Harness.key(Harness.FIRE);
    }

    /** From the cup setup: the group table, then the first match up to its formation picker. */
    static void startNewCup() {
        // The first key leaves the setup for the group table, and the second leaves the table for
        // the first match.
        Harness.key(Harness.SOFT_LEFT);
        Harness.key(Harness.SOFT_LEFT);
        assertTrue(Harness.until(() -> GameScreen.state == 16, 200));
    }

    /**
     * Plays a match from its formation picker to the results dialog: the goals go on the teams'
     * own counters, each period is ended through the clock, and a level knockout match is won by a
     * goal in extra time. Returns whether extra time was played.
     */
    static boolean play(int home, int away) throws Exception {
        // At most 300 steps are taken. Each step looks at GameScreen.state and acts on it, until
        // the state reaches 13.
        boolean scored = false;
        boolean extraTime = false;
        for (int i = 0; i < 300 && GameScreen.state != 13; i++) {
            int st = GameScreen.state;
            // setMode(1) only increments a team's goal counter, so the requested score is set on
            // the first live frame without any ball play.
            if (st == 2 && !scored) {
                Level board = GameScreen.getBoard();
                for (int g = 0; g < home; g++) {
                    board.getHomeTeam().setMode(1);
                }
                for (int g = 0; g < away; g++) {
                    board.getAwayTeam().setMode(1);
                }
                scored = true;
            } else if (st == 2) {
                Harness.frames(2);
                Field m = GameScreen.class.getDeclaredField("minutes");
                Field s = GameScreen.class.getDeclaredField("seconds");
                m.setAccessible(true);
                s.setAccessible(true);
                m.setInt(MyApplication.gameScreen, 0);
                s.setInt(MyApplication.gameScreen, 1);
                Harness.until(() -> GameScreen.state != 2, 60);
            } else if (st == 10 && (Integer) get(GameScreen.class, "action") == 5) {
                extraTime = true;
                Harness.key(Harness.SOFT_LEFT);
                goal(GameScreen.getBoard().getHomeTeam());
            } else if (st == 10 || st == 14 || st == 16) {
                Harness.key(Harness.SOFT_LEFT);
            } else if (st == 12) {
                Harness.key(Harness.FIRE);
                Harness.frames(2);
            } else {
                Harness.frames(2);
            }
        }
        assertEquals(13, GameScreen.state);
        return extraTime;
    }

    /** Puts the loose ball into the goal that team attacks, between two frames of the game. */
    static void goal(Track team) throws Exception {
        assertTrue(Harness.until(() -> GameScreen.state == 2, 200));
        // By Track's convention a side 4 team attacks the goal at y 0, which is the top barrier.
        // The ball goes to the middle of the barrier, placed one pixel past its half width beyond
        // the line, on the goal side.
        Barrier b = team.getSide() == 4 ? GameScreen.getBoard().getTopBarrier() : GameScreen.getBoard().getBottomBarrier();
        int r = MatchScreen.ballHalfWidth;
        // The ball is moved under the application's lock, so the game thread cannot run a frame
        // between the reset and the new position.
        synchronized (get(MyApplication.getInstance(), "lock")) {
            Pointer.reset();
            Pointer.setPosition(b.left + b.width / 2, b.top ? b.lineY - r - 1 : b.lineY + r + 1);
        }
        Harness.until(() -> GameScreen.state != 2, 40);
    }

    /** Counts a player's match as GameScreen.finishRound does, up to updateStandings. */
    static void count(Tournament t, int goalsFor, int goalsAgainst) {
        // getNextOpponent is called first, as finishRound does, so getOpponentTeam names this
        // match's opponent.
        t.getNextOpponent();
        // Result 1 is a win, 2 a loss and 3 a draw. The opponent gets 3 - result, which swaps 1
        // and 2, and a draw stays 3. For example, a 2-1 gives the player 1 and the opponent 2.
        int result = goalsFor > goalsAgainst ? 1 : goalsFor < goalsAgainst ? 2 : 3;
        t.addStat(t.getPlayerTeam(), result, 1);
        t.addStat(t.getOpponentTeam(), result == 3 ? 3 : 3 - result, 1);
        // Column 5 counts goals scored, so each side gets only its own goals. After a 2-1 the rows
        // read {1,1,0,0,3,2} and {1,0,1,0,0,1}.
        t.addStat(t.getPlayerTeam(), 5, goalsFor);
        t.addStat(t.getOpponentTeam(), 5, goalsAgainst);
        t.updateStandings();
    }

    /** A player's match and the other games of its round, as after the standings of GameScreen. */
    static void record(Tournament t, int goalsFor, int goalsAgainst) {
        count(t, goalsFor, goalsAgainst);
        t.playOtherMatches();
        t.sortStandings();
    }

    /** Every row: played = won + lost + drawn, points = 3 won + drawn; every group ordered by points, goals, wins. */
    static void assertTable(Tournament t, int played) throws Exception {
        // Row columns are played, won, lost, drawn, points and goals, which is what the two
        // equalities below check.
        int[][] st = stats(t);
        for (int i = 0; i < 16; i++) {
            assertEquals("played " + i, played, st[i][0]);
            assertEquals(st[i][1] + st[i][2] + st[i][3], st[i][0]);
            assertEquals(3 * st[i][1] + st[i][3], st[i][4]);
        }
        // Each of the four groups in order must rank by points, then goals, then wins. Two rows
        // that are equal on all three may stand in either order.
        for (int[] rows : order(t)) {
            for (int r = 1; r < 4; r++) {
                int[] a = st[rows[r - 1]], b = st[rows[r]];
                assertTrue(Arrays.toString(rows), a[4] > b[4] || a[4] == b[4] && (a[5] > b[5] || a[5] == b[5] && a[1] >= b[1]));
            }
        }
    }

    @Test
    public void setupShowsGroupTableAndStartsTheMatch() throws Exception {
        mainMenu();
        openCup();
        assertEquals(21, menuState());
        // a setup left on a country of the second flag sheet: the next one starts again on the first
        Harness.key(Harness.DOWN);
        for (int i = 0; i < 8; i++) {
            Harness.key(Harness.RIGHT);
        }
        Harness.key(Harness.SOFT_RIGHT);
        Harness.key(Harness.DOWN);
        Harness.key(Harness.FIRE);
        assertEquals(21, menuState());
        Harness.key(Harness.LEFT);
        assertEquals(15, Constants.playerCountry);
        assertEquals(1, Constants.countryPage);
        Harness.key(Harness.RIGHT);
        assertEquals(0, Constants.countryPage);
        Harness.key(Harness.UP);
        Harness.key(Harness.LEFT); // 3:00 is the shortest
        // One step right from the 3:00 minimum gives 3:30. Then five steps right on the country
        // row give country 5.
        Harness.key(Harness.RIGHT);
        Harness.key(Harness.DOWN);
        for (int i = 0; i < 5; i++) {
            Harness.key(Harness.RIGHT);
        }
        assertEquals(3, Constants.cupTimeMin);
        assertEquals(30, Constants.cupTimeSec);
        assertEquals(5, Constants.playerCountry);

        Harness.key(Harness.SOFT_LEFT);
        assertEquals(22, menuState());
        assertEquals(MyApplication.texts.get("GROUP") + " B", MyApplication.tournament.getTitle());
        // The group table must paint without error, and some pixel in column 120 must carry the
        // colour that marks the first opponent's row.
        assertNull(Harness.paintFrame());
        boolean opponentMarked = false;
        for (int y = 0; y < 320 && !opponentMarked; y++) {
            opponentMarked = Harness.pixel(120, y) == 0x805020;
        }
        assertTrue("the first opponent's row is marked", opponentMarked);

        Harness.key(Harness.SOFT_LEFT);
        assertTrue(Harness.until(() -> GameScreen.state == 16, 200));
        assertEquals(4, Constants.awayTeam);
        // The match clock starts at the cup length chosen in the setup.
        assertEquals(3, get(MyApplication.gameScreen, "minutes"));
        assertEquals(30, get(MyApplication.gameScreen, "seconds"));
    }

    @Test
    public void standingsCountPlayedAndSimulatedGames() throws Exception {
        Tournament t = new Tournament();
        t.setPlayerCountry(6);
        record(t, 2, 1);
        int[][] st = stats(t);
        // Country 6's first opponent is 7. After a 2-1 win, 6 has 3 points and 2 goals, and 7 has
        // one loss and 1 goal.
        assertEquals(7, t.getOpponentTeam());
        assertArrayEquals(new int[] {1, 1, 0, 0, 3, 2}, st[6]);
        assertArrayEquals(new int[] {1, 0, 1, 0, 0, 1}, st[7]);
        assertTable(t, 1);
        record(t, 0, 3);
        assertTable(t, 2);
        // The 0-3 loss adds a played and a lost match but no goals to country 6.
        assertArrayEquals(new int[] {2, 1, 1, 0, 3, 2}, st[6]);
        count(t, 1, 1);
        // the table shown after the last group match is complete, before the knockout draw
        assertTable(t, 3);
        assertArrayEquals(new int[] {3, 1, 1, 1, 4, 3}, st[6]);
        // count is used without playOtherMatches, so no knockout draw has been made yet and
        // drawSize stays 0.
        assertEquals(0, get(t, "drawSize"));
    }

    @Test
    public void topTwoQualifyAndKnockoutPairs() throws Exception {
        Tournament t = new Tournament();
        t.setPlayerCountry(0);
        for (int m = 0; m < 3; m++) {
            assertTrue(t.hasNextMatch());
            record(t, 1, 0);
        }
        int[][] o = order(t);
        // Three wins put country 0 on top of the first group.
        assertEquals(0, o[0][0]);
        // The expected quarter-final draw pairs first and second places across groups: A1-B2,
        // C1-D2, B1-A2, D1-C2.
        int[] pairs = {o[0][0], o[1][1], o[2][0], o[3][1], o[1][0], o[0][1], o[3][0], o[2][1]};
        assertArrayEquals(pairs, draw(t));
        assertTrue(t.hasNextMatch());
        assertEquals(o[1][1], t.getNextOpponent());

        record(t, 2, 1); // quarter-final won: the semi-final is against the winner of C1-D2
        assertEquals(4, get(t, "drawSize"));
        assertEquals(0, draw(t)[0]);
        // Which of C1 and D2 reaches the semi-final depends on the simulated result, so either one
        // is accepted.
        assertTrue(draw(t)[1] == pairs[2] || draw(t)[1] == pairs[3]);
        assertEquals(draw(t)[1], t.getNextOpponent());
        record(t, 0, 1); // semi-final lost
        assertFalse(t.hasNextMatch());

        Tournament out = new Tournament();
        out.setPlayerCountry(9);
        for (int m = 0; m < 3; m++) {
            record(out, 0, 2);
        }
        // Country 9 loses all three matches, finishes last in the third group and has no next
        // match.
        assertEquals(9, order(out)[2][3]);
        assertFalse(out.hasNextMatch());
    }

    @Test
    public void saveAndLoadRoundTrip() throws Exception {
        mainMenu();
        Tournament t = MyApplication.tournament;
        t.reset();
        t.setPlayerCountry(9);
        for (int m = 0; m < 3; m++) {
            // The scores are 2-0, 2-1 and 2-2, so the saved rows mix wins and a draw.
            record(t, 2, m);
        }
        Constants.playerCountry = 9;
        Constants.awayTeam = t.getNextOpponent();
        Constants.cupTimeMin = 12;
        Constants.cupTimeSec = 30;
        Constants.saveProgress();
        String[] fields = {"round", "playerTeam", "opponent", "simulatedDay", "lastResult", "drawSize"};
        Object[] saved = new Object[fields.length];
        for (int i = 0; i < fields.length; i++) {
            saved[i] = get(t, fields[i]);
        }
        // The arrays are copied deeply because stats, order and draw return live arrays that reset
        // and loading may overwrite in place.
        int[][] savedStats = stats(t).clone();
        for (int i = 0; i < 16; i++) {
            savedStats[i] = savedStats[i].clone();
        }
        int[][] savedOrder = {order(t)[0].clone(), order(t)[1].clone(), order(t)[2].clone(), order(t)[3].clone()};
        int[] savedDraw = draw(t).clone();
        int away = Constants.awayTeam;

        t.reset();
        // The globals are set to other values before loading, so the asserts below prove that
        // loadCupState restores them.
        Constants.playerCountry = 0;
        Constants.awayTeam = 1;
        Constants.cupTimeMin = 3;
        Constants.cupTimeSec = 0;
        assertTrue(Constants.hasSavedCup());
        Constants.loadCupState();
        for (int i = 0; i < fields.length; i++) {
            assertEquals(fields[i], saved[i], get(t, fields[i]));
        }
        assertArrayEquals(savedStats, stats(t));
        assertArrayEquals(savedOrder, order(t));
        assertArrayEquals(savedDraw, draw(t));
        assertEquals(9, Constants.playerCountry);
        assertEquals(1, Constants.countryPage);
        assertEquals(away, Constants.awayTeam);
        assertEquals(12, Constants.cupTimeMin);
        assertEquals(30, Constants.cupTimeSec);
        Constants.clearCupState();
        assertFalse(Constants.hasSavedCup());
        // The cup length is set back to 3:00 for the tests that follow.
        Constants.cupTimeMin = 3;
        Constants.cupTimeSec = 0;
    }

    @Test
    public void groupMatchThenRestartContinueAndNewCup() throws Exception {
        mainMenu();
        openCup();
        startNewCup();
        assertFalse("a group draw has no extra time", play(1, 1));
        Harness.key(Harness.SOFT_LEFT);
        assertEquals(23, GameScreen.state);
        assertTrue("saved after the match", Constants.hasSavedCup());
        Tournament t = MyApplication.tournament;
        assertEquals(1, t.round);
        // After a 1-1 draw between countries 0 and 1, both rows show one drawn match, 1 point and
        // 1 goal.
        assertArrayEquals(new int[] {1, 0, 0, 1, 1, 1}, stats(t)[0]);
        assertArrayEquals(new int[] {1, 0, 0, 1, 1, 1}, stats(t)[1]);
        assertTable(t, 1);
        assertNull(Harness.paintFrame());

        Harness.restart();
        assertTrue(Harness.until(() -> menuState() == 2, 200));
        openCup();
        // With a saved cup, opening the cup shows state 11, whose first item continues and whose
        // second starts a new cup.
        assertEquals(11, menuState());
        Harness.key(Harness.FIRE); // Continue
        assertTrue(Harness.until(() -> GameScreen.state == 23, 200));
        // The continued cup opens on its standings with endCode 0. The first SOFT_LEFT moves it to
        // endCode 1, the next opponent, and the second starts that match.
        assertEquals(0, get(MyApplication.gameScreen, "endCode"));
        assertNotSame(t, MyApplication.tournament);
        assertEquals(1, MyApplication.tournament.round);
        assertArrayEquals(new int[] {1, 0, 0, 1, 1, 1}, stats(MyApplication.tournament)[0]);
        assertNull(Harness.paintFrame());
        Harness.key(Harness.SOFT_LEFT);
        assertEquals(1, get(MyApplication.gameScreen, "endCode"));
        Harness.key(Harness.SOFT_LEFT);
        assertTrue(Harness.until(() -> GameScreen.state == 16, 200));
        assertEquals(2, Constants.awayTeam);

        Harness.restart();
        assertTrue(Harness.until(() -> menuState() == 2, 200));
        openCup();
        Harness.key(Harness.DOWN);
        Harness.key(Harness.FIRE); // New cup
        assertEquals(21, menuState());
        assertFalse(Constants.hasSavedCup());
        assertEquals(0, MyApplication.tournament.round);
    }

    @Test
    public void wonFinalShowsTrophyAndEndsCup() throws Exception {
        mainMenu();
        openCup();
        startNewCup();
        int[][] scores = {{2, 0}, {1, 0}, {3, 1}, {0, 0}, {2, 1}, {1, 0}};
        // The six matches are three group games, a quarter-final, a semi-final and a final. Only
        // the 0-0 quarter-final at index 3 needs extra time.
        for (int m = 0; m < 6; m++) {
            assertEquals("extra time only after a level knockout match", m == 3, play(scores[m][0], scores[m][1]));
            Harness.key(Harness.SOFT_LEFT);
            if (m == 5) {
                break;
            }
            assertEquals(23, GameScreen.state); // standings or pairing
            Harness.key(Harness.SOFT_LEFT);
            assertEquals(1, get(MyApplication.gameScreen, "endCode")); // with the next opponent
            if (m == 2) {
                assertEquals(MyApplication.texts.get("QUARTER"), MyApplication.tournament.getTitle());
            }
            // The opponent is read before the next match starts, so it can be compared with
            // Constants.awayTeam once the formation picker shows.
            int next = MyApplication.tournament.getNextOpponent();
            Harness.key(Harness.SOFT_LEFT);
            assertTrue(Harness.until(() -> GameScreen.state == 16, 200));
            assertEquals(next, Constants.awayTeam);
        }
        // Winning the final leads to state 20 with the trophy image loaded, and confirming it
        // returns to the main menu with the saved cup removed.
        assertEquals(20, GameScreen.state);
        assertTrue(MatchScreen.trophyImage.isLoaded());
        assertNull(Harness.paintFrame());
        Harness.key(Harness.SOFT_LEFT);
        assertTrue(Harness.until(() -> menuState() == 2, 200));
        assertFalse("the cup has ended", Constants.hasSavedCup());
    }

    @Test
    public void failingToQualifyShowsGameOver() throws Exception {
        mainMenu();
        openCup();
        startNewCup();
        for (int m = 0; m < 3; m++) {
            play(0, 1);
            Harness.key(Harness.SOFT_LEFT);
            Harness.key(Harness.SOFT_LEFT);
            // After the first two defeats a third SOFT_LEFT starts the next match. After the last
            // one the standings stay on state 23 with endCode 2.
            if (m < 2) {
                Harness.key(Harness.SOFT_LEFT);
                assertTrue(Harness.until(() -> GameScreen.state == 16, 200));
            }
        }
        assertEquals(23, GameScreen.state);
        assertEquals(2, get(MyApplication.gameScreen, "endCode")); // GAME OVER
        assertNull(Harness.paintFrame());
        Harness.key(Harness.SOFT_LEFT);
        assertTrue(Harness.until(() -> menuState() == 2, 200));
        assertFalse("the cup has ended", Constants.hasSavedCup());
    }
}
