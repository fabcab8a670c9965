/*
 * Drives the purchase form the game puts up for an offer, and the VIP shop reached from the pause
 * menu. A purchase starts either by walking the menus or directly through screen.setStage(n). Its
 * form is answered by firing commands by label, and the reply is read once the state returns to 77
 * with savedState set: 3 for a decline, 1 for a granted purchase. BillingService.setPaid decides
 * whether verification succeeds, and it is always reset in a finally block. The record-store
 * helpers read, set aside and restore the stores the game saves to, so tests that grant purchases
 * leave the saved flags as they found them.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import app.verify.BillingService;

/** The VIP shop and the purchase form. */
public class PurchaseTest {
    static final String OK = "确定", BACK = "返回";
    /**
     * The game screen, fetched once before the tests; the helpers act on it.
     */
    static GameScreen screen;

    @BeforeClass
    public static void boot() {
        TestHost.start();
        screen = TestHost.screen();
    }

    static int field(String name) {
        return TestHost.<Integer>get(GameScreen.class, name);
    }

    static boolean flag(String name) {
        return TestHost.<Boolean>get(GameScreen.class, name);
    }

    /** Waits for the purchase form to offer this command, and fires it. */
    static void answer(String label) {
        // waitFor keeps calling formCommand until it reports the command fired, so this also waits
        // for the form to offer that label.
        TestHost.waitFor("the form's " + label, () -> TestHost.formCommand(label));
    }

    /** Waits for the answer to the form to come back to the game (77), then confirms it. */
    static void confirm(int savedState) {
        GameScreen game = TestHost.screen();
        TestHost.waitFor("purchase answer " + savedState, () -> game.state == 77 && field("savedState") == savedState);
        TestHost.key(-5);
    }

    /** Asks for purchase n as its offer does, and declines it with back on the form. */
    static void decline(int n) {
        // The stage is set on the event thread, the same way the game's own offers set it.
        TestHost.onEventThread(() -> screen.setStage(n));
        answer(BACK);
        confirm(3);
    }

    /** Asks for purchase n and answers it with OK, verification, OK. */
    static void verify(int n, int savedState) {
        TestHost.onEventThread(() -> screen.setStage(n));
        // The first OK starts the verification and the second takes its answer; savedState is 1
        // when billing is paid, and 3 otherwise.
        answer(OK);
        answer(OK);
        confirm(savedState);
    }

    /** From play, the pause menu's second row: the VIP shop. */
    static void vipShop() {
        TestHost.play();
        // The pause menu row and the choice are reset so -6 opens the menu at a known place; down
        // then fire picks its second row, the VIP shop (110).
        TestHost.set(screen, "subMenuRow", (byte) 0);
        TestHost.set(GameScreen.class, "selectedChoice", 0);
        TestHost.key(-6);
        TestHost.waitState(101);
        TestHost.key(-2);
        TestHost.key(-5);
        TestHost.waitState(110);
    }

    @Test
    public void theVipShopListsItsOffersMovesAndOpensTheFreeShopOrAPurchase() {
        TestHost.gameErrors();
        vipShop();
        byte[] offers = TestHost.get(screen, "shuffledChoices");
        // Without hasItem2, the tenth offer is 51; with it set, that slot holds 50, as checked
        // below.
        assertArrayEquals(new byte[] {19, 23, 27, 31, 36, 41, 47, 48, 49, 51, 52}, offers);
        // Down, down, up leaves the cursor on the second offer, selectedChoice 1. Fire opens its
        // purchase (menuIndex 6), which back then declines.
        TestHost.key(-2);
        TestHost.key(-2);
        TestHost.key(-1);
        assertEquals(1, field("selectedChoice"));
        TestHost.key(-5);
        answer(BACK);
        assertEquals(6, field("menuIndex"));
        confirm(3);
        TestHost.waitState(110);
        // -7 goes from the VIP shop back to the pause menu (101), so the shop is rebuilt when it
        // is reopened.
        TestHost.key(-7);
        TestHost.waitState(101);
        // With hasItem2 set, nine downs reach offer 50, and fire opens the buy list (107) instead
        // of a purchase form.
        TestHost.set(GameScreen.class, "hasItem2", true);
        try {
            TestHost.key(-5);
            TestHost.waitState(110);
            offers = TestHost.get(screen, "shuffledChoices");
            assertEquals(50, offers[9]);
            for (int i = 0; i < 9; i++) {
                TestHost.key(-2);
            }
            TestHost.key(-5);
            TestHost.waitState(107);
        } finally {
            // hasItem2 is static, so it is cleared even if an assertion fails.
            TestHost.set(GameScreen.class, "hasItem2", false);
        }
        assertEquals("[]", TestHost.gameErrors().toString());
    }

    @Test
    public void aPurchaseIsVerifiedOnItsFormAndADeclinedOneReturnsToTheVipShop() {
        TestHost.gameErrors();
        vipShop();
        // Six downs reach the seventh offer. Unpaid, the two OKs still end in answer 3, with
        // menuIndex 1.
        for (int i = 0; i < 6; i++) {
            TestHost.key(-2);
        }
        TestHost.key(-5);
        answer(OK);
        answer(OK);
        confirm(3);
        assertEquals(1, field("menuIndex"));
        TestHost.waitState(110);
        assertEquals(1, GameScreen.comboLevel);
        assertEquals("[]", TestHost.gameErrors().toString());
    }

    @Test
    public void aDeclinedPurchaseReturnsWhereItsOfferWasMade() {
        TestHost.play();
        // Each pair is a purchase and the state its decline returns to: 1 to the VIP shop, 7 to
        // the buy list, 8 to the merchant hub, and 10 to the title.
        for (int[] route : new int[][] {{1, 110}, {7, 107}, {8, 105}, {10, 128}}) {
            decline(route[0]);
            TestHost.waitState(route[1]);
        }
        TestHost.play();
        // With skipNext set, play brings up purchase 5 by itself; declining it returns to play and
        // clears the flag.
        GameScreen.skipNext = true;
        answer(BACK);
        assertEquals(5, field("menuIndex"));
        confirm(3);
        TestHost.waitState(256);
        assertFalse(GameScreen.skipNext);
    }

    @Test
    public void paidPurchasesAreGrantedAndKeptInTheRecordTheGameLoadsAndBackStillCancels() throws Exception {
        // The saved flags are moved aside so the grants start from no store; the finally block
        // puts them back.
        byte[] saved = keepFlags();
        TestHost.play();
        BillingService.setPaid(true);
        try {
            // Paid purchase 4 answers 1 and sets hasItem2, which turns the VIP shop's tenth offer
            // into 50.
            verify(4, 1);
            TestHost.waitState(110);
            assertTrue(flag("hasItem2"));
            assertEquals(50, TestHost.<byte[]>get(screen, "shuffledChoices")[9]);
            verify(5, 1);
            assertTrue(flag("hasItem3"));
            // Both grants are saved at once, as bytes 2 and 3 of MassageRecord's single record.
            byte[] flags = record("MassageRecord");
            assertEquals(1, flags[2]);
            assertEquals(1, flags[3]);
            int gold = GameScreen.board.pointsLimit;
            TestHost.onEventThread(() -> screen.setStage(7));
            // Backing out at the verification still answers 3, and the gold (pointsLimit) is
            // unchanged.
            answer(OK);
            answer(BACK);
            confirm(3);
            assertEquals(gold, GameScreen.board.pointsLimit);
        } finally {
            BillingService.setPaid(false);
            TestHost.set(GameScreen.class, "hasItem2", false);
            TestHost.set(GameScreen.class, "hasItem3", false);
            restoreFlags(saved);
        }
    }

    @Test
    public void theUidStoreIsMadeOnceAndReused() throws Exception {
        // The store name is the dialog's storeName plus .uid. It is deleted first, so the decline
        // below must create it.
        String name = TestHost.get(TestHost.get(screen, "dialog"), "storeName") + ".uid";
        if (record(name) != null) {
            RecordStore.deleteRecordStore(name);
        }
        TestHost.play();
        decline(7);
        byte[] uid = record(name);
        verify(7, 3);
        // A later purchase reuses the same uid record rather than writing a new one.
        assertArrayEquals(uid, record(name));
        Object canvas = TestHost.get(TestHost.get(TestHost.get(screen, "dialog"), "screen"), "canvas");
        // The record holds the uid as a writeUTF string, and the canvas keeps the same string.
        assertEquals(new java.io.DataInputStream(new java.io.ByteArrayInputStream(uid)).readUTF(),
                TestHost.get(canvas, "uid"));
    }

    /** Takes the saved purchase flags (record 1 of MassageRecord) away, to put back afterwards. */
    static byte[] keepFlags() throws Exception {
        byte[] saved = record("MassageRecord");
        if (saved != null) {
            RecordStore.deleteRecordStore("MassageRecord");
        }
        return saved;
    }

    static void restoreFlags(byte[] saved) throws Exception {
        // A new store's first added record gets id 1, so the restored bytes are again the record
        // that record() reads. A null saved value means there was no store, so none is made.
        if (record("MassageRecord") != null) {
            RecordStore.deleteRecordStore("MassageRecord");
        }
        if (saved != null) {
            RecordStore store = RecordStore.openRecordStore("MassageRecord", true);
            store.addRecord(saved, 0, saved.length);
            store.closeRecordStore();
        }
    }

    /** Record 1 of the store, or null when the store does not exist; checks it has one record. */
    static byte[] record(String name) throws Exception {
        // listRecordStores returns null when the MIDlet has no stores at all, hence the null
        // check.
        String[] stores = RecordStore.listRecordStores();
        if (stores == null || !java.util.Arrays.asList(stores).contains(name)) {
            return null;
        }
        // false opens only an existing store and never creates one.
        RecordStore store = RecordStore.openRecordStore(name, false);
        try {
            assertEquals(1, store.getNumRecords());
            return store.getRecord(1);
        } finally {
            store.closeRecordStore();
        }
    }
}
