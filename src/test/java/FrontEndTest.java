/*
 * Boots one phone while a background sampler logs each change of GameCanvas.state and each splash
 * image shown on state -2. It then answers the sound prompt and reaches the main menu before any
 * test runs. The tests drive menus with key presses and read fields through Phone.field. They also
 * call SaveStore, MessageBox, WeightedPicker and KeyCodeMap directly. The @After step brings the
 * phone back to the main menu, so each test can start there.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;


import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

// The screens outside the game, on one phone started once, without a purchase or a save.
public class FrontEndTest {
    /**
     * The sampler thread fills these: each value of GameCanvas.state as it changes, and each
     * distinct splash image shown while on state -2.
     */
    static final List<Integer> states = new ArrayList<>();
    static final Set<Object> logos = new HashSet<>();
    static final List<Object> soundAnswers = new ArrayList<>();
    static byte storedAnswer;

    @BeforeClass
    public static void boot() {
        // The sampler polls every 5 ms, so a state held for less time than that can slip by. It
        // runs as a daemon, so it never keeps the JVM alive after the tests.
        Thread sampler = new Thread(() -> {
            while (true) {
                if (states.isEmpty() || states.get(states.size() - 1) != GameCanvas.state) {
                    states.add(GameCanvas.state);
                }
                if (GameCanvas.state == -2 && Phone.canvas != null && Phone.field(GameCanvas.class, Phone.canvas, "splashImage") != null) {
                    logos.add(Phone.field(GameCanvas.class, Phone.canvas, "splashImage"));
                }
                Phone.sleep(5);
            }
        });
        sampler.setDaemon(true);
        sampler.start();
        Phone.start();
        Phone.waitFor("the sound prompt", () -> GameCanvas.state == -3);
        // RIGHT and then LEFT on the prompt read back soundOn as false and then true. FIRE then
        // answers the prompt.
        Phone.press(Phone.RIGHT);
        soundAnswers.add(Phone.field(GameCanvas.class, null, "soundOn"));
        Phone.press(Phone.LEFT);
        soundAnswers.add(Phone.field(GameCanvas.class, null, "soundOn"));
        Phone.press(Phone.FIRE);
        Phone.waitFor("the title", () -> GameCanvas.state == -5);
        Phone.pressUntil(Phone.FIRE, "the main menu", () -> GameCanvas.state == -6);
        // The sound page stores its level in byte 0 of settings record 1, as a later test shows by
        // reading 4 there. Right after the prompt this byte holds 6.
        storedAnswer = GameCanvas.settingsStore.read(1)[0];
    }

    static void moveTo(int index) {
        Phone.waitFor("the main menu", () -> GameCanvas.state == -6);
        Phone.pressUntil(Phone.DOWN, "menu item " + index, () -> (Byte) Phone.field(GameCanvas.class, Phone.canvas, "menuIndex") == index);
    }

    static void openMenuItem(int index) {
        moveTo(index);
        Phone.press(Phone.FIRE);
    }

    static void back() {
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the main menu", () -> GameCanvas.state == -6);
    }

    // Each test leaves the phone on the main menu, even when it fails.
    @After
    public void backToMainMenu() {
        Phone.pressUntil(Phone.RIGHT_SOFT, "the main menu", () -> GameCanvas.state == -6);
    }

    @Test
    public void startUpShowsTheLogosThePromptLoadingAndTheTitle() {
        assertEquals(List.of(-2, -3, -4, -5, -6), states.subList(states.indexOf(-2), states.indexOf(-6) + 1));
        assertEquals(2, logos.size());
        assertEquals(List.of(false, true), soundAnswers);
        assertEquals(6, storedAnswer);
    }

    @Test
    public void mainMenuMovesRoundAndOpensEachItem() {
        // With no save the menu has six items and no Continue row 3, so menuIndex runs from 0 to
        // 5, and UP from 0 wraps to 5.
        assertArrayEquals(new byte[]{0, 4, 8, 7, 5, 6}, GameText.menuOrder);
        moveTo(0);
        Phone.press(Phone.UP);
        assertEquals((byte) 5, Phone.field(GameCanvas.class, Phone.canvas, "menuIndex"));
        Phone.press(Phone.DOWN);
        assertEquals((byte) 0, Phone.field(GameCanvas.class, Phone.canvas, "menuIndex"));
        // These are the states that each menu index opens. Index 0, the start item, is not opened
        // here, so its -1 is never read.
        int[] screens = {-1, 2, 77, 1, 4, -9};
        for (int i = 1; i < screens.length; i++) {
            openMenuItem(i);
            final int screen = screens[i];
            Phone.waitFor("item " + i, () -> GameCanvas.state == screen);
            back();
        }
    }

    @Test
    public void soundLevelStepsByTwoWithinZeroToTenAndIsKept() {
        openMenuItem(1);
        Phone.waitFor("the sound page", () -> GameCanvas.state == 2);
        // Three steps of two from any level reach the cap of 10. Six steps down from there reach
        // the floor of 0, and two more UPs give 4, which the left soft key stores.
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        assertEquals((byte) 10, Phone.field(GameCanvas.class, null, "soundLevel"));
        for (int i = 0; i < 6; i++) {
            Phone.press(Phone.DOWN);
        }
        assertEquals((byte) 0, Phone.field(GameCanvas.class, null, "soundLevel"));
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the main menu", () -> GameCanvas.state == -6);
        assertEquals(4, GameCanvas.settingsStore.read(1)[0]);
    }

    @Test
    public void helpAndAboutShowTheirTextsPageByPage() {
        openMenuItem(3);
        Phone.waitFor("help", () -> GameCanvas.state == 1);
        String[] lines = (String[]) Phone.field(MessageBox.class, GameCanvas.messageBox, "lines");
        assertTrue(GameText.helpText.startsWith(lines[0]));
        Phone.atLeastTwoPages();
        int last = GameCanvas.messageBox.pageCount() - 1;
        // On help the canvas cursor is the page number. DOWN steps one page and wraps from the
        // last page to 0; UP wraps from 0 to the last.
        for (int page = 1; page <= last; page++) {
            Phone.press(Phone.DOWN);
            assertEquals(page, Phone.canvas.cursor);
        }
        Phone.press(Phone.DOWN);
        assertEquals(0, Phone.canvas.cursor);
        Phone.press(Phone.UP);
        assertEquals(last, Phone.canvas.cursor);
        back();
        openMenuItem(4);
        Phone.waitFor("about", () -> GameCanvas.state == 4);
        lines = (String[]) Phone.field(MessageBox.class, GameCanvas.messageBox, "lines");
        assertEquals("格斗小游戏", lines[0]);
        back();
    }

    @Test
    public void pauseShowsUntilTheLeftSoftKey() {
        // Hiding the canvas sets pauseState to 1. Once it shows again, the pixel at 10,10 reads 0
        // while paused and something else after the left soft key resumes. FIRE leaves the pause
        // in place.
        Phone.hideCanvas();
        assertEquals((byte) 1, Phone.field(GameCanvas.class, null, "pauseState"));
        Phone.showCanvas();
        Phone.sleep(300);
        assertEquals(0, Phone.pixel(10, 10));
        Phone.press(Phone.FIRE);
        assertEquals((byte) 1, Phone.field(GameCanvas.class, null, "pauseState"));
        Phone.press(Phone.LEFT_SOFT);
        assertEquals((byte) 0, Phone.field(GameCanvas.class, null, "pauseState"));
        Phone.sleep(300);
        assertTrue(Phone.pixel(10, 10) != 0);
    }

    @Test
    public void saveStoreAddsRecordsUpToTheIdAndGivesNullWhereMissing() {
        // A new store's next record id is 1, so read(3) gives null. write(3) first adds empty
        // records 1 and 2, which read back as null. write(1) then sets record 1 without adding
        // any. Reading an unknown store creates it empty, which also gives null.
        SaveStore store = new SaveStore("test");
        assertNull(store.read(3));
        store.write(3, new byte[]{7});
        assertArrayEquals(new byte[]{7}, store.read(3));
        assertNull(store.read(2));
        store.write(1, new byte[]{1, 2});
        assertArrayEquals(new byte[]{1, 2}, new SaveStore().read("test", 1));
        assertArrayEquals(new byte[]{7}, store.read(3));
        assertNull(new SaveStore().read("none", 1));
    }

    @Test
    public void messageBoxWrapsToTheWidthBreaksAtMarksAndPages() {
        MessageBox box = new MessageBox();
        box.setFont(GameCanvas.font);
        // The width fits exactly three of these characters and the height fits two lines. The
        // five-character paragraph therefore breaks after its third character, and the three lines
        // fill two pages.
        box.setSize(GameCanvas.font.stringWidth("一二三"), (GameCanvas.font.getHeight() + 2) * 2);
        box.setText("一二三四五%n%六");
        assertArrayEquals(new String[]{"一二三", "四五", "六"}, (String[]) Phone.field(MessageBox.class, box, "lines"));
        assertEquals(2, box.pageCount());
        box.setText("");
        assertEquals(1, box.pageCount());
    }

    @Test
    public void ttGivesTheChannelLogosUrlAndAbout() {
        // Pins the channel fields the started canvas holds: the send code, key and price, the SMS
        // flag, the logo paths, the link, and the about text's opening paragraph.
        assertEquals("10000001", GameCanvas.sendCode);
        assertEquals("KQ4", GameCanvas.sendKey);
        assertEquals(2, GameCanvas.sendPrice);
        assertEquals(false, GameCanvas.useSmsControl);
        assertArrayEquals(new String[]{"/logo1.png", "/logo2.png"}, (String[]) Phone.field(GameCanvas.class, Phone.canvas, "logoLines"));
        assertEquals("http://localhost/games", Phone.field(GameCanvas.class, Phone.canvas, "url"));
        assertTrue(((String) Phone.field(GameCanvas.class, null, "aboutText")).startsWith("格斗小游戏%n%"));
    }

    @Test
    public void weightedPickerSkipsRowsThatWeighNothing() {
        assertEquals(0, WeightedPicker.pick(null));
        assertEquals(0, WeightedPicker.pick(new int[][]{null, {0}}));
        Set<Integer> picked = new HashSet<>();
        for (int i = 0; i < 200; i++) {
            // The total weight is 3, so r runs from 0 to 2. The first two rows subtract 0, and row
            // 2 subtracts 3, so r goes negative only there and 2 comes back every time.
            assertEquals(2, WeightedPicker.pick(new int[][]{null, {0}, {1, 2}}));
            picked.add(WeightedPicker.pick(new int[][]{{1}, {1}}));
        }
        assertEquals(Set.of(0, 1), picked);
    }

    @Test
    public void dataFilesFillTheirTables() {
        // Spot-checks one entry of each table filled from the data files. treeData is filled only
        // by loadTreeData, so that call comes before its check.
        assertArrayEquals(new int[]{1, 1, 1, 2}, GameData.smsCounts);
        assertNotNull(GameData.buyInfoTexts[3]);
        assertArrayEquals(new String[]{"是", "否"}, new String[]{GameText.deleteRecordTexts[1], GameText.deleteRecordTexts[2]});
        assertEquals("生命", GameText.heroInfo[5]);
        assertNotNull(GameText.maskManWalkLines[0]);
        assertArrayEquals(new int[]{3, 3, 2, 0, 0}, GameData.stage1Layout[9]);
        assertArrayEquals(new int[]{5, 4, 4, 2, 0}, GameData.stage2Layout[9]);
        assertEquals(190, GameData.stage2EnemyY[9][4]);
        assertEquals(45, GameData.upgradeTable[2][7]);
        assertEquals(100, GameData.heroLives[4]);
        assertEquals(120, GameData.spriteStartX[9]);
        assertEquals(14, GameData.enemyAttack5[3]);
        assertArrayEquals(new int[]{4, 1000}, GameData.firstGo8);
        assertArrayEquals(new int[]{4, 600}, GameData.extraFirstGo);
        assertEquals(4, GameData.screenMove);
        Phone.canvas.loadTreeData();
        assertEquals(1050, GameData.treeData[6]);
    }

    @Test
    public void keyCodeMapGivesTheGameKeys() {
        // Pairs a raw key code with its game key. Several codes share one game key, such as -6 and
        // 21. An unknown code such as 99 comes back unchanged.
        int[][] pairs = {{'2', 2}, {-1, 2}, {-3, 4}, {-4, 6}, {-5, 5}, {-2, 8}, {-6, 10}, {21, 10}, {-7, 11}, {22, 11}, {'*', 12}, {'#', 13}, {'0', 0}, {99, 99}};
        for (int[] pair : pairs) {
            assertEquals(pair[1], KeyCodeMap.mapKeyCode(pair[0]));
        }
    }
}
