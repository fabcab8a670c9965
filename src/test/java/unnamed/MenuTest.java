/*
 * Checks the pause menu, opened with the left soft key from a new game. Rows 0 to 3 open states
 * 102, 110, 106 and 109, and the back key returns to 101. Quit asks first, and the rows wrap. The
 * inventory tests use, equip, drop and browse items through the action menu. The help test reveals
 * and scrolls its page, and the options test shows that cancel restores settings while confirm
 * keeps them and drives the music. Quit must clear board and camera on the way to the title.
 * Private fields are read through TestHost.get.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

import game.engine.core.DialogBox;

/** The pause menu in play (101) and what its rows open: inventory, help, options and quit. */
public class MenuTest {
    /**
     * Set by pause(). The row and page helpers read their fields from it.
     */
    static GameScreen screen;

    @BeforeClass
    public static void boot() {
        TestHost.start();
    }

    /** A new game in play, paused with the left soft key. */
    static Player2 pause() {
        screen = TestHost.play();
        TestHost.key(-6);
        TestHost.waitState(101);
        return GameScreen.board;
    }

    /** Moves the highlight down to row n and presses fire. */
    static void open(int row) {
        // Presses down one row at a time until the highlight sits on the row. Rows wrap, as the
        // first test checks.
        while (TestHost.<Byte>get(screen, "subMenuRow") != row) {
            TestHost.key(-2);
        }
        TestHost.key(-5);
    }

    static GoodsItem item(int index) {
        return (GoodsItem) GameScreen.itemMenu.items.elementAt(index);
    }

    /** In the inventory's item list: moves the cursor down to the entry and opens its actions. */
    static void select(int index) {
        while (GameScreen.itemMenu.cursor != index) {
            TestHost.key(-2);
        }
        TestHost.key(-5);
    }

    /** Selects the entry and takes its first action: use or equip. */
    static void use(int index) {
        select(index);
        // The second fire takes the first action in the opened action menu.
        TestHost.key(-5);
    }

    @Test
    public void thePauseMenuOpensEachOfItsFiveRowsAndReturnsToPlay() {
        pause();
        // Expected states for rows 0 to 3. Row 4, quit, stays in 101 and opens a question instead.
        int[] states = {102, 110, 106, 109};
        for (int row = 0; row < 4; row++) {
            open(row);
            TestHost.waitState(states[row]);
            TestHost.key(-7);
            TestHost.waitState(101);
        }
        open(4);
        assertTrue("quit asks first", TestHost.<Boolean>get(screen, "inSubMenu"));
        TestHost.key(-7);
        assertFalse(TestHost.<Boolean>get(screen, "inSubMenu"));
        // The highlight is on row 4 here, so down wraps to 0 and up goes back to 4.
        TestHost.key(-2);
        assertEquals("down from the last row wraps to row 0", 0, (byte) TestHost.get(screen, "subMenuRow"));
        TestHost.key(-1);
        assertEquals("up from row 0 wraps to the last row", 4, (byte) TestHost.get(screen, "subMenuRow"));
        // The back key from the pause menu itself returns to state 256.
        TestHost.key(-7);
        TestHost.waitState(256);
        assertEquals("[]", TestHost.gameErrors().toString());
    }

    @Test
    public void theInventoryUsesEquipsAndDropsItemsAndShowsSkillsStatsAndHistory() {
        Player2 board = pause();
        // inputHistory and itemCount are replaced below, so they are saved here and restored in
        // finally.
        short[] history = GameScreen.inputHistory;
        byte read = GameScreen.itemCount;
        TestHost.onEventThread(() -> {
            GameScreen.itemMenu.addItem(17, 1);
            GameScreen.itemMenu.addItem(33, 1);
            GameScreen.itemMenu.addItem(38, 1);
            board.health = 50;
            GameScreen.inputHistory = new short[] {2, 5};
            GameScreen.itemCount = 2;
        });
        try {
            open(0);
            TestHost.waitState(102);
            // Entry 0 is a stack: one use raises health from 50 to 100 and leaves a count of 2.
            use(0);
            assertEquals("a quarter of 200 life", 100, board.health);
            assertEquals(2, item(0).count);
            // The sword at entry 3 must become the weapon and set attack to 40.
            use(3);
            assertSame(item(3), board.weapon);
            assertEquals("sword 17: 30 + 10", 40, board.attack);
            use(5);
            assertEquals("armour 33 for 32: 4 - 2 + 5", 7, board.defense);
            use(7);
            assertEquals("helm 38 for 37: 7 - 2 + 3", 8, board.defense);
            assertFalse(item(2).equipped);
            // Opens entry 2's actions, moves to the second action and confirms it twice.
            // Afterwards kind 17 sits at entry 2 and the list holds 7 entries.
            select(2);
            TestHost.key(-2);
            TestHost.key(-5);
            TestHost.key(-5);
            assertEquals("the old sword 16 dropped", 17, item(2).kind);
            assertEquals(7, GameScreen.itemMenu.items.size());
            // The right key steps through tabs 1 to 3, and fire on tab 3 opens a scroll's text
            // page.
            for (int tab = 1; tab <= 3; tab++) {
                TestHost.key(-4);
                TestHost.ticks(2);
                assertEquals(tab, (byte) TestHost.get(screen, "currentTab"));
            }
            TestHost.key(-5);
            DialogBox page = TestHost.get(screen, "currentPage");
            assertTrue("the scroll's text is open", TestHost.<Boolean>get(screen, "fired") && page.lineCount > 0);
            // Two backs are needed, one to close the page and one to leave the inventory, before
            // state 101 returns.
            TestHost.key(-7);
            TestHost.key(-7);
            TestHost.waitState(101);
            assertEquals("[]", TestHost.gameErrors().toString());
        } finally {
            // Restored on the event thread, as they were changed, whether or not an assertion
            // failed.
            TestHost.onEventThread(() -> {
                GameScreen.inputHistory = history;
                GameScreen.itemCount = read;
            });
        }
    }

    @Test
    public void theActionMenuOffersOnlyWhatTheItemAllowsAndTheLastOfAStackGoes() {
        pause();
        TestHost.onEventThread(() -> GameScreen.itemMenu.addItem(17, 1));
        open(0);
        TestHost.waitState(102);
        GoodsList menu = GameScreen.itemMenu;
        // Each row is {entry, scrollPos after opening, then after each down press}. Entry 0 cycles
        // 0, 2, 0, so action 1 is skipped. Entry 3 cycles 1, 2, 1. Entry 2 offers only action 1,
        // so down leaves it at 1.
        int[][] steps = {{0, 0, 2, 0}, {3, 1, 2, 1}, {2, 1, 1}};
        for (int[] step : steps) {
            select(step[0]);
            for (int i = 1; i < step.length; i++) {
                assertEquals("item " + step[0] + ", step " + i, step[i], menu.scrollPos);
                TestHost.key(-2);
            }
            TestHost.key(-7);
            // Cancelling the action menu must leave dirty false.
            assertFalse(menu.dirty);
        }
        // Three uses of entry 1 use up its stack, so kind 16 moves into entry 1 and the cursor
        // goes back to 0.
        for (int i = 0; i < 3; i++) {
            use(1);
        }
        assertEquals("the last potion 5 was used up", 16, item(1).kind);
        assertEquals(0, menu.cursor);
        assertEquals("[]", TestHost.gameErrors().toString());
    }

    @Test
    public void theHelpPageShowsItsTextScrollsAndReturns() {
        pause();
        open(2);
        TestHost.waitState(106);
        DialogBox page = TestHost.get(screen, "currentPage");
        // revealedCount must grow over 5 ticks, so the text appears gradually.
        int shown = page.revealedCount;
        TestHost.ticks(5);
        assertTrue("the text is revealed", page.revealedCount > shown);
        TestHost.key(-2);
        TestHost.key(-2);
        assertEquals(2, page.selectedIndex);
        TestHost.key(-1);
        assertEquals(1, page.selectedIndex);
        TestHost.key(-7);
        TestHost.waitState(101);
        assertEquals("[]", TestHost.gameErrors().toString());
    }

    @Test
    public void optionsCancelRestoresAndConfirmKeepsAndStartsTheMusic() {
        Player2 board = pause();
        // The test toggles effectsOn, so it is saved here and restored in finally.
        boolean effects = GameScreen.effectsOn;
        try {
            TestHost.onEventThread(() -> GameScreen.effectsOn = false);
            open(3);
            TestHost.waitState(109);
            // Right on each row flips its setting at once: autoFire and reinforceEnabled go off
            // and effectsOn comes on. The back key then restores all three.
            for (int row = 0; row < 3; row++) {
                TestHost.key(-4);
                TestHost.key(-2);
            }
            assertFalse(board.autoFire || board.reinforceEnabled || !GameScreen.effectsOn);
            TestHost.key(-7);
            TestHost.waitState(101);
            assertTrue(board.autoFire && board.reinforceEnabled && !GameScreen.effectsOn);
            // Fire on the pause menu, with the highlight still on row 3, reopens options.
            TestHost.key(-5);
            TestHost.waitState(109);
            while (TestHost.<Byte>get(screen, "optionsRow") != 2) {
                TestHost.key(-2);
            }
            // Turning effects on and confirming keeps the change and leaves the music player
            // STARTED. Doing the same again turns effects off and returns the player to
            // PREFETCHED.
            TestHost.key(-4);
            TestHost.key(-5);
            TestHost.waitState(101);
            assertTrue(GameScreen.effectsOn);
            assertEquals(Player.STARTED, screen.musicPlayer.getState());
            open(3);
            TestHost.key(-4);
            TestHost.key(-5);
            TestHost.waitState(101);
            assertFalse(GameScreen.effectsOn);
            assertEquals("stopped", Player.PREFETCHED, screen.musicPlayer.getState());
        } finally {
            GameScreen.effectsOn = effects;
        }
    }

    @Test
    public void quitReleasesTheGameAndReturnsToTheTitleThroughTheLoadingBar() {
        pause();
        open(4);
        // Only the states recorded after the confirm are compared: 50 and 99 on the way, ending at
        // 128.
        int from = TestHost.history.size();
        TestHost.key(-5);
        TestHost.waitFor("the title", () -> TestHost.history.lastElement() == 128);
        assertEquals("[50, 99, 128]", TestHost.history.subList(from, TestHost.history.size()).toString());
        assertNull(GameScreen.board);
        assertNull(GameScreen.camera);
        assertEquals("[]", TestHost.gameErrors().toString());
    }
}
