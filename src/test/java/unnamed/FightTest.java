/*
 * Plays a fresh game with key presses to check walking, jumping, dropping, the fire combo, the
 * four skills and their mana, the weapon switch, and a fight in the next room. It also checks
 * re-jumps while falling, HUD bar lengths and what a skill needs before it starts. The helpers
 * advance the game by ticks: until polls a condition one tick at a time within TestHost.waitFor's
 * bound, and hold presses a key for a set number of ticks. peak records the smallest worldY, the
 * highest point, reached before the player stands again.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

/** Moving and fighting in play, skills, the weapon switch and the HUD. */
public class FightTest {
    @BeforeClass
    public static void boot() {
        TestHost.start();
    }

    private static Player2 board() {
        return GameScreen.board;
    }

    /**
     * Kind 0 or 1 counts as standing. The tests below assert 68 + slot for skills and 16 or 17 for
     * falls from side jumps.
     */
    private static boolean standing() {
        return board().kind == 0 || board().kind == 1;
    }

    /** Lets the game run until the condition holds (bounded). */
    private static void until(String what, BooleanSupplier condition) {
        TestHost.waitFor(what, () -> {
            TestHost.ticks(1);
            return condition.getAsBoolean();
        });
    }

    private static void settle() {
        until("the player to stand", FightTest::standing);
    }

    private static void hold(int code, int ticks) {
        TestHost.press(code);
        TestHost.ticks(ticks);
        TestHost.release(code);
        TestHost.ticks(2);
    }

    /** Presses the keys two ticks apart, lets the player land and gives the highest point reached. */
    private static int peak(int... codes) {
        // The minimum worldY is taken as the highest point reached.
        int top = board().worldY;
        for (int code : codes) {
            TestHost.key(code);
            TestHost.ticks(2);
            top = Math.min(top, board().worldY);
        }
        // The player has at most 80 ticks to land before the assertion fails.
        for (int i = 0; i < 80 && !standing(); i++) {
            TestHost.ticks(1);
            top = Math.min(top, board().worldY);
        }
        assertTrue("the player does not land", standing());
        return top;
    }

    private static void waitSlot(int slot) {
        // A slot counts as ready when its slotReady entry equals 14.
        until("skill slot " + slot, () -> TestHost.<int[]>get(TestHost.screen(), "slotReady")[slot] == 14);
    }

    /** Uses a skill by its key once its slot is full, lets it play out, gives the mana spent. */
    private static int skill(int slot, int code) {
        waitSlot(slot);
        int mana = board().mana;
        TestHost.key(code);
        // The key must put the player straight into kind 68 + slot.
        assertEquals(68 + slot, board().kind);
        settle();
        // The mana spent, which the caller compares with weaponStats[slot][2].
        return mana - board().mana;
    }

    private static void equip(int kind) {
        TestHost.onEventThread(() -> {
            // Adds one item of the kind, then uses every inventory entry of that kind.
            GameScreen.itemMenu.addItem(kind, 1);
            for (int i = 0; i < GameScreen.itemMenu.items.size(); i++) {
                if (((GoodsItem) GameScreen.itemMenu.items.elementAt(i)).kind == kind) {
                    GameScreen.itemMenu.useItem((byte) i, board());
                }
            }
        });
    }

    /** The length of the bar of this colour on screen row y from x. */
    private static int bar(int x, int y, int rgb) {
        TestHost.ticks(2);
        // Reads MicroEmulator's display image directly. The two ticks before it let the game
        // redraw after any change.
        BufferedImage shot = (BufferedImage) ((J2SEMutableImage) DeviceFactory.getDevice().getDeviceDisplay()
                .getDisplayImage()).getImage();
        int length = 0;
        // Counts consecutive pixels of exactly this colour, ignoring alpha. It stops at the first
        // other colour, so a bar that does not start at x measures 0.
        while ((shot.getRGB(x + length, y) & 0xFFFFFF) == rgb) {
            length++;
        }
        return length;
    }

    @Test
    public void thePlayerWalksJumpsDropsAttacksUsesSkillsSwitchesWeaponsAndWinsAFight() {
        GameScreen screen = TestHost.play();
        Player2 board = board();
        int x = board.worldX;
        int y = board.worldY;
        // Holding -4 for 4 ticks must face right and move right. Holding -3 afterwards must face
        // left and move left.
        hold(-4, 4);
        assertTrue(board.facingRight && board.worldX > x);
        x = board.worldX;
        hold(-3, 4);
        assertTrue(!board.facingRight && board.worldX < x);
        int jump = peak(-1);
        // Two jump presses two ticks apart must climb higher than a single press.
        assertTrue(jump < y && peak(-1, -1) < jump);
        x = board.worldX;
        // Key 51 jumps sideways to the right and key 49 to the left, and the second lands back at
        // the starting height y.
        peak(51);
        assertTrue(board.facingRight && board.worldX > x);
        x = board.worldX;
        peak(49);
        assertTrue(!board.facingRight && board.worldX < x && board.worldY == y);
        // Pressing down twice drops through to a lower y. Trying again from that floor leaves y
        // unchanged.
        peak(-2, -2);
        assertTrue(board.worldY > y);
        y = board.worldY;
        peak(-2, -2);
        assertEquals("no platform to drop through on the floor", y, board.worldY);
        TestHost.press(-5);
        int combo = 0;
        // Holds fire for 20 ticks and keeps the highest comboIndex seen. Reaching at least 2 shows
        // that the combo advanced.
        for (int i = 0; i < 20; i++) {
            TestHost.ticks(1);
            combo = Math.max(combo, board.comboIndex);
        }
        TestHost.release(-5);
        settle();
        assertTrue("combo steps " + combo, combo >= 2);
        // Keys 57, 42, 48 and 35 start skill slots 0 to 3.
        int[] keys = {57, 42, 48, 35};
        for (int slot = 0; slot < 4; slot++) {
            assertEquals(board.weaponStats[slot][2], skill(slot, keys[slot]));
        }
        equip(21);
        int attack = board.attack;
        // With kind 21 equipped, key 55 must switch to a weapon of kind 16 with attack 5 lower.
        TestHost.key(55);
        assertEquals(16, board.weapon.kind);
        assertEquals(attack - 5, board.attack);
        // Walks right until state 256 ends, which is the room transition.
        TestHost.press(-4);
        TestHost.waitFor("the next room", () -> screen.state != 256);
        TestHost.release(-4);
        Enemy2 patroller = null;
        // Up to 150 rounds. Any non-play state is answered with fire. Otherwise the player steps
        // toward the patroller when it is more than 30 px away or behind them, and strikes when
        // neither applies. Example: a patroller 10 px to the right of a player facing left gives
        // right = true, so the player turns.
        for (int i = 0; i < 150 && (patroller == null || GameScreen.enemyList.contains(patroller)); i++) {
            if (screen.state != 256) {
                TestHost.key(-5);
                continue;
            }
            patroller = (Enemy2) GameScreen.enemyList.elementAt(0);
            int distance = patroller.worldX - board.worldX;
            boolean right = distance > 30 || distance > 0 && !board.facingRight;
            hold(right ? -4 : distance < -30 || distance < 0 && board.facingRight ? -3 : -5, 3);
        }
        assertEquals(2, GameScreen.camera.currentMapId);
        assertFalse(GameScreen.enemyList.contains(patroller));
        assertTrue(board.energy > 0);
        assertEquals("[]", TestHost.gameErrors().toString());
    }

    @Test
    public void aJumpKeyWhileFallingFromASideJumpJumpsAgain() {
        TestHost.play();
        // Each row is {first key, expected fall kind, second key}. Key 49 must lead to fall kind
        // 16 and key 51 to kind 17, and either jump key then lifts the player above the fall's y.
        int[][] jumps = {{49, 16, 51}, {49, 16, 49}, {51, 17, 49}, {51, 17, 51}};
        for (int[] jump : jumps) {
            TestHost.key(jump[0]);
            until("the fall", () -> board().kind == jump[1]);
            int y = board().worldY;
            assertTrue("no jump from state " + jump[1] + " by key " + jump[2], peak(jump[2]) < y);
        }
    }

    @Test
    public void theHudBarsFollowLifeManaAndExperience() {
        TestHost.play();
        Player2 board = board();
        TestHost.onEventThread(() -> {
            board.health = (short) (board.maxHealth / 2);
            board.mana = (short) (board.maxMana / 4);
            board.energy = board.maxEnergy / 2;
        });
        // At half life, a quarter of mana and half experience, the bars must measure 30, 15 and 19
        // px.
        assertEquals(30, bar(63, 6, 0x911600));
        assertEquals(15, bar(63, 15, 0x607099));
        assertEquals(19, bar(22, 39, 0xCFC021));
    }

    @Test
    public void aSkillNeedsAFullSlotMoreManaThanItsCostAndAWeaponOfItsLevel() {
        TestHost.play();
        Player2 board = board();
        int cost = board.weaponStats[0][2];
        waitSlot(0);
        // Mana exactly equal to the cost must not start the skill, and one point more must.
        TestHost.onEventThread(() -> board.mana = (short) cost);
        TestHost.key(57);
        assertTrue("mana equal to the cost is not enough", standing());
        TestHost.onEventThread(() -> board.mana = (short) (cost + 1));
        TestHost.key(57);
        assertEquals(68, board.kind);
        assertTrue("mana down to a fifth drinks a mana potion", board.mana > 1);
        settle();
        assertEquals("the skill's row is cleared when it ends", 0, GameScreen.skillRow);
        TestHost.onEventThread(() -> board.mana = board.maxMana);
        // Straight after a skill the slot is not full, so the key is ignored and mana stays full.
        TestHost.key(57);
        assertTrue("the slot refills before the skill again", standing() && board.mana == board.maxMana);
        // With kind 21 equipped, slot 1's key must do nothing even once the slot is full.
        equip(21);
        waitSlot(1);
        TestHost.key(42);
        assertTrue("a level 1 weapon has only the first skill", standing() && board.mana == board.maxMana);
    }
}
