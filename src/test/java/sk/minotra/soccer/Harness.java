// Test support: runs the game in MicroEmulator's Headless host inside the test JVM and drives it through lcdui.
package sk.minotra.soccer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

public final class Harness {
    /** Key codes as the host sends them: arrows (game actions 1, 6, 2, 5), fire (8), soft keys; digits are 48..57. */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    /**
     * With the system class loader the game's classes are the same ones the test loads, so the
     * static fields the tests read are the game's own.
     */
    static final String[] ARGS = {"--usesystemclassloader", "--device", "device/device.xml",
            "--propertiesjad", "src/main/resources/soccer.jad", "sk.minotra.soccer.MyApplication"};
    /** The frame that paintFrame drew last. */
    public static Image screen;
    private static MIDlet started;

    private Harness() {
    }

    /** Starts the game once per JVM (record stores live in memory) and waits for its canvas. */
    public static synchronized void start() {
        // Only the first call starts the host; later calls reuse the running MIDlet and its
        // in-memory stores.
        if (started == null) {
            Headless.main(ARGS);
            shown();
        }
    }

    /** Destroys the running MIDlet and starts a new one in the same host; the record stores are kept. */
    public static synchronized void restart() {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        shown();
    }

    private static void shown() {
        started = MIDletBridge.getCurrentMIDlet();
        // Waits up to 200 frames, about 10 s.
        if (!until(() -> canvas() != null, 200)) {
            throw new IllegalStateException("the MIDlet shows no Canvas");
        }
    }

    public static MIDlet midlet() {
        return MIDletBridge.getCurrentMIDlet();
    }

    /** True once the started MIDlet has ended (notifyDestroyed hands the host to its launcher). */
    public static boolean exited() {
        // After the launcher takes over, the current MIDlet is a different object.
        return midlet() != started;
    }

    /** The lcdui Canvas on the display now, or null. */
    public static Canvas canvas() {
        Displayable d = Display.getDisplay(midlet()).getCurrent();
        return d instanceof Canvas ? (Canvas) d : null;
    }

    private static DisplayAccess input() {
        return MIDletBridge.getMIDletAccess(midlet()).getDisplayAccess();
    }

    public static void press(int code) {
        input().keyPressed(code);
        sync();
    }

    public static void release(int code) {
        input().keyReleased(code);
        sync();
    }

    public static void key(int code) {
        press(code);
        release(code);
    }

    public static void tap(int x, int y) {
        input().pointerPressed(x, y);
        input().pointerReleased(x, y);
        sync();
    }

    /** Presses at (x0, y0), drags in four steps to (x1, y1) and lets go there. */
    public static void drag(int x0, int y0, int x1, int y1) {
        input().pointerPressed(x0, y0);
        for (int i = 1; i <= 4; i++) {
            input().pointerDragged(x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4);
            sync(); // the host keeps only one pending drag event
        }
        input().pointerReleased(x1, y1);
        sync();
    }

    /** Lets the game's own loop run for about n frames of 50 ms. */
    public static void frames(int n) {
        try {
            // The game loop runs on its own thread; this only sleeps, so the frame count is
            // approximate.
            Thread.sleep(50L * n);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        sync();
    }

    /** Runs frames until the condition holds, at most maxFrames; returns whether it held. */
    public static boolean until(BooleanSupplier condition, int maxFrames) {
        for (int i = 0; i < maxFrames; i++) {
            if (condition.getAsBoolean()) {
                return true;
            }
            frames(1);
        }
        // One last check after the final frame.
        return condition.getAsBoolean();
    }

    /** Paints the current canvas into {@link #screen} on the event thread; returns what paint threw, or null. */
    public static Throwable paintFrame() {
        Canvas c = canvas();
        if (c == null) {
            return new IllegalStateException("no Canvas is shown");
        }
        Image image = Image.createImage(c.getWidth(), c.getHeight());
        Throwable[] thrown = new Throwable[1];
        // Paints on the event thread, in order with the game's own events; thrown is read only
        // after sync has seen this call run.
        Display.getDisplay(midlet()).callSerially(() -> {
            try {
                Method paint = null;
                // Walks up the class chain to the class that declares paint.
                for (Class<?> k = c.getClass(); paint == null; k = k.getSuperclass()) {
                    try {
                        paint = k.getDeclaredMethod("paint", Graphics.class);
                    } catch (NoSuchMethodException e) {
                        // declared higher up
                    }
                }
                paint.setAccessible(true);
                paint.invoke(c, image.getGraphics());
            } catch (InvocationTargetException e) {
                // Reports the exception paint itself threw, not the reflection wrapper.
                thrown[0] = e.getCause();
            } catch (ReflectiveOperationException | RuntimeException e) {
                thrown[0] = e;
            }
        });
        sync();
        screen = image;
        return thrown[0];
    }

    /** The colour 0xRRGGBB of one pixel of the last painted frame. */
    public static int pixel(int x, int y) {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Drops the alpha byte.
        return rgb[0] & 0xFFFFFF;
    }

    /** Deletes every record store of the running game. */
    public static void clearStores() {
        MIDletBridge.getRecordStoreManager().deleteStores();
    }

    /** Waits until the event thread has handled everything queued before this call (or the MIDlet has ended). */
    public static void sync() {
        MIDlet m = midlet();
        boolean[] ran = new boolean[1];
        try {
            Display.getDisplay(m).callSerially(() -> {
                synchronized (ran) {
                    ran[0] = true;
                    ran.notifyAll();
                }
            });
        } catch (NullPointerException e) {
            return; // the MIDlet ended, and the host dropped its display, since m was read
        }
        synchronized (ran) {
            // Waits 10 s in all, in 50 ms slices, so that an ending MIDlet is noticed quickly.
            long end = System.currentTimeMillis() + 10000;
            while (!ran[0] && midlet() == m && System.currentTimeMillis() < end) {
                try {
                    ran.wait(50);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
        // Fails only when the queued call never ran and the same MIDlet is still running.
        if (!ran[0] && midlet() == m) {
            throw new IllegalStateException("the event thread is stuck");
        }
    }

    /**
     * Paints the current canvas (into {@link #screen} too) and returns what it drew: the strings in order and the
     * image regions (sprite frames). Fails when paint throws.
     */
    public static Drawing drawing() {
        Canvas c = canvas();
        Image image = Image.createImage(c.getWidth(), c.getHeight());
        Drawing d = new Drawing(image.getGraphics());
        Throwable[] thrown = new Throwable[1];
        Display.getDisplay(midlet()).callSerially(() -> {
            try {
                // Unlike paintFrame, this looks only in the canvas's own class.
                Method paint = c.getClass().getDeclaredMethod("paint", Graphics.class);
                paint.setAccessible(true);
                paint.invoke(c, d);
            } catch (InvocationTargetException e) {
                thrown[0] = e.getCause();
            } catch (ReflectiveOperationException e) {
                thrown[0] = e;
            }
        });
        sync();
        // A paint exception becomes a test failure here.
        if (thrown[0] != null) {
            throw new AssertionError("paint threw " + thrown[0], thrown[0]);
        }
        screen = image;
        return d;
    }

    /** A Graphics that draws into another one and records the strings and image regions drawn (what the game uses). */
    public static final class Drawing extends Graphics {
        public final java.util.List<String> texts = new java.util.ArrayList<>();
        /** One entry per drawRegion or drawImage: {source x, source y, width, height, x, y}; the image at the same index. */
        public final java.util.List<int[]> regions = new java.util.ArrayList<>();
        public final java.util.List<Image> regionImages = new java.util.ArrayList<>();
        private final Graphics g;

        Drawing(Graphics g) {
            this.g = g;
        }

        /** Each draw of the given sheet (one row of frames fw wide; an image is frame 0), in order: {frame, x, y}. */
        public java.util.List<int[]> frames(Image sheet, int fw) {
            java.util.List<int[]> out = new java.util.ArrayList<>();
            for (int i = 0; i < regions.size(); i++) {
                if (regionImages.get(i) == sheet) {
                    // The frame is the source x divided by fw; for example, sx 96 with fw 32 is
                    // frame 3. A drawImage records sx 0, which makes it frame 0.
                    out.add(new int[] {regions.get(i)[0] / fw, regions.get(i)[4], regions.get(i)[5]});
                }
            }
            return out;
        }

        public void drawString(String s, int x, int y, int anchor) {
            texts.add(s);
            g.drawString(s, x, y, anchor);
        }

        public void drawRegion(Image src, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
            regions.add(new int[] {sx, sy, w, h, x, y});
            regionImages.add(src);
            g.drawRegion(src, sx, sy, w, h, transform, x, y, anchor);
        }

        public void drawImage(Image img, int x, int y, int anchor) {
            // A whole image is recorded as the region starting at (0, 0).
            regions.add(new int[] {0, 0, img.getWidth(), img.getHeight(), x, y});
            regionImages.add(img);
            g.drawImage(img, x, y, anchor);
        }

        public void setFont(javax.microedition.lcdui.Font font) {
            g.setFont(font);
        }

        public void setColor(int rgb) {
            g.setColor(rgb);
        }

        public void fillRect(int x, int y, int w, int h) {
            g.fillRect(x, y, w, h);
        }

        public void setClip(int x, int y, int w, int h) {
            g.setClip(x, y, w, h);
        }

        public void drawLine(int x1, int y1, int x2, int y2) {
            g.drawLine(x1, y1, x2, y2);
        }

        public void drawArc(int x, int y, int w, int h, int start, int arc) {
            g.drawArc(x, y, w, h, start, arc);
        }

        public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
            g.fillTriangle(x1, y1, x2, y2, x3, y3);
        }
    }

    /** Puts the pointer down at (x, y) and keeps it there until lift. */
    public static void touch(int x, int y) {
        input().pointerPressed(x, y);
        sync();
    }

    /** Moves the held pointer to (x, y). */
    public static void slide(int x, int y) {
        input().pointerDragged(x, y);
        sync();
    }

    /** Lifts the pointer at (x, y). */
    public static void lift(int x, int y) {
        input().pointerReleased(x, y);
        sync();
    }
}
