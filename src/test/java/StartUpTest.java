import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartUpTest {

    @Test
    public void bootsToTheMainMenu() {
        Phone.startToMainMenu();
        assertEquals(-6, GameCanvas.state);
    }
}
