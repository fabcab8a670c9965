/*
 * Walks the player between rooms by holding the direction keys. It checks where each new room
 * places the player, what the map screen paints, and how chests and scrolls change the goods list,
 * the opened-chest record slotLevels, the scroll record inputHistory and itemCount. hold presses a
 * key until a condition holds and answers story dialogs with talk. walkOff then waits for the room
 * load (16384) and checks the entry edge with arrive, and play waits until the load ends. Every
 * test begins with newGame, which clears those static records before TestHost.play.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;

/** Rooms, their edges and the map; chests, scrolls and gold. */
public class WorldTest {
    @BeforeClass
    public static void boot() {
        TestHost.start();
    }

    /** Presses fire through the story dialogs (112) that rooms and scrolls open. */
    static void talk(GameScreen s) {
        if (s.state == 112) {
            // At most 40 presses are made. A dialog that needs more leaves state 112, and the
            // assertion below fails.
            for (int i = 0; i < 40 && s.state == 112; i++) {
                TestHost.key(-5);
            }
            assertEquals(256, s.state);
        }
    }

    /** Holds a key until the condition holds, answering dialogs on the way. */
    static void hold(GameScreen s, int key, BooleanSupplier until) {
        while (!until.getAsBoolean()) {
            TestHost.press(key);
            // Each press is held until the condition holds or a dialog opens. The key is then
            // released so the dialog can be answered, and the loop checks the condition again.
            TestHost.waitFor("walking", () -> until.getAsBoolean() || s.state == 112);
            TestHost.release(key);
            talk(s);
        }
    }

    /** Walks off an edge: the next room loads (16384) from the given edge (introStage). */
    static void walkOff(GameScreen s, int key, int stage) {
        hold(s, key, () -> s.state == 16384);
        arrive(s, stage);
    }

    /** Waits through the load until the player is placed (step 140), then checks the edge. */
    static void arrive(GameScreen s, int stage) {
        // Waits until introTimer has passed step 140, where the player is placed.
        TestHost.waitFor("the placing", () -> TestHost.<Integer>get(s, "introTimer") > 140);
        assertEquals(16384, s.state);
        // introStage is a byte, so the expected int is compared as a byte.
        assertEquals(stage, (byte) TestHost.<Byte>get(s, "introStage"));
    }

    /** Waits for play in the room just loaded. */
    static void play(GameScreen s) {
        TestHost.waitFor("play", () -> s.state != 16384);
        talk(s);
    }

    static Player2 player() {
        return GameScreen.board;
    }

    static int map() {
        return GameScreen.camera.currentMapId;
    }

    @Test
    public void walkingOffAnEdgeLoadsTheNextRoomAtItsFarEdgeAndTheMapShowsTheRooms() {
        GameScreen s = newGame();
        // Going right (-4) from the first room enters map 2 with stage 3 at x 24. Going left (-3)
        // returns to map 1 with stage 4 at x 216.
        walkOff(s, -4, 3);
        assertEquals(2, map());
        assertEquals(24, player().worldX);
        play(s);
        walkOff(s, -3, 4);
        assertEquals(1, map());
        assertEquals(216, player().worldX);
        play(s);
        walkOff(s, -4, 3);
        play(s);
        walkOff(s, -4, 3);
        assertEquals(3, map());
        play(s);
        // Moves the player to x 48 in map 3. Two presses down then load map 9 with stage 5.
        TestHost.onEventThread(() -> player().setWorldX((short) 48));
        TestHost.ticks(2);
        TestHost.key(-2);
        TestHost.key(-2);
        TestHost.waitState(16384);
        arrive(s, 5);
        assertEquals(9, map());
        // placed at tileHeight + 8; the floor probe that picks the fall state moves it up to 10 down
        assertTrue(player().worldY >= 24 && player().worldY <= 34);
        play(s);
        // At (176, 32) in map 9, up (-1) returns to map 3 with stage 6, near its bottom edge.
        TestHost.onEventThread(() -> {
            player().setWorldX((short) 176);
            player().setWorldY((short) 32);
        });
        TestHost.key(-1);
        TestHost.waitState(16384);
        arrive(s, 6);
        assertEquals(3, map());
        // For a map 320 px tall, bottom is 248, so y may be 248 to 258.
        int bottom = GameScreen.camera.mapPixelHeight() - 72;
        assertTrue(player().worldY >= bottom && player().worldY <= bottom + 10);
        play(s);

        // Back (-7) in play opens the map (state 100). Two ticks make sure it has been painted.
        TestHost.key(-7);
        TestHost.waitState(100);
        TestHost.ticks(2);
        MapRenderer camera = GameScreen.camera;
        // Row 2 of mapObjects supplies the cell column and row that this room is drawn at.
        // Subtracting the camera offset, scaling by cellSize, adding the minimap origin and adding
        // 2 px lands inside the cell.
        int x = (camera.mapObjects[2][1] - camera.cameraX) * camera.cellSize + camera.minimapLeft + 2;
        int y = (camera.mapObjects[2][2] - camera.cameraY) * camera.cellSize + camera.minimapTop + 2;
        assertEquals("this room, visited", 0x0000FF, TestHost.pixel(x, y));
        assertEquals("the room on its right, not yet", 0xFF0000, TestHost.pixel(x + camera.cellSize, y));
        // Back is held for three ticks after the map closes, and must not open it again.
        TestHost.press(-7);
        TestHost.waitState(256);
        TestHost.ticks(3);
        TestHost.release(-7);
        TestHost.ticks(3);
        assertEquals("a long press on back leaves the map closed", 256, s.state);
        // newGame cleared earlier output, so this covers only traces printed during this test.
        assertEquals("[]", TestHost.gameErrors().toString());
    }

    static String goods() {
        StringBuffer b = new StringBuffer();
        for (Object o : GameScreen.itemMenu.items) {
            // One entry per item, as kind x count: "5x3" is three of kind 5.
            b.append(((GoodsItem) o).kind).append('x').append(((GoodsItem) o).count).append(' ');
        }
        return b.toString().trim();
    }

    /** The room's objects of event kind 5 (chests, frame 1, and scrolls, frame 2). */
    static String objects() {
        StringBuffer b = new StringBuffer();
        for (Object o : GameScreen.effectList) {
            if (((Projectile) o).kind == 5) {
                // One frame:damage pair per kind-5 object. "1:1" is a chest; after opening, its
                // frame is 0.
                b.append(((Projectile) o).frame).append(':').append(((Projectile) o).damage).append(' ');
            }
        }
        return b.toString().trim();
    }

    /** A fresh store of opened chests and read scrolls, as a new MIDlet start has. */
    static GameScreen newGame() {
        // Clears the chest and scroll records and the item count, so that nothing from an earlier
        // test carries over. The gameErrors call discards earlier output.
        GameScreen.slotLevels = null;
        GameScreen.inputHistory = null;
        GameScreen.itemCount = 0;
        GameScreen s = TestHost.play();
        TestHost.gameErrors();
        return s;
    }

    @Test
    public void anOpenedChestGivesItsGoodsOrGoldAndStaysOpenAndScrollsJoinTheHistory() {
        GameScreen s = newGame();
        walkOff(s, -4, 3);
        play(s);
        // The goods at the start of map 2. The room holds one chest (frame 1) and two scrolls,
        // with damage 1 and 2.
        assertEquals("0x3 5x3 16x1 32x1 37x1", goods());
        assertEquals("1:1 2:1 2:2", objects());
        // At x 40 the player is in reach of the chest, and fire opens it.
        hold(s, -4, () -> player().worldX >= 40);
        TestHost.key(-5);
        TestHost.waitFor("the chest to open", () -> GameScreen.slotLevels != null);
        assertEquals("[[2, 4, 17]]", Arrays.deepToString(GameScreen.slotLevels));
        // The chest adds one item of kind 1.
        TestHost.waitFor("its goods", () -> goods().equals("0x3 1x1 5x3 16x1 32x1 37x1"));
        TestHost.key(-5);
        TestHost.ticks(5);
        assertEquals("it stays open", "0:1 2:1 2:2", objects());
        assertEquals(1, GameScreen.slotLevels.length);

        // Walking on picks up scrolls 1 and 2, so inputHistory becomes [1, 2] and itemCount is 2.
        hold(s, -4, () -> GameScreen.inputHistory != null && GameScreen.inputHistory.length == 2);
        assertEquals("[1, 2]", Arrays.toString(GameScreen.inputHistory));
        assertEquals(2, GameScreen.itemCount);
        walkOff(s, -4, 3);
        play(s);
        int purse = player().pointsLimit;
        hold(s, -4, () -> GameScreen.inputHistory.length == 4);
        assertEquals("[1, 2, 3, 4]", Arrays.toString(GameScreen.inputHistory));
        TestHost.key(-5);
        // In the next room, fire on the chest there adds 100 to pointsLimit.
        TestHost.waitFor("the gold", () -> player().pointsLimit == purse + 100);
        assertEquals(4, GameScreen.itemCount);

        walkOff(s, -3, 4);
        play(s);
        assertEquals(2, map());
        // Back in map 2, the chest and both scrolls are gone for good.
        assertEquals("neither the chest nor the scrolls come back", "", objects());
        assertEquals("[]", TestHost.gameErrors().toString());
    }

    /** Drops a scroll with the given story id under the player, as a room's event places it. */
    static void scroll(int id) {
        // The scroll is added on the event thread, so effectList is never changed in the middle of
        // a tick.
        TestHost.onEventThread(() -> {
            Projectile p = new Projectile(player().worldX, player().worldY);
            p.setFrame(2);
            p.setKind(5);
            p.setDamage(id);
            GameScreen.effectList.addElement(p);
        });
        // Picking the scroll up sets mapIndex to its id and removes the last kind-5 object.
        TestHost.waitFor("scroll " + id, () -> GameScreen.mapIndex == id && objects().isEmpty());
    }

    @Test
    public void scrollsJoinTheHistoryInOrderAndOnlyTheFirstOpensItsPage() {
        GameScreen s = newGame();
        // The store starts as {0}. After scrolls 5, 2, 9 and 7 it reads [2, 5, 7, 9], in ascending
        // order rather than pickup order, and itemCount is 4.
        GameScreen.inputHistory = new short[] {0};
        scroll(5);
        TestHost.waitState(112);
        talk(s);
        scroll(2);
        scroll(9);
        scroll(7);
        TestHost.ticks(3);
        // Only scroll 5 opened a dialog (112). The three later pickups leave the game in play.
        assertEquals(256, s.state);
        assertEquals("[2, 5, 7, 9]", Arrays.toString(GameScreen.inputHistory));
        assertEquals(4, GameScreen.itemCount);
    }
}
