package game.engine.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.TestHost;

/** Keys: presses are seen in one tick, holds until release, each code sets its own mask. */
public class KeyRulesTest {
    static final int FIRE_MASK = 16384;

    /** Counts the ticks that see FIRE_MASK pressed and records whether the last one saw it held. */
    static class TickCanvas extends BaseCanvas {
        volatile int ticks, pressedTicks, presses, releases;
        volatile boolean held;

        protected void runStateTick() {
            pressedTicks += isKeyPressed(FIRE_MASK) ? 1 : 0;
            held = isKeyHeld(FIRE_MASK);
            ticks++;
        }

        public void keyPressed(int keyCode) {
            super.keyPressed(keyCode);
            presses++;
        }

        public void keyReleased(int keyCode) {
            super.keyReleased(keyCode);
            releases++;
        }

        void tick() {
            int n = ticks;
            repaint();
            TestHost.waitFor("a tick", () -> ticks > n);
        }
    }

    static TickCanvas canvas;

    @BeforeClass
    public static void show() {
        TestHost.start();
        canvas = new TickCanvas();
        Display.getDisplay(TestHost.midlet()).setCurrent(canvas);
        TestHost.waitFor("the canvas", canvas::isShown);
    }

    static void press(int code) {
        int n = canvas.presses;
        TestHost.press(code);
        TestHost.waitFor("the press", () -> canvas.presses > n);
    }

    static void release(int code) {
        int n = canvas.releases;
        TestHost.release(code);
        TestHost.waitFor("the release", () -> canvas.releases > n);
    }

    @Test
    public void aPressIsSeenInOneTickAndHeldUntilRelease() {
        canvas.tick();
        canvas.pressedTicks = 0;
        press(-5);
        canvas.tick();
        canvas.tick();
        assertEquals(1, canvas.pressedTicks);
        assertTrue(canvas.held);
        release(-5);
        canvas.tick();
        assertFalse(canvas.held);
    }

    @Test
    public void aPressReleasedBeforeTheTickIsStillSeenOnce() {
        canvas.tick();
        canvas.pressedTicks = 0;
        press(-5);
        release(-5);
        canvas.tick();
        canvas.tick();
        assertEquals(1, canvas.pressedTicks);
    }

    @Test
    public void eachKeyCodeSetsOnlyItsMask() {
        int[][] codeMask = {{48, 1}, {49, 2}, {50, 4}, {51, 8}, {52, 16}, {53, 32}, {54, 64},
            {55, 128}, {56, 256}, {57, 512}, {-1, 1024}, {-2, 2048}, {-3, 4096}, {-4, 8192},
            {-5, 16384}, {-6, 32768}, {-7, 65536}, {35, 131072}, {42, 262144}};
        for (int[] row : codeMask) {
            press(row[0]);
            int held = 0;
            for (int bit = 0; bit < 31; bit++) {
                held |= BaseCanvas.isKeyHeld(1 << bit) ? 1 << bit : 0;
            }
            release(row[0]);
            assertEquals("key code " + row[0], row[1], held);
        }
    }
}
