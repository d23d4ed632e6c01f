/*
 * Stand-in for the device's porting layer: the running MIDlet as the game sees it.
 * It hands the work to MIDP (javax.microedition.midlet and lcdui).
 */
package platform.device;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public abstract class DeviceInfo extends MIDlet {
    private static DeviceInfo instance;

    protected DeviceInfo() {
        instance = this;
    }

    public static DeviceInfo getInstance() {
        return instance;
    }

    public Display getDisplay() {
        return Display.getDisplay(this);
    }

    /** Asks the screen that is shown to paint itself again. */
    public void repaint() {
        Displayable current = getDisplay().getCurrent();
        if (current instanceof javax.microedition.lcdui.Canvas) {
            ((javax.microedition.lcdui.Canvas) current).repaint();
        }
    }

    /** Ends the MIDlet. */
    public void exit() {
        try {
            destroyApp(true);
        } catch (MIDletStateChangeException e) {
            // unconditional: the MIDlet ends anyway
        }
        notifyDestroyed();
    }
}
