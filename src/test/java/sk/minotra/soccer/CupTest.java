package sk.minotra.soccer;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;

public class CupTest {
    static int menuState() throws Exception {
        Field f = MenuScreen.class.getDeclaredField("state");
        f.setAccessible(true);
        return MyApplication.currentScreen instanceof MenuScreen ? f.getInt(MyApplication.currentScreen) : -1;
    }

    static void setClock(int min, int sec) throws Exception {
        Field m = GameScreen.class.getDeclaredField("minutes");
        Field s = GameScreen.class.getDeclaredField("seconds");
        m.setAccessible(true);
        s.setAccessible(true);
        m.setInt(MyApplication.gameScreen, min);
        s.setInt(MyApplication.gameScreen, sec);
    }

    static void log(String what) throws Exception {
        System.out.println(what + ": menu " + menuState() + " game " + GameScreen.state + " screen "
                + MyApplication.currentScreen + " paint " + Harness.paintFrame());
        int w = Harness.screen.getWidth(), h = Harness.screen.getHeight();
        int[] rgb = new int[w * h];
        Harness.screen.getRGB(rgb, 0, w, 0, 0, w, h);
        java.awt.image.BufferedImage b = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
        b.setRGB(0, 0, w, h, rgb, 0, w);
        javax.imageio.ImageIO.write(b, "png", new java.io.File("/tmp/cup/" + (shot++) + "-" + what.replace(' ', '_') + ".png"));
    }
    static int shot;

    /** Plays the match from the formation picker to the results dialog; the score is set through the teams' goal counters. */
    static void play(int home, int away) throws Exception {
        boolean scored = false;
        for (int i = 0; i < 200 && GameScreen.state != 13; i++) {
            int st = GameScreen.state;
            if (st == 2) {
                if (!scored) {
                    Harness.frames(5);
                    for (int g = 0; g < home; g++) goal(GameScreen.getBoard().getHomeTeam());
                    for (int g = 0; g < away; g++) goal(GameScreen.getBoard().getAwayTeam());
                    scored = true;
                    continue;
                }
                Harness.frames(3);
                setClock(0, 1);
                Harness.until(() -> GameScreen.state != 2, 60);
            } else if (st == 10 || st == 14 || st == 16) {
                boolean extra = st == 10 && (Integer) get(GameScreen.class, "action") == 5;
                if (st == 10) System.out.println("prompt action " + get(GameScreen.class, "action"));
                Harness.key(Harness.SOFT_LEFT);
                if (extra) {
                    Harness.until(() -> GameScreen.state == 2, 100);
                    goal(GameScreen.getBoard().getHomeTeam());
                }
            } else {
                Harness.frames(2);
            }
        }
    }

    /** Puts the loose ball into the goal that team attacks, between two frames, and waits for the game to see it. */
    static void goal(Track team) throws Exception {
        Harness.until(() -> GameScreen.state == 2, 200);
        Level level = GameScreen.getBoard();
        Barrier b = team.getSide() == 4 ? level.getLeftBarrier() : level.getRightBarrier();
        int r = MatchScreen.ballHalfWidth;
        int before = team.getGoals();
        synchronized (get(MyApplication.getInstance(), "lock")) {
            Pointer.reset();
            Pointer.setPosition(b.left + b.width / 2, b.top ? b.lineY - r - 1 : b.lineY + r + 1);
        }
        Harness.frames(3);
        System.out.println("goal " + before + " -> " + team.getGoals() + " state " + GameScreen.state + " action " + get(GameScreen.class, "action"));
        for (int i = 0; i < 50 && GameScreen.state != 2 && GameScreen.state != 13; i++) {
            Harness.key(Harness.SOFT_LEFT);
            Harness.frames(2);
        }
    }

    static Object get(Object o, String name) throws Exception {
        Class<?> c = o instanceof Class ? (Class<?>) o : o.getClass();
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o instanceof Class ? null : o);
    }

    static void dump() throws Exception {
        Tournament t = MyApplication.tournament;
        int[][] st = (int[][]) get(t, "stats");
        int[][] order = (int[][]) get(t, "order");
        StringBuilder b = new StringBuilder("round " + t.round + " draw " + java.util.Arrays.toString((int[]) get(t, "draw")) + " size " + get(t, "drawSize") + "\n");
        for (int g = 0; g < 4; g++) {
            for (int r = 0; r < 4; r++) b.append(order[g][r]).append(java.util.Arrays.toString(st[order[g][r]])).append(' ');
            b.append('\n');
        }
        System.out.println(b);
    }

    @Test
    public void fullCup() throws Exception {
        Harness.start();
        Harness.until(() -> { try { return menuState() == 12; } catch (Exception e) { return false; } }, 200);
        Harness.key(Harness.FIRE);
        Harness.frames(2);
        Harness.key(Harness.FIRE);
        assertTrue(Harness.until(() -> { try { return menuState() == 2; } catch (Exception e) { return false; } }, 200));
        Harness.key(Harness.FIRE);
        Harness.key(Harness.DOWN);
        Harness.key(Harness.FIRE);
        Harness.key(Harness.SOFT_LEFT);
        Harness.key(Harness.SOFT_LEFT);
        Harness.until(() -> GameScreen.state == 16, 100);
        int[][] scores = {{2, 0}, {1, 1}, {3, 1}, {0, 0}, {2, 1}, {1, 0}};
        for (int m = 0; m < 6; m++) {
            play(scores[m][0], scores[m][1]);
            log("results " + m);
            Harness.key(Harness.SOFT_LEFT);
            log("standings " + m);
            dump();
            if (GameScreen.state != 23) break;
            Harness.key(Harness.SOFT_LEFT);
            log("next " + m + " opp " + Constants.awayTeam);
            dump();
            if (m == 1) {
                Harness.restart();
                Harness.until(() -> { try { return menuState() == 2; } catch (Exception e) { return false; } }, 200);
                log("restarted");
                Harness.key(Harness.FIRE);
                Harness.key(Harness.DOWN);
                Harness.key(Harness.FIRE);
                log("cup menu");
                Harness.key(Harness.FIRE);
                Harness.until(() -> GameScreen.state == 23, 100);
                log("continued");
                dump();
                Harness.key(Harness.SOFT_LEFT);
                log("continued next");
            }
            Harness.key(Harness.SOFT_LEFT);
        }
        log("end");
        Harness.key(Harness.SOFT_LEFT);
        log("after end");
        System.out.println("saved " + Constants.hasSavedCup());
    }

}
