/*
 * Checks ResourceLoader against the test packs. After an open, each typed reader fetches its entry
 * by index: image, short array, byte table, short table and strings. The reads may come in any
 * order, including going back to an image after other reads. A second open switches to the other
 * pack, so index 0 there yields null where the first pack had strings. Close may come before any
 * open or be repeated, and after it the strings read null.
 */
package game.engine.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.TestHost;

/** Packs: entries of each kind by index in any order; a second open replaces the first. */
public class PackRulesTest {
    /**
     * Runs once for the class, so the host is started and the gate opened before either test
     * builds its loader.
     */
    @BeforeClass
    public static void start() throws Exception {
        TestHost.start();
        TestHost.openGate();
    }

    @Test
    public void entriesOfEachKindReadInAnyOrder() {
        ResourceLoader loader = new ResourceLoader();
        loader.open("/testpack");
        assertEquals(2, loader.getImage(4).getWidth());
        assertArrayEquals(new short[] {10, 20, 30}, loader.loadShortArray(3));
        byte[][] bytes = loader.loadByteTable(2);
        assertArrayEquals(new byte[] {1, -2}, bytes[0]);
        assertArrayEquals(new byte[] {127}, bytes[1]);
        short[][] table = loader.loadShortTable(1);
        assertEquals(3, table.length);
        assertArrayEquals(new short[] {1, 2, 3}, table[0]);
        assertArrayEquals(new short[0], table[1]);
        assertArrayEquals(new short[] {-4, 5}, table[2]);
        assertArrayEquals(new String[] {"Hello^world", ""}, loader.loadStrings(0));
        assertEquals(2, loader.getImage(4).getHeight());
    }

    @Test
    public void aSecondOpenReplacesTheFirstAndCloseIsHarmless() {
        ResourceLoader loader = new ResourceLoader();
        loader.close();
        loader.open("/testpack");
        loader.open("/testpack2");
        assertArrayEquals(new String[] {"second"}, loader.loadStrings(1));
        assertNull(loader.loadStrings(0));
        loader.close();
        loader.close();
        assertNull(loader.loadStrings(1));
    }
}
