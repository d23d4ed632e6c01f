/*
 * Stand-in for the device's porting layer: a sheet of equal frames (cols x rows) drawn one at a time,
 * mirrored on request. It hands the drawing to lcdui.
 */
package platform.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;
import platform.graphics.Canvas;
import platform.graphics.GameImage;

public class TiledImage {
    private GameImage image;
    private final int cols;
    private final int count;
    private final int frameWidth;
    private final int frameHeight;
    private int frame;
    private int x;
    private int y;
    private boolean mirrored;

    public TiledImage(GameImage image, int cols, int rows) {
        this.image = image;
        this.cols = cols;
        count = cols * rows;
        frameWidth = image.getWidth() / cols;
        frameHeight = image.getHeight() / rows;
    }

    public GameImage getImage() {
        return image;
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    public int getFrameHeight() {
        return frameHeight;
    }

    /** Frames past the last one wrap around (the run animations count 7 steps over 6 frames). */
    public void setFrame(int frame) {
        this.frame = frame % count;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    public void paint(Canvas g) {
        if (image == null || !image.isLoaded() || frameWidth == 0 || frameHeight == 0) {
            return;
        }
        g.getGraphics().drawRegion(image.getImage(), (frame % cols) * frameWidth, (frame / cols) * frameHeight,
                frameWidth, frameHeight, mirrored ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE,
                x, y, Graphics.TOP | Graphics.LEFT);
    }

    /** Lets go of the sheet; the frames draw nothing after this. */
    public void release() {
        image = null;
    }
}
