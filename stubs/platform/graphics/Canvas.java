/*
 * Stand-in for the device's porting layer: a drawing surface over an lcdui Graphics.
 */
package platform.graphics;

import javax.microedition.lcdui.Graphics;

public class Canvas {
    private final Graphics graphics;

    public Canvas(Graphics graphics) {
        this.graphics = graphics;
    }

    public Graphics getGraphics() {
        return graphics;
    }

    public void setColor(int rgb) {
        graphics.setColor(rgb);
    }

    public void fillRect(int x, int y, int width, int height) {
        graphics.fillRect(x, y, width, height);
    }

    public void setClip(int x, int y, int width, int height) {
        graphics.setClip(x, y, width, height);
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        graphics.drawLine(x1, y1, x2, y2);
    }

    public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        graphics.drawArc(x, y, width, height, startAngle, arcAngle);
    }

    /** Fills the triangle given by the first three points. */
    public void fillPolygon(int[] xs, int[] ys) {
        graphics.fillTriangle(xs[0], ys[0], xs[1], ys[1], xs[2], ys[2]);
    }
}
