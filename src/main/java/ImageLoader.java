import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ImageLoader {

    // "MenuBG" loads "/MenuBG.png" from the jar root.
    public Image load(String name) {
        try {
            return Image.createImage("/" + name + ".png");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
