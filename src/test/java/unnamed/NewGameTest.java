package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** New game: the level loads, the intro pages, the tutorial's fourteen steps, then play. */
public class NewGameTest {
    @BeforeClass
    public static void boot() {
        TestHost.start();
    }

    /**
     * Presses the step's keys, and again while the step still waits (a skill slot may still be
     * filling), until the tutorial reaches the row. The tutorial swallows its own exceptions, so
     * a step that throws shows only as a step that never ends.
     */
    private static void step(GameScreen screen, int row, int... codes) {
        for (int tries = 0; screen.state == 52 && TestHost.<Integer>get(screen, "cursorRow") < row; tries++) {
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
        Vector<Integer> history = new Vector<>(TestHost.history);
        assertEquals(history.toString(), 16384, (int) history.get(history.size() - 2));
        assertEquals(1, GameScreen.camera.currentMapId);
        for (int page = 0; page < 10 && screen.state == 51; page++) {
            TestHost.key(-5);
        }
        TestHost.waitState(52);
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
        assertEquals(GameScreen.board.timerMax, GameScreen.board.timer);
        assertEquals(0, GameScreen.saveSlot);
        step(screen, 12, -5);
        step(screen, 13, -5);
        step(screen, 14, -5);
        assertEquals(256, TestHost.waitState(256).state);
        assertEquals("[]", TestHost.gameErrors().toString());
    }
}
