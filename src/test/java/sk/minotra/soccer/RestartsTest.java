package sk.minotra.soccer;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;

public class RestartsTest {
    static Object lock() throws Exception {
        Field f = MyApplication.class.getDeclaredField("lock");
        f.setAccessible(true);
        return f.get(MyApplication.getInstance());
    }
    static int menuState() throws Exception {
        Field f = MenuScreen.class.getDeclaredField("state");
        f.setAccessible(true);
        return f.getInt(MyApplication.currentScreen);
    }
    static String ball() {
        Sprite o = Pointer.getOwner();
        return "st " + GameScreen.state + " ball " + Pointer.getX() + "," + Pointer.getY() + "," + Pointer.getZ() + " sp " + Pointer.getSpeed()
            + " owner " + (o == null ? "-" : o.getTeam().getDirection() + "/" + o.getNumber())
            + " last " + (Pointer.getLastTeam() == null ? "-" : "" + Pointer.getLastTeam().getDirection());
    }

    static void toPlay() throws Exception {
        Harness.start();
        Harness.key(Harness.FIRE);
        Harness.key(Harness.FIRE);
        assertTrue(Harness.until(() -> { try { return MyApplication.currentScreen instanceof MenuScreen && menuState() == 2; } catch (Exception e) { return false; } }, 200));
        Harness.key(Harness.FIRE);
        Harness.key(Harness.FIRE);
        Harness.key(Harness.SOFT_LEFT);
        assertTrue(Harness.until(() -> MyApplication.currentScreen instanceof GameScreen && GameScreen.state == 16, 100));
        Harness.key(Harness.SOFT_LEFT);
        assertEquals(14, GameScreen.state);
        Harness.key(Harness.SOFT_LEFT);
        Harness.key(Harness.SOFT_LEFT);
        assertEquals(12, GameScreen.state);
        Harness.frames(3);
        Harness.key(Harness.FIRE);
        assertTrue(Harness.until(() -> GameScreen.state == 2, 100));
    }

    static void kickOut(Sprite p, int x, int y, int dx, int dy, int power) throws Exception {
        synchronized (lock()) {
            p.setPosition(x, y);
            Level.getBallControl().giveTo(p);
            Pointer.setPosition(x, y);
            Level.getBallControl().moveTo(dx, dy, power);
        }
    }

    static void trace(int n) {
        int last = -1;
        for (int i = 0; i < n; i++) {
            if (GameScreen.state != last || i % 10 == 0) {
                System.out.println(i + " " + ball());
                last = GameScreen.state;
            }
            Harness.frames(1);
        }
    }

    static void resumePlay(int max) throws Exception {
        for (int i = 0; i < max && GameScreen.state != 2; i++) {
            int st = GameScreen.state;
            if (st == 10 || st == 12 || (st == 11 && (Boolean) get("boardsReady")) || (st == 8 && (Integer) get("mode") == 0 && GameScreen.getBoard().getControlled() != null && !GameScreen.pieceMoved)
                    || st == 9 && Pointer.getOwner() != null && Pointer.getOwner().getTeam() == GameScreen.getBoard().getHomeTeam()) {
                System.out.println(i + " key in " + ball() + " action " + get("action") + " mode " + get("mode"));
                Harness.key(st == 10 ? Harness.SOFT_LEFT : Harness.FIRE);
            }
            Harness.frames(1);
            if (GameScreen.state == 9 || st == 9) { Sprite k = (Sprite) get("selectedPiece");
                System.out.println("  " + ball() + " thrower " + k.getTeam().getDirection() + "/" + k.getNumber() + " " + k.getX() + "," + k.getY() + f(k) + " moved " + GameScreen.pieceMoved); }
            if (st == 8 && i % 5 == 0) { Sprite k = GameScreen.getBoard().getAwayTeam().getPlayer(10); Sprite k2 = GameScreen.getBoard().getHomeTeam().getPlayer(10);
                System.out.println("  " + ball() + " awayK " + k.getX() + "," + k.getY() + f(k) + " homeK " + k2.getX() + "," + k2.getY()); }
        }
        System.out.println("resumed? " + ball());
    }

    void scenario(String name, Sprite p, int x, int y, int dx, int dy, int power) throws Exception {
        System.out.println("=== " + name);
        kickOut(p, x, y, dx, dy, power);
        trace(25);
        resumePlay(300);
        Harness.frames(5);
        System.out.println("after " + ball());
    }

    @Test
    public void explore() throws Exception {
        toPlay();
        Level b = GameScreen.getBoard();
        Track h = b.getHomeTeam(), a = b.getAwayTeam();
        System.out.println("home side " + h.getSide() + " away side " + a.getSide());
        //scenario("A away over bottom -> goal kick home", a.getPlayer(5), 100, 1150, 0, 256, 60);
        //scenario("B home over bottom -> corner away", h.getPlayer(5), 100, 1150, 0, 256, 60);
        //scenario("C away over top -> corner home", a.getPlayer(5), 600, 40, 0, -256, 60);
        //scenario("D home over top -> goal kick away", h.getPlayer(5), 600, 40, 0, -256, 60);
        scenario("E away over side -> home restart", a.getPlayer(5), 680, 500, 256, 0, 60);
        scenario("F home over side -> away restart", h.getPlayer(5), 30, 500, -256, 0, 60);
        //scenario("G away shot home keeper", a.getPlayer(5), h.getPlayer(10).getX(), 1000, 0, 256, 50);
        //scenario("H home shot away keeper", h.getPlayer(5), a.getPlayer(10).getX(), 200, 0, -256, 50);
        System.out.println("saves " + h.getSaves() + " " + a.getSaves());
    }
    static String f(Sprite sp) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (String n : new String[]{"inputX","inputY","dirX","dirY","rotation","onTrack","moving","frozen","blocked","speed","following","locked","fleeing","stopped","controlled","highlighted","frame"}) {
            Field fl = Sprite.class.getDeclaredField(n); fl.setAccessible(true); sb.append(" ").append(n).append("=").append(fl.get(sp));
        }
        return sb.toString();
    }
    static Object get(String n) throws Exception {
        Field f = GameScreen.class.getDeclaredField(n);
        f.setAccessible(true);
        return f.get(MyApplication.currentScreen);
    }
}
