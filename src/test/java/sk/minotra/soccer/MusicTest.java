// Music: the menu and match tracks play on the sound card and stop with the sound setting and with the MIDlet's pause.
package sk.minotra.soccer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/**
 * Needs a real sound card. Tracks are told apart by the frame lengths of the clips running on the
 * system's mixers.
 */
public class MusicTest {
    /** The tracks by their length in frames, as the sound card's clips report them. */
    private static long menuTrack, matchTrack;

    @BeforeClass
    public static void startUp() throws Exception {
        assertTrue("no sound card: CI gives the tests one with ALSA_CONFIG_PATH=.ci/asound.conf",
                AudioSystem.isLineSupported(new Line.Info(Clip.class)));
        // The two tracks must differ in frame length, or the checks could not tell them apart.
        menuTrack = AudioSystem.getAudioFileFormat(Audio.class.getResource("/music/0.wav")).getFrameLength();
        matchTrack = AudioSystem.getAudioFileFormat(Audio.class.getResource("/music/1.wav")).getFrameLength();
        Harness.start();
        assertTrue(Harness.until(() -> menuState() == 12, 100));
        // Confirming the start-up screens stores the choices, so every later MIDlet opens on the
        // main menu with sound on.
        Harness.key(Harness.FIRE); // language
        Harness.key(Harness.FIRE); // sound on
    }

    @Test
    public void menuAndMatchPlayTheirTracksAndPausesStopThem() throws Exception {
        toMainMenu();
        plays(menuTrack, "the menu");
        pauseAndResume(menuTrack, "the menu");
        Harness.key(Harness.FIRE); // play
        Harness.key(Harness.FIRE); // friendly
        Harness.key(Harness.SOFT_LEFT);
        assertTrue(Harness.until(() -> MyApplication.currentScreen instanceof GameScreen, 100));
        plays(matchTrack, "the match");
        Display display = Display.getDisplay(Harness.midlet());
        Displayable game = display.getCurrent();
        // Hiding the canvas must stop the match track, and showing it again must restart it.
        display.setCurrent(new Form("call")); // another screen hides the game's canvas
        plays(-1, "the match hidden");
        display.setCurrent(game);
        plays(matchTrack, "the match shown again");
        Harness.key(Harness.SOFT_LEFT); // formation
        Harness.key(Harness.SOFT_LEFT); // toss
        Harness.key(Harness.SOFT_LEFT);
        Harness.frames(3);
        Harness.key(Harness.FIRE); // kick-off
        assertTrue(Harness.until(() -> GameScreen.state == 2, 100));
        Harness.key(Harness.SOFT_RIGHT);
        assertEquals(3, GameScreen.state);
        // Three ups reach the first item, two downs the third, sound, and fire turns it off.
        for (int k : new int[] {Harness.UP, Harness.UP, Harness.UP, Harness.DOWN, Harness.DOWN, Harness.FIRE}) {
            Harness.key(k);
        }
        plays(-1, "the pause menu's sound item turned off");
        Harness.key(Harness.FIRE);
        plays(matchTrack, "the pause menu's sound item turned on");
        pauseAndResume(matchTrack, "the pause menu");
        // Up from the sound item reaches quit.
        Harness.key(Harness.UP);
        Harness.key(Harness.FIRE); // quit, then yes
        Harness.key(Harness.SOFT_LEFT);
        assertTrue(Harness.until(() -> MyApplication.currentScreen instanceof MenuScreen, 100));
        plays(menuTrack, "the menu after the match");
    }

    @Test
    public void soundOffPlaysNothingAndTheOptionsToggleIt() throws Exception {
        toMainMenu();
        Harness.key(Harness.LEFT);
        Harness.key(Harness.FIRE); // options
        Harness.key(Harness.DOWN);
        Harness.key(Harness.RIGHT);
        plays(-1, "sound turned off in the options");
        Harness.key(Harness.SOFT_RIGHT);
        // Down returns to play. Fire opens it, and fire again picks friendly.
        Harness.key(Harness.DOWN);
        Harness.key(Harness.FIRE);
        Harness.key(Harness.FIRE);
        Harness.key(Harness.SOFT_LEFT);
        assertTrue(Harness.until(() -> MyApplication.currentScreen instanceof GameScreen, 100));
        plays(-1, "a match with sound off");
        // Sound stays off across the restart because it was stored.
        toMainMenu();
        plays(-1, "the menu with sound off");
        Harness.key(Harness.LEFT);
        Harness.key(Harness.FIRE);
        Harness.key(Harness.DOWN);
        Harness.key(Harness.RIGHT);
        plays(menuTrack, "sound turned on in the options");
        Harness.key(Harness.SOFT_RIGHT);
    }

    @Test
    public void theTutorialPlaysTheMenuTrack() throws Exception {
        toMainMenu();
        Harness.key(Harness.FIRE);
        Harness.key(Harness.DOWN);
        Harness.key(Harness.DOWN);
        Harness.key(Harness.FIRE);
        assertTrue(Harness.until(() -> MyApplication.currentScreen instanceof TutorialScene, 100));
        plays(menuTrack, "the tutorial");
        pauseAndResume(menuTrack, "the tutorial");
    }

    /** A new MIDlet in the same host, which opens straight on the main menu. */
    private static void toMainMenu() {
        Harness.restart();
        assertTrue(Harness.until(() -> menuState() == 2, 200));
    }

    /** The state of the menu on screen (12 language, 2 main menu), or -1 when another screen is up. */
    private static int menuState() {
        Object screen = MyApplication.currentScreen;
        try {
            Field state = MenuScreen.class.getDeclaredField("state");
            state.setAccessible(true);
            return screen instanceof MenuScreen ? state.getInt(screen) : -1;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The host pauses the MIDlet (the music stops) and starts it again (the track plays again). */
    private static void pauseAndResume(long track, String where) throws Exception {
        MIDletAccess access = MIDletBridge.getMIDletAccess(Harness.midlet());
        access.pauseApp();
        plays(-1, where + ", MIDlet paused");
        access.startApp();
        plays(track, where + ", MIDlet resumed");
    }

    /** Checks that exactly this track (-1: none) runs on the sound card, waiting for it to start. */
    private static void plays(long track, String when) {
        List<Long> expected = track < 0 ? List.of() : List.of(track);
        if (track < 0) {
            // No track to wait for, so four frames give the music time to stop before the check.
            Harness.frames(4);
        } else {
            // The wait's result is ignored. The assertion below reports which tracks did run.
            Harness.until(() -> running().equals(expected), 20);
        }
        assertEquals(when, expected, running());
    }

    /** The lengths of the clips that play on the sound card now. */
    private static List<Long> running() {
        List<Long> clips = new ArrayList<>();
        for (Mixer.Info info : AudioSystem.getMixerInfo()) {
            for (Line line : AudioSystem.getMixer(info).getSourceLines()) {
                // Only running clips count. An open clip that has stopped is not playing.
                if (line instanceof Clip && ((Clip) line).isRunning()) {
                    clips.add((long) ((Clip) line).getFrameLength());
                }
            }
        }
        return clips;
    }
}
