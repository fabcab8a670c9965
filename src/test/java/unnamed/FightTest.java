package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.verify.BillingService;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

/** Moving and fighting in play, the HUD, and death with its revival offer. */
public class FightTest {
    static final String OK = "\u786e\u5b9a";
    static final String BACK = "\u8fd4\u56de";

    @BeforeClass
    public static void boot() {
        TestHost.start();
    }

    @After
    public void leaveNoFormUp() {
        TestHost.formCommand(BACK);
    }

    private static Player2 board() {
        return GameScreen.board;
    }

    private static boolean standing() {
        return board().kind == 0 || board().kind == 1;
    }

    private static void settle() {
        TestHost.waitFor("the player to stand", () -> {
            TestHost.ticks(1);
            return standing();
        });
    }

    private static void hold(int code, int ticks) {
        TestHost.press(code);
        TestHost.ticks(ticks);
        TestHost.release(code);
        TestHost.ticks(2);
    }

    /** Presses the keys two ticks apart, lets the player land and gives the highest point reached. */
    private static int peak(int... codes) {
        int top = board().worldY;
        for (int code : codes) {
            TestHost.key(code);
            TestHost.ticks(2);
            top = Math.min(top, board().worldY);
        }
        for (int i = 0; i < 80 && !standing(); i++) {
            TestHost.ticks(1);
            top = Math.min(top, board().worldY);
        }
        assertTrue("the player does not land", standing());
        return top;
    }

    private static void waitSlot(int slot) {
        TestHost.waitFor("skill slot " + slot, () -> {
            TestHost.ticks(1);
            return TestHost.<int[]>get(TestHost.screen(), "slotReady")[slot] == 14;
        });
    }

    /** Uses a skill by its key once its slot is full, lets it play out, gives the mana spent. */
    private static int skill(int slot, int code) {
        waitSlot(slot);
        int mana = board().timer;
        TestHost.key(code);
        assertEquals(68 + slot, board().kind);
        settle();
        return mana - board().timer;
    }

    private static void equip(int kind) {
        TestHost.onEventThread(() -> {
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
        BufferedImage shot = (BufferedImage) ((J2SEMutableImage) DeviceFactory.getDevice().getDeviceDisplay()
                .getDisplayImage()).getImage();
        int length = 0;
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
        hold(-4, 4);
        assertTrue(board.facingRight && board.worldX > x);
        x = board.worldX;
        hold(-3, 4);
        assertTrue(!board.facingRight && board.worldX < x);
        int jump = peak(-1);
        assertTrue(jump < y && peak(-1, -1) < jump);
        x = board.worldX;
        peak(51);
        assertTrue(board.facingRight && board.worldX > x);
        x = board.worldX;
        peak(49);
        assertTrue(!board.facingRight && board.worldX < x && board.worldY == y);
        peak(-2, -2);
        assertTrue(board.worldY > y);
        y = board.worldY;
        peak(-2, -2);
        assertEquals("no platform to drop through on the floor", y, board.worldY);
        TestHost.press(-5);
        int combo = 0;
        for (int i = 0; i < 20; i++) {
            TestHost.ticks(1);
            combo = Math.max(combo, board.comboIndex);
        }
        TestHost.release(-5);
        settle();
        assertTrue("combo steps " + combo, combo >= 2);
        int[] keys = {57, 42, 48, 35};
        for (int slot = 0; slot < 4; slot++) {
            assertEquals(board.weaponStats[slot][2], skill(slot, keys[slot]));
        }
        equip(21);
        int attack = board.attack;
        TestHost.key(55);
        assertEquals(16, board.weapon.kind);
        assertEquals(attack - 5, board.attack);
        TestHost.press(-4);
        TestHost.waitFor("the next room", () -> screen.state != 256);
        TestHost.release(-4);
        Enemy2 patroller = null;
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
        assertTrue(board.energy > 0 && bar(22, 39, 0xCFC021) > 0);
        assertEquals("[]", TestHost.gameErrors().toString());
    }

    @Test
    public void theHudBarsFollowLifeManaAndExperience() {
        TestHost.play();
        Player2 board = board();
        TestHost.onEventThread(() -> {
            board.currentValue = (short) (board.maxValue / 2);
            board.timer = (short) (board.timerMax / 4);
            board.energy = board.maxEnergy / 2;
        });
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
        TestHost.onEventThread(() -> board.timer = (short) cost);
        TestHost.key(57);
        assertTrue("mana equal to the cost is not enough", standing());
        TestHost.onEventThread(() -> board.timer = (short) (cost + 1));
        TestHost.key(57);
        assertEquals(68, board.kind);
        assertTrue("mana down to a fifth drinks a mana potion", board.timer > 1);
        settle();
        assertEquals("the skill's row is cleared when it ends", 0, GameScreen.saveSlot);
        TestHost.onEventThread(() -> board.timer = board.timerMax);
        TestHost.key(57);
        assertTrue("the slot refills before the skill again", standing() && board.timer == board.timerMax);
        equip(21);
        waitSlot(1);
        TestHost.key(42);
        assertTrue("a level 1 weapon has only the first skill", standing() && board.timer == board.timerMax);
    }

    /** Life to zero: the wipe offers revival (purchase 9) on the form, and a command answers it. */
    private static void die(String command) {
        TestHost.onEventThread(() -> board().currentValue = 0);
        TestHost.waitFor("the revival form", () -> TestHost.formCommand(command));
        assertEquals(9, (int) TestHost.<Integer>get(GameScreen.class, "menuIndex"));
    }

    private static void answered(GameScreen screen, int savedState) {
        TestHost.waitFor("the answer", () -> screen.state == 77
                && TestHost.<Integer>get(GameScreen.class, "savedState") == savedState);
    }

    @Test
    public void atZeroLifeTheWipeOffersRevivalAndDecliningItReturnsToTheTitle() {
        GameScreen screen = TestHost.play();
        die(OK);
        TestHost.waitFor("the verification's answer", () -> TestHost.formCommand(OK));
        answered(screen, 3);
        TestHost.key(-5);
        TestHost.waitState(128);
        TestHost.waitFor("the history to record the title", () -> TestHost.history.lastElement() == 128);
        List<Integer> history = new Vector<>(TestHost.history);
        List<Integer> tail = history.subList(history.size() - 7, history.size());
        assertEquals("[256, 77, 2048, 77, 50, 99, 128]", tail.toString());
        assertEquals("[]", TestHost.gameErrors().toString());
    }

    @Test
    public void backDeclinesRevivalTooAndAPaidRevivalGivesFullLifeTwoLevelsAndPlay() {
        GameScreen screen = TestHost.play();
        die(BACK);
        answered(screen, 3);
        TestHost.key(-6);
        TestHost.waitState(128);
        screen = TestHost.play();
        int level = board().level;
        BillingService.setPaid(true);
        try {
            die(OK);
            TestHost.waitFor("the verification's answer", () -> TestHost.formCommand(OK));
            answered(screen, 1);
            TestHost.key(-5);
            TestHost.waitState(256);
            assertEquals(board().maxValue, board().currentValue);
            assertEquals(level + 2, board().level);
            assertTrue(standing());
        } finally {
            BillingService.setPaid(false);
        }
    }
}
