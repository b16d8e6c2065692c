/*
 * UP wraps the main menu to its exit item and opens state -9. The right soft key returns to the
 * menu still on that item, so FIRE reopens the page. The left soft key destroys the MIDlet and
 * clears the canvas's running flag.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExitTest {

    @Test
    public void exitPageGoesBackOrEndsTheMidlet() {
        Phone.startToMainMenu();
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the exit page", () -> GameCanvas.state == -9);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the main menu", () -> GameCanvas.state == -6);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the exit page", () -> GameCanvas.state == -9);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the end", () -> (Boolean) Phone.field(javax.microedition.midlet.MIDlet.class, Phone.midlet, "destroyed"));
        assertTrue(!(Boolean) Phone.field(GameCanvas.class, Phone.canvas, "running"));
    }
}
