/*
 * Moves the player between rooms, through the story dialogs, the duel on map 13 and the ending. It
 * does this by writing the player's world position and waiting for the camera to load the room. A
 * room change passes through state 16384. Dialogs run in state 112 with activeLayout set to one of
 * GameScreen's layout arrays, which dialog fetches by field name and steps through with fire. The
 * duel runs in state 111 and ends at a purchase form that gates the combo fight. Tests that change
 * static flags, paid billing or saved purchase flags put them back in finally blocks.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import app.verify.BillingService;

/** Story dialogs, the duel scene and its combo fight, and the ending. */
public class StoryTest {
    static GameScreen screen;

    @BeforeClass
    public static void boot() {
        TestHost.start();
        screen = TestHost.screen();
    }

    /** Stands the player past the right edge so that the room at grid x, y loads (x: a short). */
    static void enter(int x, int y) {
        TestHost.onEventThread(() -> {
            // Room offsets times the 240 by 320 room size, plus a margin, place the player in the
            // target room relative to the current one. From room 0,0 to 5,0, worldX is 5 * 240 +
            // 10 = 1210 and worldY is 200. The result must fit in a short, so one call moves at
            // most 136 rooms right (136 * 240 + 10 = 32650).
            GameScreen.board.worldX = (short) ((x - GameScreen.camera.roomX) * 240 + 10);
            GameScreen.board.worldY = (short) ((y - GameScreen.camera.roomY) * 320 + 200);
        });
        // The wait excludes 16384, so it ends only once the room change has finished.
        TestHost.waitFor("the room at " + x + "," + y, () -> screen.state != 16384
                && GameScreen.camera.roomX == x && GameScreen.camera.roomY == y);
    }

    /** Walks past the edge in the direction of the key, into the next room. */
    static void walk(int key) {
        TestHost.press(key);
        // The held key carries the player over the edge; state 16384 shows the change has begun,
        // and then the key is released.
        TestHost.waitState(16384);
        TestHost.release(key);
        TestHost.waitFor("the next room", () -> screen.state != 16384);
    }

    /** Checks that the dialog with this layout is up, and fires its rows on until play resumes. */
    static void dialog(String layout) {
        TestHost.waitState(112);
        int[][] rows = TestHost.get(screen, layout);
        // assertSame checks for the very array, so two layouts with equal rows are still told
        // apart.
        assertSame(layout, rows, GameScreen.activeLayout);
        // dialogStep 1 marks the first row shown; each fire then moves layoutIndex on by one, and
        // the last fire returns to play.
        TestHost.waitFor("the first row", () -> stat("dialogStep") == 1);
        for (int row = 0; row < rows.length; row++) {
            assertEquals(row, stat("layoutIndex"));
            TestHost.key(-5);
        }
        TestHost.waitState(256);
    }

    /** Stands the player by the first enemy of the room, facing it. */
    static Enemy2 standByEnemy() {
        Enemy2 enemy = (Enemy2) GameScreen.enemyList.elementAt(0);
        TestHost.onEventThread(() -> {
            // The player stands 30 to the left of the enemy, but never at an x below 30.
            GameScreen.board.worldX = (short) Math.max(30, enemy.worldX - 30);
            GameScreen.board.setFacing(true);
        });
        return enemy;
    }

    /** Brings the enemy near 20% of its health (setup), then hits it until the duel begins. */
    static Enemy2 duel() {
        Enemy2 enemy = standByEnemy();
        // Clearing textDone lets map 13's scene play again in this run.
        TestHost.set(screen, "textDone", false);
        // Health is set to 20% of the maximum plus 5 (a maximum of 100 gives 25). At most 40 fire
        // hits follow, each after standing by the enemy again, until the duel state 111 comes.
        TestHost.onEventThread(() -> enemy.health = (short) (enemy.maxHealth * 2 / 10 + 5));
        for (int i = 0; i < 40 && screen.state == 256; i++) {
            standByEnemy();
            TestHost.key(-5);
            TestHost.ticks(2);
        }
        TestHost.waitState(111);
        return enemy;
    }

    /** A key press as a player makes it: held for about two ticks. */
    static void press(int code) {
        try {
            TestHost.press(code);
            // The waits are real time, not ticks, so the game runs on its own while the key is
            // held and after it is released.
            Thread.sleep(170);
            TestHost.release(code);
            Thread.sleep(120);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Map 13's scene: a press a line. They show once a run (textDone, cleared by duel()). */
    static void scene() {
        // Phase 1 shows the lines; each press moves lineIndex on, and after the third line the
        // phase is at least 2.
        TestHost.waitFor("the scene's lines", () -> stat("phase") == 1);
        for (int line = 0; line < 3; line++) {
            assertEquals(line, stat("lineIndex"));
            press(-5);
        }
        assertTrue(stat("phase") >= 2);
    }

    static int stat(String name) {
        return TestHost.<Integer>get(screen, name);
    }

    @Test
    public void aStoryMapAndTheFirstScrollPlayTheirDialogs() {
        TestHost.gameErrors();
        // inputHistory is static. It is cleared for the run so the scroll adds the single entry 1,
        // and it is restored in finally.
        short[] history = TestHost.get(GameScreen.class, "inputHistory");
        TestHost.play();
        TestHost.set(GameScreen.class, "inputHistory", null);
        try {
            // The player starts 30 pixels before the right edge, so walking right leaves map 1 for
            // map 2 and its dialog.
            TestHost.onEventThread(() -> GameScreen.board.worldX = (short) (GameScreen.camera.mapPixelWidth() - 30));
            walk(-4);
            assertEquals(2, GameScreen.camera.currentMapId);
            dialog("layoutLevel2");
            // Walking right again in map 2 brings up the scroll's dialog (cursorOffsets).
            TestHost.press(-4);
            TestHost.waitState(112);
            TestHost.release(-4);
            dialog("cursorOffsets");
            assertArrayEquals(new short[] {1}, TestHost.get(GameScreen.class, "inputHistory"));
        } finally {
            TestHost.set(GameScreen.class, "inputHistory", history);
        }
        assertEquals("[]", TestHost.gameErrors().toString());
    }

    @Test
    public void eachStoryRoomPlaysItsDialogOnEntryOrByItsBoss() {
        TestHost.gameErrors();
        TestHost.play();
        enter(5, 0);
        dialog("layoutLevel6");
        // Each room is entered from the previous one, which keeps the position step within a
        // short; room 193's dialog comes only once the player stands by its enemy.
        enter(130, 0);
        dialog("layoutLevel124");
        enter(192, 0);
        dialog("layoutLevel181");
        enter(193, 0);
        standByEnemy();
        dialog("doorTable");
        // play() starts afresh, so the boss rooms of row 1 are entered from a new game.
        TestHost.play();
        Object[][] bosses = {{3, "layoutPhaseA"}, {5, "layoutDefault"}, {6, "layoutSeqAlt"}};
        for (Object[] boss : bosses) {
            enter((Integer) boss[0], 1);
            standByEnemy();
            dialog((String) boss[1]);
        }
        assertEquals("[]", TestHost.gameErrors().toString());
    }

    @Test
    public void theScrollCountsPlayTheirDialogsInTheHomeRoomOnce() {
        short[] history = TestHost.get(GameScreen.class, "inputHistory");
        TestHost.play();
        // saveVersion and completedFlag are reset in finally, as the other tests expect their
        // start values.
        GameScreen.saveVersion = 1;
        TestHost.set(screen, "completedFlag", false);
        try {
            TestHost.onEventThread(() -> GameScreen.board.worldX = (short) (GameScreen.camera.mapPixelWidth() - 30));
            walk(-4);
            dialog("layoutLevel2");
            TestHost.set(GameScreen.class, "inputHistory", new short[] {1, 2, 3, 4});
            TestHost.onEventThread(() -> GameScreen.board.worldX = 20);
            walk(-3);
            assertEquals(1, GameScreen.camera.currentMapId);
            String[] layouts = {"layoutEnd3", "colRects", "cellRects", "layoutEnd14"};
            int[] counts = {4, 7, 11, 14};
            for (int i = 0; i < 4; i++) {
                // The loop sets zero-filled arrays, so only the length of inputHistory chooses the
                // dialog: 4, 7, 11 and 14 entries each play their own layout, and saveVersion ends
                // at 4.
                TestHost.set(GameScreen.class, "inputHistory", new short[counts[i]]);
                dialog(layouts[i]);
            }
            assertEquals(4, GameScreen.saveVersion);
            // Five more ticks in play show that no dialog plays twice.
            TestHost.ticks(5);
            assertEquals(256, screen.state);
        } finally {
            TestHost.set(GameScreen.class, "inputHistory", history);
            GameScreen.saveVersion = 1;
            TestHost.set(screen, "completedFlag", false);
        }
    }

    @Test
    public void theDuelOnMap13PlaysItsSceneThenItsPurchaseGateDeclinedLeadsToTheTitle() {
        TestHost.gameErrors();
        TestHost.play();
        enter(11, 0);
        duel();
        scene();
        PurchaseTest.answer("返回");
        // menuIndex 0 is the duel's purchase gate; from confirm on, the history must pass 50 on
        // the way to the title.
        assertEquals(0, (int) TestHost.<Integer>get(GameScreen.class, "menuIndex"));
        int from = TestHost.history.size();
        PurchaseTest.confirm(3);
        TestHost.waitState(128);
        assertTrue(TestHost.history.subList(from, TestHost.history.size()).contains(50));
        assertEquals("[]", TestHost.gameErrors().toString());
    }

    @Test
    public void theComboFightCountsEachPressOnceHitsKillAndAMissHealsTheEnemy() throws Exception {
        byte[] flags = PurchaseTest.keepFlags();
        BillingService.setPaid(true);
        try {
            TestHost.play();
            enter(11, 0);
            Enemy2 brute = duel();
            scene();
            // Paid, the gate is granted (answer 1) and the combo fight begins.
            PurchaseTest.answer("确定");
            PurchaseTest.answer("确定");
            PurchaseTest.confirm(1);
            for (int row = 0; row < 4; row++) {
                // There are four rows, each shown while attackStage is 1. Pressing 48 + d sends
                // digit d's MIDP key code, and each entry of the sequence must read 0 right after
                // its press, so a press counts once.
                TestHost.waitFor("the keys of row " + row, () -> stat("attackStage") == 1);
                int[] keys = TestHost.<int[]>get(screen, "sequence").clone();
                for (int k = 0; k < keys.length; k++) {
                    press(48 + keys[k]);
                    assertEquals(0, TestHost.<int[]>get(screen, "sequence")[k]);
                }
            }
            TestHost.waitState(256);
            // The fight ends in play, and the Brute leaves the enemy list.
            TestHost.waitFor("the Brute defeated", () -> !GameScreen.enemyList.contains(brute));
            TestHost.play();
            enter(4, 1);
            Enemy2 chaser = duel();
            TestHost.waitFor("the keys", () -> stat("attackStage") == 1);
            int health = chaser.health;
            int[] keys = TestHost.get(screen, "sequence");
            // keys[0] % 9 + 1 never equals keys[0] for a digit 0 to 9 (4 gives 5, 9 gives 1), so
            // this is a miss: the enemy regains 30% of its maximum health and the phase returns to
            // 0.
            press(48 + keys[0] % 9 + 1);
            TestHost.waitState(256);
            assertEquals(health + chaser.maxHealth * 3 / 10, chaser.health);
            assertEquals(0, stat("phase"));
        } finally {
            BillingService.setPaid(false);
            // animationComplete is static and is cleared for the tests that follow.
            TestHost.set(GameScreen.class, "animationComplete", false);
            PurchaseTest.restoreFlags(flags);
        }
    }

    @Test
    public void theEndingAtMap181ShowsItsTextAndReturnsToTheTitle() {
        TestHost.gameErrors();
        TestHost.play();
        enter(101, 0);
        enter(192, 0);
        dialog("layoutLevel181");
        enter(193, 0);
        // worldX -5 steps off the left of room 193 into map 181.
        TestHost.onEventThread(() -> GameScreen.board.worldX = -5);
        TestHost.waitFor("map 181", () -> screen.state != 16384 && GameScreen.camera.currentMapId == 181);
        dialog("keyTable");
        TestHost.waitState(128);
        TestHost.waitFor("the history to record the title", () -> TestHost.history.lastElement() == 128);
        List<Integer> history = new Vector<>(TestHost.history);
        // The states after the last dialog are play, then 60 and 99 before the title.
        int from = history.lastIndexOf(112) + 1;
        assertEquals("[256, 60, 99, 128]", history.subList(from, history.size()).toString());
        assertEquals("[]", TestHost.gameErrors().toString());
    }
}
