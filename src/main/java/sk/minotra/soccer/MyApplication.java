// The MIDlet: builds the full-screen canvas and the shared objects, runs the frame loop and hands paint and input to the current screen.
package sk.minotra.soccer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import platform.device.DeviceInfo;
import platform.graphics.Canvas;
import platform.graphics.GameImage;
import platform.input.Event;
import platform.input.Keys;

public class MyApplication extends DeviceInfo implements Runnable {
	/** The screen that the loop updates and the canvas paints; screens replace it themselves. */
	public static volatile MenuListener currentScreen;
	public static MenuScreen menuScreen;
	public static GameScreen gameScreen;
	public static TutorialScene tutorialScene;
	/** While set, the canvas shows the loading screen instead of the current screen. */
	public static volatile boolean loading;
	public static Utilities texts;
	public static Audio sound;
	public static Tournament tournament;

	/**
	 * About 20 updates a second.
	 */
	private static final int FRAME_MS = 50;
	private static final int LOADING_COLOR = 0x2C3E44;

	/** Held by the loop during an update and by the canvas during paint and input, so screens see one thread at a time. */
	private final Object lock = new Object();
	private Screen screen;
	private Thread loop;
	private volatile boolean running;

	public static MyApplication getInstance() {
		return (MyApplication) DeviceInfo.getInstance();
	}

	protected void startApp() {
		// A later startApp, after a pause, only resumes the current screen; the shared objects are
		// built once.
		if (screen != null) {
			MenuListener current = currentScreen;
			if (current != null) {
				synchronized (lock) {
					current.onResume();
				}
			}
			return;
		}
		screen = new Screen();
		getDisplay().setCurrent(screen);
		// The screens read the display size in their static initialisers, so the full-screen
		// canvas must be up before the first of them loads.
		screen.waitUntilShown(5000);
		Constants.loadConfig();
		Utilities.refresh();
		sound = new Audio();
		tournament = new Tournament();
		currentScreen = menuScreen = new MenuScreen();
		// Set before the thread starts, or the loop would end at once.
		running = true;
		loop = new Thread(this, "frame loop");
		loop.start();
	}

	protected void pauseApp() {
		pauseScreen();
	}

	protected void destroyApp(boolean unconditional) {
		// The loop ends after its current sleep; the thread is not interrupted.
		running = false;
		if (sound != null) {
			sound.stop();
		}
	}

	/** Starts loading: the loading screen is shown until finishLoading. */
	public void startLoading() {
		loading = true;
		repaint();
	}

	public static void finishLoading() {
		loading = false;
		getInstance().repaint();
	}

	/** The frame loop: one update of the current screen about every 50 ms. */
	public void run() {
		long last = System.currentTimeMillis();
		while (running) {
			long now = System.currentTimeMillis();
			// Read once, so the screen checked for null is the one updated even if it replaces
			// itself meanwhile.
			MenuListener current = currentScreen;
			if (current != null) {
				synchronized (lock) {
					current.update(now - last);
				}
			}
			last = now;
			// The update's own time comes off the frame: an update of 35 ms is followed by a 15 ms
			// sleep. At least 1 ms is slept even when an update overruns.
			long wait = FRAME_MS - (System.currentTimeMillis() - now);
			try {
				Thread.sleep(wait > 1 ? wait : 1);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Stops the music whatever the screen: GameScreen.onPause leaves it playing while its pause menu is open. */
	private void pauseScreen() {
		if (sound != null) {
			sound.stop();
		}
		MenuListener current = currentScreen;
		if (current != null) {
			synchronized (lock) {
				current.onPause();
			}
		}
	}

	/**
	 * Loads the indexed PNG at path with its palette replaced by the RGB triplets of the file
	 * "/" + pal, so one sheet serves every team. Anything missing gives an unloaded image.
	 */
	public static GameImage loadPalettedImage(String pal, String path) {
		// Any exception, including a PNG that createImage rejects, also gives an unloaded image.
		try {
			byte[] palette = readResource("/" + pal);
			byte[] png = readResource(path);
			if (palette == null || png == null) {
				return new GameImage((Image) null);
			}
			// Only whole RGB triplets are used: a 50-byte file gives 48 bytes, 16 colours.
			byte[] recoloured = replacePalette(png, palette, palette.length - palette.length % 3);
			return new GameImage(Image.createImage(recoloured, 0, recoloured.length));
		} catch (Exception e) {
			return new GameImage((Image) null);
		}
	}

	private static byte[] readResource(String path) throws IOException {
		InputStream in = MyApplication.class.getResourceAsStream(path);
		if (in == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	/** Swaps the data of the PLTE chunk for the first length bytes of palette, with a new CRC. */
	private static byte[] replacePalette(byte[] png, byte[] palette, int length) {
		// Skips the 8-byte PNG signature.
		int pos = 8;
		// A chunk is 4 length bytes, 4 type bytes, its data and a 4-byte CRC: 12 + chunkLength in
		// all.
		while (pos + 8 <= png.length) {
			int chunkLength = readInt(png, pos);
			if (png[pos + 4] == 'P' && png[pos + 5] == 'L' && png[pos + 6] == 'T' && png[pos + 7] == 'E') {
				int after = pos + 12 + chunkLength;
				// Only the palette data changes size; every other byte keeps its place relative to
				// the chunk.
				byte[] out = new byte[png.length - chunkLength + length];
				System.arraycopy(png, 0, out, 0, pos);
				writeInt(out, pos, length);
				System.arraycopy(png, pos + 4, out, pos + 4, 4);
				System.arraycopy(palette, 0, out, pos + 8, length);
				// The CRC covers the type and the new data, as PNG requires, or createImage would
				// reject the chunk.
				writeInt(out, pos + 8 + length, crc(out, pos + 4, length + 4));
				System.arraycopy(png, after, out, pos + 12 + length, png.length - after);
				return out;
			}
			pos += 12 + chunkLength;
		}
		// Without a PLTE chunk the image is returned unchanged.
		return png;
	}

	private static int readInt(byte[] b, int pos) {
		return (b[pos] & 0xFF) << 24 | (b[pos + 1] & 0xFF) << 16 | (b[pos + 2] & 0xFF) << 8 | b[pos + 3] & 0xFF;
	}

	private static void writeInt(byte[] b, int pos, int value) {
		b[pos] = (byte) (value >>> 24);
		b[pos + 1] = (byte) (value >>> 16);
		b[pos + 2] = (byte) (value >>> 8);
		b[pos + 3] = (byte) value;
	}

	/** The CRC-32 that PNG chunks carry, over length bytes from start. */
	private static int crc(byte[] b, int start, int length) {
		int c = 0xFFFFFFFF;
		for (int i = start; i < start + length; i++) {
			c ^= b[i] & 0xFF;
			for (int k = 0; k < 8; k++) {
				// The reflected CRC-32 polynomial, applied one bit at a time without a table.
				c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
			}
		}
		return ~c;
	}

	/** The full-screen lcdui canvas: paints the current screen and forwards its input. */
	private final class Screen extends javax.microedition.lcdui.Canvas {
		private boolean shown;

		Screen() {
			setFullScreenMode(true);
		}

		/** Waits until the display reports this canvas as current (it says so after showNotify). */
		synchronized void waitUntilShown(long timeout) {
			long end = System.currentTimeMillis() + timeout;
			// Wakes on showNotify's notifyAll or every 20 ms at the latest. On timeout it just
			// returns, and startApp goes on regardless.
			while (getDisplay().getCurrent() != this || !isShown()) {
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					return;
				}
				try {
					wait(left < 20 ? left : 20);
				} catch (InterruptedException e) {
					return;
				}
			}
		}

		protected void paint(Graphics g) {
			synchronized (lock) {
				MenuListener current = currentScreen;
				if (loading || current == null) {
					g.setColor(LOADING_COLOR);
					g.fillRect(0, 0, getWidth(), getHeight());
					return;
				}
				current.paint(new Canvas(g));
			}
		}

		private int actionOf(int keyCode) {
			try {
				return getGameAction(keyCode);
			} catch (IllegalArgumentException e) {
				// soft keys have no game action
				return 0;
			}
		}

		protected void keyPressed(int keyCode) {
			int action = actionOf(keyCode);
			// Both the raw key code and its game action are marked pressed, so either can be
			// queried.
			Keys.getInstance().press(keyCode);
			if (action != 0) {
				Keys.getInstance().press(action);
			}
			synchronized (lock) {
				MenuListener current = currentScreen;
				if (current != null) {
					current.onKeyPressed(new Event(keyCode, action));
				}
			}
		}

		protected void keyReleased(int keyCode) {
			int action = actionOf(keyCode);
			Keys.getInstance().release(keyCode);
			if (action != 0) {
				Keys.getInstance().release(action);
			}
			synchronized (lock) {
				MenuListener current = currentScreen;
				if (current != null) {
					current.onKeyReleased(new Event(keyCode, action));
				}
			}
		}

		protected void pointerPressed(int x, int y) {
			synchronized (lock) {
				MenuListener current = currentScreen;
				if (current != null) {
					current.pointerPressed(x, y);
				}
			}
		}

		protected void pointerDragged(int x, int y) {
			synchronized (lock) {
				MenuListener current = currentScreen;
				if (current != null) {
					current.pointerDragged(x, y);
				}
			}
		}

		protected void pointerReleased(int x, int y) {
			synchronized (lock) {
				MenuListener current = currentScreen;
				if (current != null) {
					// A release only clears the screen's keys; its position is not passed on.
					current.resetKeys();
				}
			}
		}

		protected void showNotify() {
			synchronized (this) {
				// The first showNotify only wakes waitUntilShown; later ones resume the screen.
				// That happens outside this monitor, so the canvas is not held while taking lock.
				boolean again = shown;
				shown = true;
				notifyAll();
				if (!again) {
					return;
				}
			}
			MenuListener current = currentScreen;
			if (current != null) {
				synchronized (lock) {
					current.onResume();
				}
			}
		}

		protected void hideNotify() {
			// Hiding the canvas pauses the same way pauseApp does.
			pauseScreen();
		}
	}
}
