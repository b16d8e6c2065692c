/*
 * Plays whole games on one phone, booted once to the main menu with the purchase marked done by
 * setting sentCount to its required count. Before each test, a running game is left through its
 * in-game menu item 3 and the "information" record store is deleted. The main menu is then
 * rebuilt, so menuOrder matches whatever save the test writes. Helpers reach the new-game menu,
 * the trial ground or a playing story stage. Calls that touch the game run through Phone.onPhone.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

// The new-game menu, Continue and the game itself, on one phone whose purchase the test completes.
public class GameTest {

    @BeforeClass
    public static void boot() {
        Phone.startToMainMenu();
        Phone.setField(GameCanvas.class, null, "sentCount", GameData.smsCounts[3]);
    }

    static GameEngine game() {
        return (GameEngine) Phone.field(GameCanvas.class, null, "game");
    }

    // Each test starts on a main menu drawn anew, with no save.
    @Before
    public void toMainMenuWithoutASave() throws Exception {
        // State -7 is a game in progress, and its menu item 3 ends that game.
        if (GameCanvas.state == -7) {
            Phone.onPhone(() -> game().chooseMenuItem(3));
        }
        Phone.pressUntil(Phone.RIGHT_SOFT, "the main menu", () -> GameCanvas.state == -6);
        try {
            RecordStore.deleteRecordStore("information");
        } catch (Exception ignored) {
        }
        GameCanvas.freshStart = false;
        reopenMainMenu();
    }

    static void reopenMainMenu() {
        // Setting nextState sends the canvas to help. Coming back rebuilds the main menu, so a
        // save written just before shows up as the Continue row.
        GameCanvas.nextState = 1;
        Phone.waitFor("help", () -> GameCanvas.state == 1);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the main menu", () -> GameCanvas.state == -6);
        Phone.pressUntil(Phone.UP, "menu item 0", () -> (Byte) Phone.field(GameCanvas.class, Phone.canvas, "menuIndex") == 0);
    }

    // From the main menu's start, the new-game menu's second item.
    static void openStory() {
        Phone.press(Phone.FIRE);
        Phone.waitFor("the new-game menu", () -> GameCanvas.state == -20);
        Phone.pressUntil(Phone.DOWN, "new-game item 1", () -> Phone.canvas.menuSel == 1);
        Phone.press(Phone.FIRE);
    }

    static void openTrialGround() {
        Phone.press(Phone.FIRE);
        Phone.waitFor("the new-game menu", () -> GameCanvas.state == -20);
        Phone.pressUntil(Phone.UP, "new-game item 0", () -> Phone.canvas.menuSel == 0);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the trial-ground page", () -> GameCanvas.state == -17);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the trial ground", () -> GameCanvas.state == -7 && GameEngine.trainingStep == 0);
    }

    static void startStory() {
        openStory();
        Phone.waitFor("the game", () -> GameCanvas.state == -7 && game().state == GameEngine.TALK);
        Phone.pressUntil(Phone.FIRE, "play", () -> game().state == GameEngine.PLAY);
    }

    static void save(int... bytes) {
        byte[] data = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            data[i] = (byte) bytes[i];
        }
        // By the assertions below, byte 0 of the save is the map id, 1 the stage, 2 the hero
        // level, 3 the experience, 6 the health, 9 the bonus flag and 10 the hero form. Bytes 4,
        // 5, 7 and 8 carry hero stats 0, 1, 3 and 4.
        GameCanvas.infoStore.write(1, data);
    }

    static int storedScore() throws IOException {
        // Record 1 of the score store holds the score as a four-byte big-endian int, the form
        // DataInputStream reads.
        return new DataInputStream(new ByteArrayInputStream(GameEngine.saveStore.read("score", 1))).readInt();
    }

    // On the phone's event thread.
    static void downAll() {
        for (int i = 0; i < GameData.enemyCount; i++) {
            if (GameData.enemyAlive[i]) {
                game().hitEnemy(i, 1000);
            }
        }
    }

    @Test
    public void newGameMenuOpensTheTrialGroundOrTheStory() {
        Phone.press(Phone.FIRE);
        Phone.waitFor("the new-game menu", () -> GameCanvas.state == -20);
        int first = Phone.canvas.menuSel;
        Phone.press(Phone.UP);
        // The menu has two items: UP from either one gives the other, and DOWN gives it back.
        assertEquals(1 - first, Phone.canvas.menuSel);
        Phone.press(Phone.DOWN);
        assertEquals(first, Phone.canvas.menuSel);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the main menu", () -> GameCanvas.state == -6);
        openTrialGround();
        // The trial ground uses map 9 and stage 0 with the first stage-1 wave. The story then
        // starts on map 0, stage 1, with five enemies and the hero at the first start x.
        assertEquals(9, GameEngine.mapId);
        assertEquals(0, GameEngine.stage);
        assertArrayEquals(GameData.stage1Layout[0], GameData.enemyTypes);

        Phone.onPhone(() -> game().chooseMenuItem(3));
        Phone.waitFor("the main menu", () -> GameCanvas.state == -6);
        startStory();
        assertEquals(0, GameEngine.mapId);
        assertEquals(1, GameEngine.stage);
        assertEquals(5, GameData.enemyCount);
        assertEquals(GameData.spriteStartX[0], game().heroX);
    }

    @Test
    public void deleteSavePromptGoesBackOrResetsTheSave() throws IOException {
        save(1, 2, 3, 4, 1, 1, 50, 1, 1, 0, 2, 0);
        GameData.score = 900;
        GameEngine.resetProgress(1);
        reopenMainMenu();
        // With a save, menu row 0 is Continue, so one DOWN reaches start.
        Phone.press(Phone.DOWN);
        openStory();
        Phone.waitFor("the delete-save prompt", () -> GameCanvas.state == -19);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the main menu", () -> GameCanvas.state == -6);
        // The prompt's first choice went back to the menu, and the score store still holds the 900
        // set above.
        assertEquals(900, storedScore());

        reopenMainMenu();
        Phone.press(Phone.DOWN);
        openStory();
        Phone.waitFor("the delete-save prompt", () -> GameCanvas.state == -19);
        // DOWN then FIRE takes the prompt's other choice, which clears the save: stage 1, level 0,
        // a reset record and a stored score of 0.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the game", () -> GameCanvas.state == -7);
        assertEquals(1, GameEngine.stage);
        assertEquals(0, GameEngine.heroLevel);
        assertArrayEquals(new byte[]{0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0}, GameCanvas.infoStore.read(1));
        assertEquals(0, storedScore());
    }

    @Test
    public void continueRestartsAtTheSavedStageWithTheSavedHero() {
        save(2, 3, 4, 5, 1, 1, 70, 2, 2, 1, 2, 0);
        GameData.score = 1234;
        GameEngine.resetProgress(1);
        // The field is zeroed after saving, so the 1234 checked at the end must come back through
        // Continue.
        GameData.score = 0;
        reopenMainMenu();
        // The save puts Continue, row 3, at the head of the menu.
        assertArrayEquals(new byte[]{3, 0, 4, 8, 7, 5, 6}, GameText.menuOrder);
        Player menuMusic = (Player) Phone.field(MidiPlayer.class, GameCanvas.soundManager, "player");
        Phone.press(Phone.FIRE);
        Phone.waitFor("the stage page", () -> GameCanvas.state == -13);
        // Leaving the menu closes its music player and switches to track 6.
        assertEquals(6, GameCanvas.soundManager.currentTrack);
        assertEquals(Player.CLOSED, menuMusic.getState());
        assertEquals(2, Phone.field(GameCanvas.class, null, "selectedStage"));
        Phone.atLeastTwoPages();
        int last = GameCanvas.messageBox.pageCount() - 1;
        // Unlike help, the stage page's cursor stops at its last page on DOWN, and UP steps back
        // one page.
        Phone.pressUntil(Phone.DOWN, "the last page", () -> Phone.canvas.cursor == last);
        Phone.press(Phone.DOWN);
        assertEquals(last, Phone.canvas.cursor);
        Phone.press(Phone.UP);
        assertEquals(last - 1, Phone.canvas.cursor);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the game", () -> GameCanvas.state == -7);
        // Each value is read back from the save. Stage 3 comes from byte 1, map 2 from byte 0,
        // stats with index 2 at 0, health 70, the bonus flag set and form 2.
        assertEquals(3, GameEngine.stage);
        assertEquals(2, GameEngine.mapId);
        assertEquals(4, GameEngine.heroLevel);
        assertEquals(5, GameEngine.heroExperience);
        assertArrayEquals(new int[]{1, 1, 0, 2, 2}, GameEngine.heroStats);
        assertEquals(70, GameEngine.heroHealth);
        assertTrue(GameEngine.bonusUnlocked);
        assertEquals(2, GameEngine.heroForm);
        assertEquals(1234, GameData.score);
        assertArrayEquals(new String[]{GameText.kongAppearLines[0]}, game().talkLines);
    }

    @Test
    public void storyStagePlaysWithTheKeys() {
        startStory();
        assertArrayEquals(new String[]{GameText.dialogue1[0], GameText.dialogue1[1], GameText.dialogue2[0], GameText.dialogue2[1]}, game().talkLines);
        // Stat 0 selects the run speed. At 2 the run outpaces screenMove, so the camera has to
        // follow the hero.
        GameEngine.heroStats[0] = 2;
        assertTrue(GameData.heroRun[2] > GameData.screenMove);
        Phone.hold(Phone.RIGHT, 2500);
        Phone.onPhone(() -> {
            // After holding RIGHT the hero is past x 150, the camera has moved, and the hero stays
            // within 140 of its left edge. Moving back left keeps him at least 80 from that edge.
            assertTrue(game().heroX > 150);
            assertTrue(game().cameraX > 0);
            assertTrue(game().heroX - game().cameraX <= 140);
        });
        Phone.hold(Phone.LEFT, 1000);
        Phone.onPhone(() -> assertTrue(game().heroX - game().cameraX >= 80));
        int health = GameEngine.heroHealth;
        Phone.waitFor("an enemy's hit", () -> GameEngine.heroHealth < health);
        assertTrue(game().shakeTimer > 0 || game().hurtTimer > 0);
        Phone.press(Phone.RIGHT);
        int[] before = game().enemyLife.clone();
        Phone.pressUntil(Phone.FIRE, "a hit on an enemy", () -> {
            for (int i = 0; i < before.length; i++) {
                if (game().enemyLife[i] < before[i]) {
                    return true;
                }
            }
            return false;
        });
        for (int i = 0; i < before.length; i++) {
            // One attack changes each enemy's life by nothing or by heroPower[0]. Stat 3, the
            // power index, is 0 in a new game.
            assertTrue(game().enemyLife[i] == before[i] || game().enemyLife[i] == before[i] - GameData.heroPower[0]);
        }
    }

    @Test
    public void dashGoesForwardOnlyOnceALevelOpensIt() {
        startStory();
        int x = game().heroX;
        Phone.press('0');
        Phone.sleep(300);
        assertEquals(x, game().heroX);
        // This much experience reaches level 2, which sets stat 1 to 1. The dash then moves the
        // hero by five times heroForward[1].
        Phone.onPhone(() -> game().gainExperience(GameData.upgradeTable[2][0] + GameData.upgradeTable[2][1]));
        assertEquals(1, GameEngine.heroStats[1]);
        Phone.press('0');
        Phone.sleep(300);
        assertEquals(x + 5 * GameData.heroForward[1], game().heroX);
    }

    @Test
    public void hitsDamageByThePowerAndTheLastDownShowsItsText() {
        startStory();
        Phone.onPhone(() -> {
            game().hitEnemy(0, GameData.heroPower[GameEngine.heroStats[3]]);
            assertEquals(GameData.enemyLife1[0] - GameData.heroPower[0], game().enemyLife[0]);
            assertTrue(GameData.enemyAlive[0]);
            game().hitEnemy(0, game().enemyLife[0]);
            assertFalse(GameData.enemyAlive[0]);
            // Downing one enemy gives 100 score and 3 experience, and play continues. Downing all
            // of them switches to a talk scene with the chief-down and exclaim texts.
            assertEquals(100, GameData.score);
            assertEquals(3, GameEngine.heroExperience);
            assertEquals(GameEngine.PLAY, game().state);
        });
        Phone.onPhone(GameTest::downAll);
        assertEquals(GameEngine.TALK, game().state);
        assertArrayEquals(new String[]{GameText.chiefDownText, GameText.exclaimText}, game().talkLines);
    }

    @Test
    public void levelsRiseFromTheUpgradeTable() {
        startStory();
        Phone.onPhone(() -> {
            int[][] table = GameData.upgradeTable;
            // Row 2 of upgradeTable holds the experience each level needs. One point short of
            // table[2][0] stays at level 0; the last point raises the level and leaves 0 over.
            game().gainExperience(table[2][0] - 1);
            assertEquals(0, GameEngine.heroLevel);
            game().gainExperience(1);
            assertEquals(1, GameEngine.heroLevel);
            assertEquals(0, GameEngine.heroExperience);
            // table[2][1] + table[2][2] + 2 climbs two more levels with 2 left over. At level 3,
            // stats 0, 1, 3 and 4 take column 3 of their rows, stat 2 stays 0, and the form is 2.
            // A gain of 1000 stops at level 7 and form 3.
            game().gainExperience(table[2][1] + table[2][2] + 2);
            assertEquals(3, GameEngine.heroLevel);
            assertEquals(2, GameEngine.heroExperience);
            assertArrayEquals(new int[]{table[0][3], table[1][3], 0, table[3][3], table[4][3]}, GameEngine.heroStats);
            assertEquals(2, GameEngine.heroForm);
            game().gainExperience(1000);
            assertEquals(7, GameEngine.heroLevel);
            assertEquals(3, GameEngine.heroForm);
            assertEquals(table[2][7], GameEngine.heroExperience);
        });
    }

    @Test
    public void hitsOnTheHeroCostLivesUntilTheGameIsOver() {
        startStory();
        Phone.onPhone(() -> {
            int full = GameEngine.fullHealth();
            // A hit of 10 costs 10 health and starts a shake of shakeTime. A second hit while
            // hurtTimer runs has no effect.
            game().hurtHero(10);
            assertEquals(full - 10, GameEngine.heroHealth);
            assertEquals(GameData.shakeTime, game().shakeTimer);
            game().hurtHero(10);
            assertEquals(full - 10, GameEngine.heroHealth);
            // hurtTimer is cleared before each big hit so that the hit lands. One such hit costs a
            // life and refills health. The third life lost ends the game, which returns to the
            // main menu.
            game().hurtTimer = 0;
            game().hurtHero(1000);
            assertEquals(2, GameEngine.lives);
            assertEquals(full, GameEngine.heroHealth);
            game().hurtTimer = 0;
            game().hurtHero(1000);
            game().hurtTimer = 0;
            game().hurtHero(1000);
            assertEquals(GameEngine.OVER, game().state);
        });
        Phone.waitFor("the main menu", () -> GameCanvas.state == -6);
        assertFalse(GameCanvas.gameStarted);
    }

    @Test
    public void talkScenesStartAtTheirPointsAndShakeWhereAsked() {
        startStory();
        // Holding RIGHT reaches the first talk point, and the left soft key leaves that scene.
        Phone.hold(Phone.RIGHT, 6000);
        Phone.waitFor("the first talk scene", () -> game().state == GameEngine.TALK);
        assertArrayEquals(GameData.dialogueLines1, game().talkLines);
        Phone.pressUntil(Phone.LEFT_SOFT, "play", () -> game().state == GameEngine.PLAY);
        Phone.onPhone(() -> {
            downAll();
            game().state = GameEngine.PLAY;
            // With every enemy down and play forced, half the map length brings up the
            // innDaughterLines text. Setting x to firstGo2[1] afterwards brings the second talk
            // scene.
            game().heroX = GameData.mapLength / 2;
        });
        Phone.waitFor("the half-way text", () -> game().state == GameEngine.TALK);
        assertArrayEquals(GameText.innDaughterLines, game().talkLines);
        Phone.pressUntil(Phone.FIRE, "play", () -> game().state == GameEngine.PLAY);
        Phone.onPhone(() -> game().heroX = GameData.firstGo2[1]);
        Phone.waitFor("the second talk scene", () -> game().state == GameEngine.TALK);
        assertArrayEquals(GameData.dialogueLines2, game().talkLines);
        // No shake runs while the scene's first line shows. After FIRE a shake starts, and
        // firstEffects2[1] is 1.
        Phone.sleep(600);
        assertEquals(0, game().shakeTimer);
        Phone.press(Phone.FIRE);
        assertTrue(GameData.firstEffects2[1] == 1 && game().shakeTimer > 0);
    }

    @Test
    public void clearingAStageSavesItAndTheNextStageFollows() throws IOException {
        startStory();
        Phone.onPhone(() -> {
            downAll();
            GameEngine.heroLevel = 2;
            GameEngine.heroExperience = 7;
            // The hero values set here must come back in the save written when the stage is
            // cleared.
            System.arraycopy(new int[]{1, 1, 0, 2, 2}, 0, GameEngine.heroStats, 0, 5);
            GameEngine.heroHealth = 55;
            game().state = GameEngine.PLAY;
            game().heroX = GameData.mapLength - 20;
            GameData.score = 700;
        });
        Phone.pressUntil(Phone.FIRE, "the cleared text", () -> game().state == GameEngine.TALK && game().talkLines == GameText.policeLines);
        // Clearing the first stage saves map 1 and stage 2 with this hero, form 1 and bonus 0, and
        // stores the score of 700.
        assertArrayEquals(new byte[]{1, 2, 2, 7, 1, 1, 55, 2, 2, 0, 1, 0}, GameCanvas.infoStore.read(1));
        assertEquals(700, storedScore());
        // FIRE through the text starts stage 2 on map 1, with six enemies, a map 1200 long and the
        // hero at spriteStartX[1].
        Phone.pressUntil(Phone.FIRE, "stage 2", () -> GameEngine.stage == 2 && game().state == GameEngine.TALK);
        assertEquals(1, GameEngine.mapId);
        assertEquals(6, GameData.enemyCount);
        assertEquals(GameData.mapLength, 1200);
        assertEquals(GameData.spriteStartX[1], game().heroX);
    }

    @Test
    public void theLastStageUnlocksTheBonusAndTheMainMenuReturns() {
        // Map 3 and stage 4 is the last stage. Clearing it returns to the main menu, writes stage
        // 4 and bonus 1, and keeps Continue first in the menu.
        save(3, 4, 0, 0, 0, 0, 60, 0, 0, 0, 1, 0);
        reopenMainMenu();
        Phone.press(Phone.FIRE);
        Phone.waitFor("the stage page", () -> GameCanvas.state == -13);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the game", () -> GameCanvas.state == -7);
        Phone.pressUntil(Phone.FIRE, "play", () -> game().state == GameEngine.PLAY);
        Phone.onPhone(() -> {
            downAll();
            game().state = GameEngine.PLAY;
            game().heroX = GameData.mapLength - 20;
        });
        Phone.pressUntil(Phone.FIRE, "the main menu", () -> GameCanvas.state == -6);
        assertTrue(GameEngine.bonusUnlocked);
        assertEquals(4, GameCanvas.infoStore.read(1)[1]);
        assertEquals(1, GameCanvas.infoStore.read(1)[9]);
        assertEquals(3, GameText.menuOrder[0]);
    }

    @Test
    public void inGameMenuGoesBackOrOpensSoundHelpAndTheMainMenu() {
        startStory();
        // The right soft key opens and closes the in-game menu. Its items are resume, sound, help
        // and main menu, with main menu as item 3. Sound and help both return to this menu.
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(GameEngine.MENU, game().state);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(GameEngine.PLAY, game().state);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitFor("sound", () -> GameCanvas.state == 2);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the in-game menu", () -> GameCanvas.state == -7 && game().state == GameEngine.MENU);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitFor("help", () -> GameCanvas.state == 1);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the in-game menu", () -> GameCanvas.state == -7 && game().state == GameEngine.MENU);
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        assertEquals(GameEngine.PLAY, game().state);

        // Hiding the canvas during play sets the in-game menu either as the state or as the
        // pending state.
        Phone.hideCanvas();
        assertTrue(game().pendingState == GameEngine.MENU || game().state == GameEngine.MENU);
        Phone.showCanvas();
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the in-game menu", () -> game().state == GameEngine.MENU);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the main menu", () -> GameCanvas.state == -6);
        assertFalse(GameCanvas.gameStarted);
    }

    @Test
    public void trialGroundSendsTwentyWavesInOrderThenTheNewGameMenu() {
        openTrialGround();
        for (int wave = 0; wave < 20; wave++) {
            final int step = wave;
            Phone.waitFor("wave " + wave, () -> GameEngine.trainingStep == step);
            // Waves 0 to 9 come from the stage-1 tables and waves 10 to 19 from stage 2, each at
            // row wave % 10. Downing a wave brings the next one.
            int[][][] tables = wave < 10 ? new int[][][]{GameData.stage1Layout, GameData.stage1EnemyX, GameData.stage1EnemyY}
                    : new int[][][]{GameData.stage2Layout, GameData.stage2EnemyX, GameData.stage2EnemyY};
            Phone.onPhone(() -> {
                assertArrayEquals(tables[0][step % 10], GameData.enemyTypes);
                assertArrayEquals(tables[1][step % 10], GameData.enemyStartX);
                assertArrayEquals(tables[2][step % 10], GameData.enemyStartY);
                downAll();
            });
        }
        Phone.waitFor("the new-game menu", () -> GameCanvas.state == -20);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the main menu", () -> GameCanvas.state == -6);
        openTrialGround();
        // Three hits of 1000, with hurtTimer cleared before each, use up every life. A game over
        // in the trial ground returns to the new-game menu.
        Phone.onPhone(() -> {
            for (int i = 0; i < 3; i++) {
                game().hurtTimer = 0;
                game().hurtHero(1000);
            }
        });
        Phone.waitFor("the new-game menu after a game over", () -> GameCanvas.state == -20);
    }
}
