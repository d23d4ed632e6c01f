/*
 * Stand-in for the device's porting layer: one key press or release.
 */
package platform.input;

public class Event {
    public final int keyCode;
    public final int gameAction;

    public Event(int keyCode, int gameAction) {
        this.keyCode = keyCode;
        this.gameAction = gameAction;
    }
}
