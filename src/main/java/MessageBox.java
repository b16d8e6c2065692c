/*
 * Breaks a text into display lines and draws them one page at a time. setFont and setSize must
 * come before setText, because wrapping measures each line with the font against the width.
 * pageCount and draw work from the same lines-per-page figure, so a page number taken from one
 * matches the other.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Text wrapped to a width, "%n%" breaking a line, in pages of as many lines as fit the height.
public final class MessageBox {
    private Font font;
    private int width;
    private int height;
    private int color;
    private String[] lines = new String[0];

    public void setFont(Font font) {
        this.font = font;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setText(String text) {
        Vector wrapped = new Vector();
        String[] paragraphs = Animation.split(text == null ? "" : text, "%n%");
        for (int p = 0; p < paragraphs.length; p++) {
            String rest = paragraphs[p];
            // The do-while keeps an empty paragraph as one empty line. For rest "", n stays 1,
            // substring(0, 0) adds "", and the loop ends.
            do {
                int n = 1;
                // The line grows while its first n+1 characters still fit, so a line always takes
                // at least one character, even one wider than the box. With the width of "一二三",
                // "一二三四五" gives "一二三" and then "四五".
                while (n < rest.length() && font.substringWidth(rest, 0, n + 1) <= width) {
                    n++;
                }
                wrapped.addElement(rest.substring(0, Math.min(n, rest.length())));
                rest = rest.substring(Math.min(n, rest.length()));
            } while (rest.length() > 0);
        }
        lines = new String[wrapped.size()];
        wrapped.copyInto(lines);
    }

    private int linesPerPage() {
        return Math.max(1, height / (font.getHeight() + 2));
    }

    public int pageCount() {
        // This rounds up, and no lines still count as 1 page. Three lines at two a page make 2
        // pages.
        return Math.max(1, (lines.length + linesPerPage() - 1) / linesPerPage());
    }

    // Draws one page with its top-left at x, y; a horizontal anchor of HCENTER centres each line
    // in the width.
    public void draw(Graphics g, int x, int y, int anchor, int page, boolean visible) {
        if (!visible) {
            return;
        }
        g.setFont(font);
        g.setColor(color);
        boolean centred = (anchor & Graphics.HCENTER) != 0;
        int first = page * linesPerPage();
        for (int i = first; i < lines.length && i < first + linesPerPage(); i++) {
            g.drawString(lines[i], centred ? x + width / 2 : x, y + (i - first) * (font.getHeight() + 2), centred ? Graphics.HCENTER | Graphics.TOP : Graphics.TOP | Graphics.LEFT);
        }
    }
}
