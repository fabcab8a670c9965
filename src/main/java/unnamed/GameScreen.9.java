package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;
import engine.core.ui.BaseCanvas;
import engine.core.ui.Sprite;
import engine.core.ui.ResourceLoader;
import engine.core.ui.DialogBox;

public class GameScreen extends BaseCanvas {

    public static MapRenderer camera = null;
    public static Player2 board;
    public static GoodsList itemMenu = null;
    short hudOffset = 80;

    Image backBuffer;

    short cursorX, cursorY;

    int introTimer;
    int tickCount = 0;
    int counter;
    boolean enabled;
    private static boolean debugDraw = false;

    public static Sprite backdrop;
    public static Sprite bottomBar;
    private Sprite backgroundSprite;
    public static Sprite backgroundSprites;
    public static Sprite actionButtons;

    boolean menuLoaded;
    ResourceLoader nextScreen;
    ResourceLoader resources = new ResourceLoader();

    private final byte viewPlay;
    private final byte viewOptions;

    byte mode;
    byte musicTrack;

    // Logo
    Image[] images = null;

    String[] fallbackLines;

    static final int[][] cursorOffsets = {{0, 51}, {0, 52}};
    private final int[] cursorSlots;

    private final int[][] layoutEnd3;

    private final int[][] colRects;

    private final int[][] cellRects;

    private void drawMenuOverlay() {
        BaseCanvas.gfx.setColor(0);
        BaseCanvas.gfx.fillRect(0, 0, screenWidth, screenHeight);
        BaseCanvas.gfx.setColor(16777215);
        BaseCanvas.gfx.drawString(GameCanvas.menuLabels[20], 100, 100, 0);
        camera.drawMap(BaseCanvas.gfx);
        BaseCanvas.gfx.setColor(16777215);
        BaseCanvas.gfx.setClip(0, 0, screenWidth, screenHeight);
        // The clip is reset after drawMap so this frame is not cut off. The frame spans the
        // visible tiles: viewTilesW * tileSize by viewTilesH * tileSize.
        BaseCanvas.gfx.drawRect(camera.clipX, camera.clipY, camera.viewTilesW * camera.tileSize, camera.viewTilesH * camera.tileSize);
        BaseCanvas.gfx.drawString(GameCanvas.menuLabels[1], screenWidth - 1, screenHeight - 1, Graphics.BOTTOM | Graphics.RIGHT);
        if (menuOpen) {
            actionButtons.draw(screenWidth / 2, screenHeight / 2, 53, 0, BaseCanvas.gfx);
            currentPage.draw(BaseCanvas.gfx, screenWidth / 2 - 68, screenHeight / 2 - 40, 0, 16252808);
            currentPage.setMode(1);
        }
    }

    private void onLeave() {
    }

    private void onStartNoop() {
    }

    private void onReset() {
    }

    static int frameCounter2;

    private void drawBoard() {
        BaseCanvas.gfx.drawImage(backBuffer, 0, 0, 0);
        drawStatusBars();
        paintCoins();
        // The 8x8 grid of 24-pixel tiles is 192 pixels square. The clip trims it to 170 pixels
        // wide.
        BaseCanvas.gfx.setClip(screenWidth / 2 - 84, screenHeight / 2 - 85, 170, 192);
        for (int i = 0; i < 8; i++) {
            for (int e = 0; e < 8; e++) {
                BaseCanvas.gfx.drawImage(tileImage, screenWidth / 2 - 84 + i * 24, screenHeight / 2 - 85 + e * 24, 0);
            }
        }
        actionButtons.draw(screenWidth / 2, screenHeight / 2, 0, 0, BaseCanvas.gfx);
        actionButtons.draw(screenWidth / 2, screenHeight / 2, 61, 0, BaseCanvas.gfx);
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
        writeRecord(camera.tileStates, 1);
        byte[] pair = toBytes(camera.currentMapId);
        mapState[0] = pair[0];
        mapState[1] = pair[1];
        mapState[2] = camera.mapType;
        pair = toBytes(camera.scrollTileX);
        mapState[3] = pair[0];
        mapState[4] = pair[1];
        pair = toBytes(camera.scrollTileY);
        mapState[5] = pair[0];
        mapState[6] = pair[1];
        pair = toBytes(camera.scrollPixelX);
        mapState[7] = pair[0];
        mapState[8] = pair[1];
        pair = toBytes(camera.scrollPixelY);
        mapState[9] = pair[0];
        mapState[10] = pair[1];
        writeRecord(mapState, 2);
        // The 29-byte player record holds one 2-byte short per stat, except level, which is a
        // single byte at offset 4. Position and facing are cast to short, so values outside the
        // short range wrap.
        byte[] playerState = new byte[29];
        pair = toBytes(board.hp);
        playerState[0] = pair[0];
        playerState[1] = pair[1];
        pair = toBytes(board.maxHp);
        playerState[2] = pair[0];
        playerState[3] = pair[1];
        playerState[4] = board.level;
        pair = toBytes(board.exp);
        playerState[5] = pair[0];
        playerState[6] = pair[1];
        pair = toBytes(board.nextExp);
        playerState[7] = pair[0];
        playerState[8] = pair[1];
        pair = toBytes(board.mp);
        playerState[9] = pair[0];
        playerState[10] = pair[1];
        pair = toBytes(board.maxMp);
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
        pair = toBytes(board.gold);
        playerState[19] = pair[0];
        playerState[20] = pair[1];
        pair = toBytes((short) board.posX);
        playerState[21] = pair[0];
        playerState[22] = pair[1];
        pair = toBytes((short) ((TileMapActor) board).posY);
        playerState[23] = pair[0];
        playerState[24] = pair[1];
        pair = toBytes((short) board.facing);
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
        toBytes(board.hp);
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
     * Returns false for an empty store, meaning there is no save yet, after filling the item menu
     * from levelMapE. goodsStats and levelMapE must already be loaded by loadGoodsData. The byte
     * offsets read here must match the layout written by saveGame.
     */
    private boolean loadGame() {
        RecordStore store = null;

        try {
            store = RecordStore.openRecordStore("record", true);
            if (store.getNumRecords() <= 0) {
                itemMenu.load(levelMapE);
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

        camera.tileStates = readRecord(1, store);
        byte[] pair = new byte[2];
        byte[] mapState = readRecord(2, store);
        pair[0] = mapState[0];
        pair[1] = mapState[1];
        camera.currentMapId = toShort(pair);
        camera.mapType = mapState[2];
        pair[0] = mapState[3];
        pair[1] = mapState[4];
        camera.scrollTileX = toShort(pair);
        pair[0] = mapState[5];
        pair[1] = mapState[6];
        camera.scrollTileY = toShort(pair);
        pair[0] = mapState[7];
        pair[1] = mapState[8];
        camera.scrollPixelX = toShort(pair);
        pair[0] = mapState[9];
        pair[1] = mapState[10];
        camera.scrollPixelY = toShort(pair);

        byte[] playerState = readRecord(3, store);
        // The stats slots are not in record order: hp goes to 0, maxHp to 1, mp to 2, maxMp to 3,
        // exp to 4, nextExp to 5, defense to 6, speed to 7, luck to 8, gold to 9, level to 10,
        // posX to 11, posY to 12 and facing to 13. Attack is not part of stats and is set on the
        // actor directly.
        short[] stats = new short[14];
        pair[0] = playerState[0];
        pair[1] = playerState[1];
        stats[0] = toShort(pair);
        pair[0] = playerState[2];
        pair[1] = playerState[3];
        stats[1] = toShort(pair);
        stats[10] = playerState[4];
        pair[0] = playerState[5];
        pair[1] = playerState[6];
        stats[4] = toShort(pair);
        pair[0] = playerState[7];
        pair[1] = playerState[8];
        stats[5] = toShort(pair);
        pair[0] = playerState[9];
        pair[1] = playerState[10];
        stats[2] = toShort(pair);
        pair[0] = playerState[11];
        pair[1] = playerState[12];
        stats[3] = toShort(pair);
        pair[0] = playerState[13];
        pair[1] = playerState[14];
        stats[6] = toShort(pair);
        pair[0] = playerState[15];
        pair[1] = playerState[16];
        stats[7] = toShort(pair);
        pair[0] = playerState[17];
        pair[1] = playerState[18];
        stats[8] = toShort(pair);
        pair[0] = playerState[19];
        pair[1] = playerState[20];
        stats[9] = toShort(pair);
        pair[0] = playerState[21];
        pair[1] = playerState[22];
        stats[11] = toShort(pair);
        pair[0] = playerState[23];
        pair[1] = playerState[24];
        stats[12] = toShort(pair);
        pair[0] = playerState[25];
        pair[1] = playerState[26];
        stats[13] = toShort(pair);
        pair[0] = playerState[27];
        pair[1] = playerState[28];
        ((TileMapActor) board).attack = toShort(pair);
        board.restoreState(stats);
        difficulty = readRecord(4, store)[0];
        byte[] goods = readRecord(5, store);

        // Items are appended to itemMenu.items. An equipped item in the first tier becomes
        // board.weapon and sets stepDivisor to its level times 100 (level 3 gives 300). Equipped
        // items in the next two tiers add goodsStats[kind][4] to carryWeight.
        for (int i = 0; i < goods.length; i += 5) {
            if (goods[i] < itemMenu.tier3Max && goods[i] >= itemMenu.tier2Max) {
                GoodsItem item = new GoodsItem(goods[i], goods[i + 1]);
                if (goods[i + 2] == 1) {
                    item.equipped = true;
                    item.level = goods[i + 3];
                    item.slot = goods[i + 4];
                    board.weapon = item;
                    board.applyWeapon();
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
                    board.carryWeight += goodsStats[item.kind][4];
                    board.secondaryWeapon = item;
                } else {
                    item.equipped = false;
                }

                itemMenu.items.addElement(item);
            } else if (goods[i] < itemMenu.tier5Max && goods[i] >= itemMenu.tier4Max) {
                GoodsItem item = new GoodsItem(goods[i], goods[i + 1]);
                if (goods[i + 2] == 1) {
                    item.equipped = true;
                    board.carryWeight += goodsStats[item.kind][4];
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
        CMidlet.instance.exit();
    }

    byte charWidth;
    byte lineHeight;


    /**
     * Loading is spread across frames: each step runs only when introTimer equals its exact value,
     * so a skipped value skips that step. The loader is created at 10 and released and cleared at
     * 140. No step after 140 may use nextScreen.
     */
    private void updateSceneState() {
        switch (introTimer) {
            case 10:
                this.nextScreen = new ResourceLoader();

                break;
            case 20:
                if (menuLoaded) {
                    nextScreen.load("/menu");
                    backgroundSprite = new Sprite(nextScreen, 0);
                }

                break;
            case 30:
                if (menuLoaded) {
                    backgroundSprite.setImage(nextScreen.getImage(6));
                }
                break;
            case 40:
                // When menuLoaded is set, "/menu" was already loaded at step 20.
                if (!menuLoaded) {
                    nextScreen.load("/menu");
                }

                labelText = nextScreen.loadStrings(15);


                if (debugDraw) {
                    labelText[0] = labelText[0] + "            触摸说明：^在教学过程中数字,*,#等都可以直接点击触摸屏来实现";
                }

                helpText = nextScreen.loadStrings(16);
                helpLabels = nextScreen.loadStrings(17);
                currentPage = new DialogBox(0);

                // The loaded help labels are replaced by this single line.
                helpLabels = new String[1];
                helpLabels[0] = "示例发行商专业发行 ^全国客服热线：  ^000-00000000：^客户支持邮箱 ^support@publisher.example";


                break;

            case 50:
                if (background == null) {
                    background = nextScreen.getImage(7);
                }
                break;
            case 60:
                if (menuLoaded) {
                    nextScreen.load("/head");
                    backdrop = new Sprite(nextScreen, 0);
                }

                break;
            case 70:
                if (menuLoaded) {
                    backdrop.setImage(nextScreen.getImage(6));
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
                    nextScreen.load("/menu");
                    optionsView = new Sprite(nextScreen, 32);
                }
                break;
            case 130:
                if (menuLoaded) {
                    optionsView.setImage(nextScreen.getImage(38));
                }
                break;
            case 140:
                if (menuLoaded) {
                    menuLoaded = false;
                }
                nextScreen.release();
                nextScreen = null;
                break;
        }
    }

    String[] labelText;
    String[] helpLabels;
    boolean menuOpen;
    private String[] lines;

    private Image background;
    DialogBox currentPage;
    private String[] itemLabels;
    static Sprite optionsView;
    static Image tileImage;
    private String[] helpText;

    static byte itemCount = 0;
    static short[] inputHistory = null;
    static byte saveVersion = 1;
    static byte difficulty = 0;
    static boolean musicOn = false;
    boolean completedFlag;

    private void loadLogoAndSystem() {
        ResourceLoader loader = new ResourceLoader();
        loader.load("/logo");
        this.images = new Image[4];

        // The logo is expected to hold 4 images, indices 0 to 3.
        for (int i = 0; i < 4; i++) {
            this.images[i] = loader.getImage(i);
        }

        // The same loader is reused for "/system" after its release.
        loader.release();
        this.musicTrack = 20;
        this.playMusic(this.musicTrack);
        loader.load("/system");
        backgroundSprites = new Sprite(loader, 0);
        backgroundSprites.setImage(loader.getImage(24));
        actionButtons = new Sprite(loader, 6);
        actionButtons.setImage(loader.getImage(25));
        bottomBar = new Sprite(loader, 12);
        bottomBar.setImage(loader.getImage(26));
        loader.release();
        loader.release();
    }

    private void onIdle() {
    }


    private void loadGoodsData(ResourceLoader loader) {
        // Tables are read in their fixed file order 0 to 4. buildVisibleList runs only after all
        // of them are loaded.
        int index = 0;
        loader.load("/goodsValue");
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
        levelMapE = loader.loadShortTable(index);
        loader.release();
        buildVisibleList();
    }

    private void loadMapData(ResourceLoader loader) {
        loader.load("/mapdata");
        this.fallbackLines = loader.loadStrings(185);
        this.lines = loader.loadStrings(186);
        this.itemLabels = loader.loadStrings(187);
        this.resources.release();
    }

    private void onUpdateNoop() {
    }

    /**
     * Modes not listed fall through to the two calls after the switch. Those calls run on every
     * update whatever the mode.
     */
    private void updateCurrentState() {
        switch (board.mode) {
            case 0:
                this.handleInputAlt();
                break;
            case 1:
                this.handleInput2();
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
        board.drawPlayer(graphics, frameCounter2);

        backgroundSprites.draw(screenWidth / 2, screenHeight, 17, 0, graphics);
        backgroundSprites.draw(0, 0, 1, 0, graphics);
        // The clip is reset so that no clip left by the earlier draws cuts into the bars. Bar
        // widths come straight from the ratio getters, in pixels.
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(145, 22, 0);
        graphics.fillRect(63, 4, board.getHpRatio(), 4);
        graphics.setColor(96, 112, 153);
        graphics.fillRect(63, 13, board.getTimerRatio(), 4);
        graphics.setColor(207, 192, 33);
        graphics.fillRect(22, 37, board.getChargeRatio(), 4);

    }

    private void renderOverlay(Graphics graphics) {
    }

    static short[][] goodsValues;
    static short[][] goodsStats;
    static short[][] cropTable;
    static short[][] eventTable;
    static short[][] levelMapE;
    static short[][] slotLevels;
    private static int dialogDy = -7;
}
