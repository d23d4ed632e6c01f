// The music player behind MyApplication.sound: one looping track at a time through MMAPI.
package sk.minotra.soccer;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class Audio {
	/** Track 0, which the screens pass as a number, is the menu music. */
	public static final int matchMusic = 1;

	private static final String[] files = {"/music/0.wav", "/music/1.wav"};

	private Player player;
	/** Set after the first player that could not be opened (no audio device), so that is reported once. */
	private boolean failed;

	/** Plays track from its start; loops -1 repeats it until stop. Without sound the game goes on silently. */
	public synchronized void play(int track, int loops) {
		stop();
		try {
			InputStream in = Audio.class.getResourceAsStream(files[track]);
			if (in == null) {
				throw new IllegalStateException("missing " + files[track]);
			}
			player = Manager.createPlayer(in, "audio/x-wav");
			player.realize();
			player.prefetch();
			player.setLoopCount(loops);
			player.start();
		} catch (Exception e) {
			stop();
			if (!failed) {
				failed = true;
				System.err.println("No music: " + e);
			}
		}
	}

	public synchronized void stop() {
		if (player == null) {
			return;
		}
		try {
			player.stop();
			player.close();
		} catch (Exception e) {
			// the player is dropped either way
		}
		player = null;
	}
}
