package unnamed;

import java.util.Enumeration;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class GameScreen extends engine.gfx.ui.BaseCanvas {
   
    private static boolean debugDraw = false;
    short barY = 200;
    static boolean dialogDone = false;
    static int[][] activeLayout = (int[][])null;
    private int frame;
    private final int[][] layoutLevel2;
    static final int[][] layoutPhaseA = new int[][]{{3, 8}, {0, 9}, {3, 10}};
    static final int[][] layoutPhaseB = new int[][]{{0, 11}, {3, 12}};
    static final int[][] layoutLevel124 = new int[][]{{0, 65}};
    private final int[][] layoutLevel6;
    private final int[][] layoutSeqAlt;
    static final int[][] layoutSeq = new int[][]{{3, 33}, {0, 34}, {3, 35}, {0, 36}, {3, 37}};
    private final int[][] layoutLevel181;
    private final int[][] doorTable;
    private final int[][] layoutEnd14;
    private final int[][] keyTable;
    private final int[][] layoutEnd3;
    private final int[][] colRects;
    private final int[][] cellRects;
    private static boolean fastMode = false;
    static int saveSlot;
    boolean completedFlag;
    byte messageTimer;
    static short pendingMessageId = -1;
    static short mapIndex = 0;
    /**
     * Per-slot fill level from 0 to 14, where 14 means the skill can be used. slotCounts holds the
     * frames since the last step.
     */
    int[] slotReady;
    int[] slotCounts;
    private int towerAnimA;
    private int towerAnimB;
    int frameCounter;
    byte scrollOffset2;
    byte animFrame;
    byte charWidth;
    byte lineHeight;
    static short[] inputHistory = null;
    /**
     * This goes from 1 to 4 as updateGame shows its three layouts in turn, and each value allows
     * exactly one of them.
     */
    static byte saveVersion = 1;
    boolean menuLoaded;
    boolean inSubMenu;
    static boolean gameOver = false;
    static boolean inTransition = false;
    public static MapRenderer camera;
    public static Player2 board;
    public static Vector enemyList;
    public static Vector bulletList;
    public static Vector effectList;
    public static Vector itemList;
    public static Vector effects;
    static boolean effectsOn = false;
    private Image introLogo;
    static Image slotSprite;
    static engine.gfx.ui.Sprite buttonSprite;
    int introTimer;
    private byte introStage;
    public static engine.gfx.ui.Sprite backgroundSprites;
    public static engine.gfx.ui.Sprite actionButtons;
    public static engine.gfx.ui.Sprite bottomBar;
    Image backBuffer;
    byte flag;
    byte hudAlpha;
    private final byte bulletTimeout;
    static boolean showStatusFlag = false;
    static boolean showUpgradeFlag = false;
    static byte upgradeMessageId;
    static boolean showMessage = false;
    static byte messageId;
    Player musicPlayer;
    byte musicTrack;
    engine.gfx.ui.DialogBox currentPage;
    String[] creditLines;
    boolean paused;
    private final int[][] layoutDefault;
    static int fireOffsetX;
    static int fireOffsetY;
    public static int shakeTimer = 0;
    public static short comboLevel = (short)1;
    public static int comboTimer = 0;
    public static boolean skipNext = false;
    public static boolean flag3 = false;

    private void updateLoadingScreen() {
        boolean var1 = GameCanvas.verifyString18();
        if(var1) {
            return;
        }
        // introTimer is 0 only on the first frame of each pass, so music is stopped once per pass.
        if(this.introTimer == 0 && effectsOn) {
            try {
                this.musicPlayer.stop();
            } catch (MediaException var5) {
                var5.printStackTrace();
            }
        }
        engine.gfx.ui.BaseCanvas.screenGraphics.setColor(0);
        engine.gfx.ui.BaseCanvas.screenGraphics.fillRect(0, 0, engine.gfx.ui.BaseCanvas.screenWidth, engine.gfx.ui.BaseCanvas.screenHeight);
        int var2 = -20;
        engine.gfx.ui.BaseCanvas.screenGraphics.drawImage(this.introLogo, engine.gfx.ui.BaseCanvas.screenWidth/2, engine.gfx.ui.BaseCanvas.screenHeight/2 + var2, 3);
        int var3 = this.introLogo.getHeight()/2 + engine.gfx.ui.BaseCanvas.screenHeight/2 + var2;
        engine.gfx.ui.BaseCanvas.screenGraphics.setColor(0);
        engine.gfx.ui.BaseCanvas.screenGraphics.drawLine(0, var3, engine.gfx.ui.BaseCanvas.screenWidth, var3);
        engine.gfx.ui.BaseCanvas.screenGraphics.setColor(16711680);
        engine.gfx.ui.BaseCanvas.screenGraphics.drawLine(0, var3, this.introTimer, var3);
        // fastMode moves the bar by 1 px per frame instead of 10, so the pass takes ten times as
        // many frames.
        if(fastMode) {
            ++this.introTimer;
        } else {
            this.introTimer += 10;
        }

        this.currentPage.paint(engine.gfx.ui.BaseCanvas.screenGraphics, 20, var3 + 3, 0, 16252808);
        // introTimer is raised before this test. At a step of 10, loadState runs on 15 frames (10
        // to 150). The stage switch fires once the line reaches screenWidth, which is 24 frames on
        // a 240-wide screen.
        if(this.introTimer <= 150) {
            loadState();
        } else if(this.introTimer >= engine.gfx.ui.BaseCanvas.screenWidth) {
            this.introTimer = 0;
            RecordStore var4;
            switch(this.introStage) {
            case 1:
                this.musicTrack = 1;
                changeState(51);
                this.currentPage.setText(this.creditLines[0], engine.gfx.ui.BaseCanvas.screenWidth - 40, 78, engine.gfx.ui.BaseCanvas.textStyle);
                break;
            case 2:
                // levelIndex counts from 1, so it must be at least 1 to index levelInfo and
                // levelStatus.
                this.musicTrack = (byte)camera.levelInfo[camera.levelIndex - 1][4];

                try {
                    // Passing true makes the store be created when it does not exist, instead of
                    // throwing.
                    var4 = RecordStore.openRecordStore("record", true);
                    if(var4.getNumRecords() <= 0) {
                        changeState(51);
                    } else {
                        changeState(256);
                    }

                    var4.closeRecordStore();
                } catch (RecordStoreFullException var6) {
                    var6.printStackTrace();
                } catch (RecordStoreNotFoundException var7) {
                    var7.printStackTrace();
                } catch (RecordStoreException var8) {
                    var8.printStackTrace();
                }

                changeState(256);
                break;
            default:
                if(inTransition) {
                    this.musicTrack = 10;
                } else if(this.musicTrack != (byte)camera.levelInfo[camera.levelIndex - 1][4]) {
                    this.musicTrack = (byte)camera.levelInfo[camera.levelIndex - 1][4];
                }

                if(camera.levelIndex == 2 && camera.levelStatus[1] != 2) {
                    activeLayout = this.layoutLevel2;
                    changeState(112);
                } else if(camera.levelIndex == 6 && camera.levelStatus[5] != 2) {
                    activeLayout = this.layoutLevel6;
                    changeState(112);
                } else if(camera.levelIndex == 181 && camera.levelStatus[180] != 2) {
                    activeLayout = this.layoutLevel181;
                    changeState(112);
                } else if(camera.levelIndex == 181 && camera.levelStatus[181] == 2) {
                    activeLayout = this.keyTable;
                    changeState(112);
                } else if(camera.levelIndex == 124 && camera.levelStatus[123] != 2) {
                    activeLayout = layoutLevel124;
                    changeState(112);
                } else {
                    changeState(256);
                }

                camera.markTileVisited((short)(camera.levelIndex - 1));
            }

            this.playMusic(this.musicTrack);
            // If no player exists yet, playMusic is called a second time before start is tried.
            if(effectsOn) {
                if(this.musicPlayer != null) {
                    try {
                        this.musicPlayer.start();
                    } catch (MediaException var9) {
                        var9.printStackTrace();
                    }
                } else {
                    this.playMusic(this.musicTrack);

                    try {
                        this.musicPlayer.start();
                    } catch (MediaException var10) {
                        var10.printStackTrace();
                    }
                }
            }
        }

    }

 
    /**
     * The action depends on facing and on isBusy. Facing right it is 11 when busy and 0 when not;
     * facing left it is 1 when busy and 10 when not. The choice is made between two resetAction
     * calls.
     */
    private void toggleSoundState() {
        if(board.facingRight) {
            board.resetAction();
            if(board.isBusy()) {
                board.setAction((byte)11);
            } else {
                board.setAction((byte)0);
            }
        } else {
            board.resetAction();
            if(board.isBusy()) {
                board.setAction((byte)1);
            } else {
                board.setAction((byte)10);
            }
        }

        board.resetAction();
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

        if(!flag3 && skipNext) {
            this.triggerEvent(5);
        }

        // comboLevel goes back to 1 only once comboTimer has run out.
        if(comboTimer > 0) {
            --comboTimer;
        } else if(comboLevel > (short)1) {
            comboLevel = (short)1;
        }

        // The draw order sets what is on top. The map comes first, then effectList, effects,
        // enemies, items, the player, bulletList and finally the HUD.
        updateCurrentState();
        this.camera.paint(engine.gfx.ui.BaseCanvas.screenGraphics);
        Dragon.updateAll();
        paintProjectiles(engine.gfx.ui.BaseCanvas.screenGraphics);
        paintOverlays(engine.gfx.ui.BaseCanvas.screenGraphics);
        paintEntities(engine.gfx.ui.BaseCanvas.screenGraphics);
        this.paintTexts(engine.gfx.ui.BaseCanvas.screenGraphics);
        board.paint(engine.gfx.ui.BaseCanvas.screenGraphics, saveSlot);
        paintEffects(engine.gfx.ui.BaseCanvas.screenGraphics);
        drawHud(engine.gfx.ui.BaseCanvas.screenGraphics);
        this.updateEffects();
        checkBounds();
        updateEntities();

        // This message and the two below share messageTimer. When two run together each adds one
        // per frame, and a message ends only when its own increment lands exactly on 20 or 40.
        if(showMessage) {
            this.drawFloor();
            engine.gfx.ui.BaseCanvas.screenGraphics.setClip(engine.gfx.ui.BaseCanvas.screenWidth/2 - 80, engine.gfx.ui.BaseCanvas.screenHeight - 35, this.charWidth * 2, this.lineHeight);
            engine.gfx.ui.BaseCanvas.screenGraphics.setColor(16252808);
            engine.gfx.ui.BaseCanvas.screenGraphics.drawString(GameCanvas.menuLabels[7], engine.gfx.ui.BaseCanvas.screenWidth/2 - 80, engine.gfx.ui.BaseCanvas.screenHeight - 35, 0);
            this.drawText(GameCanvas.itemNames[messageId], engine.gfx.ui.BaseCanvas.screenWidth/2 - 80 + this.charWidth * 2, engine.gfx.ui.BaseCanvas.screenHeight - 35, engine.gfx.ui.BaseCanvas.textStyle, 74, 68, 6, 247, 255, 136, 20);
            ++this.messageTimer;
            if(this.messageTimer == 20) {
                showMessage = false;
                this.messageTimer = 0;
                messageId = -1;
            }
        }

        if(showUpgradeFlag) {
            this.drawFloor();
            engine.gfx.ui.BaseCanvas.screenGraphics.setClip(engine.gfx.ui.BaseCanvas.screenWidth/2 - 80, engine.gfx.ui.BaseCanvas.screenHeight - 35, this.charWidth * 2, this.lineHeight);
            engine.gfx.ui.BaseCanvas.screenGraphics.setColor(16252808);
            engine.gfx.ui.BaseCanvas.screenGraphics.drawString(GameCanvas.menuLabels[7], engine.gfx.ui.BaseCanvas.screenWidth/2 - 80, engine.gfx.ui.BaseCanvas.screenHeight - 35, 0);
            this.drawText(GameCanvas.itemNames[upgradeMessageId], engine.gfx.ui.BaseCanvas.screenWidth/2 - 80 + this.charWidth * 2, engine.gfx.ui.BaseCanvas.screenHeight - 35, engine.gfx.ui.BaseCanvas.textStyle, 74, 68, 6, 247, 255, 136, 20);
            ++this.messageTimer;
            if(this.messageTimer == 20) {
                showUpgradeFlag = false;
                this.messageTimer = 0;
                upgradeMessageId = -1;
            }
        } else if(showStatusFlag) {
            this.drawFloor();
            engine.gfx.ui.BaseCanvas.screenGraphics.setClip(engine.gfx.ui.BaseCanvas.screenWidth/2 - 80, engine.gfx.ui.BaseCanvas.screenHeight - 35, this.charWidth * 2, this.lineHeight);
            engine.gfx.ui.BaseCanvas.screenGraphics.setColor(16252808);
            engine.gfx.ui.BaseCanvas.screenGraphics.drawString(GameCanvas.menuLabels[8], engine.gfx.ui.BaseCanvas.screenWidth/2 - 80, engine.gfx.ui.BaseCanvas.screenHeight - 35, 0);
            // Ids 100 and 101 show mapIndex with a label instead of an item name, and they widen
            // the clip to 200 px so the number fits.
            if(pendingMessageId == 100) {
                engine.gfx.ui.BaseCanvas.screenGraphics.setClip(engine.gfx.ui.BaseCanvas.screenWidth/2 - 80, engine.gfx.ui.BaseCanvas.screenHeight - 35, 200, this.lineHeight);
                engine.gfx.ui.BaseCanvas.screenGraphics.drawString(mapIndex + GameCanvas.menuLabels[24], engine.gfx.ui.BaseCanvas.screenWidth/2 - 80 + this.charWidth * 2, engine.gfx.ui.BaseCanvas.screenHeight - 35, 0);
            } else if(pendingMessageId == 101) {
                engine.gfx.ui.BaseCanvas.screenGraphics.setClip(engine.gfx.ui.BaseCanvas.screenWidth/2 - 80, engine.gfx.ui.BaseCanvas.screenHeight - 35, 200, this.lineHeight);
                engine.gfx.ui.BaseCanvas.screenGraphics.drawString(GameCanvas.menuLabels[9] + mapIndex, engine.gfx.ui.BaseCanvas.screenWidth/2 - 80 + this.charWidth * 2, engine.gfx.ui.BaseCanvas.screenHeight - 35, 0);
            } else {
                this.drawText(GameCanvas.itemNames[pendingMessageId], engine.gfx.ui.BaseCanvas.screenWidth/2 - 80 + this.charWidth * 2, engine.gfx.ui.BaseCanvas.screenHeight - 35, engine.gfx.ui.BaseCanvas.textStyle, 74, 68, 6, 247, 255, 136, 20);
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
            this.buildVisibleList();
        } else if(this.musicTrack == 0 && inputHistory != null && inputHistory.length > 6 && saveVersion == 2) {
            activeLayout = this.colRects;
            dialogDone = true;
            ++saveVersion;
            this.buildVisibleList();
        } else if(this.musicTrack == 0 && inputHistory != null && inputHistory.length > 10 && saveVersion == 3) {
            activeLayout = this.cellRects;
            dialogDone = true;
            ++saveVersion;
            this.buildVisibleList();
        }

        // dialogDone is not cleared here, so state 112 is requested again on every frame while it
        // stays set.
        if(dialogDone) {
            changeState(112);
        }

    }

    private void updateEffects() {
    }

 
    private void checkUpgradeSlot0() {
        // This fires only when the slot is full (14) and mana is strictly above the cost; mana
        // equal to the cost is not enough. Emptying the slot restarts its refill in drawHud.
        if(this.slotReady[0] == 14 && board.mana > board.skills[0][2]) {
            board.setAction((byte)68);
            saveSlot = 5;
            this.slotReady[0] = 0;
            board.spendMana(board.skills[0][2]);
        }
    }

  
    private void checkUpgradeSlot1() {
        if(this.slotReady[1] == 14 && board.mana > board.skills[1][2]) {
            board.setAction((byte)69);
            saveSlot = 6;
            this.slotReady[1] = 0;
            board.spendMana(board.skills[1][2]);
        }
    }

    
    private void checkUpgradeSlot2() {
        if(this.slotReady[2] == 14 && board.mana > board.skills[2][2]) {
            board.setAction((byte)70);
            saveSlot = 7;
            this.slotReady[2] = 0;
            board.spendMana(board.skills[2][2]);
        }
    }

   
    private void checkUpgradeSlot3() {
        if(this.slotReady[3] == 14 && board.mana > board.skills[3][2]) {
            board.setAction((byte)71);
            saveSlot = 8;
            this.slotReady[3] = 0;
            board.spendMana(board.skills[3][2]);
        }
    }

    private void drawProgressBars() {
        boolean var1 = GameCanvas.verifyString18();
        if(var1) {
            return;
        }
        int var2 = 82;
        int var3 = 327;
        int var4 = 237;
        int var5 = 12;
        // Only the bottom 40 rows are drawable. The bars sit at fixed rows 327, 339 and 351, each
        // 5 rows tall, so they all show only when the screen is 356 to 367 px high; at 360 the
        // clip spans rows 320 to 359.
        engine.gfx.ui.BaseCanvas.screenGraphics.setClip(0, engine.gfx.ui.BaseCanvas.screenHeight - 40, engine.gfx.ui.BaseCanvas.screenWidth, 40);
        engine.gfx.ui.BaseCanvas.screenGraphics.setColor(145, 22, 0);
        engine.gfx.ui.BaseCanvas.screenGraphics.fillRect(var2, var3, board.healthBarWidth(), 5);
        engine.gfx.ui.BaseCanvas.screenGraphics.setColor(222, 134, 47);
        engine.gfx.ui.BaseCanvas.screenGraphics.drawLine(var2, var3 + 1, var2 + board.healthBarWidth(), var3 + 1);
        engine.gfx.ui.BaseCanvas.screenGraphics.setColor(96, 112, 153);
        engine.gfx.ui.BaseCanvas.screenGraphics.fillRect(var2, var3 + var5, board.manaBarWidth(), 5);
        engine.gfx.ui.BaseCanvas.screenGraphics.setColor(93, 173, 228);
        engine.gfx.ui.BaseCanvas.screenGraphics.drawLine(var2, var3 + var5 + 1, var2 + board.manaBarWidth(), var3 + var5 + 1);
        engine.gfx.ui.BaseCanvas.screenGraphics.setColor(207, 192, 33);
        engine.gfx.ui.BaseCanvas.screenGraphics.fillRect(var2, var3 + 2 * var5, board.expBarWidth(), 5);
        engine.gfx.ui.BaseCanvas.screenGraphics.setColor(252, 250, 117);
        engine.gfx.ui.BaseCanvas.screenGraphics.drawLine(var2, var3 + 2 * var5 + 1, var2 + board.expBarWidth(), var3 + 2 * var5 + 1);
    }

    
    private void drawHud(Graphics var1) {
        backgroundSprites.drawFrame(0, 0, 1, 0, var1);
        backgroundSprites.drawFrame(engine.gfx.ui.BaseCanvas.screenWidth/2, engine.gfx.ui.BaseCanvas.screenHeight, 2, 0, var1);
        byte var2 = board.profile.skillCount == 4?(byte)4:board.profile.skillCount;
        if (engine.gfx.ui.BaseCanvas.screenWidth != 176) {
	        if(board.rageHold) {
	            // The & 255 keeps the frame index in 0..255 while the counter itself keeps rising.
	            backgroundSprites.drawAnimFrame(engine.gfx.ui.BaseCanvas.screenWidth/2, engine.gfx.ui.BaseCanvas.screenHeight, 2, ++this.towerAnimA & 255, 0, var1);
	        }

	        if(board.rage > 0) {
	            backgroundSprites.drawAnimFrame(engine.gfx.ui.BaseCanvas.screenWidth/2, engine.gfx.ui.BaseCanvas.screenHeight, 1, ++this.towerAnimB & 255, 0, var1);
	        }
        }

        var1.setClip(0, 0, engine.gfx.ui.BaseCanvas.screenWidth, engine.gfx.ui.BaseCanvas.screenHeight);
        if(debugDraw) {
        }

        var1.setColor(145, 22, 0);
        var1.fillRect(63, 4, board.healthBarWidth(), 4);
        var1.setColor(222, 134, 47);
        var1.drawLine(63, 5, 63 + board.healthBarWidth(), 5);
        var1.setColor(96, 112, 153);
        var1.fillRect(63, 13, board.manaBarWidth(), 4);
        var1.setColor(93, 173, 228);
        var1.drawLine(63, 14, 63 + board.manaBarWidth(), 14);
        var1.setColor(207, 192, 33);
        var1.fillRect(22, 37, board.expBarWidth(), 4);
        var1.setColor(252, 250, 117);
        var1.drawLine(22, 38, 22 + board.expBarWidth(), 38);
        int var3 = 0;
        // Counts other than 1 to 4 leave the charge width argument at 0.
        switch(var2) {
        case 1:
            var3 = 26;
            break;
        case 2:
            var3 = 53;
            break;
        case 3:
            var3 = 80;
            break;
        case 4:
            var3 = 107;
        }
        if (engine.gfx.ui.BaseCanvas.screenWidth != 176) {
	        var1.setColor(222, 134, 47);
	        var1.fillRect(engine.gfx.ui.BaseCanvas.screenWidth/2 - 38, engine.gfx.ui.BaseCanvas.screenHeight - 6, board.chargeBarWidth(var3), 2);
	        
	        var1.setColor(154, 91, 30);
	        var1.drawLine(engine.gfx.ui.BaseCanvas.screenWidth/2 - 38, engine.gfx.ui.BaseCanvas.screenHeight - 6, engine.gfx.ui.BaseCanvas.screenWidth/2 - 38 + board.chargeBarWidth(var3), engine.gfx.ui.BaseCanvas.screenHeight - 6);
	        
	        backgroundSprites.drawFrame(engine.gfx.ui.BaseCanvas.screenWidth/2, engine.gfx.ui.BaseCanvas.screenHeight, 2 + var2, 0, var1);
        }
        // While rage is not held, it drops by 10 every 12 frames, so 50 reaches 0 in 60 frames.
        // While held, the hold ends after 100 frames. Both share frameCounter.
        if(board.rage > 0) {
            ++this.frameCounter;
            if(!board.rageHold) {
                if(this.frameCounter >= 12) {
                    this.frameCounter = 0;
                    board.rage -= 10;
                }
            } else if(this.frameCounter >= 100) {
                this.frameCounter = 0;
                board.rageHold = false;
            }
        }

        int var4 = 0;
        // Other element values leave the frame base at 0.
        switch(board.profile.element) {
        case 0:
            var4 = 95;
            break;
        case 1:
            var4 = 91;
            break;
        case 2:
            var4 = 71;
            break;
        case 3:
            var4 = 75;
        }
        int var5 = 0;
        int var6 = 0;
        // On 176-wide screens the slots shift 6 px left. The charge bar and the rage effects above
        // are skipped there.
        if (engine.gfx.ui.BaseCanvas.screenWidth == 176) {
        	var5 = -6;
        }
        // The slot count must not exceed 4, because slotReady, slotCounts and the offset table
        // below each index only four slots.
        for(int var8 = 0; var8 < var2; ++var8) {
            bottomBar.drawAnimFrame(engine.gfx.ui.BaseCanvas.screenWidth/2 + var5, engine.gfx.ui.BaseCanvas.screenHeight + var6, var4 + var8, 0, 0, var1);
            bottomBar.drawAnimFrame(engine.gfx.ui.BaseCanvas.screenWidth/2 + var5, engine.gfx.ui.BaseCanvas.screenHeight, 87 + var8, 0, 0, var1);
        }

        // Horizontal offsets of the four skill slots from the screen centre
        int[] var7 = new int[]{-36, -8, 20, 48};
        for (int var8 = 0; var8<var2; ++var8) {
            // The clip starts slotReady rows down and is 14 - slotReady rows tall, so only the
            // lower part of the slot image shows and it shrinks as the slot fills. At 0 all 14
            // rows show, and at 14 none do.
            var1.setClip(engine.gfx.ui.BaseCanvas.screenWidth/2+var7[var8] + var5, engine.gfx.ui.BaseCanvas.screenHeight-24+slotReady[var8] + var6, 14, 14-slotReady[var8]);
            var1.drawImage(slotSprite, engine.gfx.ui.BaseCanvas.screenWidth/2+var7[var8] + var5, engine.gfx.ui.BaseCanvas.screenHeight-24 + var6, 0);
            // The step size is skills[n][3]/14 frames, so a slot fills in about skills[n][3]
            // frames; for example 70 gives 5 frames a step and 70 in all. A value below 14 gives a
            // divisor of 0, so the slot then fills one step every frame.
            if (slotReady[var8]<14 && ++slotCounts[var8] >= board.skills[var8][3]/14) {
            	slotCounts[var8] = 0;
            	++slotReady[var8];
            }
        }

    }

    private void paintEntities(Graphics var1) {
        Enumeration var3 = enemyList.elements();
        while(var3.hasMoreElements()) {
            Enemy2 var2 = (Enemy2)var3.nextElement();
            var2.drawSprite(var1);
        }

    }

    private void renderEnemies(Graphics var1) {
        Enumeration var3 = enemyList.elements();
        while(var3.hasMoreElements()) {
            Enemy2 var2 = (Enemy2)var3.nextElement();
            var2.render(var1);
        }

    }

    private void paintUnits(Graphics var1) {
        Enumeration var3 = enemyList.elements();
        while(var3.hasMoreElements()) {
            // When paused, enemies advance with the clamped frame step instead of the normal one.
            TileMapActor var2 = (Enemy2)var3.nextElement();
            var2.draw(var1);
            if(this.paused) {
                var2.advanceFrameClamped();
            } else {
                var2.advanceFrame();
            }
        }

    }

    private void paintTexts(Graphics var1) {
        Enumeration var3 = itemList.elements();
        while(var3.hasMoreElements()) {
            Pickup var2 = (Pickup)var3.nextElement();
            var2.draw2(var1);
        }

    }

    private void updateEntities() {
        Enumeration var3 = enemyList.elements();
        while(var3.hasMoreElements()) {
            Enemy2 var2 = (Enemy2)var3.nextElement();
            var2.update();
            if(inTransition) {
                // Enemy2.spawned is static, so the first enemy in the list is the one placed here.
                // The check against state 111 makes this happen only once per entry.
                if(Enemy2.spawned && super.currentState != 111) {
                    super.currentState = 111;
                    board.moveToY((int)((TileMapActor)board).screenY);
                    board.setMode(0);
                    if(board.facingRight) {
                        // The player stands 20 px from the centre with the enemy 50 px ahead,
                        // facing it. On a 240-wide screen facing right, that puts the player at
                        // 100 and the enemy at 150.
                        int var4 = engine.gfx.ui.BaseCanvas.screenWidth/2 - 20;
                        board.moveToX(var4);
                        var2.moveToX(var4 + 50);
                    } else {
                        int var5 = engine.gfx.ui.BaseCanvas.screenWidth/2 + 20;
                        board.moveToX(var5);
                        var2.moveToX(var5 - 50);
                    }

                    var2.moveToY((int)((TileMapActor)board).screenY);
                    var2.setMode(7);
                    if(var2 instanceof Brute) {
                        ((Brute)var2).setFacing(!board.facingRight);
                    } else {
                        var2.setFacing(!board.facingRight);
                    }

                    ((engine.gfx.ui.BaseCanvas) this).setPressedKey(-1);
                    bulletList.removeAllElements();
                }

                // This runs once for each enemy in the list, so it repeats within a frame while
                // the conditions hold.
                if(dialogDone && super.currentState != 116) {
                    int var9 = 5;
                    int var6 = 13;
                    int var7 = 23;
                    int var8 = 40;
                    if(this.camera.levelIndex == var7) {
                        // A level already on its second layout keeps it, and does not fall back to
                        // the first.
                        if(activeLayout != layoutPhaseB) {
                            activeLayout = layoutPhaseA;
                        }

                        changeState(112);
                    } else if(this.camera.levelIndex == var8) {
                        changeState(112);
                        activeLayout = this.layoutDefault;
                    } else if(this.camera.levelIndex == 121) {
                        if(activeLayout != layoutSeq) {
                            activeLayout = this.layoutSeqAlt;
                        }

                        changeState(112);
                    } else if(this.camera.levelIndex == 182) {
                        activeLayout = this.doorTable;
                        changeState(112);
                    }
                }
            }
        }

    }

    private void paintEffects(Graphics var1) {
        Enumeration var3 = bulletList.elements();
        while(var3.hasMoreElements()) {
            Effect var2 = (Effect)var3.nextElement();
            var2.render(var1);
        }

    }

    
    private void paintProjectiles(Graphics var1) {
        Enumeration var3 = effectList.elements();
        while(var3.hasMoreElements()) {
            Projectile var2 = (Projectile)var3.nextElement();
            var2.paint(var1);
            // A frame-11 projectile draws the marker only while its 24 px margin overlaps the
            // player's box. gameOver records whether the marker was drawn this time.
            if(var2.frame == 11) {
                // Outside the player's box: clear the marker and skip drawing
                if(var2.screenX - 24 >= ((TileMapActor)board).screenX - board.boxLeft || var2.screenX + 24 <= ((TileMapActor)board).screenX - board.boxRight || var2.screenY - 24 >= ((TileMapActor)board).screenY - board.boxTop || var2.screenY + 24 <= ((TileMapActor)board).screenY - board.boxBottom) {
                    if(gameOver) {
                        gameOver = false;
                    }
                    continue;
                }

                if(!gameOver) {
                    gameOver = true;
                }

                buttonSprite.drawAnimFrame(var2.screenX + fireOffsetX, var2.screenY - 85 + fireOffsetY, 28, this.animFrame, 0, var1);
                buttonSprite.drawAnimFrame(var2.screenX + fireOffsetX, var2.screenY - 85 + fireOffsetY, 35, 0, 0, var1);
                ++this.animFrame;
                // Frame 0 is skipped on wrap-around, so the animation cycles through 1 to length -
                // 1.
                if(this.animFrame >= buttonSprite.animations[28].length) {
                    this.animFrame = 1;
                }
            }
        }

    }

    private void paintOverlays(Graphics var1) {
        Enumeration var3 = effects.elements();
        while(var3.hasMoreElements()) {
            Effect var2 = (Effect)var3.nextElement();
            var2.render(var1);
        }

    }

    private void drawMenuBackground() {
        engine.gfx.ui.BaseCanvas.screenGraphics.drawImage(this.backBuffer, 0, 0, 0);
        if (engine.gfx.ui.BaseCanvas.screenWidth != 176) {
        	this.drawStatusBars();
        	this.paintCoins();
        }
        engine.gfx.ui.BaseCanvas.screenGraphics.setClip(engine.gfx.ui.BaseCanvas.screenWidth/2 - 84, engine.gfx.ui.BaseCanvas.screenHeight/2 - 85, 170, 192);
        this.hudAlpha = 4;
        actionButtons.drawFrame(engine.gfx.ui.BaseCanvas.screenWidth/2, engine.gfx.ui.BaseCanvas.screenHeight/2, 0, 0, engine.gfx.ui.BaseCanvas.screenGraphics);
        actionButtons.drawFrame(engine.gfx.ui.BaseCanvas.screenWidth/2, engine.gfx.ui.BaseCanvas.screenHeight/2, 2, 0, engine.gfx.ui.BaseCanvas.screenGraphics);
        // flag picks the highlight row at 30 px steps: 0 puts it 60 px above centre, 2 at centre
        // and 4 at 60 px below.
        actionButtons.drawFrame(engine.gfx.ui.BaseCanvas.screenWidth/2, engine.gfx.ui.BaseCanvas.screenHeight/2 + flag * 30 - 60, 1, 0, engine.gfx.ui.BaseCanvas.screenGraphics);
        actionButtons.drawFrame(engine.gfx.ui.BaseCanvas.screenWidth/2, engine.gfx.ui.BaseCanvas.screenHeight/2, 3, 0, engine.gfx.ui.BaseCanvas.screenGraphics);
        if(inSubMenu) {
            actionButtons.drawFrame(engine.gfx.ui.BaseCanvas.screenWidth/2, engine.gfx.ui.BaseCanvas.screenHeight/2, 17, 0, engine.gfx.ui.BaseCanvas.screenGraphics);
            actionButtons.drawFrame(engine.gfx.ui.BaseCanvas.screenWidth/2, engine.gfx.ui.BaseCanvas.screenHeight/2, 62, 0, engine.gfx.ui.BaseCanvas.screenGraphics);
            actionButtons.drawFrame(engine.gfx.ui.BaseCanvas.screenWidth/2, engine.gfx.ui.BaseCanvas.screenHeight/2, 39, 0, engine.gfx.ui.BaseCanvas.screenGraphics);
            actionButtons.drawFrame(engine.gfx.ui.BaseCanvas.screenWidth/2, engine.gfx.ui.BaseCanvas.screenHeight/2, 40, 0, engine.gfx.ui.BaseCanvas.screenGraphics);
        }

    }

    // Draws the text one character at a time, wrapping at the given width;
    // characters after digits, dots and lowercase letters are moved closer.
    // Returns the number of wrapped lines.
    private byte drawWrappedText(String var1, short var2, short var3, short var4, short var5) {
        char[] var6 = var1.toCharArray();
        int var7 = 0;
        byte var8 = 0;
        short var9 = var3;
        short var10 = (short)(var3 + var5);
        for(int var11 = 0; var11 < var6.length; ++var11) {
            ++var7;
            // A wrap starts the next line at the left edge, so the first-line indent (var5)
            // applies only once. Tightening is not applied to the character that wraps. With
            // charWidth 12, left 20, width 100 and no indent, 8 characters fit (8*12+20 = 116) and
            // the 9th wraps.
            if(var7 * this.charWidth + var10 > var9 + var2) {
                var4 += this.lineHeight;
                var10 = var9;
                var7 = 1;
                ++var8;
            } else if(var11 > 0 && (var6[var11 - 1] >= '0' && var6[var11 - 1] <= '9' || var6[var11 - 1] == '.'
                    || var6[var11 - 1] >= 'a' && var6[var11 - 1] <= 'z' || var6[var11 - 1] == '\uff0c' || var6[var11 - 1] == '\u3002')) {
                var10 -= this.charWidth / 2;
            }
            engine.gfx.ui.BaseCanvas.screenGraphics.drawChar(var6[var11], var10 + (this.charWidth * (var7 - 1) + 2), var4, 0);
        }
        // This counts wraps, so single-line text and an empty string both return 0.
        return var8;
    }

}
