/*
 * Runs one playing session. init sets up a new or continued hero and calls startStage, which loads
 * a story map's or a trial wave's enemies and scenery; the front end then calls update each tick,
 * keyPressed and keyReleased on input, and paint to draw. A small state machine drives it: PLAY
 * moves the hero, camera and enemies; TALK steps through lines and returns to the state it
 * interrupted; MENU pauses; CLEARED and OVER count down before the next stage or leaving. Hero
 * progress sits in static fields and enemy positions in GameData's shared arrays. A cleared stage
 * saves the hero to the info store and the score to saveStore.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The game screen: the story's four stages on maps 1-4, and the trial ground's waves (map 9).
public final class GameEngine {
    /**
     * update advances only PLAY, CLEARED and OVER; TALK and MENU change only through keyPressed.
     */
    static final int TALK = 40;
    static final int PLAY = 41;
    static final int CLEARED = 42;
    static final int OVER = 43;
    static final int MENU = 66;
    // Points of a stage where the story texts of a.txt are shown
    static final int AT_START = 0;
    /**
     * showStory keys a text by stage * 10 + point, so every point must stay below 10.
     */
    static final int AT_HALF = 1;
    static final int AT_LAST_APPEAR = 2;
    static final int AT_LAST_DOWN = 3;
    static final int AT_CLEAR = 4;
    /**
     * chooseMenuItem acts by position in this list, and the cursor wraps by its length.
     */
    private static final String[] MENU_ITEMS = {"继续游戏", "声音设置", "游戏帮助", "返回主菜单"};
    /**
     * The first five images are drawn only on map 0 and the last two only on map 1, each paired by
     * position with a table in sceneryData.
     */
    private static final String[] SCENERY = {"guitai", "guizi", "qiqiu", "zhuozi", "zhuzi", "tree", "grass"};

    /**
     * stage - 1 for stages 1-4 and 9 on the trial ground (stage 0); scene map numbers count from
     * 1, so they are compared with mapId + 1.
     */
    public static int mapId;
    public static int stage;
    /**
     * Reset to 3 by init; hurtHero takes one each time health runs out.
     */
    public static int lives = 3;
    public static int heroLevel;
    public static int heroExperience;
    /**
     * Indices into GameData's hero tables, set by applyLevel from upgradeTable rows 0, 1, 3 and 4;
     * slot 2 is never written, as row 2 holds experience, not an index.
     */
    public static int[] heroStats = new int[5];
    /**
     * A continued game keeps this value unless it is 0 or below.
     */
    public static int heroHealth;
    /**
     * Set when stage 4 is cleared; it opens talk scene 0 and is saved with the hero.
     */
    public static boolean bonusUnlocked;
    /**
     * 1 plus the number of styleChanges levels reached; it picks the /heroN.ani file.
     */
    public static int heroForm = 1;
    /**
     * Trial waves beaten: 0-9 use the stage1 tables, 10-19 the stage2 tables, and reaching 20
     * clears the trial.
     */
    public static int trainingStep;
    public static SaveStore saveStore = new SaveStore();

    /**
     * One of TALK, PLAY, CLEARED, OVER or MENU.
     */
    public int state;
    /**
     * 0 means nothing is pending.
     */
    public int pendingState;
    /**
     * Where MENU and its first item return to.
     */
    public int resumeState = PLAY;
    /**
     * By key code 0-13: 1 while held, -1 once released; play treats any value of 0 or more as
     * held.
     */
    public int[] keyStates = new int[14];

    private final GameCanvas canvas;
    private Animation heroAnim;
    private Animation[] typeAnims = new Animation[6];
    private Image panel;
    private Image[] scenery = new Image[SCENERY.length];
    // Where each of SCENERY stands, x,y pairs; the loaders fill these tables in place.
    private final int[][] sceneryData = {GameData.cabinetData, GameData.chairData, GameData.balloonData, GameData.tableData, GameData.pillarData, GameData.treeData, GameData.grassData};
    /**
     * Map coordinates; moveHero clamps x to 10..mapLength-10 and y to 180..300, and y also orders
     * drawing against enemies.
     */
    int heroX;
    int heroY;
    /**
     * Map x of the screen's left edge, kept between 0 and mapLength - 240 by play.
     */
    int cameraX;
    private boolean facingLeft;
    /**
     * Tick counters run down in play: an attack lasts 6 ticks, a hit guards 10 (30 after a lost
     * life), a dash 5.
     */
    private int attackTimer;
    int hurtTimer;
    private int dashTimer;
    /**
     * Run down in update in every state, so a shake still plays out during TALK.
     */
    int shakeTimer;
    private int endTimer;
    /**
     * Indexed like GameData's enemy arrays and remade by placeEnemies for each map or wave.
     */
    int[] enemyLife;
    private int[] enemyHurt;
    private int[] enemyCooldown;
    /**
     * Set the first time an enemy comes within the range moveEnemies acts on; the last one's
     * sighting starts a story text.
     */
    private boolean[] enemySeen;
    // Scene 0 is the extra scene, open once the bonus is unlocked; 1-8 are b.txt's talk scenes.
    private int[][] sceneGo;
    /**
     * Parallel to sceneGo: scene n's lines and per-line shake flags.
     */
    private String[][] sceneLines;
    private int[][] sceneEffects;
    /**
     * Renewed by startStage, so each scene plays at most once per stage.
     */
    private boolean[] sceneShown;
    private boolean halfShown;
    /**
     * The talk in progress: its lines, its flags (null for story texts), the shown line, and the
     * state to return to after the last line.
     */
    String[] talkLines;
    private int[] talkEffects;
    private int talkLine;
    private int talkReturn;
    private int menuCursor;

    public GameEngine(GameCanvas canvas) {
        this.canvas = canvas;
    }

    /**
     * Must run after GameData is filled: applyLevel and fullHealth read its tables, and the scene
     * tables are captured here by reference.
     */
    public void init() {
        for (int i = 0; i < keyStates.length; i++) {
            keyStates[i] = -1;
        }
        lives = 3;
        if (GameCanvas.state == -13) {
            // Continue: the hero comes from the saved game, the score from the engine's record
            try {
                // resetProgress writes a 4-byte int to this record; any failure to read or parse
                // sets the score to 0.
                byte[] data = saveStore.read("score", 1);
                GameData.score = new DataInputStream(new ByteArrayInputStream(data)).readInt();
            } catch (Exception e) {
                GameData.score = 0;
            }
            if (heroHealth <= 0) {
                heroHealth = fullHealth();
            }
        } else {
            heroLevel = 0;
            heroExperience = 0;
            // applyLevel comes before fullHealth, which reads heroStats[4] as set from level 0's
            // row.
            applyLevel();
            heroHealth = fullHealth();
            heroForm = 1;
            bonusUnlocked = false;
            GameData.score = 0;
        }
        // Nine scenes, matching the nine flags that startStage allocates.
        sceneGo = new int[][]{GameData.extraFirstGo, GameData.firstGo1, GameData.firstGo2, GameData.firstGo3, GameData.firstGo4, GameData.firstGo5, GameData.firstGo6, GameData.firstGo7, GameData.firstGo8};
        sceneLines = new String[][]{GameData.extraDialogue, GameData.dialogueLines1, GameData.dialogueLines2, GameData.dialogueLines3, GameData.dialogueLines4, GameData.dialogueLines5, GameData.dialogueLines6, GameData.dialogueLines7, GameData.dialogueLines8};
        sceneEffects = new int[][]{GameData.extraEffects, GameData.firstEffects1, GameData.firstEffects2, GameData.firstEffects3, GameData.firstEffects4, GameData.firstEffects5, GameData.firstEffects6, GameData.firstEffects7, GameData.firstEffects8};
        GameCanvas.iconConfirm = GameCanvas.imageLoader.load("tubiao3");
        GameCanvas.iconBack = GameCanvas.imageLoader.load("tubiao4");
        canvas.overlayImage = GameCanvas.imageLoader.load("itemBG");
        panel = GameCanvas.imageLoader.load("ui13");
        startStage();
    }

    // Applies the state that the front end asked for, such as the in-game menu after a pause.
    public void resume() {
        if (pendingState != 0) {
            state = pendingState;
            pendingState = 0;
        }
    }

    /**
     * Drops references to the animations and overlay image.
     */
    public void dispose() {
        heroAnim = null;
        typeAnims = null;
        GameData.enemyAnimations = null;
        canvas.overlayImage = null;
    }

    private void startStage() {
        if (stage == 0) {
            // The trial ground is one screen wide, so the camera's right limit is 0 and it never
            // scrolls.
            mapId = 9;
            GameData.mapLength = 240;
            loadWave();
        } else {
            // Stages 1-4 use maps 0-3; any later stage falls to map 4's layout through default.
            mapId = stage - 1;
            switch (mapId) {
                case 0:
                    canvas.loadMap1Layout();
                    canvas.loadMap1Cabinets();
                    canvas.loadMap1Chairs();
                    canvas.loadMap1Balls();
                    canvas.loadMap1Tables();
                    canvas.loadMap1Pillars();
                    break;
                case 1:
                    canvas.loadMap2Layout();
                    canvas.loadTreeData();
                    canvas.loadGrassData();
                    break;
                case 2:
                    canvas.loadMap3Layout();
                    break;
                default:
                    canvas.loadMap4Layout();
                    break;
            }
            // Reads the enemy tables the layout loader just set, so it must follow it.
            placeEnemies();
        }
        for (int i = 0; i < SCENERY.length; i++) {
            // Images not used on this map are set to null, which paint takes as nothing to draw.
            boolean shown = i < 5 ? mapId == 0 : mapId == 1;
            scenery[i] = shown ? GameCanvas.imageLoader.load(SCENERY[i]) : null;
        }
        heroX = GameData.spriteStartX[mapId];
        heroY = GameData.spriteStartY[mapId];
        cameraX = 0;
        facingLeft = false;
        attackTimer = 0;
        hurtTimer = 0;
        dashTimer = 0;
        heroAnim = new Animation("/hero" + heroForm + ".ani");
        sceneShown = new boolean[9];
        halfShown = false;
        // state must be PLAY before showStory, since a talk returns to the state it finds.
        state = PLAY;
        showStory(AT_START);
    }

    // Trial ground: waves 0-9 come from the stage1 tables, 10-19 from the stage2 tables.
    void loadWave() {
        // For example, trainingStep 13 takes wave 3 of the stage2 tables.
        int wave = trainingStep % 10;
        int[] types = trainingStep < 10 ? GameData.stage1Layout[wave] : GameData.stage2Layout[wave];
        GameData.enemyCount = types.length;
        // These are the GameData rows themselves, not copies, and each has five slots.
        GameData.enemyTypes = types;
        GameData.enemyStartX = trainingStep < 10 ? GameData.stage1EnemyX[wave] : GameData.stage2EnemyX[wave];
        GameData.enemyStartY = trainingStep < 10 ? GameData.stage1EnemyY[wave] : GameData.stage2EnemyY[wave];
        GameData.enemyAnimations = new Animation[types.length];
        GameData.enemyX = new int[types.length];
        GameData.enemyY = new int[types.length];
        GameData.enemyAlive = new boolean[types.length];
        placeEnemies();
    }

    /**
     * Resets every slot to its start point; a slot of type 0 stays dead for the whole map or wave.
     */
    private void placeEnemies() {
        int n = GameData.enemyCount;
        enemyLife = new int[n];
        enemyHurt = new int[n];
        enemyCooldown = new int[n];
        enemySeen = new boolean[n];
        for (int i = 0; i < n; i++) {
            int type = GameData.enemyTypes[i];
            GameData.enemyX[i] = GameData.enemyStartX[i];
            GameData.enemyY[i] = GameData.enemyStartY[i];
            GameData.enemyAlive[i] = type > 0;
            if (type > 0) {
                // One animation per type is loaded and shared by all enemies of that type.
                if (typeAnims[type] == null) {
                    typeAnims[type] = new Animation("/enemy" + type + ".ani");
                }
                GameData.enemyAnimations[i] = typeAnims[type];
                enemyLife[i] = enemyTable(type, true);
            }
        }
    }

    // An enemy type's life or hit on this stage; the trial ground takes stage 1's.
    private static int enemyTable(int type, boolean life) {
        // Types other than 1-4 take table 5.
        int[] table = switch (type) {
            case 1 -> life ? GameData.enemyLife1 : GameData.enemyAttack1;
            case 2 -> life ? GameData.enemyLife2 : GameData.enemyAttack2;
            case 3 -> life ? GameData.enemyLife3 : GameData.enemyAttack3;
            case 4 -> life ? GameData.enemyLife4 : GameData.enemyAttack4;
            default -> life ? GameData.enemyLife5 : GameData.enemyAttack5;
        };
        // Stage 0 and stage 1 both read index 0; stage 3 reads index 2.
        return table[Math.max(0, stage - 1)];
    }

    static int fullHealth() {
        // Needs heroStats[4] set by applyLevel.
        return GameData.heroLives[heroStats[4]];
    }

    public void update() {
        GameCanvas.updateSound((byte) 1);
        // Counts down the screen shake in every state, including TALK and MENU.
        if (shakeTimer > 0) {
            shakeTimer--;
        }
        switch (state) {
            case PLAY:
                play();
                break;
            case CLEARED:
                // CLEARED waits 30 ticks and OVER 40 before moving on.
                if (--endTimer <= 0) {
                    nextStage();
                }
                break;
            case OVER:
                if (--endTimer <= 0) {
                    leave(stage == 0 ? -20 : -6);
                }
                break;
        }
    }

    /**
     * One tick of play: hero input, camera, enemies, then scene, story and end checks in that
     * order.
     */
    private void play() {
        if (hurtTimer > 0) {
            hurtTimer--;
        }
        if (attackTimer > 0) {
            attackTimer--;
        }
        int speed = GameData.heroRun[heroStats[0]];
        if (dashTimer > 0) {
            dashTimer--;
            // A dash ignores the arrow keys and moves heroForward[heroStats[1]] a tick in the
            // facing direction for 5 ticks.
            moveHero(facingLeft ? -GameData.heroForward[heroStats[1]] : GameData.heroForward[heroStats[1]], 0);
        } else if (attackTimer == 0) {
            // Left and right held together cancel out but leave the hero facing right.
            if (keyStates[4] >= 0) {
                facingLeft = true;
                moveHero(-speed, 0);
            }
            if (keyStates[6] >= 0) {
                facingLeft = false;
                moveHero(speed, 0);
            }
            if (keyStates[2] >= 0) {
                // Vertical speed is half the run speed plus one: run 4 gives 3, run 1 gives 1.
                moveHero(0, -speed / 2 - 1);
            }
            if (keyStates[8] >= 0) {
                moveHero(0, speed / 2 + 1);
            }
        }
        // Keeps the hero 80-140 px from the screen's left edge, moving at least screenMove a tick;
        // with cameraX 0, heroX 150 and screenMove 4, cameraX becomes max(4, 10) = 10, capped at
        // mapLength - 240.
        if (heroX - cameraX > 140) {
            cameraX = Math.min(Math.max(cameraX + GameData.screenMove, heroX - 140), GameData.mapLength - 240);
        } else if (heroX - cameraX < 80) {
            cameraX = Math.max(Math.min(cameraX - GameData.screenMove, heroX - 80), 0);
        }
        moveEnemies();
        // A lost last life or a story text started by moveEnemies ends this tick.
        if (state != PLAY) {
            return;
        }
        for (int n = 0; n < sceneGo.length; n++) {
            // Scene 0 needs the bonus; one scene starts per tick and returns to PLAY.
            if (!sceneShown[n] && (n > 0 || bonusUnlocked) && sceneGo[n][0] == mapId + 1 && heroX >= sceneGo[n][1]) {
                sceneShown[n] = true;
                startTalk(sceneLines[n], sceneEffects[n], PLAY);
                return;
            }
        }
        if (!halfShown && stage > 0 && heroX >= GameData.mapLength / 2) {
            halfShown = true;
            showStory(AT_HALF);
        }
        // Trial waves load as soon as all slots are down; a story stage also needs the hero within
        // 30 px of the map's end.
        if (enemiesLeft() == 0) {
            if (stage == 0) {
                trainingStep++;
                if (trainingStep < 20) {
                    loadWave();
                } else {
                    state = CLEARED;
                    endTimer = 30;
                }
            } else if (heroX >= GameData.mapLength - 30) {
                clearStage();
            }
        }
    }

    private void moveHero(int dx, int dy) {
        heroX = Math.max(10, Math.min(GameData.mapLength - 10, heroX + dx));
        heroY = Math.max(180, Math.min(300, heroY + dy));
    }

    private void moveEnemies() {
        for (int i = 0; i < GameData.enemyCount; i++) {
            // Enemies more than 40 px past the screen's right edge neither move nor attack.
            if (!GameData.enemyAlive[i] || GameData.enemyX[i] > cameraX + 280) {
                continue;
            }
            if (!enemySeen[i]) {
                enemySeen[i] = true;
                if (i == GameData.enemyCount - 1) {
                    showStory(AT_LAST_APPEAR);
                }
            }
            // A hurt enemy freezes, and its cooldown waits too.
            if (enemyHurt[i] > 0) {
                enemyHurt[i]--;
                continue;
            }
            int dx = heroX - GameData.enemyX[i];
            int dy = heroY - GameData.enemyY[i];
            // Closes horizontally 2 px a tick until within 30 px, then lines up vertically 1 px a
            // tick until within 4.
            if (Math.abs(dx) > 30) {
                GameData.enemyX[i] += dx > 0 ? 2 : -2;
            } else if (Math.abs(dy) > 4) {
                GameData.enemyY[i] += dy > 0 ? 1 : -1;
            }
            if (enemyCooldown[i] > 0) {
                enemyCooldown[i]--;
            } else if (Math.abs(dx) <= 34 && Math.abs(dy) <= 12) {
                enemyCooldown[i] = 30;
                hurtHero(enemyTable(GameData.enemyTypes[i], false));
            }
        }
    }

    int enemiesLeft() {
        int left = 0;
        for (int i = 0; i < GameData.enemyCount; i++) {
            if (GameData.enemyAlive[i]) {
                left++;
            }
        }
        return left;
    }

    /**
     * No new attack while one is still running or during a dash.
     */
    private void attack() {
        if (attackTimer > 0 || dashTimer > 0) {
            return;
        }
        attackTimer = 6;
        for (int i = 0; i < GameData.enemyCount; i++) {
            // Signed distance in the facing direction; each live enemy 0-45 px ahead and within 16
            // px vertically is hit, so one swing can strike several.
            int reach = (GameData.enemyX[i] - heroX) * (facingLeft ? -1 : 1);
            if (GameData.enemyAlive[i] && reach >= 0 && reach <= 45 && Math.abs(GameData.enemyY[i] - heroY) <= 16) {
                hitEnemy(i, GameData.heroPower[heroStats[3]]);
            }
        }
    }

    // A hit knocks the enemy back; at no life left it is down, for experience and score.
    void hitEnemy(int i, int damage) {
        enemyLife[i] -= damage;
        enemyHurt[i] = 6;
        // The knockback follows the hero's facing, not the enemy's side.
        GameData.enemyX[i] += facingLeft ? -8 : 8;
        if (enemyLife[i] <= 0) {
            GameData.enemyAlive[i] = false;
            // A type 3 enemy gives 300 points and 9 experience.
            GameData.score += GameData.enemyTypes[i] * 100;
            gainExperience(GameData.enemyTypes[i] * 3);
            if (enemiesLeft() == 0) {
                showStory(AT_LAST_DOWN);
            }
        }
    }

    // Reaching upgradeTable[2][level] raises a level; the hero's numbers follow the new level.
    void gainExperience(int points) {
        int[][] table = GameData.upgradeTable;
        heroExperience += points;
        // upgradeTable rows hold 8 levels, so the last is 7. With a threshold of 10 and 8 points,
        // gaining 9 gives 17, level 1 and 7 left over; large gains can raise several levels.
        while (heroLevel < table[2].length - 1 && heroExperience >= table[2][heroLevel]) {
            heroExperience -= table[2][heroLevel];
            heroLevel++;
            applyLevel();
            int form = 1;
            // With styleChanges 3 and 6, level 4 is form 2 and level 6 form 3; a new form reloads
            // the hero animation.
            for (int j = 0; j < GameData.styleChanges.length; j++) {
                if (heroLevel >= GameData.styleChanges[j]) {
                    form++;
                }
            }
            if (form != heroForm) {
                heroForm = form;
                heroAnim = new Animation("/hero" + heroForm + ".ani");
            }
        }
        // At the top level experience stops at that level's threshold.
        if (heroLevel == table[2].length - 1) {
            heroExperience = Math.min(heroExperience, table[2][heroLevel]);
        }
    }

    /**
     * Row 2 is skipped, as it holds experience thresholds.
     */
    private static void applyLevel() {
        heroStats[0] = GameData.upgradeTable[0][heroLevel];
        heroStats[1] = GameData.upgradeTable[1][heroLevel];
        heroStats[3] = GameData.upgradeTable[3][heroLevel];
        heroStats[4] = GameData.upgradeTable[4][heroLevel];
    }

    // A hit shakes the screen; at no health a life is lost, and with none left the game is over.
    void hurtHero(int damage) {
        // While hurtTimer runs, further hits are ignored.
        if (hurtTimer > 0) {
            return;
        }
        heroHealth -= damage;
        hurtTimer = 10;
        shakeTimer = GameData.shakeTime;
        if (heroHealth <= 0) {
            lives--;
            heroHealth = 0;
            if (lives <= 0) {
                state = OVER;
                endTimer = 40;
            } else {
                heroHealth = fullHealth();
                hurtTimer = 30;
            }
        }
    }

    // Saves the game at the stage that follows (the last stage keeps its own, with the bonus).
    void clearStage() {
        // clearStage is reached only on stages 1-4, from play.
        if (stage == 4) {
            bonusUnlocked = true;
        }
        // Clearing stage 2 saves 2 and 3; stage 4 saves 3 and 4, so a continue replays it.
        int next = Math.min(stage + 1, 4);
        // Each value keeps only its low 8 bits.
        GameCanvas.infoStore.write(1, new byte[]{(byte) (next - 1), (byte) next, (byte) heroLevel, (byte) heroExperience, (byte) heroStats[0], (byte) heroStats[1], (byte) heroHealth, (byte) heroStats[3], (byte) heroStats[4], (byte) (bonusUnlocked ? 1 : 0), (byte) heroForm, GameCanvas.savedFlag});
        // init reads this same index 1 back for a continued game.
        resetProgress(1);
        GameCanvas.freshStart = false;
        // state is CLEARED before showStory, so the clear text returns to the countdown.
        state = CLEARED;
        endTimer = 30;
        showStory(AT_CLEAR);
    }

    private void nextStage() {
        if (stage == 0 || stage == 4) {
            leave(stage == 0 ? -20 : -6);
            return;
        }
        stage++;
        startStage();
    }

    /**
     * The screen codes are passed on as they stand to GameCanvas.
     */
    private void leave(int screen) {
        GameCanvas.gameStarted = false;
        GameCanvas.nextState = screen;
    }

    // Writes the score to the engine's own record.
    public static void resetProgress(int index) {
        // Stores the score as a 4-byte big-endian int; despite the name, nothing is reset.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            new DataOutputStream(baos).writeInt(GameData.score);
        } catch (Exception ignored) {
        }
        saveStore.write("score", index, baos.toByteArray());
    }

    private void showStory(int point) {
        String[] lines = null;
        // Stage 2 at AT_LAST_APPEAR gives 22; combinations not listed, and the whole trial ground,
        // show nothing.
        switch (stage * 10 + point) {
            case 10 + AT_START -> lines = join(GameText.dialogue1, GameText.dialogue2);
            case 10 + AT_HALF -> lines = GameText.innDaughterLines;
            case 10 + AT_LAST_DOWN -> lines = new String[]{GameText.chiefDownText, GameText.exclaimText};
            case 10 + AT_CLEAR -> lines = GameText.policeLines;
            case 20 + AT_START -> lines = join(GameText.characterChosenLines, GameText.stage2ReadyLines);
            case 20 + AT_HALF -> lines = GameText.maskManWalkLines;
            case 20 + AT_LAST_APPEAR -> lines = join(GameText.maskManAppearLines, GameText.maskManReadyLines);
            case 30 + AT_START -> lines = GameText.kongAppearLines;
            case 30 + AT_CLEAR -> lines = GameText.kongDefeatedLines;
            case 40 + AT_START -> lines = GameText.teammateLines;
            case 40 + AT_CLEAR -> lines = GameText.afterDuelLines;
        }
        if (lines != null) {
            startTalk(lines, null, state);
        }
    }

    private static String[] join(String[] a, String[] b) {
        String[] lines = new String[a.length + b.length];
        System.arraycopy(a, 0, lines, 0, a.length);
        System.arraycopy(b, 0, lines, a.length, b.length);
        return lines;
    }

    /**
     * lines must hold at least one entry, and effects, when given, one flag per line.
     */
    private void startTalk(String[] lines, int[] effects, int returnState) {
        talkLines = lines;
        talkEffects = effects;
        talkReturn = returnState;
        talkLine = 0;
        state = TALK;
        showLine();
    }

    private void showLine() {
        // A flag of 1 shakes the screen as its line appears.
        if (talkEffects != null && talkEffects[talkLine] == 1) {
            shakeTimer = GameData.shakeTime;
        }
        GameCanvas.messageBox.setSize(220, 60);
        GameCanvas.messageBox.setText(talkLines[talkLine].trim());
        GameCanvas.messageBox.setColor(0xffffff);
    }

    public void keyPressed(int key) {
        // Codes outside 0-13 still reach the state handling below.
        if (key >= 0 && key < keyStates.length) {
            keyStates[key] = 1;
        }
        switch (state) {
            case PLAY:
                if (key == 5) {
                    attack();
                } else if (key == 0 && GameData.heroForward[heroStats[1]] > 0 && dashTimer == 0) {
                    dashTimer = 5;
                } else if (key == 11) {
                    resumeState = PLAY;
                    state = MENU;
                }
                break;
            case TALK:
                if (key == 5 || key == 10) {
                    // After the last line the saved state returns, with no line shown.
                    if (++talkLine < talkLines.length) {
                        showLine();
                    } else {
                        state = talkReturn;
                    }
                }
                break;
            case MENU:
                if (key == 2) {
                    // Adding length - 1 steps up with wraparound: from 0 to 3.
                    menuCursor = (menuCursor + MENU_ITEMS.length - 1) % MENU_ITEMS.length;
                } else if (key == 8) {
                    menuCursor = (menuCursor + 1) % MENU_ITEMS.length;
                } else if (key == 5 || key == 10) {
                    chooseMenuItem(menuCursor);
                } else if (key == 11) {
                    state = resumeState;
                }
                break;
        }
    }

    public void keyReleased(int key) {
        if (key >= 0 && key < keyStates.length) {
            keyStates[key] = -1;
        }
    }

    // The in-game menu: back to the game, sound, help, or the main menu.
    void chooseMenuItem(int item) {
        // Items 1 and 2 hand control to other screens through nextState; the last leaves the game.
        switch (item) {
            case 0:
                state = resumeState;
                break;
            case 1:
                GameCanvas.nextState = 2;
                break;
            case 2:
                GameCanvas.nextState = 1;
                break;
            default:
                leave(-6);
                break;
        }
    }

    public void paint(Graphics g) {
        // Everything is drawn in a 240x320 screen.
        g.setClip(0, 0, 240, 320);
        // The view jumps 3 px right or left on alternate ticks while shaking.
        int shake = shakeTimer > 0 ? (shakeTimer % 2 == 0 ? 3 : -3) : 0;
        int left = cameraX - shake;
        // Each story map is a shade lighter than the one before; the ground starts at y 170.
        g.setColor(mapId == 9 ? 0x556655 : 0x334466 + mapId * 0x101010);
        g.fillRect(0, 0, 240, 320);
        g.setColor(mapId == 9 ? 0x998866 : 0x775533 + mapId * 0x080808);
        g.fillRect(0, 170, 240, 150);
        for (int i = 0; i < scenery.length; i++) {
            // Positions are x,y pairs with the image's bottom centre at the point; an odd final
            // entry is skipped.
            for (int p = 0; scenery[i] != null && p + 1 < sceneryData[i].length; p += 2) {
                g.drawImage(scenery[i], sceneryData[i][p] - left, sceneryData[i][p + 1], Graphics.BOTTOM | Graphics.HCENTER);
            }
        }
        // Those higher on the ground stand behind: enemies above the hero, the hero, the rest.
        drawEnemies(g, left, true);
        // Action 4 when over, 3 when hurt (solid for the first 10 ticks of the 30-tick guard, then
        // blinking 2 ticks on, 2 off), 2 attacking, 1 moving or dashing, 0 standing.
        int action = state == OVER ? 4 : hurtTimer > 20 || (hurtTimer > 0 && hurtTimer % 4 < 2) ? 3 : attackTimer > 0 ? 2 : dashTimer > 0 || moving() ? 1 : 0;
        // frameCount / 3 advances a frame every third tick; Animation.draw wraps it.
        Animation.draw(heroAnim, g, heroX - left, heroY, action, GameCanvas.frameCount / 3, facingLeft);
        drawEnemies(g, left, false);
        drawHud(g);
        if (state == TALK) {
            DrawUtil.drawPanel(g, panel, 5, 222, 230, 60);
            GameCanvas.messageBox.draw(g, 10, 228, Graphics.TOP | Graphics.LEFT, 0, true);
        } else if (state == CLEARED || state == OVER) {
            String text = state == OVER ? "游戏结束" : stage == 0 ? "试炼完成！" : "过关！";
            DrawUtil.drawText(g, text, 120, 150, Graphics.HCENTER | Graphics.TOP, 0xffff00, 0);
        } else if (state == MENU) {
            drawMenu(g);
        }
        // The icons are drawn with the full screen clip.
        g.setClip(0, 0, 240, 320);
        GameCanvas.drawIcon(g, 15, 285, 1);
        GameCanvas.drawIcon(g, 195, 290, 2);
    }

    /**
     * Walking keys held, whether or not the hero actually moves.
     */
    private boolean moving() {
        return keyStates[2] >= 0 || keyStates[4] >= 0 || keyStates[6] >= 0 || keyStates[8] >= 0;
    }

    private void drawEnemies(Graphics g, int left, boolean behind) {
        for (int i = 0; i < GameData.enemyCount; i++) {
            // Enemies higher than the hero go in the first pass, the rest in the second.
            if (GameData.enemyAlive[i] && (GameData.enemyY[i] < heroY) == behind) {
                // Action 2 shows for 6 ticks after a hit, while the 30-tick cooldown is above 24.
                int action = enemyHurt[i] > 0 ? 3 : enemyCooldown[i] > 24 ? 2 : 1;
                // Mirrored when the enemy stands to the hero's right.
                Animation.draw(GameData.enemyAnimations[i], g, GameData.enemyX[i] - left, GameData.enemyY[i], action, GameCanvas.frameCount / 3, GameData.enemyX[i] > heroX);
            }
        }
    }

    private void drawHud(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(5, 5, 102, 10);
        g.setColor(0xdd2222);
        // 100 px at full health: 30 of 60 gives 50 px.
        g.fillRect(6, 6, heroHealth * 100 / fullHealth(), 8);
        DrawUtil.drawText(g, "命x" + lives + " 级" + (heroLevel + 1), 112, 2, Graphics.TOP | Graphics.LEFT, 0xffffff, 0);
        // The trial shows waves up to 20/20; story stages show the score.
        String right = stage == 0 ? "第" + Math.min(trainingStep + 1, 20) + "/20波" : "分" + GameData.score;
        DrawUtil.drawText(g, right, 5, 20, Graphics.TOP | Graphics.LEFT, 0xffffff, 0);
    }

    private void drawMenu(Graphics g) {
        canvas.drawOverlay(g);
        for (int i = 0; i < MENU_ITEMS.length; i++) {
            DrawUtil.drawText(g, MENU_ITEMS[i], 120, 40 + i * 28, Graphics.HCENTER | Graphics.TOP, i == menuCursor ? 0xffff00 : 0xffffff, 0);
        }
        // Order matches GameText.heroInfo's labels; level is shown counting from 1.
        int[] values = {heroLevel + 1, heroExperience, GameData.heroRun[heroStats[0]], GameData.heroForward[heroStats[1]], GameData.heroPower[heroStats[3]], fullHealth()};
        for (int i = 0; i < values.length; i++) {
            // Two columns at x 40 and 130, three rows from y 165, 24 px apart.
            DrawUtil.drawText(g, GameText.heroInfo[i] + "：" + values[i], 40 + (i % 2) * 90, 165 + (i / 2) * 24, Graphics.TOP | Graphics.LEFT, 0xffffff, 0);
        }
    }
}
