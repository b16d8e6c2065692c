/*
 * Drives the game to the more-games page twice: the first visit is left with the right soft key
 * and the second is confirmed with the left soft key. The test passes only if the MIDlet then ends
 * and exactly one request is recorded.
 */
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.app.ui.Message;

public class MoreGamesTest {

    @Test
    public void moreGamesAsksThePhoneToOpenTheUrlThenEnds() {
        List<String> requests = new ArrayList<>();
        // Records the text of each message the emulator reports, so the request can be checked
        // after the MIDlet has ended.
        Message.addListener((level, title, text, error) -> requests.add(text));
        Phone.startToMainMenu();
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the more-games page", () -> GameCanvas.state == 77);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the main menu", () -> GameCanvas.state == -6);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the more-games page", () -> GameCanvas.state == 77);
        Phone.press(Phone.LEFT_SOFT);
        // The MIDlet class itself declares the private flag, so the lookup names MIDlet rather
        // than Main.
        Phone.waitFor("the end", () -> (Boolean) Phone.field(MIDlet.class, Phone.midlet, "destroyed"));
        Phone.waitFor("the request", () -> requests.stream().anyMatch(r -> r.endsWith("http://localhost/games")));
        // Exactly one request means leaving the first visit with the right soft key sent nothing.
        assertEquals(1, requests.stream().filter(r -> r.contains("http")).count());
    }
}
