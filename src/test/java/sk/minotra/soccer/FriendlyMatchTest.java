package sk.minotra.soccer;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;

public class FriendlyMatchTest {
    static Object get(Object o, Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
    static void set(Object o, Class<?> c, String name, int v) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.setInt(o, v);
    }

    static void shot(String name) throws Exception {
        Harness.paintFrame();
        int w = Harness.screen.getWidth(), h = Harness.screen.getHeight();
        int[] rgb = new int[w * h];
        Harness.screen.getRGB(rgb, 0, w, 0, 0, w, h);
        java.awt.image.BufferedImage b = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
        b.setRGB(0, 0, w, h, rgb, 0, w);
        javax.imageio.ImageIO.write(b, "png", new java.io.File("/tmp/fx/" + name + ".png"));
    }
    static int menuState() throws Exception {
        return (Integer) get(MyApplication.currentScreen, MenuScreen.class, "state");
    }
    static void log(String s) throws Exception {
        Level b = GameScreen.getBoard();
        System.out.println(s + " state " + GameScreen.state + " ball " + Pointer.getX() + "," + Pointer.getY() + " owner " + (Pointer.getOwner() == null ? null : Pointer.getOwner().getTeam().getDirection() + "/" + Pointer.getOwner().getNumber())
               + (b == null ? "" : " score " + b.getHomeTeam().getGoals() + "-" + b.getAwayTeam().getGoals() + " sides " + b.getHomeTeam().getSide() + "/" + b.getAwayTeam().getSide())
               + " clock " + get(MyApplication.gameScreen, GameScreen.class, "minutes") + ":" + get(MyApplication.gameScreen, GameScreen.class, "seconds")
               + " periods " + get(MyApplication.gameScreen, GameScreen.class, "periodsLeft") + " paint " + Harness.paintFrame());
    }

    static Object lock() throws Exception { return get(MyApplication.getInstance(), MyApplication.class, "lock"); }
    static Sprite ctl() { return GameScreen.getBoard().getControlled(); }
    static String sp(Sprite s) throws Exception {
        return s == null ? "null" : s.getTeam().getDirection() + "/" + s.getNumber() + " at " + s.getX() + "," + s.getY() + " rot " + s.getRotation() + " moving " + get(s, Sprite.class, "moving") + " power " + get(s, Sprite.class, "power") + " pending " + get(s, Sprite.class, "pendingAction") + " target " + (get(s, Sprite.class, "target") == null ? null : ((Sprite) get(s, Sprite.class, "target")).getNumber());
    }

    @Test
    public void xcontrols() throws Exception {
        Harness.start();
        Harness.key(Harness.FIRE);
        Harness.key(Harness.FIRE);
        assertTrue(Harness.until(() -> { try { return MyApplication.currentScreen instanceof MenuScreen && menuState() == 2; } catch (Exception e) { return false; } }, 200));
        Harness.key(Harness.FIRE);
        Harness.key(Harness.FIRE);
        Harness.key(Harness.SOFT_LEFT);
        assertTrue(Harness.until(() -> MyApplication.currentScreen instanceof GameScreen && GameScreen.state == 16, 100));
        Harness.key(Harness.SOFT_LEFT);
        Harness.key(Harness.SOFT_LEFT);
        Harness.key(Harness.SOFT_LEFT);
        assertTrue(Harness.until(() -> GameScreen.state == 2, 100));
        Harness.frames(10);
        synchronized (lock()) {
            Level.getBallControl().giveTo(ctl());
        }
        Harness.frames(2);
        System.out.println("ctl " + sp(ctl()));
        Harness.press(Harness.DOWN);
        Harness.frames(5);
        Harness.release(Harness.DOWN);
        System.out.println("after 8: " + sp(ctl()));
        Harness.frames(5);
        System.out.println("still: " + sp(ctl()));
        Harness.press(Harness.RIGHT);
        Harness.frames(5);
        Harness.release(Harness.RIGHT);
        System.out.println("after right: " + sp(ctl()));
        Harness.press(Harness.LEFT);
        Harness.frames(10);
        Harness.release(Harness.LEFT);
        System.out.println("after left: " + sp(ctl()));
        Harness.press(Harness.UP);
        Harness.frames(5);
        Harness.release(Harness.UP);
        System.out.println("after up: " + sp(ctl()));
        Harness.frames(5);
        System.out.println("run: " + sp(ctl()) + " ball owner " + sp(Pointer.getOwner()));
        Harness.press(53);
        Harness.frames(5);
        System.out.println("charging: " + sp(ctl()));
        Harness.release(53);
        Harness.frames(1);
        System.out.println("released: " + sp(ctl()) + " ball owner " + sp(Pointer.getOwner()) + " speed " + Pointer.getSpeed() + " ball " + Pointer.getX() + "," + Pointer.getY());
        Harness.frames(10);
        System.out.println("later: " + sp(ctl()) + " ball owner " + sp(Pointer.getOwner()) + " speed " + Pointer.getSpeed() + " ball " + Pointer.getX() + "," + Pointer.getY());
        Sprite before = ctl();
        Harness.key(49);
        Harness.frames(1);
        System.out.println("switch: " + sp(before) + " -> " + sp(ctl()));
        Harness.key(49);
        Harness.frames(1);
        System.out.println("switch: -> " + sp(ctl()));
        synchronized (lock()) {
            Level.getBallControl().giveTo(ctl());
        }
        for (int i = 0; i < 36 && get(ctl(), Sprite.class, "target") == null; i++) { Harness.press(Harness.RIGHT); Harness.frames(1); Harness.release(Harness.RIGHT);} 
        System.out.println("aim: " + sp(ctl()));
        Harness.key(49);
        Harness.frames(1);
        System.out.println("pass: " + sp(ctl()) + " ball owner " + sp(Pointer.getOwner()) + " speed " + Pointer.getSpeed() + " held " + sp(Pointer.getHeld()));
        Harness.frames(20);
        System.out.println("pass: " + sp(ctl()) + " ball owner " + sp(Pointer.getOwner()) + " speed " + Pointer.getSpeed() + " held " + sp(Pointer.getHeld()));
    }

    @Test public void explore() throws Exception {
        Harness.start();
        Harness.key(Harness.FIRE);
        Harness.key(Harness.FIRE);
        assertTrue(Harness.until(() -> { try { return MyApplication.currentScreen instanceof MenuScreen && menuState() == 2; } catch (Exception e) { return false; } }, 200));
        Harness.key(Harness.FIRE); // play -> sub menu
        Harness.key(Harness.FIRE); // item 1 friendly
        Harness.key(Harness.RIGHT);
        Harness.key(Harness.DOWN);
        Harness.key(Harness.RIGHT);
        Harness.key(Harness.DOWN);
        Harness.key(Harness.RIGHT);
        shot("setup");
        Harness.key(Harness.SOFT_LEFT);
        assertTrue(Harness.until(() -> MyApplication.currentScreen instanceof GameScreen && GameScreen.state == 16, 100));
        shot("formation");
        Harness.key(Harness.RIGHT);
        Harness.key(Harness.SOFT_LEFT);
        Harness.key(Harness.SOFT_LEFT);
        Harness.frames(5);
        log("toss"); shot("toss");
        Harness.key(Harness.SOFT_LEFT);
        log("kick");
        for (int t = 0; t < 2; t++) for (int k = 0; k < 11; k++) { Sprite q = (t == 0 ? GameScreen.getBoard().getHomeTeam() : GameScreen.getBoard().getAwayTeam()).getPlayer(k); System.out.println("P " + t + "/" + k + " at " + q.getX() + "," + q.getY() + " def " + q.getDefenseSlot() + " att " + q.getAttackSlot()); }
        System.out.println("cam " + Level.cameraX + "," + Level.cameraY + " goal " + GameScreen.getBoard().getLeftBarrier().getLeftX() + ".." + GameScreen.getBoard().getLeftBarrier().getRightX());
        Object gs = MyApplication.gameScreen;
        boolean halfSet = false, endSet = false;
        for (int i = 0; i < 600; i++) {
            Harness.frames(2);
            if (i % 10 == 0 || GameScreen.state != 2) log("" + i);
            if (i % 40 == 0) shot("play" + i + "_" + GameScreen.state);
            if (GameScreen.state == 2 && i > 50 && !halfSet) { set(gs, GameScreen.class, "minutes", 0); set(gs, GameScreen.class, "seconds", 2); halfSet = true; }
            if (GameScreen.state == 2 && i > 200 && !endSet) { set(gs, GameScreen.class, "minutes", 0); set(gs, GameScreen.class, "seconds", 2); endSet = true; }
            if (GameScreen.state == 12 && i % 20 == 5) Harness.key(Harness.FIRE);
            if (GameScreen.state == 10 && i % 20 == 5) Harness.key(Harness.SOFT_LEFT);
            if (GameScreen.state == 16 && i % 20 == 5) Harness.key(Harness.SOFT_LEFT);
            if (GameScreen.state == 11 && i % 20 == 5) Harness.key(Harness.FIRE);
            if (GameScreen.state == 13) break;
        }
        System.out.println(java.util.Arrays.deepToString((Object[]) get(null, GameScreen.class, "resultTable")) + get(null, GameScreen.class, "outcomeText"));
        shot("result");
        Harness.key(Harness.SOFT_LEFT);
        Harness.frames(20);
        shot("menu");
        System.out.println(MyApplication.currentScreen + " " + menuState());
    }
}
