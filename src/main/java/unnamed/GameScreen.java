package unnamed;

import engine.core.ui.BaseCanvas;
import engine.core.ui.DialogBox;
import engine.core.ui.ResourceLoader;
import engine.core.ui.Sprite;
import java.util.Vector;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import support.core.Extension;

public class GameScreen
        extends BaseCanvas {

    public static final byte MAX_MENU_INDEX = 10;
    private static final byte KEY_BACK = 20;
    private static final byte KEY_UP = 30;
    private static final byte KEY_DOWN = 40;
    private static final byte KEY_LEFT = 50;
    private static final byte KEY_RIGHT = 60;
    public static final byte KEY_FIRE = 70;
    private static final byte MENU_LIMIT = 80;
    private static final byte KEY_MENU = 100;
    private static final byte KEY_HELP = 110;
    private static final byte KEY_QUIT = 120;
    private static final byte STATE_TITLE = 15;
    private static final byte flag = 25;
    public static final byte STATE_OVER = 20;
    public static final boolean SOUND_ENABLED = true;
    public static final boolean DEBUG_MODE = false;
    public static final boolean TRIAL_MODE = false;
    private static final boolean VIBRATE_ENABLED = true;
    private static final boolean LOCKED = false;
    private static final boolean ALWAYS_ON = true;
    private static final boolean HIDDEN = false;
    private static boolean pauseFlag = true;
    private static boolean debugDraw = false;
    private static int touchX = 0;
    private static int touchY = 0;
    int margin = 10;
    int drawX = 0;
    int drawY = 0;
    int boxX = 0;
    int boxY = 0;
    short barX = 80;
    short barY = 200;
    short listX = 50;
    short listY = 110;
    private int dialogStep;
    private int itemIndex2;
    private int stepValue;
    static boolean wasTouched;
    int coins = 0;
    ResourceLoader resources = new ResourceLoader();
    Image[] images = null;
    private int phase;
    private int frame;
    private int textColor;
    private int lineIndex;
    private int waitTicks;
    private String[] lines;
    private String[] itemLabels;
    private String[] helpText;
    boolean isLoaded;
    final int spawnInterval;
    int[] sequence;
    int score;
    private final int[][] tableFaceC;
    private final int[][] tableFaceD;
    private final int[][] tableFaceA;
    private final int[][] tableFaceB;
    private final int[][] tableHitC;
    private final int[][] tableHitD;
    private final int[][] tableHitA;
    private final int[][] tableHitB;
    private final int[][] tableShared;
    private int[][] currentTable;
    static int[][] sharedTable;
    private final int[][] pathTableA;
    private final int[][] tableK;
    static final int[][] layoutPhaseA = {{3, 8}, {0, 9}, {3, 10}};
    static final int[][] layoutPhaseB = {{0, 11}, {3, 12}};
    static final int[][] layoutLevel124 = {{0, 65}};
    private final int[][] pathTableC;
    private final int[][] layoutLevel6;
    private final int[][] layoutSeqAlt;
    static final int[][] layoutSeq = {{3, 33}, {0, 34}, {3, 35}, {0, 36}, {3, 37}};
    private final int[][] layoutLevel181;
    private final int[][] doorTable;
    static final int[][] defaultTable = {{0, 50}};
    static final int[][] cursorOffsets = {{0, 51}, {0, 52}};
    private final int[][] layoutEnd14;
    private final int[][] keyTable;
    private final int[][] layoutEnd3;
    private final int[][] colRects;
    private final int[][] cellRects;
    int[] xPositions;
    int[] spriteStates;
    private int[] spawnOrder;
    private int bossHealth;
    private int cursorRow;
    private int blinkFrame;
    byte dirX;
    byte dirY;
    byte moveState;
    byte turnState;
    private static boolean hasSave = false;
    static int frameCounter2;
    boolean completedFlag;
    byte deathType;
    static short tileSeed = -1;
    static short mapIndex = 0;
    int[] slotReady;
    int[] slotCounts;
    private int towerAnimA;
    private int towerAnimB;
    int bonusPoints;
    private final byte maxHealth;
    byte coinCount;
    boolean blinkOn;
    byte scrollOffset2;
    byte animFrame;
    byte charWidth;
    byte lineHeight;
    boolean soundOn;
    byte barOffset;
    int selectedTab;
    static byte difficultyLevel = 0;
    static byte lastDifficulty = 0;
    static short[] highScores = null;
    String[] labelText;
    byte labelIndex;
    byte[] upgrades;
    static byte saveVersion = 1;
    byte fireCooldown;
    byte quantity;
    private static boolean hasMusic = false;
    boolean menuOpen;
    static byte difficulty = 0;
    final String titleText;
    String[] helpLabels;
    private int[] pixelBuffer;
    boolean menuLoaded;
    ResourceLoader nextScreen;
    Image backgroundImage;
    public static Sprite[] roleSprites = new Sprite[2];
    static Sprite[] menuSprites = new Sprite[6];
    static Sprite bossSprite;
    static boolean isPlayingSfx = false;
    boolean isWon;
    boolean flashOn;
    byte fadeLevel;
    private boolean[] savedOptions;
    byte lastTouchRegion;
    static boolean isBossFight = false;
    static boolean inTransition;
    private final byte ANIM_IDLE;
    private final byte ANIM_RUN;
    private final byte ANIM_JUMP;
    private final byte ANIM_FALL;
    public static MapRenderer mapRenderer;
    public static Player2 board;
    public static GoodsList itemMenu;
    public static Vector enemyList;
    public static Vector bulletList;
    public static Vector effectList;
    public static Vector itemList;
    public static Vector effects;
    private Sprite backgroundSprite;
    public final byte FRAME_SIZE;
    static final byte FRAME_COUNT = 36;
    private final byte mode1;
    private final byte mode2;
    static boolean effectsOn = false;
    private final byte mode3;
    private byte fadeOffset;
    private Image background;
    private Image fadeImage;
    private Image introLogo;
    private Image overlayImage;
    private int alphaMask;
    private int fadeAlpha;
    private byte baseFrame;
    private byte menuSelection;
    static Sprite cachedScreen;
    static Sprite spriteB;
    static Sprite optionsView;
    static Image slotSprite;
    static Image tileImage;
    static Sprite buttonSprite;
    int timer;
    private byte introStage;
    byte stepCount;
    byte volume;
    public static Sprite spriteE;
    public static Sprite actionButtons;
    public static Sprite bottomBar;
    public static Sprite backdrop;
    int xSpeed;
    short hudOffset;
    short cursorY;
    short selectedIndex;
    Image imageMain;
    static byte levelIndex = 0;
    byte overType;
    byte attackDelay;
    private final byte bonusLimit2;
    private final byte bonusScore;
    private final byte powerupTimeout;
    private final byte bonusLimit;
    private final byte enemyTimeout;
    private final byte playerTimeout;
    private final byte pickupTimeout;
    private final byte exitTimeout;
    private final byte trapTimeout;
    private final byte bulletTimeout;
    private final byte effectTimeout;
    private final byte menuTimeout;
    static final byte ID_PLAYER = 111;
    static final byte ID_ENEMY = 112;
    static boolean isLoading = false;
    static boolean isSaving = false;
    static byte upgradeMessageId;
    static boolean inMenu = false;
    static byte overlayType;
    Player musicPlayer;
    byte musicTrack;
    private short delayTicks;
    private final byte checkpointA;
    private final byte checkpointB;
    private final byte checkpointC;
    private int scoreDelta;
    /**
     * Computed once when the class is first initialised, from the height of BaseCanvas.font at
     * that moment, so the font must already be set by then; later font changes are not picked up.
     */
    static int halfHeight = BaseCanvas.font.getHeight() / 2;
    private int loopCount;
    private int loopIndex;
    private int pauseTicks;
    private final byte spawnXA;
    private final byte spawnXB;
    private final byte spawnXC;
    private final int[] frameDurations;
    DialogBox dialogBox;
    String[] creditLines;
    Sprite creditSprite;
    String[] fallbackLines;
    int dialogIndex;
    int dialogTimer;
    int attackStage;
    int choiceIndex;
    int choiceCount;
    boolean showChoices;
    boolean inputPending;
    boolean skipRequested;
    boolean paused;
    long timerStart;
    final long gameTimeMs;
    static short[][] mapDataA;
    static short[][] goodsStats;
    static short[][] mapDataC;
    static short[][] eventTable;
    static short[][] levelMapE;
    /**
     * Every row holds four pairs, and the second value of each pair equals the row's own index (0
     * to 8).
     */
    static final int[][] spriteTable = {{12, 0, 12, 0, 12, 0, 12, 0}, {37, 1, 42, 1, 13, 1, 21, 1}, {37, 2, 42, 2, 13, 2, 21, 2},
            {37, 3, 42, 3, 13, 3, 21, 3}, {37, 4, 42, 4, 13, 4, 21, 4}, {38, 5, 43, 5, 17, 5, 25, 5},
            {39, 6, 43, 6, 18, 6, 26, 6}, {40, 7, 44, 7, 19, 7, 27, 7}, {41, 8, 42, 8, 20, 8, 28, 8}};
    private final int[][] layoutDefault;
    static short[][] slotLevels;
    static int cameraX;
    static int cameraY;
    String playerName;
    Extension extension;
    private static final int MAX_LEVELS = 77;
    private static int comboCount = 0;
    private static int comboTimer = 0;
    private static int bestScore = 0;
    byte[] rawBytes;
    private static boolean isMuted = true;
    private static boolean isPaused2 = false;
    private static boolean isReady = false;
    private static int rank = 7;
    public static int shakeTimer = 0;
    public static short playerCount = 1;
    public static int eventCode = 0;
    public static boolean eventPending = false;
    byte[] pendingBytes;
    byte[] allItems;
    private static boolean flag4 = false;
    private static boolean flag5 = false;
    public static boolean flag3 = false;
    private static int frameCount = 0;
    public static int currentLevel = 0;
    private static int counterC = 0;
    private static int minIndex = -6;
    private static int maxIndex = -7;

    public void keyPressed(int key) {
        super.keyPressed(key);
    }

    public void keyReleased(int key) {
        super.keyReleased(key);
        // Only a release whose recorded key value is 256 acts here, and only while board exists
        // and its ANIM_HURT is 2, 3, 62 or 63. board is a static field with no initialiser, so it
        // stays null until something assigns it.
        if (this.currentKey == 256 && board != null && (board.ANIM_HURT == 2 || board.ANIM_HURT == 3 || board.ANIM_HURT == 62 || board.ANIM_HURT == 63)) {
            // The standing flag picks the state: 0 when standing, 1 otherwise.
            if (board.standing) {
                board.setState((byte) 0);
            } else {
                board.setState((byte) 1);
            }
        }
    }

    /**
     * Only -5 is rewritten, to 8; every other code is returned unchanged. 8 is the value of the
     * MIDP Canvas FIRE game action.
     */
    int mapSoftKey(int key) {
        switch (key) {
            case -5: {
                key = 8;
            }
        }
        return key;
    }

    /**
     * Exchanges -6 and -7 in both directions; every other code passes through unchanged.
     */
    int swapSoftKeys(int key) {
        switch (key) {
            case -7: {
                key = -6;
                break;
            }
            // The last case needs no break, but any case added after it must have one, or it will
            // fall through into the new case.
            case -6: {
                key = -7;
            }
        }
        return key;
    }

    /**
     * Rewrites -1 to -4 to 2, 5, 1 and 6. These results equal the MIDP Canvas game-action values
     * LEFT, RIGHT, UP and DOWN. All other codes are returned unchanged.
     */
    int mapGameKey(int key) {
        switch (key) {
            case -4: {
                key = 6;
                break;
            }
            case -3: {
                key = 1;
                break;
            }
            case -2: {
                key = 5;
                break;
            }
            // Last case; a case added below it needs a break above it.
            case -1: {
                key = 2;
            }
        }
        return key;
    }

    // Maps letter key codes (either case) to digit, '*' and '#' key codes.
    int mapLetterKeysA(int key) {
        // Each letter is matched by both its upper- and lower-case code, e.g. 'M' (77) or 'm'
        // (109) gives '0' (48). Codes that are not listed, including digits themselves, come back
        // unchanged.
        switch (key) {
            case 77:
            case 109: {
                key = 48;
                break;
            }
            case 82:
            case 114: {
                key = 49;
                break;
            }
            case 84:
            case 116: {
                key = 50;
                break;
            }
            case 89:
            case 121: {
                key = 51;
                break;
            }
            case 70:
            case 102: {
                key = 52;
                break;
            }
            case 71:
            case 103: {
                key = 53;
                break;
            }
            case 72:
            case 104: {
                key = 54;
                break;
            }
            case 86:
            case 118: {
                key = 55;
                break;
            }
            case 66:
            case 98: {
                key = 56;
                break;
            }
            case 78:
            case 110: {
                key = 57;
                break;
            }
            case 85:
            case 117: {
                key = 42;
                break;
            }
            case 74:
            case 106: {
                key = 35;
            }
        }
        return key;
    }

    // Alternative letter layout for the same digit, '*' and '#' key codes.
    int mapLetterKeysB(int key) {
        // 'P'/'p' gives '0', then Q, W, E, R, T, Y, U, I, O give '1' to '9'. R, T, Y, U, J and H
        // also appear in mapLetterKeysA with different results, so the outcome depends on which
        // mapper is applied.
        switch (key) {
            case 80:
            case 112: {
                key = 48;
                break;
            }
            case 81:
            case 113: {
                key = 49;
                break;
            }
            case 87:
            case 119: {
                key = 50;
                break;
            }
            case 69:
            case 101: {
                key = 51;
                break;
            }
            case 82:
            case 114: {
                key = 52;
                break;
            }
            case 84:
            case 116: {
                key = 53;
                break;
            }
            case 89:
            case 121: {
                key = 54;
                break;
            }
            case 85:
            case 117: {
                key = 55;
                break;
            }
            case 73:
            case 105: {
                key = 56;
                break;
            }
            case 79:
            case 111: {
                key = 57;
                break;
            }
            case 74:
            case 106: {
                key = 42;
                break;
            }
            case 72:
            case 104: {
                key = 35;
            }
        }
        return key;
    }

    /**
     * A touch is stored only while debugDraw is set; otherwise the press is ignored and
     * hitTestButton reports no hit.
     */
    protected void pointerPressed(int x, int y) {
        if (!GameScreen.debugDraw) {
            return;
        }
        GameScreen.touchX = x;
        GameScreen.touchY = y;
    }

    protected void pointerReleased(int x, int y) {
        if (!GameScreen.debugDraw) {
            return;
        }
        // -1 marks "no touch". Because consumeTouch compares strictly, it hits nothing whose left
        // edge is at -1 or beyond.
        GameScreen.touchX = -1;
        GameScreen.touchY = -1;
    }

    protected void pointerDragged(int x, int y) {
    }

    // A hit inside the rectangle consumes the pending touch point.
    public boolean consumeTouch(int x, int y, int left, int top, int width, int height) {
        // Edges are excluded. With left 10 and width 20, only x from 11 to 29 hits. A touch at (0,
        // 0) therefore misses rectangles that start at 0.
        if (x > left && x < left + width && y > top && y < top + height) {
            // Clearing the point means one press can hit at most one button; tests after a hit
            // fail until the next press.
            GameScreen.touchX = -1;
            GameScreen.touchY = -1;

            return true;
        }
        return false;
    }

    /**
     * Returns false whenever debugDraw is off, whatever the touch state. The contents of type are
     * never read; only whether it is null picks the table.
     */
    public boolean hitTestButton(String type, int index) {
        if (!GameScreen.debugDraw) {
            return false;
        }
        // The table is rebuilt on every call, so entries derived from screenWidth and screenHeight
        // follow the current screen size. Some entries, such as 81, 292 or 377, 327, are fixed
        // pixel positions that do not move with the screen size.
        if (type == null) {
            // Touch regions stored as x, y, width, height quadruples
            int[] rects = {BaseCanvas.screenWidth / 2 - 33, BaseCanvas.screenHeight - 52, 64, 24, BaseCanvas.screenWidth / 2 - 64, BaseCanvas.screenHeight - 54, 17, 26, BaseCanvas.screenWidth / 2 + 45, BaseCanvas.screenHeight - 54, 17, 26, 0, BaseCanvas.screenHeight - 30, 31, 30, BaseCanvas.screenWidth - 40, BaseCanvas.screenHeight - 30, 40, 30, 81, 292, 25, 40, 109, 292, 25, 40, 137, 292, 25, 40, 165, 292, 25, 40, 193, 294, 18, 18, 50, 292, 17, 17, 67, 292, 17, 17, BaseCanvas.screenWidth / 2 - 61, BaseCanvas.screenHeight / 2 - 71, 121, 21, BaseCanvas.screenWidth / 2 - 61, BaseCanvas.screenHeight / 2 - 71 + 30, 121, 21, BaseCanvas.screenWidth / 2 - 61, BaseCanvas.screenHeight / 2 - 71 + 60, 121, 21, BaseCanvas.screenWidth / 2 - 61, BaseCanvas.screenHeight / 2 - 71 + 90, 121, 21, BaseCanvas.screenWidth / 2 - 61, BaseCanvas.screenHeight / 2 - 71 + 120, 121, 21, BaseCanvas.screenWidth / 2 - 70, BaseCanvas.screenHeight / 2, 70, 21, BaseCanvas.screenWidth / 2 + 1, BaseCanvas.screenHeight / 2, 70, 21, BaseCanvas.screenWidth / 2 - 61, BaseCanvas.screenHeight / 2 - 56, 120, 20, BaseCanvas.screenWidth / 2 - 61, BaseCanvas.screenHeight / 2 - 56 + 29, 120, 20, BaseCanvas.screenWidth / 2 - 61, BaseCanvas.screenHeight / 2 - 56 + 29 + 29, 120, 20, BaseCanvas.screenWidth / 2 - 70, BaseCanvas.screenHeight / 2 + 24, 70, 20, BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2 + 24, 70, 20, 0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight, BaseCanvas.screenWidth / 2 - 61, BaseCanvas.screenHeight / 2 - 60, 121, 21, BaseCanvas.screenWidth / 2 - 61, BaseCanvas.screenHeight / 2 - 60 + 30, 121, 21, BaseCanvas.screenWidth / 2 - 61, BaseCanvas.screenHeight / 2 - 60 + 60, 121, 21, BaseCanvas.screenWidth / 2 - 61, BaseCanvas.screenHeight / 2 - 60 + 90, 121, 21, BaseCanvas.screenWidth / 2 - 70, BaseCanvas.screenHeight / 2 - 50, 70, 20, BaseCanvas.screenWidth / 2 - 70, BaseCanvas.screenHeight / 2 - 50 + 20, 70, 20, BaseCanvas.screenWidth / 2 - 70, BaseCanvas.screenHeight / 2 - 50 + 40, 140, 20, BaseCanvas.screenWidth / 2 - 70, BaseCanvas.screenHeight / 2 - 50 + 60, 70, 20, BaseCanvas.screenWidth / 2 + 25, BaseCanvas.screenHeight / 2 - 50, 20, 20, BaseCanvas.screenWidth / 2 + 52, BaseCanvas.screenHeight / 2 - 50, 20, 20, BaseCanvas.screenWidth / 2 + 25, BaseCanvas.screenHeight / 2 - 50 + 20, 20, 20, BaseCanvas.screenWidth / 2 + 52, BaseCanvas.screenHeight / 2 - 50 + 20, 20, 20, BaseCanvas.screenWidth / 2 + 25, BaseCanvas.screenHeight / 2 - 50 + 60, 20, 20, BaseCanvas.screenWidth / 2 + 52, BaseCanvas.screenHeight / 2 - 50 + 60, 20, 20, BaseCanvas.screenWidth / 2 - 7, BaseCanvas.screenHeight / 2 - 90, 14, 14, BaseCanvas.screenWidth / 2 - 7, BaseCanvas.screenHeight / 2 + 95, 14, 14, BaseCanvas.screenWidth / 2 + 18, BaseCanvas.screenHeight / 2 - 47, 12, 10, BaseCanvas.screenWidth / 2 + 18, BaseCanvas.screenHeight / 2 - 24, 12, 10, BaseCanvas.screenWidth / 2 - 75, BaseCanvas.screenHeight / 2 - 52, 150, 24, BaseCanvas.screenWidth / 2 - 75, BaseCanvas.screenHeight / 2 - 52 + 25, 150, 24, BaseCanvas.screenWidth / 2 - 75, BaseCanvas.screenHeight / 2 - 52 + 50, 150, 24, BaseCanvas.screenWidth / 2 - 8, BaseCanvas.screenHeight / 2 - 62, 14, 10, BaseCanvas.screenWidth / 2 - 8, BaseCanvas.screenHeight / 2 + 22, 14, 10, BaseCanvas.screenWidth / 2 - 84, BaseCanvas.screenHeight / 2 - 125, 30, 30, BaseCanvas.screenWidth / 2 - 84 + 47, BaseCanvas.screenHeight / 2 - 125, 30, 30, BaseCanvas.screenWidth / 2 - 84 + 94, BaseCanvas.screenHeight / 2 - 125, 30, 30, BaseCanvas.screenWidth / 2 - 84 + 141, BaseCanvas.screenHeight / 2 - 125, 30, 30, BaseCanvas.screenWidth / 2 - 32, BaseCanvas.screenHeight / 2 - 36, 62, 17, BaseCanvas.screenWidth / 2 - 32, BaseCanvas.screenHeight / 2 - 36 + 18, 62, 17, BaseCanvas.screenWidth / 2 - 32, BaseCanvas.screenHeight / 2 - 36 + 36, 62, 17, BaseCanvas.screenWidth / 2 - 75, BaseCanvas.screenHeight / 2 - 52, 150, 25, BaseCanvas.screenWidth / 2 - 75, BaseCanvas.screenHeight / 2 - 52 + 25, 150, 25, BaseCanvas.screenWidth / 2 - 75, BaseCanvas.screenHeight / 2 - 52 + 50, 150, 25, BaseCanvas.screenWidth / 2 - 75, BaseCanvas.screenHeight / 2 - 52 + 75, 150, 25, BaseCanvas.screenWidth / 2 - 75, BaseCanvas.screenHeight / 2 - 52 + 100, 150, 25, BaseCanvas.screenWidth / 2 - 8, BaseCanvas.screenHeight / 2 - 62, 14, 10, BaseCanvas.screenWidth / 2 - 8, BaseCanvas.screenHeight / 2 + 74, 14, 10, 377, 327, 27, 20, 438, 327, 27, 20, 499, 327, 27, 20, 560, 327, 27, 20};
            // Entry index occupies rects[4*index] to rects[4*index+3]. An index past the last
            // quadruple throws ArrayIndexOutOfBoundsException.
            return this.consumeTouch(GameScreen.touchX, GameScreen.touchY, rects[4 * index], rects[4 * index + 1], rects[4 * index + 2], rects[4 * index + 3]);
        }
        // Only positions are stored for this table; every button gets the same hit size, computed
        // from these three values.
        int buttonWidth = 40;
        int buttonHeight = 20;
        int pad = 6;
        // Soft button positions stored as x, y pairs; all share one size
        int[] rects = new int[]{
                0, BaseCanvas.screenHeight - buttonHeight - pad,
                BaseCanvas.screenWidth - buttonWidth - pad, BaseCanvas.screenHeight - buttonHeight - pad,
                (BaseCanvas.screenWidth - buttonWidth) / 2 - pad, BaseCanvas.screenHeight - buttonHeight - pad,
                (BaseCanvas.screenWidth - buttonWidth) / 2 - pad, BaseCanvas.screenHeight - buttonHeight - pad - 8,
                (BaseCanvas.screenWidth - buttonWidth) / 2 - pad, BaseCanvas.screenHeight - buttonHeight / 2 - pad - 75,
        };
        // Index must be 0 to 4 (five x, y pairs). The hit area is 46 wide (40 + 6) and 36 tall (20
        // + 6 + 10), larger than the button itself. Index 0 starts 26 above the bottom, so its
        // area reaches 10 pixels below the screen edge. On a 240-wide screen, index 1 starts at x
        // 194 and index 2 at x 94.
        return this.consumeTouch(GameScreen.touchX, GameScreen.touchY, rects[2 * index], rects[2 * index + 1], buttonWidth + pad, buttonHeight + pad + 10);
    }

}
