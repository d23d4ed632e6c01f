/*
 * Stand-in for the device's porting layer: an image over an lcdui Image.
 * A resource that cannot be read leaves the image unloaded; it then draws nothing.
 */
package platform.graphics;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameImage {
    private Image image;

    public GameImage(String path) {
        try {
            image = Image.createImage(path);
        } catch (Exception e) {
            image = null;
        }
    }

    /** A blank mutable image to draw into. */
    public GameImage(int width, int height) {
        image = Image.createImage(width, height);
    }

    public GameImage(Image image) {
        this.image = image;
    }

    public Image getImage() {
        return image;
    }

    public boolean isLoaded() {
        return image != null;
    }

    public int getWidth() {
        return image == null ? 0 : image.getWidth();
    }

    public int getHeight() {
        return image == null ? 0 : image.getHeight();
    }

    public Canvas getGraphics() {
        return new Canvas(image.getGraphics());
    }

    public void draw(Canvas g, int x, int y) {
        if (image != null) {
            g.getGraphics().drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }
}
