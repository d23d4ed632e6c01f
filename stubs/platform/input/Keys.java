/*
 * Stand-in for the device's porting layer: the soft-key codes and the keys held down now.
 */
package platform.input;

import java.util.Hashtable;

public class Keys {
    public static final int leftSoftKey = -6;
    public static final int rightSoftKey = -7;

    private static final Keys instance = new Keys();
    private final Hashtable held = new Hashtable();

    public static Keys getInstance() {
        return instance;
    }

    public boolean isPressed(int code) {
        return held.containsKey(Integer.valueOf(code));
    }

    public void press(int code) {
        held.put(Integer.valueOf(code), Boolean.TRUE);
    }

    public void release(int code) {
        held.remove(Integer.valueOf(code));
    }
}
