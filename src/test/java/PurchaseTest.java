/*
 * Tests the purchase flow from the main menu. The first visit is cancelled, and the second sends
 * two messages, each raising sentCount and the int stored in record 1 of the "zhuce" store until
 * the game is registered. Zeroing sentCount and reopening the main menu through help then shows
 * the count reloaded from the store. Opening the first menu item finally leads to the new-game
 * menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import org.junit.Test;

public class PurchaseTest {

    static String text() {
        // Lines are joined without separators, so a sentence wrapped across box lines still
        // matches contains.
        return String.join("", (String[]) Phone.field(MessageBox.class, GameCanvas.messageBox, "lines"));
    }

    static void openPurchase() {
        Phone.press(Phone.FIRE);
        Phone.waitFor("the purchase screen", () -> GameCanvas.state == 76);
        // A positive waitTick is taken as the sign that the purchase text is in the box.
        Phone.waitFor("its text", () -> (Integer) Phone.field(GameCanvas.class, Phone.canvas, "waitTick") > 0);
    }

    static int storedCount() throws IOException {
        // The count is the first int of record 1.
        return new DataInputStream(new ByteArrayInputStream(new SaveStore().read("zhuce", 1))).readInt();
    }

    @Test
    public void eachMessageCountsUntilTheGameIsBoughtAndTheCountIsKept() throws IOException {
        Phone.startToMainMenu();
        openPurchase();
        assertTrue(text().contains("您需要发送2条短信，资费2元/条。"));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the main menu", () -> GameCanvas.state == -6);

        openPurchase();
        Phone.press(Phone.LEFT_SOFT);
        // One left soft press raises both the in-memory count and the stored count to 1.
        assertEquals(1, Phone.field(GameCanvas.class, null, "sentCount"));
        assertEquals(1, storedCount());
        Phone.waitFor("the count down", () -> text().contains("您已发送1条"));
        Phone.press(Phone.LEFT_SOFT);
        // The second message registers the game and returns to the main menu.
        Phone.waitFor("the registration", () -> GameCanvas.state == -6 && (Boolean) Phone.field(GameCanvas.class, Phone.canvas, "registered"));
        assertEquals(2, storedCount());
        Phone.press(Phone.FIRE);

        // As after a restart: the count comes back from the store when the main menu opens again.
        Phone.setField(GameCanvas.class, null, "sentCount", 0);
        // Three downs from the main menu's starting item select help, which the wait below
        // confirms as state 1.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitFor("help", () -> GameCanvas.state == 1);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the main menu", () -> GameCanvas.state == -6);
        assertEquals(2, Phone.field(GameCanvas.class, null, "sentCount"));
        // The up key is pressed until menuIndex reads 0, whatever item the menu reopened on.
        Phone.pressUntil(Phone.UP, "menu item 0", () -> (Byte) Phone.field(GameCanvas.class, Phone.canvas, "menuIndex") == 0);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the new-game menu", () -> GameCanvas.state == -20);
    }
}
