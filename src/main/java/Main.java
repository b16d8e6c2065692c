import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// The MIDlet the phone starts: it shows GameCanvas and runs its frame loop.
public final class Main extends MIDlet {
    private GameCanvas canvas;

    protected void startApp() {
        if (canvas == null) {
            Display display = Display.getDisplay(this);
            canvas = new GameCanvas(this, display);
            display.setCurrent(canvas);
            new Thread(canvas).start();
        }
    }

    protected void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
}
