package unnamed;

import app.verify.Dialog;
import game.engine.ui.BaseCanvas;
import game.engine.ui.DialogBox;
import game.engine.ui.ResourceLoader;
import game.engine.ui.Sprite;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Canvas that runs the whole game as a state machine. runStateTick draws and handles input for the
 * current state value once per tick.
 */
public class GameScreen extends BaseCanvas {

    // ── Constants ─────────────────────────────────────────────────────────────
    public  static final byte    MAX_MENU_INDEX = 10;
    private static final byte    gridStep  = 30;
    private static final byte    idleLimit = 120;
    private static boolean       allowSpecial  = true;
    private static boolean       debugDraw     = false;

    // ── UI layout ─────────────────────────────────────────────────────────────
    int margin = 10;
    int drawX = 0;
    int drawY = 0;
    int boxX = 0;
    int boxY = 0;
    short barX = 80;
    short barY = 200;
    short listX = 50;
    short listY = 110;

    // ── Story dialog ──────────────────────────────────────────────────────────
    private int dialogStep;
    private int itemIndex2;
    private int charIndex;
    static boolean dialogDone;
    private String[] itemLabels;
    final int spawnInterval = 50;
    int score = 0;

    private final int[][] tableFaceC = new int[][]{{33, 14, 1, 10, 15, 40, 49}, {34, 15, 3, 11, 15, 40, 50}, {35, 16, 3, 12, 30, 50, 51}, {36, 17, 3, 13, 30, 50, 71}
    };
    private final int[][] tableFaceD = new int[][]{{29, 11, 1, 9, 15, 40, 45}, {30, 12, 3, 10, 15, 40, 46}, {31, 13, 3, 11, 30, 50, 47}, {32, 18, 3, 12, 30, 50, 48}
    };
    private final int[][] tableFaceA = new int[][]{{45, 23, 1, 9, 15, 40, 75}, {46, 24, 3, 10, 15, 40, 76}, {47, 25, 3, 11, 30, 50, 77}, {48, 26, 3, 12, 30, 50, 78}
    };
    private final int[][] tableFaceB = new int[][]{{49, 19, 1, 10, 15, 40, 72}, {50, 20, 3, 11, 15, 40, 73}, {51, 21, 3, 12, 30, 50, 74}, {52, 22, 3, 13, 30, 50, 71}
    };
    private final int[][] tableHitC = new int[][]{{57, 12, 1, 14, 0, 0, 86}, {58, 13, 3, 15, 0, 0, 87}, {59, 14, 3, 16, 0, 0, 88}, {60, 15, 3, 17, 0, 0, 89}
    };
    private final int[][] tableHitD = new int[][]{{61, 16, 1, 13, 0, 0, 90}, {62, 17, 3, 14, 0, 0, 91}, {63, 18, 3, 15, 0, 0, 92}, {64, 19, 3, 16, 0, 0, 93}
    };
    private final int[][] tableHitA = new int[][]{{53, 8, 1, 13, 0, 0, 82}, {54, 9, 3, 14, 0, 0, 83}, {55, 10, 3, 15, 0, 0, 84}, {56, 11, 3, 16, 0, 0, 85}
    };
    private final int[][] tableHitB = new int[][]{{65, 20, 1, 14, 0, 0, 94}, {66, 21, 3, 15, 0, 0, 95}, {67, 22, 3, 16, 0, 0, 96}, {68, 23, 3, 17, 0, 0, 97}
    };
    private final int[][] tableShared = new int[][]{{69, 14, 1, 17, 0, 0, 98}, {70, 15, 3, 17, 0, 0, 99}, {71, 16, 3, 18, 0, 0, 100}, {72, 17, 3, 18, 0, 0, 101}
    };

    // Dialog sequence currently played: each entry is {portrait frame, text index}
    static int[][] activeLayout;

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

    private int[] spawnOrder = new int[]{32, 38, 34, 36, 31, 33, 35, 39, 80, 79, 81, 37};

    // ── Menu grid ─────────────────────────────────────────────────────────────
    private int cursorRow;
    private int blinkFrame  = 1;

    // ── Player state ──────────────────────────────────────────────────────────
    boolean completedFlag  = false;
    byte messageTimer      = 0;
    static short mapIndex  = 0;
    int[] slotReady   = new int[4];
    int[] slotCounts  = new int[4];
    int frameCounter;

    private final byte maxHealth = 116;
    byte coinCount       = 0;
    boolean blinkOn      = false;
    byte charWidth;
    boolean inSubMenu    = false;
    /**
     * Field initializers run in order and charWidth has no initializer, so it is still 0 here and
     * barOffset always starts at 0.
     */
    byte barOffset       = (byte) -charWidth;
    int selectedTab      = 1;
    byte cursor          = 0;
    byte[] levelOrder    = null;
    byte hintLevel       = 0;
    byte quantity        = 1;
    boolean menuOpen     = false;
    final String title   = "record";
    boolean firstRun     = true;
    ResourceLoader nextScreen = null;
    Image backgroundImage     = null;
    boolean fired        = false;
    boolean pendingAction = false;
    byte fadeLevel       = 0;
    private boolean[] savedOptions = new boolean[4];
    byte lastTouchRegion = 0;

    private final byte columnCount = 2;
    private final byte rowCount    = 3;
    private final byte pageCount   = 4;
    private final byte maxLevel    = 5;

    // ── Shared game objects ───────────────────────────────────────────────────
    public static MapRenderer camera;
    public static Player2     board;
    public static GoodsList   itemMenu;
    public static Vector      enemyList;
    public static Vector      bulletList;
    public static Vector      effectList;
    public static Vector      itemList;
    public static Vector      effects;

    private Sprite cachedScreen = null;

    // ── Configuration switches ────────────────────────────────────────────────
    public  final byte     startLives = 20;
    private final byte     mode       = 40;
    private final byte     hudY       = 33;
    static boolean         effectsOn  = false;
    private final byte     maxScore   = 100;

    private Image introLogo;
    private Image overlayImage;
    private byte  selectedAction;
    private byte  menuSelection;
    static Sprite sharedSprite;
    int           introTimer;
    private byte  introStage;
    byte          volume = 5;
    public static Sprite portraitSprite;
    int           cursorX       = 0;
    short         hudOffset     = 0;
    short         selectedIndex = 0;
    short         scrollIndex   = 0;
    Image         backBuffer    = null;
    byte          hudAlpha      = 4;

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
    Player musicPlayer;
    byte   musicTrack;
    private short scrollOffset;

    private final byte checkpointA = 50;
    private final byte checkpointB = 60;
    private final byte checkpointC = 70;
    private int curtainOffset;
    /**
     * This is read when the class initializes, so BaseCanvas.font must already be set before
     * GameScreen is first touched.
     */
    static int halfHeight = BaseCanvas.font.getHeight() / 2;
    private final byte creditsState = 51;
    private final byte playState    = 52;
    private final byte curtainState = 53;
    private final int[] cursorSlots = new int[]{80, 80, 80, 50, 30, 80, 80};

    // ── Credits ───────────────────────────────────────────────────────────────
    DialogBox currentPage;
    String[] creditLines;
    Sprite creditSprite;
    String[] fallbackLines;
    int creditScroll;
    final long gameTimeMs = 3000L;

    static short[][] goodsValues;
    static short[][] goodsStats;
    static short[][] cropTable;
    static short[][] eventTable;
    static short[][] levelMapE;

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

        showLogo();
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
            case 2: drawBoard(); break;
            case 3: drawSplash(); break;
            case 4: drawFadeIn(); break;
            case 5: drawNotice(); break;
            case 8: drawPrompt(); break;
            case 16: onEnter(); break;
            case 32: resetState(); break;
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
            case 51: drawCredits(); break;
            // Any exception from tickPlay is discarded and the state stays 52, so the next tick
            // calls it again.
            case 52:
                try {
                    tickPlay();
                } catch (Exception e) {
                }
                break;
            case 53: curtainClose(); break;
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
            case 77: drawHelpPage(); handleHelpInput(); break;
            case 99: drawLoadingBar(); break;
            case 100: drawMenuOverlay(); handleCounterInput(); break;
            case 101: drawMenuBackground(); handleSubMenuInput(); break;
            case 102: drawScreen(); handleSelectionInput(); break;
            case 105: drawOptionsMenu(); handleOptionsMenuInput(); break;
            case 106: paintIntro(); handleScrollInput(); break;
            case 107: paintSelection(); handleBuyInput(); break;
            case 108: paintShop(); handleListInput(); break;
            case 109: paintOptions(); applyOptionValues(); break;
            case 110: showTitle(); updateFrame(); break;
            case 111: updateScene(); break;
            case 112: runRollCall(); break;
            case 128: updateMenu(); break;
            case 256:
                updateGame();
                wipeInEffect(BaseCanvas.graphics);
                // The wipe above only sets the state. The camera is nulled on the next tick in
                // state 50, so it is still non-null here.
                if (camera.mapId == 181 && camera.mapStates[181] == 2) {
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
                if (!BaseCanvas.isKeyPressed(65536) && !isCommandTouched(GameCanvas.menuLabels[1], 1)) {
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
        levelMapE = null;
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
     * overlay whose alpha is scrollOffset. At 240x320 that array is 76,800 ints allocated per
     * frame. The alpha rises by 10 per call. On a 240-wide screen the 23rd call reaches 230,
     * resets scrollOffset and enters state 60.
     */
    private void fadeOutWipe(Graphics graphics) {
        int width = BaseCanvas.screenWidth;
        int height = BaseCanvas.screenHeight;
        int[] pixels = new int[width * height];
        for (int k = 0; k < pixels.length; k++) {
            int r = (pixels[k] >> 16) & 0xFF;
            int g = (pixels[k] >> 8) & 0xFF;
            int b = pixels[k] & 0xFF;
            pixels[k] = scrollOffset << 24 | r << 16 | g << 8 | b;
        }
        scrollOffset += 10;
        if (scrollOffset >= BaseCanvas.screenWidth - 10) {
            scrollOffset = 0;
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
        Dragon.updateAll();
        paintProjectiles(BaseCanvas.graphics);
        paintEnemies(BaseCanvas.graphics);
        paintTexts(BaseCanvas.graphics);
        if (GameScreen.board.mode == 1) {
            if (GameScreen.board.mode != 0) {
                GameScreen.board.paintBody(BaseCanvas.graphics);
            }
        } else {
            GameScreen.board.paintBody(BaseCanvas.graphics);
        }
        GameScreen.board.paintOverlay(BaseCanvas.graphics);
        drawHud(BaseCanvas.graphics);
        checkAlive();
    }

    private void runRollCall() {
        drawWorld();
        String s = GameCanvas.hintLabels[4];
        switch (dialogStep) {
            case 0:
                itemIndex2 = 0;
                dialogStep = 1;
                // Entry layout: {portrait frame, text index}. The text index selects from
                // itemLabels.
                currentPage.setText(itemLabels[activeLayout[itemIndex2][1]], drawX, drawY, BaseCanvas.font);
                break;
            case 1: {
                // The same label s is drawn as the on-screen button that this touch check matches.
                if (!BaseCanvas.isKeyPressed(16416) && !isCommandTouched(s, 4)) {
                    break;
                }
                // index of the last page of the current text
                int rest = currentPage.lineCount % currentPage.linesPerPage;
                int pages = currentPage.lineCount / currentPage.linesPerPage;
                int lastPage = rest == 0 ? pages - 1 : pages;
                if (charIndex >= lastPage) {
                    // When the sequence is done, itemIndex2 is reset before the portrait draw
                    // below. That draw still indexes activeLayout this tick, so activeLayout must
                    // have at least one entry.
                    if (++itemIndex2 >= activeLayout.length) {
                        changeState(256);
                        dialogStep = 0;
                        itemIndex2 = 0;
                        dialogDone = false;
                    } else {
                        currentPage.setText(itemLabels[activeLayout[itemIndex2][1]], drawX, drawY, BaseCanvas.font);
                    }
                    charIndex = 0;
                    break;
                }
                charIndex++;
                currentPage.nextPage(true);
                break;
            }
            default:
                break;
        }
        portraitSprite.draw(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight, activeLayout[itemIndex2][0], 0, BaseCanvas.graphics);
        currentPage.paint(BaseCanvas.graphics, boxX, boxY, 0, 16252808);
        drawLabel(s, BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight - 75 + halfHeight, BaseCanvas.font, 32, 78, 76, 134, 228, 225, 33);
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
        if (board.isFinished()) {
            int width = BaseCanvas.screenWidth;
            int height = BaseCanvas.screenHeight;
            int[] pixels = new int[width * height];
            for (int k = 0; k < pixels.length; k++) {
                int r = (pixels[k] >> 16) & 0xFF;
                int g = (pixels[k] >> 8) & 0xFF;
                int b = pixels[k] & 0xFF;
                pixels[k] = scrollOffset << 24 | r << 16 | g << 8 | b;
            }
            // scrollOffset is shared with fadeOutWipe, and both can run in the same state-256
            // tick. Each one advances it.
            scrollOffset += 10;
            if (scrollOffset >= BaseCanvas.screenWidth - 10) {
                scrollOffset = 0;
                super.state = 50;
            } else if (scrollOffset == 60) {
                scrollOffset = 0;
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
}
