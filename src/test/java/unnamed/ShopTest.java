/*
 * Takes a new game to the merchant of map 1 and works the hub, the buy list and the sell list with
 * key presses. atMerchant walks right until nearMerchant is set, then fires to open the hub (105);
 * open moves the hub cursor to a row and fires (row 0 buys, row 1 sells, row 2 saves). offer moves
 * the buy cursor through levelOrder until the wanted kind shows, and shopStep tells what the list
 * shows: 0 nothing, 1 the quantity prompt, 2 a refusal. The gold checks show a new game's 500
 * gold, a price of 100 for sword 16, and 20 for each potion sold.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.BeforeClass;
import org.junit.Test;

/** The merchant in map 1 (105): buying (107), the gold offer when the purse is short, selling (108). */
public class ShopTest {
    static GameScreen screen;

    @BeforeClass
    public static void boot() {
        TestHost.start();
    }

    /** A new game: walks right to the merchant's mark and presses fire there. */
    static Player2 atMerchant() {
        // screen is shared with this class's helpers and with SaveTest, which calls open.
        screen = TestHost.play();
        Player2 board = GameScreen.board;
        // Right is held until the mark is reached; waiting for kind 0 or 1 lets the walk end
        // before fire is pressed.
        TestHost.press(-4);
        TestHost.waitFor("the merchant's mark", () -> TestHost.<Boolean>get(GameScreen.class, "nearMerchant"));
        TestHost.release(-4);
        TestHost.waitFor("the player to stand", () -> board.kind == 0 || board.kind == 1);
        TestHost.key(-5);
        TestHost.waitState(105);
        return board;
    }

    /** In the hub: moves to the row and presses fire. */
    static void open(int row) {
        // -1 moves up and -2 down, one row per press, until shopMenuRow equals the row.
        while (TestHost.<Byte>get(screen, "shopMenuRow") != row) {
            TestHost.key(row < TestHost.<Byte>get(screen, "shopMenuRow") ? -1 : -2);
        }
        TestHost.key(-5);
    }

    static int hint() {
        return TestHost.<Byte>get(screen, "shopStep");
    }

    static GoodsItem item(int index) {
        return (GoodsItem) GameScreen.itemMenu.items.elementAt(index);
    }

    /** In the buy list: moves down to the offer of that kind and presses fire. */
    static void offer(int kind) {
        int shown;
        // The direction comes from comparing kinds, so this only reaches the kind when levelOrder
        // is in ascending order of kind.
        while ((shown = TestHost.<byte[]>get(screen, "levelOrder")[TestHost.<Byte>get(screen, "cursor")]) != kind) {
            TestHost.key(kind < shown ? -1 : -2);
        }
        TestHost.key(-5);
    }

    @Test
    public void theMerchantSellsAndBuysGoodsAndReturnsToPlay() {
        Player2 board = atMerchant();
        open(0);
        TestHost.waitState(107);
        offer(16);
        assertEquals("the quantity prompt", 1, hint());
        TestHost.key(-5);
        // One sword at 100 takes 500 gold to 400 and adds the sword, unequipped, as the third of
        // six items.
        assertEquals("sword 16 costs 100", 400, board.pointsLimit);
        assertEquals(6, GameScreen.itemMenu.items.size());
        assertEquals(16, item(2).kind);
        assertFalse(item(2).equipped);
        TestHost.key(-7);
        TestHost.waitState(105);
        open(1);
        TestHost.waitState(108);
        // Fire on the first item (potion 0), then fire at the prompt, sells one: 400 + 20, and
        // three potions become two.
        TestHost.key(-5);
        TestHost.key(-5);
        assertEquals("a potion 0 brings 20", 420, board.pointsLimit);
        assertEquals(2, item(0).count);
        // The sold message must end before -7 can leave the list.
        TestHost.waitFor("the sold message to end", () -> hint() == 0);
        TestHost.key(-7);
        TestHost.waitState(105);
        TestHost.key(-7);
        TestHost.waitState(256);
        assertEquals("[]", TestHost.gameErrors().toString());
    }

    @Test
    public void withoutEnoughGoldTheShopOffersGoldAndReturnsWhenTheOfferIsDeclined() {
        Player2 board = atMerchant();
        open(0);
        TestHost.waitState(107);
        // 10 gold is short of the 100, so fire brings up the gold offer, a purchase form (2048,
        // then 77).
        TestHost.onEventThread(() -> board.pointsLimit = 10);
        int goods = GameScreen.itemMenu.items.size();
        offer(16);
        assertEquals("not enough gold", 2, hint());
        TestHost.key(-5);
        TestHost.waitFor("the gold offer", () -> TestHost.history.lastElement() == 2048 && screen.previousState == 77);
        PurchaseTest.answer(PurchaseTest.OK);
        PurchaseTest.answer(PurchaseTest.OK);
        // An unpaid verification answers 3, so the shop returns to the buy list with no gold or
        // goods added.
        PurchaseTest.confirm(3);
        TestHost.waitState(107);
        assertEquals(10, board.pointsLimit);
        assertEquals(goods, GameScreen.itemMenu.items.size());
        assertEquals("[]", TestHost.gameErrors().toString());
    }

    @Test
    public void quantitiesStayWithinThePurseAndTheStackAndEquippedGoodsStay() {
        Player2 board = atMerchant();
        open(0);
        TestHost.waitState(107);
        // With 250 gold, four presses up stop the quantity at 2, because three swords would cost
        // 300.
        TestHost.onEventThread(() -> board.pointsLimit = 250);
        offer(16);
        for (int i = 0; i < 4; i++) {
            TestHost.key(-1);
        }
        assertEquals("two swords fit the purse", 2, TestHost.<Byte>get(screen, "quantity").intValue());
        TestHost.key(-7);
        TestHost.key(-7);
        TestHost.waitState(105);
        open(1);
        TestHost.waitState(108);
        // Two downs reach the equipped sword 16; selling it is refused (hint 2), and fire
        // dismisses the refusal.
        TestHost.key(-2);
        TestHost.key(-2);
        TestHost.key(-5);
        assertEquals("the equipped sword is not for sale", 2, hint());
        TestHost.key(-5);
        assertEquals(0, hint());
        // Up reaches the three potions of kind 5. The quantity stops at 3, and selling them all
        // adds 60 and removes the entry, so sword 16 moves up to index 1.
        TestHost.key(-1);
        TestHost.key(-5);
        for (int i = 0; i < 4; i++) {
            TestHost.key(-1);
        }
        assertEquals("no more than the three potions held", 3, TestHost.<Byte>get(screen, "quantity").intValue());
        TestHost.key(-5);
        assertEquals(250 + 3 * 20, board.pointsLimit);
        assertEquals("the potions 5 are gone", 16, item(1).kind);
        assertEquals("[]", TestHost.gameErrors().toString());
    }
}
