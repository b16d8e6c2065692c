import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DrawUtil {

    // Tiles the panel image over the rectangle; the clip is put back as it was.
    public static void drawPanel(Graphics g, Image image, int x, int y, int w, int h) {
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        g.clipRect(x, y, w, h);
        for (int ty = y; ty < y + h; ty += image.getHeight()) {
            for (int tx = x; tx < x + w; tx += image.getWidth()) {
                g.drawImage(image, tx, ty, Graphics.TOP | Graphics.LEFT);
            }
        }
        g.setClip(cx, cy, cw, ch);
    }

    // Text in a colour with a one-pixel outline in another; an anchor of 0 is TOP | LEFT.
    public static void drawText(Graphics g, String text, int x, int y, int anchor, int color, int outline) {
        if (anchor == 0) {
            anchor = Graphics.TOP | Graphics.LEFT;
        }
        g.setColor(outline);
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                g.drawString(text, x + dx, y + dy, anchor);
            }
        }
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }
}
