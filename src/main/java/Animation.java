import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// A sprite set read from a text ".ani" file: the first line names the image as ImageLoader
// takes it, each further line is an action, its frames separated by ';', each frame
// "x,y,w,h,dx,dy": the region of the image and where its top-left corner stands from the point
// it is drawn at.
public final class Animation {
    private Image image;
    private int[][][] frames;

    public Animation(String path) {
        String[] lines = split(new ResourceReader().readText(path), "\n");
        image = GameCanvas.imageLoader.load(lines[0].trim());
        Vector actions = new Vector();
        for (int i = 1; i < lines.length; i++) {
            if (lines[i].trim().length() > 0) {
                String[] parts = split(lines[i].trim(), ";");
                int[][] action = new int[parts.length][6];
                for (int f = 0; f < parts.length; f++) {
                    String[] values = split(parts[f], ",");
                    for (int v = 0; v < 6; v++) {
                        action[f][v] = Integer.parseInt(values[v].trim());
                    }
                }
                actions.addElement(action);
            }
        }
        frames = new int[actions.size()][][];
        actions.copyInto(frames);
    }

    // Cuts the text at each separator; nothing is trimmed.
    public static String[] split(String text, String separator) {
        Vector parts = new Vector();
        int start = 0;
        int end;
        while ((end = text.indexOf(separator, start)) != -1) {
            parts.addElement(text.substring(start, end));
            start = end + separator.length();
        }
        parts.addElement(text.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    // Draws frame (counted round the action's frames) of an action at x, y; flipped mirrors it.
    public static void draw(Animation anim, Graphics g, int x, int y, int action, int frame, boolean flipped) {
        int[] f = anim.frames[action][frame % anim.frames[action].length];
        int left = flipped ? x - f[4] - f[2] : x + f[4];
        g.drawRegion(anim.image, f[0], f[1], f[2], f[3], flipped ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, left, y + f[5], Graphics.TOP | Graphics.LEFT);
    }
}
