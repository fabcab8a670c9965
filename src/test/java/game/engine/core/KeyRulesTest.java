/*
 * Drives a BaseCanvas subclass by calling paint directly as the tick and the key handlers as the
 * event thread would, then reads what runStateTick saw. The key masks are static and shared by all
 * tests, so the first two tests begin with a tick that drains presses left over from others.
 */
package game.engine.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.TestHost;

/** Keys: presses are seen in one tick, holds until release, each code sets its own mask. */
public class KeyRulesTest {
    static final int FIRE_MASK = 16384;

    /** Counts the ticks that see FIRE_MASK pressed and records whether the last one saw it held. */
    static class TickCanvas extends BaseCanvas {
        int pressedTicks;
        boolean held;

        protected void runStateTick() {
            pressedTicks += isKeyPressed(FIRE_MASK) ? 1 : 0;
            held = isKeyHeld(FIRE_MASK);
        }
    }

    static TickCanvas canvas;
    static Graphics graphics;

    @BeforeClass
    public static void create() {
        TestHost.start();
        canvas = new TickCanvas();
        graphics = Image.createImage(8, 8).getGraphics();
    }

    static void tick() {
        canvas.paint(graphics);
    }

    @Test
    public void aPressIsSeenInOneTickAndHeldUntilRelease() {
        tick();
        // The draining tick may have counted an earlier press, so the count starts over here.
        canvas.pressedTicks = 0;
        canvas.keyPressed(-5);
        tick();
        // The second tick sees no new press but the key still down, so pressedTicks stays 1 while
        // held is true.
        tick();
        assertEquals(1, canvas.pressedTicks);
        assertTrue(canvas.held);
        canvas.keyReleased(-5);
        tick();
        assertFalse(canvas.held);
    }

    @Test
    public void aPressReleasedBeforeTheTickIsStillSeenOnce() {
        tick();
        canvas.pressedTicks = 0;
        canvas.keyPressed(-5);
        // Press and release both land before the tick, so keysDown is clear but keysNew still
        // carries the press.
        canvas.keyReleased(-5);
        tick();
        tick();
        assertEquals(1, canvas.pressedTicks);
    }

    @Test
    public void aKeyStillDownWhenTheScreenShowsAgainIsDropped() {
        canvas.keyPressed(-5);
        // showNotify clears all masks and starts the canvas thread, which runs the empty run of
        // BaseCanvas.
        canvas.showNotify();
        tick();
        assertFalse(canvas.held);
    }

    @Test
    public void eachKeyCodeSetsOnlyItsMask() {
        int[][] codeMask = {{48, 1}, {49, 2}, {50, 4}, {51, 8}, {52, 16}, {53, 32}, {54, 64},
            {55, 128}, {56, 256}, {57, 512}, {-1, 1024}, {-2, 2048}, {-3, 4096}, {-4, 8192},
            {-5, 16384}, {-6, 32768}, {-7, 65536}, {35, 131072}, {42, 262144}};
        for (int[] row : codeMask) {
            canvas.keyPressed(row[0]);
            int held = 0;
            for (int bit = 0; bit < 31; bit++) {
                // Between ticks isKeyHeld sees only keysDown, so this collects exactly the bits
                // the code set; the release below keeps each row apart from the next.
                held |= BaseCanvas.isKeyHeld(1 << bit) ? 1 << bit : 0;
            }
            canvas.keyReleased(row[0]);
            assertEquals("key code " + row[0], row[1], held);
        }
    }
}
