package unnamed;

import game.engine.core.BaseCanvas;
import game.engine.core.DialogBox;
import game.engine.core.ResourceLoader;
import game.engine.core.Sprite;
import java.util.Vector;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import support.core.Extension;
import javax.microedition.media.MediaException;
import app.verify.Dialog;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import java.util.Enumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;
import java.io.InputStream;
import javax.microedition.lcdui.Font;
import javax.microedition.media.Manager;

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
    private int layoutIndex;
    private int stepValue;
    static boolean wasTouched;
    int coins = 0;
    /** Resource loader for sprites, images, and data. */
    ResourceLoader resources = new ResourceLoader();
    // Logo
    Image[] images = null;
    /**
     * updateScene step: 0 backdrop forward, 1 dialog, 2 backdrop back, 3 fight.
     */
    private int phase;
    private int frame;
    private int textColor;
    private int lineIndex;
    private int waitTicks;
    private String[] lines;
    private String[] itemLabels;
    private String[] helpText;
    boolean isLoaded;
    int[] sequence;
    // Currently active combo table
    private int[][] currentTable;
    static int[][] sharedTable;
    private int[][] tableK;
    static final int[][] layoutPhaseA = {{3, 8}, {0, 9}, {3, 10}};
    static final int[][] layoutPhaseB = {{0, 11}, {3, 12}};
    static final int[][] layoutLevel124 = {{0, 65}};
    static final int[][] layoutSeq = {{3, 33}, {0, 34}, {3, 35}, {0, 36}, {3, 37}};
    static final int[][] defaultTable = {{0, 50}};
    static final int[][] cursorOffsets = {{0, 51}, {0, 52}};
    int[] xPositions;
    int[] spriteStates;
    private int bossHealth;
    private int tutorialStep;
    byte dirX;
    byte dirY;
    byte moveState;
    byte turnState;
    private static boolean hasSave = false;
    byte deathType;
    static short tileSeed = -1;
    static short mapIndex = 0;
    private int overchargeAnim;
    private int jumpAnim;
    int bonusPoints;
    byte scrollOffset2;
    byte animFrame;
    byte charWidth;
    byte lineHeight;
    boolean soundOn;
    static byte difficultyLevel = 0;
    static byte lastDifficulty = 0;
    static short[] highScores = null;
    String[] labelText;
    byte labelIndex;
    byte[] upgrades;
    /**
     * This goes from 1 to 4 as updateGame shows its three layouts in turn, and each value allows
     * exactly one of them.
     */
    static byte saveVersion = 1;
    byte fireCooldown;
    private static boolean hasMusic = false;
    static byte difficulty = 0;
    String titleText;
    String[] helpLabels;
    private int[] pixelBuffer;
    boolean menuLoaded;
    public static Sprite[] roleSprites = new Sprite[2];
    static Sprite[] menuSprites = new Sprite[6];
    static Sprite bossSprite;
    static boolean isPlayingSfx = false;
    boolean isWon;
    boolean flashOn;
    static boolean isBossFight = false;
    private byte ANIM_IDLE;
    private byte ANIM_RUN;
    private byte ANIM_JUMP;
    private byte ANIM_FALL;
    public static MapRenderer mapRenderer;
    public static Player2 board;
    public static Vector enemyList;
    /** Active effect list. */
    public static Vector bulletList;
    public static Vector effectList;
    public static Vector itemList;
    public static Vector effects;
    private Sprite backgroundSprite;
    public byte FRAME_SIZE;
    static final byte FRAME_COUNT = 36;
    private byte mode1;
    private byte mode2;
    static boolean effectsOn = false;
    private byte mode3;
    private byte fadeOffset;
    private Image background;
    private Image fadeImage;
    /** Image shown above the loading bar. */
    private Image introLogo;
    private Image overlayImage;
    private int alphaMask;
    private int fadeAlpha;
    private byte baseFrame;
    private byte menuSelection;
    /** Backdrop sprite of the current map type; MapRenderer builds it from menuSprites. */
    public static Sprite mapSprite;
    static Sprite spriteB;
    static Sprite optionsView;
    static Image slotSprite;
    /** Tile image drawn at the bottom of the screen. */
    static Image tileImage;
    static Sprite buttonSprite;
    int timer;
    private byte introStage;
    byte stepCount;
    public static Sprite spriteE;
    public static Sprite actionButtons;
    public static Sprite bottomBar;
    public static Sprite backdrop;
    int xSpeed;
    short cursorY;
    Image imageMain;
    static byte levelIndex = 0;
    byte overType;
    byte attackDelay;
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
    private int scoreDelta;
    /**
     * Computed once when the class is first initialised, from the height of BaseCanvas.font at
     * that moment, so the font must already be set by then; later font changes are not picked up.
     */
    static int halfHeight = BaseCanvas.font.getHeight() / 2;
    private int loopCount;
    private int loopIndex;
    private int pauseTicks;
    private byte spawnXA;
    private byte spawnXB;
    private byte spawnXC;
    private int[] frameDurations;
    DialogBox dialogBox;
    String[] creditLines;
    Sprite creditSprite;
    // First line is shown after the credits end
    String[] fallbackLines;
    int dialogIndex;
    int dialogTimer;
    /**
     * updateAttack stage: 0 build sequence, 1 read keys, 2 failure, 3 play a finished row.
     */
    int attackStage;
    int choiceIndex;
    int choiceCount;
    boolean showChoices;
    boolean inputPending;
    boolean skipRequested;
    /**
     * True while a finished row plays. The board then ticks and draws its weapon instead of idling.
     */
    boolean comboRowPlaying;
    long timerStart;
    static short[][] mapDataA;
    static short[][] goodsStats;
    static short[][] mapDataC;
    static short[][] eventTable;
    static short[][] startGoods;
    /**
     * Every row holds four pairs, and the second value of each pair equals the row's own index (0
     * to 8).
     */
    static final int[][] spriteTable = {{12, 0, 12, 0, 12, 0, 12, 0}, {37, 1, 42, 1, 13, 1, 21, 1}, {37, 2, 42, 2, 13, 2, 21, 2},
            {37, 3, 42, 3, 13, 3, 21, 3}, {37, 4, 42, 4, 13, 4, 21, 4}, {38, 5, 43, 5, 17, 5, 25, 5},
            {39, 6, 43, 6, 18, 6, 26, 6}, {40, 7, 44, 7, 19, 7, 27, 7}, {41, 8, 42, 8, 20, 8, 28, 8}};
    static short[][] slotLevels;
    static int cameraX;
    static int cameraY;
    String playerName;
    Extension extension;
    private static final int MAX_LEVELS = 77;
    private static int comboCount = 0;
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
    private static boolean flag4 = false;
    private static boolean flag5 = false;
    public static boolean hasItem3 = false;
    private static int frameCount = 0;
    public static int vipHighlightY = 0;
    private static int counterC = 0;
    private static int minIndex = -6;
    private static int maxIndex = -7;

    public void keyPressed(int key) {
        super.keyPressed(key);
    }

    public void keyReleased(int key) {
        super.keyReleased(key);
        // Only a release in state 256 acts here, and only while board exists
        // and its kind is 2, 3, 62 or 63. board is a static field with no initialiser, so it
        // stays null until something assigns it.
        if (this.state == 256 && board != null && (board.kind == 2 || board.kind == 3 || board.kind == 62 || board.kind == 63)) {
            // The facingRight flag picks the state: 0 when facing right, 1 otherwise.
            if (board.facingRight) {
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


    // Key handling for the menus, item and shop navigation, and the hide-notify handling.

    /* gates the option at index 3 of the first menu */
    private static boolean allowSpecial = true;
    int[] intData;
    int frameCounter;
    /**
     * itemCount, itemIndex and inputHistory are static, so the story list position is shared by
     * every GameScreen.
     */
    static byte itemCount = 0;
    static byte itemIndex = 0;
    static short[] inputHistory = null;
    static byte dialogType = 0;
    DialogBox currentPage;
    private static boolean confirmed = false;

    /**
     * action picks the menu, 0 to 4. Keys are polled in a fixed order, so each if-else chain
     * handles only the first key it finds pressed.
     */
    private void handleKeyAction(int action) {
          switch (action) {
            case 0:
                      // Keys 29 to 32 set optionsRow to 0 through 3. Keys 33 to 38 also set
                      // autoFire or reinforceEnabled on board, or set effectsOn. Level 3 and the
                      // effectsOn keys act only while allowSpecial is true.
                      if (hitTestButton(null, 29)) {
                          optionsRow = 0;
                      } else if (hitTestButton(null, 30)) {
                          optionsRow = 1;
                    }else if (hitTestButton(null, 31)) {
                        optionsRow = 2;
                  } else if (hitTestButton(null, 32)) {
                        if (allowSpecial) {
                            optionsRow = 3;
                        }
                    } else if (hitTestButton(null, 33)) {
                          optionsRow = 0;
                          board.autoFire = true;
                      } else if (hitTestButton(null, 34)) {
                          optionsRow = 0;
                          board.autoFire = false;
                      } else if (hitTestButton(null, 35)) {
                          optionsRow = 1;
                          board.reinforceEnabled = true;
                      } else if (hitTestButton(null, 36)) {
                          optionsRow = 1;
                          board.reinforceEnabled = false;
                      } else if (hitTestButton(null, 37)) {
                          if (allowSpecial) {
                              optionsRow = 3;
                              effectsOn = true;
                        }
                    } else if (hitTestButton(null, 38) && allowSpecial) {
                        optionsRow = 3;
                        effectsOn = false;
                      }
                  break;

            case 1:
                      // Key 39 scrolls currentPage up and key 40 scrolls it down.
                      if (hitTestButton(null, 39)) {
                          currentPage.scroll(false);
                      } else if (hitTestButton(null, 40)) {
                          currentPage.scroll(true);
                      }
                  break;

            case 2:
                switch (shopStep) {
                    case 0:
                        if (hitTestButton(null, 43)) {
                              // Keys 43, 44 and 45 pick visible rows 0, 1 and 2, tracked as
                              // baseHeight at panelHeight plus 0, 25 or 50. Pressing the key of
                              // the row already highlighted opens the purchase step. Any other row
                              // key moves cursor by the row distance; for example, going from row
                              // 2 to row 0 subtracts 2.
                              if (itemMenu.baseHeight == itemMenu.panelHeight) {
                                  // The price is column 1 of the goodsStats row chosen through
                                  // levelOrder at cursor. shopStep 1 opens the quantity choice
                                  // when pointsLimit covers one unit. Otherwise shopStep 2 holds
                                  // until key 24 is pressed.
                                  if (board.pointsLimit >= goodsStats[levelOrder[cursor]][1]) {
                                      shopStep = 1; 
                                    } else {
                                      shopStep = 2;
                                  }
                                } else {
                                  if (itemMenu.baseHeight == itemMenu.panelHeight + 25) {
                                        cursor--;
                                  } else if (itemMenu.baseHeight == itemMenu.panelHeight + 50) {
                                        cursor -= 2;
                                    }
                                    itemMenu.baseHeight = itemMenu.panelHeight;
                                    // The byte cast is needed because unary minus yields an int.
                                    // Every change of selection resets barOffset to minus
                                    // charWidth.
                                    barOffset = (byte) -charWidth;
                                }
                      } else if (hitTestButton(null, 44)) {
                          if (itemMenu.baseHeight == itemMenu.panelHeight + 25) {
                                if (board.pointsLimit >= goodsStats[levelOrder[cursor]][1]) {
                                    shopStep = 1; 
                                  } else {
                                    shopStep = 2;
                                }
                              } else {
                                if (itemMenu.baseHeight == itemMenu.panelHeight + 50) {
                                      cursor--;
                                } else if (itemMenu.baseHeight == itemMenu.panelHeight) {
                                      cursor++;
                                  }
                                  itemMenu.baseHeight = itemMenu.panelHeight + 25;
                                  barOffset = (byte) -charWidth;
                              }
                    } else if (hitTestButton(null, 45)) {
                        if (itemMenu.baseHeight == itemMenu.panelHeight + 50) {
                            if (board.pointsLimit >= goodsStats[levelOrder[cursor]][1]) {
                                  shopStep = 1; 
                              } else {
                                  shopStep = 2;
                              }
                            } else {
                              if (itemMenu.baseHeight == itemMenu.panelHeight + 25) {
                                    cursor++;
                              } else if (itemMenu.baseHeight == itemMenu.panelHeight) {
                                    cursor += 2;
                                  }
                                  itemMenu.baseHeight = itemMenu.panelHeight + 50;
                                  barOffset = (byte) -charWidth;
                              }
                    } else if (hitTestButton(null, 46)) {
                        if (cursor > 0) {
                              cursor--;
                              barOffset = (byte) -charWidth;
                          }
                        if (itemMenu.baseHeight > itemMenu.panelHeight) {
                              itemMenu.baseHeight -= 25;
                          }
                } else if (hitTestButton(null, 47)) {
                          // cursor stays within levelOrder, from 0 to its length minus 1.
                          if (cursor < levelOrder.length - 1) {
                              cursor++;
                              barOffset = (byte) -charWidth;
                          }
                        // The highlight moves down one row per press until it reaches row 2; after
                        // that only cursor advances. The cursor > 0 check keeps the highlight on
                        // row 0 when the list has one entry.
                        if (itemMenu.baseHeight < itemMenu.panelHeight + 50 && cursor > 0) {
                              itemMenu.baseHeight += 25;
                          }
                    }
                  break;
                case 1:
                      if (hitTestButton(null, 41)) {
                          // Another unit is allowed only if the total still fits pointsLimit. For
                          // example, with a price of 30 and a quantity of 2, a third unit needs
                          // pointsLimit of at least 90. Key 42 never takes quantity below 1.
                          if (board.pointsLimit >= goodsStats[levelOrder[cursor]][1] * (quantity + 1)) {
                                quantity++;
                            }
                      } else if (hitTestButton(null, 42) && quantity > 1) {
                          quantity--;
                        }
                    break;
                case 2:
                        if (hitTestButton(null, 24)) {
                          shopStep = 0;
                            // Key 24 returns shopStep to browsing before setStage(7) is called.
                            setStage(7);
                        }
                    break;
                }
                break;

            case 3:
                switch (shopStep) {
                    case 0:
                        if (hitTestButton(null, 43)) {
                            if (itemMenu.baseHeight == itemMenu.panelHeight) {
                                // In this tab, cursor and itemMenu.cursor move together and must
                                // stay equal. Confirming the highlighted row calls selectSellItem
                                // instead of checking points.
                                selectSellItem();
                            } else {
                                if (itemMenu.baseHeight == itemMenu.panelHeight + 25) {
                                    cursor--;
                                    itemMenu.cursor--;
                                } else if (itemMenu.baseHeight == itemMenu.panelHeight + 50) {
                                    cursor -= 2;
                                    itemMenu.cursor -= 2;
                                  }
                                barOffset = (byte) -charWidth;
                                itemMenu.baseHeight = itemMenu.panelHeight;
                            }
                    } else if (hitTestButton(null, 44)) {
                        if (itemMenu.baseHeight == itemMenu.panelHeight + 25) {
                                selectSellItem();
                            } else {
                                if (itemMenu.baseHeight == itemMenu.panelHeight + 50) {
                                    cursor--;
                                    itemMenu.cursor--;
                                } else if (itemMenu.baseHeight == itemMenu.panelHeight) {
                                    cursor++;
                                    itemMenu.cursor++;
                                }
                                barOffset = (byte) -charWidth;
                                itemMenu.baseHeight = itemMenu.panelHeight + 25;
                            }
                    } else if (hitTestButton(null, 45)) {
                        if (itemMenu.baseHeight == itemMenu.panelHeight + 50) {
                                selectSellItem();
                            } else {
                                if (itemMenu.baseHeight == itemMenu.panelHeight + 25) {
                                    cursor++;
                                    itemMenu.cursor++;
                                } else if (itemMenu.baseHeight == itemMenu.panelHeight) {
                                    cursor += 2;
                                    itemMenu.cursor += 2;
                                }
                                barOffset = (byte) -charWidth;
                                itemMenu.baseHeight = itemMenu.panelHeight + 50;
                            }
                    } else if (hitTestButton(null, 46)) {
                        // Up only acts once itemMenu.cursor is at least 3, and cursor is copied
                        // from itemMenu.cursor after each step.
                        if (itemMenu.cursor >= 3) {
                                if (itemMenu.cursor > 0) {
                                    itemMenu.cursor--;
                                      cursor = itemMenu.cursor;
                                      barOffset = (byte) -charWidth;
                                  }
                                if (itemMenu.baseHeight > itemMenu.panelHeight) {
                                    itemMenu.baseHeight -= 25;
                                  }
                            }
                } else if (hitTestButton(null, 47) && itemMenu.items.size() > 3 && itemMenu.cursor != itemMenu.items.size()) {
                        if (itemMenu.cursor < itemMenu.items.size() - 1) {
                              itemMenu.cursor++;
                            cursor = itemMenu.cursor;
                                barOffset = (byte) -charWidth;
                            }
                        if (itemMenu.baseHeight < itemMenu.panelHeight + 50 && itemMenu.cursor > 0) {
                                itemMenu.baseHeight += 25;
                            }
                    }
                  break;

                case 1:
                        if (hitTestButton(null, 41)) {
                            // Here quantity is capped by the count of the highlighted GoodsItem
                            // rather than by points. For example, with a count of 3, quantity can
                            // go 1, 2, 3.
                            if (((GoodsItem) itemMenu.items.elementAt(itemMenu.cursor)).count >= quantity + 1) {
                          quantity++;
                            }
                        } else if (hitTestButton(null, 42) && quantity > 1) {
                        quantity--;
                    }
                    break;
                case 2:
                        if (hitTestButton(null, 24)) {
                          shopStep = 0;
                        }
                    break;
                }
                break;

          case 4:
              switch (currentTab) {
                  case 0:
                      // dirty false means the list is being browsed. Confirming a row sets dirty,
                      // and keys 52 to 54 then choose among the action slots held in scrollPos.
                      // Category 1 items start on slot 0 and all others on slot 1.
                      if (!itemMenu.dirty) {
                          if (dialogType == 0) {
                              if (hitTestButton(null, 43)) {
                                  if (itemMenu.baseHeight == itemMenu.panelHeight) {
                                      if (itemMenu.cursor < itemMenu.items.size()) {
                                            if (!itemMenu.dirty) {
                                                itemMenu.dirty = true;
                                          }
                                            if (itemMenu.itemCategory(itemMenu.cursor) == 1) {
                                                itemMenu.scrollPos = 0;
                                            } else {
                                                itemMenu.scrollPos = 1;
                                          }
                                      }
                                } else {
                                        if (itemMenu.baseHeight == itemMenu.panelHeight + 25) {
                                            itemMenu.cursor--;
                                      } else if (itemMenu.baseHeight == itemMenu.panelHeight + 50) {
                                            itemMenu.cursor -= 2;
                                        }
                                        barOffset = (byte) -charWidth;
                                        itemMenu.baseHeight = itemMenu.panelHeight;
                                    }
                    } else if (hitTestButton(null, 44)) {
                            if (itemMenu.baseHeight == itemMenu.panelHeight + 25) {
                                  if (itemMenu.cursor < itemMenu.items.size()) {
                                      if (!itemMenu.dirty) {
                                          itemMenu.dirty = true;
                                          }
                                      if (itemMenu.itemCategory(itemMenu.cursor) == 1) {
                                          itemMenu.scrollPos = 0;
                                      } else {
                                          itemMenu.scrollPos = 1;
                                      }
                                  }
                              } else {
                                  if (itemMenu.baseHeight == itemMenu.panelHeight + 50) {
                                      itemMenu.cursor--;
                                } else if (itemMenu.baseHeight == itemMenu.panelHeight) {
                                      itemMenu.cursor++;
                                  }
                                barOffset = (byte) -charWidth;
                                itemMenu.baseHeight = itemMenu.panelHeight + 25;
                            }
                    } else if (hitTestButton(null, 45)) {
                            if (itemMenu.baseHeight == itemMenu.panelHeight + 50) {
                                if (itemMenu.cursor < itemMenu.items.size()) {
                                      if (!itemMenu.dirty) {
                                          itemMenu.dirty = true;
                                        }
                                    if (itemMenu.itemCategory(itemMenu.cursor) == 1) {
                                        itemMenu.scrollPos = 0;
                                    } else {
                                        itemMenu.scrollPos = 1;
                                    }
                                }
                            } else {
                                if (itemMenu.baseHeight == itemMenu.panelHeight + 25) {
                                        itemMenu.cursor++;
                                  } else if (itemMenu.baseHeight == itemMenu.panelHeight) {
                                        itemMenu.cursor += 2;
                                        }
                                barOffset = (byte) -charWidth;
                                itemMenu.baseHeight = itemMenu.panelHeight + 50;
                            }
                        } else if (hitTestButton(null, 46)) {
                            if (itemMenu.cursor > 0) {
                              itemMenu.cursor--;
                                barOffset = (byte) -charWidth;
                            } else {
                              // Up from the first item wraps to the last and puts the highlight on
                              // row 2. The check below then moves it up a row only for short
                              // lists: with 2 items, the cursor is 1 and the highlight ends on row
                              // 1. The byte cast means the list must stay under 128 items.
                              itemMenu.cursor = (byte) (itemMenu.items.size() - 1);
                              itemMenu.baseHeight = itemMenu.panelHeight + 50;
                            }
                            // The highlight moves up only while cursor is below 2. Further up the
                            // list, the rows scroll under a fixed highlight instead.
                            if (itemMenu.baseHeight > itemMenu.panelHeight && itemMenu.cursor < 2) {
                                itemMenu.baseHeight -= 25;
                            }
                    } else if (hitTestButton(null, 47)) {
                            if (itemMenu.cursor < itemMenu.items.size() - 1) {
                              itemMenu.cursor++;
                                barOffset = (byte) -charWidth;
                          } else {
                              // Down from the last item wraps to the first item on the top row.
                              // The cursor > 0 check below keeps the highlight there.
                              itemMenu.cursor = 0;
                              itemMenu.baseHeight = itemMenu.panelHeight;
                            }
                            if (itemMenu.baseHeight < itemMenu.panelHeight + 50 && itemMenu.cursor > 0) {
                                itemMenu.baseHeight += 25;
                            }
                        }
                          }
                  } else if (!itemMenu.scrolling) {
                        if (hitTestButton(null, 52)) {
                          if (itemMenu.scrollPos == 0) {
                                // When useItem returns true and the cursor is not on the first
                                // item, the cursor steps back one and the highlight moves up one
                                // row. The highlight then stays on the same item position.
                                if (itemMenu.useItem(itemMenu.cursor, board) && itemMenu.cursor > 0) {
                                  itemMenu.cursor--;
                                      if (itemMenu.baseHeight > itemMenu.panelHeight) {
                                          itemMenu.baseHeight -= 25;
                                      }
                                  }
                                // Both flags are cleared together, which ends the action choice
                                // and goes back to browsing whether or not useItem returned true.
                                // clampCursor must run after the cursor has moved.
                                itemMenu.dirty = itemMenu.scrolling = false;
                                clampCursor();
                          } else if (itemMenu.items.elementAt(itemMenu.cursor) != board.weapon && itemMenu.items.elementAt(itemMenu.cursor) != board.secondaryWeapon && itemMenu.items.elementAt(itemMenu.cursor) != board.sideWeapon) {
                                itemMenu.scrollPos = 0;
                          } else {
                                // Returning here ends handleKeyAction before the tab keys 48 to 51
                                // are read. So while the highlighted item is board.weapon,
                                // secondaryWeapon or sideWeapon, this press changes nothing at
                                // all. The returns for keys 53 and 54 below behave the same way.
                                return;
                          }
                    } else if (hitTestButton(null, 53)) {
                            if (itemMenu.scrollPos == 1) {
                              if (itemMenu.useItem(itemMenu.cursor, board) && itemMenu.cursor > 0) {
                                itemMenu.cursor--;
                                    if (itemMenu.baseHeight > itemMenu.panelHeight) {
                                          itemMenu.baseHeight -= 25;
                                    }
                                }
                              itemMenu.dirty = itemMenu.scrolling = false;
                              clampCursor();
                          } else if (itemMenu.items.elementAt(itemMenu.cursor) != board.weapon && itemMenu.items.elementAt(itemMenu.cursor) != board.secondaryWeapon && itemMenu.items.elementAt(itemMenu.cursor) != board.sideWeapon) {
                                // Slot 1 can only be highlighted for items of category 2.
                                if (itemMenu.itemCategory(itemMenu.cursor) == 2) {
                                    itemMenu.scrollPos = 1;
                                }
                            } else {
                                return;
                            }
                        } else if (hitTestButton(null, 54)) {
                            if (itemMenu.scrollPos == 2) {
                              // Pressing key 54 while slot 2 is already highlighted sets
                              // scrolling. This branch then reads no keys until scrolling is false
                              // again.
                              itemMenu.scrolling = true;
                          } else if (itemMenu.items.elementAt(itemMenu.cursor) != board.weapon && itemMenu.items.elementAt(itemMenu.cursor) != board.secondaryWeapon && itemMenu.items.elementAt(itemMenu.cursor) != board.sideWeapon) {
                                itemMenu.scrollPos = 2;
                            } else {
                                return;
                            }
                    }
                }
                break;
              case 1:
                    // selectedCase runs from 0 to 3, because key 47 stops at 3. It uses the same
                    // row scheme as the lists.
                    if (hitTestButton(null, 43)) {
                        if (itemMenu.baseHeight == itemMenu.panelHeight + 25) {
                            itemMenu.selectedCase--;
                        } else if (itemMenu.baseHeight == itemMenu.panelHeight + 50) {
                            itemMenu.selectedCase -= 2;
                        }
                        barOffset = (byte) -charWidth;
                        itemMenu.baseHeight = itemMenu.panelHeight;
                } else if (hitTestButton(null, 44)) {
                        if (itemMenu.baseHeight == itemMenu.panelHeight + 50) {
                              itemMenu.selectedCase--;
                        } else if (itemMenu.baseHeight == itemMenu.panelHeight) {
                              itemMenu.selectedCase++;
                          }
                        barOffset = (byte) -charWidth;
                        itemMenu.baseHeight = itemMenu.panelHeight + 25;
                } else if (hitTestButton(null, 45)) {
                        if (itemMenu.baseHeight == itemMenu.panelHeight + 25) {
                            itemMenu.selectedCase++;
                          } else if (itemMenu.baseHeight == itemMenu.panelHeight) {
                            itemMenu.selectedCase += 2;
                        }
                        barOffset = (byte) -charWidth;
                        itemMenu.baseHeight = itemMenu.panelHeight + 50;
                } else if (hitTestButton(null, 46)) {
                        barOffset = (byte) -charWidth;
                        if (itemMenu.selectedCase > 0) {
                          itemMenu.selectedCase--;
                        }
                        if (itemMenu.baseHeight > itemMenu.panelHeight) {
                          itemMenu.baseHeight -= 25;
                        }
                } else if (hitTestButton(null, 47)) {
                        barOffset = (byte) -charWidth;
                        if (itemMenu.selectedCase < 3) {
                          itemMenu.selectedCase++;
                        }
                        if (itemMenu.baseHeight < itemMenu.panelHeight + 50 && itemMenu.selectedCase > 0) {
                          itemMenu.baseHeight += 25;
                        }
                    }
                  break;

              case 3:
                    // Once a story text has been shown, fired blocks every key of this tab until
                    // it is cleared.
                    if (!fired) {
                        if (hitTestButton(null, 55)) {
                            // This list has five visible rows, panelHeight plus 0 to 100 in steps
                            // of 25, and keys 55 to 59 pick rows 0 to 4. A row key acts only when
                            // itemCount reaches that row. For example, with 3 items, keys 58 and
                            // 59 return at once, which also skips the tab keys.
                            if (itemCount < 1) {
                                return;
                            } else if (itemMenu.baseHeight == itemMenu.panelHeight) {
                                if (itemCount > 0) {
                                    fired = true;
                                    // The text shown is storyTexts at itemIndex, so the row
                                    // arithmetic must keep itemIndex a valid index there.
                                    currentPage.setText(GameCanvas.storyTexts[itemIndex], 136, 80, BaseCanvas.font);
                                }
                            } else {
                                if (itemMenu.baseHeight == itemMenu.panelHeight + 25) {
                                    itemIndex--;
                                } else if (itemMenu.baseHeight == itemMenu.panelHeight + 50) {
                                    itemIndex -= 2;
                                } else if (itemMenu.baseHeight == itemMenu.panelHeight + 75) {
                                    itemIndex -= 3;
                                } else if (itemMenu.baseHeight == itemMenu.panelHeight + 100) {
                                    itemIndex -= 4;
                                }
                                itemMenu.baseHeight = itemMenu.panelHeight;
                                barOffset = (byte) -charWidth;
                            }
                        } else if (hitTestButton(null, 56)) {
                            if (itemCount < 2) {
                                return;
                            } else if (itemMenu.baseHeight == itemMenu.panelHeight + 25) {
                                if (itemCount > 0) {
                                    fired = true;
                                    currentPage.setText(GameCanvas.storyTexts[itemIndex], 136, 80, BaseCanvas.font);
                                }
                            } else {
                                if (itemMenu.baseHeight == itemMenu.panelHeight) {
                                    itemIndex++;
                                } else if (itemMenu.baseHeight == itemMenu.panelHeight + 50) {
                                    itemIndex--;
                                } else if (itemMenu.baseHeight == itemMenu.panelHeight + 75) {
                                    itemIndex -= 2;
                                } else if (itemMenu.baseHeight == itemMenu.panelHeight + 100) {
                                    itemIndex -= 3;
                                }
                                itemMenu.baseHeight = itemMenu.panelHeight + 25;
                                barOffset = (byte) -charWidth;
                            }
                        } else if (hitTestButton(null, 57)) {
                            if (itemCount < 3) {
                                return;
                            } else if (itemMenu.baseHeight == itemMenu.panelHeight + 50) {
                                if (itemCount > 0) {
                                    fired = true;
                                    currentPage.setText(GameCanvas.storyTexts[itemIndex], 136, 80, BaseCanvas.font);
                                }
                            } else {
                                if (itemMenu.baseHeight == itemMenu.panelHeight) {
                                    itemIndex += 2;
                                } else if (itemMenu.baseHeight == itemMenu.panelHeight + 25) {
                                    itemIndex++;
                                } else if (itemMenu.baseHeight == itemMenu.panelHeight + 75) {
                                    itemIndex--;
                                } else if (itemMenu.baseHeight == itemMenu.panelHeight + 100) {
                                    itemIndex -= 2;
                                }
                                itemMenu.baseHeight = itemMenu.panelHeight + 50;
                                barOffset = (byte) -charWidth;
                            }
                        } else if (hitTestButton(null, 58)) {
                            if (itemCount < 4) {
                                return;
                            } else if (itemMenu.baseHeight == itemMenu.panelHeight + 75) {
                                if (itemCount > 0) {
                                    fired = true;
                                    currentPage.setText(GameCanvas.storyTexts[itemIndex], 136, 80, BaseCanvas.font);
                                }
                            } else {
                                if (itemMenu.baseHeight == itemMenu.panelHeight) {
                                    itemIndex += 3;
                                } else if (itemMenu.baseHeight == itemMenu.panelHeight + 25) {
                                    itemIndex += 2;
                                } else if (itemMenu.baseHeight == itemMenu.panelHeight + 50) {
                                    itemIndex++;
                                } else if (itemMenu.baseHeight == itemMenu.panelHeight + 100) {
                                    itemIndex--;
                                }
                                itemMenu.baseHeight = itemMenu.panelHeight + 75;
                                barOffset = (byte) -charWidth;
                            }
                        } else if (hitTestButton(null, 59)) {
                            if (itemCount < 5) {
                                return;
                            } else if (itemMenu.baseHeight == itemMenu.panelHeight + 100) {
                                if (itemCount > 0) {
                                    fired = true;
                                    currentPage.setText(GameCanvas.storyTexts[itemIndex], 136, 80, BaseCanvas.font);
                                }
                            } else {
                                if (itemMenu.baseHeight == itemMenu.panelHeight) {
                                    itemIndex += 4;
                                } else if (itemMenu.baseHeight == itemMenu.panelHeight + 25) {
                                    itemIndex += 3;
                                } else if (itemMenu.baseHeight == itemMenu.panelHeight + 50) {
                                    itemIndex += 2;
                                } else if (itemMenu.baseHeight == itemMenu.panelHeight + 75) {
                                    itemIndex++;
                                }
                                itemMenu.baseHeight = itemMenu.panelHeight + 100;
                                barOffset = (byte) -charWidth;
                            }
                        } else if (hitTestButton(null, 60)) {
                            // Up and down act only with more than 5 items, and the wrap uses the
                            // length of inputHistory as the list length. Going up from 0 lands on
                            // the last index, with the highlight on the lowest row that exists.
                            // For example, a length of 3 gives row 2 (panelHeight plus 50), and a
                            // length of 8 gives row 4.
                            if (itemCount > 5) {
                                if (itemMenu.baseHeight > itemMenu.panelHeight) {
                                    itemMenu.baseHeight -= 25;
                                }
                                if (itemIndex > 0) {
                                    itemIndex--;
                                    barOffset = (byte) -charWidth;
                                } else {
                                    itemIndex = (byte) (inputHistory.length - 1);
                                    if (inputHistory.length == 2) {
                                        itemMenu.baseHeight = itemMenu.panelHeight + 25;
                                    } else if (inputHistory.length == 3) {
                                        itemMenu.baseHeight = itemMenu.panelHeight + 50;
                                    } else if (inputHistory.length == 4) {
                                        itemMenu.baseHeight = itemMenu.panelHeight + 75;
                                    } else if (inputHistory.length >= 5) {
                                        itemMenu.baseHeight = itemMenu.panelHeight + 100;
                                    }
                                }
                            }
                        } else if (hitTestButton(null, 61) && itemCount > 5) {
                            if (itemIndex < inputHistory.length - 1) {
                                itemIndex++;
                                barOffset = (byte) -charWidth;
                            } else {
                                itemIndex = 0;
                                itemMenu.baseHeight = itemMenu.panelHeight;
                            }
                            // After a wrap to 0, the itemIndex > 0 check keeps the highlight on
                            // row 0.
                            if (itemMenu.baseHeight < itemMenu.panelHeight + 100 && itemIndex > 0) {
                                itemMenu.baseHeight += 25;
                            }
                        }
                    }
                  break;
                }
            // The tab keys 48 to 51 are read after the tab's own keys on every call for case 4,
            // unless a branch above has returned.
            if (hitTestButton(null, 48))
                switchTab(0);
            else if (hitTestButton(null, 49))
                switchTab(1);
            else if (hitTestButton(null, 50)) {
                switchTab(2);
            } else if (hitTestButton(null, 51))
                    switchTab(3);
          break;
          }
      }

    /**
     * Keeps the visible rows filled after an item leaves the list. cursor is the index of the
     * highlighted item, and the highlighted row (0, 1 or 2, read from baseHeight) must leave room
     * for the rows under it. For example, with 5 items and the highlight on row 0, a cursor of 3
     * or 4 becomes 2, so the rows show items 2, 3 and 4.
     */
    private void clampCursor() {
        if (itemMenu.baseHeight == itemMenu.panelHeight) {
            if (itemMenu.cursor >= itemMenu.items.size() - 2) {
                itemMenu.cursor = (byte) Math.max(0, itemMenu.items.size() - 3);
            }
        } else if (itemMenu.baseHeight == itemMenu.panelHeight + 25) {
        if (itemMenu.cursor >= itemMenu.items.size() - 1) {
                itemMenu.cursor = (byte) (itemMenu.items.size() - 2);
        }
        } else if (itemMenu.baseHeight == itemMenu.panelHeight + 50) {
            if (itemMenu.cursor >= itemMenu.items.size()) {
                itemMenu.cursor = (byte) (itemMenu.items.size() - 1);
          }
      }
  }

    /**
     * Switching tabs puts the highlight back on the top row and selectedCase back to 0, and stores
     * the tab number in currentTab. Tab 3 also restarts itemIndex at 0.
     */
    private void switchTab(int tab) {
        barOffset = (byte) -charWidth;
        itemMenu.baseHeight = itemMenu.panelHeight;
        itemMenu.selectedCase = 0;
        currentTab = (byte) tab;
        if (currentTab == 3) {
            itemIndex = 0;
          }
        if (currentTab == 1) {
              itemMenu.selectedCase = 0;
            // selectedTab follows column 3 of the goodsStats row for board.weapon.kind: 2 gives 0,
            // 5 gives 1, 0 gives 2 and 1 gives 3. Any other value keeps the previous selectedTab.
            // board.weapon must be non-null here.
            if (goodsStats[board.weapon.kind][3] == 2) {
                selectedTab = 0;
            } else if (goodsStats[board.weapon.kind][3] == 5) {
                selectedTab = 1;
            } else if (goodsStats[board.weapon.kind][3] == 0) {
              selectedTab = 2;
            } else if (goodsStats[board.weapon.kind][3] == 1) {
              selectedTab = 3;
              }
          }
      }

    /**
     * Nothing is done when GameCanvas.verifyString18() returns true.
     */
    public void hideNotify() {
        Object mc = null;
        if (GameCanvas.verifyString18()) {
            return;
        }
        // Music stops only when effectsOn is set and the state is not 16384. A MediaException from
        // stop is printed, and the state change still happens.
        if (super.state != 16384) {
            if (effectsOn) {
                try {
                    if (musicPlayer != null) {
                        musicPlayer.stop();
                      }
                } catch (MediaException e) {
                    e.printStackTrace();
              }
          }
          }
        // When the state is already 2048, the saved state is left alone, so hiding twice does not
        // overwrite previousState with 2048.
        if (super.state != 2048) {
            super.previousState = super.state;
          }
        super.state = 2048;
      }

    /**
     * Canvas that runs the whole game as a state machine. runStateTick draws and handles input for the
     * current state value once per tick.
     */

    // ── Constants ─────────────────────────────────────────────────────────────
    private static final byte    gridStep  = 30;
    private static final byte    idleLimit = 120;

    // ── UI layout ─────────────────────────────────────────────────────────────

    // ── Story dialog ──────────────────────────────────────────────────────────
    /**
     * Rows of the current dialog page revealed so far.
     */
    private int charIndex;
    final int spawnInterval = 50;
    /**
     * Index of the next expected key in sequence.
     */
    int sequenceIndex = 0;

    // Combo tables used against a Chaser, chosen by weapon slot.
    // Each entry: {playerSeq, enemySeq, comboLength, layer, offsetX, offsetY, effectType}
    private final int[][] tableFaceC = new int[][]{{33, 14, 1, 10, 15, 40, 49}, {34, 15, 3, 11, 15, 40, 50}, {35, 16, 3, 12, 30, 50, 51}, {36, 17, 3, 13, 30, 50, 71}
    };
    private final int[][] tableFaceD = new int[][]{{29, 11, 1, 9, 15, 40, 45}, {30, 12, 3, 10, 15, 40, 46}, {31, 13, 3, 11, 30, 50, 47}, {32, 18, 3, 12, 30, 50, 48}
    };
    private final int[][] tableFaceA = new int[][]{{45, 23, 1, 9, 15, 40, 75}, {46, 24, 3, 10, 15, 40, 76}, {47, 25, 3, 11, 30, 50, 77}, {48, 26, 3, 12, 30, 50, 78}
    };
    private final int[][] tableFaceB = new int[][]{{49, 19, 1, 10, 15, 40, 72}, {50, 20, 3, 11, 15, 40, 73}, {51, 21, 3, 12, 30, 50, 74}, {52, 22, 3, 13, 30, 50, 71}
    };
    // Combo tables used against a Brute, chosen by weapon slot
    private final int[][] tableHitC = new int[][]{{57, 12, 1, 14, 0, 0, 86}, {58, 13, 3, 15, 0, 0, 87}, {59, 14, 3, 16, 0, 0, 88}, {60, 15, 3, 17, 0, 0, 89}
    };
    private final int[][] tableHitD = new int[][]{{61, 16, 1, 13, 0, 0, 90}, {62, 17, 3, 14, 0, 0, 91}, {63, 18, 3, 15, 0, 0, 92}, {64, 19, 3, 16, 0, 0, 93}
    };
    private final int[][] tableHitA = new int[][]{{53, 8, 1, 13, 0, 0, 82}, {54, 9, 3, 14, 0, 0, 83}, {55, 10, 3, 15, 0, 0, 84}, {56, 11, 3, 16, 0, 0, 85}
    };
    private final int[][] tableHitB = new int[][]{{65, 20, 1, 14, 0, 0, 94}, {66, 21, 3, 15, 0, 0, 95}, {67, 22, 3, 16, 0, 0, 96}, {68, 23, 3, 17, 0, 0, 97}
    };
    // Combo table used against any other Enemy
    private final int[][] tableShared = new int[][]{{69, 14, 1, 17, 0, 0, 98}, {70, 15, 3, 17, 0, 0, 99}, {71, 16, 3, 18, 0, 0, 100}, {72, 17, 3, 18, 0, 0, 101}
    };

    // Layout set after a finished combo against a Chaser
    private final int[][] pathTableA = new int[][]{{1, 5}
    };
    private final int[][] layoutLevel2 = new int[][]{{0, 6}, {0, 7}
    };
    private final int[][] pathTableC = new int[][]{{0, 13}
    };
    private final int[][] layoutLevel6 = new int[][]{{0, 14}, {2, 15}, {0, 16}, {2, 17}, {0, 18}, {2, 19}, {0, 20}, {2, 21}, {0, 22}, {2, 23}, {0, 24}, {2, 25}, {0, 26}, {2, 27}
    };
    private final int[][] layoutSeqAlt = new int[][]{{3, 28}, {0, 29}, {3, 30}, {0, 31}, {3, 32}
    };
    private final int[][] layoutLevel181 = new int[][]{{2, 38}, {0, 39}, {2, 40}, {0, 41}, {2, 42}, {0, 43}, {2, 44}, {0, 45}, {2, 46}, {0, 47}
    };
    private final int[][] doorTable = new int[][]{{14, 48}, {0, 49}
    };
    private final int[][] layoutEnd14 = new int[][]{{2, 53}, {0, 54}, {2, 55}, {0, 56}, {2, 57}, {0, 58}, {2, 59}, {0, 60}, {2, 61}, {0, 62}, {2, 63}, {0, 64}
    };
    private final int[][] keyTable = new int[][]{{2, 66}, {0, 67}, {2, 68}, {0, 69}, {2, 70}, {0, 71}, {2, 72}, {0, 73}
    };
    private final int[][] layoutEnd3 = new int[][]{{2, 74}
    };
    private final int[][] colRects = new int[][]{{2, 75}
    };
    private final int[][] cellRects = new int[][]{{2, 76}
    };

    private int[] tutorialKeyFrames = new int[]{32, 38, 34, 36, 31, 33, 35, 39, 80, 79, 81, 37};

    // ── Menu grid ─────────────────────────────────────────────────────────────
    private int blinkFrame  = 1;

    // ── Player state ──────────────────────────────────────────────────────────
    boolean completedFlag  = false;
    byte messageTimer      = 0;
    /**
     * Per-slot fill level from 0 to 14, where 14 means the skill can be used. slotCounts holds the
     * frames since the last step.
     */
    int[] slotReady   = new int[4];
    int[] slotCounts  = new int[4];

    private final byte maxHealth = 116;
    /**
     * Current tab of the selection screen, 0..3 with wrap.
     */
    byte currentTab       = 0;
    boolean blinkOn      = false;
    boolean inSubMenu    = false;
    /**
     * Field initializers run in order and charWidth has no initializer, so it is still 0 here and
     * barOffset always starts at 0.
     */
    byte barOffset       = (byte) -charWidth;
    int selectedTab      = 1;
    byte cursor          = 0;
    byte[] levelOrder    = null;
    byte shopStep       = 0;
    byte quantity        = 1;
    boolean menuOpen     = false;
    final String title   = "record";
    boolean firstRun     = true;
    ResourceLoader menuLoader = null;
    Image backgroundImage     = null;
    boolean fired        = false;
    boolean pendingAction = false;
    /**
     * Options row, 0..2, or 0..1 without allowSpecial.
     */
    byte optionsRow       = 0;
    private boolean[] savedOptions = new boolean[4];
    /**
     * Options list row, 0..3.
     */
    byte shopMenuRow = 0;

    private final byte columnCount = 2;
    private final byte rowCount    = 3;
    private final byte pageCount   = 4;
    private final byte maxLevel    = 5;

    // ── Shared game objects ───────────────────────────────────────────────────

    // ── Configuration switches ────────────────────────────────────────────────
    public  final byte     startLives = 20;
    private final byte     mode       = 40;
    private final byte     hudY       = 33;
    private final byte     maxScore   = 100;
    private byte  selectedAction;
    static Sprite sharedSprite;
    /** Loading bar length in pixels. */
    int           introTimer;
    byte          volume = 5;
    int           cursorX       = 0;
    short         hudOffset     = 0;
    short         selectedIndex = 0;
    short         scrollIndex   = 0;
    Image         backBuffer    = null;
    byte          subMenuLastRow      = 4;

    private final byte bonusLimit2    = 99;
    private final byte bonusScore     = 100;
    private final byte powerupTimeout = 101;
    private final byte bonusLimit     = 102;
    private final byte enemyTimeout   = 104;
    private final byte playerTimeout  = 105;
    private final byte pickupTimeout  = 107;
    private final byte exitTimeout    = 108;
    private final byte trapTimeout    = 103;
    private final byte bulletTimeout  = 106;
    private final byte effectTimeout  = 109;
    private final byte menuTimeout    = 110;

    // ── Music ─────────────────────────────────────────────────────────────────
    private short wipeAlpha;

    private final byte checkpointA = 50;
    private final byte checkpointB = 60;
    private final byte checkpointC = 70;
    private int curtainOffset;
    private final byte creditsState = 51;
    private final byte playState    = 52;
    private final byte curtainState = 53;
    // Frame count before each page flip, indexed by lineStep
    private final int[] creditPageTicks = new int[]{80, 80, 80, 50, 30, 80, 80};

    // ── Credits ───────────────────────────────────────────────────────────────
    int creditScroll;
    final long gameTimeMs = 3000L;

    static short[][] goodsValues;
    static short[][] cropTable;

    private final int[][] layoutDefault = new int[][]{{1, 0}, {0, 1}, {1, 2}, {0, 3}, {1, 4}
    };

    String versionCode = "073001";
    Dialog dialog;
    byte[] bonusTable = new byte[]{2, 2, 4, 2, 2, 2, 2, 2, 2, 2, 2, 3, 3, 3, 3, 2};
    byte[] pendingBytes = null;
    byte[] allItems = new byte[]{19, 23, 27, 31, 36, 41, 47, 48, 49, 50, 51, 52};

    public GameScreen() {
        BaseCanvas.standardMode = true;

        // The selector is the constant 20, so only setScreenSize(240, 320) runs. The other cases,
        // including the ones that clear allowSpecial or switch to alternateMode, take effect only
        // when this constant is changed.
        switch (20) { // build configuration
            case 10: setScreenSize(176, 208); break;
            case 15: case 25: setScreenSize(176, 204); break;
            case 20: setScreenSize(240, 320); break;
            case 30: setScreenSize(240, 320); allowSpecial = false; break;
            case 40: setScreenSize(240, 320); debugDraw = true; break;
            case 50: setScreenSize(240, 320); debugDraw = true; break;
            case 60: setScreenSize(320, 240); break;
            case 70: setScreenSize(640, 360); debugDraw = true; break;
            case 80: setScreenSize(240, 300); break;
            case 100: setScreenSize(240, 320); BaseCanvas.standardMode = false; BaseCanvas.alternateMode = true; break;
            case 110: setScreenSize(240, 320); BaseCanvas.standardMode = false; BaseCanvas.alternateMode = true; break;
            case 120: setScreenSize(176, 206); break;
            default: break;
        }
        // This must come after setScreenSize, because it reads screenWidth and screenHeight.
        Sprite.setViewport(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);
        initResources();

        // getProperty may return null on some platforms. The resulting NullPointerException is
        // swallowed, and alpha then stays as Sprite sets it.
        try {
            if (System.getProperty("microedition.platform").startsWith("Nokia")) {
                Sprite.alphaEnabled = false;
            }
        } catch (Exception e) {
        }

        dialog = Dialog.create(CMidlet.instance, versionCode);
        // Defaults for a 240-wide screen: drawX 220, boxX 16 (120 - 104), boxY 261 (320 - 59). The
        // switch below overrides them for other widths.
        drawX = BaseCanvas.screenWidth - 20;
        drawY = 60;
        boxX = BaseCanvas.screenWidth / 2 - 104;
        boxY = BaseCanvas.screenHeight - 59;
        // Only the widths 176, 240, 320 and 640 have their own layout. Any other width keeps the
        // defaults.
        switch (BaseCanvas.screenWidth) {
            case 176:
                barX = 50;
                barY = 148;
                listX = 20;
                listY = 60;
                boxX = 10;
                margin = 0;
                break;
            case 240:
                margin = 0;
                break;
            case 320:
                barX = 120;
                barY = 160;
                listX = 90;
                listY = 70;
                boxX = 10;
                break;
            case 640:
                barX = 290;
                barY = 222;
                listX = 248;
                listY = 131;
                drawX = BaseCanvas.screenWidth - 40;
                boxX = 20;
                break;
            default:
                break;
        }

        loadLogoAndSystem();
    }

    // ──────────────────────────────────────────────────────────────────────────
    //  GAME STATE MACHINE
    // ──────────────────────────────────────────────────────────────────────────

    protected void runStateTick() {

        BaseCanvas.prepareFrame(-1);
        BaseCanvas.graphics.setFont(BaseCanvas.font);

        // States are plain ints, and several of them are single bits (128 to 2097152). An unknown
        // state draws nothing and leaves only the frame prepared above.
        switch (super.state) {
            case 0: drawStartScreen(); break;
            case 1: drawLoadingFrames(); break;
            case 2: drawSaveScreen(); break;
            case 3: drawSplash(); break;
            case 4: drawFadeIn(); break;
            case 5: drawNotice(); break;
            case 8: drawOptions(); break;
            case 16: drawIntro(); break;
            case 32: drawHelp(); break;
            // Releases every shared game object before the loading bar (state 99). With effectsOn
            // set, musicPlayer must be non-null here, because close() is called without a check.
            case 50:
                releaseAssets();
                musicTrack = 20;
                if (effectsOn) {
                    musicPlayer.close();
                    playMusic(musicTrack);
                    try {
                        musicPlayer.start();
                    } catch (MediaException ex) {
                        ex.printStackTrace();
                    }
                }
                introStage = 1;
                super.state = 99;
                break;
            case creditsState: drawCredits(); break;
            // Any exception from tickPlay is discarded and the state stays 52, so the next tick
            // calls it again.
            case playState:
                try {
                    tickPlay();
                } catch (Exception e) {
                }
                break;
            case curtainState: curtainClose(); break;
            case 60:
                BaseCanvas.graphics.setColor(0);
                BaseCanvas.graphics.fillRect(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);
                BaseCanvas.graphics.setClip(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);
                BaseCanvas.graphics.setColor(0xFFFFFF);
                BaseCanvas.graphics.drawString(GameCanvas.menuLabels[3], BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 33);
                releaseAssets();
                // releaseAssets and the message redraw run on every tick in this state. The switch
                // to track 0 and state 99 happens once frameCounter passes 100, which is 101 ticks
                // after it was zeroed.
                if (++frameCounter > 100) {
                    musicTrack = 0;
                    if (effectsOn) {
                        musicPlayer.close();
                        playMusic(musicTrack);
                        try {
                            musicPlayer.start();
                        } catch (MediaException ex) {
                            ex.printStackTrace();
                        }
                    }
                    introStage = 1;
                    overlayImage = null;
                    super.state = 99;
                }
                break;
            case 70:
                BaseCanvas.graphics.setColor(0);
                BaseCanvas.graphics.fillRect(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);
                BaseCanvas.graphics.setColor(0xFFFFFF);
                BaseCanvas.graphics.drawString(GameCanvas.menuLabels[3], 50, 100, 0);
                releaseAssets();
                if (++frameCounter > 100) {
                    musicTrack = 0;
                    if (effectsOn) {
                        musicPlayer.close();
                        playMusic(musicTrack);
                        try {
                            musicPlayer.start();
                        } catch (MediaException ex) {
                            ex.printStackTrace();
                        }
                    }
                    introStage = 1;
                    super.state = 99;
                }
                break;
            case 77: drawMessage(); handleConfirm(); break;
            case 99: drawLoadingBar(); break;
            case 100: drawMapView(); handleMapViewInput(); break;
            case 101: drawMenuBackground(); handleSubMenuInput(); break;
            case 102: drawScreen(); handleSelectionInput(); break;
            case 105: paintLevelSelect(); handleOptionsMenuInput(); break;
            case 106: paintInfoPage(); handleScrollInput(); break;
            case 107: paintShop(); handleShopInput(); break;
            case 108: paintSellScreen(); handleSellInput(); break;
            case 109: paintOptions(); applyOptionValues(); break;
            case 110: paintMenuScreen(); updateFrame(); break;
            case 111: updateScene(); break;
            case 112: runRollCall(); break;
            case 128: updateMenu(); break;
            case 256:
                updateGame();
                wipeInEffect(BaseCanvas.graphics);
                // The wipe above only sets the state. The camera is nulled on the next tick in
                // state 50, so it is still non-null here.
                if (camera.currentMapId == 181 && camera.roomStates[181] == 2) {
                    fadeOutWipe(BaseCanvas.graphics);
                    // Each tick of the final map state restarts the counter. The 100-frame wait in
                    // state 60 therefore begins only after the wipe switches states.
                    frameCounter = 0;
                }
                break;
            case 512: onLeave(); break;
            case 2048:
                // pause screen; returns to the previous state on confirm
                if (super.previousState == 77) {
                    changeState(super.previousState);
                    return;
                }
                BaseCanvas.graphics.setClip(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);
                BaseCanvas.graphics.setColor(0);
                BaseCanvas.graphics.fillRect(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);
                BaseCanvas.graphics.setColor(0xFFFFFF);
                BaseCanvas.graphics.drawString(GameCanvas.menuLabels[0], BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 33);
                BaseCanvas.graphics.drawString(GameCanvas.menuLabels[1], BaseCanvas.screenWidth, BaseCanvas.screenHeight, 40);
                if (!BaseCanvas.isKeyPressed(65536) && !hitTestButton(GameCanvas.menuLabels[1], 1)) {
                    break;
                }
                changeState(super.previousState);
                // super.state is now the restored state. Music is resumed for every state except
                // the loading screen (16384), and only when musicPlayer exists.
                if (super.state != 16384 && effectsOn) {
                    try {
                        if (musicPlayer != null) {
                            musicPlayer.start();
                        }
                    } catch (MediaException ex) {
                        ex.printStackTrace();
                    }
                }
                break;
            case 16384: updateLoadingScreen(); break;
            case 32768: onIdle(); break;
            case 65536: drawSlideIn(); break;
            case 1048576: drawTitle(); break;
            case 2097152: onHide(); break;
            default: break;
        }

        // Every state's clip changes end here, so the next tick starts with a full-screen clip.
        BaseCanvas.graphics.setClip(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);
    }

    // State 0 is the value the state starts with; it leads straight on to the logo and loading
    // frames of state 1.
    private void drawStartScreen() {
        changeState(1);
    }

    // States 3, 4 and 5 are entered by nothing, so their handlers draw nothing.
    private void drawSplash() {
    }

    private void drawFadeIn() {
    }

    private void drawNotice() {
    }

    /**
     * After this, camera, board and the lists are null. Anything that reads them before they are
     * rebuilt throws NullPointerException. System.gc() is only a hint.
     */
    private void releaseAssets() {
        currentPage = null;
        creditLines = null;
        creditSprite = null;
        fallbackLines = null;
        goodsValues = null;
        goodsStats = null;
        cropTable = null;
        eventTable = null;
        startGoods = null;
        camera = null;
        board = null;
        itemMenu = null;
        enemyList = null;
        bulletList = null;
        effectList = null;
        itemList = null;
        effects = null;
        sharedSprite = null;
        System.gc();
    }

    /**
     * The pixel array is newly allocated and starts at all zeros, so each call draws a black
     * overlay whose alpha is wipeAlpha. At 240x320 that array is 76,800 ints allocated per
     * frame. The alpha rises by 10 per call. On a 240-wide screen the 23rd call reaches 230,
     * resets wipeAlpha and enters state 60.
     */
    private void fadeOutWipe(Graphics graphics) {
        int width = BaseCanvas.screenWidth;
        int height = BaseCanvas.screenHeight;
        int[] pixels = new int[width * height];
        for (int k = 0; k < pixels.length; k++) {
            int r = (pixels[k] >> 16) & 0xFF;
            int g = (pixels[k] >> 8) & 0xFF;
            int b = pixels[k] & 0xFF;
            pixels[k] = wipeAlpha << 24 | r << 16 | g << 8 | b;
        }
        wipeAlpha += 10;
        if (wipeAlpha >= BaseCanvas.screenWidth - 10) {
            wipeAlpha = 0;
            super.state = 60;
            onStartNoop();
            // State 60 counts frameCounter past 100 before leaving, so it must start from 0 here.
            frameCounter = 0;
        }
        graphics.setClip(0, 0, width, height);
        graphics.drawRGB(pixels, 0, width, 0, 0, width, height, true);
    }

    /**
     * updateGame runs first so the world keeps moving under the bars. Two black bars grow 5 px per
     * tick from each edge. On a 240-wide screen they meet at 120 after 24 ticks, and then state
     * 111 starts.
     */
    private void curtainClose() {
        updateGame();
        BaseCanvas.graphics.setColor(0);
        BaseCanvas.graphics.setClip(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);
        BaseCanvas.graphics.fillRect(0, 0, curtainOffset, BaseCanvas.screenHeight);
        BaseCanvas.graphics.fillRect(BaseCanvas.screenWidth - curtainOffset, 0, curtainOffset, BaseCanvas.screenHeight);
        curtainOffset += 5;
        if (curtainOffset >= BaseCanvas.screenWidth / 2) {
            curtainOffset = 0;
            changeState(111);
        }
    }

    /**
     * Paint order sets layering: map, projectiles, enemies, texts, the board body, its overlay,
     * and the HUD on top.
     */
    private void drawWorld() {
        camera.paint(BaseCanvas.graphics);
        Dragon.updateMissiles();
        paintProjectiles(BaseCanvas.graphics);
        renderEnemies(BaseCanvas.graphics);
        paintTexts(BaseCanvas.graphics);
        if (GameScreen.board.kind == 1) {
            if (GameScreen.board.kind != 0) {
                GameScreen.board.drawBody(BaseCanvas.graphics);
            }
        } else {
            GameScreen.board.drawBody(BaseCanvas.graphics);
        }
        GameScreen.board.drawPlayer(BaseCanvas.graphics, skillRow);
        drawHud(BaseCanvas.graphics);
        checkAlive();
    }

    // The dialog states only draw the world behind the text; nothing is checked here.
    private void checkAlive() {
    }

    private void runRollCall() {
        drawWorld();
        String skipLabel = GameCanvas.toggleLabels[4];
        switch (dialogStep) {
            case 0:
                layoutIndex = 0;
                dialogStep = 1;
                // Entry layout: {portrait frame, text index}. The text index selects from
                // itemLabels.
                currentPage.setText(itemLabels[activeLayout[layoutIndex][1]], drawX, drawY, BaseCanvas.font);
                break;
            case 1: {
                // The same label skipLabel is drawn as the on-screen button that this touch check matches.
                if (!BaseCanvas.isKeyPressed(16416) && !hitTestButton(skipLabel, 4)) {
                    break;
                }
                // index of the last page of the current text
                int rest = currentPage.lineCount % currentPage.linesPerPage;
                int pages = currentPage.lineCount / currentPage.linesPerPage;
                int lastPage = rest == 0 ? pages - 1 : pages;
                if (charIndex >= lastPage) {
                    // When the sequence is done, layoutIndex is reset before the portrait draw
                    // below. That draw still indexes activeLayout this tick, so activeLayout must
                    // have at least one entry.
                    if (++layoutIndex >= activeLayout.length) {
                        changeState(256);
                        dialogStep = 0;
                        layoutIndex = 0;
                        dialogDone = false;
                    } else {
                        currentPage.setText(itemLabels[activeLayout[layoutIndex][1]], drawX, drawY, BaseCanvas.font);
                    }
                    charIndex = 0;
                    break;
                }
                charIndex++;
                currentPage.scroll(true);
                break;
            }
            default:
                break;
        }
        backdrop.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight, activeLayout[layoutIndex][0], 0, BaseCanvas.graphics);
        currentPage.draw(BaseCanvas.graphics, boxX, boxY, 0, 16252808);
        drawText(skipLabel, BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight - 75 + halfHeight, BaseCanvas.font, 32, 78, 76, 134, 228, 225, 33);
    }

    /**
     * When verifyString0() returns true, nothing is drawn and the timer does not advance.
     */
    private void drawLoadingBar() {
        if (GameCanvas.verifyString0()) {
            return;
        }

        BaseCanvas.graphics.setColor(0);
        BaseCanvas.graphics.fillRect(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);

        BaseCanvas.graphics.drawImage(introLogo, BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 3);
        // This is one pixel below the logo's bottom edge, with the logo centered on screen.
        // introLogo must be loaded before state 99.
        int height = introLogo.getHeight() / 2 + BaseCanvas.screenHeight / 2 + 1;
        BaseCanvas.graphics.setColor(0);
        BaseCanvas.graphics.drawLine(0, height, BaseCanvas.screenWidth, height);
        BaseCanvas.graphics.setColor(0xFF0000);
        BaseCanvas.graphics.drawLine(0, height, introTimer, height);

        // After the increment, introTimer is 10..150 on the first 15 ticks, and scene state is
        // updated only then. On a 240-wide screen the bar reaches 240 (>= 234) on the 24th tick
        // and the menu (state 128) opens.
        introTimer += 10;

        if (introTimer <= 150) {
            updateSceneState();
        } else if (introTimer >= BaseCanvas.screenWidth - 6) {
            introTimer = 0;
            menuSelection = 0;
            changeState(128);
        }
    }

    private void wipeInEffect(Graphics graphics) {
        if (board.checkAlive()) {
            int width = BaseCanvas.screenWidth;
            int height = BaseCanvas.screenHeight;
            int[] pixels = new int[width * height];
            for (int k = 0; k < pixels.length; k++) {
                int r = (pixels[k] >> 16) & 0xFF;
                int g = (pixels[k] >> 8) & 0xFF;
                int b = pixels[k] & 0xFF;
                pixels[k] = wipeAlpha << 24 | r << 16 | g << 8 | b;
            }
            // wipeAlpha is shared with fadeOutWipe, and both can run in the same state-256
            // tick. Each one advances it.
            wipeAlpha += 10;
            if (wipeAlpha >= BaseCanvas.screenWidth - 10) {
                wipeAlpha = 0;
                super.state = 50;
            } else if (wipeAlpha == 60) {
                wipeAlpha = 0;
                setStage(9);
                return;
            }
            graphics.setClip(0, 0, width, height);
            graphics.drawRGB(pixels, 0, width, 0, 0, width, height, true);
        }
    }

    /**
     * While paused (2048), previousState is not overwritten. Leaving pause with
     * changeState(previousState) therefore keeps the state from before the pause. Writing
     * super.state directly bypasses this tracking.
     */
    public void changeState(int state) {
        if (super.state != 2048) {
            super.previousState = super.state;
        }
        super.state = state;
    }

    /**
     * Main game canvas extending BaseCanvas.
     * Handles loading, story dialog scenes, combo input and credits drawing.
     */
  /** True when the dialog text has finished or is skipped. */
  boolean textDone;
  // Animation frames of each key shown in the sequence
  int[] spriteFrames;
  static Sprite ballSprite;
  static Sprite lightSprite;
  private int idleTicks;
  private int lineStep;
  /** Current frame of the credits sprite animation. */
  private int frameIndex;
  int animTick;
  int attackIndex;
  boolean timerExpired;
  private static boolean animationComplete = false;
  private static boolean stageFlag = false;

  /** Draws the loading screen progressively and changes state when done. */
  private void drawLoadingFrames() {
    // Archives are opened on separate frames, at most two per frame, between progress images.
    // Below width 240: menu on frame 9, role on 10, loading on 14, ball and lights on 15, weapon
    // on 25. On frame 25 the counter also resets and the state changes. From width 240 the bounds
    // are 5, 20 and 35. images needs at least four entries.
    int phase1End = 10;
    int phase2End = 15;
    int phase3End = 25;
    if (BaseCanvas.screenWidth >= 240) {
      phase1End = 5;
      phase2End = 20;
      phase3End = 35;
    }
    BaseCanvas.graphics.setColor(0xFFFFFF);
    BaseCanvas.graphics.fillRect(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);
    frameCounter = frameCounter + 1;
    if (frameCounter >= 1 && frameCounter <= phase1End) {
      if (frameCounter == phase1End) {
        resources.open("/role");
        roleSprites[0] = new Sprite(resources, 0);
        roleSprites[0].setImage(resources.getImage(6));
        roleSprites[1] = new Sprite(resources, 7);
        roleSprites[1].setImage(resources.getImage(13));
        resources.close();
      } else if (frameCounter == phase1End - 1) {
        resources.open("/menu");
        menuSprites[0] = new Sprite(resources, 8);
        menuSprites[0].setImage(resources.getImage(14));
        menuSprites[1] = new Sprite(resources, 18);
        menuSprites[1].setImage(resources.getImage(24));
        menuSprites[2] = new Sprite(resources, 25);
        menuSprites[2].setImage(resources.getImage(31));
        resources.close();
      }
      BaseCanvas.graphics.drawImage(images[1], BaseCanvas.screenWidth / 2,
          BaseCanvas.screenHeight / 2, 3);
    } else if (frameCounter <= phase2End) {
      if (frameCounter == phase2End) {
        resources.open("/ball");
        ballSprite = new Sprite(resources, 0);
        ballSprite.setImage(resources.getImage(6));
        resources.close();
        resources.open("/lights");
        lightSprite = new Sprite(resources, 0);
        lightSprite.setImage(resources.getImage(6));
        resources.close();
      } else if (frameCounter == phase2End - 1) {
        resources.open("/loading");
        // drawSlideIn draws introLogo, so this load must happen before it runs.
        introLogo = resources.getImage(0);
        resources.close();
      }
      int unusedSpacing = 25;
      BaseCanvas.graphics.drawImage(images[2], BaseCanvas.screenWidth / 2,
          BaseCanvas.screenHeight / 2 + 0, 3);
      BaseCanvas.graphics.drawImage(images[0], 0, 0, 0);
    } else if (frameCounter <= phase3End) {
      if (frameCounter == phase3End) {
        resources.open("/weapon");
        slotSprite = resources.getImage(28);
        tileImage = resources.getImage(29);
        resources.close();
      }
      BaseCanvas.graphics.drawImage(images[3], BaseCanvas.screenWidth / 2,
          BaseCanvas.screenHeight / 2, 3);
    }
    if (frameCounter >= phase3End) {
      frameCounter = 0;
      changeState(0x10000);
    }
  }

  /** Returns true once the 3-second input window has run out, then restarts the timer. */
  private boolean checkTimeout() {
    // Expiry is reported one call late. The call that first sees more than 3000 ms only sets
    // timerExpired and returns false. The next call returns true and restarts the timer from now.
    if (timerExpired) {
      Object unused1 = null;
      long unused2 = 0L;
      Object unused3 = null;
      timerStart = GameCanvas.nowMillis();
      timerExpired = false;
      return true;
    } else {
      Object unused1 = null;
      long unused2 = 0L;
      Object unused3 = null;
      if (GameCanvas.nowMillis() - timerStart > 3000L) {
        timerExpired = true;
        return false;
      } else {
        return false;
      }
    }
  }

  /** Draws the story scene: backdrop animation, dialog pages, then the combo fight. */
  private void updateScene() {
    String skipLabel = GameCanvas.toggleLabels[4];
    String lastLabel = GameCanvas.toggleLabels[5];
    BaseCanvas.graphics.setColor(0);
    BaseCanvas.graphics.fillRect(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);
    // Masking with 0xFF keeps the frame argument in 0..255 while animTick keeps counting.
    buttonSprite.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 40, animTick++ & 0xFF, 0, BaseCanvas.graphics);
    switch (phase) {
      case 0:
        backdrop.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 0, frame,
            0, BaseCanvas.graphics);
        int length = backdrop.frames[0].length;
        // Plays the backdrop forward once and holds its last frame. Only map 13 shows the dialog;
        // other maps go straight to reverse playback.
        if (++frame >= length) {
          frame = length - 1;
          if (camera.currentMapId == 13) {
            phase = 1;
          } else {
            phase = 2;
            textDone = true;
          }
          currentPage.setText(lines[0], drawX, drawY, BaseCanvas.font);
          textColor = 0xF7FF88;
        }
        break;
      case 1:
        backdrop.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 0, frame,
            0, BaseCanvas.graphics);
        if (!textDone) {
          drawFloor();
          // drawFloor leaves a narrow clip, so the full-screen clip is restored before the label
          // and dialog are drawn.
          BaseCanvas.graphics.setClip(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);
          if (lineIndex == lines.length - 1) {
            BaseCanvas.graphics.setColor(0xFF0000);
            drawText(lastLabel, BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight - 75 + halfHeight,
                BaseCanvas.font, 32, 78, 76, 0xFF, 0, 0, 33);
          } else {
            BaseCanvas.graphics.setColor(0xFF);
            drawText(skipLabel, BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight - 75 + halfHeight,
                BaseCanvas.font, 32, 78, 76, 0x86, 0xE4, 0xE1, 33);
          }
          currentPage.draw(BaseCanvas.graphics, boxX, boxY, 0, textColor);
          if (!BaseCanvas.isKeyPressed(0x4020) && !hitTestButton(skipLabel, 4)) {
            break;
          }
          // A charPos on a row boundary puts no text on that row, so row-1 is the last filled row.
          // With 10 columns, charPos 20 gives 1 and charPos 25 gives 2. Each press reveals one
          // more row until charIndex reaches it; the next press moves to the next line.
          int column = currentPage.charPos % currentPage.columns;
          int row = currentPage.charPos / currentPage.columns;
          int targetRow = column == 0 ? row - 1 : row;
          if (charIndex >= targetRow) {
            charIndex = 0;
            lineIndex = lineIndex + 1;
            if (lineIndex >= lines.length) {
              phase = 2;
              lineIndex = 0;
              textDone = true;
            } else {
              // Line 1 is drawn in red; all other lines use line 0's colour.
              if (lineIndex == 1) {
                textColor = 0xFF0000;
              } else {
                textColor = 0xF7FF88;
              }
              currentPage.setText(lines[lineIndex], BaseCanvas.screenWidth - 20, 140,
                  BaseCanvas.font);
            }
          } else {
            charIndex++;
            currentPage.scroll(true);
          }
        } else if (++waitTicks > 30) {
          waitTicks = 0;
          phase = 2;
        }
        break;
      case 2:
        backdrop.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 0, frame,
            0, BaseCanvas.graphics);
        if (--frame <= 0) {
          phase = 3;
        }
        break;
      case 3:
        // Until animationComplete is set, the fight is not drawn and setStage(0) is called every
        // frame.
        if (!animationComplete) {
          setStage(0);
          break;
        }
        // Drawing order sets layering: units, then the board and weapon, then the sequence, with
        // effects on top.
        paintUnits(BaseCanvas.graphics);
        board.paint(BaseCanvas.graphics);
        if (comboRowPlaying) {
          board.advanceFrameClamped();
          board.drawWeapon(BaseCanvas.graphics);
        } else {
          board.advanceFrame();
        }
        updateAttack();
        drawSequence();
        paintEffects(BaseCanvas.graphics);
        break;
    }
  }

  /** Fills the input sequence array with random key values (1-9). */
  private void fillRandomSequence(int count) {
    // updateAttack reads sequence[sequenceIndex] on the first key press, so count must be at least 1.
    sequence = new int[count];
    for (int index = 0; index < count; index++) {
      // nextInt() % 9 lies in -8..8, so its absolute value is 0..8 and the result is 1..9,
      // matching the key codes in updateAttack. Math.abs never sees Integer.MIN_VALUE here.
      sequence[index] = Math.abs(Enemy2.random.nextInt() % 9) + 1;
    }
  }

  /** Selects the combo table used against a Chaser, by the board's weapon slot. */
  private void selectFaceTable() {
    // A slot outside 0..3 leaves currentTable as it was.
    switch (board.weapon.slot) {
      case 0:
        currentTable = tableFaceA;
        break;
      case 1:
        currentTable = tableFaceB;
        break;
      case 2:
        currentTable = tableFaceC;
        break;
      case 3:
        currentTable = tableFaceD;
        break;
    }
  }

  /** Selects the combo table used against a Brute, by the board's weapon slot. */
  private void selectHitTable() {
    switch (board.weapon.slot) {
      case 0:
        currentTable = tableHitA;
        break;
      case 1:
        currentTable = tableHitB;
        break;
      case 2:
        currentTable = tableHitC;
        break;
      case 3:
        currentTable = tableHitD;
        break;
    }
  }

  /** Selects the combo table used against any other Enemy. */
  private void selectSharedTable() {
    // Every slot maps to the same table. A slot outside 0..3 leaves currentTable unchanged.
    switch (board.weapon.slot) {
      case 0:
        currentTable = tableShared;
        break;
      case 1:
        currentTable = tableShared;
        break;
      case 2:
        currentTable = tableShared;
        break;
      case 3:
        currentTable = tableShared;
        break;
    }
  }

  /** Combo state machine: builds a key sequence, reads input, then plays the hit or the failure. */
  private void updateAttack() {
    switch (attackStage) {
      case 0:
        // Only the first element of enemyList takes part, so the list must not be empty. Chaser
        // and Brute are tested before Enemy, so they keep their own tables even if they are also
        // Enemy instances.
        if (enemyList.elementAt(0) instanceof Chaser) {
          selectFaceTable();
        } else if (enemyList.elementAt(0) instanceof Brute) {
          selectHitTable();
        } else if (enemyList.elementAt(0) instanceof Enemy) {
          selectSharedTable();
        }
        // Column 2 of the current row gives the sequence length. The slot animation arrays are
        // sized to match and start at frame 0.
        fillRandomSequence(currentTable[attackIndex][2]);
        attackStage = 1;
        Object unused1 = null;
        long unused2 = 0L;
        Object unused3 = null;
        timerStart = GameCanvas.nowMillis();
        int length = sequence.length;
        spriteFrames = new int[length];
        spriteStates = new int[length];
        break;
      case 1:
        // Expiry only queues the failure stage. A key pressed in the same frame is still judged,
        // and finishing the sequence here moves to stage 3 instead.
        if (checkTimeout()) {
          attackStage = 2;
        }
        int chosen = 0;
        // Masks are tested from the lowest up; only the first key pressed counts this frame. A
        // mask of 2 to the power k maps to code k, e.g. 16 gives 4.
        if (BaseCanvas.isKeyPressed(2)) {
          chosen = 1;
          inputPending = true;
        } else if (BaseCanvas.isKeyPressed(4)) {
          chosen = 2;
          inputPending = true;
        } else if (BaseCanvas.isKeyPressed(8)) {
          chosen = 3;
          inputPending = true;
        } else if (BaseCanvas.isKeyPressed(16)) {
          chosen = 4;
          inputPending = true;
        } else if (BaseCanvas.isKeyPressed(32)) {
          chosen = 5;
          inputPending = true;
        } else if (BaseCanvas.isKeyPressed(64)) {
          chosen = 6;
          inputPending = true;
        } else if (BaseCanvas.isKeyPressed(128)) {
          chosen = 7;
          inputPending = true;
        } else if (BaseCanvas.isKeyPressed(256)) {
          chosen = 8;
          inputPending = true;
        } else if (BaseCanvas.isKeyPressed(512)) {
          chosen = 9;
          inputPending = true;
        }
        if (inputPending) {
          // On a match the slot is cleared to 0, so drawSequence plays its cleared animation. On a
          // miss the slot is marked 10 and the failure stage follows.
          if (sequence[sequenceIndex] == chosen) {
            sequence[sequenceIndex] = 0;
            sequenceIndex = sequenceIndex + 1;
            if (sequenceIndex >= sequence.length) {
              sequenceIndex = 0;
              comboRowPlaying = true;
              attackStage = 3;
              board.setFrameSet(currentTable[attackIndex][0]);
              ((Enemy2) enemyList.elementAt(0)).setFrameSet(currentTable[attackIndex][1]);
              board.setLayer(currentTable[attackIndex][3]);
              int unusedA = 0;
              int unusedB = 0;
              int spawnX;
              int spawnY;
              if (board.facingRight) {
                // The effect spawns at the enemy's draw position, shifted by column 4 toward the
                // board's facing and raised by column 5, then moved into world coordinates by the
                // camera scroll. Example: drawX 100 with offset 20 gives 120 facing right and 80
                // facing left.
                spawnX = ((Enemy2) enemyList.elementAt(0)).drawX + currentTable[attackIndex][4];
                spawnY = ((Enemy2) enemyList.elementAt(0)).drawY - currentTable[attackIndex][5];
              } else {
                spawnX = ((Enemy2) enemyList.elementAt(0)).drawX - currentTable[attackIndex][4];
                spawnY = ((Enemy2) enemyList.elementAt(0)).drawY - currentTable[attackIndex][5];
              }
              int worldX = spawnX + camera.getScrollX();
              int worldY = spawnY + camera.getScrollY();
              Effect effect = new Effect(worldX, worldY, board.facing, (byte) 9);
              effect.setSprite((byte) currentTable[attackIndex][6]);
              bulletList.addElement(effect);
            }
          } else {
            sequence[sequenceIndex] = 10;
            attackStage = 2;
          }
          inputPending = false;
        }
        break;
      case 2:
        changeState(256);
        comboRowPlaying = false;
        Enemy2.spawned = false;
        attackIndex = 0;
        board.attackWithDamage(((Enemy2) enemyList.elementAt(0)).attack);
        if (board.facingRight) {
          board.setState((byte) 45);
        } else {
          board.setState((byte) 44);
        }
        // On failure the enemy regains 30% of its maxHealth. Multiplying before dividing keeps
        // integer precision: maxHealth 55 adds 16.
        if ((Enemy2) enemyList.elementAt(0) instanceof Chaser) {
          if (((Enemy2) enemyList.elementAt(0)).facingRight) {
            ((Chaser) enemyList.elementAt(0)).setState((byte) 19);
          } else {
            ((Chaser) enemyList.elementAt(0)).setState((byte) 18);
          }
          ((Enemy2) enemyList.elementAt(0)).health += ((Enemy2) enemyList.elementAt(0)).maxHealth * 3 / 10;
          ((Chaser) enemyList.elementAt(0)).ready = true;
        } else if ((Enemy2) enemyList.elementAt(0) instanceof Brute) {
          if (((Enemy2) enemyList.elementAt(0)).facingRight) {
            ((Brute) enemyList.elementAt(0)).changeState((byte) 3);
          } else {
            ((Brute) enemyList.elementAt(0)).changeState((byte) 2);
          }
          ((Enemy2) enemyList.elementAt(0)).health += ((Enemy2) enemyList.elementAt(0)).maxHealth * 3 / 10;
          ((Brute) enemyList.elementAt(0)).ready = true;
        } else if ((Enemy2) enemyList.elementAt(0) instanceof Enemy) {
          if (((Enemy2) enemyList.elementAt(0)).facingRight) {
            ((Enemy) enemyList.elementAt(0)).setState((byte) 3);
          } else {
            ((Enemy) enemyList.elementAt(0)).setState((byte) 2);
          }
          ((Enemy2) enemyList.elementAt(0)).health += ((Enemy2) enemyList.elementAt(0)).maxHealth * 3 / 10;
          ((Enemy) enemyList.elementAt(0)).ready = true;
        }
        // Phase 0 replays the scene from the backdrop animation. attackIndex is already 0, so the
        // next fight starts at the table's first row.
        attackStage = 0;
        sequence = null;
        sequenceIndex = 0;
        phase = 0;
        break;
      case 3:
        // Waits for the board's animation to reach its last frame before the next row builds its
        // sequence. After the last row the combo ends and the enemy is set to state 42.
        if (((TileMapActor) board).frameIndex == board.frameCount - 1) {
          attackStage = 0;
          attackIndex = attackIndex + 1;
          if (attackIndex >= currentTable.length) {
            comboRowPlaying = false;
            Enemy2.spawned = false;
            attackIndex = 0;
            board.resetWeapon();
            sequence = null;
            sequenceIndex = 0;
            phase = 0;
            changeState(0x70);
            if (board.facingRight) {
              board.setState((byte) 0);
            } else {
              board.setState((byte) 1);
            }
            if ((Enemy2) enemyList.elementAt(0) instanceof Chaser) {
              ((Chaser) enemyList.elementAt(0)).setState((byte) 42);
              // Only a Chaser leaves a layout set, and not on map 158. Every other ending clears
              // activeLayout and changes state to 256.
              activeLayout = pathTableA;
              if (camera.currentMapId == 158) {
                activeLayout = null;
                changeState(256);
              }
            } else if ((Enemy2) enemyList.elementAt(0) instanceof Brute) {
              ((Brute) enemyList.elementAt(0)).changeState((byte) 42);
              activeLayout = null;
              changeState(256);
            } else if ((Enemy2) enemyList.elementAt(0) instanceof Enemy) {
              ((Enemy) enemyList.elementAt(0)).setState((byte) 42);
              activeLayout = null;
              changeState(256);
            }
          }
        }
        break;
    }
  }

  /** Draws the current key sequence near the top of the screen. */
  private void drawSequence() {
    if (sequence == null) {
      return;
    }
    int length = sequence.length;
    int unusedIndex = 0;
    // Slots are 50 px apart and centred on width/2. Three keys start at width/2-50, giving -50, 0,
    // +50. Four keys add centerAdjust 25 and start at width/2-75, giving -75, -25, +25, +75.
    int centerAdjust = length % 2 != 0 ? 0 : 25;
    int startX = BaseCanvas.screenWidth / 2 - (length / 2 * 50 - centerAdjust);
    int offsetX = 0;
    int i = 0;
    int count = 0;
    while (i < length) {
      int direction = sequence[i];
      // Cleared slots play frame set 29 once and hold its last frame. Pending slots loop set 28
      // from frame 1 and overlay set 30 plus the code, so codes 1..9 use sets 31..39 and the miss
      // mark 10 uses set 30.
      if (direction == 0) {
        buttonSprite.drawFrame(startX + offsetX, 80, 29,
            spriteStates[i], 0, BaseCanvas.graphics);
        if (++spriteStates[i] >= buttonSprite.frames[29].length) {
          spriteStates[i] = buttonSprite.frames[29].length - 1;
        }
      } else {
        buttonSprite.drawFrame(startX + offsetX, 80, 28,
            spriteFrames[i], 0, BaseCanvas.graphics);
        if (direction == 10) {
          buttonSprite.drawFrame(startX + offsetX, 80, 30, 0, 0, BaseCanvas.graphics);
        } else {
          buttonSprite.drawFrame(startX + offsetX, 80, 30
              + sequence[i], 0, 0, BaseCanvas.graphics);
        }
        if (++spriteFrames[i] >= buttonSprite.frames[28].length) {
          spriteFrames[i] = 1;
        }
      }
      offsetX += 50;
      i++;
    }
  }

  /** Draws the loading image with a red progress bar, then changes state. */
  private void drawSlideIn() {
    BaseCanvas.graphics.setColor(0);
    BaseCanvas.graphics.fillRect(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);
    BaseCanvas.graphics.drawImage(introLogo, BaseCanvas.screenWidth / 2,
        BaseCanvas.screenHeight / 2, 3);
    int lineY = introLogo.getHeight() / 2 + BaseCanvas.screenHeight / 2 + 1;
    BaseCanvas.graphics.setColor(0);
    BaseCanvas.graphics.drawLine(0, lineY, BaseCanvas.screenWidth, lineY);
    BaseCanvas.graphics.setColor(0xFF0000);
    BaseCanvas.graphics.drawLine(0, lineY, introTimer, lineY);
    // The bar grows 10 px per frame and calls updateSceneState while it is at most 150 px. The
    // state changes once the length reaches width-6, never below 160 px. At width 240 that happens
    // at 240 px.
    introTimer += 10;
    if (introTimer <= 150) {
      updateSceneState();
    } else if (introTimer >= BaseCanvas.screenWidth - 6) {
      introTimer = 0;
      if (allowSpecial) {
        changeState(0x10);
      } else {
        changeState(128);
      }
    }
  }

  /** Scrolls through credit text lines using the credits background sprite. */
  private void drawCredits() {
    String label = GameCanvas.toggleLabels[4];
    BaseCanvas.graphics.setColor(0);
    BaseCanvas.graphics.fillRect(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);
    BaseCanvas.graphics.setColor(0xFFFFFF);
    BaseCanvas.graphics.drawString(label, BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight - 5, 33);
    creditSprite.drawFrame(0, 0, lineStep, frameIndex, 0, BaseCanvas.graphics);
    if (BaseCanvas.screenWidth == 176) {
      currentPage.setRowHeight(30);
      currentPage.draw(BaseCanvas.graphics, 20, 150, 0, 0xFFFFFF);
    } else {
      if (BaseCanvas.screenWidth == 320) {
        currentPage.setRowHeight(30);
      }
      currentPage.draw(BaseCanvas.graphics, 20, 190, 0, 0xFFFFFF);
    }
    currentPage.advance(1);
    if (++frameIndex >= creditSprite.frames[lineStep].length) {
      frameIndex = creditSprite.frames[lineStep].length - 1;
    }
    // Because of short-circuit evaluation, idleTicks only counts frames where the page is fully
    // revealed or fits on one row. The page flips when that count reaches a multiple of
    // creditPageTicks[lineStep], so every entry must be nonzero; a zero divisor throws
    // ArithmeticException.
    if ((currentPage.revealedCount == currentPage.charPos - currentPage.columns 
	|| currentPage.charPos <= currentPage.columns) && 
        ++idleTicks % creditPageTicks[lineStep] == 0) {
      lineStep = lineStep + 1;
      frameIndex = 0;
      if (lineStep < creditLines.length) {
        currentPage.setText(creditLines[lineStep], BaseCanvas.screenWidth - 40, 78,
            BaseCanvas.font);
      } else {
        creditLines = null;
        creditSprite = null;
        lineStep = 0;
        idleTicks = 0;
        currentPage.setText(fallbackLines[0], BaseCanvas.screenWidth - 80, 80,
            BaseCanvas.font);
        changeState(playState);
      }
    } else if (BaseCanvas.isKeyPressed(0x4020) || hitTestButton(label, 3)) {
      // A key press flips the page at once and restarts the idle count. After the last line the
      // credit data is released and the first fallback line is shown. A page that flipped on its
      // own this frame takes no key.
      idleTicks = 0;
      lineStep = lineStep + 1;
      frameIndex = 0;
      if (lineStep < creditLines.length) {
        currentPage.setText(creditLines[lineStep], BaseCanvas.screenWidth - 40, 78,
            BaseCanvas.font);
      } else {
        creditLines = null;
        creditSprite = null;
        lineStep = 0;
        idleTicks = 0;
        currentPage.setText(fallbackLines[0], BaseCanvas.screenWidth - 80, 80,
            BaseCanvas.font);
        changeState(playState);
      }
    }
  }

  /** Draws the floor base tiles and action button sprites at screen bottom. */
  private void drawFloor() {
    // The floor band is 59 px tall, starts 63 px above the bottom and is inset by margin on both
    // sides. width/24+1 columns cover a partial last tile: at width 176 that is 8 tiles (192 px),
    // cut by the clip at 166. Three 24 px rows overflow the band and are clipped too.
    BaseCanvas.graphics.setClip(margin, BaseCanvas.screenHeight - 63, BaseCanvas.screenWidth - 2 * margin, 59);
    for (int col = 0; col < BaseCanvas.screenWidth / 24 + 1; col++) {
      for (int row = 0; row < 3; row++) {
        BaseCanvas.graphics.drawImage(this.tileImage, margin + 24 * col,
            BaseCanvas.screenHeight - 63 + 24 * row, 0);
      }
    }
    actionButtons.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight, 49, 0,
        BaseCanvas.graphics);
  }
   private static boolean loadedFlag = false;
   private int tutorialPhase;
   static short stageNumber = 0;
   boolean active;
   private byte bgScroll;

   private void tickPlay() {
      String skipLabel = GameCanvas.toggleLabels[4];
      // The camera follows the player only outside states 0-3 and 68-71, the states the tutorial
      // steps below wait on. Adding a tutorial state here keeps the view fixed while it runs.
      if (board.kind != 1 && board.kind != 0 && board.kind != 2 && board.kind != 3 && board.kind != 68 && board.kind != 69 && board.kind != 70 && board.kind != 71) {
         this.updateCamera();
      }

      camera.paint(graphics);
      board.updatePlayer(graphics);
      board.drawPlayer(graphics, skillRow);
      this.paintEffects(graphics);
      this.drawHud(graphics);
      this.drawFloor();
      if (this.tutorialStep >= 11) {
         // Drawn once the tutorial reaches the text-only steps, where the label also works as a
         // tap target.
         drawText(skipLabel, screenWidth / 2, screenHeight - 75 + halfHeight, font, 32, 78, 76, 134, 228, 225, 33);
      }

      this.currentPage.draw(graphics, this.boxX, this.boxY, 0, 16252808);
      // The touch box is 42x44 pixels, centred on the player's screenX and spanning screenY-122 to
      // screenY-78. For example, screenX 120 and screenY 200 give x 99..141, y 78..122. This
      // covers the hint button drawn at screenY-85.
      boolean touched = consumeTouch(touchX, touchY, ((TileMapActor)board).screenX - 21, ((TileMapActor)board).screenY - 100 - 22, 42, 44);
      // Tutorial: each step waits for its input, then shows the next hint
      switch(this.tutorialPhase) {
         case 0:
            this.tutorialPhase = 1;
            this.tutorialStep = 0;
            this.currentPage.setText(GameCanvas.helpTexts[this.tutorialStep], this.drawX, this.drawY, font);
            break;
         case 1:
            switch(this.tutorialStep) {
               case 0:
                  // tutorialStep indexes GameCanvas.helpTexts, which therefore needs an entry for
                  // every step shown, 0 through 13.
                  if (isKeyPressed(1028) || touched) {
                     board.setState((byte)7);
                     this.tutorialStep = 1;
                     this.currentPage.setText(GameCanvas.helpTexts[this.tutorialStep], this.drawX, this.drawY, font);
                  }
                  break;
               case 1:
                  switch(board.kind) {
                     case 0:
                        // The first press turns guarding on (state 63). A press made while
                        // guarding turns it off and sets state 11. The step completes only if
                        // hasKindTwoTile() then holds.
                        if (isKeyHeld(2304) || touched) {
                           if (board.isGuarding()) {
                              board.setGuarding(false);
                              board.setState((byte)11);
                              if (board.hasKindTwoTile()) {
                                 board.setWorldY((short)(board.worldY + 16));
                                 this.tutorialStep = 2;
                                 this.currentPage.setText(GameCanvas.helpTexts[this.tutorialStep], this.drawX, this.drawY, font);
                              }
                              break;
                           }

                           board.setGuarding(true);
                           board.setState((byte)63);
                        }
                        break;
                     case 63:
                        // State 63 lasts only while the key stays held with no touch; releasing it
                        // or touching drops back to state 0.
                        if (isKeyHeld(2304) && !touched) {
                           break;
                        }

                        board.setState((byte)0);
                  }
                  break;
               case 2:
                  switch(board.kind) {
                     case 0:
                        if (isKeyHeld(4112) || touched) {
                           board.setFacing(false);
                           board.stepX();
                           board.setState((byte)2);
                        }
                        break;
                     case 1:
                     default:
                        break;
                     // Step 2 ends in state 1, which is the state step 3 waits for. Step 3 in turn
                     // ends in state 0 for the steps after it.
                     case 2:
                        board.stepX();
                        if (board.isLastFrame()) {
                           board.setState((byte)1);
                           this.tutorialStep = 3;
                           this.currentPage.setText(GameCanvas.helpTexts[this.tutorialStep], this.drawX, this.drawY, font);
                        }
                  }
                  break;
               case 3:
                  switch(board.kind) {
                     case 1:
                        if (isKeyHeld(8256) || touched) {
                           board.setFacing(true);
                           board.stepX();
                           board.setState((byte)3);
                        }
                        break;
                     case 2:
                     default:
                        break;
                     case 3:
                        board.stepX();
                        if (board.isLastFrame()) {
                           board.setState((byte)0);
                           this.tutorialStep = 4;
                           this.currentPage.setText(GameCanvas.helpTexts[this.tutorialStep], this.drawX, this.drawY, font);
                        }
                  }
                  break;
               case 4:
                  if (isKeyPressed(2) || touched) {
                     board.setFacing(false);
                     board.setState((byte)14);
                     this.tutorialStep = 5;
                     this.currentPage.setText(GameCanvas.helpTexts[this.tutorialStep], this.drawX, this.drawY, font);
                  }
                  break;
               case 5:
                  if (isKeyPressed(8) || touched) {
                     board.setFacing(true);
                     board.setState((byte)15);
                     this.tutorialStep = 6;
                     this.currentPage.setText(GameCanvas.helpTexts[this.tutorialStep], this.drawX, this.drawY, font);
                  }
                  break;
               case 6:
                  switch(board.kind) {
                     case 0:
                        if (isKeyPressed(16416) || touched) {
                           board.setComboActive(true);
                           board.setState((byte)19);
                        }
                        break;
                     case 19:
                        // The combo advances only while the attack is held and the current frame
                        // equals the required step for this weapon slot and combo index. Nothing
                        // here bounds comboIndex against the table length.
                        if ((isKeyHeld(16416) || touched) && board.isComboActive() && ((TileMapActor)board).frameIndex == board.comboSteps[board.weapon.slot][board.comboIndex]) {
                           board.comboIndex++;
                        }

                        if (board.isLastFrame()) {
                           board.setState((byte)0);
                           this.tutorialStep = 7;
                           this.currentPage.setText(GameCanvas.helpTexts[this.tutorialStep], this.drawX, this.drawY, font);
                        }
                  }
                  break;
               case 7:
                  switch(board.kind) {
                     case 0:
                        if (isKeyPressed(512) || touched) {
                           this.useSkillSlot0();
                        }
                        break;
                     // The step finishes only once the state reads 68 and that animation
                     // completes. These cases fall through into the empty default.
                     case 68:
                        if (board.isLastFrame()) {
                           board.setState((byte)0);
                           this.tutorialStep = 8;
                           this.currentPage.setText(GameCanvas.helpTexts[this.tutorialStep], this.drawX, this.drawY, font);
                        }
                     default:
                        break;
                  }
                  break;
               case 8:
                  switch(board.kind) {
                     case 0:
                        if (isKeyPressed(262144) || touched) {
                           this.useSkillSlot1();
                        }
                        break;
                     case 69:
                        if (board.isLastFrame()) {
                           board.setState((byte)0);
                           this.tutorialStep = 9;
                           this.currentPage.setText(GameCanvas.helpTexts[this.tutorialStep], this.drawX, this.drawY, font);
                        }
                     default:
                        break;
                  }
                  break;
               case 9:
                  switch(board.kind) {
                     case 0:
                        if (isKeyPressed(1) || touched) {
                           this.useSkillSlot2();
                        }
                        break;
                     case 70:
                        if (board.isLastFrame()) {
                           board.setState((byte)0);
                           this.tutorialStep = 10;
                           this.currentPage.setText(GameCanvas.helpTexts[this.tutorialStep], this.drawX, this.drawY, font);
                        }
                     default:
                        break;
                  }
                  break;
               case 10:
                  switch(board.kind) {
                     case 0:
                        if (isKeyPressed(131072) || touched) {
                           this.useSkillSlot3();
                        }
                        break;
                     case 71:
                        if (board.isLastFrame()) {
                           // Resets the skill row before the text-only steps 11-13.
                           skillRow = 0;
                           board.setState((byte)0);
                           this.tutorialStep = 11;
                           this.currentPage.setText(GameCanvas.helpTexts[this.tutorialStep], this.drawX, this.drawY, font);
                        }
                     default:
                        break;
                  }
                  break;
               case 11:
                  // From step 11 on, either the fire key or the skip label advances. The skip
                  // label is drawn only while tutorialStep is 11 or more.
                  if (isKeyPressed(16416) || hitTestButton(skipLabel, 4)) {
                     this.tutorialStep = 12;
                     this.currentPage.setText(GameCanvas.helpTexts[this.tutorialStep], this.drawX, this.drawY, font);
                  }
                  break;
               case 12:
                  if (isKeyPressed(16416) || hitTestButton(skipLabel, 4)) {
                     this.tutorialStep = 13;
                     this.currentPage.setText(GameCanvas.helpTexts[this.tutorialStep], this.drawX, this.drawY, font);
                  }
                  break;
               case 13:
                  if (isKeyPressed(16416) || hitTestButton(skipLabel, 4)) {
                     // tutorialPhase returns to 0, so the next time the tutorial is entered it
                     // restarts from step 0.
                     this.tutorialPhase = 0;
                     this.changeState(256);
                     this.currentPage.setText(GameCanvas.helpTexts[this.tutorialStep], this.drawX, this.drawY, font);
                  }
                  break;
               case 14:
                  if (isKeyPressed(16416) || hitTestButton(skipLabel, 4)) {
                     this.tutorialPhase = 0;
                     this.changeState(256);
                     this.currentPage.setText(GameCanvas.helpTexts[this.tutorialStep], this.drawX, this.drawY, font);
                  }
            }
      }

      // The hint button shows only while the player stands in state 0 or 1 and tutorialStep is under
      // 11. tutorialKeyFrames is indexed by tutorialStep, so it needs at least 11 entries.
      if (board.kind == 1 || board.kind == 0) {
         if (this.tutorialStep < 11) {
            buttonSprite.drawFrame(((TileMapActor)board).screenX, ((TileMapActor)board).screenY - 85, 28, this.blinkFrame, 0, graphics);
            buttonSprite.drawFrame(((TileMapActor)board).screenX, ((TileMapActor)board).screenY - 85, this.tutorialKeyFrames[this.tutorialStep], 0, 0, graphics);
            ++this.blinkFrame;
            // The wrap goes to 1, not 0, so frame 0 of the blink shows only on the first cycle.
            if (this.blinkFrame >= buttonSprite.frames[28].length) {
               this.blinkFrame = 1;
            }
         }
      }

      // Refills health and mana every frame, so neither can run down during the tutorial.
      board.health = board.maxHealth;
      board.mana = board.maxMana;
   }

   private void drawIntro() {
      graphics.setColor(0);
      graphics.fillRect(0, 0, screenWidth, screenHeight);
      graphics.setColor(243, 213, 127);
      graphics.drawString(GameCanvas.toggleLabels[0], 0, screenHeight, 36);
      graphics.drawString(GameCanvas.toggleLabels[1], screenWidth, screenHeight, 40);
      graphics.drawString(GameCanvas.toggleLabels[2], screenWidth / 2, screenHeight * 2 / 3, 33);
      // Confirm turns effects on and starts the music; the right soft key turns them off. If
      // starting the player throws MediaException, it is logged and the state still changes.
      if (!isKeyPressed(49184) && !hitTestButton(GameCanvas.toggleLabels[0], 0)) {
         if (isKeyPressed(65536) || hitTestButton(GameCanvas.toggleLabels[1], 1)) {
            effectsOn = false;
            this.changeState(128);
         }
      } else {
         effectsOn = true;

         try {
            this.musicPlayer.start();
         } catch (MediaException e) {
            e.printStackTrace();
         }

         this.changeState(128);
      }

   }

   private void drawFadeOut() {
      Object placeholder = null;
      // When this check returns true the whole frame, including input, is skipped.
      if (GameCanvas.verifyString18()) {
         return;
      }

      // fadeOffset is a byte and holds only up to 127, so the cap below must stay under 128. For
      // example, height 320 gives a cap of 60, reached after six frames of +10.
      this.fadeOffset = (byte)(this.fadeOffset + 10);
      if (this.fadeOffset > screenHeight / 2 - 100) {
         this.fadeOffset = (byte)(screenHeight / 2 - 100);
         // Alpha starts rising only once the sprite has reached its cap. At +10 per frame it takes
         // 26 frames to pass 255. The frame that clamps still builds and draws the full-alpha
         // image before the state changes.
         this.fadeAlpha += 10;
         if (this.fadeAlpha > 255) {
            this.fadeAlpha = 255;
            this.changeState(128);
         }

         int imageWidth = this.fadeImage.getWidth();
         int imageHeight = this.fadeImage.getHeight();
         // Each pixel keeps its RGB, and its alpha becomes the bitwise AND of its own alpha and
         // fadeAlpha. For example, fadeAlpha 130 gives mask 0x82FFFFFF, so an opaque pixel (alpha
         // 0xFF) ends with alpha 0x82.
         this.alphaMask = this.fadeAlpha << 24 | 16777215;
         // The buffer is refilled from the untouched background every frame, so the mask never
         // compounds across frames. pixelBuffer must hold at least imageWidth * imageHeight ints,
         // and background must be at least as large as fadeImage.
         this.background.getRGB(this.pixelBuffer, 0, imageWidth, 0, 0, imageWidth, imageHeight);
         int length = this.pixelBuffer.length;

         for(int i = 0; i < length; ++i) {
            this.pixelBuffer[i] &= this.alphaMask;
         }

         this.fadeImage = Image.createRGBImage(this.pixelBuffer, imageWidth, imageHeight, true);
      }

      graphics.setColor(0);
      graphics.fillRect(0, 0, screenWidth, screenHeight);
      graphics.setColor(243, 213, 127);
      graphics.drawString(GameCanvas.toggleLabels[3], screenWidth / 2, screenHeight - 20, 33);
      graphics.drawImage(this.fadeImage, 0, 0, 0);
      this.backgroundSprite.drawFrame(screenWidth / 2, screenHeight / 2 - 100 - this.fadeOffset, 1, 0, 0, graphics);
      // This key skips the fade at any point.
      if (isKeyPressed(1)) {
         this.changeState(128);
      }

   }

   private void resetScreen() {
      if (this.images != null) {
         this.images = null;
      }

      this.fadeImage = null;
      this.setPressedKey(-1);
   }

   private void finishStage() {
      // The tip is written into currentPage before the screen is reset.
      this.changeState(16384);
      this.drawRandomTip();
      this.resetScreen();
   }

   private void updateMenu() {
      Object placeholder = null;
      if (GameCanvas.verifyString18()) {
         return;
      }

      int exitItem = 4;
      int lastItem = 5;
      graphics.drawImage(this.background, 0, 0, 20);
      // bgScroll is a byte, so ++ wraps from 127 to -128. The & 255 turns that into a steady
      // 0..255 count; for example, -128 & 255 is 128.
      this.backgroundSprite.drawFrame(screenWidth / 2, screenHeight / 2 + 20, 0, this.bgScroll++ & 255, 0, graphics);
      this.backgroundSprite.drawFrame(screenWidth / 2, screenHeight / 2 + 20, this.menuSelection, 0, graphics);
      // Items 0 and 1 differ only in introStage (1 or 2). When canStart is false, they go through
      // setStage(10) instead of finishing straight away.
      if (isKeyPressed(49184) || hitTestButton(null, 0)) {
         switch(this.menuSelection) {
            case 0:
               this.introStage = 1;
               if (canStart) {
                  this.finishStage();
               } else {
                  this.setStage(10);
               }
               break;
            case 1:
               this.introStage = 2;
               if (canStart) {
                  this.finishStage();
               } else {
                  this.setStage(10);
               }
               break;
            case 2:
               this.changeState(8);
               this.currentPage.setText(this.labelText[0], screenWidth - 20, screenHeight - 30, font);
               break;
            case 3:
               this.changeState(32);
               this.currentPage.setText(this.helpLabels[0], screenWidth - 20, screenHeight - 30, font);
               break;
            case 4:
               super.running = true;
               quitRequested = true;
               this.exitApp();
               break;
            case 5:
               try {
                  // The app property is read and opened after a one-second pause. Any exception is
                  // logged, and the menu still returns to state 128.
                  String url = ((MIDlet)CMidlet.instance).getAppProperty("URL");
                  Thread.sleep(1000L);
                  ((MIDlet)CMidlet.instance).platformRequest(url);
               } catch (Exception e) {
                  e.printStackTrace();
               }

               this.changeState(128);
         }
      } else if (isKeyPressed(5140) || hitTestButton(null, 1)) {
         // menuSelection wraps within 0..lastItem in both directions.
         --this.menuSelection;
         if (this.menuSelection < 0) {
            this.menuSelection = (byte)lastItem;
         }
      } else if (isKeyPressed(10560) || hitTestButton(null, 2)) {
         ++this.menuSelection;
         if (this.menuSelection > lastItem) {
            this.menuSelection = 0;
         }
      }

   }

   private void onIdle() {
   }

   private void drawTitle() {
      graphics.setColor(0);
      graphics.fillRect(0, 0, screenWidth, screenHeight);
      graphics.setColor(16777215);
      graphics.drawString(GameCanvas.menuLabels[4], screenWidth / 2, screenHeight, 33);
      graphics.drawString(GameCanvas.menuLabels[1], screenWidth, screenHeight, 40);
      if (isKeyPressed(65536)) {
         this.changeState(128);
      }

   }

   private void onHide() {
   }

   private void drawOptions() {
      Object placeholder = null;
      if (GameCanvas.verifyString0()) {
         return;
      }

      graphics.setColor(0);
      graphics.fillRect(0, 0, screenWidth, screenHeight);
      graphics.setColor(16252808);
      graphics.drawString(GameCanvas.menuLabels[5], screenWidth / 2, screenHeight - 2, 33);
      graphics.drawString(GameCanvas.menuLabels[1], screenWidth - 2, screenHeight - 2, 40);
      this.currentPage.draw(graphics, 5, 15, 0, 16252808);
      // Advanced by one on every frame, after drawing.
      this.currentPage.advance(1);
      if (isKeyPressed(1024)) {
         this.currentPage.scroll(false);
      } else if (isKeyPressed(2048)) {
         this.currentPage.scroll(true);
      } else if (isKeyPressed(65536) || hitTestButton(GameCanvas.menuLabels[1], 1)) {
         // Clearing the selection means the page opens at index 0 next time.
         this.currentPage.selectedIndex = 0;
         this.changeState(128);
      }

   }

   private void drawHelp() {
      graphics.setColor(0);
      graphics.fillRect(0, 0, screenWidth, screenHeight);
      graphics.setColor(16252808);
      graphics.setClip(0, 0, screenWidth, screenHeight);
      graphics.drawString(GameCanvas.menuLabels[6], screenWidth / 2, screenHeight - 2, 33);
      graphics.drawString(GameCanvas.menuLabels[1], screenWidth, screenHeight - 2, 40);
      this.currentPage.draw(graphics, screenWidth / 2 - 80, screenHeight / 2 - 75, 0, 16252808);
      if (isKeyPressed(1024)) {
         this.currentPage.scroll(false);
      } else if (isKeyPressed(2048)) {
         this.currentPage.scroll(true);
      }

      // Unlike drawOptions, this back check is independent of the toggle keys, so a toggle and
      // back can take effect in the same frame.
      if (isKeyPressed(65536) || hitTestButton(GameCanvas.menuLabels[1], 1)) {
         this.currentPage.selectedIndex = 0;
         this.changeState(128);
      }

   }

   private void drawRandomTip() {
      int count = this.helpText.length;
      // The remainder lies in -(count-1)..count-1 and abs maps it into 0..count-1. For example,
      // nextInt -7 with count 5 gives -2, then 2. An empty helpText makes count 0, and the %
      // throws ArithmeticException.
      int index = Math.abs(Enemy2.random.nextInt() % count);
      this.currentPage.setText(this.helpText[index], screenWidth - 40, 70, font);
   }

   public void checkBounds() {
      // Only the first edge crossed is handled per call, checking x before y. The introStage value
      // 3-6 records which edge, and loadState later uses it to choose the camera move at step 90
      // and the entry position at step 140.
      if (board.worldX > camera.mapPixelWidth()) {
         this.introStage = 3;
         super.state = 16384;
         this.drawRandomTip();
      } else if (board.worldX < 0) {
         this.introStage = 4;
         super.state = 16384;
         this.drawRandomTip();
      } else if (board.worldY > camera.mapPixelHeight()) {
         this.introStage = 5;
         super.state = 16384;
         this.drawRandomTip();
      } else if (board.worldY < 0) {
         this.introStage = 6;
         super.state = 16384;
         this.drawRandomTip();
      }

   }

   // Runs the loading step selected by the current progress counter
   private void loadState() {
      // introStage 1 is a new game, 2 runs loadGame as well, and 3-6 are edge transitions set by
      // checkBounds. Counter values not listed here do nothing.
      switch(this.introTimer) {
         case 10:
            this.setPressedKey(-1);
            break;
         case 20:
            switch(this.introStage) {
               case 1:
               case 2:
                  this.onUpdateNoop();
                  // Lists are created only when null, so an edge transition keeps existing
                  // contents. Edge transitions (3-6) never create bulletList, so it is non-null
                  // only after a stage 1 or 2 load.
                  if (enemyList == null) {
                     enemyList = new Vector();
                  }

                  if (bulletList == null) {
                     bulletList = new Vector();
                  }

                  if (effectList == null) {
                     effectList = new Vector();
                  }

                  if (itemList == null) {
                     itemList = new Vector();
                  }

                  if (effects == null) {
                     effects = new Vector();
                  }
                  break;
               case 3:
               case 4:
               case 5:
               case 6:
                  if (effectList == null) {
                     effectList = new Vector();
                  }

                  if (itemList == null) {
                     itemList = new Vector();
                  }

                  if (effects == null) {
                     effects = new Vector();
                  }

                  if (enemyList == null) {
                     enemyList = new Vector();
                  }
                  break;
               default:
                  break;
            }
            break;
         case 30:
            switch(this.introStage) {
               case 1:
                  this.resources.open("/mapdata");
                  this.creditLines = this.resources.loadStrings(184);
                  this.creditSprite = new Sprite(this.resources, 188);
                  this.creditSprite.setImage(this.resources.getImage(194));
                  this.resources.close();
                  break;
               default:
                  break;
            }
            break;
         case 40:
            switch(this.introStage) {
               case 1:
               case 2:
                  this.loadMapData(this.resources);
                  // The camera must exist before Player2 is built, because the player takes the
                  // camera's tile sizes. itemMenu is created before loadGoodsData runs.
                  camera = new MapRenderer();
                  board = new Player2((short)5, (short)11, camera.getTileWidth(), camera.getTileHeight());
                  itemMenu = new GoodsList(this);
                  this.loadGoodsData(this.resources);
                  camera.loadMapData(this.resources);
                  break;
               default:
                  break;
            }
            break;
         case 50:
            switch(this.introStage) {
               case 1:
                  // This step uses itemMenu and board, so it must run after step 40 created them.
                  itemMenu.load(startGoods);
                  board.resetState();
                  break;
               case 2:
                  board.resetState();
                  // loadGame runs after resetState, so anything both set ends with loadGame's
                  // value. It fills itemMenu itself: from the save, or with the starting goods
                  // when there is none.
                  this.loadGame();
                  break;
               default:
                  break;
            }
            break;
         case 60:
            switch(this.introStage) {
               case 1:
               case 2:
                  camera.loadMapImages(this.resources);
                  break;
               default:
                  break;
            }
            break;
         case 70:
            switch(this.introStage) {
               case 1:
               case 2:
                  board.loadRoleSprites(this.resources);
                  break;
               default:
                  break;
            }
            break;
         case 80:
            switch(this.introStage) {
               case 1:
               case 2:
                  board.loadWeapon(this.resources);
                  break;
               default:
                  break;
            }
            break;
         case 90:
            switch(this.introStage) {
               case 1:
               case 2:
                  camera.enterRoom(this.resources);
                  break;
               case 3:
                  camera.moveRight(this.resources);
                  break;
               case 4:
                  camera.moveLeft(this.resources);
                  break;
               case 5:
                  camera.moveDown(this.resources);
                  break;
               case 6:
                  camera.moveUp(this.resources);
                  break;
               default:
                  break;
            }
            break;
         case 130:
            camera.checkEvents(this.resources);
            break;
         case 140:
            switch(this.introStage) {
               case 1:
               case 2:
                  ((TileMapActor)board).frameSetId = 0;
                  board.kind = 0;
                  board.setFacing(true);
                  this.updateCamera();
                  // The back buffer is created once, on the first stage 1 or 2 load, and reused
                  // after that.
                  if (this.backBuffer == null) {
                     this.backBuffer = Image.createImage(screenWidth, screenHeight);
                  }
                  break;
               case 3:
                  board.setWorldX((short)(camera.getTileWidth() + 8));

                  // The loop reduces a positive value to 1..320, a position within one 320-pixel
                  // span; exactly 320 stays 320. The span difference then shifts it. For example,
                  // 32 with lookupY - roomY = 1 gives 352, then 336 after the -16.
                  while(board.worldY > 320) {
                     board.worldY -= 320;
                  }

                  board.worldY += (camera.lookupY - camera.roomY) * 320;
                  board.worldY -= 16;
                  this.settleAfterRoomChange();
                  break;
               case 4:
                  board.setWorldX((short)(camera.mapPixelWidth() - (camera.getTileWidth() + 8)));

                  while(board.worldY > 320) {
                     board.worldY -= 320;
                  }

                  board.worldY += (camera.lookupY - camera.roomY) * 320;
                  board.worldY -= 10;
                  this.settleAfterRoomChange();
                  break;
               case 5:
                  board.setWorldY((short)(camera.getTileHeight() + 8));

                  // Same folding with 240-pixel spans. For example, 250 becomes 10, then 250 again
                  // if lookupX - roomX is 1.
                  while(board.worldX > 240) {
                     board.worldX -= 240;
                  }

                  board.worldX += (camera.lookupX - camera.roomX) * 240;
                  this.settleAfterRoomChange();
                  break;
               case 6:
                  board.setWorldY((short)(camera.mapPixelHeight() - 72));

                  while(board.worldX > 240) {
                     board.worldX -= 240;
                  }

                  board.worldX += (camera.lookupX - camera.roomX) * 240;
                  this.settleAfterRoomChange();
                  break;
               default:
                  break;
            }
            break;
         case 150:
            // The resource stream is closed here for every introStage. nearMerchant is cleared only
            // for a new game.
            this.resources.close();
            switch(this.introStage) {
               case 1:
                  nearMerchant = false;
                  break;
               default:
                  break;
            }
            break;
         default:
            break;
      }

   }

   static {
      nearMerchant = false;
      effectsOn = false;
      // Half the font height, used to offset the skip label in tickPlay.
      halfHeight = font.getHeight() / 2;
      canStart = true;
   }
    static boolean dialogDone = false;
    // Dialog sequence currently played: each entry is {portrait frame, text index}
    static int[][] activeLayout = null;
    private static boolean fastMode = false;
    static int skillRow;
    static short pendingMessageId = -1;
    static boolean nearMerchant = false;
    static boolean inTransition = false;
    public static Sprite backgroundSprites;
    /**
     * Sub-menu row, 0..subMenuLastRow.
     */
    byte subMenuRow;
    static boolean showStatusFlag = false;
    static boolean showUpgradeFlag = false;
    static boolean showMessage = false;
    static byte messageId;
    static int fireOffsetX;
    static int fireOffsetY;
    public static short comboLevel = 1;
    public static int comboTimer = 0;
    public static boolean skipNext = false;

    private void updateLoadingScreen() {
        boolean var1 = GameCanvas.verifyString18();
        if(var1) {
            return;
        }
        // introTimer is 0 only on the first frame of each pass, so music is stopped once per pass.
        if(this.introTimer == 0 && effectsOn) {
            try {
                this.musicPlayer.stop();
            } catch (MediaException e) {
                e.printStackTrace();
            }
        }
        BaseCanvas.graphics.setColor(0);
        BaseCanvas.graphics.fillRect(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);
        int offsetY = -20;
        BaseCanvas.graphics.drawImage(this.introLogo, BaseCanvas.screenWidth/2, BaseCanvas.screenHeight/2 + offsetY, 3);
        int lineY = this.introLogo.getHeight()/2 + BaseCanvas.screenHeight/2 + offsetY;
        BaseCanvas.graphics.setColor(0);
        BaseCanvas.graphics.drawLine(0, lineY, BaseCanvas.screenWidth, lineY);
        BaseCanvas.graphics.setColor(16711680);
        BaseCanvas.graphics.drawLine(0, lineY, this.introTimer, lineY);
        // fastMode moves the bar by 1 px per frame instead of 10, so the pass takes ten times as
        // many frames.
        if(fastMode) {
            ++this.introTimer;
        } else {
            this.introTimer += 10;
        }

        this.currentPage.draw(BaseCanvas.graphics, 20, lineY + 3, 0, 16252808);
        // introTimer is raised before this test. At a step of 10, loadState runs on 15 frames (10
        // to 150). The stage switch fires once the line reaches screenWidth, which is 24 frames on
        // a 240-wide screen.
        if(this.introTimer <= 150) {
            loadState();
        } else if(this.introTimer >= BaseCanvas.screenWidth) {
            this.introTimer = 0;
            RecordStore store;
            switch(this.introStage) {
            case 1:
                this.musicTrack = 1;
                changeState(creditsState);
                this.currentPage.setText(this.creditLines[0], BaseCanvas.screenWidth - 40, 78, BaseCanvas.font);
                break;
            case 2:
                // currentMapId counts from 1, so it must be at least 1 to index mapObjects and
                // roomStates.
                this.musicTrack = (byte)camera.mapObjects[camera.currentMapId - 1][4];

                try {
                    // Passing true makes the store be created when it does not exist, instead of
                    // throwing.
                    store = RecordStore.openRecordStore("record", true);
                    if(store.getNumRecords() <= 0) {
                        changeState(creditsState);
                    } else {
                        changeState(256);
                    }

                    store.closeRecordStore();
                } catch (RecordStoreFullException e) {
                    e.printStackTrace();
                } catch (RecordStoreNotFoundException e) {
                    e.printStackTrace();
                } catch (RecordStoreException e) {
                    e.printStackTrace();
                }

                changeState(256);
                break;
            default:
                if(inTransition) {
                    this.musicTrack = 10;
                } else if(this.musicTrack != (byte)camera.mapObjects[camera.currentMapId - 1][4]) {
                    this.musicTrack = (byte)camera.mapObjects[camera.currentMapId - 1][4];
                }

                if(camera.currentMapId == 2 && camera.roomStates[1] != 2) {
                    activeLayout = this.layoutLevel2;
                    changeState(112);
                } else if(camera.currentMapId == 6 && camera.roomStates[5] != 2) {
                    activeLayout = this.layoutLevel6;
                    changeState(112);
                } else if(camera.currentMapId == 181 && camera.roomStates[180] != 2) {
                    activeLayout = this.layoutLevel181;
                    changeState(112);
                } else if(camera.currentMapId == 181 && camera.roomStates[181] == 2) {
                    activeLayout = this.keyTable;
                    changeState(112);
                } else if(camera.currentMapId == 124 && camera.roomStates[123] != 2) {
                    activeLayout = layoutLevel124;
                    changeState(112);
                } else {
                    changeState(256);
                }

                camera.markRoomVisited((short)(camera.currentMapId - 1));
            }

            this.playMusic(this.musicTrack);
            // If no player exists yet, playMusic is called a second time before start is tried.
            if(effectsOn) {
                if(this.musicPlayer != null) {
                    try {
                        this.musicPlayer.start();
                    } catch (MediaException e) {
                        e.printStackTrace();
                    }
                } else {
                    this.playMusic(this.musicTrack);

                    try {
                        this.musicPlayer.start();
                    } catch (MediaException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }


    /**
     * The action depends on facing and on canReachFloor. Facing right it is 11 when busy and 0 when not;
     * facing left it is 1 when busy and 10 when not. The choice is made between two resetJump
     * calls.
     */
    private void settleAfterRoomChange() {
        if(board.facingRight) {
            board.resetJump();
            if(board.canReachFloor()) {
                board.setState((byte)11);
            } else {
                board.setState((byte)0);
            }
        } else {
            board.resetJump();
            if(board.canReachFloor()) {
                board.setState((byte)1);
            } else {
                board.setState((byte)10);
            }
        }

        board.resetJump();
    }

    private void releaseResources() {
        camera = null;
        board = null;
        enemyList = null;
    }

    private void resetState() {
    }

    private void updateGame() {
        // A negative value is reset to 0 and not left to keep falling.
        if(shakeTimer > 0) {
            --shakeTimer;
        } else {
            shakeTimer = 0;
        }

        if(!hasItem3 && skipNext) {
            this.setStage(5);
        }

        // comboLevel goes back to 1 only once comboTimer has run out.
        if(comboTimer > 0) {
            --comboTimer;
        } else if(comboLevel > 1) {
            comboLevel = 1;
        }

        // The draw order sets what is on top. The map comes first, then effectList, effects,
        // enemies, items, the player, bulletList and finally the HUD.
        updateCurrentState();
        this.camera.paint(BaseCanvas.graphics);
        Dragon.updateMissiles();
        paintProjectiles(BaseCanvas.graphics);
        paintOverlays(BaseCanvas.graphics);
        paintEntities(BaseCanvas.graphics);
        this.paintTexts(BaseCanvas.graphics);
        board.updatePlayer(BaseCanvas.graphics);
        board.drawPlayer(BaseCanvas.graphics, skillRow);
        paintEffects(BaseCanvas.graphics);
        drawHud(BaseCanvas.graphics);
        this.updateEffects();
        checkBounds();
        updateEntities();

        // This message and the two below share messageTimer. When two run together each adds one
        // per frame, and a message ends only when its own increment lands exactly on 20 or 40.
        if(showMessage) {
            this.drawFloor();
            BaseCanvas.graphics.setClip(BaseCanvas.screenWidth/2 - 80, BaseCanvas.screenHeight - 35, this.charWidth * 2, this.lineHeight);
            BaseCanvas.graphics.setColor(16252808);
            BaseCanvas.graphics.drawString(GameCanvas.menuLabels[7], BaseCanvas.screenWidth/2 - 80, BaseCanvas.screenHeight - 35, 0);
            this.drawText(GameCanvas.itemNames[messageId], BaseCanvas.screenWidth/2 - 80 + this.charWidth * 2, BaseCanvas.screenHeight - 35, BaseCanvas.font, 74, 68, 6, 247, 255, 136, 20);
            ++this.messageTimer;
            if(this.messageTimer == 20) {
                showMessage = false;
                this.messageTimer = 0;
                messageId = -1;
            }
        }

        if(showUpgradeFlag) {
            this.drawFloor();
            BaseCanvas.graphics.setClip(BaseCanvas.screenWidth/2 - 80, BaseCanvas.screenHeight - 35, this.charWidth * 2, this.lineHeight);
            BaseCanvas.graphics.setColor(16252808);
            BaseCanvas.graphics.drawString(GameCanvas.menuLabels[7], BaseCanvas.screenWidth/2 - 80, BaseCanvas.screenHeight - 35, 0);
            this.drawText(GameCanvas.itemNames[upgradeMessageId], BaseCanvas.screenWidth/2 - 80 + this.charWidth * 2, BaseCanvas.screenHeight - 35, BaseCanvas.font, 74, 68, 6, 247, 255, 136, 20);
            ++this.messageTimer;
            if(this.messageTimer == 20) {
                showUpgradeFlag = false;
                this.messageTimer = 0;
                upgradeMessageId = -1;
            }
        } else if(showStatusFlag) {
            this.drawFloor();
            BaseCanvas.graphics.setClip(BaseCanvas.screenWidth/2 - 80, BaseCanvas.screenHeight - 35, this.charWidth * 2, this.lineHeight);
            BaseCanvas.graphics.setColor(16252808);
            BaseCanvas.graphics.drawString(GameCanvas.menuLabels[8], BaseCanvas.screenWidth/2 - 80, BaseCanvas.screenHeight - 35, 0);
            // Ids 100 and 101 show mapIndex with a label instead of an item name, and they widen
            // the clip to 200 px so the number fits.
            if(pendingMessageId == 100) {
                BaseCanvas.graphics.setClip(BaseCanvas.screenWidth/2 - 80, BaseCanvas.screenHeight - 35, 200, this.lineHeight);
                BaseCanvas.graphics.drawString(mapIndex + GameCanvas.menuLabels[24], BaseCanvas.screenWidth/2 - 80 + this.charWidth * 2, BaseCanvas.screenHeight - 35, 0);
            } else if(pendingMessageId == 101) {
                BaseCanvas.graphics.setClip(BaseCanvas.screenWidth/2 - 80, BaseCanvas.screenHeight - 35, 200, this.lineHeight);
                BaseCanvas.graphics.drawString(GameCanvas.menuLabels[9] + mapIndex, BaseCanvas.screenWidth/2 - 80 + this.charWidth * 2, BaseCanvas.screenHeight - 35, 0);
            } else {
                this.drawText(GameCanvas.itemNames[pendingMessageId], BaseCanvas.screenWidth/2 - 80 + this.charWidth * 2, BaseCanvas.screenHeight - 35, BaseCanvas.font, 74, 68, 6, 247, 255, 136, 20);
            }

            ++this.messageTimer;
            // Status messages last 40 frames, twice as long as the item and upgrade messages.
            if(this.messageTimer == 40) {
                showStatusFlag = false;
                this.messageTimer = 0;
                pendingMessageId = -1;
            }
        }

        // This is tested first and guarded by completedFlag, so layoutEnd14 is shown only once.
        // After that the saveVersion steps below can still fire.
        if(this.musicTrack == 0 && inputHistory != null && inputHistory.length == 14 && !this.completedFlag) {
            dialogDone = true;
            activeLayout = this.layoutEnd14;
            this.completedFlag = true;
        } else if(this.musicTrack == 0 && inputHistory != null && inputHistory.length > 3 && saveVersion == 1) {
            activeLayout = this.layoutEnd3;
            dialogDone = true;
            ++saveVersion;
            this.buildShopList();
        } else if(this.musicTrack == 0 && inputHistory != null && inputHistory.length > 6 && saveVersion == 2) {
            activeLayout = this.colRects;
            dialogDone = true;
            ++saveVersion;
            this.buildShopList();
        } else if(this.musicTrack == 0 && inputHistory != null && inputHistory.length > 10 && saveVersion == 3) {
            activeLayout = this.cellRects;
            dialogDone = true;
            ++saveVersion;
            this.buildShopList();
        }

        // dialogDone is not cleared here, so state 112 is requested again on every frame while it
        // stays set.
        if(dialogDone) {
            changeState(112);
        }

    }

    private void updateEffects() {
    }


    private void useSkillSlot0() {
        // This fires only when the slot is full (14) and mana is strictly above the cost; mana
        // equal to the cost is not enough. Emptying the slot restarts its refill in drawHud.
        if(this.slotReady[0] == 14 && board.mana > board.weaponStats[0][2]) {
            board.setState((byte)68);
            skillRow = 5;
            this.slotReady[0] = 0;
            board.takeDamage(board.weaponStats[0][2]);
        }
    }


    private void useSkillSlot1() {
        if(this.slotReady[1] == 14 && board.mana > board.weaponStats[1][2]) {
            board.setState((byte)69);
            skillRow = 6;
            this.slotReady[1] = 0;
            board.takeDamage(board.weaponStats[1][2]);
        }
    }


    private void useSkillSlot2() {
        if(this.slotReady[2] == 14 && board.mana > board.weaponStats[2][2]) {
            board.setState((byte)70);
            skillRow = 7;
            this.slotReady[2] = 0;
            board.takeDamage(board.weaponStats[2][2]);
        }
    }


    private void useSkillSlot3() {
        if(this.slotReady[3] == 14 && board.mana > board.weaponStats[3][2]) {
            board.setState((byte)71);
            skillRow = 8;
            this.slotReady[3] = 0;
            board.takeDamage(board.weaponStats[3][2]);
        }
    }

    private void drawProgressBars() {
        boolean var1 = GameCanvas.verifyString18();
        if(var1) {
            return;
        }
        int left = 82;
        int top = 327;
        int var4 = 237;
        int rowGap = 12;
        // Only the bottom 40 rows are drawable. The bars sit at fixed rows 327, 339 and 351, each
        // 5 rows tall, so they all show only when the screen is 356 to 367 px high; at 360 the
        // clip spans rows 320 to 359.
        BaseCanvas.graphics.setClip(0, BaseCanvas.screenHeight - 40, BaseCanvas.screenWidth, 40);
        BaseCanvas.graphics.setColor(145, 22, 0);
        BaseCanvas.graphics.fillRect(left, top, board.getHealthRatio(), 5);
        BaseCanvas.graphics.setColor(222, 134, 47);
        BaseCanvas.graphics.drawLine(left, top + 1, left + board.getHealthRatio(), top + 1);
        BaseCanvas.graphics.setColor(96, 112, 153);
        BaseCanvas.graphics.fillRect(left, top + rowGap, board.getManaRatio(), 5);
        BaseCanvas.graphics.setColor(93, 173, 228);
        BaseCanvas.graphics.drawLine(left, top + rowGap + 1, left + board.getManaRatio(), top + rowGap + 1);
        BaseCanvas.graphics.setColor(207, 192, 33);
        BaseCanvas.graphics.fillRect(left, top + 2 * rowGap, board.getEnergyRatio(), 5);
        BaseCanvas.graphics.setColor(252, 250, 117);
        BaseCanvas.graphics.drawLine(left, top + 2 * rowGap + 1, left + board.getEnergyRatio(), top + 2 * rowGap + 1);
    }


    private void drawHud(Graphics g) {
        backgroundSprites.drawFrame(0, 0, 1, 0, g);
        backgroundSprites.drawFrame(BaseCanvas.screenWidth/2, BaseCanvas.screenHeight, 2, 0, g);
        byte level = board.weapon.level == 4?4:board.weapon.level;
        if (BaseCanvas.screenWidth != 176) {
	        if(board.overcharged) {
	            // The & 255 keeps the frame index in 0..255 while the counter itself keeps rising.
	            backgroundSprites.drawFrame(BaseCanvas.screenWidth/2, BaseCanvas.screenHeight, 2, ++this.overchargeAnim & 255, 0, g);
	        }

	        if(board.jumpHeight > 0) {
	            backgroundSprites.drawFrame(BaseCanvas.screenWidth/2, BaseCanvas.screenHeight, 1, ++this.jumpAnim & 255, 0, g);
	        }
        }

        g.setClip(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);
        if(debugDraw) {
        }

        g.setColor(145, 22, 0);
        g.fillRect(63, 4, board.getHealthRatio(), 4);
        g.setColor(222, 134, 47);
        g.drawLine(63, 5, 63 + board.getHealthRatio(), 5);
        g.setColor(96, 112, 153);
        g.fillRect(63, 13, board.getManaRatio(), 4);
        g.setColor(93, 173, 228);
        g.drawLine(63, 14, 63 + board.getManaRatio(), 14);
        g.setColor(207, 192, 33);
        g.fillRect(22, 37, board.getEnergyRatio(), 4);
        g.setColor(252, 250, 117);
        g.drawLine(22, 38, 22 + board.getEnergyRatio(), 38);
        int chargeWidth = 0;
        // Counts other than 1 to 4 leave the charge width argument at 0.
        switch(level) {
        case 1:
            chargeWidth = 26;
            break;
        case 2:
            chargeWidth = 53;
            break;
        case 3:
            chargeWidth = 80;
            break;
        case 4:
            chargeWidth = 107;
        }
        if (BaseCanvas.screenWidth != 176) {
	        g.setColor(222, 134, 47);
	        g.fillRect(BaseCanvas.screenWidth/2 - 38, BaseCanvas.screenHeight - 6, board.getStepFor(chargeWidth), 2);

	        g.setColor(154, 91, 30);
	        g.drawLine(BaseCanvas.screenWidth/2 - 38, BaseCanvas.screenHeight - 6, BaseCanvas.screenWidth/2 - 38 + board.getStepFor(chargeWidth), BaseCanvas.screenHeight - 6);

	        backgroundSprites.drawFrame(BaseCanvas.screenWidth/2, BaseCanvas.screenHeight, 2 + level, 0, g);
        }
        // While not overcharged, jumpHeight drops by 10 every 12 frames, so 50 reaches 0 in 60 frames.
        // While overcharged, that ends after 100 frames. Both share frameCounter.
        if(board.jumpHeight > 0) {
            ++this.frameCounter;
            if(!board.overcharged) {
                if(this.frameCounter >= 12) {
                    this.frameCounter = 0;
                    board.jumpHeight -= 10;
                }
            } else if(this.frameCounter >= 100) {
                this.frameCounter = 0;
                board.overcharged = false;
            }
        }

        int frameBase = 0;
        // Other element values leave the frame base at 0.
        switch(board.weapon.slot) {
        case 0:
            frameBase = 95;
            break;
        case 1:
            frameBase = 91;
            break;
        case 2:
            frameBase = 71;
            break;
        case 3:
            frameBase = 75;
        }
        int offsetX = 0;
        int offsetY = 0;
        // On 176-wide screens the slots shift 6 px left. The charge bar and the rage effects above
        // are skipped there.
        if (BaseCanvas.screenWidth == 176) {
        	offsetX = -6;
        }
        // The slot count must not exceed 4, because slotReady, slotCounts and the offset table
        // below each index only four slots.
        for(int slot = 0; slot < level; ++slot) {
            bottomBar.drawFrame(BaseCanvas.screenWidth/2 + offsetX, BaseCanvas.screenHeight + offsetY, frameBase + slot, 0, 0, g);
            bottomBar.drawFrame(BaseCanvas.screenWidth/2 + offsetX, BaseCanvas.screenHeight, 87 + slot, 0, 0, g);
        }

        // Horizontal offsets of the four skill slots from the screen centre
        int[] slotOffsets = new int[]{-36, -8, 20, 48};
        for (int slot = 0; slot<level; ++slot) {
            // The clip starts slotReady rows down and is 14 - slotReady rows tall, so only the
            // lower part of the slot image shows and it shrinks as the slot fills. At 0 all 14
            // rows show, and at 14 none do.
            g.setClip(BaseCanvas.screenWidth/2+slotOffsets[slot] + offsetX, BaseCanvas.screenHeight-24+slotReady[slot] + offsetY, 14, 14-slotReady[slot]);
            g.drawImage(slotSprite, BaseCanvas.screenWidth/2+slotOffsets[slot] + offsetX, BaseCanvas.screenHeight-24 + offsetY, 0);
            // The step size is weaponStats[n][3]/14 frames, so a slot fills in about weaponStats[n][3]
            // frames; for example 70 gives 5 frames a step and 70 in all. A value below 14 gives a
            // divisor of 0, so the slot then fills one step every frame.
            if (slotReady[slot]<14 && ++slotCounts[slot] >= board.weaponStats[slot][3]/14) {
            	slotCounts[slot] = 0;
            	++slotReady[slot];
            }
        }

    }

    private void paintEntities(Graphics g) {
        Enumeration elements = enemyList.elements();
        while(elements.hasMoreElements()) {
            Enemy2 enemy = (Enemy2)elements.nextElement();
            enemy.drawSprite(g);
        }

    }

    private void renderEnemies(Graphics g) {
        Enumeration elements = enemyList.elements();
        while(elements.hasMoreElements()) {
            Enemy2 enemy = (Enemy2)elements.nextElement();
            enemy.render(g);
        }

    }

    private void paintUnits(Graphics g) {
        Enumeration elements = enemyList.elements();
        while(elements.hasMoreElements()) {
            // When comboRowPlaying, enemies advance with the clamped frame step instead of the normal one.
            TileMapActor enemy = (Enemy2)elements.nextElement();
            enemy.draw(g);
            if(this.comboRowPlaying) {
                enemy.advanceFrameClamped();
            } else {
                enemy.advanceFrame();
            }
        }

    }

    private void paintTexts(Graphics g) {
        Enumeration elements = itemList.elements();
        while(elements.hasMoreElements()) {
            Pickup pickup = (Pickup)elements.nextElement();
            pickup.drawPickup(g);
        }

    }

    private void updateEntities() {
        Enumeration elements = enemyList.elements();
        while(elements.hasMoreElements()) {
            Enemy2 enemy = (Enemy2)elements.nextElement();
            enemy.update();
            if(inTransition) {
                // Enemy2.spawned is static, so the first enemy in the list is the one placed here.
                // The check against state 111 makes this happen only once per entry.
                if(Enemy2.spawned && super.state != 111) {
                    super.state = 111;
                    board.setDrawY(((TileMapActor)board).screenY);
                    board.setFrameSet(0);
                    if(board.facingRight) {
                        // The player stands 20 px from the centre with the enemy 50 px ahead,
                        // facing it. On a 240-wide screen facing right, that puts the player at
                        // 100 and the enemy at 150.
                        int playerX = BaseCanvas.screenWidth/2 - 20;
                        board.setDrawX(playerX);
                        enemy.setDrawX(playerX + 50);
                    } else {
                        int playerX = BaseCanvas.screenWidth/2 + 20;
                        board.setDrawX(playerX);
                        enemy.setDrawX(playerX - 50);
                    }

                    enemy.setDrawY(((TileMapActor)board).screenY);
                    enemy.setFrameSet(7);
                    if(enemy instanceof Brute) {
                        ((Brute)enemy).setFacing(!board.facingRight);
                    } else {
                        enemy.setFacing(!board.facingRight);
                    }

                    ((BaseCanvas) this).setPressedKey(-1);
                    bulletList.removeAllElements();
                }

                // This runs once for each enemy in the list, so it repeats within a frame while
                // the conditions hold.
                if(dialogDone && super.state != 116) {
                    int var9 = 5;
                    int var6 = 13;
                    int twoLayoutMap = 23;
                    int defaultLayoutMap = 40;
                    if(this.camera.currentMapId == twoLayoutMap) {
                        // A level already on its second layout keeps it, and does not fall back to
                        // the first.
                        if(activeLayout != layoutPhaseB) {
                            activeLayout = layoutPhaseA;
                        }

                        changeState(112);
                    } else if(this.camera.currentMapId == defaultLayoutMap) {
                        changeState(112);
                        activeLayout = this.layoutDefault;
                    } else if(this.camera.currentMapId == 121) {
                        if(activeLayout != layoutSeq) {
                            activeLayout = this.layoutSeqAlt;
                        }

                        changeState(112);
                    } else if(this.camera.currentMapId == 182) {
                        activeLayout = this.doorTable;
                        changeState(112);
                    }
                }
            }
        }

    }

    private void paintEffects(Graphics g) {
        Enumeration elements = bulletList.elements();
        while(elements.hasMoreElements()) {
            Effect effect = (Effect)elements.nextElement();
            effect.render(g);
        }

    }


    private void paintProjectiles(Graphics g) {
        Enumeration elements = effectList.elements();
        while(elements.hasMoreElements()) {
            Projectile projectile = (Projectile)elements.nextElement();
            projectile.paint(g);
            // A frame-11 projectile draws the marker only while its 24 px margin overlaps the
            // player's box. nearMerchant records whether the marker was drawn this time.
            if(projectile.frame == 11) {
                // Outside the player's box: clear the marker and skip drawing
                if(projectile.screenX - 24 >= ((TileMapActor)board).screenX - board.boxLeft || projectile.screenX + 24 <= ((TileMapActor)board).screenX - board.boxRight || projectile.screenY - 24 >= ((TileMapActor)board).screenY - board.boxTop || projectile.screenY + 24 <= ((TileMapActor)board).screenY - board.boxBottom) {
                    if(nearMerchant) {
                        nearMerchant = false;
                    }
                    continue;
                }

                if(!nearMerchant) {
                    nearMerchant = true;
                }

                buttonSprite.drawFrame(projectile.screenX + fireOffsetX, projectile.screenY - 85 + fireOffsetY, 28, this.animFrame, 0, g);
                buttonSprite.drawFrame(projectile.screenX + fireOffsetX, projectile.screenY - 85 + fireOffsetY, 35, 0, 0, g);
                ++this.animFrame;
                // Frame 0 is skipped on wrap-around, so the animation cycles through 1 to length -
                // 1.
                if(this.animFrame >= buttonSprite.frames[28].length) {
                    this.animFrame = 1;
                }
            }
        }

    }

    private void paintOverlays(Graphics g) {
        Enumeration elements = effects.elements();
        while(elements.hasMoreElements()) {
            Effect effect = (Effect)elements.nextElement();
            effect.render(g);
        }

    }

    private void drawMenuBackground() {
        BaseCanvas.graphics.drawImage(this.backBuffer, 0, 0, 0);
        if (BaseCanvas.screenWidth != 176) {
        	this.drawStatusBars();
        	this.drawMoney();
        }
        BaseCanvas.graphics.setClip(BaseCanvas.screenWidth/2 - 84, BaseCanvas.screenHeight/2 - 85, 170, 192);
        this.subMenuLastRow = 4;
        actionButtons.drawFrame(BaseCanvas.screenWidth/2, BaseCanvas.screenHeight/2, 0, 0, BaseCanvas.graphics);
        actionButtons.drawFrame(BaseCanvas.screenWidth/2, BaseCanvas.screenHeight/2, 2, 0, BaseCanvas.graphics);
        // subMenuRow picks the highlight row at 30 px steps: 0 puts it 60 px above centre, 2 at centre
        // and 4 at 60 px below.
        actionButtons.drawFrame(BaseCanvas.screenWidth/2, BaseCanvas.screenHeight/2 + subMenuRow * 30 - 60, 1, 0, BaseCanvas.graphics);
        actionButtons.drawFrame(BaseCanvas.screenWidth/2, BaseCanvas.screenHeight/2, 3, 0, BaseCanvas.graphics);
        if(inSubMenu) {
            actionButtons.drawFrame(BaseCanvas.screenWidth/2, BaseCanvas.screenHeight/2, 17, 0, BaseCanvas.graphics);
            actionButtons.drawFrame(BaseCanvas.screenWidth/2, BaseCanvas.screenHeight/2, 62, 0, BaseCanvas.graphics);
            actionButtons.drawFrame(BaseCanvas.screenWidth/2, BaseCanvas.screenHeight/2, 39, 0, BaseCanvas.graphics);
            actionButtons.drawFrame(BaseCanvas.screenWidth/2, BaseCanvas.screenHeight/2, 40, 0, BaseCanvas.graphics);
        }

    }

    // Draws the text one character at a time, wrapping at the given width;
    // characters after digits, dots and lowercase letters are moved closer.
    // Returns the number of wrapped lines.
    private byte drawWrappedText(String text, short width, short left, short y, short indent) {
        char[] chars = text.toCharArray();
        int col = 0;
        byte wraps = 0;
        short startX = left;
        short curX = (short)(left + indent);
        for(int i = 0; i < chars.length; ++i) {
            ++col;
            // A wrap starts the next line at the left edge, so the first-line indent
            // applies only once. Tightening is not applied to the character that wraps. With
            // charWidth 12, left 20, width 100 and no indent, 8 characters fit (8*12+20 = 116) and
            // the 9th wraps.
            if(col * this.charWidth + curX > startX + width) {
                y += this.lineHeight;
                curX = startX;
                col = 1;
                ++wraps;
            } else if(i > 0 && (chars[i - 1] >= '0' && chars[i - 1] <= '9' || chars[i - 1] == '.'
                    || chars[i - 1] >= 'a' && chars[i - 1] <= 'z' || chars[i - 1] == '\uff0c' || chars[i - 1] == '\u3002')) {
                curX -= this.charWidth / 2;
            }
            BaseCanvas.graphics.drawChar(chars[i], curX + (this.charWidth * (col - 1) + 2), y, 0);
        }
        // This counts wraps, so single-line text and an empty string both return 0.
        return wraps;
    }


    static byte tab = 0;
    static int[][] grid;
    static final int[][] originOffsets = {{0, 50}};

    /**
     * Draws one whole frame of the menu and also advances per-frame state: blinkOn, barOffset,
     * animFrame and, on the history page, currentPage. It should run exactly once per displayed
     * frame. A second call would double the scroll and animation speed and cancel the blink.
     */
    private void drawScreen() {
        blinkOn = blinkOn ? false : true;
        // The back buffer goes down first so every later layer draws over it.
        BaseCanvas.graphics.drawImage(backBuffer, 0, 0, 0);

        // Status bars are left out at screen width 176.
        if (BaseCanvas.screenWidth != 176) {
            drawStatusBars();
        }
        drawMoney();

        // currentTab selects the page: 0 items, 1 skills, 2 stats, 3 history. Any other value draws
        // only the back buffer, the status bars and the highlight.
        switch (currentTab) {
            case 0:
                actionButtons.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 5, 0, BaseCanvas.graphics);
                actionButtons.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 50, 0, BaseCanvas.graphics);

                // Only rows that have an item behind them are drawn
                for (int i = 0; i < 3; i++) {
                    // Row i is drawn only if an item exists for it. One item fills row 0, two
                    // items fill rows 0 and 1, and three or more fill all three rows. An empty
                    // list draws no rows.
                    if (itemMenu.items.size() > 0 && (itemMenu.items.size() <= 1 ? i != 1 && i != 2 : itemMenu.items.size() > 2 || i != 2)) {
                        // baseHeight - panelHeight (0, 25 or 50) is the cursor's row on screen, at
                        // 25 pixels per row. The first row therefore shows item cursor, cursor - 1
                        // or cursor - 2; with cursor 5 and offset 50 the rows show items 3, 4 and
                        // 5. The cursor > 0 and cursor > 1 guards keep the index from going
                        // negative. Any other offset draws no row.
                        if (itemMenu.baseHeight == itemMenu.panelHeight) {
                            itemMenu.drawItem(BaseCanvas.graphics, listX, (short) (listY + 25 * i), this, (GoodsItem) itemMenu.items.elementAt(itemMenu.cursor + i));
                        } else if (itemMenu.baseHeight == itemMenu.panelHeight + 25) {
                            if (itemMenu.cursor > 0) {
                                itemMenu.drawItem(BaseCanvas.graphics, listX, (short) (listY + 25 * i), this, (GoodsItem) itemMenu.items.elementAt(itemMenu.cursor - 1 + i));
                            }
                        } else if (itemMenu.baseHeight == itemMenu.panelHeight + 50 && itemMenu.cursor > 1) {
                            itemMenu.drawItem(BaseCanvas.graphics, listX, (short) (listY + 25 * i), this, (GoodsItem) itemMenu.items.elementAt(itemMenu.cursor - 2 + i));
                        }
                    }
                }

                if (itemMenu.items.size() > 0) {
                    // Item icon frames start at 10 and are offset by kind. The stats page uses the
                    // same numbering.
                    bottomBar.drawFrame(listX + 10, listY + 110, 10 + ((GoodsItem) itemMenu.items.elementAt(itemMenu.cursor)).kind, 0, 0, BaseCanvas.graphics);
                    // Description text is clipped to a 100 by 35 pixel box at (barX, barY).
                    BaseCanvas.graphics.setClip(barX, barY, 100, 35);

                    short skip = 0;
                    GoodsItem item = ((GoodsItem) itemMenu.items.elementAt(itemMenu.cursor));
                    // Only kinds in [tier2Max, tier5Max) can show the equipped label, and the
                    // three sub-ranges behave identically. When the green label is drawn, skip
                    // becomes 80 + charWidth * 3 (98 with charWidth 6) and is passed to
                    // drawWrappedText. Otherwise skip stays 0.
                    if (item.kind < itemMenu.tier5Max && item.kind >= itemMenu.tier2Max) {
                        if (item.kind < itemMenu.tier3Max) {
                            if (item.equipped) {
                                BaseCanvas.graphics.setColor(0xFF00);
                                BaseCanvas.graphics.drawString(GameCanvas.menuLabels[10], barX, barY - barOffset, 0);
                                skip = (short) (80 + charWidth * 3);
                            }
                        } else if (item.kind < itemMenu.tier4Max) {
                            if (item.equipped) {
                                BaseCanvas.graphics.setColor(0xFF00);
                                BaseCanvas.graphics.drawString(GameCanvas.menuLabels[10], barX, barY - barOffset, 0);
                                skip = (short) (80 + charWidth * 3);
                            }
                        } else if (item.kind < itemMenu.tier5Max) {
                            if (item.equipped) {
                                BaseCanvas.graphics.setColor(0xFF00);
                                BaseCanvas.graphics.drawString(GameCanvas.menuLabels[10], barX, barY - barOffset, 0);
                                skip = (short) (80 + charWidth * 3);
                            }
                        }
                    }

                    BaseCanvas.graphics.setColor(0xF7FF88);

                    int lines = drawWrappedText(itemMenu.goodsNames[((GoodsItem) itemMenu.items.elementAt(itemMenu.cursor)).kind], (short) 100, barX, (short) (barY - barOffset), skip);

                    // Scroll the description upwards and restart once it has run out
                    if (barOffset / lineHeight <= lines) {
                        barOffset++;
                    } else {
                        // -40 puts the text start 40 pixels below barY, past the 35-pixel clip, so
                        // the text re-enters from the bottom. With lineHeight 12 and 3 lines,
                        // barOffset counts up to 48, where 48 / 12 = 4 > 3 triggers the reset.
                        // lineHeight must be nonzero. barOffset is a byte, so lines * lineHeight
                        // has to stay below 127 for the count to reach the reset.
                        barOffset = -40;
                    }
                    BaseCanvas.graphics.setClip(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);
                }

                // The cursor frame is drawn at y = baseHeight, which is why baseHeight moves from
                // panelHeight in steps of 25, matching the rows.
                actionButtons.drawFrame(BaseCanvas.screenWidth / 2, itemMenu.baseHeight, 4, 0, 0, BaseCanvas.graphics);

                // While the action menu is open, the second argument of each option frame picks
                // its variant. It is 1 for the option at scrollPos, 0 for other usable options and
                // 2 where the option does not apply. Option 5 (scrollPos 0) applies to category 1,
                // and option 6 (scrollPos 1) to category 2.
                if (itemMenu.dirty) {
                    if (itemMenu.scrolling) {
                        actionButtons.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 17, 0, BaseCanvas.graphics);
                        actionButtons.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 18, 0, BaseCanvas.graphics);
                        actionButtons.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 8, 0, 0, BaseCanvas.graphics);
                        actionButtons.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 9, 0, 0, BaseCanvas.graphics);
                    } else {
                        actionButtons.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 16, 0, BaseCanvas.graphics);
                        if (itemMenu.itemCategory(itemMenu.cursor) == 1) {
                            if (itemMenu.scrollPos == 0) {
                                actionButtons.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 5, 1, 0, BaseCanvas.graphics);
                            } else {
                                actionButtons.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 5, 0, 0, BaseCanvas.graphics);
                            }
                            actionButtons.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 6, 2, 0, BaseCanvas.graphics);
                        } else if (itemMenu.itemCategory(itemMenu.cursor) == 2) {
                            actionButtons.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 5, 2, 0, BaseCanvas.graphics);
                            if (itemMenu.scrollPos == 1) {
                                actionButtons.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 6, 1, 0, BaseCanvas.graphics);
                            } else {
                                actionButtons.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 6, 0, 0, BaseCanvas.graphics);
                            }
                        } else {
                            actionButtons.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 5, 2, 0, BaseCanvas.graphics);
                            actionButtons.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 6, 2, 0, BaseCanvas.graphics);
                        }
                        // This is a reference comparison. Option 7 is offered only when the
                        // selected item is not the very object held in one of the board's three
                        // weapon slots.
                        if (itemMenu.items.elementAt(itemMenu.cursor) != board.weapon
                                && itemMenu.items.elementAt(itemMenu.cursor) != board.secondaryWeapon
                                && itemMenu.items.elementAt(itemMenu.cursor) != board.sideWeapon) {
                            if (itemMenu.scrollPos == 2) {
                                actionButtons.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 7, 1, 0, BaseCanvas.graphics);
                            } else {
                                actionButtons.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 7, 0, 0, BaseCanvas.graphics);
                            }
                        } else {
                            actionButtons.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 7, 2, 0, BaseCanvas.graphics);
                        }
                    }
                } else if (dialogType == 0) {
                    actionButtons.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 2, animFrame, 0, BaseCanvas.graphics);
                    actionButtons.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 1, animFrame, 0, BaseCanvas.graphics);
                    // Frames 1 and 2 share animFrame, which wraps at the length of frames[2], so
                    // frames[1] needs at least as many entries. The same counter drives the skill
                    // and history pages.
                    if (++animFrame >= (actionButtons.frames[2].length)) {
                        animFrame = 0;
                    }
                } else if (dialogType == 1) {
                    actionButtons.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 53, 0, BaseCanvas.graphics);
                    drawText(GameCanvas.itemNames[board.weapon.kind], 85, (BaseCanvas.screenHeight / 2) - 40, BaseCanvas.font, 0x4A, 0x44, 6, 0xF7, 0xFF, 0x88, 20);
                    int[] grid = new int[4];
                    int i = 0;

                    // Shows the step from the previous weapon level to the current one. At level 3
                    // the numbers are 2 and 3, placed after menuLabels[11] and menuLabels[12].
                    String levelText = new StringBuffer().append(GameCanvas.menuLabels[11]).append(board.weapon.level - 1).append(GameCanvas.menuLabels[12]).append(board.weapon.level).toString();

                    drawText(levelText, (BaseCanvas.screenWidth / 2), (BaseCanvas.screenHeight / 2) + halfHeight, BaseCanvas.font, 0, 0, 0, 0xFF, 0xFF, 0, 33);

                } else if (dialogType == 2) {
                    actionButtons.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 52, 0, BaseCanvas.graphics);

                    drawText(GameCanvas.menuLabels[13], (BaseCanvas.screenWidth / 2), (BaseCanvas.screenHeight / 2) + halfHeight, BaseCanvas.font, 0, 0, 0, 0xFF, 0xFF, 0, 33);
                }
                break;
            case 1:
                {
                    int xPos = BaseCanvas.screenWidth / 2;
                    int yPos = BaseCanvas.screenHeight / 2;
                    actionButtons.drawFrame(xPos, yPos, 5, 0, BaseCanvas.graphics);
                    actionButtons.drawFrame(xPos, yPos, 51, 0, BaseCanvas.graphics);
                    actionButtons.drawFrame(xPos, itemMenu.baseHeight, 4, 0, 0, BaseCanvas.graphics);
                    actionButtons.drawFrame(xPos, yPos, 2, animFrame, 0, BaseCanvas.graphics);
                    actionButtons.drawFrame(xPos, yPos, 1, animFrame, 0, BaseCanvas.graphics);
                    if (++animFrame >= (actionButtons.frames[2].length)) {
                        animFrame = 0;
                    }

                    // Each tab has its own run of frame numbers: 83, 65, 59 and 79 for tabs 0 to
                    // 3. Subtracting the cursor row keeps the list anchored. Tab 1 with
                    // selectedCase 2 on row offset 50 gives frames 65, 66 and 67, the same as the
                    // top of the list.
                    switch (selectedTab) {
                        case 0:
                            for (int i = 0; i < 3; i++) {
                                if (itemMenu.baseHeight == itemMenu.panelHeight) {
                                    bottomBar.drawFrame(listX + 10, listY + 10 + 25 * i, 83 + i + itemMenu.selectedCase, 0, 0, BaseCanvas.graphics);
                                } else if (itemMenu.baseHeight == itemMenu.panelHeight + 25) {
                                    if (itemMenu.selectedCase > 0) {
                                        bottomBar.drawFrame(listX + 10, listY + 10 + 25 * i, 82 + i + itemMenu.selectedCase, 0, 0, BaseCanvas.graphics);
                                    }
                                } else if (itemMenu.baseHeight == itemMenu.panelHeight + 50 && itemMenu.selectedCase > 1) {
                                    bottomBar.drawFrame(listX + 10, listY + 10 + 25 * i, 81 + i + itemMenu.selectedCase, 0, 0, BaseCanvas.graphics);
                                }
                            }
                            break;
                        case 1:
                            for (int i = 0; i < 3; i++) {
                                if (itemMenu.baseHeight == itemMenu.panelHeight) {
                                    bottomBar.drawFrame(listX + 10, listY + 10 + 25 * i, 65 + i + itemMenu.selectedCase, 0, 0, BaseCanvas.graphics);
                                } else if (itemMenu.baseHeight == itemMenu.panelHeight + 25) {
                                    if (itemMenu.selectedCase > 0) {
                                        bottomBar.drawFrame(listX + 10, listY + 10 + 25 * i, 64 + i + itemMenu.selectedCase, 0, 0, BaseCanvas.graphics);
                                    }
                                } else if (itemMenu.baseHeight == itemMenu.panelHeight + 50 && itemMenu.selectedCase > 1) {
                                    bottomBar.drawFrame(listX + 10, listY + 10 + 25 * i, 63 + i + itemMenu.selectedCase, 0, 0, BaseCanvas.graphics);
                                }
                            }
                            break;
                        case 2:
                            for (int i = 0; i < 3; i++) {
                                if (itemMenu.baseHeight == itemMenu.panelHeight) {
                                    bottomBar.drawFrame(listX + 10, listY + 10 + 25 * i, 59 + i + itemMenu.selectedCase, 0, 0, BaseCanvas.graphics);
                                } else if (itemMenu.baseHeight == itemMenu.panelHeight + 25) {
                                    if (itemMenu.selectedCase > 0) {
                                        bottomBar.drawFrame(listX + 10, listY + 10 + 25 * i, 58 + i + itemMenu.selectedCase, 0, 0, BaseCanvas.graphics);
                                    }
                                } else if (itemMenu.baseHeight == itemMenu.panelHeight + 50 && itemMenu.selectedCase > 1) {
                                    bottomBar.drawFrame(listX + 10, listY + 10 + 25 * i, 57 + i + itemMenu.selectedCase, 0, 0, BaseCanvas.graphics);
                                }
                            }
                            break;
                        case 3:
                            for (int i = 0; i < 3; i++) {
                                if (itemMenu.baseHeight == itemMenu.panelHeight) {
                                    bottomBar.drawFrame(listX + 10, listY + 10 + 25 * i, 79 + i + itemMenu.selectedCase, 0, 0, BaseCanvas.graphics);
                                } else if (itemMenu.baseHeight == itemMenu.panelHeight + 25) {
                                    if (itemMenu.selectedCase > 0) {
                                        bottomBar.drawFrame(listX + 10, listY + 10 + 25 * i, 78 + i + itemMenu.selectedCase, 0, 0, BaseCanvas.graphics);
                                    }
                                } else if (itemMenu.baseHeight == itemMenu.panelHeight + 50 && itemMenu.selectedCase > 1) {
                                    bottomBar.drawFrame(listX + 10, listY + 10 + 25 * i, 77 + i + itemMenu.selectedCase, 0, 0, BaseCanvas.graphics);
                                }
                            }
                            break;
                        default:
                            break;
                    }

                    for (int i = 0; i < 3; i++) {
                        if (itemMenu.baseHeight == itemMenu.panelHeight) {
                            // Skill names are laid out four per tab, so the index is selectedTab *
                            // 4 plus the list position. Tab 2 with selectedCase 1 on row offset 25
                            // shows names 8, 9 and 10.
                            drawText(GameCanvas.skillNames[selectedTab * 4 + i + itemMenu.selectedCase], (BaseCanvas.screenWidth / 2), listY + 10 + halfHeight + i * 25, BaseCanvas.font, 70, 44, 21, 0xFA, 0xEF, 0xD9, 33);
                        } else if (itemMenu.baseHeight == itemMenu.panelHeight + 25) {
                            if (itemMenu.selectedCase > 0) {
                                drawText(GameCanvas.skillNames[selectedTab * 4 - 1 + i + itemMenu.selectedCase], (BaseCanvas.screenWidth / 2), listY + 10 + halfHeight + i * 25, BaseCanvas.font, 70, 44, 21, 0xFA, 0xEF, 0xD9, 33);
                            }
                        } else if (itemMenu.baseHeight == itemMenu.panelHeight + 50 && itemMenu.selectedCase > 1) {
                            drawText(GameCanvas.skillNames[selectedTab * 4 - 2 + i + itemMenu.selectedCase], (BaseCanvas.screenWidth / 2), listY + 10 + halfHeight + i * 25, BaseCanvas.font, 70, 44, 21, 0xFA, 0xEF, 0xD9, 33);
                        }
                    }
                    BaseCanvas.graphics.setClip(barX, barY, 100, 35);
                    BaseCanvas.graphics.setColor(0xF7FF88);
                    // The skill at position selectedCase is described only when the weapon level
                    // is at least selectedCase + 1, so position 2 needs level 3. Otherwise
                    // menuLabels[14] is shown without scrolling.
                    if (board.weapon.level >= itemMenu.selectedCase + 1) {
                        int lines = drawWrappedText(GameCanvas.skillDescriptions[itemMenu.selectedCase + selectedTab * 4], (short) 100, barX, (short) (barY - barOffset), (short) 0);
                        if (barOffset / lineHeight <= lines) {
                            barOffset++;
                        } else {
                            barOffset = -40;
                        }
                    } else {
                        drawWrappedText(GameCanvas.menuLabels[14], (short) 100, barX, barY, (short) 0);
                    }
                    BaseCanvas.graphics.setClip(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);
                    int[] requiredSkills = {1, 2};
                    switch (itemMenu.selectedCase) {
                        case 1:
                            for (int j = 0; j < requiredSkills.length && requiredSkills[j] != 1; j++) {}
                            break;
                        default:
                            break;
                    }
                    break;
                }
            case 2:
                {
                    actionButtons.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 6, 0, BaseCanvas.graphics);
                    if (board.weapon != null) {
                        bottomBar.drawFrame(listX + 25 - 5, listY + 85 - 5, 10 + board.weapon.kind, 0, 0, BaseCanvas.graphics);
                    }
                    if (board.sideWeapon != null) {
                        bottomBar.drawFrame(listX + 72 - 5, listY + 85 - 5, 10 + board.sideWeapon.kind, 0, 0, BaseCanvas.graphics);
                    }
                    if (board.secondaryWeapon != null) {
                        bottomBar.drawFrame(listX + 122 - 5, listY + 85 - 5, 10 + board.secondaryWeapon.kind, 0, 0, BaseCanvas.graphics);
                    }
                    // Numbers are drawn digit by digit from right to left, 8 pixels apart
                    int level = board.level;
                    // The do-while always draws at least one digit, so a value of 0 still shows
                    // "0". Level 42 puts 2 at baseX and 4 at baseX - 8.
                    int digit = 0;
                    int baseX = listX + 61;
                    int baseY = listY - 10;
                    int columnOffset = 80;
                    int rowHeight = 17;
                    do {
                        drawText(new StringBuffer().append("").append(level % 10).toString(), baseX + digit * -8, baseY, BaseCanvas.font, 74, 68,
                                6, 247, 255, 136, 20);
                        digit++;
                    } while ((level /= 10) != 0);
                    // Integer percentage of energy toward maxEnergy, truncated, so 45 of
                    // 60 gives 75. maxEnergy must be nonzero, or the division throws. board
                    // must be a TileMapActor at run time, or the cast throws ClassCastException; the
                    // attack read below relies on the same cast.
                    int percent = ((TileMapActor) board).energy * 100 / board.maxEnergy;
                    int percentDigit = 0;
                    // The percent sign takes the rightmost slot and the digits follow to its left.
                    // A value of 75 puts "%" at baseX + 75, 5 at baseX + 67 and 7 at baseX + 59.
                    drawText("%", baseX - 5 + columnOffset + percentDigit * -8, baseY, BaseCanvas.font, 74, 68, 6, 247, 255, 136, 20);
                    percentDigit++;
                    do {
                        drawText(new StringBuffer().append("").append(percent % 10).toString(), baseX - 5 + columnOffset + percentDigit * -8, baseY,
                                BaseCanvas.font, 74, 68, 6, 247, 255, 136, 20);
                        percentDigit++;
                    } while ((percent /= 10) != 0);
                    int hp = board.health;
                    int hpDigit = 0;
                    do {
                        drawText(new StringBuffer().append("").append(hp % 10).toString(), baseX + hpDigit * -8, baseY + rowHeight,
                                BaseCanvas.font, 74, 68, 6, 247, 255, 136, 20);
                        hpDigit++;
                    } while ((hp /= 10) != 0);
                    // The slash and the maximum continue leftwards from the current value, so the
                    // row reads maximum, slash, current. With hp 35 and maxHp 120, 5 lands at
                    // baseX and 3 at baseX - 8. The slash goes at baseX - 16, then 0, 2 and 1 down
                    // to baseX - 40, showing "120/35". The mp row at the second column works the
                    // same way.
                    drawText("/", baseX + hpDigit * -8, baseY + rowHeight, BaseCanvas.font, 74, 68, 6, 247, 255, 136, 20);
                    hpDigit++;
                    int maxHp = board.maxHealth;
                    do {
                        drawText(new StringBuffer().append("").append(maxHp % 10).toString(), baseX + hpDigit * -8, baseY + rowHeight, BaseCanvas.font,
                                74, 68, 6, 247, 255, 136, 20);
                        hpDigit++;
                    } while ((maxHp /= 10) != 0);
                    int mp = board.mana;
                    int mpDigit = 0;
                    do {
                        drawText(new StringBuffer().append("").append(mp % 10).toString(), baseX + columnOffset + mpDigit * -8, baseY + rowHeight,
                                BaseCanvas.font, 74, 68, 6, 247, 255, 136, 20);
                        mpDigit++;
                    } while ((mp /= 10) != 0);
                    drawText("/", baseX + columnOffset + mpDigit * -8, baseY + rowHeight, BaseCanvas.font, 74, 68, 6, 247, 255, 136, 20);
                    mpDigit++;
                    int maxMp = board.maxMana;
                    do {
                        drawText(new StringBuffer().append("").append(maxMp % 10).toString(), baseX + columnOffset + mpDigit * -8, baseY + rowHeight,
                                BaseCanvas.font, 74, 68, 6, 247, 255, 136, 20);
                        mpDigit++;
                    } while ((maxMp /= 10) != 0);
                    int attack = ((TileMapActor) board).attack;
                    int attackDigit = 0;
                    do {
                        drawText(new StringBuffer().append("").append(attack % 10).toString(), baseX + attackDigit * -8, baseY + rowHeight * 2,
                                BaseCanvas.font, 74, 68, 6, 247, 255, 136, 20);
                        attackDigit++;
                    } while ((attack /= 10) != 0);
                    int defense = board.defense;
                    int defenseDigit = 0;
                    do {
                        drawText(new StringBuffer().append("").append(defense % 10).toString(), baseX + columnOffset + defenseDigit * -8, baseY + rowHeight * 2,
                                BaseCanvas.font, 74, 68, 6, 247, 255, 136, 20);
                        defenseDigit++;
                    } while ((defense /= 10) != 0);
                    int gold = board.pointsLimit;
                    int goldDigit = 0;
                    do {
                        drawText(new StringBuffer().append("").append(gold % 10).toString(), baseX + 50 + goldDigit * -8, baseY + rowHeight * 3,
                                BaseCanvas.font, 74, 68, 6, 247, 255, 136, 20);
                        goldDigit++;
                    } while ((gold /= 10) != 0);
                    // Name positions include goldDigit * -8, so all three names shift 8 pixels
                    // left per gold digit. 1500 gold moves them 32 pixels.
                    drawText(GameCanvas.itemNames[board.weapon.kind], baseX - 35 + goldDigit * -8, baseY + rowHeight * 6 + 8, BaseCanvas.font, 74, 68, 6, 247, 255, 136,
                            20);
                    if (board.sideWeapon != null) {
                        drawText(GameCanvas.itemNames[board.sideWeapon.kind], baseX + 20 + goldDigit * -8, baseY + rowHeight * 6 + 8, BaseCanvas.font, 74, 68, 6, 247, 255, 136,
                                20);
                    }
                    if (board.secondaryWeapon != null) {
                        drawText(GameCanvas.itemNames[board.secondaryWeapon.kind], baseX + 70 + goldDigit * -8, baseY + rowHeight * 6 + 8, BaseCanvas.font, 74, 68, 6, 247, 255, 136,
                                20);
                    }
                    break;
                }
            case 3:
                actionButtons.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 4, 0, BaseCanvas.graphics);
                actionButtons.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 10, 0, BaseCanvas.graphics);
                // inputHistory starts as null, so itemCount must stay 0 until an array is
                // assigned.
                if (itemCount > 0) {
                    actionButtons.drawFrame(BaseCanvas.screenWidth / 2, itemMenu.baseHeight, 4, 0, 0, BaseCanvas.graphics);
                    // The scroll frames appear only when there are more entries than the five rows
                    // can hold.
                    if (itemCount > 5) {
                        actionButtons.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2 + 56, 2, animFrame, 0, BaseCanvas.graphics);
                        actionButtons.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 1, animFrame, 0, BaseCanvas.graphics);
                    }
                    if (++animFrame >= actionButtons.frames[2].length) {
                        animFrame = 0;
                    }
                    // Up to five entries are listed; the first one shown depends on the cursor row
                    for (int i = 0; i < 5; i++) {
                        // Lists min(itemCount, 5) rows. One entry shows row 0 only, four
                        // entries show rows 0 to 3, and five or more fill all five rows.
                        if (itemCount > 0 && (itemCount <= 1 ? i != 1 && i != 2 && i != 3 && i != 4
                                : itemCount <= 2 ? i != 2 && i != 3 && i != 4 : itemCount <= 3 ? i != 3 && i != 4 : itemCount > 4 || i != 4)) {
                            // As on the item page, baseHeight - panelHeight (0 to 100 in steps of
                            // 25) is the cursor row. The first entry shown is itemIndex minus
                            // that row, so itemIndex 6 on row 3 shows entries 3 to 7.
                            if (itemMenu.baseHeight == itemMenu.panelHeight) {
                                drawText(new StringBuffer().append(GameCanvas.menuLabels[9]).append(inputHistory[itemIndex + i]).toString(), BaseCanvas.screenWidth / 2,
                                        listY + 10 + 25 * i + halfHeight, BaseCanvas.font, 74, 68, 6, 247, 255, 136, 33);
                            } else if (itemMenu.baseHeight == itemMenu.panelHeight + 25) {
                                if (itemIndex > 0) {
                                    drawText(new StringBuffer().append(GameCanvas.menuLabels[9]).append(inputHistory[itemIndex - 1 + i]).toString(),
                                            BaseCanvas.screenWidth / 2, listY + 10 + 25 * i + halfHeight, BaseCanvas.font, 74, 68, 6, 247, 255, 136,
                                            33);
                                }
                            } else if (itemMenu.baseHeight == itemMenu.panelHeight + 50) {
                                if (itemIndex > 1) {
                                    drawText(new StringBuffer().append(GameCanvas.menuLabels[9]).append(inputHistory[itemIndex - 2 + i]).toString(),
                                            BaseCanvas.screenWidth / 2, listY + 10 + 25 * i + halfHeight, BaseCanvas.font, 74, 68, 6, 247, 255, 136,
                                            33);
                                }
                            } else if (itemMenu.baseHeight == itemMenu.panelHeight + 75) {
                                if (itemIndex > 2) {
                                    drawText(new StringBuffer().append(GameCanvas.menuLabels[9]).append(inputHistory[itemIndex - 3 + i]).toString(),
                                            BaseCanvas.screenWidth / 2, listY + 10 + 25 * i + halfHeight, BaseCanvas.font, 74, 68, 6, 247, 255, 136,
                                            33);
                                }
                            } else if (itemMenu.baseHeight == itemMenu.panelHeight + 100 && itemIndex > 3) {
                                drawText(new StringBuffer().append(GameCanvas.menuLabels[9]).append(inputHistory[itemIndex - 4 + i]).toString(),
                                        BaseCanvas.screenWidth / 2, listY + 10 + 25 * i + halfHeight, BaseCanvas.font, 74, 68, 6, 247, 255, 136, 33);
                            }
                        }
                    }
                    if (fired) {
                        int i = 0;
                        actionButtons.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 53, 0, BaseCanvas.graphics);
                        currentPage.draw(BaseCanvas.graphics, BaseCanvas.screenWidth / 2 - 68, BaseCanvas.screenHeight / 2 - 40, inputHistory[itemIndex], 0xF7FF88);
                        currentPage.advance(1);
                    }
                } else {
                    drawText(GameCanvas.menuLabels[15], BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2 + halfHeight, BaseCanvas.font, 74, 68, 6, 247, 255, 136, 33);
                }
                break;
            default:
                break;
        }

        // The tab highlight's distance above the screen centre depends on the screen width. It is
        // 91 at 176, 107 at 320 and 108 for any other width, 208 included.
        int tabRise = 108;
        if (BaseCanvas.screenWidth == 176) {
            tabRise = 91;
        } else if (BaseCanvas.screenWidth == 208) {
            tabRise = 108;
        } else if (BaseCanvas.screenWidth == 320) {
            tabRise = 107;
        }
        if (blinkOn) {
            // blinkOn flips on every call, so the highlight shows on alternate frames. Tabs are 47
            // pixels apart, so currentTab 2 gives x = screenWidth / 2 + 24.
            actionButtons.drawFrame((BaseCanvas.screenWidth / 2) - 70 + (currentTab * 47), (BaseCanvas.screenHeight / 2) - tabRise, 8, 0, BaseCanvas.graphics);
        }
    }
    static final int[][] offsets = {{0, 50}};
    private static boolean levelSelectShown = false;
    private byte menuStep;
    byte buttonIndex;
    /**
     * Computed once at class initialisation, so BaseCanvas.font must already be set before this
     * class is first used.
     */
    static int halfFontHeight = BaseCanvas.font.getHeight() / 2;
    static short[][] itemStats;

    private void paintInfoPage() {
        BaseCanvas.graphics.drawImage(background, 0, 0, 0);
        // On 176 px wide screens the top bar and money are left out.
        if (BaseCanvas.screenWidth != 176) {
            drawStatusBars();
            drawMoney();
        }
        actionButtons.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 0, 0, BaseCanvas.graphics);
        currentPage.draw(BaseCanvas.graphics, BaseCanvas.screenWidth / 2 - 80, BaseCanvas.screenHeight / 2 - 75, 0, 16252808);
        // Animations 1 and 2 share animFrame, which wraps at the length of animation 2.
        actionButtons.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2 + 75, 2, animFrame, 0, BaseCanvas.graphics);
        actionButtons.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2 - 28, 1, animFrame, 0, BaseCanvas.graphics);
        if (++animFrame >= actionButtons.frames[2].length) {
            animFrame = 0;
        }
    }

    // Collects the items whose required level is within the current shop level.
    public void buildShopList() {
        // Matches are gathered in a fixed 100-slot buffer, so at most 100 table rows may qualify.
        // The byte loop index limits the table to 127 rows. Rows whose level is 0 or below are
        // never listed.
        int count = 0;
        byte[] found = new byte[100];
        for (byte index = 0; index < goodsStats.length; index++) {
            if (goodsStats[index][0] <= saveVersion && goodsStats[index][0] > 0) {
                found[count++] = index;
            }
        }
        levelOrder = new byte[count];
        // Copies the matches back to front into an exact-size array, keeping table order. If
        // nothing qualifies, levelOrder is empty, and paintShop indexes levelOrder[cursor], so the
        // shop must not be painted with an empty list.
        while (--count >= 0) {
            levelOrder[count] = found[count];
        }
    }

    private void paintShop() {
        BaseCanvas.graphics.drawImage(background, 0, 0, 0);
        drawMoney();
        BaseCanvas.graphics.setClip(BaseCanvas.screenWidth / 2 - 84, BaseCanvas.screenHeight / 2 - 88, 170, 180);
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                BaseCanvas.graphics.drawImage(tileImage, BaseCanvas.screenWidth / 2 - 84 + i * 24, BaseCanvas.screenHeight / 2 - 88 + j * 24, 0);
            }
        }
        actionButtons.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 5, 0, BaseCanvas.graphics);
        drawText(GameCanvas.menuLabels[16], BaseCanvas.screenWidth / 2, (short) BaseCanvas.screenHeight / 2 - 83 + halfFontHeight, BaseCanvas.font, 0, 0, 0, 255, 255, 0, 33);
        actionButtons.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 2, animFrame, 0, BaseCanvas.graphics);
        actionButtons.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 1, animFrame, 0, BaseCanvas.graphics);
        if (++animFrame >= actionButtons.frames[2].length) {
            animFrame = 0;
        }
        // Three visible rows; the first shown entry depends on where the highlight sits.
        for (int i = 0; i < 3; i++) {
            // The highlight's offset from panelHeight (0, 25 or 50) tells which visible row holds the
            // selection, and so which entry is drawn at the top. Example: baseHeight = panelHeight + 25
            // and cursor = 4 draws entries 3, 4 and 5.
            if (itemMenu.baseHeight == itemMenu.panelHeight) {
                drawShopItem(BaseCanvas.graphics, listX, (short) (listY + 25 * i), levelOrder[cursor + i]);
            } else if (itemMenu.baseHeight == itemMenu.panelHeight + 25) {
                if (cursor > 0) {
                    drawShopItem(BaseCanvas.graphics, listX, (short) (listY + 25 * i), levelOrder[cursor - 1 + i]);
                }
            } else if (itemMenu.baseHeight == itemMenu.panelHeight + 50 && cursor > 1) {
                drawShopItem(BaseCanvas.graphics, listX, (short) (listY + 25 * i), levelOrder[cursor - 2 + i]);
            }
        }
        actionButtons.drawFrame(BaseCanvas.screenWidth / 2, itemMenu.baseHeight, 4, 0, 0, BaseCanvas.graphics);
        bottomBar.drawFrame(listX + 10, listY + 110, 10 + levelOrder[cursor], 0, 0, BaseCanvas.graphics);
        int offset = 0;
        BaseCanvas.graphics.setClip(barX, barY, 100, 35);
        BaseCanvas.graphics.setColor(16252808);
        byte lineCount = drawWrappedText(itemMenu.goodsNames[levelOrder[cursor]], (short) 100, barX, (short) (barY - barOffset), (short) offset);
        // Scroll the description and restart once it has scrolled past
        if (barOffset / lineHeight <= lineCount) {
            barOffset++;
        } else {
            barOffset = -40;
        }
        BaseCanvas.graphics.setClip(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);
        switch (shopStep) {
            case 1:
                {
                    actionButtons.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 10, animFrame, 0, BaseCanvas.graphics);
                    int remaining = this.quantity;
                    int digit = 0;
                    // The do-while draws at least one digit, so a quantity of 0 still shows "0".
                    // Digits go right to left, 8 px apart. Example: 305 puts 5 at +24, 0 at +16
                    // and 3 at +8.
                    do {
                        drawText(new StringBuffer().append("").append(remaining % 10).toString(), BaseCanvas.screenWidth / 2 + 24 + digit * -8,
                                BaseCanvas.screenHeight / 2 - 37, BaseCanvas.font, 74, 68, 6, 247, 255, 136, 20);
                        digit++;
                    } while ((remaining /= 10) != 0);
                    BaseCanvas.graphics.drawString(new StringBuffer().append("").append(goodsStats[levelOrder[cursor]][1] * this.quantity).toString(),
                            BaseCanvas.screenWidth / 2 + 20, BaseCanvas.screenHeight / 2 - 14, 20);
                    break;
                }
            case 2:
                actionButtons.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 67, 0, BaseCanvas.graphics);
                break;
            case 3:
                clipMessageArea();
                drawText(GameCanvas.menuLabels[17], BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight - 20 + halfFontHeight, BaseCanvas.font, 74, 68, 6, 247, 255, 136, 33);
                break;
            default:
                break;
        }
    }

    private void handleShopInput() {
        switch (shopStep) {
            case 0:
                if (BaseCanvas.isKeyPressed(1028)) {
                    // The selection moves on its own, and the highlight moves up only while it is
                    // not on the top row. The list therefore scrolls under a highlight that stays
                    // within the three visible rows.
                    if (cursor > 0) {
                        cursor--;
                        // Every change of selection restarts the description scroll from
                        // -charWidth.
                        barOffset = (byte) -charWidth;
                    }
                    if (itemMenu.baseHeight > itemMenu.panelHeight) {
                        itemMenu.baseHeight -= 25;
                    }
                    break;
                }
                if (BaseCanvas.isKeyPressed(2304)) {
                    if (cursor < levelOrder.length - 1) {
                        cursor++;
                        barOffset = (byte) -charWidth;
                    }
                    // The highlight moves down only while above the third row, and only once the
                    // selection has left the first entry.
                    if (itemMenu.baseHeight < itemMenu.panelHeight + 50 && cursor > 0) {
                        itemMenu.baseHeight += 25;
                    }
                    break;
                }
                if (!BaseCanvas.isKeyPressed(49184) && !hitTestButton(null, 3)) {
                    if (!BaseCanvas.isKeyPressed(65536) && !hitTestButton(null, 4)) {
                        break;
                    }
                    // Backing out returns to state 105 if the level select was painted more
                    // recently than the menu screen, otherwise to 110. The cursor, highlight and
                    // scroll are reset so the next visit starts at the top.
                    if (levelSelectShown) {
                        changeState(105);
                    } else {
                        changeState(110);
                    }
                    cursor = 0;
                    itemMenu.baseHeight = itemMenu.panelHeight;
                    barOffset = (byte) -charWidth;
                    break;
                }
                // Only one unit's price is checked here; the quantity prompt then grows the amount
                // only while it stays affordable.
                if (board.pointsLimit >= goodsStats[levelOrder[cursor]][1]) {
                    shopStep = 1;
                    break;
                }
                shopStep = 2;
                break;
            case 1:
                if (BaseCanvas.isKeyHeld(1028)) {
                    // Raises the quantity only while the money covers quantity + 1 units, so the
                    // purchase on confirm can never exceed the current money.
                    if (board.pointsLimit >= goodsStats[levelOrder[cursor]][1] * (quantity + 1)) {
                        quantity++;
                    }
                    break;
                }
                if (BaseCanvas.isKeyHeld(2304)) {
                    if (quantity > 1) {
                        quantity--;
                    }
                    break;
                }
                if (!BaseCanvas.isKeyPressed(49184) && !hitTestButton(null, 22)) {
                    if (!BaseCanvas.isKeyPressed(65536) && !hitTestButton(null, 23) && !hitTestButton(null, 4)) {
                        break;
                    }
                    quantity = 1;
                    shopStep = 0;
                    break;
                }
                // Charges price times quantity, then resets the prompt to 1 for the next purchase.
                board.pointsLimit -= goodsStats[levelOrder[cursor]][1] * quantity;
                itemMenu.addItem(levelOrder[cursor], quantity);
                quantity = 1;
                shopStep = 0;
                break;
            case 2:
                if (BaseCanvas.isKeyPressed(114720)) {
                    shopStep = 0;
                    setStage(7);
                }
                break;
            case 3:
                // In state 3, quantity doubles as a frame counter: starting from 1, it holds for
                // 10 calls before returning to the list with quantity back at 1.
                if (++quantity > 10) {
                    shopStep = 0;
                    quantity = 1;
                }
                break;
            default:
                break;
        }
        // Runs on every call, whichever sub-state handled the input.
        handleKeyAction(2);
    }

    // Draws one shop row: category icon, item name and right-aligned price.
    private void drawShopItem(Graphics graphics, short x, short y, byte item) {
        if (item < itemMenu.tier1Max) {
            bottomBar.drawFrame(x, y, 7, 0, graphics);
        } else if (item < itemMenu.tier2Max) {
            bottomBar.drawFrame(x, y, 10, 0, graphics);
        } else if (item < itemMenu.tier3Max - 12) {
            bottomBar.drawFrame(x, y, 2, 0, graphics);
        } else if (item < itemMenu.tier3Max - 8) {
            bottomBar.drawFrame(x, y, 3, 0, graphics);
        } else if (item < itemMenu.tier3Max - 4) {
            bottomBar.drawFrame(x, y, 0, 0, graphics);
        } else if (item < itemMenu.tier3Max) {
            bottomBar.drawFrame(x, y, 1, 0, graphics);
        } else if (item < itemMenu.tier4Max) {
            bottomBar.drawFrame(x, y, 9, 0, graphics);
        } else if (item < itemMenu.tier5Max) {
            bottomBar.drawFrame(x, y, 4, 0, graphics);
        } else if (item < itemMenu.tier6Max) {
            bottomBar.drawFrame(x, y, 6, 0, graphics);
        } else if (item < itemMenu.tier7Max) {
            bottomBar.drawFrame(x, y, 5, 0, graphics);
        }
        if (item < itemMenu.tier6Max) {
            drawText(GameCanvas.itemNames[item], x + 30, y + 2, BaseCanvas.font, 74, 68, 6, 247, 255, 136, 20);
        } else {
            drawText(GameCanvas.itemNames[45], x + 30, y + 2, BaseCanvas.font, 74, 68, 6, 247, 255, 136, 20);
        }
        int value = goodsStats[item][1];
        int digit = 0;
        int right = 132;
        int top = 4;
        // The price is right-aligned with its last digit at x + 132, each further digit 8 px to
        // the left.
        do {
            drawText(new StringBuffer().append("").append(value % 10).toString(), x + right + digit * -8, y + top, BaseCanvas.font, 74, 68, 6,
                    247, 255, 136, 20);
            digit++;
        } while ((value /= 10) != 0);
    }

    private void drawMoney() {
        int value = board.pointsLimit;
        int digits = 0;
        short x = (short) (BaseCanvas.screenWidth / 2 - 15);
        short y = (short) (BaseCanvas.screenHeight - 12);
        // The first pass only counts digits, so the second pass can start at the rightmost
        // position. Example: money 250 gives 3 digits, drawn as 0 at x+21, 5 at x+14 and 2 at x+7.
        do {
            digits++;
        } while ((value /= 10) != 0);
        int rest = board.pointsLimit;
        do {
            // Digit frames start at 18, so frame 18 + d shows digit d.
            backgroundSprites.drawFrame(x + digits * 7, y, 18 + rest % 10, 0, BaseCanvas.graphics);
            digits--;
        } while ((rest /= 10) != 0);
    }

    private void paintSellScreen() {
        BaseCanvas.graphics.drawImage(background, 0, 0, 0);
        drawStatusBars();
        drawMoney();
        BaseCanvas.graphics.setClip(BaseCanvas.screenWidth / 2 - 84, BaseCanvas.screenHeight / 2 - 88, 170, 180);
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                BaseCanvas.graphics.drawImage(tileImage, BaseCanvas.screenWidth / 2 - 84 + i * 24, BaseCanvas.screenHeight / 2 - 88 + j * 24, 0);
            }
        }
        actionButtons.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 5, 0, BaseCanvas.graphics);
        actionButtons.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 50, 0, BaseCanvas.graphics);
        if (itemMenu.items.size() > 3 && itemMenu.cursor != itemMenu.items.size()) {
            actionButtons.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 2, animFrame, 0, BaseCanvas.graphics);
        }
        // This animation shows only once the selection is past the first three entries.
        if (itemMenu.cursor >= 3) {
            actionButtons.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 1, animFrame, 0, BaseCanvas.graphics);
        }
        if (++animFrame >= actionButtons.frames[2].length) {
            animFrame = 0;
        }
        for (int i = 0; i < 3; i++) {
            // Hides rows that have no entry. With one item only row 0 is drawn, with two items
            // rows 0 and 1, and with three or more all three.
            if (itemMenu.items.size() > 0 && (itemMenu.items.size() <= 1 ? i != 1 && i != 2 : itemMenu.items.size() > 2 || i != 2)) {
                if (itemMenu.baseHeight == itemMenu.panelHeight) {
                    itemMenu.drawItem(BaseCanvas.graphics, listX, (short) (listY + 25 * i), this, (GoodsItem) itemMenu.items.elementAt(itemMenu.cursor + i));
                } else if (itemMenu.baseHeight == itemMenu.panelHeight + 25) {
                    if (itemMenu.cursor > 0) {
                        itemMenu.drawItem(BaseCanvas.graphics, listX, (short) (listY + 25 * i), this, (GoodsItem) itemMenu.items.elementAt(itemMenu.cursor - 1 + i));
                    }
                } else if (itemMenu.baseHeight == itemMenu.panelHeight + 50 && itemMenu.cursor > 1) {
                    itemMenu.drawItem(BaseCanvas.graphics, listX, (short) (listY + 25 * i), this, (GoodsItem) itemMenu.items.elementAt(itemMenu.cursor - 2 + i));
                }
            }
        }
        if (itemMenu.items.size() > 0) {
            bottomBar.drawFrame(listX + 10, listY + 110, 10 + ((GoodsItem) itemMenu.items.elementAt(itemMenu.cursor)).kind, 0, 0, BaseCanvas.graphics);
            BaseCanvas.graphics.setClip(barX, barY, 100, 35);
            short indent = 0;
            GoodsItem item = (GoodsItem) itemMenu.items.elementAt(itemMenu.cursor);
            // Equipped equipment gets a marker line above its description
            if (item.kind < itemMenu.tier5Max && item.kind >= itemMenu.tier2Max) {
                if (item.kind < itemMenu.tier3Max) {
                    if (item.equipped) {
                        BaseCanvas.graphics.setColor(65280);
                        BaseCanvas.graphics.drawString(GameCanvas.menuLabels[10], barX, barY - barOffset, 0);
                        // Pushes the description's first line to the right, past the equipped
                        // marker drawn on the same line.
                        indent = (short) (80 + charWidth * 3);
                    }
                } else if (item.kind < itemMenu.tier4Max) {
                    if (item.equipped) {
                        BaseCanvas.graphics.setColor(65280);
                        BaseCanvas.graphics.drawString(GameCanvas.menuLabels[10], barX, barY - barOffset, 0);
                        indent = (short) (80 + charWidth * 3);
                    }
                } else if (item.kind < itemMenu.tier5Max && item.equipped) {
                    BaseCanvas.graphics.setColor(65280);
                    BaseCanvas.graphics.drawString(GameCanvas.menuLabels[10], barX, barY - barOffset, 0);
                    indent = (short) (80 + charWidth * 3);
                }
            }
            BaseCanvas.graphics.setColor(16252808);
            byte lineCount = drawWrappedText(itemMenu.goodsNames[((GoodsItem) itemMenu.items.elementAt(itemMenu.cursor)).kind], (short) 100, barX, (short) (barY - barOffset), indent);
            if (barOffset / lineHeight <= lineCount) {
                barOffset++;
            } else {
                barOffset = -40;
            }
            BaseCanvas.graphics.setClip(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);
        }
        actionButtons.drawFrame(BaseCanvas.screenWidth / 2, itemMenu.baseHeight, 4, 0, 0, BaseCanvas.graphics);
        switch (shopStep) {
            case 1:
                {
                    actionButtons.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 11, animFrame, 0, BaseCanvas.graphics);
                    int remaining = this.quantity;
                    int i = 0;
                    do {
                        drawText(new StringBuffer().append("").append(remaining % 10).toString(), BaseCanvas.screenWidth / 2 + 24 + i * -8,
                                BaseCanvas.screenHeight / 2 - 37, BaseCanvas.font, 74, 68, 6, 247, 255, 136, 20);
                        i++;
                    } while ((remaining /= 10) != 0);
                    // The price is looked up through cursor rather than itemMenu.cursor. This
                    // relies on the input handler keeping cursor equal to itemMenu.cursor
                    // whenever it changes the selection.
                    BaseCanvas.graphics.drawString(new StringBuffer().append("")
                            .append(goodsStats[((GoodsItem) itemMenu.items.elementAt(cursor)).kind][1] * this.quantity).toString(), BaseCanvas.screenWidth / 2 + 20,
                            BaseCanvas.screenHeight / 2 - 14, 20);
                    break;
                }
            case 2:
                clipMessageArea();
                drawText(GameCanvas.menuLabels[18], BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight - 20 + halfFontHeight, BaseCanvas.font, 74, 68, 6, 247, 255, 136, 33);
                break;
            case 3:
                clipMessageArea();
                drawText(GameCanvas.menuLabels[19], BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight - 20 + halfFontHeight, BaseCanvas.font, 74, 68, 6, 247, 255, 136, 33);
                break;
            default:
                break;
        }
    }

    // Equipped equipment cannot be sold; everything else opens the quantity prompt.
    private void selectSellItem() {
        if (((GoodsItem) itemMenu.items.elementAt(itemMenu.cursor)).kind >= itemMenu.tier2Max && ((GoodsItem) itemMenu.items.elementAt(itemMenu.cursor)).kind < itemMenu.tier3Max) {
            if (((GoodsItem) itemMenu.items.elementAt(itemMenu.cursor)).equipped) {
                shopStep = 2;
            } else {
                shopStep = 1;
            }
        } else if (((GoodsItem) itemMenu.items.elementAt(itemMenu.cursor)).kind >= itemMenu.tier3Max && ((GoodsItem) itemMenu.items.elementAt(itemMenu.cursor)).kind < itemMenu.tier4Max) {
            if (((GoodsItem) itemMenu.items.elementAt(itemMenu.cursor)).equipped) {
                shopStep = 2;
            } else {
                shopStep = 1;
            }
        } else if (((GoodsItem) itemMenu.items.elementAt(itemMenu.cursor)).kind >= itemMenu.tier4Max && ((GoodsItem) itemMenu.items.elementAt(itemMenu.cursor)).kind < itemMenu.tier5Max) {
            if (((GoodsItem) itemMenu.items.elementAt(itemMenu.cursor)).equipped) {
                shopStep = 2;
            } else {
                shopStep = 1;
            }
        } else {
            shopStep = 1;
        }
    }

    private void handleSellInput() {
        switch (shopStep) {
            case 0:
                if (BaseCanvas.isKeyPressed(1028)) {
                    if (itemMenu.cursor > 0) {
                        itemMenu.cursor--;
                        // Keeps cursor equal to itemMenu.cursor, which the price lookups on
                        // this screen depend on.
                        cursor = itemMenu.cursor;
                        barOffset = (byte) -charWidth;
                    }
                    if (itemMenu.baseHeight > itemMenu.panelHeight) {
                        itemMenu.baseHeight -= 25;
                    }
                    break;
                }
                if (BaseCanvas.isKeyPressed(2304)) {
                    if (itemMenu.cursor < itemMenu.items.size() - 1) {
                        itemMenu.cursor++;
                        cursor = itemMenu.cursor;
                        barOffset = (byte) -charWidth;
                    }
                    if (itemMenu.baseHeight < itemMenu.panelHeight + 50 && itemMenu.cursor > 0) {
                        itemMenu.baseHeight += 25;
                    }
                    break;
                }
                if (!BaseCanvas.isKeyPressed(49184) && !hitTestButton(null, 3)) {
                    if (!BaseCanvas.isKeyPressed(65536) && !hitTestButton(null, 4)) {
                        break;
                    }
                    changeState(105);
                    itemMenu.cursor = 0;
                    itemMenu.baseHeight = itemMenu.panelHeight;
                    barOffset = (byte) -charWidth;
                    cursor = 0;
                    break;
                }
                selectSellItem();
                break;
            case 1:
                if (BaseCanvas.isKeyHeld(1028)) {
                    if (((GoodsItem) itemMenu.items.elementAt(itemMenu.cursor)).count >= quantity + 1) {
                        quantity++;
                    }
                    break;
                }
                if (BaseCanvas.isKeyHeld(2304)) {
                    if (quantity > 1) {
                        quantity--;
                    }
                    break;
                }
                if (!BaseCanvas.isKeyPressed(49184) && !hitTestButton(null, 22)) {
                    if (!BaseCanvas.isKeyPressed(65536) && !hitTestButton(null, 4) && !hitTestButton(null, 23)) {
                        break;
                    }
                    quantity = 1;
                    shopStep = 0;
                    break;
                }
                // Credits price times quantity, then takes the sold amount from the stack's count.
                board.pointsLimit += goodsStats[((GoodsItem) itemMenu.items.elementAt(cursor)).kind][1] * quantity;
                ((GoodsItem) itemMenu.items.elementAt(itemMenu.cursor)).count -= quantity;
                if (((GoodsItem) itemMenu.items.elementAt(itemMenu.cursor)).count <= 0) {
                    itemMenu.removeItem(itemMenu.cursor);
                    // When the sold stack was the last entry, the selection steps back one so it
                    // still points into the list. Example: 5 items, selling the whole stack at
                    // index 4 leaves 4 items, so the selection becomes 3.
                    if (cursor == itemMenu.items.size()) {
                        itemMenu.cursor--;
                        cursor = itemMenu.cursor;
                    }
                }
                quantity = 1;
                // Shows the sold message, timed in state 3 by the same 10-count as the shop.
                shopStep = 3;
                onItemSold();
                break;
            case 2:
                // Key code 114720 dismisses the message. The equipped item stays unsold.
                if (BaseCanvas.isKeyPressed(114720)) {
                    shopStep = 0;
                }
                break;
            case 3:
                // In this state the message is drawn from the input handler, on each call until
                // the count runs out.
                clipMessageArea();
                drawText(GameCanvas.menuLabels[19], BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight - 20 + halfFontHeight, BaseCanvas.font, 74, 68, 6, 247, 255, 136, 33);
                if (++quantity > 10) {
                    shopStep = 0;
                    quantity = 1;
                }
                break;
            default:
                break;
        }
        handleKeyAction(3);
    }

    // A sale needs nothing beyond what handleSellInput already did.
    private void onItemSold() {
    }

    private void clipMessageArea() {
        drawFloor();
        // The clip is one text line high and charWidth * 2 wide, so the message box shows a
        // single line.
        BaseCanvas.graphics.setClip(BaseCanvas.screenWidth / 2 - 80, BaseCanvas.screenHeight - 35, charWidth * 2, lineHeight);
    }

    private void paintOptions() {
        BaseCanvas.graphics.drawImage(background, 0, 0, 0);
        if (BaseCanvas.screenWidth != 176) {
            drawStatusBars();
            drawMoney();
        }
        actionButtons.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 0, 0, BaseCanvas.graphics);
        // allowSpecial picks the panel frame (13 or 71) and decides whether the effects row is
        // drawn at all.
        if (allowSpecial) {
            actionButtons.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 13, 0, BaseCanvas.graphics);
        } else {
            actionButtons.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 71, 0, BaseCanvas.graphics);
        }
        if (board.autoFire) {
            actionButtons.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 41, 0, BaseCanvas.graphics);
        } else {
            actionButtons.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 42, 0, BaseCanvas.graphics);
        }
        if (board.reinforceEnabled) {
            actionButtons.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 43, 0, BaseCanvas.graphics);
        } else {
            actionButtons.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 44, 0, BaseCanvas.graphics);
        }
        if (allowSpecial) {
            if (effectsOn) {
                actionButtons.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 45, 0, BaseCanvas.graphics);
            } else {
                actionButtons.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 46, 0, BaseCanvas.graphics);
            }
        }
        // Highlight frames are consecutive from 54, one per option.
        actionButtons.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 54 + optionsRow, 0, BaseCanvas.graphics);
    }

    private void paintLevelSelect() {
        if (!levelSelectShown) {
            // Tells handleShopInput to return here (state 105) when the shop is left.
            levelSelectShown = true;
        }
        BaseCanvas.graphics.drawImage(background, 0, 0, 0);
        drawMoney();
        BaseCanvas.graphics.setClip(BaseCanvas.screenWidth / 2 - 84, BaseCanvas.screenHeight / 2 - 85, 170, 192);
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                BaseCanvas.graphics.drawImage(tileImage, BaseCanvas.screenWidth / 2 - 84 + i * 24, BaseCanvas.screenHeight / 2 - 85 + j * 24, 0);
            }
        }
        actionButtons.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 0, 0, BaseCanvas.graphics);
        actionButtons.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 75, 0, BaseCanvas.graphics);
        // Level rows are 29 px apart, starting 44 px above the centre.
        actionButtons.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2 - 44 + shopMenuRow * 29, 1, 0, BaseCanvas.graphics);
        if (confirmed) {
            actionButtons.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 76, 0, BaseCanvas.graphics);
        } else {
            actionButtons.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 74, 0, BaseCanvas.graphics);
        }
        // Frame 77 + saveVersion shows the current shop level, so saveVersion must stay within the
        // range these frames cover.
        buttonSprite.drawFrame(BaseCanvas.screenWidth / 2 + 64, BaseCanvas.screenHeight / 2 + 78, 77 + saveVersion, 0, BaseCanvas.graphics);
    }

    private void paintMenuScreen() {
        if (levelSelectShown) {
            // Clearing this makes leaving the shop return to state 110 instead of 105.
            levelSelectShown = false;
        }
        BaseCanvas.graphics.drawImage(background, 0, 0, 0);
        if (BaseCanvas.screenWidth != 176) {
            drawStatusBars();
            drawMoney();
        }
        drawShop();
    }

    public static MapRenderer camera = null;
    public static GoodsList itemMenu = null;
    int tickCount = 0;
    boolean enabled;

    private byte viewPlay;
    private byte viewOptions;

    private void drawMapView() {
        BaseCanvas.graphics.setColor(0);
        BaseCanvas.graphics.fillRect(0, 0, screenWidth, screenHeight);
        BaseCanvas.graphics.setColor(16777215);
        BaseCanvas.graphics.drawString(GameCanvas.menuLabels[20], 100, 100, 0);
        camera.drawMap(BaseCanvas.graphics);
        BaseCanvas.graphics.setColor(16777215);
        BaseCanvas.graphics.setClip(0, 0, screenWidth, screenHeight);
        // The clip is reset after drawMap so this frame is not cut off. The frame spans the
        // visible tiles: visibleColumns * cellSize by visibleRows * cellSize.
        BaseCanvas.graphics.drawRect(camera.clipX, camera.clipY, camera.visibleColumns * camera.cellSize, camera.visibleRows * camera.cellSize);
        BaseCanvas.graphics.drawString(GameCanvas.menuLabels[1], screenWidth - 1, screenHeight - 1, Graphics.BOTTOM | Graphics.RIGHT);
        if (menuOpen) {
            actionButtons.drawFrame(screenWidth / 2, screenHeight / 2, 53, 0, BaseCanvas.graphics);
            currentPage.draw(BaseCanvas.graphics, screenWidth / 2 - 68, screenHeight / 2 - 40, 0, 16252808);
            currentPage.advance(1);
        }
    }

    private void onLeave() {
    }

    private void onStartNoop() {
    }

    private void onReset() {
    }

    private void drawSaveScreen() {
        BaseCanvas.graphics.drawImage(backBuffer, 0, 0, 0);
        drawStatusBars();
        drawMoney();
        // The 8x8 grid of 24-pixel tiles is 192 pixels square. The clip trims it to 170 pixels
        // wide.
        BaseCanvas.graphics.setClip(screenWidth / 2 - 84, screenHeight / 2 - 85, 170, 192);
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                BaseCanvas.graphics.drawImage(tileImage, screenWidth / 2 - 84 + i * 24, screenHeight / 2 - 85 + j * 24, 0);
            }
        }
        actionButtons.drawFrame(screenWidth / 2, screenHeight / 2, 0, 0, BaseCanvas.graphics);
        actionButtons.drawFrame(screenWidth / 2, screenHeight / 2, 61, 0, BaseCanvas.graphics);
        // Saving happens here, before the state change.
        saveGame();
        changeState(256);
    }

    /**
     * Returns null if the store throws. Callers index the result directly.
     */
    public byte[] readRecord(int recordId, RecordStore store) {
        byte[] data = null;

        try {
            data = store.getRecord(recordId);
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Each call opens and closes the store, creating it if it does not exist. While the store
     * holds fewer than 10 records, the data is appended and recordId is ignored. Only once ten
     * records exist does recordId pick the record to overwrite.
     */
    public void writeRecord(byte[] data, int recordId) {
        try {
            RecordStore store = RecordStore.openRecordStore("record", true);
            if (store.getNumRecords() < 10) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(recordId, data, 0, data.length);
            }

            store.closeRecordStore();
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * On a fresh store, addRecord hands out ids 1, 2, 3 in call order. So the ten writes below
     * must stay in id order 1 to 10, or the first save puts each block under the wrong id.
     */
    private void saveGame() {
        // The map record holds map id (2 bytes), map type (1 byte), then scroll tile X and Y and
        // scroll pixel X and Y, 2 bytes each, for 11 bytes in total.
        byte[] mapState = new byte[11];
        byte[] spare = new byte[2];
        writeRecord(camera.roomStates, 1);
        byte[] pair = toBytes(camera.currentMapId);
        mapState[0] = pair[0];
        mapState[1] = pair[1];
        mapState[2] = camera.mapType;
        pair = toBytes(camera.lookupX);
        mapState[3] = pair[0];
        mapState[4] = pair[1];
        pair = toBytes(camera.lookupY);
        mapState[5] = pair[0];
        mapState[6] = pair[1];
        pair = toBytes(camera.mapOffsetX);
        mapState[7] = pair[0];
        mapState[8] = pair[1];
        pair = toBytes(camera.mapOffsetY);
        mapState[9] = pair[0];
        mapState[10] = pair[1];
        writeRecord(mapState, 2);
        // The 29-byte player record holds one 2-byte short per stat, except level, which is a
        // single byte at offset 4. Position and facing are cast to short, so values outside the
        // short range wrap.
        byte[] playerState = new byte[29];
        pair = toBytes(board.health);
        playerState[0] = pair[0];
        playerState[1] = pair[1];
        pair = toBytes(board.maxHealth);
        playerState[2] = pair[0];
        playerState[3] = pair[1];
        playerState[4] = board.level;
        pair = toBytes((short) board.energy);
        playerState[5] = pair[0];
        playerState[6] = pair[1];
        pair = toBytes((short) board.maxEnergy);
        playerState[7] = pair[0];
        playerState[8] = pair[1];
        pair = toBytes(board.mana);
        playerState[9] = pair[0];
        playerState[10] = pair[1];
        pair = toBytes(board.maxMana);
        playerState[11] = pair[0];
        playerState[12] = pair[1];
        pair = toBytes(board.defense);
        playerState[13] = pair[0];
        playerState[14] = pair[1];
        pair = toBytes(board.speed);
        playerState[15] = pair[0];
        playerState[16] = pair[1];
        pair = toBytes(board.luck);
        playerState[17] = pair[0];
        playerState[18] = pair[1];
        pair = toBytes((short) board.pointsLimit);
        playerState[19] = pair[0];
        playerState[20] = pair[1];
        pair = toBytes(board.worldX);
        playerState[21] = pair[0];
        playerState[22] = pair[1];
        pair = toBytes(((TileMapActor) board).worldY);
        playerState[23] = pair[0];
        playerState[24] = pair[1];
        pair = toBytes(board.facing);
        playerState[25] = pair[0];
        playerState[26] = pair[1];
        pair = toBytes(((TileMapActor) board).attack);
        playerState[27] = pair[0];
        playerState[28] = pair[1];
        writeRecord(playerState, 3);
        byte[] difficultyRecord = new byte[1];
        difficultyRecord[0] = difficulty;
        writeRecord(difficultyRecord, 4);
        // Each item takes 5 bytes: kind, count, equipped flag, level and slot. Level and slot are
        // filled only for kinds in the range [tier2Max, tier3Max). Unused bytes stay 0.
        byte[] goods = new byte[itemMenu.items.size() * 5];

        for (int i = 0; i < goods.length; i += 5) {
            goods[i] = ((GoodsItem) itemMenu.items.elementAt(i / 5)).kind;
            goods[i + 1] = ((GoodsItem) itemMenu.items.elementAt(i / 5)).count;
            if (goods[i] < itemMenu.tier3Max && goods[i] >= itemMenu.tier2Max) {
                if (((GoodsItem) itemMenu.items.elementAt(i / 5)).equipped) {
                    goods[i + 2] = 1;
                }

                goods[i + 3] = ((GoodsItem) itemMenu.items.elementAt(i / 5)).level;
                goods[i + 4] = ((GoodsItem) itemMenu.items.elementAt(i / 5)).slot;
            } else if (goods[i] < itemMenu.tier4Max && goods[i] >= itemMenu.tier3Max) {
                if (((GoodsItem) itemMenu.items.elementAt(i / 5)).equipped) {
                    goods[i + 2] = 1;
                }
            } else if (goods[i] < itemMenu.tier5Max && goods[i] >= itemMenu.tier4Max && ((GoodsItem) itemMenu.items.elementAt(i / 5)).equipped) {
                goods[i + 2] = 1;
            }
        }

        writeRecord(goods, 5);
        byte[] slots = null;
        // A missing table is saved as one zero row, so record 6 is never empty. Every row is sized
        // from row 0, and loadGame rebuilds rows of exactly 3 shorts (6 bytes each), so rows must
        // keep 3 columns.
        if (slotLevels == null) {
            short[] emptyRow = new short[]{0, 0, 0};
            slotLevels = new short[1][3];
            slotLevels[0] = emptyRow;
        }

        if (slotLevels != null) {
            slots = new byte[slotLevels.length * slotLevels[0].length * 2];
            int offset = 0;

            for (int row = 0; row < slotLevels.length; row++) {
                for (int col = 0; col < slotLevels[row].length; col++) {
                    pair = toBytes(slotLevels[row][col]);
                    slots[offset++] = pair[0];
                    slots[offset++] = pair[1];
                }
            }
        }

        writeRecord(slots, 6);
        byte[] musicRecord = new byte[1];
        if (musicOn) {
            musicRecord[0] = 1;
        } else {
            musicRecord[0] = 0;
        }

        writeRecord(musicRecord, 7);

        // A null history is saved as a single 0 entry, so record 8 always holds at least 4 bytes.
        if (inputHistory == null) {
            short[] emptyHistory = new short[]{0};
            inputHistory = new short[1];
            inputHistory = emptyHistory;
        }

        // Record 8 has 2 header bytes (itemCount, completed flag) followed by 2 bytes per history
        // entry.
        byte[] progress = new byte[2 + inputHistory.length * 2];
        toBytes(board.health);
        progress[0] = itemCount;
        if (completedFlag) {
            progress[1] = 1;
        } else {
            progress[1] = 0;
        }

        for (int i = 0; i < inputHistory.length * 2; i += 2) {
            pair = toBytes(inputHistory[i / 2]);
            progress[i + 2] = pair[0];
            progress[i + 3] = pair[1];
        }

        writeRecord(progress, 8);
        byte[] versionRecord = new byte[1];
        versionRecord[0] = saveVersion;
        writeRecord(versionRecord, 9);
        byte[] countRecord = new byte[1];
        countRecord[0] = itemCount;
        writeRecord(countRecord, 10);
        saveSettings();
    }

    /**
     * Returns false for a store without the ten records a save writes, meaning there is no whole
     * save, after filling the item menu from startGoods. goodsStats and startGoods must already be
     * loaded by loadGoodsData. The byte offsets read here must match the layout written by
     * saveGame.
     */
    private boolean loadGame() {
        RecordStore store = null;

        try {
            store = RecordStore.openRecordStore("record", true);
            if (store.getNumRecords() < 10) {
                itemMenu.load(startGoods);
                store.closeRecordStore();
                return false;
            }
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }

        camera.roomStates = readRecord(1, store);
        byte[] pair = new byte[2];
        byte[] mapState = readRecord(2, store);
        pair[0] = mapState[0];
        pair[1] = mapState[1];
        camera.currentMapId = toShort(pair);
        camera.mapType = mapState[2];
        pair[0] = mapState[3];
        pair[1] = mapState[4];
        camera.lookupX = toShort(pair);
        pair[0] = mapState[5];
        pair[1] = mapState[6];
        camera.lookupY = toShort(pair);
        pair[0] = mapState[7];
        pair[1] = mapState[8];
        camera.mapOffsetX = toShort(pair);
        pair[0] = mapState[9];
        pair[1] = mapState[10];
        camera.mapOffsetY = toShort(pair);

        byte[] playerState = readRecord(3, store);
        // The stats slots are the ones Player2.restoreState reads, not record order: posX goes to
        // 0, posY to 1, maxHp to 2, maxMp to 3, hp to 4, mp to 5, speed to 8, level to 10, exp to
        // 12 and gold to 13. Slot 11 (the charge) stays 0. nextExp's slot 5 is then taken by mp,
        // as restoreState rebuilds nextExp from the level. defense, facing and luck go to 6, 7 and
        // 9, which restoreState puts in strength, defenseStat and agilityStat, stats nothing reads.
        // Attack is not part of stats and is set on the actor directly.
        short[] stats = new short[14];
        pair[0] = playerState[0];
        pair[1] = playerState[1];
        stats[4] = toShort(pair);
        pair[0] = playerState[2];
        pair[1] = playerState[3];
        stats[2] = toShort(pair);
        stats[10] = playerState[4];
        pair[0] = playerState[5];
        pair[1] = playerState[6];
        stats[12] = toShort(pair);
        pair[0] = playerState[7];
        pair[1] = playerState[8];
        stats[5] = toShort(pair);
        pair[0] = playerState[9];
        pair[1] = playerState[10];
        stats[5] = toShort(pair);
        pair[0] = playerState[11];
        pair[1] = playerState[12];
        stats[3] = toShort(pair);
        pair[0] = playerState[13];
        pair[1] = playerState[14];
        stats[6] = toShort(pair);
        pair[0] = playerState[15];
        pair[1] = playerState[16];
        stats[8] = toShort(pair);
        pair[0] = playerState[17];
        pair[1] = playerState[18];
        stats[9] = toShort(pair);
        pair[0] = playerState[19];
        pair[1] = playerState[20];
        stats[13] = toShort(pair);
        pair[0] = playerState[21];
        pair[1] = playerState[22];
        stats[0] = toShort(pair);
        pair[0] = playerState[23];
        pair[1] = playerState[24];
        stats[1] = toShort(pair);
        pair[0] = playerState[25];
        pair[1] = playerState[26];
        stats[7] = toShort(pair);
        pair[0] = playerState[27];
        pair[1] = playerState[28];
        ((TileMapActor) board).attack = toShort(pair);
        board.restoreState(stats);
        difficulty = readRecord(4, store)[0];
        byte[] goods = readRecord(5, store);

        // Items are appended to itemMenu.items. An equipped item in the first tier becomes
        // board.weapon and sets stepDivisor to its level times 100 (level 3 gives 300). Equipped
        // items in the next two tiers add goodsStats[kind][4] to defense.
        for (int i = 0; i < goods.length; i += 5) {
            if (goods[i] < itemMenu.tier3Max && goods[i] >= itemMenu.tier2Max) {
                GoodsItem item = new GoodsItem(goods[i], goods[i + 1]);
                if (goods[i + 2] == 1) {
                    item.equipped = true;
                    item.level = goods[i + 3];
                    item.slot = goods[i + 4];
                    board.weapon = item;
                    board.loadWeaponStats();
                    board.stepDivisor = (board.weapon.level == 4 ? 4 : board.weapon.level) * 100;
                } else {
                    item.equipped = false;
                    item.level = goods[i + 3];
                    item.slot = goods[i + 4];
                }

                itemMenu.items.addElement(item);
            } else if (goods[i] < itemMenu.tier4Max && goods[i] >= itemMenu.tier3Max) {
                GoodsItem item = new GoodsItem(goods[i], goods[i + 1]);
                if (goods[i + 2] == 1) {
                    item.equipped = true;
                    board.defense += goodsStats[item.kind][4];
                    board.secondaryWeapon = item;
                } else {
                    item.equipped = false;
                }

                itemMenu.items.addElement(item);
            } else if (goods[i] < itemMenu.tier5Max && goods[i] >= itemMenu.tier4Max) {
                GoodsItem item = new GoodsItem(goods[i], goods[i + 1]);
                if (goods[i + 2] == 1) {
                    item.equipped = true;
                    board.defense += goodsStats[item.kind][4];
                    board.sideWeapon = item;
                } else {
                    item.equipped = false;
                }

                itemMenu.items.addElement(item);
            } else {
                GoodsItem item = new GoodsItem(goods[i], goods[i + 1]);
                itemMenu.items.addElement(item);
            }
        }

        byte[] slots = readRecord(6, store);
        if (slots != null) {
            // Six bytes per row of three shorts. For example, 18 bytes give 3 rows.
            slotLevels = new short[slots.length / 6][3];
            int offset = 0;

            for (int row = 0; row < slotLevels.length; row++) {
                for (int col = 0; col < slotLevels[row].length; col++) {
                    pair[0] = slots[offset++];
                    pair[1] = slots[offset++];
                    slotLevels[row][col] = toShort(pair);
                }
            }
        }

        if (readRecord(7, store)[0] == 1) {
            musicOn = true;
        } else {
            musicOn = false;
        }

        byte[] progress = readRecord(8, store);
        itemCount = progress[0];

        if (progress[1] == 1) {
            completedFlag = true;
        } else {
            completedFlag = false;
        }

        int offset = 0;
        // The 2 header bytes count as one short. For example, 8 bytes give 3 entries.
        inputHistory = new short[progress.length / 2 - 1];

        for (int i = 0; i < inputHistory.length; i++) {
            pair[0] = progress[2 + offset++];
            pair[1] = progress[2 + offset++];
            inputHistory[i] = toShort(pair);
        }

        saveVersion = readRecord(9, store)[0];
        // The shop list built at step 40 used the shop level from before the load.
        buildShopList();
        // This read replaces the itemCount taken from record 8, so record 10 is the value that
        // wins.
        itemCount = readRecord(10, store)[0];
        loadSettings();

        try {
            store.closeRecordStore();
        } catch (RecordStoreNotOpenException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Big-endian split of a short, the inverse of toShort. For example, 300 (0x012C) becomes {1,
     * 44}.
     */
    public byte[] toBytes(short value) {
        byte[] bytes = new byte[2];
        bytes[0] = (byte) (value >> 8);
        bytes[1] = (byte) (value & 255);
        return bytes;
    }

    /**
     * The low byte is masked with 255 so that its sign does not spill into the high byte. For
     * example, bytes {-1, -2} give (-256 | 254) = -2.
     */
    public short toShort(byte[] bytes) {
        return (short) (bytes[0] << 8 | bytes[1] & 255);
    }

    public void exitApp() {
        CMidlet.instance.quit();
    }


    /**
     * Loading is spread across frames: each step runs only when introTimer equals its exact value,
     * so a skipped value skips that step. The loader is created at 10 and released and cleared at
     * 140. No step after 140 may use menuLoader.
     */
    private void updateSceneState() {
        switch (introTimer) {
            case 10:
                this.menuLoader = new ResourceLoader();

                break;
            case 20:
                if (menuLoaded) {
                    menuLoader.open("/menu");
                    backgroundSprite = new Sprite(menuLoader, 0);
                }

                break;
            case 30:
                if (menuLoaded) {
                    backgroundSprite.setImage(menuLoader.getImage(6));
                }
                break;
            case 40:
                // When menuLoaded is set, "/menu" was already loaded at step 20.
                if (!menuLoaded) {
                    menuLoader.open("/menu");
                }

                labelText = menuLoader.loadStrings(15);


                if (debugDraw) {
                    labelText[0] = labelText[0] + "            触摸说明：^在教学过程中数字,*,#等都可以直接点击触摸屏来实现";
                }

                helpText = menuLoader.loadStrings(16);
                helpLabels = menuLoader.loadStrings(17);
                currentPage = new DialogBox(0);

                // The loaded help labels are replaced by this single line.
                helpLabels = new String[1];
                helpLabels[0] = "示例发行商专业发行 ^全国客服热线：  ^000-00000000：^客户支持邮箱 ^support@publisher.example";


                break;

            case 50:
                if (background == null) {
                    background = menuLoader.getImage(7);
                }
                break;
            case 60:
                if (menuLoaded) {
                    menuLoader.open("/head");
                    backdrop = new Sprite(menuLoader, 0);
                }

                break;
            case 70:
                if (menuLoaded) {
                    backdrop.setImage(menuLoader.getImage(6));
                }
                break;
            case 80:
                // These measurements are taken after the font is available and are used as the
                // text layout unit.
                charWidth = (byte) font.charWidth('人');
                lineHeight = (byte) font.getHeight();
                break;
            case 120:
                if (menuLoaded) {
                    menuLoader.open("/menu");
                    optionsView = new Sprite(menuLoader, 32);
                }
                break;
            case 130:
                if (menuLoaded) {
                    optionsView.setImage(menuLoader.getImage(38));
                }
                break;
            case 140:
                if (menuLoaded) {
                    menuLoaded = false;
                }
                menuLoader.close();
                menuLoader = null;
                break;
        }
    }
    static boolean musicOn = false;

    private void loadLogoAndSystem() {
        ResourceLoader loader = new ResourceLoader();
        loader.open("/logo");
        this.images = new Image[4];

        // The logo is expected to hold 4 images, indices 0 to 3.
        for (int i = 0; i < 4; i++) {
            this.images[i] = loader.getImage(i);
        }

        // The same loader is reused for "/system" after its release.
        loader.close();
        this.musicTrack = 20;
        this.playMusic(this.musicTrack);
        loader.open("/system");
        backgroundSprites = new Sprite(loader, 0);
        backgroundSprites.setImage(loader.getImage(24));
        actionButtons = new Sprite(loader, 6);
        actionButtons.setImage(loader.getImage(25));
        bottomBar = new Sprite(loader, 12);
        bottomBar.setImage(loader.getImage(26));
        loader.close();
        loader.close();
    }

    /**
     * Marks the menu resources (title background, head sprite and options view) to be loaded on
     * the first loading-bar pass; updateSceneState clears the mark once they are loaded.
     */
    private void initResources() {
        menuLoaded = true;
    }


    private void loadGoodsData(ResourceLoader loader) {
        // Tables are read in their fixed file order 0 to 4. buildShopList runs only after all
        // of them are loaded.
        int index = 0;
        loader.open("/goodsValue");
        goodsStats = loader.loadShortTable(index);
        index++;
        goodsValues = loader.loadShortTable(index);
        // When the current map id is above 40, columns 0, 2 and 3 of rows 1, 2, 9 and 10 are
        // doubled. The short cast wraps any result above 32767.
        if (camera != null) {
            if (camera.currentMapId > 40) {
                goodsValues[1][0] = (short) (2 * goodsValues[1][0]);
                goodsValues[1][2] = (short) (2 * goodsValues[1][2]);
                goodsValues[1][3] = (short) (2 * goodsValues[1][3]);
                goodsValues[2][0] = (short) (2 * goodsValues[2][0]);
                goodsValues[2][2] = (short) (2 * goodsValues[2][2]);
                goodsValues[2][3] = (short) (2 * goodsValues[2][3]);
                goodsValues[9][0] = (short) (2 * goodsValues[9][0]);
                goodsValues[9][2] = (short) (2 * goodsValues[9][2]);
                goodsValues[9][3] = (short) (2 * goodsValues[9][3]);
                goodsValues[10][0] = (short) (2 * goodsValues[10][0]);
                goodsValues[10][2] = (short) (2 * goodsValues[10][2]);
                goodsValues[10][3] = (short) (2 * goodsValues[10][3]);
            }
        }

        index++;
        cropTable = loader.loadShortTable(index);
        index++;
        eventTable = loader.loadShortTable(index);
        index++;
        startGoods = loader.loadShortTable(index);
        loader.close();
        buildShopList();
    }

    private void loadMapData(ResourceLoader loader) {
        loader.open("/mapdata");
        this.fallbackLines = loader.loadStrings(185);
        this.lines = loader.loadStrings(186);
        this.itemLabels = loader.loadStrings(187);
        this.resources.close();
    }

    private void onUpdateNoop() {
    }

    /**
     * Modes not listed fall through to the two calls after the switch. Those calls run on every
     * update whatever the mode.
     */
    private void updateCurrentState() {
        switch (board.kind) {
            case 0:
                this.handleIdleRightKeys();
                break;
            case 1:
                this.handleIdleLeftKeys();
                break;
            case 2:
                this.handleMoveKeys();
                break;
            case 3:
                this.handleActionKeys();
                break;
            case 6:
                this.handleDirectionalKeys();
                break;
            case 7:
                this.handleDirectionalKeysAlt();
                break;
            case 10:
                this.handleLeftPress();
                break;
            case 11:
                this.handleRightPress();
                break;
            case 14:
                this.handleUpPress();
                break;
            case 15:
                this.handleDownPress();
                break;
            case 16:
                this.handleFirePress();
                break;
            case 17:
                this.handleFireAlt();
                break;
            case 18:
                this.handleSelectKeys();
                break;
            case 19:
                this.handleSelectKeysAlt();
                break;
            case 22:
                this.handleFireA();
                break;
            case 23:
                this.handleFireB();
                break;
            case 24:
                this.handleFireC();
                break;
            case 25:
                this.handleFireD();
                break;
            case 26:
                this.handleFireE();
                break;
            case 27:
                this.handleFireF();
                break;
            case 28:
                this.handleFireG();
                break;
            case 29:
                this.handleFireH();
                break;
            case 50:
                this.handleStartKeys();
                break;
            case 51:
                this.handleSoftKeys();
                break;
            case 52:
                this.handleSoftKeysAlt();
                break;
            case 53:
                this.handleBackKeys();
                break;
            case 54:
                this.handleConfirmAlt();
                break;
            case 55:
                this.handleExitKeys();
                break;
            case 56:
                this.handleCancelKeys();
                break;
            case 57:
                this.handleConfirmKeys();
                break;
            case 58:
                this.handleGameplayInput();
                break;
            case 62:
                this.handleLongPress();
                break;
            case 63:
                this.handleMenuKeys();
        }

        this.handleMainMenuInput();
        this.updateCamera();
    }

    private void buildPaintBuffer() {
        Graphics graphics = this.backBuffer.getGraphics();
        camera.paint(graphics);
        this.paintEntities(graphics);


        // The player is drawn after the map and entities so it appears over them, and the HUD
        // sprites are drawn last on top.
        board.drawPlayer(graphics, skillRow);

        backgroundSprites.drawFrame(screenWidth / 2, screenHeight, 17, 0, graphics);
        backgroundSprites.drawFrame(0, 0, 1, 0, graphics);
        // The clip is reset so that no clip left by the earlier draws cuts into the bars. Bar
        // widths come straight from the ratio getters, in pixels.
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(145, 22, 0);
        graphics.fillRect(63, 4, board.getHealthRatio(), 4);
        graphics.setColor(96, 112, 153);
        graphics.fillRect(63, 13, board.getManaRatio(), 4);
        graphics.setColor(207, 192, 33);
        graphics.fillRect(22, 37, board.getEnergyRatio(), 4);

    }

    private void renderOverlay(Graphics graphics) {
    }
    private static int dialogDy = -7;

    /**
     * Canvas that routes key masks and touch regions to the handler for the current screen. In each
     * handler the first matching branch wins.
     */

  /**
   * Paints an 8 by 8 grid of 24-wide tiles (192 square) around the screen centre, clipped to 170
   * by 192. With screenWidth 240 the clip spans x 36 to 206. Nothing is drawn while
   * GameCanvas.verifyString18().
   */
  private void drawTiledBackgroundLarge(Graphics graphics){
    Object o = null;
    if (GameCanvas.verifyString18())
      return;

    // 画背景tileImage
    graphics.setClip(screenWidth / 2 - 84, screenHeight / 2 - 85, 170, 192);
    for (int iX = 0; iX < 8; iX++) {
      for (int iY = 0; iY < 8; iY++)
        graphics.drawImage(tileImage, screenWidth / 2 - 84 + iX * 24, screenHeight
            / 2 - 85 + iY * 24, 0);
    }
  }

  /**
   * Same grid 3 higher, clipped to 170 by 180, with actionButtons frame 60 drawn at the centre
   * inside that clip. Nothing is drawn while GameCanvas.verifyString18().
   */
  private void drawTiledBackgroundCentered(Graphics graphics) {
    Object o = null;
    if (GameCanvas.verifyString18())
      return;
    graphics.setClip(screenWidth / 2 - 84, screenHeight / 2 - 88, 170, 180);
    for (int iX = 0; iX < 8; iX++) {
      for (int iY = 0; iY < 8; iY++)
        graphics.drawImage(tileImage, screenWidth / 2 - 84 + iX * 24, screenHeight
            / 2 - 88 + iY * 24, 0);
    }
    actionButtons.drawFrame(screenWidth / 2, screenHeight / 2, 60, 0, graphics);
  }

  /**
   * The first two branches use held checks, and state 52 blocks both of their transitions. Opening
   * state 101 paints the large tiled background into backBuffer first.
   */
  private void handleMainMenuInput() {
    if ((isKeyHeld(32768)) || (hitTestButton(null, 3))) {
      if (super.state != playState) {
        buildPaintBuffer();
        drawTiledBackgroundLarge(this.backBuffer.getGraphics());
        super.state = 101;
      }
    } else if ((isKeyPressed(65536)) || (hitTestButton(null, 4))) {
      if (super.state != playState) {
        camera.setCameraX(camera.roomX);
        camera.setCameraY((short) (camera.roomY + 15));
        super.state = 100;
      }
    } else if ((isKeyPressed(128)) || (hitTestButton(null, 9))) {
      board.reloadWeapon();
    }
  }

  private void handleSubMenuInput() {
    // In the confirmation, confirm goes to state 50 and resets the row to 0; cancel only closes
    // it.
    if (this.inSubMenu) {
      if ((isKeyPressed(49184)) || (hitTestButton(null, 17))) {
        changeState(50);
        this.subMenuRow = 0;
        this.inSubMenu = false;
      } else if ((isKeyPressed(65536)) || (hitTestButton(null, 18))) {
        this.inSubMenu = false;
      }
    } else {
      // subMenuRow cycles through 0..subMenuLastRow and wraps in both directions.
      if (isKeyPressed(1028)) {
        this.subMenuRow = ((byte) (this.subMenuRow - 1));
        if (this.subMenuRow < 0) {
          this.subMenuRow = this.subMenuLastRow;
        }
      } else if ((isKeyPressed(4112)) || (isKeyPressed(8256))) {
      } else if (isKeyPressed(2304)) {
        this.subMenuRow = ((byte) (this.subMenuRow + 1));
        if (this.subMenuRow > this.subMenuLastRow) {
          this.subMenuRow = 0;
        }
      } else if ((isKeyPressed(49184)) || (hitTestButton(null, 3))) {
        // Row 0 goes to state 102 with the centred background, 1 filters items for 110, 2 shows
        // labelText[0] in 106, 3 takes the options snapshot for 109, and 4 opens the confirmation.
        switch (this.subMenuRow) {
        case 4:
          this.inSubMenu = true;
          break;

        case 3:
          backupOptionValues();
          changeState(109);
          break;

        case 1:
          filterItems();
          changeState(110);
          break;

        case 2:
          changeState(106);
          this.currentPage.setText(this.labelText[0], 165, 180, font);
          break;

        case 0:
          changeState(102);
          buildPaintBuffer();
          drawTiledBackgroundCentered(this.backBuffer.getGraphics());
          break;
        }
      } else if ((isKeyPressed(65536)) || (hitTestButton(null, 4))) {
        this.subMenuRow = 0;
        changeState(256);
      }

      // Touch regions 12 to 16 run rows 0 to 4 directly. They are checked after the key branch, so
      // both can act in one call.
      if (hitTestButton(null, 12)) {
        changeState(102);
        buildPaintBuffer();
        drawTiledBackgroundCentered(this.backBuffer.getGraphics());
      } else if (hitTestButton(null, 13)) {
        filterItems();
        changeState(110);
      } else if (hitTestButton(null, 14)) {
        changeState(106);
        this.currentPage.setText(this.labelText[0], 165, 180, font);
      } else if (hitTestButton(null, 15)) {
        backupOptionValues();
        changeState(109);
      } else if (hitTestButton(null, 16))
        this.inSubMenu = true;
    }
  }

  /**
   * Snapshot for cancel in the options screen: index 0 is autoFire, 1 is reinforceEnabled and 2 is
   * effectsOn. It must be taken before state 109 is entered.
   */
  private void backupOptionValues() {
    this.savedOptions[0] = board.autoFire;
    this.savedOptions[1] = board.reinforceEnabled;
    this.savedOptions[2] = effectsOn;
  }

  /**
   * With menuOpen the keys scroll currentPage. Otherwise they step camera.cameraY and
   * cameraX, each kept within 0..60.
   */
  private void handleMapViewInput() {
    if (this.menuOpen) {
      if (isKeyPressed(1028))
        this.currentPage.scroll(false);
      else if (isKeyPressed(2304))
        this.currentPage.scroll(true);
      else if (isKeyPressed(65536))
        this.menuOpen = false;
    } else if (isKeyPressed(1028)) {
      if (camera.cameraY > 0) {
        camera.cameraY = ((short) (camera.cameraY - 1));
      }
    } else if (isKeyPressed(4112)) {
      if (camera.cameraX > 0) {
        camera.cameraX = ((short) (camera.cameraX - 1));
      }
    } else if (isKeyPressed(8256)) {
      if (camera.cameraX < 60) {
        camera.cameraX = ((short) (camera.cameraX + 1));
      }
    } else if (isKeyPressed(2304)) {
      if (camera.cameraY < 60) {
        camera.cameraY = ((short) (camera.cameraY + 1));
      }
    } else if ((isKeyPressed(65536)) || (hitTestButton(GameCanvas.menuLabels[1], 1))) {
      changeState(256);
    } else if ((!isKeyPressed(32768)) && (hitTestButton("任务", 0))) {
    }
  }

  private void handleSelectionInput() {
    switch (this.currentTab) {
    case 0: 
      if (!itemMenu.dirty) {
        if (dialogType == 0) {
          if (isKeyPressed(4112)) {
            this.barOffset = ((byte) -this.charWidth);
            itemMenu.baseHeight = itemMenu.panelHeight;
            itemMenu.cursor = 0;
            if (this.currentTab > 0)
              this.currentTab = ((byte) (this.currentTab - 1));
            else
              this.currentTab = 3;
          }
          else if (isKeyPressed(8256)) {
            this.barOffset = ((byte) -this.charWidth);
            itemMenu.baseHeight = itemMenu.panelHeight;
            itemMenu.cursor = 0;
            if (this.currentTab < 3) {
              this.currentTab = ((byte) (this.currentTab + 1));
              // Entering tab 1 from tab 0 re-derives selectedTab from
              // goodsStats[board.weapon.kind][3]. Values 2, 5, 0 and 1 give tabs 0 to 3; any
              // other value keeps the previous selectedTab.
              if (goodsStats[board.weapon.kind][3] == 2)
                this.selectedTab = 0;
              else if (goodsStats[board.weapon.kind][3] == 5)
                this.selectedTab = 1;
              else if (goodsStats[board.weapon.kind][3] == 0)
                this.selectedTab = 2;
              else if (goodsStats[board.weapon.kind][3] == 1)
                this.selectedTab = 3;
            }
            else {
              this.currentTab = 0;
            }
          } else if (isKeyPressed(1028)) {
            // The view offset baseHeight moves in steps of 25 and stays at panelHeight,
            // panelHeight + 25 or panelHeight + 50.
            if (itemMenu.baseHeight > itemMenu.panelHeight) {
              itemMenu.baseHeight -= 25;
            }
            if (itemMenu.cursor > 0) {
              itemMenu.cursor = ((byte) (itemMenu.cursor - 1));
              this.barOffset = ((byte) -this.charWidth);
            } else {
              // Wrapping to the last item also moves the view to its lowest position, panelHeight
              // + 50.
              itemMenu.cursor = ((byte) (itemMenu.items.size() - 1));
              itemMenu.baseHeight = itemMenu.panelHeight + 50;
            }
          } else if (isKeyPressed(2304)) {
            if (itemMenu.cursor < itemMenu.items.size() - 1) {
              itemMenu.cursor = ((byte) (itemMenu.cursor + 1));
              this.barOffset = ((byte) -this.charWidth);
            } else {
              itemMenu.cursor = 0;
              itemMenu.baseHeight = itemMenu.panelHeight;
            }
            // This leaves the switch without scrolling once the view is at its lowest position or
            // the cursor has wrapped to 0. handleKeyAction(4) still runs.
            if ((itemMenu.baseHeight >= itemMenu.panelHeight + 50) || (itemMenu.cursor <= 0))
              break;
            itemMenu.baseHeight += 25;
          }
          else if ((isKeyPressed(49184)) || (hitTestButton(null, 3))) {
            // A cursor at or past the end of the list opens no action menu.
            if (itemMenu.cursor >= itemMenu.items.size()) {
              break;
            }
            if (!itemMenu.dirty)
              itemMenu.dirty = true;
            // The action menu opens on entry 0 for item type 1 and on entry 1 otherwise.
            if (itemMenu.itemCategory(itemMenu.cursor) == 1)
              itemMenu.scrollPos = 0;
            else
              itemMenu.scrollPos = 1;
          } else if ((isKeyPressed(65536)) || (hitTestButton(null, 4))) {
            buildPaintBuffer();
            drawTiledBackgroundLarge(this.backBuffer.getGraphics());
            changeState(101);
            itemMenu.cursor = 0;
            itemMenu.baseHeight = itemMenu.panelHeight;
            this.barOffset = ((byte) -this.charWidth);
          }
        } else if (dialogType == 1) {
          // This counts frames while dialog type 1 is shown. Confirm clears dialogType and returns
          // to the list.
          this.frameCounter += 1;
          if ((isKeyPressed(49184)) || (hitTestButton(null, 3))) {
            dialogType = 0;
          }
        } else if ((dialogType == 2) &&
          ((isKeyPressed(49184)) || (hitTestButton(null, 3)))) {
          dialogType = 0;
        }
      } else if (!itemMenu.scrolling) {
        if (isKeyPressed(1028)) {
          // Entries that are board.weapon, board.secondaryWeapon or board.sideWeapon have a fixed
          // action. The key is ignored and handleKeyAction(4) is skipped.
          if ((itemMenu.items.elementAt(itemMenu.cursor) != board.weapon) && (itemMenu.items.elementAt(itemMenu.cursor) != board.secondaryWeapon)) {
            if (itemMenu.items.elementAt(itemMenu.cursor) == board.sideWeapon)
              return;
            itemMenu.scrollPos -= 1;
            if (itemMenu.scrollPos < 0)
              itemMenu.scrollPos = 2;
            // Entries cycle through 0..2 with wrap; type 1 items skip entry 1 and type 2 items
            // skip entry 0. For example, moving up from 2 on a type 1 item lands on 0.
            if ((itemMenu.itemCategory(itemMenu.cursor) == 1) && (itemMenu.scrollPos == 1))
              itemMenu.scrollPos = 0;
            else if ((itemMenu.itemCategory(itemMenu.cursor) == 2) && 
              (itemMenu.scrollPos == 0))
              itemMenu.scrollPos = 2;
          } else {
            return;
          }
        } else if (isKeyPressed(2304)) {
          if ((itemMenu.items.elementAt(itemMenu.cursor) != board.weapon) && (itemMenu.items.elementAt(itemMenu.cursor) != board.secondaryWeapon)) {
            if (itemMenu.items.elementAt(itemMenu.cursor) == board.sideWeapon)
              return;
            itemMenu.scrollPos += 1;
            if (itemMenu.scrollPos > 2)
              itemMenu.scrollPos = 0;
            // This mirrors the upward step: type 1 items go from 0 over 1 to 2, and type 2 items
            // wrap from 2 past 0 to 1.
            if ((itemMenu.itemCategory(itemMenu.cursor) == 1) && 
              (itemMenu.scrollPos == 1))
              itemMenu.scrollPos = 2;
            else if ((itemMenu.itemCategory(itemMenu.cursor) == 2) && 
              (itemMenu.scrollPos == 0))
              itemMenu.scrollPos = 1;
          } else {
            return;
          }
        } else if ((isKeyPressed(49184)) || (hitTestButton(null, 3))) {
          // Entries 0 and 1 both call useItem and close the menu. Entry 2 opens the drop prompt
          // handled in the scrolling branch below.
          switch (itemMenu.scrollPos) {
          case 0:
          case 1:
            // When useItem returns true and the cursor is past the first row, the cursor and the
            // view each move up one step.
            if ((itemMenu.useItem(itemMenu.cursor, board)) && 
              (itemMenu.cursor > 0)) {
              itemMenu.cursor = ((byte) (itemMenu.cursor - 1));
              if (itemMenu.baseHeight > itemMenu.panelHeight)
                itemMenu.baseHeight -= 25;
            }
            itemMenu.dirty = false;
            itemMenu.scrolling = false;
            break;
          case 2:
            itemMenu.scrolling = true;
            break;
          }
          clampCursor();
        }
        else if ((isKeyPressed(65536)) || (hitTestButton(null, 4))) {
          itemMenu.dirty = false;
        }
      } else if ((isKeyPressed(49184)) || (hitTestButton(null, 17))) {
        // After a drop, a cursor that now equals the item count moves up one. The view moves up
        // only when that cursor was 1 or 2.
        itemMenu.removeItem(itemMenu.cursor);
        if (itemMenu.cursor == itemMenu.items.size()) {
          if ((itemMenu.cursor > 0) && (itemMenu.cursor < 3)) {
            itemMenu.baseHeight -= 25;
          }
          if (itemMenu.cursor > 0) {
            itemMenu.cursor = ((byte) (itemMenu.cursor - 1));
          }
        }
        // Clearing both flags leaves the drop prompt and the
        // action menu together.
        itemMenu.dirty = false;
        itemMenu.scrolling = false;
        clampCursor();
      } else if ((isKeyPressed(65536)) || (hitTestButton(null, 18))) {
        itemMenu.dirty = false;
        itemMenu.scrolling = false;
      }
      break;

    case 1:
      if (isKeyPressed(4112)) {
        this.barOffset = ((byte) -this.charWidth);
        itemMenu.baseHeight = itemMenu.panelHeight;
        // The tab 1 cursor selectedCase is clamped to 0..3 without wrapping, unlike the item list.
        itemMenu.selectedCase = 0;
        if (this.currentTab > 0)
          this.currentTab = ((byte) (this.currentTab - 1));
        else
          this.currentTab = 3;
      } else if (isKeyPressed(8256)) {
        this.barOffset = ((byte) -this.charWidth);
        itemMenu.baseHeight = itemMenu.panelHeight;
        itemMenu.selectedCase = 0;
        if (this.currentTab < 3)
          this.currentTab = ((byte) (this.currentTab + 1));
        else
          this.currentTab = 0;
      } else if (isKeyPressed(1028)) {
        this.barOffset = ((byte) -this.charWidth);
        if (itemMenu.selectedCase > 0) {
          itemMenu.selectedCase = ((byte) (itemMenu.selectedCase - 1));
        }
        if (itemMenu.baseHeight > itemMenu.panelHeight) {
          itemMenu.baseHeight -= 25;
        }
      } else if (isKeyPressed(2304)) {
        this.barOffset = ((byte) -this.charWidth);
        if (itemMenu.selectedCase < 3) {
          itemMenu.selectedCase = ((byte) (itemMenu.selectedCase + 1));
        }
        if ((itemMenu.baseHeight < itemMenu.panelHeight + 50) && (itemMenu.selectedCase > 0))
        {
          itemMenu.baseHeight += 25;
        }
      } else if (isKeyPressed(49184)) {
      } else if ((isKeyPressed(65536)) || (hitTestButton(null, 4))) {
        this.currentTab = 0;
        buildPaintBuffer();
        drawTiledBackgroundLarge(this.backBuffer.getGraphics());
        changeState(101);
      }
      break;

    case 2:
      if (isKeyPressed(4112)) {
        if (this.currentTab > 0) {
          this.currentTab = ((byte) (this.currentTab - 1));
          // This is the same mapping used when moving right from tab 0, so selectedTab is
          // refreshed whichever side tab 1 is entered from.
          if (goodsStats[board.weapon.kind][3] == 2)
            this.selectedTab = 0;
          else if (goodsStats[board.weapon.kind][3] == 5)
            this.selectedTab = 1;
          else if (goodsStats[board.weapon.kind][3] == 0)
            this.selectedTab = 2;
          else if (goodsStats[board.weapon.kind][3] == 1)
            this.selectedTab = 3;
        }
        else
        {
          this.currentTab = 3;
        }
      }
      else if (isKeyPressed(8256)) {
        if (this.currentTab < 3) {
          this.currentTab = ((byte) (this.currentTab + 1));
        } else {
          this.currentTab = 0;
        }
      }
      else if ((isKeyPressed(1028)) || (isKeyPressed(2304)) || (isKeyPressed(49184))) {
      }
      else if ((isKeyPressed(65536)) || (hitTestButton(null, 4))) {
        this.currentTab = 0;
        buildPaintBuffer();
        drawTiledBackgroundLarge(this.backBuffer.getGraphics());
        changeState(101);
      }
      break;

    case 3:
      // While fired is false, this tab lists story entries. Once fired is set, masks 1028 and 2304
      // scroll the opened page and cancel returns to the list.
      if (!this.fired) {
        if (isKeyPressed(4112)) {
          this.barOffset = ((byte) -this.charWidth);
          itemMenu.baseHeight = itemMenu.panelHeight;
          if (this.currentTab > 0)
            this.currentTab = ((byte) (this.currentTab - 1));
          else
            this.currentTab = 3;
          // Switching tabs resets the story cursor itemIndex to 0.
          itemIndex = 0;
        }
        else if (isKeyPressed(8256)) {
          this.barOffset = ((byte) -this.charWidth);
          itemMenu.baseHeight = itemMenu.panelHeight;
          if (this.currentTab < 3)
            this.currentTab = ((byte) (this.currentTab + 1));
          else
            this.currentTab = 0;
          itemIndex = 0;
        }
        else if (isKeyPressed(1028)) {
          // Navigation is gated on itemCount, but itemIndex wraps over inputHistory.length.
          if (itemCount > 0) {
            if (itemMenu.baseHeight > itemMenu.panelHeight) {
              itemMenu.baseHeight -= 25;
            }
            if (itemIndex > 0) {
              itemIndex = ((byte) (itemIndex - 1));
              this.barOffset = ((byte) -this.charWidth);
            } else {
              itemIndex = ((byte) (inputHistory.length - 1));
              // The view drops 25 for each extra entry, capped at panelHeight + 100. A length of 3
              // gives +50, a length of 5 or more gives +100, and a length of 1 leaves baseHeight
              // unchanged.
              if (inputHistory.length == 2)
                itemMenu.baseHeight = itemMenu.panelHeight + 25;
              else if (inputHistory.length == 3)
                itemMenu.baseHeight = itemMenu.panelHeight + 50;
              else if (inputHistory.length == 4)
                itemMenu.baseHeight = itemMenu.panelHeight + 75;
              else if (inputHistory.length >= 5)
                itemMenu.baseHeight = itemMenu.panelHeight + 100;
            }
          }
        }
        else if (isKeyPressed(2304)) {
          if (itemCount > 0) {
            if (itemIndex < inputHistory.length - 1) {
              itemIndex = ((byte) (itemIndex + 1));
              this.barOffset = ((byte) -this.charWidth);
            } else {
              itemIndex = 0;
              itemMenu.baseHeight = itemMenu.panelHeight;
            }
            if ((itemMenu.baseHeight < itemMenu.panelHeight + 100) && (itemIndex > 0))
            {
              itemMenu.baseHeight += 25;
            }
          }
        }
        else if ((isKeyPressed(49184)) || (hitTestButton(null, 3))) {
          if (itemCount > 0) {
            this.fired = true;
            this.currentPage.setText(GameCanvas.storyTexts[itemIndex], 136, 80, font);
          }
        }
        else if ((isKeyPressed(65536)) || (hitTestButton(null, 4))) {
          if (this.fired) {
            this.fired = false;
          }
          else
          {
            this.currentTab = 0;
            buildPaintBuffer();
            drawTiledBackgroundLarge(this.backBuffer.getGraphics());
            changeState(101);
          }
        }
      }
      else if (isKeyPressed(1028)) {
        this.currentPage.scroll(false);
      }
      else if (isKeyPressed(2304)) {
        this.currentPage.scroll(true);
      }
      else if ((isKeyPressed(65536)) || (hitTestButton(null, 4)))
        this.fired = false;
      break;

    default:
      break;
    }
    // This runs after every tab's handling, including branches that leave the switch with break.
    // Only the return statements in the action menu skip it.
    handleKeyAction(4);
  }

  /**
   * Masks 1024 and 2048 scroll the page, and mask 114720 or touch region 4 returns to state 101.
   * Any other input goes to handleKeyAction(1).
   */
  private void handleScrollInput() {
    if (isKeyPressed(1024))
      this.currentPage.scroll(false);
    else if (isKeyPressed(2048))
      this.currentPage.scroll(true);
    else if ((isKeyPressed(114720)) || (hitTestButton(null, 4)))
      changeState(101);
    else
      handleKeyAction(1);
  }

  /**
   * Options screen. Toggles change board and effectsOn at once. Cancel restores the snapshot taken
   * by backupOptionValues, which the sub-menu calls before entering state 109.
   */
  private void applyOptionValues()
  {
    int maxOption = 2;

    // Without allowSpecial the cursor covers only rows 0 and 1, so effectsOn cannot be toggled
    // here.
    if (!allowSpecial) {
      maxOption = 1;
    }
    if (isKeyPressed(1028)) {
      if (this.optionsRow > 0)
        this.optionsRow = ((byte) (this.optionsRow - 1));
      else
        this.optionsRow = ((byte)maxOption);
    }
    else if (isKeyPressed(2304)) {
      if (this.optionsRow < maxOption) {
        this.optionsRow = ((byte) (this.optionsRow + 1));
      } else {
        this.optionsRow = 0;
      }
    } else if ((isKeyPressed(12368))) {
      switch (this.optionsRow) {
      case 0:
        board.autoFire = (!board.autoFire);
        break;
      case 1:
        board.reinforceEnabled = (!board.reinforceEnabled);
        break;
      case 2:
        effectsOn = (!effectsOn);
      }
    } else if ((isKeyPressed(49184)) || (hitTestButton(null, 3))) {
      // Confirm applies effectsOn to the music. An existing musicPlayer is started or stopped;
      // without one, playMusic(musicTrack) is called before starting musicPlayer. A MediaException
      // is only printed, and the state still changes to 101.
      if (effectsOn) {
        if (this.musicPlayer != null) {
          try {
            this.musicPlayer.start();
          } catch (MediaException e) {
            e.printStackTrace();
          }
        } else {
          playMusic(this.musicTrack);
          try {
            this.musicPlayer.start();
          } catch (MediaException e) {
            e.printStackTrace();
          }
        }
      } else if (this.musicPlayer != null) {
        try {
          this.musicPlayer.stop();
        } catch (MediaException e) {
          e.printStackTrace();
        }
      }
      changeState(101);
    } else if ((isKeyPressed(65536)) || (hitTestButton(null, 4))) {
      board.autoFire = this.savedOptions[0];
      board.reinforceEnabled = this.savedOptions[1];
      effectsOn = this.savedOptions[2];
      changeState(101);
    } else {
      handleKeyAction(0);
    }
  }

  private void handleOptionsMenuInput()
  {
    int xor = 2;
    int lastRow = 3;
    // Up wraps from 0 to 3. Down past 2 also lands on 3, so row 3 is left only by moving up.
    if (isKeyPressed(1028)) {
      this.shopMenuRow = ((byte) (this.shopMenuRow - 1));
      if (this.shopMenuRow < 0) {
        this.shopMenuRow = ((byte)lastRow);
      }
    } else if (isKeyPressed(2304)) {
      this.shopMenuRow = ((byte) (this.shopMenuRow + 1));
      if (this.shopMenuRow > 2) {
        this.shopMenuRow = ((byte)lastRow);
      }
    }
    else if ((isKeyPressed(49184)) || (hitTestButton(null, 3))) {
      switch (this.shopMenuRow)
      {
      case 3:
        // Row 3 calls setStage(8) only while confirmed is false.
        if (!confirmed)
          setStage(8);
        break;
      case 0:
        changeState(107);
        break;
      case 1: 
        changeState(108);
        break;
      case 2:
        changeState(2);
      }

    }
    else if ((isKeyPressed(65536)) || (hitTestButton(null, 4))) {
      changeState(256);
      // Cancel leaves through state 256 and resets the cursor to row 0.
      this.shopMenuRow = 0;
    }
    else if (hitTestButton(null, 19)) {
      changeState(107);
    }
    else if (hitTestButton(null, 20)) {
      changeState(108);
    } else if (hitTestButton(null, 21)) {
      changeState(2);
    }
  }

  private void updateFrame() {
    handleInput();
  }

  //输入部分，处理用户输入
  private void handleGameplayInput() {
    Object o = null;
    // Check order sets priority. Masks 1, 128, 512, 262144 and 131072 keep the current state, and
    // input matching none of the listed checks sets state 66.
    if (GameCanvas.verifyString18())
      return;
    if (isKeyPressed(1)) {
      return;
    }
    if ((isKeyPressed(2)) || (hitTestButton(null, 10))) {
      board.setState((byte) 14);
    } else if (isKeyPressed(1028)) {
      board.setState((byte) 14);
    } else if ((isKeyPressed(8)) || (hitTestButton(null, 11))) {
      board.setFacing(true);
      board.setState((byte) 15);
    } else if (isKeyHeld(16416)) {
      board.setState((byte) 18);
    } else if (isKeyPressed(8256)) {
      board.setFacing(true);
      board.stepX();
      board.setState((byte) 9);
    } else if (isKeyHeld(4112)) {
      board.stepX();
    } else if (isKeyPressed(128)) {
      return;
    } else if (isKeyHeld(2304)) {
      board.setState((byte) 62);
    } else if ((isKeyPressed(512)) || (isKeyPressed(262144))) {
      return;
    } else if (isKeyPressed(131072)) {
      return;
    } else {
      board.setState((byte) 66);
    }
  }

  /**
   * Holding mask 4112 steps; holding 8256 faces right before stepping. handleFireC,
   * E and G behave the same.
   */
  private void handleFireA() {
    if (isKeyHeld(4112))
      board.stepX();
    else if (isKeyHeld(8256)) {
      board.setFacing(true);
      board.stepX();
    }
  }

  /**
   * Holding mask 4112 steps and then faces left; holding 8256 only steps. handleFireD, F
   * and H behave the same.
   */
  private void handleFireB() {
    if (isKeyHeld(4112)) {
      board.stepX();
      board.setFacing(false);
    }
    else if (isKeyHeld(8256)) {
      board.stepX();
    }
  }

  private void handleFireC() {
    if (isKeyHeld(4112))
      board.stepX();
    else if (isKeyHeld(8256)) {
      board.setFacing(true);
      board.stepX();
    }
  }

  private void handleFireD() {
    if (isKeyHeld(4112)) {
      board.stepX();
      board.setFacing(false);
    }
    else if (isKeyHeld(8256)) {
      board.stepX();
    }
  }

  private void handleFireE() {
    if (isKeyHeld(4112))
      board.stepX();
    else if (isKeyHeld(8256)) {
      board.setFacing(true);
      board.stepX();
    }
  }

  private void handleFireF() {
    if (isKeyHeld(4112)) {
      board.stepX();
      board.setFacing(false);
    }
    else if (isKeyHeld(8256)) {
      board.stepX();
    }
  }

  private void handleFireG() {
    if (isKeyHeld(4112))
      board.stepX();
    else if (isKeyHeld(8256)) {
      board.setFacing(true);
      board.stepX();
    }
  }

  private void handleFireH() {
    if (isKeyHeld(4112)) {
      board.stepX();
      board.setFacing(false);
    }
    else if (isKeyHeld(8256)) {
      board.stepX();
    }
  }

    /**
     * Draws the board and camera view into backBuffer and turns the keys into the board's next state.
     * The handlers come in mirrored pairs that share a key order but set the other state of each pair
     * (14/15, 6/7, 18/19, 10/11, 62/63) and change facing on different branches.
     */
    private static final byte INPUT_SCAN_DELAY = 50;
    private static boolean musicAllowed = true;
    private static boolean smoothScrolling = false;
    private int[][] animTileOffsets;
    private static int savedState = 0;
    private static int menuIndex = 0;

    /**
     * Everything goes into backBuffer, not the screen. Each call paints over the previous ones, so
     * the map goes first and backgroundSprites, drawn last, covers all the others.
     */
    private void render() {
        Graphics graphics = this.backBuffer.getGraphics();
        camera.paint(graphics);
        paintProjectiles(graphics);
        paintTexts(graphics);
        paintEntities(graphics);
        board.drawPlayer(graphics, skillRow);
        paintEffects(graphics);
        this.backgroundSprites.drawFrame(screenWidth / 2, screenHeight, 17, 0, graphics);
    }

    private void drawStatusBars() {
        // Draws the three status bars; each length comes from the board.
        graphics.setColor(222, 134, 47);
        // Each bar starts at a fixed x and grows right by its ratio. A health ratio of 40 draws
        // row 5 from x 63 to x 103.
        graphics.drawLine(63, 5, board.getHealthRatio() + 63, 5);
        graphics.setColor(93, 173, 228);
        graphics.drawLine(63, 14, board.getManaRatio() + 63, 14);
        graphics.setColor(252, 250, 117);
        // The energy bar starts further left, at x 22, on row 38.
        graphics.drawLine(22, 38, board.getEnergyRatio() + 22, 38);
    }

    // Per-state key handlers: each maps the pressed keys to the board's next state.
    private void handleIdleLeftKeys() {
        if (isKeyPressed(1) || hitTestButton(null, 7)) {
            if(board.weapon.level >= 3)
                useSkillSlot2();
        } else if (isKeyPressed(2) || hitTestButton(null, 10)) {
            board.setState((byte) 14);
        } else if (isKeyPressed(1028)) {
            board.setState((byte) 6);
        } else if (isKeyPressed(8) || hitTestButton(null, 11)) {
            board.setFacing(true);
            board.setState((byte) 15);
        } else if (isKeyHeld(16416)) {
            // Near the merchant this key refills health and mana only if confirmed is set. It
            // then switches to state 105 and redraws, and the return skips the combo and state
            // change below.
            if (nearMerchant) {
                if (confirmed) {
                    board.health = board.maxHealth;
                    board.mana = board.maxMana;
                }
                changeState(105);
                render();
                return;
            }
            board.setComboActive(true);
            board.setState((byte) 18);
        } else if (isKeyHeld(4112)) {
            board.stepX();
            board.setState((byte) 2);
        } else if (isKeyHeld(8256)) {
            board.setFacing(true);
            board.stepX();
            board.setState((byte) 3);
        } else if (!isKeyPressed(128)) {
            // 2304 toggles guarding. Turning it on sets state 62; turning it off sets state 10.
            if (isKeyHeld(2304)) {
                if (board.isGuarding()) {
                    board.setGuarding(false);
                    board.setState((byte) 10);
                    // On leaving guard with a kind-two tile, the board moves 16 units down. The
                    // short cast wraps if worldY + 16 passes 32767.
                    if (board.hasKindTwoTile())
                        board.setWorldY((short)(board.worldY + 16));
                } else {
                    board.setGuarding(true);
                    board.setState((byte) 62);
                }
            } else if (isKeyPressed(512) || hitTestButton(null, 5)) {
                if (board.weapon.level >= 1)
                    useSkillSlot0();
            } else if (isKeyPressed(262144) || hitTestButton(null, 6)) {
                if (board.weapon.level >= 2)
                    useSkillSlot1();
            } else if ((isKeyPressed(131072) || hitTestButton(null, 8)) && board.weapon.level == 4) {
                useSkillSlot3();
            }
        }
    }

    private void handleIdleRightKeys() {
        if (isKeyPressed(1) || hitTestButton(null, 7)) {
            if(board.weapon.level >= 3)
                useSkillSlot2();
        } else if (isKeyPressed(2) || hitTestButton(null, 10)) {
            board.setFacing(false);
            board.setState((byte) 14);
        } else if (isKeyPressed(1028)) {
            board.setState((byte) 7);
        } else if (isKeyPressed(8) || hitTestButton(null, 11)) {
            board.stepX();
            board.setState((byte) 15);
        } else if (isKeyHeld(4112)) {
            board.setFacing(false);
            board.stepX();
            board.setState((byte) 2);
        } else if (isKeyHeld(16416)) {
            if (nearMerchant) {
                if (confirmed) {
                    board.health = board.maxHealth;
                    board.mana = board.maxMana;
                }
                changeState(105);
                render();
                return;
            }
            board.setComboActive(true);
            board.setState((byte) 19);
        } else if (isKeyHeld(8256)) {
            board.stepX();
            board.setState((byte) 3);
        } else if (!isKeyPressed(128)) {
            if (isKeyHeld(2304)) {
                if (board.isGuarding()) {
                    board.setGuarding(false);
                    // Same rule as handleIdleLeftKeys, with state 11 in place of 10 and 63 in place of
                    // 62.
                    board.setState((byte) 11);
                    if (board.hasKindTwoTile())
                        board.setWorldY((short)(board.worldY + 16));
                } else {
                    board.setGuarding(true);
                    board.setState((byte) 63);
                }
            } else if (isKeyPressed(512) || hitTestButton(null, 5)) {
                if (board.weapon.level >= 1)
                    useSkillSlot0();
            } else if (isKeyPressed(262144) || hitTestButton(null, 6)) {
                if (board.weapon.level >= 2)
                    useSkillSlot1();
            } else if ((isKeyPressed(131072) || hitTestButton(null, 8)) && board.weapon.level == 4) {
                useSkillSlot3();
            }
        }
    }

    /**
     * The return to state 1 happens only when 2304 is not down, so holding it keeps the current
     * state.
     */
    private void handleLongPress() {
        if (isKeyPressed(4112)) {
            board.stepX();
            board.setState((byte) 2);
        } else if (isKeyPressed(8256)) {
            board.setFacing(true);
            board.stepX();
            board.setState((byte) 3);
        } else if (!isKeyHeld(2304)) {
            board.setState((byte) 1);
        }
    }

    /**
     * Same as handleLongPress, but it falls back to state 0 and faces left on 4112.
     */
    private void handleMenuKeys() {
        if (isKeyPressed(4112)) {
            board.setFacing(false);
            board.stepX();
            board.setState((byte) 2);
        } else if (isKeyPressed(8256)) {
            board.stepX();
            board.setState((byte) 3);
        } else if (!isKeyHeld(2304)) {
            board.setState((byte) 0);
        }
    }

    private void handleMoveKeys() {
        // Key 1 is swallowed here so that none of the later branches run for it, including the
        // reset to state 1 at the end.
        if (isKeyPressed(1)) {
            // consumed without action
        } else if (isKeyPressed(2) || hitTestButton(null, 10)) {
            board.setState((byte) 14);
        } else if (isKeyPressed(1028)) {
            board.setState((byte) 14);
        } else if (isKeyPressed(8) || hitTestButton(null, 11)) {
            board.setFacing(true);
            board.setState((byte) 15);
        } else if (isKeyHeld(16416)) {
            if (nearMerchant) {
                if (confirmed) {
                    board.health = board.maxHealth;
                    board.mana = board.maxMana;
                }
                changeState(105);
                render();
                return;
            }
            board.setState((byte) 18);
        } else if (isKeyPressed(8256)) {
            board.setFacing(true);
            board.stepX();
            board.setState((byte) 3);
        } else if (isKeyHeld(4112)) {
            board.stepX();
        } else if (isKeyPressed(128)) {
            // consumed without action
        } else if (isKeyHeld(2304)) {
            board.setState((byte) 62);
        } else if (isKeyPressed(512) || isKeyPressed(262144) || isKeyPressed(131072)) {
            // consumed without action
        } else {
            // Only reached when no listed key matched. The empty branches for 1, 128 and
            // 512/262144/131072 exist so those keys do not fall through to this reset.
            board.setState((byte) 1);
        }
    }

    private void handleActionKeys() {
        Object dispatchKey = null;
        // When verifyString18 returns true, no key is handled in this call.
        if (GameCanvas.verifyString18()) {
            return;
        }

        // These nested negations keep the same priority as the else-if chains elsewhere: 1, then 2
        // or button 10, 1028, 8 or button 11, 16416, 4112, 8256, 128, 2304.
        if (!isKeyPressed(1)) {
            if (!isKeyPressed(2) && !hitTestButton(null, 10)) {
                if (isKeyPressed(1028)) {
                    board.setState((byte) 15);
                } else if (!isKeyPressed(8) && !hitTestButton(null, 11)) {
                    if (isKeyHeld(16416)) {
                        if (nearMerchant) {
                            if (confirmed) {
                                board.health = board.maxHealth;
                                board.mana = board.maxMana;
                            }
                            changeState(105);
                            render();
                            return;
                        }
                        board.setState((byte) 19);
                    } else if (isKeyPressed(4112)) {
                        board.setFacing(false);
                        board.stepX();
                        board.setState((byte) 2);
                    } else if (isKeyHeld(8256)) {
                        board.stepX();
                    } else if (!isKeyPressed(128)) {
                        if (isKeyHeld(2304)) {
                            board.setState((byte) 63);
                        } else if (!isKeyPressed(512) && !isKeyPressed(262144) && !isKeyPressed(131072)) {
                            board.setState((byte) 0);
                        }
                    }
                } else {
                    board.setState((byte) 15);
                }
            } else {
                board.setFacing(false);
                board.setState((byte) 14);
            }
        }
    }

    private void handleSelectKeys() {
        if (isKeyHeld(2304)) {
            board.setState((byte) 62);
        } else if (isKeyHeld(8256)) {
            board.setFacing(true);
            board.stepX();
            board.setState((byte) 3);
        } else if (isKeyHeld(16416)) {
            // while a combo runs, advance it when the frame matches the weapon's next step
            if (board.isComboActive()) {
                // board must be a TileMapActor at runtime, or this cast throws
                // ClassCastException. comboIndex advances at most once per call, and only on the
                // exact frame listed for the current step of the weapon's slot.
                if (((TileMapActor) board).frameIndex == board.comboSteps[board.weapon.slot][board.comboIndex]) {
                    board.comboIndex++;
                }
            } else {
                board.setComboActive(true);
            }
        } else if (isKeyHeld(4112)) {
            board.stepX();
            board.setState((byte) 2);
        } else if (!isKeyHeld(16416) && !board.isComboActive()) {
            board.setState((byte) 1);
        }
    }

    private void handleSelectKeysAlt() {
        if (isKeyHeld(2304)) {
            board.setState((byte) 63);
        } else if (isKeyHeld(4112)) {
            board.setFacing(false);
            board.stepX();
            board.setState((byte) 2);
        } else if (isKeyHeld(16416)) {
            if (board.isComboActive()) {
                if (((TileMapActor) board).frameIndex == board.comboSteps[board.weapon.slot][board.comboIndex]) {
                    board.comboIndex++;
                }
            } else {
                board.setComboActive(true);
            }
        } else if (isKeyHeld(0x2040)) {
            board.stepX();
            board.setState((byte) 3);
        } else if (!isKeyHeld(16416) && !board.isComboActive()) {
            board.setState((byte) 0);
        }
    }

    /**
     * Key 1 blocks the whole chain but not the 0x4020 check after it. The final empty branch
     * leaves the state as it was for unlisted keys.
     */
    private void handleDirectionalKeys() {
        if (!isKeyPressed(1)) {
            if (!isKeyPressed(2) && !hitTestButton(null, 10)) {
                if (isKeyPressed(1028)) {
                    // Entering states 50 to 53 goes through resetCooldown first in this handler.
                    board.resetCooldown();
                    board.setState((byte) 50);
                } else if (!isKeyPressed(8) && !hitTestButton(null, 11)) {
                    if (isKeyHeld(4112)) {
                        board.stepX();
                    } else if (isKeyHeld(8256)) {
                        board.setFacing(true);
                        board.stepX();
                        board.setState((byte) 7);
                    } else if (!isKeyPressed(128) && !isKeyPressed(2304) && !isKeyPressed(512) && !isKeyPressed(0x40000) && !isKeyPressed(0x20000)) {
                        // consumed without action
                    }
                } else {
                    board.resetCooldown();
                    board.setFacing(true);
                    board.setState((byte) 53);
                }
            } else {
                board.resetCooldown();
                board.setState((byte) 52);
            }
        }
        // This check sits outside the chain above. When 0x4020 (16416 in the other handlers) is
        // down, it overwrites whatever state the chain set this call, even when key 1 stopped the
        // chain.
        if (isKeyHeld(0x4020)) {
            board.setState((byte) 22);
        }
    }

    private void handleDirectionalKeysAlt() {
        if (!isKeyPressed(1)) {
            if (!isKeyPressed(2) && !hitTestButton(null, 10)) {
                if (isKeyPressed(1028)) {
                    board.resetCooldown();
                    board.setState((byte) 51);
                } else if (!isKeyPressed(8) && !hitTestButton(null, 11)) {
                    if (isKeyHeld(4112)) {
                        board.setFacing(false);
                        board.stepX();
                        board.setState((byte) 6);
                    } else if (isKeyHeld(8256)) {
                        board.stepX();
                    } else if (!isKeyPressed(128) && !isKeyPressed(2304) && !isKeyPressed(512) && !isKeyPressed(0x40000) && !isKeyPressed(0x20000)) {
                        // consumed without action
                    }
                } else {
                    board.resetCooldown();
                    board.setState((byte) 53);
                }
            } else {
                board.resetCooldown();
                board.setFacing(false);
                board.setState((byte) 52);
            }
        }
        // Like handleDirectionalKeys, this runs after the chain, so state 23 wins over any state
        // set above.
        if (isKeyHeld(0x4020)) {
            board.setState((byte) 23);
        }
    }

    /**
     * Unlike handleDirectionalKeys, key 1 is not checked here, and 4112/8256 change state without
     * calling stepX.
     */
    private void handleUpPress() {
        if (!isKeyPressed(2) && !hitTestButton(null, 10)) {
            if (isKeyPressed(1028)) {
                board.resetCooldown();
                board.setState((byte) 50);
            } else if (!isKeyPressed(8) && !hitTestButton(null, 11)) {
                if (isKeyHeld(4112)) {
                    board.setState((byte) 6);
                } else if (isKeyHeld(8256)) {
                    board.setFacing(true);
                    board.setState((byte) 7);
                }
            } else {
                board.resetCooldown();
                board.setFacing(true);
                board.setState((byte) 53);
            }
        } else {
            board.resetCooldown();
            board.setState((byte) 52);
        }
        if (isKeyHeld(0x4020)) {
            board.setState((byte) 30);
        }
    }

    private void handleDownPress() {
        if (!isKeyPressed(2) && !hitTestButton(null, 10)) {
            if (isKeyPressed(1028)) {
                board.resetCooldown();
                board.setState((byte) 51);
            } else if (!isKeyPressed(8) && !hitTestButton(null, 11)) {
                if (isKeyHeld(4112)) {
                    board.setFacing(false);
                    board.setState((byte) 6);
                } else if (isKeyHeld(8256)) {
                    board.setState((byte) 7);
                }
            } else {
                board.resetCooldown();
                board.setState((byte) 53);
            }
        } else {
            board.setFacing(false);
            board.resetCooldown();
            board.setState((byte) 52);
        }
        if (isKeyHeld(0x4020)) {
            board.setState((byte) 31);
        }
    }

    private void handleLeftPress() {
        if (!isKeyPressed(2) && !hitTestButton(null, 10)) {
            if (isKeyPressed(1028)) {
                board.resetCooldown();
                board.setState((byte) 50);
            } else if (!isKeyPressed(8) && !hitTestButton(null, 11)) {
                if (isKeyHeld(4112)) {
                    board.stepX();
                } else if (isKeyHeld(8256)) {
                    board.setFacing(true);
                    board.stepX();
                    board.setState((byte) 11);
                }
            } else {
                board.resetCooldown();
                board.setFacing(true);
                board.setState((byte) 53);
            }
        } else {
            board.resetCooldown();
            board.setState((byte) 52);
        }
        if (isKeyHeld(0x4020)) {
            board.setState((byte) 24);
        }
    }

    private void handleRightPress() {
        if (!isKeyPressed(2) && !hitTestButton(null, 10)) {
            if (isKeyPressed(1028)) {
                board.resetCooldown();
                board.setState((byte) 51);
            } else if (!isKeyPressed(8) && !hitTestButton(null, 11)) {
                if (isKeyHeld(4112)) {
                    board.setFacing(false);
                    board.stepX();
                    board.setState((byte) 10);
                } else if (isKeyHeld(8256)) {
                    board.stepX();
                }
            } else {
                board.resetCooldown();
                board.setState((byte) 53);
            }
        } else {
            board.resetCooldown();
            board.setFacing(false);
            board.setState((byte) 52);
        }
        if (isKeyHeld(0x4020)) {
            board.setState((byte) 25);
        }
    }

    private void handleFirePress() {
        if (!isKeyPressed(2) && !hitTestButton(null, 10)) {
            if (isKeyPressed(1028)) {
                board.resetCooldown();
                board.setState((byte) 50);
            } else if (!isKeyPressed(8) && !hitTestButton(null, 11)) {
                if (isKeyHeld(4112)) {
                    board.setState((byte) 10);
                } else if (isKeyHeld(8256)) {
                    board.setFacing(true);
                    board.setState((byte) 11);
                }
            } else {
                board.resetCooldown();
                board.setFacing(true);
                board.setState((byte) 53);
            }
        } else {
            board.resetCooldown();
            board.setState((byte) 52);
        }
        if (isKeyHeld(0x4020)) {
            board.setState((byte) 32);
        }
    }

    private void handleFireAlt() {
        if (!isKeyPressed(2) && !hitTestButton(null, 10)) {
            if (isKeyPressed(1028)) {
                board.resetCooldown();
                board.setState((byte) 51);
            } else if (!isKeyPressed(8) && !hitTestButton(null, 11)) {
                if (isKeyHeld(4112)) {
                    board.setFacing(false);
                    board.setState((byte) 10);
                } else if (isKeyHeld(8256)) {
                    board.setState((byte) 11);
                }
            } else {
                board.resetCooldown();
                board.setState((byte) 53);
            }
        } else {
            board.resetCooldown();
            board.setFacing(false);
            board.setState((byte) 52);
        }
        if (isKeyHeld(0x4020)) {
            board.setState((byte) 33);
        }
    }

    /**
     * 4112 only steps, with no change of state or facing. Only 8256 switches to state 51.
     */
    private void handleStartKeys() {
        if (isKeyHeld(4112)) {
            board.stepX();
        } else if (isKeyHeld(8256)) {
            board.setFacing(true);
            board.stepX();
            board.setState((byte) 51);
        }
        if (isKeyHeld(0x4020)) {
            board.setState((byte) 26);
        }
    }

    private void handleSoftKeys() {
        Object obj = null;
        // As in handleActionKeys, a true result from verifyString18 skips every key, including the
        // 0x4020 check.
        if (GameCanvas.verifyString18()) {
            return;
        }
        if (isKeyHeld(4112)) {
            board.setFacing(false);
            board.stepX();
            board.setState((byte) 50);
        } else if (isKeyHeld(8256)) {
            board.stepX();
        }
        if (isKeyHeld(0x4020)) {
            board.setState((byte) 27);
        }
    }

    private void handleSoftKeysAlt() {
        if (isKeyHeld(4112)) {
            board.setState((byte) 50);
        } else if (isKeyHeld(8256)) {
            board.setFacing(true);
            board.setState((byte) 51);
        }
        if (isKeyHeld(0x4020)) {
            board.setState((byte) 34);
        }
    }

    private void handleBackKeys() {
        if (isKeyHeld(4112)) {
            board.setFacing(false);
            board.setState((byte) 50);
        } else if (isKeyHeld(8256)) {
            board.setState((byte) 51);
        }
        if (isKeyHeld(0x4020)) {
            board.setState((byte) 35);
        }
    }

    private void handleCancelKeys() {
        if (isKeyHeld(4112)) {
            board.stepX();
        } else if (isKeyHeld(8256)) {
            board.setFacing(true);
            board.stepX();
            board.setState((byte) 57);
        }
        if (isKeyHeld(0x4020)) {
            board.setState((byte) 28);
        }
    }

    private void handleConfirmKeys() {
        if (isKeyHeld(4112)) {
            board.setFacing(false);
            board.stepX();
            board.setState((byte) 56);
        } else if (isKeyHeld(8256)) {
            board.stepX();
        }
        if (isKeyHeld(0x4020)) {
            board.setState((byte) 29);
        }
    }

    private void handleConfirmAlt() {
        Object obj = null;
        // A true result from verifyString0 ends the call before any key is read.
        if (GameCanvas.verifyString0()) {
            return;
        }
        if (isKeyHeld(4112)) {
            board.setState((byte) 56);
        } else if (isKeyHeld(8256)) {
            board.setFacing(true);
            board.setState((byte) 57);
        }
        if (isKeyHeld(0x4020)) {
            board.setState((byte) 36);
        }
    }

    private void handleExitKeys() {
        Object obj = null;
        if (GameCanvas.verifyString0()) {
            return;
        }
        if (isKeyHeld(4112)) {
            board.setFacing(false);
            board.setState((byte) 56);
        } else if (isKeyHeld(8256)) {
            board.setState((byte) 57);
        }
        if (isKeyHeld(0x4020)) {
            board.setState((byte) 37);
        }
    }

    private void updateCamera() {
        // updateScroll runs first so that drawPlayerAtView subtracts the updated mapOffsetX and mapOffsetY.
        camera.updateScroll(board.worldX, board.worldY, board.facingRight, true);
        drawPlayerAtView();
    }

    // Converts the board's world position to view coordinates before drawing it.
    private void drawPlayerAtView() {
        ((TileMapActor) board).screenX = (short) (board.worldX - camera.mapOffsetX);
        ((TileMapActor) board).screenY = (short) (board.worldY - camera.mapOffsetY);
        // Screen position is world minus view. For example, worldX 300 with mapOffsetX 240 gives
        // screenX 60. Results outside the short range wrap.
        board.drawSprite(BaseCanvas.graphics);
    }

    static void drawText(String text, int x, int y, Font font, int i3, int i4, int i5, int r, int g, int b, int anchor) {
        // Draws the text in the given font and colour with the clip reset to the whole screen.
        BaseCanvas.graphics.setFont(font);
        // The full-screen clip stays in place afterwards, so later drawing on graphics is no
        // longer limited by an earlier clip.
        BaseCanvas.graphics.setClip(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);
        BaseCanvas.graphics.setColor(r, g, b);
        BaseCanvas.graphics.drawString(text, x, y, anchor);
    }

    public void playMusic(byte track) {
        // Loads the MIDI track for the given id into a looping player, replacing the previous one.
        if (!musicAllowed) {
            return;
        }

        InputStream inputStream = null;
        // Ids not listed here (9, 11, 13 to 19, above 20, negatives) leave inputStream null.
        switch (track) {
            case 0:
                inputStream = GameCanvas.openResource(getClass(), "/save.mid");
                break;
            case 1:
            case 2:
                inputStream = GameCanvas.openResource(getClass(), "/one.mid");
                break;
            case 3:
            case 4:
                inputStream = GameCanvas.openResource(getClass(), "/two.mid");
                break;
            case 5:
            case 6:
                inputStream = GameCanvas.openResource(getClass(), "/three.mid");
                break;
            case 7:
            case 8:
            case 12:
                inputStream = GameCanvas.openResource(getClass(), "/four.mid");
                break;
            case 10:
                inputStream = GameCanvas.openResource(getClass(), "/boss.mid");
                break;
            case 20:
                inputStream = GameCanvas.openResource(getClass(), "/menu.mid");
                break;
        }

        // The old player is closed before the new one is made, so at most one is held. The gc call
        // lets its memory be reclaimed before the next track loads.
        if (musicPlayer != null) {
            musicPlayer.close();
            musicPlayer = null;
            System.gc();
        }

        try {
            // A null stream makes createPlayer throw IllegalArgumentException. An unlisted id
            // therefore ends with the old music closed and musicPlayer null.
            musicPlayer = Manager.createPlayer(inputStream, "audio/midi");
            // -1 loops the track without end. The player is realized and prefetched here, but
            // never started.
            musicPlayer.setLoopCount(-1);
            musicPlayer.realize();
            musicPlayer.prefetch();
        } catch (Exception ex) {
            // Every failure is swallowed. If realize or prefetch throws, musicPlayer keeps the
            // player that did not finish loading.
            ex.toString();
        }
    }

    /**
     * Switches to state 77 with the given menu index and clears savedState.
     */
    public void setStage(int index) {
        if (super.state != 2048) {
            super.previousState = super.state;
        }
        super.state = 77;
        menuIndex = index;
        savedState = 0;
    }

	short freeItemListX = 80;
	short freeItemListY = 200;
	short shopX = 50;
	short shopY = 110;
	private int charScroll;
	byte vipArrowFrame;
	String _title;
	private byte _columns;
	byte vipBarOffset;
	private static int counter = 0;
	private static boolean canStart = true;
	byte[] shuffledChoices;
	private static boolean hasItem1 = false;
	private static boolean hasItem2 = false;
	private static int selectedChoice = 0;
	private static int pauseTimer = 0;
	private static int fieldFlag = -6;
	private static int rightSoftKey = -7;
	private void drawVipItem(Graphics g, short x, short y, byte item) {
		if (GameCanvas.verifyString4()) {
			return;
		} else {
			// The frame is chosen by id range, so the group bounds in itemMenu must ascend. The
			// last four bands below tier3Max are four ids wide each.
			if (item < itemMenu.tier1Max)
				bottomBar.drawFrame(x, y, 7, 0, g);
			else if (item < itemMenu.tier2Max)
				bottomBar.drawFrame(x, y, 10, 0, g);
			else if (item < itemMenu.tier3Max - 12)
				bottomBar.drawFrame(x, y, 2, 0, g);
			else if (item < itemMenu.tier3Max - 8)
				bottomBar.drawFrame(x, y, 3, 0, g);
			else if (item < itemMenu.tier3Max - 4)
				bottomBar.drawFrame(x, y, 0, 0, g);
			else if (item < itemMenu.tier3Max)
				bottomBar.drawFrame(x, y, 1, 0, g);
			else if (item < itemMenu.tier4Max)
				bottomBar.drawFrame(x, y, 9, 0, g);
			else if (item < itemMenu.tier5Max)
				bottomBar.drawFrame(x, y, 4, 0, g);
			else if (item < itemMenu.tier6Max)
				bottomBar.drawFrame(x, y, 6, 0, g);
			else if (item < itemMenu.tier7Max)
				bottomBar.drawFrame(x, y, 5, 0, g);
			else
				bottomBar.drawFrame(x, y, 8, 0, g);
			drawText(GameCanvas.itemNames[item], x + 30, y + 2, font, 74, 68, 6, 247, 255, 136, 20);
			if (item == 50) {
				return;
			}
		}
	}
	/**
	 * Rebuilds the visible shop list from allItems. The relative order is kept. Entries 9 and 10
	 * are alternatives chosen by hasItem2, and 8 and 11 drop out once hasItem1 or hasItem3 is
	 * owned. The buffer holds 100 entries, so allItems must not be longer. With no entries left,
	 * selectedChoice is clamped to -1.
	 */
	public void filterItems() {
		byte[] filtered = new byte[100];
		int count = 0;
		for (byte i = 0; i < this.allItems.length; i++) {
			// hide the entries that do not fit the current purchase state
			if ((i == 8 && GameScreen.hasItem1) || (i == 9 && !GameScreen.hasItem2) || (i == 10 && GameScreen.hasItem2)|| (i == 11 && GameScreen.hasItem3))
				continue;
			filtered[count++] = this.allItems[i];
		}
		this.shuffledChoices = new byte[count];
		if (GameScreen.selectedChoice >= count)
			GameScreen.selectedChoice = count - 1;
		for (int i = count - 1; i >= 0; i--) {
			this.shuffledChoices[i] = filtered[i];
		}
	}
	private void drawShop() {
		// The 8 by 8 grid of 24 px tiles covers 192 px each way. The clip trims it to the 170 by
		// 180 panel.
		graphics.setClip(BaseCanvas.screenWidth / 2 - 84, BaseCanvas.screenHeight / 2 - 88, 170, 180);
		for (int i = 0; i < 8; i++) {
			for (int j = 0; j < 8; j++) {
				graphics.drawImage(GameScreen.tileImage, BaseCanvas.screenWidth / 2 - 84 + 24 * i,
						BaseCanvas.screenHeight / 2 - 88 + 24 * j, 0);
			}
		}
		GameScreen.actionButtons.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 5, 0,
				BaseCanvas.graphics);
		this.drawText("VIP\u5546\u5e97", BaseCanvas.screenWidth / 2,
				(short) BaseCanvas.screenHeight / 2 - 82 + GameScreen.halfHeight, BaseCanvas.font, 0, 0, 0, 255, 255, 0, 33);
		if (GameScreen.selectedChoice < this.shuffledChoices.length) {
			GameScreen.actionButtons.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 2,
					this.vipArrowFrame, 0, BaseCanvas.graphics);
		}
		if (GameScreen.selectedChoice >= 3) {
			GameScreen.actionButtons.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 1,
					this.vipArrowFrame, 0, BaseCanvas.graphics);
		}
		if (++this.vipArrowFrame >= GameScreen.actionButtons.frames[2].length) {
			this.vipArrowFrame = 0;
		}
		// The shop shows a window of three rows. Near the top it shows entries 0 to 2, which needs
		// at least three entries. Further down, the selected entry sits on the bottom row, e.g.
		// selectedChoice 5 shows entries 3, 4 and 5.
		if (GameScreen.selectedChoice < 3) {
			this.drawVipItem(BaseCanvas.graphics, shopX, shopY, this.shuffledChoices[0]);
			this.drawVipItem(BaseCanvas.graphics, shopX, (short) (shopY + 25), this.shuffledChoices[1]);
			this.drawVipItem(BaseCanvas.graphics, shopX, (short) (shopY + 50), this.shuffledChoices[2]);
		} else {
			this.drawVipItem(BaseCanvas.graphics, shopX, shopY,
					this.shuffledChoices[GameScreen.selectedChoice - 2]);
			this.drawVipItem(BaseCanvas.graphics, shopX, (short) (shopY + 25),
					this.shuffledChoices[GameScreen.selectedChoice - 1]);
			this.drawVipItem(BaseCanvas.graphics, shopX, (short) (shopY + 50),
					this.shuffledChoices[GameScreen.selectedChoice]);
		}
		GameScreen.actionButtons.drawFrame(BaseCanvas.screenWidth / 2, GameScreen.vipHighlightY, 4, 0, 0,
				BaseCanvas.graphics);
		String description = "";
		// Ids 47 to 52 take fixed messages 0 to 5, and id 46 leaves the text empty. Ids up to 45
		// index the description table and use icon frame 10 + id.
		if (this.shuffledChoices[GameScreen.selectedChoice] > 45) {
			switch (this.shuffledChoices[GameScreen.selectedChoice]) {
			case 47:
				description = GameCanvas.shopMessages[0];
				break;
			case 48:
				description = GameCanvas.shopMessages[1];
				break;
			case 49:
				description = GameCanvas.shopMessages[2];
				break;
			case 50:
				description = GameCanvas.shopMessages[3];
				break;
			case 51:
				description = GameCanvas.shopMessages[4];
				break;
			case 52:
				description = GameCanvas.shopMessages[5];
				break;
			}
		} else {
			description = GameScreen.itemMenu.goodsNames[this.shuffledChoices[GameScreen.selectedChoice]];
			GameScreen.bottomBar.drawFrame(shopX + 10, shopY + 110, 10 + this.shuffledChoices[GameScreen.selectedChoice],
					0, 0, BaseCanvas.graphics);
		}
		BaseCanvas.graphics.setClip(this.freeItemListX, this.freeItemListY, 100, 35);
		BaseCanvas.graphics.setColor(16252808);
		byte lineCount = this.drawWrappedText(description, (short) 100, this.freeItemListX,
				(short) (this.freeItemListY - this.vipBarOffset), (short) 0);
		// Scrolls the description upward one pixel per frame. After that, it restarts from 40
		// pixels below the box once vipBarOffset / lineHeight passes the line count returned by
		// drawWrappedText. With lineHeight 10 and 3 lines, it restarts when vipBarOffset reaches 40.
		// lineHeight must not be zero.
		if (this.vipBarOffset / this.lineHeight <= lineCount) {
			++this.vipBarOffset;
		} else {
			this.vipBarOffset = -40;
		}
		// Decremented before the test, so a value of 1 shows nothing and n shows the box for n - 1
		// frames.
		if (pauseTimer > 0)
			pauseTimer--;
		if (pauseTimer > 0) {
			BaseCanvas.graphics.setClip(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);
			Painter.drawMessageBox(16251781, new String[] {"不是短代版"}, 1);
		}
	}
	private void handleInput() {
		if (BaseCanvas.isKeyPressed(49184)) {
			if (this.shuffledChoices[GameScreen.selectedChoice] == 50) {
				this.vipBarOffset = (byte) -this.charWidth;
				this.changeState(107);
			} else {
				switch (this.shuffledChoices[GameScreen.selectedChoice]) {
				case 47:
					this.setStage(1);
					break;
				case 48:
					this.setStage(2);
					break;
				case 49:
					this.setStage(3);
					break;
				case 51:
					this.setStage(4);
					break;
				case 52:
					this.setStage(5);
					break;
				default:
					this.setStage(6);
					break;
				}
			}
		} else if (BaseCanvas.isKeyPressed(65536) || this.hitTestButton(null, 4)) {
			GameScreen.selectedChoice = 0;
			// Leaving the shop resets the cursor and highlight to the top row before state 101.
			GameScreen.vipHighlightY = GameScreen.itemMenu.panelHeight;
			this.vipBarOffset = (byte) -this.charWidth;
			this.changeState(101);
		} else if (BaseCanvas.isKeyPressed(1028)) {
			if (GameScreen.selectedChoice > 0) {
				GameScreen.selectedChoice--;
				this.vipBarOffset = (byte) -this.charWidth;
			}
			// vipHighlightY is the y of the highlight bar. It moves in steps of 25, the same
			// spacing as the rows in drawShop, and stays between panelHeight and panelHeight + 50.
			if (GameScreen.vipHighlightY > GameScreen.itemMenu.panelHeight && GameScreen.selectedChoice < 2) {
				GameScreen.vipHighlightY -= 25;
			}
		} else if (BaseCanvas.isKeyPressed(2304)) {
			if (GameScreen.selectedChoice < this.shuffledChoices.length - 1) {
				GameScreen.selectedChoice++;
				this.vipBarOffset = (byte) -this.charWidth;
			}
			if (GameScreen.vipHighlightY < GameScreen.itemMenu.panelHeight + 50 && GameScreen.selectedChoice > 0) {
				GameScreen.vipHighlightY += 25;
			}
		}
	}
	/**
	 * Byte layout: 0 animationComplete, 1 hasItem1, 2 hasItem2, 3 hasItem3, 4 confirmed, 5
	 * canStart, as 1 or 0. loadSettings reads the same offsets, so both must change together.
	 */
	private void saveSettings() {

		byte[] array = new byte[10];
		if (GameScreen.animationComplete == true) {
			array[0] = 1;
		} else {
			array[0] = 0;
		}
		if (GameScreen.hasItem1 == true) {
			array[1] = 1;
		} else {
			array[1] = 0;
		}
		if (GameScreen.hasItem2 == true) {
			array[2] = 1;
		} else {
			array[2] = 0;
		}
		if (GameScreen.hasItem3 == true) {
			array[3] = 1;
		} else {
			array[3] = 0;
		}
		if (GameScreen.confirmed == true) {
			array[4] = 1;
		} else {
			array[4] = 0;
		}
		if (GameScreen.canStart == true) {
			array[5] = 1;
		} else {
			array[5] = 0;
		}
		try {
			RecordStore recordStore = RecordStore.openRecordStore("MassageRecord", true);
			if (recordStore.getNumRecords() < 1) {
				recordStore.addRecord(array, 0, array.length);
			} else {
				recordStore.setRecord(1, array, 0, array.length);
			}
			recordStore.closeRecordStore();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}
	private void loadSettings() {

		try {
			RecordStore recordStore = RecordStore.openRecordStore("MassageRecord", true);
			if (recordStore.getNumRecords() > 0) {
				// If getRecord fails, this zeroed buffer stays in place and every flag loads as
				// false.
				byte[] array = new byte[10];
				try {
					// RMS record ids start at 1, so this is the first record written by
					// saveSettings.
					array = recordStore.getRecord(1);
				} catch (RecordStoreException e) {
					e.printStackTrace();
				}
				if(array[0] ==1){
					GameScreen.animationComplete = true;
				}else{
					GameScreen.animationComplete = false;
				}
				if(array[1] ==1){
					GameScreen.hasItem1 = true;
				}else{
					GameScreen.hasItem1 = false;
				}
				if(array[2] ==1){
					GameScreen.hasItem2 = true;
				}else{
					GameScreen.hasItem2 = false;
				}
				if(array[3] ==1){
					GameScreen.hasItem3 = true;
				}else{
					GameScreen.hasItem3 = false;
				}
				if(array[4] ==1){
					GameScreen.confirmed = true;
				}else{
					GameScreen.confirmed = false;
				}
				if(array[5] ==1){
					GameScreen.canStart = true;
				}else{
					GameScreen.canStart = false;
				}

			}
		} catch (RecordStoreException e) {
			e.printStackTrace();
			System.out.println("MassageLoad_fail");
		}
	}
	private void drawMessage() {

		int width = 150;
		int height = 180;
		Painter.drawBorderedRect(0, 16777215, 0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);
		switch (savedState) {
		case 1:
			String[] header = { GameCanvas.shopMessages[7] };
			String[] body = { "", "", "", "" };
			for (int i = 0; i < body.length; i++) {
				// For a single item, lines 1 and 2 become a message and the item name, and lines 0
				// and 3 stay empty.
				if (menuIndex == 6) {
					body[1] = GameCanvas.shopMessages[8];
					body[2] = GameCanvas.itemNames[this.shuffledChoices[GameScreen.selectedChoice]];
				} else {
					// rewardTexts[1] holds four lines per menuIndex. For example, menuIndex 2
					// uses entries 8 to 11.
					body[i] = GameCanvas.rewardTexts[1][menuIndex * 4 + i];
				}
			}
			String[] footer = { GameCanvas.shopMessages[9], GameCanvas.shopMessages[10] };
			String[] messageLines = new String[header.length + body.length + footer.length];
			System.arraycopy(header, 0, messageLines, 0, header.length);
			System.arraycopy(body, 0, messageLines, header.length, body.length);
			System.arraycopy(footer, 0, messageLines, header.length + body.length, footer.length);

			Painter.drawMessageBox(16251781, messageLines, 1);
			break;
		case 2:
			String[] noticeLines = { GameCanvas.shopMessages[13] };
			Painter.drawMessageBox(16251781, noticeLines, 0);
			break;
		case 3:
			String[] declinedLines = { GameCanvas.shopMessages[11], GameCanvas.shopMessages[12] };
			Painter.drawMessageBox(16251781, declinedLines, 1);
			break;
		}
	}
	/**
	 * Grants what the purchase at menuIndex buys. Runs before savedState is set to 1 and before
	 * saveSettings, so the saved flags already include this grant.
	 */
	private void applyChoice() {
		if (GameCanvas.verifyString4()) {
			return;
		}
		switch (GameScreen.menuIndex) {
		case 0:
			GameScreen.itemMenu.addItem(0, 2);
			GameScreen.itemMenu.addItem(5, 2);
			GameScreen.counter = 0;
			GameScreen.animationComplete = true;
			break;
		case 1:
			GameScreen.comboLevel = 3;
			GameScreen.comboTimer = 180000;
			break;
		case 2:
			GameScreen.comboLevel = 6;
			GameScreen.comboTimer = 180000;
			break;
		case 3:
			GameScreen.itemMenu.addItem(0, 3);
			GameScreen.itemMenu.addItem(1, 2);
			GameScreen.itemMenu.addItem(5, 3);
			GameScreen.itemMenu.addItem(6, 2);
			GameScreen.comboLevel = 3;
			GameScreen.comboTimer = 180000;
			GameScreen.board.pointsLimit += 1000;
			GameScreen.hasItem1 = true;
			break;
		case 4:
			GameScreen.hasItem2 = true;
			break;
		case 5:
			GameScreen.hasItem3 = true;
			break;
		case 6:
			GameScreen.itemMenu.addItem(this.shuffledChoices[GameScreen.selectedChoice], 1);
			break;
		case 7:
			GameScreen.board.pointsLimit += 2000;
			break;
		case 8:
			GameScreen.confirmed = true;
			break;
		case 9:
			if (GameScreen.rank == 7) {
				GameScreen.board.level += 2;
			} else if (GameScreen.rank == 8) {
				GameScreen.board.level += 3;
				GameScreen.board.readyToAttack = false;
				GameScreen.shakeTimer = 30000;
			}
			GameScreen.board.health = GameScreen.board.maxHealth;
			GameScreen.board.mana = GameScreen.board.maxMana;
			if (GameScreen.board.facingRight) {
				GameScreen.board.setState((byte) 0);
			} else {
				GameScreen.board.setState((byte) 1);
			}
			break;
		case 10:
			GameScreen.canStart = true;
			break;
		}
	}
	/**
	 * savedState 1 follows a completed purchase and 3 a declined one. Each menuIndex picks the
	 * screen to return to when confirm is pressed.
	 */
	private void handleConfirm() {
		switch (savedState) {
		case 0:
			break;
		case 1:
			switch (menuIndex) {
			case 0:

				if (BaseCanvas.isKeyPressed(49184)) {
					this.changeState(111);
				}
				break;
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:

				if (BaseCanvas.isKeyPressed(49184)) {
					// For menuIndex 5 with skipNext set, the shop list is skipped once and the
					// flag is cleared.
					if (menuIndex == 5 && skipNext) {
						changeState(256);
						skipNext = false;
					} else {
						// Rebuilds the list so entries hidden by the new purchase flags disappear
						// before the shop is shown again.
						this.filterItems();
						this.changeState(110);
					}
				}
				break;
			case 7:

				if (BaseCanvas.isKeyPressed(49184)) {
					this.changeState(107);
				}
				break;
			case 8:

				if (BaseCanvas.isKeyPressed(49184)) {
					this.changeState(105); 
				}
				break;
			case 9:
				if (BaseCanvas.isKeyPressed(49184)) {
					this.changeState(256);
				}
				break;
			case 10:

				if (BaseCanvas.isKeyPressed(49184)) {
					this.finishStage();
				}
				break;
			default:
				break;
			}
			break;
		case 2:

			break;
		case 3:
			switch (menuIndex) {
			case 0:

				if (BaseCanvas.isKeyPressed(49184)) {
					Enemy2.spawned = false;
					phase = 0;
					this.changeState(50);
				}
				break;
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:

				if (BaseCanvas.isKeyPressed(49184)) {
					if (menuIndex == 5 && skipNext) {
						changeState(256);
						skipNext = false;
					} else {
						this.changeState(110);
					}
				}
				break;
			case 7:

				if (BaseCanvas.isKeyPressed(49184)) {
					this.changeState(107);
				}
				break;
			case 8:

				if (BaseCanvas.isKeyPressed(49184)) { 
					this.changeState(105);
				}
				break;
			case 9:
				if (BaseCanvas.isKeyPressed(49184)) {
					this.changeState(50);
				}
				break;
			case 10:

				if (BaseCanvas.isKeyPressed(49184)) {
					this.changeState(128);
				}
				break;
			default:
				break;
			}
			break;
		}
	}
	/**
	 * Polls every 80 ms. A purchase starts only while savedState is 0. Setting it to 1 or 3 stops
	 * the dialog from reopening on the next tick.
	 */
	public void run() {
		while (true) {
			this.repaint();
			// state 77 with no pending result starts a purchase through the dialog
			if (super.state == 77 && GameScreen.savedState == 0) {
				String menuItem = "";
				if (GameScreen.menuIndex == 6) {
					menuItem = GameCanvas.shopMessages[6]
							+ GameCanvas.itemNames[this.shuffledChoices[GameScreen.selectedChoice]] + " "
							+ GameScreen.itemMenu.goodsNames[this.shuffledChoices[GameScreen.selectedChoice]];
				} else if (GameScreen.menuIndex == 5 && !skipNext) {
					// With skipNext clear, menuIndex 5 uses the text at index 6 in place of its
					// own.
					menuItem = GameCanvas.rewardTexts[0][6];
				} else {
					menuItem = GameCanvas.rewardTexts[0][GameScreen.menuIndex];
				}
				try {
					dialog.reset();
					// bonusTable needs an entry for every menuIndex used. If the dialog throws,
					// savedState stays 0, and the purchase can start again on a later tick.
					if (dialog.show(this, menuItem, "0", bonusTable[GameScreen.menuIndex], GameScreen.fieldFlag, GameScreen.rightSoftKey)) {
						applyChoice();
						savedState = 1;
						saveSettings();
					} else {
						GameScreen.savedState = 3;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			try {
				Thread.sleep(80); 
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

    byte chainLength;


    public static class Painter {

        // Draws text wrapped to maxWidth; '$' forces a line break. Returns the number of line breaks.
        public static byte drawWrappedText(int color, String text, short maxWidth,
                                          short x, short y, short lineOffset) {
            graphics.setColor(color);
            char[] chars    = text.toCharArray();
            byte charWidth  = (byte) font.charWidth('人');
            byte charHeight = (byte) font.getHeight();
            int col  = 0;
            byte line  = 0;
            short startX = x;
            int spare   = 0;
            short curX   = (short) (x + lineOffset);

            // col counts cells on the current line. lineOffset indents only the first line,
            // because a wrap resets curX to startX.
            for (int i = 0; i < chars.length; i++) {
                col++;
                // The test runs before drawing, so a character that would pass startX + maxWidth
                // starts the next line. curX may already be pulled left by the half-width steps.
                if ((col * charWidth + curX > startX + maxWidth) || chars[i] == '$') {
                    // y moves down before drawing, so line n is drawn at y + n * charHeight.
                    y += charHeight;
                    curX = startX;
                    col   = 1;
                    line++;
                    // col is 1 here and becomes 2 on the next character. Pulling curX back one
                    // cell puts that character at startX + 2, the same as a wrapped one.
                    if (chars[i] == '$') { curX -= charWidth; continue; }
                } else {
                    // half-width characters only advance by half a character width
                    if (i > 0)
                        if ((chars[i - 1] >= 48 && chars[i - 1] <= 57) ||
                            chars[i - 1] == '.' ||
                            (chars[i - 1] >= 97 && chars[i - 1] <= 122) ||
                            chars[i - 1] == '，' || chars[i - 1] == '。') {
                            // The shift follows a digit, '.', lowercase ASCII letter or full-width
                            // comma or period. Each one moves everything after it on the line left
                            // by half a cell.
                            curX -= charWidth / 2;
                        }
                }

                // With curX 10, charWidth 12 and col 3, x is 10 + 24 + 2 = 36.
                graphics.drawChar(chars[i], curX + (charWidth * (col - 1) + 2), y, 0);
            }

            return line;
        }

        /**
         * Each fill sits 1 px inside the last one, so w and h need to be at least 4. The two lines
         * shade the inner bottom and right edges.
         */
        public static void drawFramedBox(int x, int y, int w, int h) {
            graphics.setColor(0x6D2455);
            graphics.fillRect(x, y, w, h);
            graphics.setColor(0xFFFFFF);
            graphics.fillRect(x + 1, y + 1, w - 2, h - 2);
            graphics.setColor(0xFFDBAB);
            graphics.fillRect(x + 2, y + 2, w - 4, h - 4);
            graphics.setColor(0xB66D55);
            graphics.drawLine(x + 1, y + h - 2, x + w - 2, y + h - 2);
            graphics.drawLine(x + w - 2, y + 1, x + w - 2, y + h - 2);
        }

        public static void drawInsetBox(int x, int y, int w, int h) {
            graphics.setColor(0x4F4704);
            graphics.fillRect(x, y, w, h);
            graphics.setColor(0xF7FB85);
            graphics.fillRect(x + 1, y + 1, w - 2, h - 2);
            graphics.setColor(0xB78C01);
            graphics.fillRect(x + 2, y + 2, w - 4, h - 4);
        }

        public static void drawBorderedRect(int fillColor, int borderColor,
                                            int x, int y, int w, int h) {
            graphics.setColor(fillColor);
            graphics.fillRect(x, y, w, h);
            graphics.setColor(borderColor);
            // drawRect covers width + 1 pixels, so the border spans x+1 to x+w-2. This leaves a 1
            // px fill margin all round.
            graphics.drawRect(x + 1, y + 1, w - 3, h - 3);
        }


        /**
         * The longest line is chosen by character count, and lines must hold at least one entry.
         * The clip stays set to the box after return.
         */
        public static void drawMessageBox(int color, String[] lines, int style) {
            int longest = 0;
            for (int i = 0; i < lines.length; i++)
                if (lines[longest].length() < lines[i].length()) longest = i;

            byte charWidth = (byte) font.charWidth('人');
            int grid = 0;
            if (style > 0) grid = 2;
            // Style > 0 adds two rows for the labels and 2 px per row. With 3 lines, style 1 and a
            // 16 px font, that is 5 rows of 18 px, and the box is 96 px tall.
            int rows  = (lines.length + grid);
            int innerW = font.stringWidth(lines[longest]) + 6 + 10;
            int rowH   = (font.getHeight() + grid);
            int outerX = (screenWidth / 2) - (innerW / 2);
            int outerY = (screenHeight / 2) - (rows * rowH / 2);

            graphics.setClip(outerX, outerY, innerW, rows * rowH + 6);

            graphics.setColor(0x4F4704);
            graphics.fillRect(outerX, outerY, innerW, rows * rowH + 6);
            graphics.setColor(0xF7FB85);
            graphics.fillRect(outerX + 1, outerY + 1, innerW - 2, rows * rowH + 6 - 2);
            graphics.setColor(0xB78C01);
            graphics.fillRect(outerX + 2, outerY + 2, innerW - 4, rows * rowH + 6 - 4);

            for (int i = 0; i < lines.length; i++) {
                drawWrappedText(color, lines[i],
                        (short)(innerW - 6),
                        (short)(outerX + 3),
                        (short)(outerY + 2 + i * rowH),
                        (short)0);
            }

            // Labels go on the last row. Style 1 puts one near the centre, and style 2 puts one at
            // each side.
            if (style == 1) {
                drawWrappedText(color, GameCanvas.menuLabels[2],
                        (short)(innerW - 6),
                        (short)(outerX + innerW / 2 - charWidth),
                        (short)(outerY + 2 + (rows - 1) * rowH),
                        (short)0);
            }

            if (style == 2) {
                drawWrappedText(color, GameCanvas.menuLabels[2],
                        (short)(innerW - 6),
                        (short)(outerX + 3),
                        (short)(outerY + 2 + (rows - 1) * rowH),
                        (short)0);
                drawWrappedText(color, GameCanvas.menuLabels[1],
                        (short)(innerW - 6),
                        (short)(outerX + innerW - 2 * charWidth - 6),
                        (short)(outerY + 2 + (rows - 1) * rowH),
                        (short)0);
            }
        }


        public static void drawDialog(int x, int y, int w, int h, String text, int textColor) {
            drawInsetBox(x, y, w, h);

            // 文字
            drawWrappedText(textColor, text,
                    (short)(w - 8),
                    (short)(x + 6),
                    (short)(y + 6),
                    (short)0);

            // LEFT 软键
            graphics.drawString(GameCanvas.menuLabels[2],
                    x + 4, y + h - 3 - font.getHeight(), 0);
            // RIGHT 软键
            graphics.drawString(GameCanvas.menuLabels[1],
                    x + w - font.stringWidth(GameCanvas.menuLabels[1]) - 4,
                    y + h - 3 - font.getHeight(), 0);
        }

        public static void drawListBox(int fillColor, int textColor,
                                       int x, int y, String[] items) {
            int longest = 0;
            for (int i = 0; i < items.length; i++)
                if (items[longest].length() < items[i].length()) longest = i;
            int textW = font.stringWidth(items[longest]);
            int rowH  = font.getHeight();
            graphics.setColor(fillColor);
            graphics.fillRect(x, y, textW + 4, items.length * rowH);
            graphics.setColor(textColor);
            for (int i = 0; i < items.length; i++)
                drawWrappedText(textColor, items[i],
                        (short)textW,
                        (short)(x + 2),
                        (short)(y + 2 + i * rowH),
                        (short)0);
        }

        public static void drawTextBox(int fillColor, int textColor,
                                       int x, int y, int maxWidth, String text) {
            // This estimates rows from total width, so maxWidth must be nonzero. Text 250 px wide
            // in 100 px gives 3 rows.
            int rows  = (font.stringWidth(text) / maxWidth) + 1;
            int rowH  = font.getHeight();
            graphics.setColor(fillColor);
            graphics.fillRect(x, y, maxWidth + 4, rows * rowH);
            graphics.setColor(textColor);
            drawWrappedText(textColor, text,
                    (short)maxWidth,
                    (short)(x + 2),
                    (short)(y + 2),
                    (short)0);
        }


        public static void drawMenu(int x, int y, int w, int h,
                                    int selectionHeight, int selectedIndex,
                                    String[] items) {
            drawInsetBox(x, y, w, h);

            // Highlight and items are drawn only when selectionHeight is positive. The list is
            // centred vertically in the box at selectionHeight per item.
            if (selectionHeight > 0) {
                graphics.setColor(0);
                graphics.fillRect(x + w / 2 - (font.stringWidth(items[selectedIndex]) / 2) - 3,
                        y + h / 2 - (items.length * selectionHeight / 2) + selectedIndex * selectionHeight,
                        font.stringWidth(items[selectedIndex]) + 6,
                        selectionHeight);

                for (int i = 0; i < items.length; i++) {
                    graphics.setColor(0xF7FB85);
                    graphics.drawString(items[i],
                            x + w / 2 - (font.stringWidth(items[i]) / 2),
                            y + h / 2 - (items.length * selectionHeight / 2) + selectionHeight / 2 - (font.getHeight() / 2) + i * selectionHeight,
                            0);
                }
            }

            // LEFT 软键
            graphics.drawString(GameCanvas.menuLabels[2],
                    x + 4, y + h - 3 - font.getHeight(), 0);
            // RIGHT 软键
            graphics.drawString(GameCanvas.menuLabels[1],
                    x + w - font.stringWidth(GameCanvas.menuLabels[1]) - 4,
                    y + h - 3 - font.getHeight(), 0);
        }


        public static void drawRoundRectOutline(int color, int cx, int cy, int radius) {
            graphics.setColor(color);
            // Arc sizes equal to the diameter make this a circle outline.
            graphics.drawRoundRect(cx - radius, cy - radius, radius * 2, radius * 2, radius * 2, radius * 2);
        }

        public static void fillCircle(int color, int cx, int cy, int radius) {
            graphics.setColor(color);
            graphics.fillArc(cx - radius, cy - radius, radius * 2, radius * 2, 0, 360);
        }

        public static void drawClippedImage(int clipX, int clipY, Image image,
                                            int imgOffsetX, int imgOffsetY,
                                            int clipW, int clipH) {
            graphics.setClip(clipX, clipY, clipW, clipH);
            // Offsetting the image puts its point (imgOffsetX, imgOffsetY) at the clip origin. The
            // clip is then reset to the full screen.
            graphics.drawImage(image, clipX - imgOffsetX, clipY - imgOffsetY, 0);
            graphics.setClip(0, 0, screenWidth, screenHeight);
        }

        public static void drawDottedGrid(int color, int x, int y, int w, int h) {
            graphics.setColor(color);
            // Lines are drawn every 2 px, including the far edge when h or w is even.
            for (int row = 0; row < h + 1; row += 2)
                graphics.drawLine(x, y + row, x + w - 1, y + row);
            for (int col = 0; col < w + 1; col += 2)
                graphics.drawLine(x + col, y, x + col, y + h - 1);
        }

        int stepToward(int value, int target) {
            if (value > target) { value--; }
            else if (value < target) { value++; }
            return value;
        }
    }
}
