/*
 * Runs a fixed 240x320 MIDP game canvas as a state machine of numbered screens. A thread in run
 * repaints at most about once every 62 ms. Each paint first applies the last key to the current
 * screen, then switches screens when nextState differs from state, runs update for the screen now
 * current, and draws it. The screens are the logo splash, sound prompt, loading bar, title, main
 * menu, start submenu, help, sound, about, exit, stage page, save-delete prompt, a
 * message-purchase screen and a link screen; state -7 passes keys, updating and drawing to a
 * GameEngine. At construction two text resources and a config resource are parsed into static
 * tables on GameData and GameText. Record stores keep the sound setting, a 12-byte saved game and
 * the purchase count, and each screen loads its images on entry and drops them on exit.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas and Runnable in one object: run drives the frame loop, so a thread must be started on
 * this object before anything is shown. Most state is static so GameEngine and other classes can
 * read and set it directly, for example state, nextState, gameStarted and the icon images.
 */
public final class GameCanvas extends Canvas implements Runnable {
    /**
     * Owning MIDlet, used to end the application from the exit and link screens and to open the
     * configured link.
     */
    private Main midlet;
    /**
     * Record store for the purchase count, written under the record name "zhuce". It is opened
     * during loading step 5 or when the main menu reloads its assets, and saveProgress and
     * loadProgress need it open.
     */
    private static SaveStore saveStore;
    /**
     * Loop flag for run. It is cleared only on the two exit paths (the exit prompt and the link
     * screen), and run then calls destroyApp itself.
     */
    private boolean running;
    /**
     * Set by hideNotify and cleared by showNotify. It is read by the run thread, which skips
     * frames while it is true; volatile makes the change visible across those threads.
     */
    private volatile boolean paused;
    /**
     * Frame counter advanced once per update, wrapping from 2520 back to 0, and reset to 0
     * whenever paint enters a new screen; the title's blinking prompt reads it modulo 8.
     */
    public static int frameCount;
    /**
     * On the splash screen, a frame count that rises by one per frame, with a new logo every 30.
     * On the sound prompt it is a countdown, and the prompt's keys work only once it is 0.
     */
    public static int transitionTimer;
    /**
     * Screen requested for the next frame. paint compares it with state, runs the old screen's
     * exit cleanup and the new screen's entry setup, then copies it into state; writing it
     * anywhere else takes effect on the following paint.
     */
    public static int nextState;
    /**
     * Current screen code. It is -1 before the first frame, so the constructor's nextState of -2
     * makes the first paint run the splash entry.
     */
    public static int state;
    public static ImageLoader imageLoader;
    /**
     * Engine for state -7. It is created on the first entry into that state and reused afterwards
     * while gameStarted stays true.
     */
    private static GameEngine game;
    /**
     * Shared paged text box. Each screen entry sets its size, text and color, and cursor picks the
     * page drawn.
     */
    public static MessageBox messageBox;
    /**
     * Music player; musicState records whether updateSound has started it.
     */
    public static MidiPlayer soundManager;
    /**
     * Settings store opened when the sound prompt is left. Record 1 holds the sound level in byte
     * 0, record 2 a 20-byte block and record 3 the 25-byte progressData.
     */
    public static SaveStore settingsStore;
    private ResourceReader resourceReader;
    public static Font font;
    private static Font smallFont;
    private static int fontHeight;
    /**
     * Row height: the font height plus 2, but never less than 20.
     */
    private static byte lineHeight;
    /**
     * Read position in keyQueue while paint hands queued releases to the game; reset to 0 at the
     * top of every paint.
     */
    private int keyIndex;
    /**
     * Number of releases queued since the last frame. keyReleased stops adding at 8 and paint sets
     * it back to 0 after dispatch.
     */
    private int keyCount;
    private int[] keyQueue;
    /**
     * Mapped code of the last key pressed since the previous frame, or -1 when none. A later press
     * in the same frame overwrites an earlier one.
     */
    private int pendingKey;
    /**
     * Music status: 0 until a prepare succeeds, 2 after a successful prepare or a stop, and 1 once
     * updateSound has started playback.
     */
    public static byte musicState;
    /**
     * Volume from 0 to 10 in steps of 2. The sound screen changes it, and settings record 1 keeps
     * it between runs.
     */
    private static byte soundLevel;
    /**
     * Track number passed to soundManager.prepare; set to 1 at construction and again on entering
     * the title screen.
     */
    private static byte trackId;
    /**
     * Set to 1 when the canvas is hidden with sound on, which makes paint show only the resume
     * message. keyPressed sets it back to 0 on key code 10.
     */
    private static byte pauseState;
    private static long frameStart;
    private static long currentTime;
    /**
     * Copy of currentTime taken in showNotify. hideNotify adds currentTime minus this value to
     * pausedTotal.
     */
    private static long hideTime;
    private static long pausedTotal;
    /**
     * Page shown by the message box on the paged screens, and the page index on the stage, delete
     * and purchase screens.
     */
    public int cursor;
    /**
     * Strip holding two scroll-bar halves side by side; drawScrollBar clips out one half at a
     * time.
     */
    private static Image scrollImage;
    public static Image spareImage;
    private static Image panelImage;
    private static Image barImage;
    public static Image bannerImage;
    public static Image cursorImage;
    public static boolean gameStarted;
    private static boolean soundOn;
    /**
     * Position in GameText.menuOrder selected on the main menu. It is kept between visits and
     * wraps at both ends.
     */
    private byte menuIndex;
    /**
     * Current logo on the splash screen. It becomes null when the list of names runs out or a load
     * fails, and that moves the splash on to the sound prompt.
     */
    private Image splashImage;
    private Image titleBg;
    private Image introImage;
    private static Image pressKeyImage;
    private Image menuBackground;
    /**
     * Unselected row frame for the two-row start submenu.
     */
    private Image menuItemSel;
    /**
     * Selected row frame for the start submenu, drawn over the plain frame of the chosen row.
     */
    private Image menuItemBg;
    /**
     * Frame animation shown while a main-menu step key is held.
     */
    private Animation frame1Anim;
    /**
     * Frame animation shown on the main menu at rest.
     */
    private Animation frame2Anim;
    /**
     * Label strip read in 30-pixel rows in the same way as titleImage. It supplies the unselected
     * or neighbouring entry labels.
     */
    private Image menuNameImage;
    /**
     * Vertical strip of 30-pixel label rows. A screen shows row n by drawing the strip at y minus
     * n*30 inside a 30-pixel-high clip, and GameText.menuOrder stores these row numbers.
     */
    private Image titleImage;
    /**
     * Full-screen background for the item screens. drawBackground reloads it when an exit cleanup
     * has cleared it.
     */
    public Image itemBackground;
    public Image overlayImage;
    private Image s1Image;
    private Image s2Image;
    private Image music1Image;
    private Image music2Image;
    public static Image iconArrows;
    public static Image iconArrowsLit;
    public static Image iconWide;
    public static Image iconConfirm;
    public static Image iconBack;
    public static Image iconNarrow;
    private Image q1Image;
    public Image q2Image;
    public Image q3Image;
    private Image q4Image;
    /**
     * Copy of settings record 1. Byte 0 is the sound level, written back when the sound screen is
     * confirmed.
     */
    private static byte[] settingsData;
    /**
     * 25 bytes of -1, written to settings record 3 the first time that record is missing;
     * otherwise replaced by the stored record.
     */
    private static byte[] progressData = new byte[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    /**
     * Raw text of a.txt as last read. Each reader of that file fetches it again and overwrites
     * this field before splitting on '|'.
     */
    private String textA = "";
    /**
     * Raw text of b.txt as last read. Every b.txt loader rereads the whole file and splits it on
     * '|'.
     */
    private String textB = "";
    /**
     * Store named "information". Its record 1 is the 12-byte saved game, and whether that record
     * exists decides if the main menu offers Continue.
     */
    public static SaveStore infoStore = new SaveStore("information");
    /**
     * Block id shared by all the token parsers. A '#' token sets it to 1000, which no parser
     * stores under, so the tokens after a block end are skipped until a known marker appears.
     */
    private int section = 0;
    /**
     * Row of the two-dimensional GameData table that the current block fills.
     */
    private int subIndex = 0;
    /**
     * Block id for loadTexts. A '#' sets it to 100, which no case handles.
     */
    private int dialogueId = 0;
    /**
     * Loading step, running 0 to 8. Each loading frame does at most one step's work, and the
     * progress bar grows with it.
     */
    private byte introStep = 0;
    /**
     * Frame counter for the sound screen's level graphic, which is lit on frames 1 to 4 of every
     * 10.
     */
    private int animTick = 0;
    /**
     * Frame counter for the sound screen's music label, which is lit on frames 1 to 9 of every 15.
     */
    private int flashTick = 0;
    /**
     * Set when the last sound change raised the level; it lights the left end of the music label.
     */
    private boolean hintLeft = false;
    /**
     * Set when the last sound change lowered the level; it lights the right end of the music
     * label.
     */
    private boolean hintRight = false;
    /**
     * Frames the left or upper arrow highlight has shown since the last page change; the highlight
     * stops after 5.
     */
    public int leftTick = 0;
    /**
     * Frames the right or lower arrow highlight has shown since the last page change; the
     * highlight stops after 5.
     */
    public int rightTick = 0;
    /**
     * Frames since the title screen opened. Its intro animation uses ticks 1 to 14, and from 16
     * keys are accepted and the prompt blinks.
     */
    private int titleTick = 0;
    /**
     * Choice on the delete prompt. When true the highlight sits behind the upper option, and
     * confirming wipes the save.
     */
    private boolean yesChosen = false;
    /**
     * Set when a new game is confirmed over an existing save. While it is set, the menu builders
     * and the start submenu treat the save as absent; entering the delete prompt clears it.
     */
    public static boolean freshStart = false;
    /**
     * Saved game bytes: 0 map, 1 stage, 2 hero level, 3 experience, 4 and 5 the first two stats, 6
     * health, 7 and 8 stats three and four, 9 bonus flag, 10 form, 11 savedFlag.
     */
    private static byte[] saveData;
    /**
     * Top of the sliding purchase panel. It starts at 320, just below the screen, and rises 5 per
     * frame until it reaches 15.
     */
    private int scrollPos = 320;
    /**
     * Last scrollPos while the purchase panel slides; the purchase text is drawn at this y.
     */
    private int scrollPosSaved = 0;
    /**
     * Frames since the purchase panel stopped, capped at 50. Keys and icons on that screen need it
     * above 0.
     */
    private int waitTick = 0;
    /**
     * Purchase countdown in frames. It rests at 80 and counts down while sendingActive is set,
     * shown as sendCountdown / 10, so from 8 down to 0.
     */
    private int sendCountdown;
    /**
     * True from a confirm on the last purchase page until that countdown is resolved.
     */
    private boolean sendingActive;
    /**
     * Result of the last StringChecks.matches test; a true value makes the running countdown count
     * as a success.
     */
    private static boolean sendOk;
    /**
     * Successful purchase steps so far, kept in the "zhuce" record. Starting or continuing a game
     * needs it to equal GameData.smsCounts[3].
     */
    private static int sentCount = 0;
    /**
     * Snapshot of sentCount shown on the countdown view.
     */
    private int currentCount = 0;
    /**
     * Set when sentCount reaches the required count. The main menu then shows a banner until the
     * next key.
     */
    private boolean registered = false;
    /**
     * Purchase sentence with the required count and the price per message, rebuilt each time the
     * purchase screen is entered.
     */
    public static String confirmText;
    /**
     * Copy of hasUrl taken on main-menu entry. It decides whether the link entry counts when
     * menuIndex is mapped to screens and title rows.
     */
    private static boolean urlMode = false;
    /**
     * Frames a main-menu step key has been held; keyHeld is dropped after 10.
     */
    private int holdTick = 0;
    /**
     * Left edge of the menu labels.
     */
    private int itemX = 125;
    /**
     * Top of the menu label. Drawing code retunes it per entry by a few pixels so rows whose
     * artwork sits differently line up.
     */
    private int itemY = 50;
    /**
     * Row chosen on the start submenu, 0 or 1.
     */
    public int menuSel = 0;
    /**
     * Set when the training row is confirmed; cleared on entering the start submenu and on backing
     * out of it.
     */
    public static boolean newGameFlag = false;
    /**
     * Left edge of the start submenu rows.
     */
    private int listX = 117;
    /**
     * Top of the first start submenu row; the second row is 35 pixels lower.
     */
    private int listY = 30;
    /**
     * True from a step key on the main menu until any release or 10 frames. It selects frame1Anim
     * and the sliding label drawing.
     */
    private boolean keyHeld = false;
    /**
     * Set with keyHeld when the main menu steps back; any release clears it.
     */
    private boolean upHeld = false;
    /**
     * Set with keyHeld when the main menu steps forward; any release clears it.
     */
    private boolean downHeld = false;
    /**
     * Byte 11 of the saved game, carried over when resetSavedGame rewrites the record.
     */
    public static byte savedFlag = 0;
    /**
     * Zero-based stage shown on the stage page; confirming starts the game at selectedStage + 1.
     */
    private static int selectedStage = 0;
    public Image highlightImage;
    /**
     * Request to flash the upper arrow half. leftTick limits it to 5 frames.
     */
    public boolean showLeft = false;
    /**
     * Request to flash the lower arrow half. rightTick limits it to 5 frames.
     */
    public boolean showRight = false;
    private boolean hasUrl;
    private String url;
    /**
     * Image resource names for the splash screen, shown one every 30 frames in list order.
     */
    private String[] logoLines;
    /**
     * Set from the config's "control=" value. When true, a suffix is added to sendKey before it is
     * compared with sendCode.
     */
    public static boolean useSmsControl;
    public static String sendCode;
    public static String sendKey;
    public static String sendNote;
    public static int sendPrice;
    private static String aboutText;

    /**
     * Parses the resources into static tables, then sets up the font, the music player and the
     * first screen. The config is read last, and loading step 3 later needs its sendPrice. An
     * exception from any loader ends the remaining loaders, but construction still carries on.
     */
    public GameCanvas(Main m, Display d) {
        try {
            this.loadTexts();
            this.loadSprites();
            this.loadStage1Layout();
            this.loadEnemyXData();
            this.loadSettings();
            this.loadEnemyYData();
            this.loadStage2Layout();
            this.loadDialogue1();
            this.loadDialogue2();
            this.loadMap1Layout();
            this.loadStageList();
            this.loadServerConfig();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.midlet = m;
        // state -1 against nextState -2 makes the first paint run the splash entry setup.
        state = -1;
        nextState = -2;
        this.keyCount = 0;
        // Room for 8 releases between frames; keyReleased drops any beyond that.
        this.keyQueue = new int[8];
        // One small proportional font serves as both font and smallFont.
        smallFont = font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        fontHeight = font.getHeight();
        // Row height never goes below 20: a font 14 high gives 20, a font 22 high gives 24.
        lineHeight = (byte) Math.max(20, fontHeight + 2);
        font.getHeight();
        imageLoader = new ImageLoader();
        gameStarted = false;
        messageBox = new MessageBox();
        messageBox.setFont(font);
        new Config();
        musicState = 0;
        trackId = 1;
        soundManager = new MidiPlayer();
        // A successful prepare marks the player as ready (2), so the first updateSound(1) can
        // start it.
        if (soundManager.prepare(trackId, 0)) {
            musicState = 2;
        }
        this.menuIndex = 0;
        // Full-screen mode. All drawing assumes a 240x320 area, and paint blacks out anything
        // beyond it.
        this.setFullScreenMode(true);
        font.stringWidth("是");
        font.stringWidth("否");
        font.getHeight();
        // The loading bar's image is loaded here because the loading screen runs before any screen
        // entry loads images.
        barImage = imageLoader.load("JD");
        new Random();
        Runtime.getRuntime();
        // Both flags are set before run starts looping, so the first frames are not skipped.
        this.running = true;
        this.paused = false;
    }

    // Per-frame logic of the current screen; state -7 is the running game.
    private void update() {
        // The counter wraps after 2520. paint also resets it on every screen change, so per-screen
        // timing starts from 0.
        if (frameCount < 2520) {
            frameCount++;
        } else {
            frameCount = 0;
        }
        switch (state) {
            // Menu-like screens only keep the music going. updateSound(1) starts playback when
            // sound is on and the player is not already playing.
            case -20:
                updateSound((byte) 1);
                return;
            case -17:
                updateSound((byte) 1);
                return;
            case -13:
                updateSound((byte) 1);
                return;
            // Exit prompt: nothing advances per frame.
            case -9:
                return;
            // Game screen: all per-frame logic belongs to the engine.
            case -7:
                game.update();
                return;
            case -6:
                // The held-key slide ends after 10 frames even if the key stays down. A release
                // ends it sooner, because keyReleased clears keyHeld.
                updateSound((byte) 1);
                if (keyHeld) {
                    holdTick++;
                    if (holdTick == 10) {
                        holdTick = 0;
                        keyHeld = false;
                    }
                }
                return;
            case -5:
                updateSound((byte) 1);
                return;
            case -4:
                // The check comes before the step: on the frame introStep reaches 8 nothing is
                // loaded, and the next frame requests the title screen.
                if (introStep > 7) {
                    nextState = -5;
                }
                // One step per frame keeps each frame's work small. Only steps 3 to 6 do work;
                // steps 1, 2, 7 and 8 just advance the bar.
                if (introStep <= 7) {
                    introStep++;
                    switch (introStep) {
                        case 3:
                            // Step 3 parses the purchase tables from a.txt. Each marker starts a
                            // block and resets index, and '#' ends the block.
                            textA = new ResourceReader().readText("/a.txt");
                            String[] textB = Animation.split(this.textA, "|");
                            int index = 0;
                            for (int i = 0; i < textB.length; i++) {
                                if (textB[i].equals("SMS_type_count")) {
                                    section = 1;
                                    index = 0;
                                } else if (textB[i].equals("SMS_type_number")) {
                                    section = 2;
                                    index = 0;
                                } else if (textB[i].equals("SMS_content")) {
                                    section = 3;
                                    index = 0;
                                } else if (textB[i].equals("SMS_phonenumber")) {
                                    section = 4;
                                    index = 0;
                                } else if (textB[i].equals("Buyinformation_word")) {
                                    section = 5;
                                    index = 0;
                                } else if (!textB[i].endsWith("SMS_successget")) {
                                    if (textB[i].equals("#")) {
                                        section = 1000;
                                    } else {
                                        if (section == 1) {
                                            // The count block allocates all five per-type arrays,
                                            // so it must come before the other purchase blocks in
                                            // the file.
                                            GameData.smsTypeCount = Integer.parseInt(textB[i].trim());
                                            GameData.smsCounts = new int[GameData.smsTypeCount];
                                            GameData.smsContents = new String[GameData.smsTypeCount];
                                            GameData.smsNumbers = new String[GameData.smsTypeCount];
                                            GameData.buyInfoTexts = new String[GameData.smsTypeCount];
                                            GameData.smsSuccessTexts = new String[GameData.smsTypeCount];
                                        }
                                        if (section == 2) {
                                            GameData.smsCounts[index] = Integer.parseInt(textB[i].trim());
                                            // With sendPrice 1 each count is doubled by the shift:
                                            // a listed 3 becomes 6.
                                            if (sendPrice == 1) {
                                                GameData.smsCounts[index] = GameData.smsCounts[index] << 1;
                                            }
                                            index++;
                                        }
                                        if (section == 3) {
                                            GameData.smsContents[index] = textB[i].trim();
                                            index++;
                                        }
                                        if (section == 4) {
                                            GameData.smsNumbers[index] = textB[i].trim();
                                            index++;
                                        }
                                        if (section == 5) {
                                            GameData.buyInfoTexts[index] = textB[i].trim();
                                            index++;
                                        }
                                        if (section == 6) {
                                            GameData.smsSuccessTexts[index] = textB[i].trim();
                                            index++;
                                        }
                                    }
                                } else {
                                    section = 6;
                                    index = 0;
                                }
                            }
                            // Menu images are loaded during loading so the main menu can open
                            // without reloading them.
                            this.menuBackground = imageLoader.load("MenuBG");
                            this.menuNameImage = imageLoader.load("Menuname1");
                            return;
                        case 4:
                            this.titleImage = imageLoader.load("Menuname2");
                            this.frame1Anim = new Animation("/Menukuang1.ani");
                            return;
                        case 5:
                            this.frame2Anim = new Animation("/Menukuang2.ani");
                            scrollImage = imageLoader.load("ui12");
                            // The progress store is opened and sentCount restored before the menu
                            // decides whether Start opens the purchase screen.
                            saveStore = new SaveStore();
                            loadProgress(1);
                            panelImage = imageLoader.load("ui13");
                            itemY = 50;
                            // Without a saved game, or after a new game was begun, the menu has no
                            // Continue entry (row 3). hasUrl inserts row 8 for the link screen.
                            saveData = new byte[12];
                            if (infoStore.read(1) == null || freshStart) {
                                if (hasUrl) {
                                    GameText.menuOrder = new byte[]{0, 4, 8, 7, 5, 6};
                                    return;
                                }
                                GameText.menuOrder = new byte[]{0, 4, 7, 5, 6};
                                return;
                            }
                            // The saved-game record is read once to test it exists and again to
                            // keep it; byte 11 is kept aside as savedFlag.
                            saveData = infoStore.read(1);
                            savedFlag = saveData[11];
                            if (hasUrl) {
                                GameText.menuOrder = new byte[]{3, 0, 4, 8, 7, 5, 6};
                                return;
                            } else {
                                GameText.menuOrder = new byte[]{3, 0, 4, 7, 5, 6};
                                return;
                            }
                        case 6:
                            pressKeyImage = imageLoader.load("pressanykey");
                            this.titleBg = imageLoader.load("Title1");
                            this.introImage = imageLoader.load("FM4");
                            return;
                        default:
                            return;
                    }
                }
                return;
            case -3:
                // Sound prompt: transitionTimer counts down to 0, and that unlocks the prompt's
                // keys.
                if (transitionTimer > 0) {
                    transitionTimer--;
                }
                return;
            case -2:
                // Every 30 frames, starting at 0, the next logo replaces the previous one. With
                // two names, logo 0 shows at frame 0 and logo 1 at frame 30; at frame 60 index 2
                // is past the list, splashImage stays null, and the sound prompt is requested.
                if (transitionTimer % 30 == 0) {
                    if (splashImage != null) {
                        splashImage = null;
                    }
                    try {
                        if (transitionTimer / 30 < logoLines.length) {
                            splashImage = Image.createImage(logoLines[transitionTimer / 30]);
                        }
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                    if (splashImage == null) {
                        nextState = -3;
                    }
                }
                transitionTimer++;
                return;
            case 1:
                updateSound((byte) 1);
                return;
            case 2:
                // Sound is switched on here whenever the level is above 0, so the music resumes
                // while the player is still on the sound screen.
                if (soundLevel > 0) {
                    soundOn = true;
                }
                updateSound((byte) 1);
                return;
            case 4:
                updateSound((byte) 1);
                return;
            case 76:
                updateSound((byte) 1);
                // Runs only between a confirm and the end of its countdown. currentCount feeds the
                // countdown view.
                if (sendingActive) {
                    currentCount = sentCount;
                    if (sendCountdown > 0) {
                        sendCountdown--;
                        // A step that did not match aborts at once while messages are still
                        // missing. The screen returns to idle with the countdown back at 80, ready
                        // for another try.
                        if (sentCount < GameData.smsCounts[3] && !sendOk) {
                            messageBox.setText("购买失败！你还需要发送" + (GameData.smsCounts[3] - sentCount) + "条");
                            messageBox.setColor(0xffffff);
                            cursor = 0;
                            sendingActive = false;
                            sendCountdown = 80;
                            return;
                        }
                        return;
                    }
                    // When the countdown ends after a match, a completed count unlocks the game
                    // and returns to the menu with the banner. Otherwise the text asks for the
                    // next message: with 2 required, the first match gives sentCount 1, and after
                    // 80 frames the text reports 1 sent and asks for number 2.
                    if (sendCountdown <= 0) {
                        if (sendOk) {
                            if (sentCount == GameData.smsCounts[3]) {
                                registered = true;
                                nextState = -6;
                            } else {
                                messageBox.setText(String.valueOf(GameData.buyInfoTexts[3]) + "%n%" + confirmText + "%n%" + "您已发送" + sentCount + "条，点击发送第" + (sentCount + 1) + "条。%n%" + sendNote);
                                messageBox.setColor(0xffffff);
                                cursor = 0;
                                sendingActive = false;
                                sendCountdown = 80;
                            }
                            // sentCount is saved after each resolved countdown, whatever the
                            // outcome.
                            saveProgress(1);
                            return;
                        }
                        // After a countdown without a match, the failure text with the remaining
                        // count is shown, the screen returns to idle, and the count is saved.
                        messageBox.setText("购买失败！你还需要发送" + (GameData.smsCounts[3] - sentCount) + "条");
                        messageBox.setColor(0xffffff);
                        cursor = 0;
                        sendingActive = false;
                        sendCountdown = 80;
                        saveProgress(1);
                    }
                }
                return;
            default:
                return;
        }
    }

    /**
     * Each frame: apply the last key to the current screen, switch screens if one was requested,
     * run update, then draw. Keys are handled before the switch, so a key always acts on the
     * screen that was visible when it was pressed.
     */
    protected final void paint(Graphics g) {
        // The pause screen replaces everything until key code 10 clears pauseState in keyPressed.
        // No update runs meanwhile, so neither menus nor the game advance.
        if (pauseState == 1) {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            g.setColor(0xffffff);
            g.drawString("请按左软键继续", 120, 150, Graphics.HCENTER | Graphics.TOP);
            return;
        }
        // Restarts dispatch of the release queue for this frame.
        keyIndex = 0;
        switch (state) {
            case -20:
                // Start submenu: codes 2 and 8 each toggle between the two rows, wrapping at both
                // ends.
                if (pendingKey >= 0) {
                    switch (pendingKey) {
                        case 2:
                            menuSel--;
                            if (menuSel < 0) {
                                menuSel = 1;
                                break;
                            }
                            break;
                        case 5:
                        case 10:
                            switch (menuSel) {
                                case 0:
                                    // Row 0 opens the training screen.
                                    newGameFlag = true;
                                    nextState = -17;
                                    break;
                                case 1:
                                    newGameFlag = false;
                                    // Row 1 with no save, or after a new game was begun, loads map
                                    // 1's object lists and starts at map 0, stage 1. With a save
                                    // it asks first whether to delete it.
                                    if (infoStore.read(1) == null || freshStart) {
                                        GameEngine.mapId = 0;
                                        GameEngine.stage = 1;
                                        loadMap1Cabinets();
                                        loadMap1Chairs();
                                        loadMap1Balls();
                                        loadMap1Tables();
                                        loadMap1Pillars();
                                        nextState = -7;
                                        break;
                                    }
                                    nextState = -19;
                                    break;
                            }
                            break;
                        case 8:
                            menuSel++;
                            if (menuSel > 1) {
                                menuSel = 0;
                                break;
                            }
                            break;
                        // Code 11 backs out to the main menu.
                        case 11:
                            newGameFlag = false;
                            nextState = -6;
                            break;
                    }
                }
                break;
            // Delete prompt: codes 2 and 8 flip the choice. Confirming yes wipes the saved game
            // and resets lives to 3, score to 0 and the engine's progress, then starts at map 0,
            // stage 1.
            case -19:
                if (pendingKey >= 0) {
                    switch (pendingKey) {
                        case 2:
                            yesChosen = !yesChosen;
                            break;
                        case 5:
                        case 10:
                            if (yesChosen) {
                                // freshStart makes the menu hide Continue until the prompt is
                                // entered again.
                                freshStart = true;
                                resetSavedGame();
                                GameEngine.mapId = 0;
                                GameEngine.stage = 1;
                                GameEngine.lives = 3;
                                GameData.score = 0;
                                GameEngine.saveStore = new SaveStore();
                                GameEngine.resetProgress(1);
                                loadMap1Cabinets();
                                loadMap1Chairs();
                                loadMap1Balls();
                                loadMap1Tables();
                                loadMap1Pillars();
                                nextState = -7;
                                break;
                            }
                            // Choosing no returns to the main menu and leaves the save untouched.
                            nextState = -6;
                            break;
                        case 8:
                            yesChosen = !yesChosen;
                            break;
                        case 11:
                            // Back returns to the start submenu and resets the choice, so the
                            // prompt always opens with the lower option highlighted.
                            nextState = -20;
                            yesChosen = false;
                            break;
                    }
                }
                break;
            case -17:
                if (pendingKey >= 0) {
                    switch (pendingKey) {
                        case 5:
                        case 10:
                            // Training runs on map 9 with stage 0; hideNotify treats stage 0
                            // differently when the game is hidden.
                            GameEngine.mapId = 9;
                            GameEngine.stage = 0;
                            nextState = -7;
                            break;
                        case 11:
                            nextState = -20;
                            break;
                    }
                }
                break;
            case -13:
                // Stage page: codes 2 and 8 step through the description pages without wrapping.
                if (pendingKey >= 0) {
                    switch (pendingKey) {
                        case 2:
                            if (cursor > 0) {
                                cursor--;
                                break;
                            }
                            break;
                        case 5:
                        case 10:
                            // The game starts at the stage shown, one past the zero-based index.
                            GameEngine.stage = selectedStage + 1;
                            nextState = -7;
                            break;
                        case 8:
                            if (cursor < messageBox.pageCount() - 1) {
                                cursor++;
                                break;
                            }
                            break;
                        case 11:
                            nextState = -6;
                            break;
                    }
                }
                break;
            case -9:
                if (pendingKey >= 0) {
                    switch (pendingKey) {
                        // Only code 10 quits here; code 5 does nothing on this screen.
                        case 10:
                            running = false;
                            midlet.destroyApp(true);
                            break;
                        case 11:
                            nextState = -6;
                            break;
                    }
                }
                break;
            case -7:
                // Game screen: the press goes straight to the engine, then every release queued
                // since the last frame, in order.
                if (pendingKey >= 0) {
                    game.keyPressed(pendingKey);
                }
                while (keyIndex < this.keyCount) {
                    game.keyReleased(this.keyQueue[keyIndex++]);
                }
                break;
            case -6:
                if (pendingKey >= 0) {
                    // The first key after a completed purchase only dismisses the success banner.
                    if (registered) {
                        registered = false;
                        break;
                    }
                    switch (pendingKey) {
                        case 2:
                            // Stepping back wraps to the last entry. keyHeld and upHeld start the
                            // sliding label animation.
                            keyHeld = true;
                            upHeld = true;
                            menuIndex--;
                            if (menuIndex < 0) {
                                menuIndex = (byte) (GameText.menuOrder.length - 1);
                                break;
                            }
                            break;
                        case 5:
                        case 10:
                            // True when the menu has no Continue entry: 5 entries without the
                            // link, or 6 with it. Then index 0 is Start and 1 is sound; the link
                            // entry, when present, sits at 2 and moves help, about and exit down
                            // one place.
                            if ((GameText.menuOrder.length != 6 || urlMode) && (GameText.menuOrder.length != 7 || !urlMode)) {
                                switch (menuIndex) {
                                    case 0:
                                        nextState = -20;
                                        // Start is gated: until sentCount equals the required
                                        // count, it opens the purchase screen instead of the start
                                        // submenu.
                                        if (sentCount != GameData.smsCounts[3]) {
                                            nextState = 76;
                                            break;
                                        }
                                        break;
                                    case 1:
                                        nextState = 2;
                                        break;
                                    case 2:
                                        if (urlMode) {
                                            nextState = 77;
                                            break;
                                        } else {
                                            nextState = 1;
                                            break;
                                        }
                                    case 3:
                                        if (urlMode) {
                                            nextState = 1;
                                            break;
                                        } else {
                                            nextState = 4;
                                            break;
                                        }
                                    case 4:
                                        if (urlMode) {
                                            nextState = 4;
                                            break;
                                        }
                                        nextState = -9;
                                        break;
                                    case 5:
                                        nextState = -9;
                                        break;
                                }
                            } else {
                                // With a save, index 0 is Continue and every other entry moves
                                // down one place.
                                switch (menuIndex) {
                                    case 0:
                                        // Continue is gated in the same way as Start.
                                        if (sentCount != GameData.smsCounts[3]) {
                                            nextState = 76;
                                            break;
                                        } else {
                                            // Restores the hero and the position from the 12-byte
                                            // record, then shows the stage page for the saved
                                            // stage.
                                            GameEngine.mapId = saveData[0];
                                            GameEngine.stage = saveData[1];
                                            GameEngine.heroLevel = saveData[2];
                                            GameEngine.heroExperience = saveData[3];
                                            GameEngine.heroStats[0] = saveData[4];
                                            GameEngine.heroStats[1] = saveData[5];
                                            GameEngine.heroHealth = saveData[6];
                                            GameEngine.heroStats[3] = saveData[7];
                                            GameEngine.heroStats[4] = saveData[8];
                                            // Byte 9 above 0 sets the bonus flag, and anything
                                            // else clears it.
                                            if (saveData[9] > 0) {
                                                GameEngine.bonusUnlocked = true;
                                            } else {
                                                GameEngine.bonusUnlocked = false;
                                            }
                                            GameEngine.heroForm = saveData[10];
                                            selectedStage = GameEngine.stage - 1;
                                            nextState = -13;
                                            break;
                                        }
                                    case 1:
                                        nextState = -20;
                                        if (sentCount != GameData.smsCounts[3]) {
                                            nextState = 76;
                                            break;
                                        }
                                        break;
                                    case 2:
                                        nextState = 2;
                                        break;
                                    case 3:
                                        if (urlMode) {
                                            nextState = 77;
                                            break;
                                        } else {
                                            nextState = 1;
                                            break;
                                        }
                                    case 4:
                                        if (urlMode) {
                                            nextState = 1;
                                            break;
                                        } else {
                                            nextState = 4;
                                            break;
                                        }
                                    case 5:
                                        if (urlMode) {
                                            nextState = 4;
                                            break;
                                        }
                                        nextState = -9;
                                        break;
                                    case 6:
                                        nextState = -9;
                                        break;
                                }
                            }
                            break;
                        case 8:
                            keyHeld = true;
                            downHeld = true;
                            menuIndex++;
                            // Stepping forward wraps to entry 0.
                            if (menuIndex > GameText.menuOrder.length - 1) {
                                menuIndex = 0;
                                break;
                            }
                            break;
                    }
                }
                break;
            case -5:
                // The title ignores keys until its intro animation ends at titleTick 16.
                if (pendingKey >= 0 && titleTick >= 16) {
                    nextState = -6;
                }
                break;
            case -3:
                if (pendingKey >= 0) {
                    // Sound prompt: keys work only once the countdown is 0. Code 4 picks yes, code
                    // 6 picks no, and confirm moves on to loading.
                    if (transitionTimer == 0) {
                        switch (pendingKey) {
                            case 4:
                                if (!soundOn) {
                                    soundOn = true;
                                    break;
                                }
                                break;
                            case 5:
                            case 10:
                                nextState = -4;
                                break;
                            case 6:
                                if (soundOn) {
                                    soundOn = false;
                                    break;
                                }
                                break;
                        }
                    }
                }
                break;
            case -2:
                if (pendingKey >= 0 && transitionTimer == 0) {
                    nextState = -3;
                }
                break;
            case 1:
                // Help: codes 2 and 8 page with wraparound when there is more than one page. The
                // tick resets restart the arrow flash.
                if (pendingKey >= 0) {
                    switch (pendingKey) {
                        case 2:
                            leftTick = 0;
                            showRight = false;
                            showLeft = true;
                            if (messageBox.pageCount() > 1) {
                                cursor--;
                                if (cursor < 0) {
                                    cursor = messageBox.pageCount() - 1;
                                    break;
                                }
                            }
                            break;
                        case 8:
                            rightTick = 0;
                            showLeft = false;
                            showRight = true;
                            if (messageBox.pageCount() > 1) {
                                cursor++;
                                if (cursor > messageBox.pageCount() - 1) {
                                    cursor = 0;
                                    break;
                                }
                            }
                            break;
                        // Back returns to the game's own menu when a game exists; otherwise it
                        // returns to the main menu.
                        case 11:
                            if (!gameStarted) {
                                nextState = -6;
                                break;
                            } else {
                                nextState = -7;
                                game.pendingState = GameEngine.MENU;
                                break;
                            }
                    }
                }
                break;
            case 2:
                if (pendingKey >= 0) {
                    switch (pendingKey) {
                        case 2:
                            leftTick = 0;
                            showRight = false;
                            showLeft = true;
                            hintLeft = true;
                            hintRight = false;
                            // Each press moves the level 2 steps, clamped to 0..10: 6 becomes 8,
                            // and 10 stays 10.
                            soundLevel = (byte) (soundLevel + 2);
                            if (soundLevel >= 10) {
                                soundLevel = 10;
                            }
                            soundManager.setVolume(soundLevel);
                            break;
                        case 8:
                            rightTick = 0;
                            showRight = true;
                            showLeft = false;
                            hintLeft = false;
                            hintRight = true;
                            soundLevel = (byte) (soundLevel - 2);
                            if (soundLevel <= 0) {
                                soundLevel = 0;
                            }
                            soundManager.setVolume(soundLevel);
                            break;
                        case 10:
                        case 11:
                            // Confirm or back: a level above 0 turns sound on; 0 turns it off and
                            // stops any music playing. The level is written to settings record 1
                            // before the screen is left.
                            if (soundLevel > 0) {
                                soundOn = true;
                            } else {
                                soundOn = false;
                                if (musicState == 1) {
                                    musicState = 2;
                                    soundManager.stop();
                                }
                            }
                            settingsData[0] = soundLevel;
                            settingsStore.write(1, settingsData);
                            if (!gameStarted) {
                                nextState = -6;
                                break;
                            } else {
                                nextState = -7;
                                game.pendingState = GameEngine.MENU;
                                break;
                            }
                    }
                }
                break;
            case 4:
                if (pendingKey >= 0) {
                    switch (pendingKey) {
                        case 2:
                            leftTick = 0;
                            showRight = false;
                            showLeft = true;
                            if (messageBox.pageCount() > 1) {
                                cursor--;
                                if (cursor < 0) {
                                    cursor = messageBox.pageCount() - 1;
                                    break;
                                }
                            }
                            break;
                        case 8:
                            rightTick = 0;
                            showLeft = false;
                            showRight = true;
                            if (messageBox.pageCount() > 1) {
                                cursor++;
                                if (cursor > messageBox.pageCount() - 1) {
                                    cursor = 0;
                                    break;
                                }
                            }
                            break;
                        case 11:
                            nextState = -6;
                            break;
                    }
                }
                break;
            case 76:
                if (pendingKey >= 0) {
                    // Purchase keys work only after the panel has stopped sliding, that is once
                    // waitTick is above 0.
                    if (waitTick > 0) {
                        switch (pendingKey) {
                            case 2:
                                // Paging is clamped at both ends, and the arrow flash fires only
                                // when the page actually changed.
                                cursor--;
                                if (cursor < 0) {
                                    cursor = 0;
                                    break;
                                } else {
                                    leftTick = 0;
                                    showRight = false;
                                    showLeft = true;
                                    break;
                                }
                            case 8:
                                cursor++;
                                if (cursor > messageBox.pageCount() - 1) {
                                    cursor = (byte) (messageBox.pageCount() - 1);
                                    break;
                                } else {
                                    rightTick = 0;
                                    showRight = true;
                                    showLeft = false;
                                    break;
                                }
                            case 10:
                                // Confirm works only on the last page and only when idle. A match
                                // counts one message and saves it at once, before the countdown
                                // starts.
                                if (cursor == messageBox.pageCount() - 1) {
                                    cursor = (byte) (messageBox.pageCount() - 1);
                                    if (!sendingActive) {
                                        sendingActive = true;
                                        if (sentCount < GameData.smsCounts[3] && sendCountdown == 80) {
                                            // With useSmsControl, a fixed suffix is added to
                                            // sendKey before the comparison with sendCode.
                                            sendOk = (useSmsControl ? StringChecks.matches(String.valueOf(sendKey) + "##1801", sendCode) : StringChecks.matches(sendKey, sendCode));
                                            if (sendOk) {
                                                sentCount++;
                                                saveProgress(1);
                                            }
                                        }
                                    }
                                }
                                break;
                            case 11:
                                // Back is refused while a countdown runs.
                                if (!sendingActive) {
                                    nextState = -6;
                                    break;
                                }
                                break;
                        }
                    }
                }
                break;
            case 77:
                if (pendingKey >= 0) {
                    handleMoreGamesKey(pendingKey);
                }
                break;
        }
        // Inputs are cleared so each press and release is handled in exactly one frame.
        this.keyCount = 0;
        this.pendingKey = -1;
        // Leaving a screen drops its image references, so their memory can be reclaimed before the
        // next screen loads its own.
        if (nextState != state) {
            switch (state) {
                case -20:
                    menuBackground = null;
                    menuItemSel = null;
                    menuItemBg = null;
                    menuNameImage = null;
                    titleImage = null;
                    scrollImage = null;
                    break;
                case -19:
                    iconConfirm = null;
                    iconBack = null;
                    this.highlightImage = null;
                    break;
                case -17:
                    this.itemBackground = null;
                    scrollImage = null;
                    iconArrows = null;
                    iconArrowsLit = null;
                    iconConfirm = null;
                    iconBack = null;
                    break;
                case -13:
                    this.q1Image = null;
                    this.q2Image = null;
                    this.q3Image = null;
                    this.q4Image = null;
                    this.itemBackground = null;
                    iconConfirm = null;
                    iconBack = null;
                    // Leaving the stage page prepares the track again with argument 0, replacing
                    // the 6 used on entry.
                    if (soundManager.prepare(trackId, 0)) {
                        musicState = 2;
                        break;
                    }
                    break;
                case -9:
                    this.itemBackground = null;
                    menuNameImage = null;
                    titleImage = null;
                    iconArrows = null;
                    iconArrowsLit = null;
                    iconConfirm = null;
                    iconBack = null;
                    break;
                case -6:
                    menuBackground = null;
                    frame1Anim = null;
                    frame2Anim = null;
                    menuNameImage = null;
                    titleImage = null;
                    scrollImage = null;
                    this.itemBackground = null;
                    panelImage = null;
                    break;
                case -5:
                    introImage = null;
                    titleBg = null;
                    pressKeyImage = null;
                    break;
                case -3:
                    // Leaving the sound prompt opens settings. A missing record 1 is created with
                    // level 6 if yes was chosen, or 0. An existing record is used when sound is
                    // on, with a stored 0 raised to 6; choosing no always stores 0.
                    settingsStore = new SaveStore("GameName");
                    settingsData = settingsStore.read(1);
                    if (settingsData == null) {
                        settingsData = new byte[2];
                        if (soundOn) {
                            soundLevel = 6;
                        } else {
                            soundLevel = 0;
                        }
                        settingsData[0] = soundLevel;
                        settingsStore.write(1, settingsData);
                    } else if (soundOn) {
                        soundLevel = settingsData[0];
                        if (soundLevel == 0) {
                            soundLevel = 6;
                        }
                    } else {
                        soundLevel = 0;
                        settingsData[0] = soundLevel;
                        settingsStore.write(1, settingsData);
                    }
                    // Records 2 and 3 are created on first run. When record 3 already exists it
                    // replaces progressData.
                    byte[] record2 = settingsStore.read(2);
                    if (record2 == null) {
                        byte[] blankRecord = new byte[20];
                        settingsStore.write(2, blankRecord);
                    }
                    byte[] record3 = settingsStore.read(3);
                    if (record3 == null) {
                        settingsStore.write(3, progressData);
                    } else {
                        progressData = record3;
                    }
                    // The volume is applied here, before any screen starts playback.
                    soundManager.setVolume(soundLevel);
                    break;
                case -2:
                    splashImage = null;
                    break;
                case 1:
                    this.itemBackground = null;
                    menuNameImage = null;
                    titleImage = null;
                    break;
                case 2:
                    this.itemBackground = null;
                    menuNameImage = null;
                    titleImage = null;
                    this.s1Image = null;
                    this.s2Image = null;
                    this.music1Image = null;
                    this.music2Image = null;
                    break;
                case 4:
                    this.itemBackground = null;
                    menuNameImage = null;
                    titleImage = null;
                    iconArrows = null;
                    iconArrowsLit = null;
                    iconConfirm = null;
                    iconBack = null;
                    break;
                case 76:
                    panelImage = null;
                    menuBackground = null;
                    iconArrows = null;
                    iconArrowsLit = null;
                    iconConfirm = null;
                    iconBack = null;
                    break;
                case 77:
                    iconConfirm = null;
                    iconBack = null;
                    titleImage = null;
                    this.itemBackground = null;
                    break;
            }
        }
        // Each frame that targets the game while an engine exists calls resume, and returns from
        // help and sound pass through here too.
        if (nextState == -7 && gameStarted) {
            game.resume();
        }
        // Entering a screen restarts frameCount and loads only the images its drawing needs.
        if (nextState != state) {
            frameCount = 0;
            switch (nextState) {
                case -20:
                    newGameFlag = false;
                    scrollImage = imageLoader.load("ui12");
                    // Start submenu labels sit at y 32, unlike the main menu's 46 to 53.
                    itemY = 32;
                    menuBackground = imageLoader.load("MenuBG");
                    menuItemSel = imageLoader.load("Menu2kuang");
                    menuItemBg = imageLoader.load("Menu2kuang2");
                    menuNameImage = imageLoader.load("Menuname1");
                    titleImage = imageLoader.load("Menuname2");
                    break;
                case -19:
                    iconConfirm = imageLoader.load("tubiao3");
                    iconBack = imageLoader.load("tubiao4");
                    this.highlightImage = imageLoader.load("ui0");
                    // Entering the delete prompt clears freshStart, so the prompt works from the
                    // stored record again.
                    freshStart = false;
                    messageBox.setSize(170, 220);
                    messageBox.setText(GameText.deleteRecordTexts[0]);
                    messageBox.setColor(0xff0000);
                    cursor = 0;
                    break;
                case -17:
                    GameEngine.trainingStep = 0;
                    iconConfirm = imageLoader.load("tubiao3");
                    iconBack = imageLoader.load("tubiao4");
                    this.itemBackground = imageLoader.load("itemBG");
                    break;
                case -13:
                    iconConfirm = imageLoader.load("tubiao3");
                    iconBack = imageLoader.load("tubiao4");
                    this.itemBackground = imageLoader.load("itemBG");
                    this.q1Image = imageLoader.load("Q1");
                    this.q2Image = imageLoader.load("Q2");
                    this.q3Image = imageLoader.load("Q3");
                    this.q4Image = imageLoader.load("Q4");
                    messageBox.setFont(font);
                    messageBox.setSize(200, 50);
                    messageBox.setText(GameText.stageDescriptions[selectedStage]);
                    messageBox.setColor(0xffffff);
                    cursor = 0;
                    // The stage page prepares the track with argument 6.
                    if (soundManager.prepare(trackId, 6)) {
                        musicState = 2;
                        break;
                    }
                    break;
                case -9:
                    iconArrows = imageLoader.load("tubiao");
                    iconArrowsLit = imageLoader.load("tubiao_1");
                    iconConfirm = imageLoader.load("tubiao3");
                    iconBack = imageLoader.load("tubiao4");
                    menuNameImage = imageLoader.load("Menuname1");
                    titleImage = imageLoader.load("Menuname2");
                    this.itemBackground = imageLoader.load("itemBG");
                    break;
                case -7:
                    // Only the first entry builds the engine. Later entries keep it, including
                    // returns from help or sound opened from the engine's menu.
                    if (!gameStarted) {
                        if (game != null) {
                            game.dispose();
                            game = null;
                        }
                        game = new GameEngine(this);
                        game.init();
                        game.resume();
                        gameStarted = true;
                    }
                    break;
                case -6:
                    // Main-menu entry refreshes urlMode. If leaving another screen cleared
                    // menuBackground, it reloads all menu assets, restores sentCount and rebuilds
                    // menuOrder exactly as loading step 5 does.
                    urlMode = hasUrl;
                    if (panelImage == null) {
                        panelImage = imageLoader.load("ui13");
                    }
                    if (menuBackground == null) {
                        saveStore = new SaveStore();
                        loadProgress(1);
                        menuBackground = imageLoader.load("MenuBG");
                        menuNameImage = imageLoader.load("Menuname1");
                        titleImage = imageLoader.load("Menuname2");
                        frame1Anim = new Animation("/Menukuang1.ani");
                        frame2Anim = new Animation("/Menukuang2.ani");
                        scrollImage = imageLoader.load("ui12");
                        saveData = new byte[12];
                        if (infoStore.read(1) == null || freshStart) {
                            if (hasUrl) {
                                GameText.menuOrder = new byte[]{0, 4, 8, 7, 5, 6};
                                break;
                            } else {
                                GameText.menuOrder = new byte[]{0, 4, 7, 5, 6};
                                break;
                            }
                        } else {
                            saveData = infoStore.read(1);
                            savedFlag = saveData[11];
                            if (hasUrl) {
                                GameText.menuOrder = new byte[]{3, 0, 4, 8, 7, 5, 6};
                                break;
                            } else {
                                GameText.menuOrder = new byte[]{3, 0, 4, 7, 5, 6};
                                break;
                            }
                        }
                    }
                    break;
                case -5:
                    trackId = 1;
                    if (soundManager.prepare(trackId, 0)) {
                        musicState = 2;
                        break;
                    }
                    break;
                case -4:
                    // Restarts loading at step 0, so the bar begins empty.
                    introStep = 0;
                    break;
                case -3:
                    if (state != -10) {
                        // Entering the sound prompt preselects yes and clears the countdown, so
                        // its keys work at once.
                        transitionTimer = 0;
                        soundOn = true;
                        break;
                    }
                    break;
                case -2:
                    if (state != -10) {
                        transitionTimer = 0;
                    }
                    splashImage = null;
                    break;
                case 1:
                    iconArrows = imageLoader.load("tubiao");
                    iconArrowsLit = imageLoader.load("tubiao_1");
                    iconConfirm = imageLoader.load("tubiao3");
                    iconBack = imageLoader.load("tubiao4");
                    menuNameImage = imageLoader.load("Menuname1");
                    titleImage = imageLoader.load("Menuname2");
                    this.itemBackground = imageLoader.load("itemBG");
                    messageBox.setSize(170, 220);
                    messageBox.setText(GameText.helpText);
                    messageBox.setColor(0);
                    cursor = 0;
                    showLeft = false;
                    showRight = false;
                    break;
                case 2:
                    iconArrows = imageLoader.load("tubiao");
                    iconArrowsLit = imageLoader.load("tubiao_1");
                    iconConfirm = imageLoader.load("tubiao3");
                    iconBack = imageLoader.load("tubiao4");
                    this.itemBackground = imageLoader.load("itemBG");
                    this.s1Image = imageLoader.load("S1");
                    this.s2Image = imageLoader.load("S2");
                    this.music1Image = imageLoader.load("music1");
                    this.music2Image = imageLoader.load("music2");
                    menuNameImage = imageLoader.load("Menuname1");
                    titleImage = imageLoader.load("Menuname2");
                    break;
                case 4:
                    iconArrows = imageLoader.load("tubiao");
                    iconArrowsLit = imageLoader.load("tubiao_1");
                    iconConfirm = imageLoader.load("tubiao3");
                    iconBack = imageLoader.load("tubiao4");
                    menuNameImage = imageLoader.load("Menuname1");
                    titleImage = imageLoader.load("Menuname2");
                    this.itemBackground = imageLoader.load("itemBG");
                    messageBox.setSize(170, 220);
                    messageBox.setText(aboutText);
                    messageBox.setColor(0);
                    cursor = 0;
                    showLeft = false;
                    showRight = false;
                    break;
                case 76:
                    // Example: 4 required messages at price 2 give a sentence stating 4 messages
                    // at 2 per message.
                    confirmText = "您需要发送" + GameData.smsCounts[3] + "条短信，" + "资费" + sendPrice + "元/条。";
                    panelImage = imageLoader.load("ui13");
                    if (menuBackground == null) {
                        menuBackground = imageLoader.load("MenuBG");
                    }
                    iconArrows = imageLoader.load("tubiao");
                    iconArrowsLit = imageLoader.load("tubiao_1");
                    iconConfirm = imageLoader.load("tubiao3");
                    iconBack = imageLoader.load("tubiao4");
                    messageBox.setSize(170, 220);
                    // Partial progress adds a line with the remaining count: 4 required and 1 sent
                    // shows 3.
                    if (sentCount <= 0 || sentCount == GameData.smsCounts[3]) {
                        messageBox.setText(String.valueOf(GameData.buyInfoTexts[3]) + "%n%" + confirmText + "%n%" + sendNote);
                    } else {
                        messageBox.setText(String.valueOf(GameData.buyInfoTexts[3]) + "%n%" + confirmText + "%n%" + "你还需要发送" + (GameData.smsCounts[3] - sentCount) + "条" + "%n%" + sendNote);
                    }
                    messageBox.setColor(0xffffff);
                    cursor = 0;
                    // Each entry restarts the slide-in and resets the send state, while sentCount
                    // keeps its value.
                    scrollPos = 320;
                    sendOk = false;
                    sendCountdown = 80;
                    sendingActive = false;
                    currentCount = 0;
                    waitTick = 0;
                    break;
                case 77:
                    this.itemBackground = imageLoader.load("itemBG");
                    iconConfirm = imageLoader.load("tubiao3");
                    iconBack = imageLoader.load("tubiao4");
                    titleImage = imageLoader.load("Menuname2");
                    messageBox.setSize(170, 220);
                    messageBox.setText("是否确定访问更多游戏？");
                    messageBox.setColor(0);
                    cursor = 0;
                    break;
            }
            // update runs after the switch, so a newly entered screen gets its logic on its first
            // frame.
            state = nextState;
        }
        update();
        g.setColor(0);
        // The area right of x 240 and below y 320 is painted black on larger displays.
        g.fillRect(240, 0, this.getWidth() - 240, this.getHeight());
        g.fillRect(0, 320, this.getWidth(), this.getHeight() - 320);
        g.setFont(font);
        switch (state) {
            case -20:
                drawStartMenu(g);
                return;
            case -19:
                g.setClip(0, 0, 240, 320);
                drawBackground(g);
                g.setClip(0, 0, 240, 320);
                messageBox.draw(g, 33, 48, Graphics.HCENTER | Graphics.TOP, cursor, true);
                // The highlight sits behind the upper option at y 123 when yes is chosen, and
                // behind the lower one at y 183 otherwise. Both options are centred from their
                // string widths.
                if (yesChosen) {
                    DrawUtil.drawPanel(g, highlightImage, 10, 123, 220, 30);
                } else {
                    DrawUtil.drawPanel(g, highlightImage, 10, 183, 220, 30);
                }
                DrawUtil.drawText(g, GameText.deleteRecordTexts[1], (240 - font.stringWidth(GameText.deleteRecordTexts[1])) / 2, 130, 0, 0, 0xffffff);
                DrawUtil.drawText(g, GameText.deleteRecordTexts[2], (240 - font.stringWidth(GameText.deleteRecordTexts[2])) / 2, 190, 0, 0, 0xffffff);
                drawIcon(g, 15, 285, 1);
                drawIcon(g, 195, 290, 2);
                return;
            case -17:
                drawBackground(g);
                DrawUtil.drawText(g, "欢迎进入新游戏试炼场", 120, 160, Graphics.HCENTER | Graphics.TOP, 0xff0000, 0);
                drawIcon(g, 15, 285, 1);
                drawIcon(g, 195, 290, 2);
                return;
            case -13:
                drawStagePage(g);
                return;
            case -9:
                drawExit(g);
                return;
            case -7:
                game.paint(g);
                return;
            case -6:
                drawMainMenu(g);
                return;
            case -5:
                drawTitleScreen(g);
                return;
            case -4:
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                // Bar fill is (introStep - 1) * 30 until step 7, then the full 210: step 3 gives
                // 60 and step 1 gives 0.
                drawProgressBar(g, 210, introStep < 7 ? 0 + (introStep - 1) * 30 : 210, 15, 160);
                return;
            case -3:
                g.setFont(font);
                // While the countdown runs, black bands spaced 30 pixels per timer step sweep
                // across the screen. The prompt itself appears only at 0.
                if (transitionTimer > 0) {
                    int timer = transitionTimer;
                    g.setClip(0, 0, 240, 320);
                    g.setColor(0);
                    if (timer > 0) {
                        g.fillRect((11 - timer) * 30 + 11, 0, 7, 320);
                        g.fillRect((10 - timer) * 30 + 7, 0, 15, 320);
                        g.fillRect((9 - timer) * 30 + 3, 0, 22, 320);
                        g.fillRect((9 - timer) * 30 - 240, 0, 240, 320);
                    } else if (timer == 0) {
                        g.fillRect(0, 0, 240, 320);
                    } else if (timer < 0) {
                        g.fillRect((timer + 8) * 30, 0, 3, 320);
                        g.fillRect((timer + 9) * 30 - 3, 0, 11, 320);
                        g.fillRect((timer + 10) * 30 - 7, 0, 18, 320);
                        g.fillRect((timer + 11) * 30 - 11, 0, 251, 320);
                    }
                    return;
                }
                // Prompt: the chosen option is drawn in white and the other in grey.
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                g.setColor(0xffffff);
                g.drawString("是否打开声音？", 120, 152, Graphics.HCENTER | Graphics.BOTTOM);
                if (soundOn) {
                    g.drawString("是", 60, 168, Graphics.HCENTER | Graphics.TOP);
                    g.setColor(0x444444);
                    g.drawString("否", 180, 168, Graphics.HCENTER | Graphics.TOP);
                    return;
                } else {
                    g.drawString("否", 180, 168, Graphics.HCENTER | Graphics.TOP);
                    g.setColor(0x444444);
                    g.drawString("是", 60, 168, Graphics.HCENTER | Graphics.TOP);
                    return;
                }
            case -2:
                if (splashImage != null) {
                    g.setColor(16777215);
                    g.fillRect(0, 0, 240, 320);
                    // The logo is centred on white: 240 - w >> 1 parses as (240 - w) >> 1, since
                    // shift binds more loosely than minus.
                    g.drawImage(splashImage, 240 - splashImage.getWidth() >> 1, 320 - splashImage.getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
                    return;
                }
                return;
            case 1:
                drawBackground(g);
                // The title row comes from the help entry's position in menuOrder, which depends
                // on Continue and the link. Every layout gives row 7: with save and link,
                // {3,0,4,8,7,5,6}[4] is 7.
                g.setClip((240 - titleImage.getWidth()) / 2, 0, 240, 30);
                if ((GameText.menuOrder.length == 6 && !urlMode) || (GameText.menuOrder.length == 7 && urlMode)) {
                    if (urlMode) {
                        g.drawImage(titleImage, (240 - titleImage.getWidth()) / 2, 0 - GameText.menuOrder[4] * 30, 0);
                    } else {
                        g.drawImage(titleImage, (240 - titleImage.getWidth()) / 2, 0 - GameText.menuOrder[3] * 30, 0);
                    }
                } else if (urlMode) {
                    g.drawImage(titleImage, (240 - titleImage.getWidth()) / 2, 0 - GameText.menuOrder[3] * 30, 0);
                } else {
                    g.drawImage(titleImage, (240 - titleImage.getWidth()) / 2, 0 - GameText.menuOrder[2] * 30, 0);
                }
                g.setClip(0, 0, 240, 320);
                messageBox.draw(g, 33, 48, Graphics.HCENTER | Graphics.TOP, cursor, true);
                // The page counter "n / total" appears only for text with more than one page.
                if (messageBox.pageCount() > 1) {
                    DrawUtil.drawText(g, String.valueOf(this.cursor + 1) + " / " + messageBox.pageCount(), 120, 294 + (14 - smallFont.getHeight()) / 2 - 30, Graphics.HCENTER | Graphics.TOP, 0xffffff, 0);
                }
                // The arrow column is always drawn, with one half lit for 5 frames after a page
                // change.
                drawIcon(g, 210, 123, 3);
                if (showLeft && leftTick < 5) {
                    leftTick++;
                    drawIcon(g, 210, 123, 4);
                }
                if (showRight && rightTick < 5) {
                    rightTick++;
                    drawIcon(g, 210, 123, 7);
                }
                drawIcon(g, 195, 290, 2);
                return;
            case 2:
                drawSoundMenu(g);
                return;
            case 4:
                drawAbout(g);
                return;
            case 76:
                drawPurchase(g);
                return;
            case 77:
                drawMoreGames(g);
                return;
            default:
                return;
        }
    }

    /**
     * Maps the platform key code through KeyCodeMap and keeps only the latest, which paint
     * consumes on the next frame. While paused, only code 10 is accepted, and it is used up by
     * ending the pause.
     */
    public final void keyPressed(int keyCode) {
        if (pauseState == 1) {
            if (KeyCodeMap.mapKeyCode(keyCode) == 10) {
                pauseState = 0;
                return;
            }
            return;
        }
        pendingKey = KeyCodeMap.mapKeyCode(keyCode);
    }

    /**
     * Any release ends the main-menu slide. Releases are queued for the game screen, up to 8 per
     * frame, and further ones are dropped.
     */
    public final void keyReleased(int keyCode) {
        keyHeld = false;
        upHeld = false;
        downHeld = false;
        if (this.keyCount < 8) {
            this.keyQueue[this.keyCount++] = KeyCodeMap.mapKeyCode(keyCode);
        }
    }

    /**
     * Draws a clipped part of an icon sheet chosen by code: 3 the whole 24x74 arrow column, 4 and
     * 7 the upper and lower 37-pixel halves of the lit sheet, 1 confirm, 2 back, 5 and 6 the two
     * 40-pixel halves of iconWide, 8 and 9 halves of iconNarrow offset by 10. Other codes draw
     * nothing. The clip is left set, so callers reset it before full-screen drawing.
     */
    public static void drawIcon(Graphics g, int x, int y, int code) {
        if (code == 3) {
            g.setClip(x, y, 24, 74);
            g.drawImage(iconArrows, x, y, 0);
        }
        if (code == 4) {
            g.setClip(x, y, 24, 37);
            g.drawImage(iconArrowsLit, x, y, 0);
        }
        if (code == 7) {
            // Lower half: the clip moves down 37 while the image keeps its origin, which exposes
            // the lower half of the sheet.
            g.setClip(x, y + 37, 24, 37);
            g.drawImage(iconArrowsLit, x, y, 0);
        }
        if (code == 1) {
            g.setClip(x, y, 32, 30);
            g.drawImage(iconConfirm, x, y, 0);
        }
        if (code == 2) {
            g.setClip(x, y, 29, 24);
            g.drawImage(iconBack, x, y, 0);
        }
        if (code == 5) {
            g.setClip(x, y, 40, 25);
            g.drawImage(iconWide, x, y, 0);
        }
        if (code == 6) {
            g.setClip(x, y, 40, 25);
            // Right half: the image moves left 40 under the same clip.
            g.drawImage(iconWide, x - 40, y, 0);
        }
        if (code == 8) {
            g.setClip(x, y, 9, 13);
            g.drawImage(iconNarrow, x, y, 0);
        }
        if (code == 9) {
            g.setClip(x, y, 9, 13);
            g.drawImage(iconNarrow, x - 10, y, 0);
        }
    }

    /**
     * Draws one half of scrollImage anchored to the bottom edge at y 320. Side 2 draws the left
     * half at x; side 1 draws the right half at x 0 by shifting the image left by one half-width.
     * Other side values draw nothing.
     */
    private static void drawScrollBar(Graphics g, int left, int x, int bottom, byte side) {
        int barW = scrollImage.getWidth() / 2;
        if (side == 2) {
            g.setClip(x, 320 - scrollImage.getHeight(), barW, scrollImage.getHeight());
            g.drawImage(scrollImage, x, 320, Graphics.BOTTOM | Graphics.LEFT);
            return;
        }
        if (side == 1) {
            g.setClip(0, 320 - scrollImage.getHeight(), barW, scrollImage.getHeight());
            g.drawImage(scrollImage, 0 - barW, 320, Graphics.BOTTOM | Graphics.LEFT);
        }
    }

    /**
     * Fills GameData.stage1Layout from b.txt. Markers guanka1_1 to guanka1_10 choose rows 0 to 9,
     * the numbers that follow fill that row from column 0, and '#' ends the block. For example
     * "guanka1_3|5|7|#" sets row 2 to 5, 7.
     */
    private void loadStage1Layout() {
        textB = new ResourceReader().readText("/b.txt");
        String[] textB = Animation.split(this.textB, "|");
        int index = 0;
        for (int i = 0; i < textB.length; i++) {
            if (textB[i].equals("guanka1_1")) {
                section = 3;
                index = 0;
                subIndex = 0;
            } else if (textB[i].equals("guanka1_2")) {
                section = 4;
                index = 0;
                subIndex = 1;
            } else if (textB[i].equals("guanka1_3")) {
                section = 5;
                index = 0;
                subIndex = 2;
            } else if (textB[i].equals("guanka1_4")) {
                section = 6;
                index = 0;
                subIndex = 3;
            } else if (textB[i].equals("guanka1_5")) {
                section = 7;
                index = 0;
                subIndex = 4;
            } else if (textB[i].equals("guanka1_6")) {
                section = 8;
                index = 0;
                subIndex = 5;
            } else if (textB[i].equals("guanka1_7")) {
                section = 9;
                index = 0;
                subIndex = 6;
            } else if (textB[i].equals("guanka1_8")) {
                section = 10;
                index = 0;
                subIndex = 7;
            } else if (textB[i].equals("guanka1_9")) {
                section = 11;
                index = 0;
                subIndex = 8;
            } else if (textB[i].equals("guanka1_10")) {
                section = 12;
                index = 0;
                subIndex = 9;
            } else if (textB[i].equals("#")) {
                section = 1000;
            } else {
                // The loop is a range check: block ids 3 to 12 all store into stage1Layout at the
                // current row.
                for (int k = 3; k < 13; k++) {
                    if (section == k) {
                        // A non-numeric token throws NumberFormatException, which reaches the
                        // constructor's handler and skips the later loaders.
                        GameData.stage1Layout[subIndex][index] = Integer.parseInt(textB[i].trim());
                        index++;
                    }
                }
            }
        }
    }

    /**
     * Same token format as the stage 1 layout. Markers enemy_x_1 to enemy_x_10 fill rows 0 to 9 of
     * GameData.stage1EnemyX, using block ids 13 to 22.
     */
    private void loadEnemyXData() {
        textB = new ResourceReader().readText("/b.txt");
        String[] textB = Animation.split(this.textB, "|");
        int index = 0;
        for (int i = 0; i < textB.length; i++) {
            if (textB[i].equals("enemy_x_1")) {
                section = 13;
                index = 0;
                subIndex = 0;
            } else if (textB[i].equals("enemy_x_2")) {
                section = 14;
                index = 0;
                subIndex = 1;
            } else if (textB[i].equals("enemy_x_3")) {
                section = 15;
                index = 0;
                subIndex = 2;
            } else if (textB[i].equals("enemy_x_4")) {
                section = 16;
                index = 0;
                subIndex = 3;
            } else if (textB[i].equals("enemy_x_5")) {
                section = 17;
                index = 0;
                subIndex = 4;
            } else if (textB[i].equals("enemy_x_6")) {
                section = 18;
                index = 0;
                subIndex = 5;
            } else if (textB[i].equals("enemy_x_7")) {
                section = 19;
                index = 0;
                subIndex = 6;
            } else if (textB[i].equals("enemy_x_8")) {
                section = 20;
                index = 0;
                subIndex = 7;
            } else if (textB[i].equals("enemy_x_9")) {
                section = 21;
                index = 0;
                subIndex = 8;
            } else if (textB[i].equals("enemy_x_10")) {
                section = 22;
                index = 0;
                subIndex = 9;
            } else if (textB[i].equals("#")) {
                section = 1000;
            } else {
                for (int k = 13; k < 23; k++) {
                    if (section == k) {
                        GameData.stage1EnemyX[subIndex][index] = Integer.parseInt(textB[i].trim());
                        index++;
                    }
                }
            }
        }
    }

    /**
     * Same token format. Markers enemy_y_1 to enemy_y_10 fill rows 0 to 9 of
     * GameData.stage1EnemyY, using block ids 23 to 32.
     */
    private void loadEnemyYData() {
        textB = new ResourceReader().readText("/b.txt");
        String[] textB = Animation.split(this.textB, "|");
        int index = 0;
        for (int i = 0; i < textB.length; i++) {
            if (textB[i].equals("enemy_y_1")) {
                section = 23;
                index = 0;
                subIndex = 0;
            } else if (textB[i].equals("enemy_y_2")) {
                section = 24;
                index = 0;
                subIndex = 1;
            } else if (textB[i].equals("enemy_y_3")) {
                section = 25;
                index = 0;
                subIndex = 2;
            } else if (textB[i].equals("enemy_y_4")) {
                section = 26;
                index = 0;
                subIndex = 3;
            } else if (textB[i].equals("enemy_y_5")) {
                section = 27;
                index = 0;
                subIndex = 4;
            } else if (textB[i].equals("enemy_y_6")) {
                section = 28;
                index = 0;
                subIndex = 5;
            } else if (textB[i].equals("enemy_y_7")) {
                section = 29;
                index = 0;
                subIndex = 6;
            } else if (textB[i].equals("enemy_y_8")) {
                section = 30;
                index = 0;
                subIndex = 7;
            } else if (textB[i].equals("enemy_y_9")) {
                section = 31;
                index = 0;
                subIndex = 8;
            } else if (textB[i].equals("enemy_y_10")) {
                section = 32;
                index = 0;
                subIndex = 9;
            } else if (textB[i].equals("#")) {
                section = 1000;
            } else {
                for (int k = 23; k < 33; k++) {
                    if (section == k) {
                        GameData.stage1EnemyY[subIndex][index] = Integer.parseInt(textB[i].trim());
                        index++;
                    }
                }
            }
        }
    }

    /**
     * Rereads b.txt and fills GameData.treeData from the img2tree block, starting at index 0; the
     * constructor does not call it, so callers load it when needed.
     */
    public final void loadTreeData() {
        textB = new ResourceReader().readText("/b.txt");
        String[] textB = Animation.split(this.textB, "|");
        int index = 0;
        for (int i = 0; i < textB.length; i++) {
            if (textB[i].equals("img2tree")) {
                section = 111;
                index = 0;
            } else if (textB[i].equals("#")) {
                section = 1000;
            } else {
                if (section == 111) {
                    GameData.treeData[index] = Integer.parseInt(textB[i].trim());
                    index++;
                }
            }
        }
    }

    /**
     * Rereads b.txt and fills GameData.grassData from the img2grass block, starting at index 0.
     */
    public final void loadGrassData() {
        textB = new ResourceReader().readText("/b.txt");
        String[] textB = Animation.split(this.textB, "|");
        int index = 0;
        for (int i = 0; i < textB.length; i++) {
            if (textB[i].equals("img2grass")) {
                section = 116;
                index = 0;
            } else if (textB[i].equals("#")) {
                section = 1000;
            } else {
                if (section == 116) {
                    GameData.grassData[index] = Integer.parseInt(textB[i].trim());
                    index++;
                }
            }
        }
    }

    /**
     * Called when a game starts fresh at map 0. It fills GameData.cabinetData from the map1guitai
     * block; the five map-1 object loaders share block id 1, so each block must end with '#' or
     * the following block's numbers would be appended.
     */
    public final void loadMap1Cabinets() {
        textB = new ResourceReader().readText("/b.txt");
        String[] textB = Animation.split(this.textB, "|");
        int index = 0;
        for (int i = 0; i < textB.length; i++) {
            if (textB[i].equals("map1guitai")) {
                section = 1;
                index = 0;
            } else if (textB[i].equals("#")) {
                section = 1000;
            } else {
                if (section == 1) {
                    GameData.cabinetData[index] = Integer.parseInt(textB[i].trim());
                    index++;
                }
            }
        }
    }

    /**
     * Fills GameData.chairData from the map1guizi block, with the same id-1 and '#' rules as the
     * cabinet loader.
     */
    public final void loadMap1Chairs() {
        textB = new ResourceReader().readText("/b.txt");
        String[] textB = Animation.split(this.textB, "|");
        int index = 0;
        for (int i = 0; i < textB.length; i++) {
            if (textB[i].equals("map1guizi")) {
                section = 1;
                index = 0;
            } else if (textB[i].equals("#")) {
                section = 1000;
            } else {
                if (section == 1) {
                    GameData.chairData[index] = Integer.parseInt(textB[i].trim());
                    index++;
                }
            }
        }
    }

    /**
     * Fills GameData.balloonData from the map1qiqiu block, starting at index 0.
     */
    public final void loadMap1Balls() {
        textB = new ResourceReader().readText("/b.txt");
        String[] textB = Animation.split(this.textB, "|");
        int index = 0;
        for (int i = 0; i < textB.length; i++) {
            if (textB[i].equals("map1qiqiu")) {
                section = 1;
                index = 0;
            } else if (textB[i].equals("#")) {
                section = 1000;
            } else {
                if (section == 1) {
                    GameData.balloonData[index] = Integer.parseInt(textB[i].trim());
                    index++;
                }
            }
        }
    }

    /**
     * Fills GameData.tableData from the map1zhuozi block, starting at index 0.
     */
    public final void loadMap1Tables() {
        textB = new ResourceReader().readText("/b.txt");
        String[] textB = Animation.split(this.textB, "|");
        int index = 0;
        for (int i = 0; i < textB.length; i++) {
            if (textB[i].equals("map1zhuozi")) {
                section = 1;
                index = 0;
            } else if (textB[i].equals("#")) {
                section = 1000;
            } else {
                if (section == 1) {
                    GameData.tableData[index] = Integer.parseInt(textB[i].trim());
                    index++;
                }
            }
        }
    }

    /**
     * Fills GameData.pillarData from the map1zhuzi block, starting at index 0.
     */
    public final void loadMap1Pillars() {
        textB = new ResourceReader().readText("/b.txt");
        String[] textB = Animation.split(this.textB, "|");
        int index = 0;
        for (int i = 0; i < textB.length; i++) {
            if (textB[i].equals("map1zhuzi")) {
                section = 1;
                index = 0;
            } else if (textB[i].equals("#")) {
                section = 1000;
            } else {
                if (section == 1) {
                    GameData.pillarData[index] = Integer.parseInt(textB[i].trim());
                    index++;
                }
            }
        }
    }

    /**
     * Reads the second set of first-visit data: firstgo2_1 numbers into extraFirstGo, duihua2_1
     * lines into extraDialogue, firsttexiao2_1 numbers into extraEffects. Tokens of
     * opendialogue2_1 are parsed but not stored, so they must still be integers.
     */
    private void loadDialogue2() {
        textB = new ResourceReader().readText("/b.txt");
        String[] textB = Animation.split(this.textB, "|");
        int index = 0;
        for (int i = 0; i < textB.length; i++) {
            if (textB[i].equals("firstgo2_1")) {
                section = 110;
                index = 0;
            } else if (textB[i].equals("duihua2_1")) {
                section = 111;
                index = 0;
            } else if (textB[i].equals("firsttexiao2_1")) {
                section = 112;
                index = 0;
            } else if (textB[i].equals("opendialogue2_1")) {
                section = 113;
                index = 0;
            } else if (textB[i].equals("#")) {
                section = 1000;
            } else {
                if (section == 110) {
                    GameData.extraFirstGo[index] = Integer.parseInt(textB[i].trim());
                    index++;
                }
                if (section == 111) {
                    // Dialogue lines are stored untrimmed, unlike the numbers.
                    GameData.extraDialogue[index] = textB[i];
                    index++;
                }
                if (section == 112) {
                    GameData.extraEffects[index] = Integer.parseInt(textB[i].trim());
                    index++;
                }
                if (section == 113) {
                    Integer.parseInt(textB[i].trim());
                }
            }
        }
    }

    /**
     * Reads eight groups of four blocks: firstgoN numbers, duihuaN lines, firsttexiaoN numbers and
     * opendialogueN numbers, using block ids 48 to 79 in steps of four. The first group's markers
     * have no digit; opendialogue values are parsed and then discarded.
     */
    private void loadDialogue1() {
        textB = new ResourceReader().readText("/b.txt");
        String[] textB = Animation.split(this.textB, "|");
        int index = 0;
        for (int i = 0; i < textB.length; i++) {
            if (textB[i].equals("firstgo")) {
                section = 48;
                index = 0;
            } else if (textB[i].equals("duihua1")) {
                section = 49;
                index = 0;
            } else if (textB[i].equals("firsttexiao")) {
                section = 50;
                index = 0;
            } else if (textB[i].equals("opendialogue1")) {
                section = 51;
                index = 0;
            } else if (textB[i].equals("firstgo2")) {
                section = 52;
                index = 0;
            } else if (textB[i].equals("duihua2")) {
                section = 53;
                index = 0;
            } else if (textB[i].equals("firsttexiao2")) {
                section = 54;
                index = 0;
            } else if (textB[i].equals("opendialogue2")) {
                section = 55;
                index = 0;
            } else if (textB[i].equals("firstgo3")) {
                section = 56;
                index = 0;
            } else if (textB[i].equals("duihua3")) {
                section = 57;
                index = 0;
            } else if (textB[i].equals("firsttexiao3")) {
                section = 58;
                index = 0;
            } else if (textB[i].equals("opendialogue3")) {
                section = 59;
                index = 0;
            } else if (textB[i].equals("firstgo4")) {
                section = 60;
                index = 0;
            } else if (textB[i].equals("duihua4")) {
                section = 61;
                index = 0;
            } else if (textB[i].equals("firsttexiao4")) {
                section = 62;
                index = 0;
            } else if (textB[i].equals("opendialogue4")) {
                section = 63;
                index = 0;
            } else if (textB[i].equals("firstgo5")) {
                section = 64;
                index = 0;
            } else if (textB[i].equals("duihua5")) {
                section = 65;
                index = 0;
            } else if (textB[i].equals("firsttexiao5")) {
                section = 66;
                index = 0;
            } else if (textB[i].equals("opendialogue5")) {
                section = 67;
                index = 0;
            } else if (textB[i].equals("firstgo6")) {
                section = 68;
                index = 0;
            } else if (textB[i].equals("duihua6")) {
                section = 69;
                index = 0;
            } else if (textB[i].equals("firsttexiao6")) {
                section = 70;
                index = 0;
            } else if (textB[i].equals("opendialogue6")) {
                section = 71;
                index = 0;
            } else if (textB[i].equals("firstgo7")) {
                section = 72;
                index = 0;
            } else if (textB[i].equals("duihua7")) {
                section = 73;
                index = 0;
            } else if (textB[i].equals("firsttexiao7")) {
                section = 74;
                index = 0;
            } else if (textB[i].equals("opendialogue7")) {
                section = 75;
                index = 0;
            } else if (textB[i].equals("firstgo8")) {
                section = 76;
                index = 0;
            } else if (textB[i].equals("duihua8")) {
                section = 77;
                index = 0;
            } else if (textB[i].equals("firsttexiao8")) {
                section = 78;
                index = 0;
            } else if (textB[i].equals("opendialogue8")) {
                section = 79;
                index = 0;
            } else if (textB[i].equals("#")) {
                section = 1000;
            } else {
                if (section == 48) {
                    GameData.firstGo1[index] = Integer.parseInt(textB[i].trim());
                    index++;
                }
                if (section == 49) {
                    // Lines are stored exactly as split, surrounding spaces included.
                    GameData.dialogueLines1[index] = textB[i];
                    index++;
                }
                if (section == 50) {
                    GameData.firstEffects1[index] = Integer.parseInt(textB[i].trim());
                    index++;
                }
                if (section == 51) {
                    Integer.parseInt(textB[i].trim());
                }
                if (section == 52) {
                    GameData.firstGo2[index] = Integer.parseInt(textB[i].trim());
                    index++;
                }
                if (section == 53) {
                    GameData.dialogueLines2[index] = textB[i];
                    index++;
                }
                if (section == 54) {
                    GameData.firstEffects2[index] = Integer.parseInt(textB[i].trim());
                    index++;
                }
                if (section == 55) {
                    Integer.parseInt(textB[i].trim());
                }
                if (section == 56) {
                    GameData.firstGo3[index] = Integer.parseInt(textB[i].trim());
                    index++;
                }
                if (section == 57) {
                    GameData.dialogueLines3[index] = textB[i];
                    index++;
                }
                if (section == 58) {
                    GameData.firstEffects3[index] = Integer.parseInt(textB[i].trim());
                    index++;
                }
                if (section == 59) {
                    Integer.parseInt(textB[i].trim());
                }
                if (section == 60) {
                    GameData.firstGo4[index] = Integer.parseInt(textB[i].trim());
                    index++;
                }
                if (section == 61) {
                    GameData.dialogueLines4[index] = textB[i];
                    index++;
                }
                if (section == 62) {
                    GameData.firstEffects4[index] = Integer.parseInt(textB[i].trim());
                    index++;
                }
                if (section == 63) {
                    Integer.parseInt(textB[i].trim());
                }
                if (section == 64) {
                    GameData.firstGo5[index] = Integer.parseInt(textB[i].trim());
                    index++;
                }
                if (section == 65) {
                    GameData.dialogueLines5[index] = textB[i];
                    index++;
                }
                if (section == 66) {
                    GameData.firstEffects5[index] = Integer.parseInt(textB[i].trim());
                    index++;
                }
                if (section == 67) {
                    Integer.parseInt(textB[i].trim());
                }
                if (section == 68) {
                    GameData.firstGo6[index] = Integer.parseInt(textB[i].trim());
                    index++;
                }
                if (section == 69) {
                    GameData.dialogueLines6[index] = textB[i];
                    index++;
                }
                if (section == 70) {
                    GameData.firstEffects6[index] = Integer.parseInt(textB[i].trim());
                    index++;
                }
                if (section == 71) {
                    Integer.parseInt(textB[i].trim());
                }
                if (section == 72) {
                    GameData.firstGo7[index] = Integer.parseInt(textB[i].trim());
                    index++;
                }
                if (section == 73) {
                    GameData.dialogueLines7[index] = textB[i];
                    index++;
                }
                if (section == 74) {
                    GameData.firstEffects7[index] = Integer.parseInt(textB[i].trim());
                    index++;
                }
                if (section == 75) {
                    Integer.parseInt(textB[i].trim());
                }
                if (section == 76) {
                    GameData.firstGo8[index] = Integer.parseInt(textB[i].trim());
                    index++;
                }
                if (section == 77) {
                    GameData.dialogueLines8[index] = textB[i];
                    index++;
                }
                if (section == 78) {
                    GameData.firstEffects8[index] = Integer.parseInt(textB[i].trim());
                    index++;
                }
                if (section == 79) {
                    Integer.parseInt(textB[i].trim());
                }
            }
        }
    }

    /**
     * Reads tuning values from b.txt into GameData. Upgrade blocks fill rows of upgradeTable; hero
     * blocks fill per-level arrays; score, shake time and screen move are single values; hero_walk
     * values are parsed but not kept.
     */
    private void loadSettings() {
        textB = new ResourceReader().readText("/b.txt");
        String[] textB = Animation.split(this.textB, "|");
        int index = 0;
        for (int i = 0; i < textB.length; i++) {
            if (textB[i].equals("changehuali")) {
                section = 34;
                index = 0;
            } else if (textB[i].equals("addSpeed")) {
                section = 35;
                index = 0;
            } else if (textB[i].equals("updengji")) {
                section = 36;
                index = 0;
            } else if (textB[i].equals("forwardopen")) {
                section = 37;
                index = 0;
            } else if (textB[i].equals("powerSpeed")) {
                section = 38;
                index = 0;
            } else if (textB[i].equals("addlife")) {
                section = 39;
                index = 0;
            } else if (textB[i].equals("hero_walk")) {
                section = 40;
                index = 0;
            } else if (textB[i].equals("hero_run")) {
                section = 41;
                index = 0;
            } else if (textB[i].equals("hero_forward")) {
                section = 42;
                index = 0;
            } else if (textB[i].equals("hero_power")) {
                section = 43;
                index = 0;
            } else if (textB[i].equals("hero_Nlife")) {
                section = 44;
                index = 0;
            } else if (textB[i].equals("nowsocre")) {
                section = 45;
                index = 0;
            } else if (textB[i].equals("zhengdongtime")) {
                section = 46;
                index = 0;
            } else if (textB[i].equals("Screenmove1")) {
                section = 47;
                index = 0;
            } else if (textB[i].equals("#")) {
                section = 1000;
            } else {
                if (section == 34) {
                    GameData.styleChanges[index] = Integer.parseInt(textB[i].trim());
                    index++;
                }
                if (section == 35) {
                    // The row order does not follow the block order: addSpeed is row 0,
                    // forwardopen row 1, updengji row 2, powerSpeed row 3 and addlife row 4.
                    GameData.upgradeTable[0][index] = Integer.parseInt(textB[i].trim());
                    index++;
                }
                if (section == 36) {
                    GameData.upgradeTable[2][index] = Integer.parseInt(textB[i].trim());
                    index++;
                }
                if (section == 37) {
                    GameData.upgradeTable[1][index] = Integer.parseInt(textB[i].trim());
                    index++;
                }
                if (section == 38) {
                    GameData.upgradeTable[3][index] = Integer.parseInt(textB[i].trim());
                    index++;
                }
                if (section == 39) {
                    GameData.upgradeTable[4][index] = Integer.parseInt(textB[i].trim());
                    index++;
                }
                if (section == 40) {
                    Integer.parseInt(textB[i].trim());
                }
                if (section == 41) {
                    GameData.heroRun[index] = Integer.parseInt(textB[i].trim());
                    index++;
                }
                if (section == 42) {
                    GameData.heroForward[index] = Integer.parseInt(textB[i].trim());
                    index++;
                }
                if (section == 43) {
                    GameData.heroPower[index] = Integer.parseInt(textB[i].trim());
                    index++;
                }
                if (section == 44) {
                    GameData.heroLives[index] = Integer.parseInt(textB[i].trim());
                    index++;
                }
                if (section == 45) {
                    // Each token in a single-value block overwrites the last, so the value just
                    // before '#' is the one kept.
                    GameData.score = Integer.parseInt(textB[i].trim());
                }
                if (section == 46) {
                    GameData.shakeTime = Integer.parseInt(textB[i].trim());
                }
                if (section == 47) {
                    GameData.screenMove = Integer.parseInt(textB[i].trim());
                }
            }
        }
    }

    /**
     * Fills the three stage 2 tables. guanka2_N, enemy2_x_N and enemy2_y_N each choose row N-1 of
     * layout, enemy X and enemy Y respectively, with block ids 80 to 109 in groups of ten.
     */
    private void loadStage2Layout() {
        textB = new ResourceReader().readText("/b.txt");
        String[] textB = Animation.split(this.textB, "|");
        int index = 0;
        for (int i = 0; i < textB.length; i++) {
            if (textB[i].equals("guanka2_1")) {
                subIndex = 0;
                section = 80;
                index = 0;
            } else if (textB[i].equals("guanka2_2")) {
                subIndex = 1;
                section = 81;
                index = 0;
            } else if (textB[i].equals("guanka2_3")) {
                subIndex = 2;
                section = 82;
                index = 0;
            } else if (textB[i].equals("guanka2_4")) {
                subIndex = 3;
                section = 83;
                index = 0;
            } else if (textB[i].equals("guanka2_5")) {
                subIndex = 4;
                section = 84;
                index = 0;
            } else if (textB[i].equals("guanka2_6")) {
                subIndex = 5;
                section = 85;
                index = 0;
            } else if (textB[i].equals("guanka2_7")) {
                subIndex = 6;
                section = 86;
                index = 0;
            } else if (textB[i].equals("guanka2_8")) {
                subIndex = 7;
                section = 87;
                index = 0;
            } else if (textB[i].equals("guanka2_9")) {
                subIndex = 8;
                section = 88;
                index = 0;
            } else if (textB[i].equals("guanka2_10")) {
                subIndex = 9;
                section = 89;
                index = 0;
            } else if (textB[i].equals("enemy2_x_1")) {
                subIndex = 0;
                section = 90;
                index = 0;
            } else if (textB[i].equals("enemy2_x_2")) {
                subIndex = 1;
                section = 91;
                index = 0;
            } else if (textB[i].equals("enemy2_x_3")) {
                subIndex = 2;
                section = 92;
                index = 0;
            } else if (textB[i].equals("enemy2_x_4")) {
                subIndex = 3;
                section = 93;
                index = 0;
            } else if (textB[i].equals("enemy2_x_5")) {
                subIndex = 4;
                section = 94;
                index = 0;
            } else if (textB[i].equals("enemy2_x_6")) {
                subIndex = 5;
                section = 95;
                index = 0;
            } else if (textB[i].equals("enemy2_x_7")) {
                subIndex = 6;
                section = 96;
                index = 0;
            } else if (textB[i].equals("enemy2_x_8")) {
                subIndex = 7;
                section = 97;
                index = 0;
            } else if (textB[i].equals("enemy2_x_9")) {
                subIndex = 8;
                section = 98;
                index = 0;
            } else if (textB[i].equals("enemy2_x_10")) {
                subIndex = 9;
                section = 99;
                index = 0;
            } else if (textB[i].equals("enemy2_y_1")) {
                subIndex = 0;
                section = 100;
                index = 0;
            } else if (textB[i].equals("enemy2_y_2")) {
                subIndex = 1;
                section = 101;
                index = 0;
            } else if (textB[i].equals("enemy2_y_3")) {
                subIndex = 2;
                section = 102;
                index = 0;
            } else if (textB[i].equals("enemy2_y_4")) {
                subIndex = 3;
                section = 103;
                index = 0;
            } else if (textB[i].equals("enemy2_y_5")) {
                subIndex = 4;
                section = 104;
                index = 0;
            } else if (textB[i].equals("enemy2_y_6")) {
                subIndex = 5;
                section = 105;
                index = 0;
            } else if (textB[i].equals("enemy2_y_7")) {
                subIndex = 6;
                section = 106;
                index = 0;
            } else if (textB[i].equals("enemy2_y_8")) {
                subIndex = 7;
                section = 107;
                index = 0;
            } else if (textB[i].equals("enemy2_y_9")) {
                subIndex = 8;
                section = 108;
                index = 0;
            } else if (textB[i].equals("enemy2_y_10")) {
                subIndex = 9;
                section = 109;
                index = 0;
            } else if (textB[i].equals("#")) {
                section = 1000;
            } else {
                // The three range loops route a token by block id; at most one of them matches.
                for (int k = 80; k < 90; k++) {
                    if (section == k) {
                        GameData.stage2Layout[subIndex][index] = Integer.parseInt(textB[i].trim());
                        index++;
                    }
                }
                for (int k = 90; k < 100; k++) {
                    if (section == k) {
                        GameData.stage2EnemyX[subIndex][index] = Integer.parseInt(textB[i].trim());
                        index++;
                    }
                }
                for (int k = 100; k < 110; k++) {
                    if (section == k) {
                        GameData.stage2EnemyY[subIndex][index] = Integer.parseInt(textB[i].trim());
                        index++;
                    }
                }
            }
        }
    }

    /**
     * Loads map 3's enemies. The count block allocates seven enemy arrays of that size, the type,
     * X and Y blocks fill them, and map3length sets mapLength. The type block does not reset
     * index, so it must follow the count block and come before X and Y.
     */
    public final void loadMap3Layout() {
        textB = new ResourceReader().readText("/b.txt");
        String[] textB = Animation.split(this.textB, "|");
        int index = 0;
        for (int i = 0; i < textB.length; i++) {
            if (textB[i].equals("map3enemynumber")) {
                section = 1;
            } else if (textB[i].equals("map3enemytype")) {
                section = 2;
            } else if (textB[i].equals("map3enemy_X")) {
                section = 3;
                index = 0;
            } else if (textB[i].equals("map3enemy_Y")) {
                section = 4;
                index = 0;
            } else if (textB[i].equals("map3length")) {
                section = 5;
                index = 0;
            } else if (textB[i].equals("#")) {
                section = 1000;
            } else {
                if (section == 1) {
                    GameData.enemyCount = Integer.parseInt(textB[i].trim());
                    // Allocation replaces all enemy arrays, discarding the previous map's
                    // animations, positions and alive flags.
                    GameData.enemyAnimations = new Animation[GameData.enemyCount];
                    GameData.enemyX = new int[GameData.enemyCount];
                    GameData.enemyY = new int[GameData.enemyCount];
                    GameData.enemyAlive = new boolean[GameData.enemyCount];
                    GameData.enemyTypes = new int[GameData.enemyCount];
                    GameData.enemyStartX = new int[GameData.enemyCount];
                    GameData.enemyStartY = new int[GameData.enemyCount];
                }
                if (section == 2) {
                    GameData.enemyTypes[index] = Integer.parseInt(textB[i].trim());
                    index++;
                }
                if (section == 3) {
                    GameData.enemyStartX[index] = Integer.parseInt(textB[i].trim());
                    index++;
                }
                if (section == 4) {
                    GameData.enemyStartY[index] = Integer.parseInt(textB[i].trim());
                    index++;
                }
                if (section == 5) {
                    GameData.mapLength = Integer.parseInt(textB[i].trim());
                }
            }
        }
    }

    /**
     * Same format as map 3 with map4 markers. Type must follow count and precede X and Y, because
     * only X, Y and length reset index.
     */
    public final void loadMap4Layout() {
        textB = new ResourceReader().readText("/b.txt");
        String[] textB = Animation.split(this.textB, "|");
        int index = 0;
        for (int i = 0; i < textB.length; i++) {
            if (textB[i].equals("map4enemynumber")) {
                section = 1;
            } else if (textB[i].equals("map4enemytype")) {
                section = 2;
            } else if (textB[i].equals("map4enemy_X")) {
                section = 3;
                index = 0;
            } else if (textB[i].equals("map4enemy_Y")) {
                section = 4;
                index = 0;
            } else if (textB[i].equals("map4length")) {
                section = 5;
                index = 0;
            } else if (textB[i].equals("#")) {
                section = 1000;
            } else {
                if (section == 1) {
                    GameData.enemyCount = Integer.parseInt(textB[i].trim());
                    GameData.enemyAnimations = new Animation[GameData.enemyCount];
                    GameData.enemyX = new int[GameData.enemyCount];
                    GameData.enemyY = new int[GameData.enemyCount];
                    GameData.enemyAlive = new boolean[GameData.enemyCount];
                    GameData.enemyTypes = new int[GameData.enemyCount];
                    GameData.enemyStartX = new int[GameData.enemyCount];
                    GameData.enemyStartY = new int[GameData.enemyCount];
                }
                if (section == 2) {
                    GameData.enemyTypes[index] = Integer.parseInt(textB[i].trim());
                    index++;
                }
                if (section == 3) {
                    GameData.enemyStartX[index] = Integer.parseInt(textB[i].trim());
                    index++;
                }
                if (section == 4) {
                    GameData.enemyStartY[index] = Integer.parseInt(textB[i].trim());
                    index++;
                }
                if (section == 5) {
                    GameData.mapLength = Integer.parseInt(textB[i].trim());
                }
            }
        }
    }

    /**
     * Same format as map 3 with map2 markers; it fills the shared GameData enemy arrays for map 2.
     */
    public final void loadMap2Layout() {
        textB = new ResourceReader().readText("/b.txt");
        String[] textB = Animation.split(this.textB, "|");
        int index = 0;
        for (int i = 0; i < textB.length; i++) {
            if (textB[i].equals("map2enemynumber")) {
                section = 1;
            } else if (textB[i].equals("map2enemytype")) {
                section = 2;
            } else if (textB[i].equals("map2enemy_X")) {
                section = 3;
                index = 0;
            } else if (textB[i].equals("map2enemy_Y")) {
                section = 4;
                index = 0;
            } else if (textB[i].equals("map2length")) {
                section = 5;
                index = 0;
            } else if (textB[i].equals("#")) {
                section = 1000;
            } else {
                if (section == 1) {
                    GameData.enemyCount = Integer.parseInt(textB[i].trim());
                    GameData.enemyAnimations = new Animation[GameData.enemyCount];
                    GameData.enemyX = new int[GameData.enemyCount];
                    GameData.enemyY = new int[GameData.enemyCount];
                    GameData.enemyAlive = new boolean[GameData.enemyCount];
                    GameData.enemyTypes = new int[GameData.enemyCount];
                    GameData.enemyStartX = new int[GameData.enemyCount];
                    GameData.enemyStartY = new int[GameData.enemyCount];
                }
                if (section == 2) {
                    GameData.enemyTypes[index] = Integer.parseInt(textB[i].trim());
                    index++;
                }
                if (section == 3) {
                    GameData.enemyStartX[index] = Integer.parseInt(textB[i].trim());
                    index++;
                }
                if (section == 4) {
                    GameData.enemyStartY[index] = Integer.parseInt(textB[i].trim());
                    index++;
                }
                if (section == 5) {
                    GameData.mapLength = Integer.parseInt(textB[i].trim());
                }
            }
        }
    }

    /**
     * Parses the guanka block and discards the values. A bad token here makes the constructor skip
     * loadServerConfig, the only loader after it.
     */
    private void loadStageList() {
        textB = new ResourceReader().readText("/b.txt");
        String[] textB = Animation.split(this.textB, "|");
        for (int i = 0; i < textB.length; i++) {
            if (textB[i].equals("guanka")) {
                section = 1;
            } else if (textB[i].equals("#")) {
                section = 1000;
            } else {
                if (section == 1) {
                    Integer.parseInt(textB[i].trim());
                }
            }
        }
    }

    /**
     * Same format as map 3 with map1 markers, and it runs during construction, so the enemy arrays
     * hold map 1 data from the start.
     */
    public final void loadMap1Layout() {
        textB = new ResourceReader().readText("/b.txt");
        String[] textB = Animation.split(this.textB, "|");
        int index = 0;
        for (int i = 0; i < textB.length; i++) {
            if (textB[i].equals("map1enemynumber")) {
                section = 1;
            } else if (textB[i].equals("map1enemytype")) {
                section = 2;
            } else if (textB[i].equals("map1enemy_X")) {
                section = 3;
                index = 0;
            } else if (textB[i].equals("map1enemy_Y")) {
                section = 4;
                index = 0;
            } else if (textB[i].equals("map1length")) {
                section = 5;
                index = 0;
            } else if (textB[i].equals("#")) {
                section = 1000;
            } else {
                if (section == 1) {
                    GameData.enemyCount = Integer.parseInt(textB[i].trim());
                    GameData.enemyAnimations = new Animation[GameData.enemyCount];
                    GameData.enemyX = new int[GameData.enemyCount];
                    GameData.enemyY = new int[GameData.enemyCount];
                    GameData.enemyAlive = new boolean[GameData.enemyCount];
                    GameData.enemyTypes = new int[GameData.enemyCount];
                    GameData.enemyStartX = new int[GameData.enemyCount];
                    GameData.enemyStartY = new int[GameData.enemyCount];
                }
                if (section == 2) {
                    GameData.enemyTypes[index] = Integer.parseInt(textB[i].trim());
                    index++;
                }
                if (section == 3) {
                    GameData.enemyStartX[index] = Integer.parseInt(textB[i].trim());
                    index++;
                }
                if (section == 4) {
                    GameData.enemyStartY[index] = Integer.parseInt(textB[i].trim());
                    index++;
                }
                if (section == 5) {
                    GameData.mapLength = Integer.parseInt(textB[i].trim());
                }
            }
        }
    }

    /**
     * Reads sprite start positions (beginsprites_x and _y) and per-type enemy tables:
     * Enemy_life_type to Enemy_life_type5 use block ids 33 to 37, and Enemy_attack to
     * Enemy_attack5 use 38 to 42.
     */
    private void loadSprites() {
        textB = new ResourceReader().readText("/b.txt");
        String[] textB = Animation.split(this.textB, "|");
        int index = 0;
        for (int i = 0; i < textB.length; i++) {
            if (textB[i].equals("beginsprites_x")) {
                section = 1;
                index = 0;
            } else if (textB[i].equals("beginsprites_y")) {
                section = 2;
                index = 0;
            } else if (textB[i].equals("Enemy_life_type")) {
                section = 33;
                index = 0;
            } else if (textB[i].equals("Enemy_life_type2")) {
                section = 34;
                index = 0;
            } else if (textB[i].equals("Enemy_life_type3")) {
                section = 35;
                index = 0;
            } else if (textB[i].equals("Enemy_life_type4")) {
                section = 36;
                index = 0;
            } else if (textB[i].equals("Enemy_life_type5")) {
                section = 37;
                index = 0;
            } else if (textB[i].equals("Enemy_attack")) {
                section = 38;
                index = 0;
            } else if (textB[i].equals("Enemy_attack2")) {
                section = 39;
                index = 0;
            } else if (textB[i].equals("Enemy_attack3")) {
                section = 40;
                index = 0;
            } else if (textB[i].equals("Enemy_attack4")) {
                section = 41;
                index = 0;
            } else if (textB[i].equals("Enemy_attack5")) {
                section = 42;
                index = 0;
            } else if (textB[i].equals("#")) {
                section = 1000;
            } else {
                if (section == 1) {
                    GameData.spriteStartX[index] = Integer.parseInt(textB[i].trim());
                    index++;
                }
                if (section == 2) {
                    GameData.spriteStartY[index] = Integer.parseInt(textB[i].trim());
                    index++;
                }
                if (section == 33) {
                    GameData.enemyLife1[index] = Integer.parseInt(textB[i].trim());
                    index++;
                }
                if (section == 34) {
                    GameData.enemyLife2[index] = Integer.parseInt(textB[i].trim());
                    index++;
                }
                if (section == 35) {
                    GameData.enemyLife3[index] = Integer.parseInt(textB[i].trim());
                    index++;
                }
                if (section == 36) {
                    GameData.enemyLife4[index] = Integer.parseInt(textB[i].trim());
                    index++;
                }
                if (section == 37) {
                    GameData.enemyLife5[index] = Integer.parseInt(textB[i].trim());
                    index++;
                }
                if (section == 38) {
                    GameData.enemyAttack1[index] = Integer.parseInt(textB[i].trim());
                    index++;
                }
                if (section == 39) {
                    GameData.enemyAttack2[index] = Integer.parseInt(textB[i].trim());
                    index++;
                }
                if (section == 40) {
                    GameData.enemyAttack3[index] = Integer.parseInt(textB[i].trim());
                    index++;
                }
                if (section == 41) {
                    GameData.enemyAttack4[index] = Integer.parseInt(textB[i].trim());
                    index++;
                }
                if (section == 42) {
                    GameData.enemyAttack5[index] = Integer.parseInt(textB[i].trim());
                    index++;
                }
            }
        }
    }

    /**
     * Reads the text blocks of a.txt into GameText. Each named marker picks a dialogueId, list
     * entries fill from index 0, and single-string entries keep the last line of their block. The
     * about block is trimmed and discarded; the about screen uses the config's text.
     */
    private void loadTexts() {
        resourceReader = new ResourceReader();
        textA = resourceReader.readText("/a.txt");
        String[] textA = Animation.split(this.textA, "|");
        int index = 0;
        for (int i = 0; i < textA.length; i++) {
            if (textA[i].equals("dialogue1")) {
                dialogueId = 0;
                index = 0;
            } else if (textA[i].equals("dialogue2")) {
                dialogueId = 1;
                index = 0;
            } else if (textA[i].equals("酒店老板女儿出现")) {
                dialogueId = 2;
                index = 0;
            } else if (textA[i].equals("罗罗首领倒地了")) {
                dialogueId = 3;
                index = 0;
            } else if (textA[i].equals("罗罗惊叹")) {
                dialogueId = 4;
                index = 0;
            } else if (textA[i].equals("战警出现")) {
                dialogueId = 5;
                index = 0;
            } else if (textA[i].equals("人物选择完")) {
                dialogueId = 6;
                index = 0;
            } else if (textA[i].equals("面具男出现")) {
                dialogueId = 7;
                index = 0;
            } else if (textA[i].equals("面具男备战")) {
                dialogueId = 8;
                index = 0;
            } else if (textA[i].equals("第二关卡预备")) {
                dialogueId = 9;
                index = 0;
            } else if (textA[i].equals("空出现")) {
                dialogueId = 10;
                index = 0;
            } else if (textA[i].equals("空被击败")) {
                dialogueId = 11;
                index = 0;
            } else if (textA[i].equals("队友出现")) {
                dialogueId = 12;
                index = 0;
            } else if (textA[i].equals("和面具男决斗后")) {
                dialogueId = 13;
                index = 0;
            } else if (textA[i].equals("Heroinformation")) {
                dialogueId = 14;
                index = 0;
            } else if (textA[i].equals("STR_ABOUT")) {
                dialogueId = 15;
                index = 0;
            } else if (textA[i].equals("HELP_INFO")) {
                dialogueId = 16;
                index = 0;
            } else if (textA[i].equals("关卡描述")) {
                dialogueId = 17;
                index = 0;
            } else if (textA[i].equals("面具男走动")) {
                dialogueId = 18;
                index = 0;
            } else if (textA[i].equals("删除记录界面文字")) {
                dialogueId = 19;
                index = 0;
            } else if (textA[i].equals("#")) {
                // '#' moves to id 100, which no case handles. Purchase blocks in the same file are
                // therefore skipped here, and loading step 3 parses them.
                dialogueId = 100;
            } else {
                switch (dialogueId) {
                    case 0:
                        GameText.dialogue1[index] = textA[i].trim();
                        index++;
                        break;
                    case 1:
                        GameText.dialogue2[index] = textA[i].trim();
                        index++;
                        break;
                    case 2:
                        GameText.innDaughterLines[index] = textA[i].trim();
                        index++;
                        break;
                    case 3:
                        // Single-string entries are overwritten by each line, so the last line
                        // before '#' wins.
                        GameText.chiefDownText = textA[i].trim();
                        break;
                    case 4:
                        GameText.exclaimText = textA[i].trim();
                        break;
                    case 5:
                        GameText.policeLines[index] = textA[i].trim();
                        index++;
                        break;
                    case 6:
                        GameText.characterChosenLines[index] = textA[i].trim();
                        index++;
                        break;
                    case 7:
                        GameText.maskManAppearLines[index] = textA[i].trim();
                        index++;
                        break;
                    case 8:
                        GameText.maskManReadyLines[index] = textA[i].trim();
                        index++;
                        break;
                    case 9:
                        GameText.stage2ReadyLines[index] = textA[i].trim();
                        index++;
                        break;
                    case 10:
                        GameText.kongAppearLines[index] = textA[i].trim();
                        index++;
                        break;
                    case 11:
                        GameText.kongDefeatedLines[index] = textA[i].trim();
                        index++;
                        break;
                    case 12:
                        GameText.teammateLines[index] = textA[i].trim();
                        index++;
                        break;
                    case 13:
                        GameText.afterDuelLines[index] = textA[i].trim();
                        index++;
                        break;
                    case 14:
                        GameText.heroInfo[index] = textA[i].trim();
                        index++;
                        break;
                    case 15:
                        textA[i].trim();
                        break;
                    case 16:
                        GameText.helpText = textA[i].trim();
                        break;
                    case 17:
                        GameText.stageDescriptions[index] = textA[i].trim();
                        index++;
                        break;
                    case 18:
                        GameText.maskManWalkLines[index] = textA[i].trim();
                        index++;
                        break;
                    case 19:
                        GameText.deleteRecordTexts[index] = textA[i].trim();
                        index++;
                        break;
                }
            }
        }
    }

    /**
     * Draws the loading bar at a fixed place near (15, 160): a 6-pixel left cap, the right cap cut
     * from columns 43 to 48 of barImage, 204 one-pixel middle columns, then filled fill columns
     * starting at x 18. For example, filled 60 fills x 18 to 77.
     */
    private static void drawProgressBar(Graphics g, int totalSegments, int filled, int x, int y) {
        g.setClip(15, 160, 6, 10);
        g.drawImage(barImage, 15, 160, 0);
        g.setClip(225, 160, 6, 10);
        g.drawImage(barImage, 182, 160, 0);
        for (int i = 0; i < 204; i++) {
            g.setClip(21 + i, 160, 1, 10);
            // Every middle column samples image column 6, stretching that one column across the
            // bar.
            g.drawImage(barImage, 21 + i - 6, 160, 0);
        }
        for (int i = 0; i < filled; i++) {
            g.setClip(18 + i, 162, 1, 5);
            // Each fill column samples image column 0, rows 9 to 13 (the image sits at y 153 and
            // the clip starts at 162).
            g.drawImage(barImage, 18 + i, 153, 0);
        }
    }

    /**
     * Draws the sound screen. The title row is the sound entry's menuOrder value, row 4 in every
     * layout: index 2 with Continue, 1 without. The level graphic s1 gets lit regions of s2
     * depending on soundLevel, and the music label flashes and lights the end matching the last
     * change.
     */
    private void drawSoundMenu(Graphics g) {
        drawBackground(g);
        g.setClip((240 - titleImage.getWidth()) / 2, 0, 94, 30);
        if ((GameText.menuOrder.length == 6 && !urlMode) || (GameText.menuOrder.length == 7 && urlMode)) {
            g.drawImage(titleImage, (240 - titleImage.getWidth()) / 2, 5 - GameText.menuOrder[2] * 30, 0);
        } else {
            g.drawImage(titleImage, (240 - titleImage.getWidth()) / 2, 5 - GameText.menuOrder[1] * 30, 0);
        }
        g.setClip(0, 0, 240, 320);
        g.drawImage(s1Image, (240 - s1Image.getWidth()) / 2, (320 - s1Image.getHeight()) / 2, 0);
        g.drawImage(music1Image, (240 - music1Image.getWidth()) / 2, 240, 0);
        animTick++;
        flashTick++;
        if (animTick < 5) {
            // Each level lights a different set of s2 regions over s1, shown on frames 1 to 4 of
            // every 10; the level only takes even values.
            if (soundLevel == 2) {
                g.setClip((240 - s1Image.getWidth()) / 2 + 80, (320 - s1Image.getHeight()) / 2 + 50, s1Image.getWidth(), s1Image.getHeight());
                g.drawImage(s2Image, (240 - s1Image.getWidth()) / 2, (320 - s1Image.getHeight()) / 2, 0);
            }
            if (soundLevel == 4) {
                g.setClip((240 - s1Image.getWidth()) / 2 + 20, (320 - s1Image.getHeight()) / 2 + 85, s1Image.getWidth(), s1Image.getHeight());
                g.drawImage(s2Image, (240 - s1Image.getWidth()) / 2, (320 - s1Image.getHeight()) / 2, 0);
            }
            if (soundLevel == 6) {
                g.setClip((240 - s1Image.getWidth()) / 2, (320 - s1Image.getHeight()) / 2 + 22, 20, s1Image.getHeight());
                g.drawImage(s2Image, (240 - s1Image.getWidth()) / 2, (320 - s1Image.getHeight()) / 2, 0);
                g.setClip((240 - s1Image.getWidth()) / 2, (320 - s1Image.getHeight()) / 2 + 26, s1Image.getWidth() - 50, s1Image.getHeight());
                g.drawImage(s2Image, (240 - s1Image.getWidth()) / 2, (320 - s1Image.getHeight()) / 2, 0);
                g.setClip((240 - s1Image.getWidth()) / 2 + 80, (320 - s1Image.getHeight()) / 2 + 50, s1Image.getWidth(), s1Image.getHeight());
                g.drawImage(s2Image, (240 - s1Image.getWidth()) / 2, (320 - s1Image.getHeight()) / 2, 0);
            }
            if (soundLevel == 8) {
                g.setClip((240 - s1Image.getWidth()) / 2, (320 - s1Image.getHeight()) / 2, s1Image.getWidth() - 60, s1Image.getHeight());
                g.drawImage(s2Image, (240 - s1Image.getWidth()) / 2, (320 - s1Image.getHeight()) / 2, 0);
                g.setClip((240 - s1Image.getWidth()) / 2 + 80, (320 - s1Image.getHeight()) / 2 + 50, s1Image.getWidth(), s1Image.getHeight());
                g.drawImage(s2Image, (240 - s1Image.getWidth()) / 2, (320 - s1Image.getHeight()) / 2, 0);
            }
            if (soundLevel == 10) {
                g.setClip((240 - s1Image.getWidth()) / 2, (320 - s1Image.getHeight()) / 2, s1Image.getWidth(), s1Image.getHeight());
                g.drawImage(s2Image, (240 - s1Image.getWidth()) / 2, (320 - s1Image.getHeight()) / 2, 0);
            }
        } else if (animTick == 10) {
            animTick = 0;
        }
        // The middle of the music label is lit on frames 1 to 9 of every 15. The right end also
        // lights after a decrease while the level is above 0, and the left end after an increase
        // while it is below 10.
        if (flashTick < 10) {
            g.setClip((240 - music1Image.getWidth()) / 2 + 25, 240, 60, 26);
            g.drawImage(music2Image, (240 - music1Image.getWidth()) / 2, 240, 0);
            if (hintRight && soundLevel != 0) {
                g.setClip((240 - music1Image.getWidth()) / 2 + 85, 240, 23, 26);
                g.drawImage(music2Image, (240 - music1Image.getWidth()) / 2, 240, 0);
            }
            if (hintLeft && soundLevel != 10) {
                g.setClip((240 - music1Image.getWidth()) / 2, 240, 25, 26);
                g.drawImage(music2Image, (240 - music1Image.getWidth()) / 2, 240, 0);
            }
        } else if (flashTick == 15) {
            flashTick = 0;
        }
        drawIcon(g, 210, 123, 3);
        // No upper-arrow flash at level 10 and no lower-arrow flash at 0, since the press changed
        // nothing.
        if (showLeft && soundLevel != 10 && leftTick < 5) {
            leftTick++;
            drawIcon(g, 210, 123, 4);
        }
        if (showRight && soundLevel != 0 && rightTick < 5) {
            rightTick++;
            drawIcon(g, 210, 123, 7);
        }
        drawIcon(g, 15, 285, 1);
        drawIcon(g, 195, 290, 2);
    }

    /**
     * Plays the title intro by titleTick. Ticks 1 and 2 are white; 3 to 8 show widening slices of
     * introImage on black; 9 to 14 show other parts of it on white; after that titleBg, drawn
     * first each frame, stays visible. From tick 16 the prompt shows while frameCount % 8 / 4 is
     * 0: four frames on, four off.
     */
    private void drawTitleScreen(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(16777215);
        g.fillRect(0, 0, 240, 320);
        g.drawImage(titleBg, 0, 0, 0);
        titleTick++;
        if (titleTick < 3) {
            g.setClip(0, 0, 240, 320);
            g.setColor(16777215);
            g.fillRect(0, 0, 240, 320);
        }
        if (titleTick > 2 && titleTick < 5) {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            g.setClip(80, 0, 80, 320);
            g.drawImage(introImage, 80, 0, 0);
        }
        if (titleTick > 4 && titleTick < 7) {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            g.setClip(85, 0, 70, 320);
            g.drawImage(introImage, 5, 0, 0);
        }
        if (titleTick > 6 && titleTick < 9) {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            g.setClip(25, 0, 190, 320);
            g.drawImage(introImage, -125, 0, 0);
        }
        if (titleTick > 8 && titleTick < 11) {
            g.setColor(16777215);
            g.fillRect(0, 0, 240, 320);
            g.setClip(25, 0, 190, 320);
            g.drawImage(introImage, -315, 0, 0);
        }
        if (titleTick > 10 && titleTick < 13) {
            g.setColor(16777215);
            g.fillRect(0, 0, 240, 320);
            g.setClip(25, 0, 190, 320);
            g.drawImage(introImage, -315, 0, 0);
        }
        if (titleTick > 12 && titleTick < 15) {
            g.setColor(16777215);
            g.fillRect(0, 0, 240, 320);
            g.setClip(25, 0, 190, 320);
            g.drawImage(introImage, -505, 0, 0);
        }
        // "press any key" blinks once the intro animation has finished
        if (frameCount % 8 / 4 == 0 && titleTick >= 16) {
            g.setClip(0, 0, 240, 320);
            g.drawImage(pressKeyImage, 120, 312, Graphics.HCENTER | Graphics.BOTTOM);
        }
    }

    /**
     * Controls music by mode and does nothing while sound is off. Mode 0 stops and rewinds, mode 2
     * stops, and mode 1 applies the current volume and starts playback unless it is already
     * playing; other modes do nothing.
     */
    public static void updateSound(byte mode) {
        if (!soundOn) {
            return;
        }
        if (mode == 0) {
            if (musicState == 1) {
                musicState = 2;
                soundManager.stop();
                soundManager.setPosition(0L);
                return;
            }
            return;
        }
        if (mode == 2) {
            if (musicState == 1) {
                musicState = 2;
                soundManager.stop();
                return;
            }
            return;
        }
        if (mode != 1 || musicState == 1) {
            return;
        }
        soundManager.setVolume(soundLevel);
        // The condition reduces to track 11 or 13, which play with argument 1; every other track
        // plays with -1.
        if (soundManager.currentTrack > 5 && soundManager.currentTrack != 12 && (soundManager.currentTrack == 11 || soundManager.currentTrack == 13)) {
            if (soundManager.currentTrack != 12) {
                soundManager.play(1);
            }
        } else {
            soundManager.play(-1);
        }
        musicState = 1;
    }

    /**
     * Writes a fresh saved game to record 1: map 0, stage 1, zero stats, form 1, and byte 11
     * carried over from savedFlag. saveData must already exist, which loading step 5 and main-menu
     * entry ensure.
     */
    public static void resetSavedGame() {
        saveData[0] = 0;
        saveData[1] = 1;
        saveData[2] = 0;
        saveData[3] = 0;
        saveData[4] = 0;
        saveData[5] = 0;
        saveData[6] = 0;
        saveData[7] = 0;
        saveData[8] = 0;
        saveData[9] = 0;
        saveData[10] = 1;
        saveData[11] = savedFlag;
        infoStore.write(1, saveData);
    }

    /**
     * Draws the purchase screen. While idle, the panel slides up 5 per frame from 320 to 15, which
     * takes 61 frames, and then waitTick counts up to 50; paging icons appear after that, and the
     * confirm icon only on the last page. While sending, it shows the countdown and the current
     * count instead.
     */
    private void drawPurchase(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.drawImage(menuBackground, 0, 0, 0);
        if (!sendingActive) {
            DrawUtil.drawPanel(g, panelImage, 0, scrollPos - 15, 240, 320);
            g.setClip(0, 0, 240, 320);
            g.setFont(font);
            if (scrollPos > 15) {
                scrollPos -= 5;
                scrollPosSaved = scrollPos;
            } else if (waitTick < 50) {
                waitTick++;
            }
            // The clip top follows the panel, so the text is uncovered as the panel rises.
            g.setClip(0, scrollPos, 240, 320);
            messageBox.draw(g, 33, scrollPosSaved, Graphics.HCENTER | Graphics.TOP, cursor, true);
            if (waitTick > 0) {
                if (messageBox.pageCount() > 1) {
                    DrawUtil.drawText(g, String.valueOf(cursor + 1) + " / " + messageBox.pageCount(), 120, 295, Graphics.HCENTER | Graphics.TOP, 0xffffff, 0);
                    drawIcon(g, 210, 123, 3);
                    if (showLeft && leftTick < 5) {
                        leftTick++;
                        drawIcon(g, 210, 123, 4);
                    }
                    if (showRight && rightTick < 5) {
                        rightTick++;
                        drawIcon(g, 210, 123, 7);
                    }
                }
                if (cursor == messageBox.pageCount() - 1) {
                    drawIcon(g, 15, 285, 1);
                }
                drawIcon(g, 195, 290, 2);
            }
        } else {
            g.setClip(0, 0, 240, 320);
            g.setFont(font);
            // Countdown 80 shows 8, and 9 or less shows 0.
            DrawUtil.drawText(g, "倒计时：" + (sendCountdown / 10), 120, 100, Graphics.HCENTER | Graphics.TOP, 255, 0xffffff);
            DrawUtil.drawText(g, "当前第" + currentCount + "条", 120, 130, Graphics.HCENTER | Graphics.TOP, 255, 0xffffff);
            DrawUtil.drawText(g, "发送中，请稍后", 120, 160, Graphics.HCENTER | Graphics.TOP, 0xff0000, 0xffffff);
            DrawUtil.drawText(g, "请不要退出游戏", 120, 190, Graphics.HCENTER | Graphics.TOP, 0xff0000, 0xffffff);
        }
    }

    /**
     * Writes sentCount as a 4-byte big-endian int into record 1 under "zhuce". saveStore must
     * already be open.
     */
    private static void saveProgress(int index) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeInt(sentCount);
        } catch (Exception ignored) {
        }
        saveStore.write("zhuce", 1, baos.toByteArray());
    }

    /**
     * Sets sentCount from the "zhuce" record and returns true. It returns false, leaving sentCount
     * unchanged, when the record is missing or shorter than 4 bytes.
     */
    private static boolean loadProgress(int index) {
        try {
            byte[] data = saveStore.read("zhuce", 1);
            if (data == null) {
                return false;
            }
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
            sentCount = dis.readInt();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Draws the two-row start submenu over the menu background. The selected row's label comes
     * from titleImage and the other from menuNameImage, using strip rows 1 and 2. With menuSel 0,
     * the upper label is titleImage row 1 and the lower is menuNameImage row 2.
     */
    private void drawStartMenu(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.drawImage(menuBackground, 0, 0, 0);
        for (int i = 0; i < 2; i++) {
            g.setClip(listX, listY + i * 35, 121, 35);
            g.drawImage(menuItemBg, listX, listY + i * 35, 0);
        }
        for (int i = 0; i < 2; i++) {
            if (i == menuSel) {
                g.setClip(listX, listY + menuSel * 35, 121, 32);
                g.drawImage(menuItemSel, listX, listY + menuSel * 35, 0);
            }
        }
        if (menuSel == 1) {
            // Offsets of -30 and -60 inside a 30-pixel clip select rows 1 and 2 of each strip.
            g.setClip(itemX - 5, itemY + 2, menuNameImage.getWidth(), 30);
            g.drawImage(menuNameImage, itemX - 5, itemY + 2 - 30, 0);
            g.setClip(itemX - 5, itemY + 35, titleImage.getWidth(), 30);
            g.drawImage(titleImage, itemX - 5, itemY + 35 - 60, 0);
        }
        if (menuSel == 0) {
            g.setClip(itemX - 5, itemY + 35, menuNameImage.getWidth(), 30);
            g.drawImage(menuNameImage, itemX - 5, itemY + 35 - 60, 0);
            g.setClip(itemX - 5, itemY + 2, titleImage.getWidth(), 30);
            g.drawImage(titleImage, itemX - 5, itemY + 2 - 30, 0);
        }
        // The two calls draw both halves of scrollImage along the bottom edge.
        drawScrollBar(g, 0, 216, 320, (byte) 1);
        drawScrollBar(g, 0, 190, 320, (byte) 2);
    }

    /**
     * Draws the main menu. At rest it shows the current entry's label row; while a step key is
     * held it slides the current label together with its neighbour. itemY is retuned per entry so
     * each label's artwork sits level. The registration banner goes on top.
     */
    private void drawMainMenu(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.drawImage(menuBackground, 0, 0, 0);
        if (!keyHeld) {
            Animation.draw(frame2Anim, g, 180, 63, 0, 0, false);
        } else {
            Animation.draw(frame1Anim, g, 180, 63, 0, 1, false);
        }
        // Entries 5, 6 and 7 sit 2 pixels higher at rest.
        if (GameText.menuOrder[menuIndex] == 7 || GameText.menuOrder[menuIndex] == 5 || GameText.menuOrder[menuIndex] == 6) {
            itemY = 48;
        } else {
            itemY = 50;
        }
        if (!keyHeld) {
            g.setClip(itemX, itemY, titleImage.getWidth(), 30);
            g.drawImage(titleImage, itemX, itemY - GameText.menuOrder[menuIndex] * 30, 0);
        } else if (keyHeld && downHeld) {
            if (GameText.menuOrder[menuIndex] == 4 || GameText.menuOrder[menuIndex] == 5) {
                itemY = 49;
            } else if (GameText.menuOrder[menuIndex] == 6) {
                itemY = 48;
            } else if (GameText.menuOrder[menuIndex] == 7) {
                itemY = 47;
            } else if (GameText.menuOrder[menuIndex] == 3) {
                itemY = 49;
            } else if (GameText.menuOrder[menuIndex] == 0) {
                itemY = 48;
            } else {
                itemY = 51;
            }
            g.setClip(itemX, itemY - 14, titleImage.getWidth(), 30);
            g.drawImage(titleImage, itemX, itemY - GameText.menuOrder[menuIndex] * 30 - 14, 0);
            if (menuIndex == 0) {
                g.setClip(itemX, itemY + 13, menuNameImage.getWidth(), 30);
                g.drawImage(menuNameImage, itemX, itemY - GameText.menuOrder[GameText.menuOrder.length - 1] * 30 + 13, 0);
            } else {
                if (GameText.menuOrder[menuIndex - 1] == 4 || GameText.menuOrder[menuIndex - 1] == 5) {
                    itemY = 50;
                } else if (GameText.menuOrder[menuIndex - 1] == 6) {
                    itemY = 52;
                } else if (GameText.menuOrder[menuIndex - 1] == 7) {
                    itemY = 47;
                } else if (GameText.menuOrder[menuIndex - 1] == 3) {
                    itemY = 49;
                } else if (GameText.menuOrder[menuIndex - 1] == 0) {
                    itemY = 48;
                } else {
                    itemY = 51;
                }
                g.setClip(itemX, itemY + 14, menuNameImage.getWidth(), 30);
                g.drawImage(menuNameImage, itemX, itemY - GameText.menuOrder[menuIndex - 1] * 30 + 14, 0);
            }
        } else if (keyHeld && upHeld) {
            if (menuIndex == GameText.menuOrder.length - 1) {
                g.setClip(itemX, itemY - 14, menuNameImage.getWidth(), 30);
                g.drawImage(menuNameImage, itemX, itemY - GameText.menuOrder[0] * 30 - 14, 0);
            } else {
                if (GameText.menuOrder[menuIndex + 1] == 4 || GameText.menuOrder[menuIndex + 1] == 5) {
                    itemY = 47;
                } else if (GameText.menuOrder[menuIndex + 1] == 7 || GameText.menuOrder[menuIndex + 1] == 6) {
                    itemY = 46;
                } else if (GameText.menuOrder[menuIndex + 1] == 3) {
                    itemY = 47;
                } else if (GameText.menuOrder[menuIndex + 1] == 0) {
                    itemY = 49;
                } else {
                    itemY = 50;
                }
                g.setClip(itemX, itemY - 14, menuNameImage.getWidth(), 30);
                g.drawImage(menuNameImage, itemX, itemY - GameText.menuOrder[menuIndex + 1] * 30 - 14, 0);
            }
            if (GameText.menuOrder[menuIndex] == 4 || GameText.menuOrder[menuIndex] == 5) {
                itemY = 52;
            } else if (GameText.menuOrder[menuIndex] == 7 || GameText.menuOrder[menuIndex] == 6) {
                itemY = 52;
            } else if (GameText.menuOrder[menuIndex] == 3) {
                itemY = 50;
            } else if (GameText.menuOrder[menuIndex] == 0) {
                itemY = 53;
            } else {
                itemY = 50;
            }
            g.setClip(itemX, itemY + 10, titleImage.getWidth(), 30);
            g.drawImage(titleImage, itemX, itemY - GameText.menuOrder[menuIndex] * 30 + 10, 0);
        }
        drawScrollBar(g, 0, 216, 320, (byte) 1);
        // The banner panel is 40 pixels wider than its text and is centred from the string width.
        if (registered) {
            g.setClip(0, 0, 240, 320);
            g.setColor(255, 0, 0);
            g.setFont(font);
            int width = font.stringWidth("注册成功！谢谢您的支持！");
            DrawUtil.drawPanel(g, panelImage, (240 - width) / 2 - 20, 140, width + 40, 60);
            g.drawString("注册成功！谢谢您的支持！", (240 - width) / 2, 160, 0);
        }
    }

    /**
     * Draws the stage page: a picture for stages 0 to 3 (other indexes show none), the stage name
     * and subtitle from GameText, then the current description page.
     */
    private void drawStagePage(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        drawBackground(g);
        DrawUtil.drawPanel(g, itemBackground, 58, 107, 123, 105);
        switch (selectedStage) {
            case 0 -> g.drawImage(q1Image, 60, 109, 0);
            case 1 -> g.drawImage(q2Image, 60, 109, 0);
            case 2 -> g.drawImage(q3Image, 60, 109, 0);
            case 3 -> g.drawImage(q4Image, 60, 109, 0);
        }
        DrawUtil.drawText(g, GameText.stageNames[selectedStage], 120, 10, Graphics.HCENTER | Graphics.TOP, 5645056, 0xffffff);
        DrawUtil.drawText(g, GameText.stageSubtitles[selectedStage], 120, 50, Graphics.HCENTER | Graphics.TOP, 5645056, 0xffffff);
        messageBox.draw(g, 20, 222, Graphics.HCENTER | Graphics.TOP, cursor, true);
        drawIcon(g, 15, 285, 1);
        drawIcon(g, 195, 290, 2);
    }

    /**
     * Draws the link prompt. The title is drawn at y -240, which shows row 8, the value menuOrder
     * uses for this entry.
     */
    private void drawMoreGames(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        drawBackground(g);
        g.setClip((240 - titleImage.getWidth()) / 2, 0, 240, 30);
        g.drawImage(titleImage, (240 - titleImage.getWidth()) / 2, -240, 0);
        g.setClip(0, 0, 240, 320);
        messageBox.draw(g, 33, 160, Graphics.HCENTER | Graphics.TOP, cursor, true);
        drawIcon(g, 15, 285, 1);
        drawIcon(g, 195, 290, 2);
    }

    /**
     * Code 10 asks the platform to open url and ignores any failure, then ends the application
     * whether or not the request succeeded; code 11 returns to the main menu.
     */
    private void handleMoreGamesKey(int key) {
        switch (key) {
            case 10:
                try {
                    midlet.platformRequest(url);
                } catch (Exception e) {
                    e.toString();
                }
                running = false;
                midlet.destroyApp(true);
                break;
            case 11:
                nextState = -6;
                break;
        }
    }

    /**
     * Draws the about screen. Its title row is the about entry's menuOrder value, row 5 in every
     * layout: index 5 with save and link, 4 with one of them, 3 with neither.
     */
    private void drawAbout(Graphics g) {
        drawBackground(g);
        g.setClip((240 - titleImage.getWidth()) / 2, 0, 94, 30);
        if ((GameText.menuOrder.length == 6 && !urlMode) || (GameText.menuOrder.length == 7 && urlMode)) {
            if (urlMode) {
                g.drawImage(titleImage, (240 - titleImage.getWidth()) / 2, 0 - GameText.menuOrder[5] * 30, 0);
            } else {
                g.drawImage(titleImage, (240 - titleImage.getWidth()) / 2, 0 - GameText.menuOrder[4] * 30, 0);
            }
        } else {
            if (urlMode) {
                g.drawImage(titleImage, (240 - titleImage.getWidth()) / 2, 0 - GameText.menuOrder[4] * 30, 0);
            } else {
                g.drawImage(titleImage, (240 - titleImage.getWidth()) / 2, 0 - GameText.menuOrder[3] * 30, 0);
            }
        }
        g.setClip(0, 0, 240, 320);
        messageBox.draw(g, 33, 48, Graphics.HCENTER | Graphics.TOP, cursor, true);
        if (messageBox.pageCount() > 1) {
            DrawUtil.drawText(g, String.valueOf(this.cursor + 1) + " / " + messageBox.pageCount(), 120, 294 + (14 - smallFont.getHeight()) / 2 - 30, Graphics.HCENTER | Graphics.TOP, 0xffffff, 0);
            drawIcon(g, 210, 123, 3);
            if (showLeft && leftTick < 5) {
                leftTick++;
                drawIcon(g, 210, 123, 4);
            }
            if (showRight && rightTick < 5) {
                rightTick++;
                drawIcon(g, 210, 123, 7);
            }
        }
        drawIcon(g, 195, 290, 2);
    }

    /**
     * Restores itemBackground if an exit cleanup cleared it, then fills the screen with it.
     */
    public final void drawBackground(Graphics g) {
        if (this.itemBackground == null) {
            this.itemBackground = imageLoader.load("itemBG");
        }
        g.setClip(0, 0, 240, 320);
        g.drawImage(this.itemBackground, 0, 0, 0);
    }

    /**
     * Fills the screen with overlayImage; callers must set that image first.
     */
    public final void drawOverlay(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.drawImage(this.overlayImage, 0, 0, 0);
    }

    /**
     * Draws the exit prompt. Its title row is row 6 in every layout: index 6 with save and link, 5
     * with one of them, 4 with neither.
     */
    private void drawExit(Graphics g) {
        drawBackground(g);
        g.setClip((240 - titleImage.getWidth()) / 2, 0, 94, 30);
        if ((GameText.menuOrder.length == 6 && !urlMode) || (GameText.menuOrder.length == 7 && urlMode)) {
            if (urlMode) {
                g.drawImage(titleImage, (240 - titleImage.getWidth()) / 2, 0 - GameText.menuOrder[6] * 30, 0);
            } else {
                g.drawImage(titleImage, (240 - titleImage.getWidth()) / 2, 0 - GameText.menuOrder[5] * 30, 0);
            }
        } else {
            if (urlMode) {
                g.drawImage(titleImage, (240 - titleImage.getWidth()) / 2, 0 - GameText.menuOrder[5] * 30, 0);
            } else {
                g.drawImage(titleImage, (240 - titleImage.getWidth()) / 2, 0 - GameText.menuOrder[4] * 30, 0);
            }
        }
        g.setClip(0, 0, 240, 320);
        DrawUtil.drawText(g, GameText.exitTexts[1], 120, 160, Graphics.HCENTER | Graphics.TOP, 0xff0000, 0);
        drawIcon(g, 15, 285, 1);
        drawIcon(g, 195, 290, 2);
    }

    /**
     * Runs when the canvas is hidden. It stops frame work through paused. If sound is on, it also
     * shows the pause screen and stops the music, so without sound no pause screen appears. A
     * running game in PLAY loses its held keys and is sent to its menu, or at stage 0 (the
     * training entry) to resumeState.
     */
    protected final void hideNotify() {
        paused = true;
        if (pauseState != 1 && soundOn) {
            pauseState = 1;
            updateSound((byte) 2);
        }
        if (gameStarted) {
            // pausedTotal grows by currentTime minus the hideTime recorded at the last showNotify.
            pausedTotal += currentTime - hideTime;
            if (game.state == GameEngine.PLAY) {
                // Key states are set to -1 so no key stays held after the return.
                for (int i = 0; i < game.keyStates.length; i++) {
                    game.keyStates[i] = -1;
                }
                if (GameEngine.stage != 0) {
                    game.pendingState = GameEngine.MENU;
                    return;
                }
                game.pendingState = game.resumeState;
                return;
            }
        }
    }

    /**
     * Resumes the frame loop and, when a game exists, records the time for the next hideNotify.
     */
    protected final void showNotify() {
        paused = false;
        if (gameStarted) {
            hideTime = currentTime;
        }
    }

    /**
     * Frame loop. Each frame records its start time, then repaint plus serviceRepaints runs paint
     * synchronously. After running is cleared, the loop ends and destroyApp is called.
     */
    public final void run() {
        while (running) {
            if (!paused) {
                frameStart = System.currentTimeMillis();
                currentTime = frameStart;
                repaint();
                serviceRepaints();
                // Yields until 52 ms have passed since the frame started, then sleeps 10 ms, so a
                // frame takes at least 62 ms, at most about 16 frames a second.
                while (System.currentTimeMillis() - frameStart < 52L) {
                    Thread.yield();
                }
                try {
                    Thread.sleep(10L);
                } catch (Exception ignored) {
                }
            }
        }
        midlet.destroyApp(true);
    }

    // Reads the "tt" resource: SMS codes, prices, logo images and links, each list separated by "&&".
    private void loadServerConfig() {
        ResourceReader reader = new ResourceReader();
        String config = reader.readText("tt");
        // Each value runs from the first '=' after its key to the next CRLF, so the resource needs
        // CRLF line ends. Without one, substring throws and the constructor's handler catches it.
        int idx1 = config.indexOf("@gamename=", 0);
        int nameStart = config.indexOf("=", idx1);
        int nameEnd = config.indexOf("\r\n", nameStart);
        // The game name is cut out but not kept.
        config.substring(nameStart + 1, nameEnd);
        // @s is searched after the name line; every later key is searched from the start of the
        // text.
        int sStart = config.indexOf("=", config.indexOf("@s=", nameEnd));
        String sStr = config.substring(sStart + 1, config.indexOf("\r\n", sStart));
        Vector tmp = new Vector();
        int idx2 = 0;
        int sIdx;
        // The value is split on "&&": "a&&b&&c" gives a, b, c, and a value without the separator
        // gives one element.
        while ((sIdx = sStr.indexOf("&&", idx2)) != -1) {
            tmp.addElement(sStr.substring(idx2, sIdx));
            idx2 = sIdx + 2;
        }
        tmp.addElement(sStr.substring(idx2, sStr.length()));
        String[] sCodes = new String[tmp.size()];
        for (int v = 0; v < sCodes.length; v++) {
            sCodes[v] = (String) tmp.elementAt(v);
        }
        tmp.removeAllElements();
        int cStart = config.indexOf("=", config.indexOf("@c=", 0));
        String cStr = config.substring(cStart + 1, config.indexOf("\r\n", cStart));
        tmp = new Vector();
        idx2 = 0;
        int idx6;
        while ((idx6 = cStr.indexOf("&&", idx2)) != -1) {
            tmp.addElement(cStr.substring(idx2, idx6));
            idx2 = idx6 + 2;
        }
        tmp.addElement(cStr.substring(idx2, cStr.length()));
        String[] cCodes = new String[tmp.size()];
        for (int v = 0; v < cCodes.length; v++) {
            cCodes[v] = (String) tmp.elementAt(v);
        }
        tmp.removeAllElements();
        int ppStart = config.indexOf("=", config.indexOf("@pp=", 0));
        String ppStr = config.substring(ppStart + 1, config.indexOf("\r\n", ppStart));
        tmp = new Vector();
        idx2 = 0;
        int idx7;
        while ((idx7 = ppStr.indexOf("&&", idx2)) != -1) {
            tmp.addElement(ppStr.substring(idx2, idx7));
            idx2 = idx7 + 2;
        }
        tmp.addElement(ppStr.substring(idx2, ppStr.length()));
        int count5 = tmp.size();
        // notes and price are sized to the @c list, so @pp and @onePrice may list at most as many
        // entries as @c.
        String[] notes = new String[cCodes.length];
        for (int v = 0; v < count5; v++) {
            notes[v] = (String) tmp.elementAt(v);
        }
        tmp.removeAllElements();
        int priceStart = config.indexOf("=", config.indexOf("@onePrice=", 0));
        String priceStr = config.substring(priceStart + 1, config.indexOf("\r\n", priceStart));
        tmp = new Vector();
        idx2 = 0;
        int idx8;
        while ((idx8 = priceStr.indexOf("&&", idx2)) != -1) {
            tmp.addElement(priceStr.substring(idx2, idx8));
            idx2 = idx8 + 2;
        }
        tmp.addElement(priceStr.substring(idx2, priceStr.length()));
        int count6 = tmp.size();
        int[] price = new int[cCodes.length];
        for (int v = 0; v < count6; v++) {
            // Prices must be plain integers.
            price[v] = Integer.parseInt((String) tmp.elementAt(v));
        }
        tmp.removeAllElements();
        int noIDStart = config.indexOf("=", config.indexOf("@noID=", 0));
        int noIDEnd = config.indexOf("\r\n", noIDStart);
        int[][] noIDs = null;
        String noIDStr = config.substring(noIDStart + 1, noIDEnd);
        // Each @noID entry is "none", which leaves that row null, or a comma list of integers:
        // "1,2" becomes {1,2}. An empty value passes null to pick.
        if (noIDStr != null && !noIDStr.equals("")) {
            tmp = new Vector();
            idx2 = 0;
            int idx9;
            while ((idx9 = noIDStr.indexOf("&&", idx2)) != -1) {
                tmp.addElement(noIDStr.substring(idx2, idx9));
                idx2 = idx9 + 2;
            }
            tmp.addElement(noIDStr.substring(idx2, noIDStr.length()));
            int count = tmp.size();
            noIDs = new int[cCodes.length][];
            for (int igv = 0; igv < count; igv++) {
                String curID = (String) tmp.elementAt(igv);
                if (!curID.equals("none")) {
                    Vector tmp2 = new Vector();
                    int idx3 = 0;
                    int idx4;
                    while ((idx4 = curID.indexOf(",", idx3)) != -1) {
                        tmp2.addElement(curID.substring(idx3, idx4));
                        idx3 = idx4 + 1;
                    }
                    tmp2.addElement(curID.substring(idx3, curID.length()));
                    int len = tmp2.size();
                    noIDs[igv] = new int[len];
                    for (int sur = 0; sur < len; sur++) {
                        String scope = (String) tmp2.elementAt(sur);
                        noIDs[igv][sur] = Integer.parseInt(scope);
                    }
                    tmp2.removeAllElements();
                }
            }
            tmp.removeAllElements();
        }
        // One index from WeightedPicker picks the matching code, key, note and price, so it must
        // be within every one of those lists.
        int message = WeightedPicker.pick(noIDs);
        sendCode = sCodes[message];
        sendKey = cCodes[message];
        sendNote = notes[message];
        sendPrice = price[message];
        int logoStart = config.indexOf("=", config.indexOf("@logo=", 0));
        String logoStr = config.substring(logoStart + 1, config.indexOf("\r\n", logoStart));
        // An empty @url hides the link entry from the main menu.
        hasUrl = true;
        int urlStart = config.indexOf("=", config.indexOf("@url=", 0));
        url = config.substring(urlStart + 1, config.indexOf("\r\n", urlStart));
        if (url == null || url.equals("")) {
            hasUrl = false;
        }
        Vector list = new Vector();
        // An empty @logo gives an empty list, and the splash screen then moves straight on to the
        // sound prompt.
        if (logoStr != null && !logoStr.equals("")) {
            int idx = 0;
            int sep;
            while ((sep = logoStr.indexOf("&&", idx)) != -1) {
                String entry = logoStr.substring(idx, sep);
                idx = sep + 2;
                list.addElement(entry);
            }
            list.addElement(logoStr.substring(idx, logoStr.length()));
        }
        logoLines = new String[list.size()];
        list.copyInto(logoLines);
        list.removeAllElements();
        // "control=" has no '@' and may be the last line without a CRLF. Only "true" or "t" turns
        // it on, and a missing key leaves it off.
        int controlStart = config.indexOf("control=", 0);
        int controlEnd = config.indexOf("\r\n", controlStart + 1);
        if (controlEnd == -1) {
            controlEnd = config.length();
        }
        String controlStr;
        if (controlStart != -1) {
            // 8 is the length of "control=", so the value starts just after it.
            controlStr = config.substring(controlStart + 8, controlEnd);
            if (controlStr.equals("true") || controlStr.equals("t")) {
                useSmsControl = true;
            } else {
                useSmsControl = false;
            }
        } else {
            useSmsControl = false;
        }
        int aboutStart = config.indexOf("=", config.indexOf("@about=", 0));
        // The about text is one CRLF-terminated line, which the message box pages as needed.
        aboutText = config.substring(aboutStart + 1, config.indexOf("\r\n", aboutStart));
    }
}
