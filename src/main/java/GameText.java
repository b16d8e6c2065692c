// Story and menu texts: loadTexts fills most of them from a.txt; the stage names and subtitles
// and the exit page's texts are held here.
public final class GameText {
    public static String[] dialogue1 = new String[2];
    public static String[] dialogue2 = new String[2];
    public static String[] innDaughterLines = new String[2];
    public static String chiefDownText;
    public static String exclaimText;
    public static String[] policeLines = new String[2];
    public static String[] characterChosenLines = new String[1];
    public static String[] maskManAppearLines = new String[1];
    public static String[] maskManReadyLines = new String[1];
    public static String[] stage2ReadyLines = new String[1];
    public static String[] kongAppearLines = new String[1];
    public static String[] kongDefeatedLines = new String[1];
    public static String[] teammateLines = new String[1];
    public static String[] afterDuelLines = new String[2];
    public static String[] heroInfo = new String[6];
    public static String helpText;
    public static String[] stageDescriptions = new String[4];
    public static String[] maskManWalkLines = new String[1];
    public static String[] deleteRecordTexts = new String[3];
    // The main menu's items, as rows of the menu images: 3 continue, 0 start, 4 sound,
    // 8 more games, 7 help, 5 about, 6 exit.
    public static byte[] menuOrder;
    public static String[] stageNames = {"第一关", "第二关", "第三关", "第四关"};
    public static String[] stageSubtitles = {"酒店风波", "码头", "旧工厂", "天台决斗"};
    public static String[] exitTexts = {"退出游戏", "确定要退出游戏吗？"};
}
