// The callbacks through which MyApplication drives the screen that is shown (menu, match, tutorial).
package sk.minotra.soccer;

import platform.graphics.Canvas;
import platform.input.Event;

/**
 * One screen at a time receives these calls. MenuScreen hands over by setting
 * MyApplication.currentScreen to the next screen.
 */
public interface MenuListener {
	/** Advances one frame; elapsed is the time since the last frame in milliseconds. */
	void update(long elapsed);

	void paint(Canvas g);

	void onKeyPressed(Event e);

	void onKeyReleased(Event e);

	/**
	 * Each screen decides from its own state what a drag or a tap does.
	 */
	void pointerDragged(int x, int y);

	void pointerPressed(int x, int y);

	/** The pointer was released: drops the touch and virtual-key state. */
	void resetKeys();

	/** The application is hidden or paused. */
	void onPause();

	/** The application is shown again. */
	void onResume();
}
