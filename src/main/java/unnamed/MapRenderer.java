/*
 * Manages the room map: loading a room, spawning its events, drawing its background and tiles,
 * easing the scroll after the player, and drawing the overview minimap. loadMapData must run
 * first, because every room lookup and minimap pass indexes mapObjects and mapSizes. A move call
 * sets lookupX/lookupY, and enterRoom finds the room covering that cell. If findTransition
 * matches, enterRoom sets mapType and reloads the images; it then loads the room's tiles, flags
 * and event data. checkEvents turns that event data into entries in the GameScreen lists. paint
 * draws the mapType background and then the tiles, scrolled by the mapOffsetX/mapOffsetY that
 * updateScroll maintains.
 */
package unnamed;

import game.engine.core.BaseCanvas;
import game.engine.core.ResourceLoader;
import game.engine.core.Sprite;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MapRenderer {
    /**
     * Pixel origin of the minimap grid inside the clip set by drawMap.
     */
    byte minimapLeft = 20;
    byte minimapTop = 20;
    /**
     * Pixel size of one map cell on the minimap.
     */
    short cellSize = 20;
    /**
     * Top-left minimap cell shown, in map cells, not pixels.
     */
    short cameraX;
    short cameraY;
    /**
     * Minimap clip size in cells; the constructor picks it from the screen width.
     */
    short visibleColumns;
    short visibleRows;
    short clipX;
    short clipY;
    short targetX;
    short targetY;
    short targetOffsetX = 5;
    short targetOffsetY = 10;
    /**
     * Per-room state indexed by the room's row in mapObjects, which is currentMapId - 1. drawMap
     * paints 0 and 1 red (1 with a white border) and 2 blue. The array has 200 entries, so room
     * indices must stay below 200.
     */
    byte[] roomStates = new byte[200];
    private int backWidth;
    private int backHeight;
    private int hillHeight;
    private int frontWidth;
    private int hillTopWidth;
    private int hillWidth;
    private int scrollOffset;
    /**
     * Each row is read as {1-based index into mapSizes, cell x, cell y, map id}; room y values sit
     * 12 above the lookup coordinates, see enterRoom.
     */
    public short[][] mapObjects;
    /**
     * Room size as {width, height} in map cells.
     */
    public byte[][] mapSizes;
    /**
     * Top-left cell of the current room, already shifted by the 12-row offset.
     */
    public short roomX;
    public short roomY;
    /**
     * Cell that enterRoom and checkEvents search for; the move methods set it.
     */
    public short lookupX;
    public short lookupY;
    public short currentMapId;
    /**
     * 0-based row in mapSizes of the current room; it also picks the /mapValue tables.
     */
    public short tileIndex;
    /**
     * Cell inside the current room where it was entered; updateSubOffsets scales it to pixels.
     */
    public byte roomCellX;
    public byte roomCellY;
    private boolean mapLoaded;
    /**
     * Chooses both the image set in loadMapImages and the background style in paint, with cases 0
     * to 4.
     */
    public byte mapType;
    /**
     * Pixel size of one map cell inside a room; moves and sub-offsets divide and multiply by
     * these.
     */
    int mapCellWidth = 240;
    int mapCellHeight = 320;
    // {from map, to map, map type going forward, map type going back}
    private short[][] transitions = {{3, 9, 1, 0}, {11, 12, 1, 0}, {25, 27, 1, 0}, {35, 36, 1, 0}, {38, 39, 1, 0}, {18, 19, 0, 1},
            {29, 30, 0, 1}, {40, 41, 0, 1}, {43, 44, 2, 0}, {82, 83, 3, 2}, {123, 124, 4, 3}, {158, 159, 2, 4},
            {161, 162, 4, 2}};
    /**
     * Animation counter for mapSprite; paint masks it with 0xFF, so it cycles 0 to 255 even after
     * the byte wraps negative.
     */
    private byte frame;
    /**
     * Freezes only horizontal easing in updateScroll; vertical easing and clamping still run.
     */
    static boolean scrollLocked = false;
    private final short screenWidth = (short) BaseCanvas.screenWidth;
    private final short screenHeight = (short) BaseCanvas.screenHeight;
    /**
     * Current scroll of the play field in pixels, clamped by updateScroll to the map size.
     */
    public short mapOffsetX;
    public short mapOffsetY;
    /**
     * Tile numbers per [row][column]; 0 is empty and other values are 1-based positions in the
     * tile sheet.
     */
    short[][] tiles;
    public byte[][] valueFlags;
    /**
     * Flat list of five-value events for the current room, filled by loadMapValues.
     */
    private short[] eventData;
    private final byte tileWidthValue;
    private final byte tileHeightValue;
    private final byte deadZoneWidth;
    /**
     * Distance in pixels kept between the player and the leading screen edge, e.g. (240 - 40) / 2
     * = 100 on a 240-wide screen.
     */
    private final int deadZoneMargin;
    private final byte verticalBias;
    private final byte fastStep;
    private final byte slowStep;
    /**
     * Number of tiles in one row of the tile sheet, which drawTiles needs to locate a tile.
     */
    private byte tilesPerRow;
    private Image tileImage;
    private Image backImage;
    private Image hillTopImage;
    private Image hillImage;
    private Image frontImage;
    private int spareWidth;
    private int spareHeight;

    /**
     * Uses 16-pixel tiles and a 12/8 pixel step pair, and sizes the minimap grid by screen width:
     * 640 gives 30x15 cells, 320 gives 15x10, 176 gives 8x9, and any other width gives 11x12. Room
     * 0 starts in state 2, so the first room shows as visited.
     */
    public MapRenderer() {
        this.tileWidthValue = 16;
        this.tileHeightValue = 16;
        this.deadZoneWidth = 40;
        this.deadZoneMargin = (this.screenWidth - 40) / 2;
        this.verticalBias = 0;
        this.fastStep = 12;
        this.slowStep = 8;
        this.cameraX = 0;
        this.cameraY = 12;
        this.visibleColumns = 11;
        this.visibleRows = 12;
        if (BaseCanvas.screenWidth == 640) {
            this.visibleColumns = 30;
            this.visibleRows = 15;
        } else if (BaseCanvas.screenWidth == 320) {
            this.visibleColumns = 15;
            this.visibleRows = 10;
        } else if (BaseCanvas.screenWidth == 176) {
            this.visibleColumns = 8;
            this.visibleRows = 9;
        }
        this.clipX = 10;
        this.clipY = 10;
        this.roomStates[0] = 2;
    }

    public void loadLayer(short[][] valueMap, short[][] layer, short width, short height) {
    }

    /**
     * Only promotes state 0 to 2; a room in state 1 or 2 keeps its state.
     */
    public void markRoomVisited(short roomIndex) {
        if (this.roomStates[roomIndex] == 0) {
            this.roomStates[roomIndex] = 2;
        }
    }

    /**
     * Keeps a five-cell margin to the left of the given cell and never goes negative, so 12 gives
     * 7 and 3 gives 0.
     */
    public void setCameraX(short cameraX) {
        if (cameraX < 5) {
            this.cameraX = 0;
        } else {
            this.cameraX = (short)(cameraX - 5);
        }
    }

    public void setCameraY(short cameraY) {
        if (cameraY < 5) {
            this.cameraY = 0;
        } else {
            this.cameraY = (short)(cameraY - 5);
        }
    }

    /**
     * Runs two passes over all rooms. The first fills a white rectangle 2 px larger on each side
     * for every room near the camera. The second paints over each room by its state, so the white
     * margins remain as borders between rooms. Position example: cellSize 20, minimapLeft 20, room
     * at cell x 7 and cameraX 5 gives a left edge of (7 - 5) * 20 + 20 = 60.
     */
    public void drawMap(Graphics graphics) {
        graphics.setClip(this.clipX, this.clipY, this.visibleColumns * this.cellSize, this.visibleRows * this.cellSize);
        for (int i = 0; i < this.mapObjects.length; ++i) {
            // A room counts as near if its top-left cell lies from 20 cells before the camera to
            // the far edge of the grid. Rooms that start off to the left or above but reach into
            // view are still drawn, and the clip crops them.
            if (this.mapObjects[i][1] >= this.cameraX - 20 && this.mapObjects[i][2] >= this.cameraY - 20 && this.mapObjects[i][1] <= this.cameraX + this.visibleColumns && this.mapObjects[i][2] <= this.cameraY + this.visibleRows) {
                // 16777215 is 0xFFFFFF, white.
                graphics.setColor(16777215);
                graphics.fillRect((this.mapObjects[i][1] - this.cameraX) * this.cellSize - 2 + this.minimapLeft, (this.mapObjects[i][2] - this.cameraY) * this.cellSize - 2 + this.minimapTop, this.mapSizes[this.mapObjects[i][0] - 1][0] * this.cellSize + 4, this.mapSizes[this.mapObjects[i][0] - 1][1] * this.cellSize + 4);
            }
        }
        for (int i = 0; i < this.mapObjects.length; ++i) {
            if (this.mapObjects[i][1] >= this.cameraX - 20 && this.mapObjects[i][2] >= this.cameraY - 20 && this.mapObjects[i][1] <= this.cameraX + this.visibleColumns && this.mapObjects[i][2] <= this.cameraY + this.visibleRows) {
                if (this.roomStates[i] <= 1) {
                    // 16711680 is 0xFF0000, red.
                    graphics.setColor(16711680);
                    graphics.fillRect((this.mapObjects[i][1] - this.cameraX) * this.cellSize + this.minimapLeft, (this.mapObjects[i][2] - this.cameraY) * this.cellSize + this.minimapTop, this.mapSizes[this.mapObjects[i][0] - 1][0] * this.cellSize, this.mapSizes[this.mapObjects[i][0] - 1][1] * this.cellSize);
                    if (this.roomStates[i] == 1) {
                        graphics.setColor(16777215);
                        graphics.drawRect((this.mapObjects[i][1] - this.cameraX) * this.cellSize + this.minimapLeft, (this.mapObjects[i][2] - this.cameraY) * this.cellSize + this.minimapTop, this.mapSizes[this.mapObjects[i][0] - 1][0] * this.cellSize, this.mapSizes[this.mapObjects[i][0] - 1][1] * this.cellSize);
                    }
                } else if (this.roomStates[i] == 2) {
                    // Visited rooms are filled in blue (255), inset by one pixel on the left and
                    // top so a line of the white underlay stays visible.
                    graphics.setColor(255);
                    graphics.fillRect((this.mapObjects[i][1] - this.cameraX) * this.cellSize + 1 + this.minimapLeft, (this.mapObjects[i][2] - this.cameraY) * this.cellSize + 1 + this.minimapTop, this.mapSizes[this.mapObjects[i][0] - 1][0] * this.cellSize - 1, this.mapSizes[this.mapObjects[i][0] - 1][1] * this.cellSize - 1);
                    // currentMapId is 1-based while i is 0-based. The player dot is placed by
                    // board position scaled down by 12 horizontally and 16 vertically: worldX 120
                    // moves it 10 px.
                    if (GameScreen.camera.currentMapId - 1 == i) {
                        // 65280 is 0x00FF00, green, for the 4x4 player marker.
                        graphics.setColor(65280);
                        graphics.fillRect((this.mapObjects[i][1] - this.cameraX) * this.cellSize + GameScreen.camera.roomCellX + this.minimapLeft + GameScreen.board.worldX / 12, (this.mapObjects[i][2] - this.cameraY) * this.cellSize + GameScreen.camera.roomCellY + this.minimapTop + GameScreen.board.worldY / 16, 4, 4);
                    }
                }
            }
        }
    }

    /**
     * Sets the target to the current room's minimap cell plus the fixed offsets (5, 10).
     */
    public void updateTarget() {
        this.targetX = (short)(this.mapObjects[GameScreen.camera.tileIndex][1] + this.targetOffsetX);
        this.targetY = (short)(this.mapObjects[GameScreen.camera.tileIndex][2] + this.targetOffsetY);
    }

    /**
     * Shifts the camera by the target's offset from the room's cell. Right after updateTarget with
     * the same tileIndex, each call moves it by 5 columns and 10 rows.
     */
    public void followTarget() {
        if (GameCanvas.verifyString0()) {
            return;
        }
        this.cameraX += this.targetX - this.mapObjects[GameScreen.camera.tileIndex][1];
        this.cameraY += this.targetY - this.mapObjects[GameScreen.camera.tileIndex][2];
    }

    private void releaseImages() {
        if (this.tileImage != null) {
            this.tileImage = null;
        }
    }

    /**
     * Caches image widths, which the layer methods use as their repeat step. A width is left
     * unchanged when its image was not loaded.
     */
    private void loadImageSizes() {
        if (this.backImage != null) {
            this.backWidth = this.backImage.getWidth();
        }
        if (this.hillTopImage != null) {
            this.hillTopWidth = this.hillTopImage.getWidth();
        }
        if (this.hillTopImage != null) {
            this.hillWidth = this.hillImage.getWidth();
        }
        if (this.frontImage != null) {
            this.frontWidth = this.frontImage.getWidth();
        }
    }

    /**
     * Clears every image and the map sprite first, so nothing from the previous set stays
     * referenced. It then loads the set for mapType from /mapImg by fixed resource index. Types 1
     * and 4 share a set, and an unknown type leaves every image null. Heights are read only for
     * the images that the chosen paint path uses.
     */
    public void loadMapImages(ResourceLoader resourceLoader) {
        if (GameCanvas.verifyString0()) {
            return;
        }
        this.frontImage = null;
        this.hillImage = null;
        this.backImage = null;
        this.hillTopImage = null;
        this.tileImage = null;
        GameScreen.mapSprite = null;
        resourceLoader.open("/mapImg");
        switch (this.mapType) {
            case 0:
                this.tilesPerRow = 20;
                this.tileImage = resourceLoader.getImage(0);
                this.hillTopImage = resourceLoader.getImage(1);
                this.backImage = resourceLoader.getImage(2);
                this.hillImage = resourceLoader.getImage(3);
                // backHeight is where paint starts the colour bands for type 0, and hillHeight
                // places the hills above the screen bottom.
                this.backHeight = this.backImage.getHeight();
                this.hillHeight = this.hillImage.getHeight();
                GameScreen.mapSprite = new Sprite(GameScreen.menuSprites[0]);
                GameScreen.mapSprite.load(GameScreen.menuSprites[0]);
                break;
            case 1:
            case 4:
                this.tilesPerRow = 18;
                this.tileImage = resourceLoader.getImage(4);
                this.backImage = resourceLoader.getImage(5);
                this.loadExtraImages(resourceLoader);
                GameScreen.mapSprite = new Sprite(GameScreen.menuSprites[0]);
                GameScreen.mapSprite.load(GameScreen.menuSprites[0]);
                break;
            case 2:
                this.tilesPerRow = 18;
                this.tileImage = resourceLoader.getImage(6);
                this.hillImage = resourceLoader.getImage(7);
                this.hillTopImage = resourceLoader.getImage(8);
                this.hillHeight = this.hillImage.getHeight();
                this.backImage = resourceLoader.getImage(9);
                this.backHeight = this.backImage.getHeight();
                this.frontImage = resourceLoader.getImage(10);
                GameScreen.mapSprite = new Sprite(GameScreen.menuSprites[1]);
                GameScreen.mapSprite.load(GameScreen.menuSprites[1]);
                break;
            case 3:
                this.tilesPerRow = 20;
                this.tileImage = resourceLoader.getImage(11);
                this.backImage = resourceLoader.getImage(12);
                GameScreen.mapSprite = new Sprite(GameScreen.menuSprites[2]);
                GameScreen.mapSprite.load(GameScreen.menuSprites[2]);
                break;
            default:
                break;
        }
        resourceLoader.close();
        // Widths are read after loading, so they always match the images just set.
        this.loadImageSizes();
    }

    /**
     * Table 0 holds room sizes and table 1 the room list. Event tables follow from index 2, see
     * loadMapValues.
     */
    public void loadMapData(ResourceLoader resourceLoader) {
        resourceLoader.open("/mapdata");
        this.mapSizes = resourceLoader.loadByteTable(0);
        this.mapObjects = resourceLoader.loadShortTable(1);
        this.mapLoaded = true;
    }

    public void onLoad(ResourceLoader resourceLoader, int index) {
    }

    private void loadExtraImages(ResourceLoader resourceLoader) {
    }

    /**
     * /mapValue holds two tables per room size: tiles at 2*tileIndex and flags right after, so
     * tileIndex 3 reads tables 6 and 7. Runs after enterRoom has set roomCellX and roomCellY, which
     * updateSubOffsets uses.
     */
    private void loadMapValues(ResourceLoader resourceLoader) {
        // Drops the previous room's arrays before loading, so two rooms' data are not held at
        // once.
        this.tiles = null;
        this.valueFlags = null;
        this.eventData = null;
        resourceLoader.open("/mapValue");
        // The tile table for size index n is 2n and its flag table is 2n + 1.
        int index = this.tileIndex * 2;
        this.tiles = resourceLoader.loadShortTable(index);
        index++;
        this.valueFlags = resourceLoader.loadByteTable(index);
        resourceLoader.open("/mapdata");
        // The event table for map id n is table n + 1, so id 1 reads table 2, after the two tables
        // loadMapData reads.
        this.eventData = resourceLoader.loadShortArray(this.currentMapId + 1);
        // Must come after the tables load and after enterRoom sets roomCellX/roomCellY.
        this.updateSubOffsets();
    }

    /**
     * Moves the view to cell (roomCellX, roomCellY) of the room but keeps the position inside a cell:
     * roomCellX 2 with offset 250 gives 2*240 + 250%240 = 490.
     */
    private void updateSubOffsets() {
        int extraX = this.roomCellX == 0 ? 0 : this.mapCellWidth - this.mapCellWidth;
        int extraY = this.roomCellY == 0 ? 0 : this.mapCellHeight - this.mapCellHeight;
        // Keeps the pixel position inside one map cell, so only the cell changes.
        int remainderX = this.getScrollX() % this.mapCellWidth;
        int remainderY = this.getScrollY() % this.mapCellHeight;
        short scrollX = (short)(this.mapCellWidth * this.roomCellX + extraX + remainderX);
        short scrollY = (short)(this.mapCellHeight * this.roomCellY + extraY + remainderY);
        this.setScrollX(scrollX);
        this.setScrollY(scrollY);
    }

    public void moveUp(ResourceLoader resourceLoader) {
        // Column under the player's worldX inside the room, one row above the room's top.
        this.lookupX = (short)(this.roomX + GameScreen.board.worldX / this.mapCellWidth);
        this.lookupY = (short)(this.roomY - 1);
        this.enterRoom(resourceLoader);
        // Starts the new room scrolled to its bottom: a room 2 cells high on a 320-high screen
        // gives 2 * 320 - 320 = 320. This overrides the y that enterRoom computed.
        this.mapOffsetY = (short)(this.mapSizes[this.tileIndex][1] * this.mapCellHeight - this.screenHeight);
    }

    public void moveDown(ResourceLoader resourceLoader) {
        // The row is roomY plus worldY / 320, which is the row below only once worldY has reached
        // the room's bottom edge. For a room two cells high, worldY 650 gives roomY + 2.
        this.lookupX = (short)(this.roomX + GameScreen.board.worldX / this.mapCellWidth);
        this.lookupY = (short)(this.roomY + GameScreen.board.worldY / this.mapCellHeight);
        this.enterRoom(resourceLoader);
        this.mapOffsetY = 0;
    }

    public void moveLeft(ResourceLoader resourceLoader) {
        // One column left of the room, in the row under the player's worldY.
        this.lookupX = (short)(this.roomX - 1);
        this.lookupY = (short)(this.roomY + GameScreen.board.worldY / this.mapCellHeight);
        this.enterRoom(resourceLoader);
        // Starts the new room scrolled to its right edge, the mirror of moveUp.
        this.mapOffsetX = (short)(this.mapSizes[this.tileIndex][0] * this.mapCellWidth - this.screenWidth);
    }

    public void moveRight(ResourceLoader resourceLoader) {
        // Like moveDown, this reaches the next column only when worldX has passed the right edge.
        this.lookupX = (short)(this.roomX + GameScreen.board.worldX / this.mapCellWidth);
        this.lookupY = (short)(this.roomY + GameScreen.board.worldY / this.mapCellHeight);
        this.enterRoom(resourceLoader);
        this.mapOffsetX = 0;
    }

    /**
     * Scans every cell of every room and acts on the first one equal to the lookup cell. Room y
     * values are stored 12 higher, so 12 is subtracted before comparing. If no cell matches,
     * nothing changes.
     */
    public void enterRoom(ResourceLoader resourceLoader) {
        int length = this.mapObjects.length;
        for (short object = 0; object < length; ++object) {
            short sizeIndex = (short)(this.mapObjects[object][0] - 1);
            short height = this.mapSizes[sizeIndex][1];
            short width = this.mapSizes[sizeIndex][0];
            for (short row = 0; row < height; ++row) {
                for (short column = 0; column < width; ++column) {
                    if (this.lookupX == this.mapObjects[object][1] + column && this.lookupY == this.mapObjects[object][2] - 12 + row) {
                        // findTransition must see the old currentMapId, so this check runs before
                        // the id is overwritten. A match changes mapType before loadMapImages
                        // reads it.
                        if (this.findTransition(this.currentMapId, this.mapObjects[object][3])) {
                            this.loadMapImages(resourceLoader);
                        }
                        this.currentMapId = this.mapObjects[object][3];
                        this.tileIndex = sizeIndex;
                        this.roomCellY = (byte)row;
                        this.roomCellX = (byte)column;
                        this.roomY = (short)(this.mapObjects[object][2] - 12);
                        this.roomX = this.mapObjects[object][1];
                        // Runs last, because it reads the tileIndex, currentMapId and room cell
                        // set just above.
                        this.loadMapValues(resourceLoader);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Uses the same search as enterRoom, but only spawns events for the lookup cell. It depends on
     * a move call having set lookupX/lookupY and on enterRoom having loaded eventData.
     */
    public void checkEvents(ResourceLoader resourceLoader) {
        if (GameCanvas.verifyString0()) {
            return;
        }
        int length = this.mapObjects.length;
        for (short object = 0; object < length; ++object) {
            short sizeIndex = (short)(this.mapObjects[object][0] - 1);
            short height = this.mapSizes[sizeIndex][1];
            short width = this.mapSizes[sizeIndex][0];
            for (short row = 0; row < height; ++row) {
                for (short column = 0; column < width; ++column) {
                    if (this.lookupX == this.mapObjects[object][1] + column && this.lookupY == this.mapObjects[object][2] - 12 + row) {
                        this.loadEvents(resourceLoader);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Each transition works both ways: from 82 to 83 sets mapType 3, and from 83 to 82 sets 2.
     * With no match it returns false and mapType stays as it was.
     */
    private boolean findTransition(int fromMap, int toMap) {
        int length = this.transitions.length;
        for (int i = 0; i < length; ++i) {
            short first = this.transitions[i][0];
            short second = this.transitions[i][1];
            if (fromMap == first && toMap == second) {
                this.mapType = (byte)this.transitions[i][2];
                return true;
            }
            if (fromMap == second && toMap == first) {
                this.mapType = (byte)this.transitions[i][3];
                return true;
            }
        }
        return false;
    }

    /**
     * The four lists are cleared before the early returns, so a room that spawns nothing still
     * starts empty.
     */
    private void loadEvents(ResourceLoader resourceLoader) {
        GameScreen.enemyList.removeAllElements();
        GameScreen.effectList.removeAllElements();
        GameScreen.itemList.removeAllElements();
        GameScreen.effects.removeAllElements();
        // For these map ids nothing is spawned once the room's state is 2, and maps 160 and 162
        // never spawn anything.
        if ((this.currentMapId == 23 && this.roomStates[this.currentMapId - 1] == 2) || (this.currentMapId == 40 && this.roomStates[this.currentMapId - 1] == 2)) {
            return;
        }
        if ((this.currentMapId == 82 && this.roomStates[this.currentMapId - 1] == 2) || (this.currentMapId == 121 && this.roomStates[this.currentMapId - 1] == 2) || (this.currentMapId == 182 && this.roomStates[this.currentMapId - 1] == 2) || this.currentMapId == 160 || this.currentMapId == 162) {
            return;
        }
        // inTransition is cleared and any existing dragon released only when events are actually
        // spawned.
        GameScreen.inTransition = false;
        if (Dragon.sprite != null) {
            Dragon.releaseDragon();
        }
        // Reads five values per event, so the table length must be a multiple of five.
        int length = this.eventData.length;
        int n = 0;
        // each event is five values: cell x, cell y, kind, subtype, parameter
        while (n < length) {
            short cellX = this.eventData[n++];
            short cellY = this.eventData[n++];
            short kind = this.eventData[n++];
            short subtype = this.eventData[n++];
            short param = this.eventData[n++];
            switch (kind) {
                case 1:
                case 2:
                case 3: {
                    Enemy2 enemy = null;
                    // On map 40, subtypes 0, 5 and 7 are skipped.
                    if (this.currentMapId == 40 && (subtype == 0 || subtype == 7 || subtype == 5)) {
                        continue;
                    }
                    switch (subtype) {
                        case 0:
                        case 4:
                            enemy = new Patroller();
                            break;
                        case 1:
                            enemy = new Chaser();
                            break;
                        case 2:
                            enemy = new EnemyUnit();
                            break;
                        case 3:
                            enemy = new PatrolEnemy();
                            break;
                        case 5:
                            enemy = new SimpleEnemy();
                            break;
                        case 6:
                            enemy = new Dragon();
                            Dragon.initDragon();
                            break;
                        case 7:
                            enemy = new ChaserEnemy();
                            break;
                        case 8:
                            enemy = new Critter();
                            break;
                        case 9:
                            enemy = new Brute();
                            break;
                        case 10:
                            enemy = new Enemy();
                            break;
                        default:
                            break;
                    }
                    // Puts the object at the cell's horizontal centre and bottom edge: cell (3, 4)
                    // gives x 56 and y 80.
                    enemy.setWorldX((short)(cellX * 16 + 8));
                    enemy.setWorldY((short)(cellY * 16 + 16));
                    enemy.setNpcId((byte)subtype);
                    enemy.loadSprite((byte)((length - 1) / 3), enemy.getNpcId(), resourceLoader);
                    // goodsValues is indexed by subtype, so it needs an entry for every subtype
                    // used in event data.
                    enemy.setup(GameScreen.goodsValues[subtype]);
                    GameScreen.enemyList.addElement(enemy);
                    continue;
                }
                case 4: {
                    Projectile projectile = new Projectile(cellX * 16 + 8, cellY * 16 + 16);
                    projectile.setFrame(subtype);
                    GameScreen.effectList.addElement(projectile);
                    continue;
                }
                case 5:
                    // Skipped if GameScreen.slotLevels lists this map and cell.
                    if (this.isEventEnabled(cellX, cellY)) {
                        boolean show = true;
                        // Subtype 2 is also hidden when its param appears anywhere in
                        // GameScreen.inputHistory.
                        if (subtype == 2 && GameScreen.inputHistory != null) {
                            for (int i = 0; i < GameScreen.inputHistory.length; ++i) {
                                if (param == GameScreen.inputHistory[i]) {
                                    show = false;
                                }
                            }
                        }
                        if (show) {
                            Projectile projectile = new Projectile(cellX * 16 + 8, cellY * 16 + 16);
                            projectile.setFrame(subtype);
                            projectile.setPosition(cellX, cellY);
                            projectile.setKind(kind);
                            projectile.setDamage(param);
                            GameScreen.effectList.addElement(projectile);
                        }
                    }
                    continue;
                case 6: {
                    // On map 110, subtype 65 is drawn with frame 68.
                    if (this.currentMapId == 110 && subtype == 65) {
                        subtype = 68;
                    }
                    Projectile projectile = new Projectile(cellX * 16 + 8, cellY * 16 + 16);
                    projectile.setFrame(subtype);
                    projectile.setKind(kind);
                    GameScreen.effectList.addElement(projectile);
                    continue;
                }
                default:
                    continue;
            }
        }
    }

    /**
     * Each slotLevels row is read as {map id, column, row}; any row matching the current map and
     * cell disables the event. A null table enables everything.
     */
    private boolean isEventEnabled(int column, int row) {
        if (GameScreen.slotLevels == null) {
            return true;
        }
        int length = GameScreen.slotLevels.length;
        for (int i = 0; i < length; ++i) {
            short mapId = GameScreen.slotLevels[i][0];
            short savedColumn = GameScreen.slotLevels[i][1];
            short savedRow = GameScreen.slotLevels[i][2];
            if (mapId == this.currentMapId && savedColumn == column && savedRow == row) {
                return false;
            }
        }
        return true;
    }

    /**
     * Assumes tiles is non-empty and every row has the length of row 0; 30 columns give 480 px.
     */
    public short mapPixelWidth() {
        return (short)(this.tiles[0].length * 16);
    }

    public short mapPixelHeight() {
        return (short)(this.tiles.length * 16);
    }

    public byte getTileWidth() {
        return 16;
    }

    public byte getTileHeight() {
        return 16;
    }

    public short getScrollX() {
        return this.mapOffsetX;
    }

    public short getScrollY() {
        return this.mapOffsetY;
    }

    public void setScrollX(short mapOffsetX) {
        this.mapOffsetX = mapOffsetX;
    }

    public void setScrollY(short mapOffsetY) {
        this.mapOffsetY = mapOffsetY;
    }

    /**
     * Draws the background for mapType and then the tiles on top. Type 0 is sky colour, bands,
     * clouds and hills. Types 1 and 4 are black, a ground layer and an animated sprite at the top
     * centre. Type 2 is a blue fill with four layers, except on maps 159 to 161, which get black.
     * Type 3 is black with one quarter-speed layer.
     */
    public void paint(Graphics graphics) {
        switch (this.mapType) {
            case 0:
                graphics.setColor(192, 218, 235);
                graphics.setClip(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);
                graphics.fillRect(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);
                this.fillBands(graphics, this.backHeight, 192, 218, 235);
                this.drawCloudLayer(graphics);
                this.drawHillLayer(graphics);
                break;
            case 1:
            case 4:
                graphics.setColor(0);
                graphics.setClip(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);
                graphics.fillRect(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);
                this.drawGroundLayer(graphics);
                GameScreen.mapSprite.drawFrame(this.screenWidth / 2, 0, 0, this.frame++ & 0xFF, 0, graphics);
                break;
            case 2:
                if (GameScreen.camera.currentMapId != 159 && GameScreen.camera.currentMapId != 160 && GameScreen.camera.currentMapId != 161) {
                    graphics.setColor(33, 131, 203);
                    graphics.setClip(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);
                    graphics.fillRect(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);
                    this.fillSolidRect(graphics, 33, 131, 203);
                    this.drawScrollingLayer(graphics, this.hillImage, this.hillWidth, 0, 20);
                    this.drawParallaxLayer(graphics, this.hillTopImage, this.hillTopWidth, this.screenHeight, 36, 4);
                    this.drawParallaxLayer(graphics, this.backImage, this.backWidth, 0, 20, 1);
                    this.drawParallaxLayer(graphics, this.frontImage, this.frontWidth, this.backHeight, 20, 1);
                    break;
                }
                graphics.setColor(0);
                graphics.setClip(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);
                graphics.fillRect(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);
                break;
            case 3:
                graphics.setColor(0);
                graphics.setClip(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);
                graphics.fillRect(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);
                this.drawParallaxLayer(graphics, this.backImage, this.backWidth, 0, 20, 4);
                break;
            default:
                break;
        }
        this.drawTiles(graphics);
    }

    /**
     * Fills five 16-px bands starting at top, covering 80 px, shifted by the fire offsets like the
     * other layers.
     */
    private void fillBands(Graphics graphics, int top, int red, int green, int blue) {
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        int y = top;
        for (int i = 0; i < 5; ++i, y += 16) {
            if (i != 0 && i != 4) {
                graphics.setColor(red, green, blue);
            }
            else {
                graphics.setColor(red, green, blue);
            }
            graphics.fillRect(0 + GameScreen.fireOffsetX, y + GameScreen.fireOffsetY, this.screenWidth, 16);
        }
    }

    private void fillSolidRect(Graphics graphics, int red, int green, int blue) {
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        graphics.setColor(red, green, blue);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
    }

    /**
     * Scrolls at a quarter of the map speed and adds scrollOffset, which drifts one pixel left per
     * call and wraps after a full image width. Example: backWidth 240, screen 240, map 1440 wide,
     * mapOffsetX 960 gives scroll 240, visible 2, total 7 and end 3. It then draws copies 1 to 3,
     * with the first one at x = scrollOffset.
     */
    private void drawCloudLayer(Graphics graphics) {
        int scroll = this.mapOffsetX / 4;
        int total = this.mapPixelWidth() / this.backWidth + 1;
        int visible = this.screenWidth / this.backWidth + 1;
        int first = scroll / this.backWidth;
        int start = first > 0 ? first : 0;
        int end = start + visible < total ? start + visible : total;
        // Starts up to a screen's worth of copies before end, so near the map's right end the
        // screen stays covered.
        int index = (byte)(end - (visible > end ? end : visible));
        int x = this.backWidth * index - scroll + this.scrollOffset;
        // The extra copy past end fills the gap that the drift opens on the right.
        while (index < end + 1 && index < total + 1) {
            graphics.drawImage(this.backImage, x + GameScreen.fireOffsetX, 0 + GameScreen.fireOffsetY, 0);
            ++index;
            x += this.backWidth;
        }
        if (--this.scrollOffset < -this.backWidth) {
            this.scrollOffset += this.backWidth;
        }
    }

    /**
     * Scrolls at half speed with no drift, stepping by hillTopWidth. Each step draws the hill
     * image flush with the screen bottom and the hill top directly above it.
     */
    private void drawHillLayer(Graphics graphics) {
        int scroll = this.mapOffsetX / 2;
        int total = this.mapPixelWidth() / this.hillTopWidth + 1;
        int visible = this.screenWidth / this.hillTopWidth + 1;
        int first = scroll / this.hillTopWidth;
        int start = first > 0 ? first : 0;
        int end = start + visible < total ? start + visible : total;
        int index = end - (visible > end ? end : visible);
        int x = this.hillTopWidth * index - scroll;
        while (index < end + 1 && index < total) {
            graphics.drawImage(this.hillImage, x + GameScreen.fireOffsetX, 0 + (this.screenHeight - this.hillHeight) + GameScreen.fireOffsetY, 0);
            graphics.drawImage(this.hillTopImage, x + GameScreen.fireOffsetX, 0 + this.screenHeight - this.hillHeight - this.hillTopImage.getHeight() + GameScreen.fireOffsetY, 0);
            ++index;
            x += this.hillTopWidth;
        }
    }

    /**
     * Scrolls at a quarter of the map speed with no drift. It clears the clip first, since
     * drawTiles leaves a tile-sized clip behind.
     */
    private void drawGroundLayer(Graphics graphics) {
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        int scroll = this.mapOffsetX / 4;
        int total = this.mapPixelWidth() / this.backWidth + 1;
        int visible = this.screenWidth / this.backWidth + 1;
        int first = scroll / this.backWidth;
        int start = first > 0 ? first : 0;
        int end = start + visible < total ? start + visible : total;
        int index = end - (visible > end ? end : visible);
        int x = this.backWidth * index - scroll;
        while (index < end + 1 && index < total) {
            graphics.drawImage(this.backImage, x + GameScreen.fireOffsetX, 0 + GameScreen.fireOffsetY, 0);
            ++index;
            x += this.backWidth;
        }
    }

    /**
     * Draws only the visible window of tiles. When the map end is near, the window is pulled back
     * so a full screen of columns still draws. Example: 20 columns, 240-px screen (spanX 16),
     * mapOffsetX 80 gives first 5, end min(21, 20) = 20, and a start of 20 - 16 = 4.
     */
    private void drawTiles(Graphics graphics) {
        int columns = this.tiles[0].length;
        int rows = this.tiles.length;
        int spanX = this.screenWidth / 16 + 1;
        int spanY = this.screenHeight / 16 + 1;
        int firstColumn = this.mapOffsetX / 16;
        int startColumn = firstColumn > 0 ? firstColumn : 0;
        int endColumn = startColumn + spanX < columns ? startColumn + spanX : columns;
        byte fromColumn = (byte)(endColumn - (spanX > endColumn ? endColumn : spanX));
        byte firstRow = (byte)(this.mapOffsetY / 16);
        byte startRow = firstRow > 0 ? firstRow : (byte)0;
        byte endRow = (byte)(startRow + spanY < rows ? startRow + spanY : rows);
        int row = (byte)(endRow - (spanY > endRow ? endRow : spanY));
        int y = 16 * row - this.mapOffsetY;
        while (row < endRow && row < rows) {
            int column = fromColumn;
            int x = 16 * column - this.mapOffsetX;
            while (column < endColumn && column < columns) {
                short tile;
                if ((tile = this.tiles[row][column]) != 0) {
                    // Resets the clip to the whole screen and then narrows it to this cell, so
                    // only one tile of the sheet shows.
                    graphics.setClip(0 + GameScreen.fireOffsetX, 0 + GameScreen.fireOffsetY, this.screenWidth, this.screenHeight);
                    graphics.clipRect(x + GameScreen.fireOffsetX, y + GameScreen.fireOffsetY, 16, 16);
                    // shift the tile sheet so the wanted tile lands in the clip
                    short drawX = (short)(x - (tile - 1) % this.tilesPerRow * 16);
                    short drawY = (short)(y - (tile - 1) / this.tilesPerRow * 16);
                    graphics.drawImage(this.tileImage, drawX + GameScreen.fireOffsetX, drawY + GameScreen.fireOffsetY, 0);
                    switch (this.valueFlags[row][column]) {
                        default:
                            break;
                    }
                }
                ++column;
                x += 16;
            }
            ++row;
            y += 16;
        }
    }

    /**
     * Like drawParallaxLayer at an eighth of the map speed, plus the same one-pixel drift as
     * drawCloudLayer, sharing its scrollOffset.
     */
    private void drawScrollingLayer(Graphics graphics, Image image, int width, int y, int anchor) {
        int scroll = this.mapOffsetX / 8;
        int total = this.mapPixelWidth() / width + 1;
        int visible = this.screenWidth / width + 1;
        int first = scroll / width;
        int start = first > 0 ? first : 0;
        int end = start + visible < total ? start + visible : total;
        int index = end - (visible > end ? end : visible);
        int x = width * index - scroll + this.scrollOffset;
        while (index < end + 1 && index < total + 1) {
            graphics.drawImage(image, x + GameScreen.fireOffsetX, y + GameScreen.fireOffsetY, anchor);
            ++index;
            x += width;
        }
        if (--this.scrollOffset < -width) {
            this.scrollOffset += width;
        }
    }

    /**
     * Scrolls the image at mapOffsetX / divisor and repeats it every width pixels; divisor 1 moves
     * with the tiles and 4 at a quarter speed.
     */
    private void drawParallaxLayer(Graphics graphics, Image image, int width, int y, int anchor, int divisor) {
        int scroll = this.mapOffsetX / divisor;
        int total = this.mapPixelWidth() / width + 1;
        int visible = this.screenWidth / width + 1;
        int first = scroll / width;
        int start = first > 0 ? first : 0;
        int end = start + visible < total ? start + visible : total;
        int index = end - (visible > end ? end : visible);
        int x = width * index - scroll;
        while (index < end + 1 && index < total) {
            graphics.drawImage(image, x + GameScreen.fireOffsetX, y + GameScreen.fireOffsetY, anchor);
            ++index;
            x += width;
        }
    }

    // Eases the view towards the given point, then keeps it inside the map.
    protected final void updateScroll(int x, int y, boolean facingRight, boolean secondary) {
        // Facing right, the player is held deadZoneMargin px from the left edge; facing left, the
        // same distance from the right edge. Off by more than 10 px, the view steps 12 px in the
        // facing direction and 8 px back; within 10 it snaps. Example: screen 240, margin 100,
        // facing right, x 500 and offset 350 gives 350 + 100 - 500 = -50, so the offset becomes
        // 362.
        if (!scrollLocked) {
            if (!facingRight) {
                if (this.mapOffsetX + this.screenWidth - this.deadZoneMargin - x > 10) {
                    this.mapOffsetX -= 12;
                }
                else if (this.mapOffsetX + this.screenWidth - this.deadZoneMargin - x < -10) {
                    this.mapOffsetX += 8;
                }
                else {
                    this.mapOffsetX = (short)(x - this.screenWidth + this.deadZoneMargin);
                }
            }
            else if (this.mapOffsetX + this.deadZoneMargin - x > 10) {
                this.mapOffsetX -= 8;
            }
            else if (this.mapOffsetX + this.deadZoneMargin - x < -10) {
                this.mapOffsetX += 12;
            }
            else {
                this.mapOffsetX = (short)(x - this.deadZoneMargin);
            }
        }
        // The player is held at half the screen height, or at three quarters on screens 176 wide
        // or less. The view steps 16 px each way and snaps within 10.
        int anchorY = this.screenHeight >>> 1;
        if (this.screenWidth <= 176) {
            anchorY = 3 * this.screenHeight / 4;
        }
        if (this.mapOffsetY + anchorY + 0 - y > 10) {
            this.mapOffsetY -= 16;
        }
        else if (this.mapOffsetY + anchorY + 0 - y < -10) {
            this.mapOffsetY += 16;
        }
        else {
            this.mapOffsetY = (short)(y - anchorY - 0);
        }
        // Clamps both offsets into the map: a 480-wide map, 240-wide screen and offset 300 gives
        // min(480, 540) - 240 = 240.
        this.mapOffsetX = (short)Math.max(0, this.mapOffsetX);
        this.mapOffsetX = (short)(Math.min(this.mapPixelWidth(), this.mapOffsetX + this.screenWidth) - this.screenWidth);
        this.mapOffsetY = (short)Math.max(0, this.mapOffsetY);
        this.mapOffsetY = (short)(Math.min(this.mapPixelHeight(), this.mapOffsetY + this.screenHeight) - this.screenHeight);
    }
}
