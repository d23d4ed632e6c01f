// The music player behind MyApplication.sound: one looping track at a time through MMAPI.
package sk.minotra.soccer;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Only one Player exists at a time. The listener is used only to learn when the host has finished
 * closing a stopped player.
 */
public final class Audio implements PlayerListener {
	/** Track 0, which the screens pass as a number, is the menu music. */
	public static final int matchMusic = 1;

	private static final String[] files = {"/music/0.wav", "/music/1.wav"};

	private Player player;
	/** The stopped player until the host has closed it (it reports the end of media then). */
	private Player closing;
	/** Set after the first player that could not be opened (no audio device), so that is reported once. */
	private boolean failed;

	/** Plays track from its start; loops -1 repeats it until stop. Without sound the game goes on silently. */
	public synchronized void play(int track, int loops) {
		// Stopping first means a call on a track that is already playing restarts it from its
		// start instead of adding a second player.
		stop();
		try {
			// The track indexes files, so only 0 and 1 are valid. Any other number throws, and the
			// catch below handles it like a missing device.
			InputStream in = Audio.class.getResourceAsStream(files[track]);
			if (in == null) {
				throw new IllegalStateException("missing " + files[track]);
			}
			player = Manager.createPlayer(in, "audio/x-wav");
			player.addPlayerListener(this);
			player.realize();
			player.prefetch();
			player.setLoopCount(loops);
			player.start();
		} catch (Exception e) {
			// A player that failed halfway through setup is stopped and closed here, so a failed
			// play never leaves a player behind.
			stop();
			if (!failed) {
				failed = true;
				System.err.println("No music: " + e);
			}
		}
	}

	public synchronized void stop() {
		Player stopping = player;
		if (stopping == null) {
			return;
		}
		player = null;
		// From here on, closing marks the one player whose end of media playerUpdate waits for.
		closing = stopping;
		try {
			stopping.stop();
			// The host closes a stopped player on its sound thread, and its list of players breaks
			// when that runs beside the next player's creation, so wait for it (at most half a second).
			for (int i = 0; i < 10 && closing != null; i++) {
				wait(50);
			}
			stopping.close();
		} catch (Exception e) {
			// the player is dropped either way
		}
		// This is cleared even when the wait timed out, so a late event from the old player no
		// longer matches.
		closing = null;
	}

	public synchronized void playerUpdate(Player source, String event, Object data) {
		// Events from the current player, and any other events, are ignored. Only the end of the
		// player being closed wakes stop.
		if (source == closing && END_OF_MEDIA.equals(event)) {
			closing = null;
			notifyAll();
		}
	}
}
