// The tables that GameCanvas fills from a.txt and b.txt, sized to hold the shipped data.
public final class GameData {
    // SMS purchase, from a.txt
    public static int smsTypeCount;
    public static int[] smsCounts;
    public static String[] smsContents;
    public static String[] smsNumbers;
    public static String[] buyInfoTexts;
    public static String[] smsSuccessTexts;

    // Trial ground: ten waves a table, five enemies a wave (type 0 is none)
    public static int[][] stage1Layout = new int[10][5];
    public static int[][] stage1EnemyX = new int[10][5];
    public static int[][] stage1EnemyY = new int[10][5];
    public static int[][] stage2Layout = new int[10][5];
    public static int[][] stage2EnemyX = new int[10][5];
    public static int[][] stage2EnemyY = new int[10][5];

    // Scenery, x,y pairs: trees and grass on map 2, the rest on map 1
    public static int[] treeData = new int[8];
    public static int[] grassData = new int[10];
    public static int[] cabinetData = new int[2];
    public static int[] chairData = new int[4];
    public static int[] balloonData = new int[6];
    public static int[] tableData = new int[4];
    public static int[] pillarData = new int[4];

    // Talk scenes: map number and x that start them, the lines, and which lines shake the screen
    public static int[] extraFirstGo = new int[2];
    public static String[] extraDialogue = new String[2];
    public static int[] extraEffects = new int[2];
    public static int[] firstGo1 = new int[2];
    public static String[] dialogueLines1 = new String[2];
    public static int[] firstEffects1 = new int[2];
    public static int[] firstGo2 = new int[2];
    public static String[] dialogueLines2 = new String[2];
    public static int[] firstEffects2 = new int[2];
    public static int[] firstGo3 = new int[2];
    public static String[] dialogueLines3 = new String[2];
    public static int[] firstEffects3 = new int[2];
    public static int[] firstGo4 = new int[2];
    public static String[] dialogueLines4 = new String[2];
    public static int[] firstEffects4 = new int[2];
    public static int[] firstGo5 = new int[2];
    public static String[] dialogueLines5 = new String[2];
    public static int[] firstEffects5 = new int[2];
    public static int[] firstGo6 = new int[2];
    public static String[] dialogueLines6 = new String[2];
    public static int[] firstEffects6 = new int[2];
    public static int[] firstGo7 = new int[2];
    public static String[] dialogueLines7 = new String[2];
    public static int[] firstEffects7 = new int[2];
    public static int[] firstGo8 = new int[2];
    public static String[] dialogueLines8 = new String[2];
    public static int[] firstEffects8 = new int[2];

    // The hero: levels at which his form changes; by level, rows 0 speed, 1 dash, 2 experience
    // to the next level, 3 power, 4 life, each an index into the tables below but row 2
    public static int[] styleChanges = new int[2];
    public static int[][] upgradeTable = new int[5][8];
    public static int[] heroRun = new int[3];
    public static int[] heroForward = new int[4];
    public static int[] heroPower = new int[5];
    public static int[] heroLives = new int[5];
    public static int score;
    public static int shakeTime;
    public static int screenMove;

    // The map being played, filled by loadMap1Layout ... loadMap4Layout
    public static int enemyCount;
    public static Animation[] enemyAnimations;
    public static int[] enemyX;
    public static int[] enemyY;
    public static boolean[] enemyAlive;
    public static int[] enemyTypes;
    public static int[] enemyStartX;
    public static int[] enemyStartY;
    public static int mapLength;

    // Where the hero starts, by mapId (9 is the trial ground)
    public static int[] spriteStartX = new int[10];
    public static int[] spriteStartY = new int[10];

    // Enemy life and hit by type, each indexed by stage - 1
    public static int[] enemyLife1 = new int[4];
    public static int[] enemyLife2 = new int[4];
    public static int[] enemyLife3 = new int[4];
    public static int[] enemyLife4 = new int[4];
    public static int[] enemyLife5 = new int[4];
    public static int[] enemyAttack1 = new int[4];
    public static int[] enemyAttack2 = new int[4];
    public static int[] enemyAttack3 = new int[4];
    public static int[] enemyAttack4 = new int[4];
    public static int[] enemyAttack5 = new int[4];
}
