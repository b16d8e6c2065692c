/*
 * Test helpers that boot the game in a headless emulator and drive it. The start methods fill the
 * shared midlet and canvas fields, which the display, key, canvas and onPhone helpers rely on, so
 * one of them must run first. Keys go through the emulator's DisplayAccess with fixed pauses.
 * Conditions are polled with timeouts that fail the test through assertions. Reflection helpers
 * read and write private fields, and onPhone runs code on the display's serial queue.
 */
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEMutableImage;

// Starts Main in MicroEmulator's headless mode inside the test JVM and presses the phone's keys.
final class Phone {
    /**
     * Raw key codes passed unchanged to DisplayAccess.keyPressed and keyReleased.
     */
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;

    /**
     * Static and set only by start, so each test shares whatever MIDlet was started last.
     */
    static MIDlet midlet;
    static GameCanvas canvas;

    static GameCanvas start() {
        // The system class loader is requested because the cast to GameCanvas and the tests' reads
        // of its static fields only work if the MIDlet uses the same classes as the test.
        Headless.main(new String[]{"--resizableDevice", "240", "320", "--appclassloader", "system", "Main"});
        // Both checks are needed: Main can be current before its display shows the canvas.
        waitFor("the game canvas shows", () -> MIDletBridge.getCurrentMIDlet() instanceof Main
                && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof GameCanvas);
        midlet = MIDletBridge.getCurrentMIDlet();
        canvas = (GameCanvas) Display.getDisplay(midlet).getCurrent();
        return canvas;
    }

    // Boots through the logos, the sound prompt (answered yes), loading and the title.
    static GameCanvas startToMainMenu() {
        start();
        waitFor("the sound prompt", () -> GameCanvas.state == -3);
        press(FIRE);
        waitFor("the title", () -> GameCanvas.state == -5);
        pressUntil(FIRE, "the main menu", () -> GameCanvas.state == -6);
        return canvas;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    static void press(int key) {
        hold(key, 80);
    }

    /**
     * The 120 ms pause after release gives the game time to handle the key before the next press.
     */
    static void hold(int key, long millis) {
        DisplayAccess access = display();
        access.keyPressed(key);
        sleep(millis);
        access.keyReleased(key);
        sleep(120);
    }

    /**
     * The condition is checked before each press, so nothing is pressed if it already holds. There
     * are at most 40 presses of about 200 ms each, roughly 8 s, and then the assertion fails.
     */
    static void pressUntil(int key, String what, BooleanSupplier done) {
        for (int i = 0; i < 40 && !done.getAsBoolean(); i++) {
            press(key);
        }
        assertTrue(what, done.getAsBoolean());
    }

    /**
     * Polls every 20 ms for up to 15 s. The final check after the loop lets a condition met right
     * at the deadline still pass.
     */
    static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            sleep(20);
        }
        assertTrue("waited for " + what, done.getAsBoolean());
    }

    // Another screen takes the display, as a call would, and the game's canvas is hidden.
    static void hideCanvas() {
        Form call = new Form("call");
        Display.getDisplay(midlet).setCurrent(call);
        // The wait also requires the canvas's paused flag, so the game has handled being hidden,
        // not just the display switch.
        waitFor("the canvas hidden", () -> Display.getDisplay(midlet).getCurrent() == call && (Boolean) field(GameCanvas.class, canvas, "paused"));
    }

    static void showCanvas() {
        Display.getDisplay(midlet).setCurrent(canvas);
        waitFor("the canvas shown", () -> !(Boolean) field(GameCanvas.class, canvas, "paused"));
    }

    // Runs the action on the phone's event thread, between two frames.
    static void onPhone(Runnable action) {
        // The array lets the lambda hand its failure back, since it cannot assign a local
        // variable. The latch makes the test thread wait until the queued action has finished.
        CountDownLatch done = new CountDownLatch(1);
        Throwable[] failure = new Throwable[1];
        Display.getDisplay(midlet).callSerially(() -> {
            try {
                action.run();
            } catch (RuntimeException | Error e) {
                failure[0] = e;
            } finally {
                done.countDown();
            }
        });
        try {
            assertTrue("the phone ran the action", done.await(10, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        // Errors are tested first because the remaining failure can only be a RuntimeException,
        // which makes the second cast hold.
        if (failure[0] instanceof Error) {
            throw (Error) failure[0];
        }
        if (failure[0] != null) {
            throw (RuntimeException) failure[0];
        }
    }

    // Where the machine's font fits the shown text on one page, lowers the box so that it has two.
    static void atLeastTwoPages() {
        MessageBox box = GameCanvas.messageBox;
        onPhone(() -> {
            // Height is half the lines rounded up, at font height plus 2 per line. With 5 lines
            // and a 12 px font this gives (5+1)/2 × 14 = 42 px, room for 3 lines, so the text
            // spans two pages.
            if (box.pageCount() < 2) {
                int lines = ((String[]) field(MessageBox.class, box, "lines")).length;
                box.setSize((Integer) field(MessageBox.class, box, "width"), (lines + 1) / 2 * (GameCanvas.font.getHeight() + 2));
            }
        });
        // Checked after onPhone returns, so the resized box is read once the action has run.
        assertTrue("the text has two pages", box.pageCount() > 1);
    }

    // The colour of a pixel of the phone's screen, as last painted.
    static int pixel(int x, int y) {
        // A null owner reads the static instance field.
        Object common = field(Common.class, null, "instance");
        EmulatorContext context = (EmulatorContext) field(Common.class, common, "emulatorContext");
        J2SEMutableImage screen = (J2SEMutableImage) context.getDisplayComponent().getDisplayImage();
        // Masking drops the alpha byte, leaving a 0xRRGGBB value for comparison.
        return ((BufferedImage) screen.getImage()).getRGB(x, y) & 0xffffff;
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static Object field(Class<?> type, Object owner, String name) {
        try {
            // getDeclaredField searches only the named class, not its superclasses, so the type
            // must be the one that declares the field. A null owner works only for static fields.
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    static void setField(Class<?> type, Object owner, String name, Object value) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            // Primitive fields take their boxed value here, as the Integer 0 written to sentCount.
            f.set(owner, value);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
