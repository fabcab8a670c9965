/*
 * Saves the game at the merchant and loads it back through the title's continue, comparing text
 * summaries of the player before and after. stats and goods flatten the map, position, life, mana,
 * level, exp, attack, defence, gold and goods into one string, so a single assertEquals covers the
 * whole save. noSave runs both before and after each test, so every test starts with neither
 * record store and leaves none behind. keepHistory and restoreHistory put back the static
 * inputHistory and itemCount that the tests overwrite.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Saving at the merchant's third row (state 2) and continuing from the title (introStage 2). */
public class SaveTest {
    /**
     * The statics as they were before the test, to be restored after it.
     */
    static short[] history;
    static byte read;

    @BeforeClass
    public static void boot() {
        TestHost.start();
    }

    /** No save: the game's two record stores are gone, and the scrolls read are kept aside. */
    @Before
    @After
    public void noSave() {
        for (String name : new String[] {"record", "MassageRecord"}) {
            try {
                RecordStore.deleteRecordStore(name);
            } catch (RecordStoreException e) {
                // there was none
            }
        }
    }

    @Before
    public void keepHistory() {
        history = GameScreen.inputHistory;
        read = GameScreen.itemCount;
    }

    @After
    public void restoreHistory() {
        // They are written on the event thread, like the other game-state changes in these tests.
        TestHost.onEventThread(() -> {
            GameScreen.inputHistory = history;
            GameScreen.itemCount = read;
        });
    }

    /** At the merchant: the third row saves and goes back to play. */
    static void save() {
        // Row 2 of the merchant hub saves the game and returns to play.
        ShopTest.open(2);
        TestHost.waitState(256);
    }

    /** From the title, "continue": the save loads into play. */
    static Player2 resume() {
        GameScreen screen = TestHost.title();
        // menuSelection 1 is continue, so fire loads the save into play.
        TestHost.set(screen, "menuSelection", (byte) 1);
        TestHost.key(-5);
        TestHost.waitState(256);
        return GameScreen.board;
    }

    static String goods() {
        StringBuffer list = new StringBuffer();
        for (int i = 0; i < GameScreen.itemMenu.items.size(); i++) {
            GoodsItem item = ShopTest.item(i);
            // Each item is written as its kind, x, its count, and E when equipped; a new game
            // reads "0x3 5x3 16x1E 32x1E 37x1E ".
            list.append(item.kind).append('x').append(item.count).append(item.equipped ? "E " : " ");
        }
        return list.toString();
    }

    static String stats(Player2 board) {
        return "map " + GameScreen.camera.currentMapId + " at " + board.worldX + "," + board.worldY + " life "
                + board.health + "/" + board.maxHealth + " mana " + board.mana + "/" + board.maxMana
                + " level " + board.level + " exp " + board.energy + " attack " + board.attack + " defence "
                + board.defense + " gold " + board.pointsLimit + " goods " + goods();
    }

    @Test
    public void continueLoadsTheSavedRoomStatsGoodsAndHistory() throws Exception {
        Player2 board = ShopTest.atMerchant();
        // saveVersion is static, so its value is kept and restored in finally.
        byte shop = GameScreen.saveVersion;
        TestHost.onEventThread(() -> {
            GameScreen.saveVersion = 2;
            board.health = 77;
            board.mana = 55;
            board.level = 3;
            board.energy = 12;
            board.pointsLimit = 321;
            // Every field the summary shows is changed, plus a new item 17 and a two-entry
            // history, so the load matches only if all of them were saved.
            GameScreen.itemMenu.addItem(17, 1);
            GameScreen.inputHistory = new short[] {1, 2};
            GameScreen.itemCount = 2;
        });
        String saved = stats(board);
        save();
        // The save writes ten records to the store named record.
        assertEquals(10, RecordStore.openRecordStore("record", false).getNumRecords());
        try {
            TestHost.onEventThread(() -> {
                // The values the save should bring back are cleared, so only the load can restore
                // them.
                GameScreen.inputHistory = null;
                GameScreen.itemCount = 0;
                GameScreen.saveVersion = 1;
            });
            assertEquals(saved, stats(resume()));
            assertArrayEquals(new short[] {1, 2}, GameScreen.inputHistory);
            assertEquals(2, GameScreen.itemCount);
            assertEquals("the shop's second tier", 2, GameScreen.saveVersion);
            boolean onSale = false;
            // With saveVersion 2, item 17 is among the merchant's levelOrder.
            for (byte kind : TestHost.<byte[]>get(TestHost.screen(), "levelOrder")) {
                onSale |= kind == 17;
            }
            assertTrue("sword 17 is on sale", onSale);
            assertEquals("[]", TestHost.gameErrors().toString());
        } finally {
            TestHost.onEventThread(() -> GameScreen.saveVersion = shop);
        }
    }

    @Test
    public void continueWithoutASaveStartsAsANewGameDoes() throws Exception {
        TestHost.play();
        String fresh = stats(GameScreen.board);
        assertEquals("0x3 5x3 16x1E 32x1E 37x1E ", goods());
        // Continue with no store loads the same summary as a new game.
        assertEquals(fresh, stats(resume()));
        // a save the full store cut short after its first five records
        Method saveGame = GameScreen.class.getDeclaredMethod("saveGame");
        // saveGame is private, so it is called by reflection; any reflective failure fails the
        // test.
        saveGame.setAccessible(true);
        TestHost.onEventThread(() -> {
            try {
                saveGame.invoke(TestHost.screen());
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        RecordStore store = RecordStore.openRecordStore("record", false);
        // Deleting records 6 to 10 leaves the first five, and continue must then start as a new
        // game.
        for (int id = 6; id <= 10; id++) {
            store.deleteRecord(id);
        }
        store.closeRecordStore();
        assertEquals(fresh, stats(resume()));
        assertEquals("[]", TestHost.gameErrors().toString());
    }

    @Test
    public void theLatestSaveAndItsPurchaseFlagsAreWhatContinueLoads() throws Exception {
        Player2 board = ShopTest.atMerchant();
        // confirmed is saved with the purchase flags; its current value is put back in finally.
        boolean confirmed = TestHost.<Boolean>get(GameScreen.class, "confirmed");
        try {
            save();
            TestHost.onEventThread(() -> {
                board.pointsLimit = 222;
                // Gold and confirmed change after the first save, so the second save must
                // overwrite both.
                TestHost.set(GameScreen.class, "confirmed", true);
            });
            // Fire after the save reopens the hub (105) so that row 2 can save again.
            TestHost.key(-5);
            TestHost.waitState(105);
            save();
            // confirmed is cleared before continue, so only the second save's flags can set it
            // again.
            TestHost.set(GameScreen.class, "confirmed", false);
            assertEquals(222, resume().pointsLimit);
            assertTrue("the flags of the second save", TestHost.<Boolean>get(GameScreen.class, "confirmed"));
        } finally {
            TestHost.set(GameScreen.class, "confirmed", confirmed);
        }
    }
}
