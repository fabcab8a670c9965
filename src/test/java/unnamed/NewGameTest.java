/*
 * Drives the game through TestHost from a new game to play, and from death back to the title, by
 * sending key codes, waiting on screen states and reading private fields by name. The screen state
 * ties the steps together: 51 while the intro pages turn, 52 while the tutorial runs, 256 in play,
 * 77 when a purchase form's answer comes back, and 128 at the title. TestHost.history records
 * these states in order, and each test ends by asserting that the game recorded no errors. After
 * every test, leaveNoFormUp fires the form's back command so that no purchase form is left for the
 * next test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.verify.BillingService;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A game's start and end: new game (the level loads, the intro pages, the tutorial's fourteen
 * steps, then play), and death (the revival offer, declined, back to the title).
 */
public class NewGameTest {
    /**
     * The purchase form's command labels, which are looked up by their exact text.
     */
    static final String OK = "\u786e\u5b9a";
    static final String BACK = "\u8fd4\u56de";

    @BeforeClass
    public static void boot() {
        TestHost.start();
    }

    /**
     * This runs after every test, even a failing one.
     */
    @After
    public void leaveNoFormUp() {
        TestHost.formCommand(BACK);
    }

    /**
     * Presses the step's keys, and again while the step still waits (a skill slot may still be
     * filling), until the tutorial reaches the row. The tutorial swallows its own exceptions, so
     * a step that throws shows only as a step that never ends.
     */
    private static void step(GameScreen screen, int row, int... codes) {
        // The loop runs only while the tutorial (52) has not reached the row, so a step that is
        // already done presses nothing. tutorialStep counts finished steps, so step(screen, 1,
        // ...) waits for step 0 to end. Each try sends every key with one tick after each, then
        // gives the game 12 ticks to react; the twentieth failed try fails the test.
        for (int tries = 0; screen.state == 52 && TestHost.<Integer>get(screen, "tutorialStep") < row; tries++) {
            assertTrue("tutorial step " + (row - 1) + " never ends", tries < 20);
            for (int code : codes) {
                TestHost.key(code);
                TestHost.ticks(1);
            }
            TestHost.ticks(12);
        }
    }

    @Test
    public void newGameLoadsTheLevelShowsTheIntroAndTeachesEveryStepBeforePlay() {
        GameScreen screen = TestHost.newGame();
        TestHost.waitFor("the history to record the intro", () -> TestHost.history.lastElement() == 51);
        // The history is copied before it is read, so the game cannot change it between the size
        // and get calls.
        Vector<Integer> history = new Vector<>(TestHost.history);
        // 16384 comes just before 51, so the level load comes right before the intro.
        assertEquals(history.toString(), 16384, (int) history.get(history.size() - 2));
        assertEquals(1, GameScreen.camera.currentMapId);
        // Fire turns the pages, at most ten times, and stops as soon as the state leaves 51.
        for (int page = 0; page < 10 && screen.state == 51; page++) {
            TestHost.key(-5);
        }
        TestHost.waitState(52);
        // Each call names the row to reach and the keys that finish the step before it: the
        // directions -1 to -4 (-2 twice), then the MIDP digit keys 1 and 3, fire, 9, star, 0 and
        // pound, and fire for the last three steps.
        step(screen, 1, -1);
        step(screen, 2, -2, -2);
        step(screen, 3, -3);
        step(screen, 4, -4);
        step(screen, 5, 49);
        step(screen, 6, 51);
        step(screen, 7, -5);
        step(screen, 8, 57);
        step(screen, 9, 42);
        step(screen, 10, 48);
        step(screen, 11, 35);
        // the skills spent mana, but the tutorial keeps it full; their row is cleared for play
        assertEquals(GameScreen.board.maxMana, GameScreen.board.mana);
        assertEquals(0, GameScreen.skillRow);
        step(screen, 12, -5);
        step(screen, 13, -5);
        step(screen, 14, -5);
        assertEquals(256, TestHost.waitState(256).state);
        assertEquals("[]", TestHost.gameErrors().toString());
    }

    @Test
    public void aKeyInTheTickTheLastIntroPageTurnsByItselfTurnsNoFurther() {
        GameScreen screen = TestHost.newGame();
        int last = TestHost.<String[]>get(screen, "creditLines").length - 1;
        while (TestHost.<Integer>get(screen, "lineStep") < last) {
            TestHost.key(-5);
        }
        // Setting idleTicks and pressing fire happen in one event-thread call, so no game tick
        // falls between them.
        TestHost.onEventThread(() -> {
            TestHost.set(screen, "idleTicks", 79);
            screen.keyPressed(-5);
        });
        TestHost.waitState(52);
        // keyPressed was called directly, so the key is released here to leave none held.
        TestHost.release(-5);
        assertEquals("[]", TestHost.gameErrors().toString());
    }

    /**
     * Life to zero: the wipe offers revival (purchase 9) on the form. The commands answer it (OK
     * twice: start the verification, then take its answer), and the game shows the answer.
     */
    private static void die(int answer, String... commands) {
        GameScreen screen = TestHost.screen();
        TestHost.onEventThread(() -> GameScreen.board.health = 0);
        for (String command : commands) {
            PurchaseTest.answer(command);
        }
        // menuIndex 9 is the revival purchase; it is checked only after the commands, once the
        // form has been answered.
        assertEquals(9, (int) TestHost.<Integer>get(GameScreen.class, "menuIndex"));
        // savedState holds the answer: 3 for a decline, or for an unpaid verification, and 1 for a
        // paid one, as the tests use it.
        TestHost.waitFor("the answer", () -> screen.state == 77
                && TestHost.<Integer>get(GameScreen.class, "savedState") == answer);
    }

    @Test
    public void atZeroLifeTheWipeOffersRevivalAndDecliningItReturnsToTheTitle() {
        TestHost.play();
        die(3, OK, OK);
        TestHost.key(-5);
        TestHost.waitState(128);
        TestHost.waitFor("the history to record the title", () -> TestHost.history.lastElement() == 128);
        List<Integer> history = new Vector<>(TestHost.history);
        assertEquals("[256, 77, 2048, 77, 50, 99, 128]", history.subList(history.size() - 7, history.size()).toString());
        assertEquals("[]", TestHost.gameErrors().toString());
    }

    @Test
    public void backDeclinesRevivalTooAndAPaidRevivalGivesFullLifeTwoLevelsAndPlay() {
        TestHost.play();
        // Back on the form also answers 3; here -6 confirms the answer instead of fire.
        die(3, BACK);
        TestHost.key(-6);
        TestHost.waitState(128);
        TestHost.play();
        int level = GameScreen.board.level;
        // A paid billing service makes the verification grant the revival; the finally block
        // unsets it for later tests.
        BillingService.setPaid(true);
        try {
            die(1, OK, OK);
            TestHost.key(-5);
            TestHost.waitState(256);
            assertEquals(GameScreen.board.maxHealth, GameScreen.board.health);
            assertEquals(level + 2, GameScreen.board.level);
            assertTrue(GameScreen.board.kind == 0 || GameScreen.board.kind == 1);
        } finally {
            BillingService.setPaid(false);
        }
    }
}
