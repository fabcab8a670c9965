/*
 * Loads sprite 5 from the test pack with image 11 and checks three rules. Animation frame lookup
 * wraps the frame index. Transform 2 mirrors hit boxes and drawn parts about the anchor x. fillBox
 * writes zeros when a frame has no box of the requested type. Drawing is checked by rendering
 * frame 0 onto a fresh 20x20 image and naming the colours of two pixels.
 */
package game.engine.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.TestHost;

/** Sprites: anim indices wrap, mirroring flips boxes and parts, a missing box is zeros. */
public class SpriteRulesTest {
    static Sprite sprite;

    @BeforeClass
    public static void load() throws Exception {
        TestHost.start();
        TestHost.openGate();
        ResourceLoader loader = new ResourceLoader();
        loader.open("/testpack");
        // The pack is closed before any test runs, so the tests use only what the Sprite and image
        // took while it was open.
        sprite = new Sprite(loader, 5);
        sprite.setImage(loader.getImage(11));
        loader.close();
    }

    @Test
    public void anAnimIndexWraps() {
        assertEquals(1, sprite.getFrameId(0, 4));
        assertEquals(2, sprite.getFrameId(1, 255));
    }

    @Test
    public void mirroringFlipsBoxesAndPartsAboutTheAnchor() {
        int[] box = new int[4];
        sprite.fillBox(box, 2, 2, 0);
        assertArrayEquals(new int[] {2, -6, 10, -1}, box);
        // Transform 2 negates and swaps the x edges, so {2, 10} becomes {-10, -2}, while the y
        // edges -6 and -1 are unchanged.
        sprite.fillBox(box, 2, 2, 2);
        assertArrayEquals(new int[] {-10, -6, -2, -1}, box);
        // Frame 0 is the 2x1 part (red, blue) with its left edge 3 px left of the anchor.
        assertEquals("red blue", pixels(0, 7));
        // Mirrored, the part's left edge moves to 10 + 3 - 2 = 11, and the colour order reverses.
        assertEquals("blue red", pixels(2, 11));
    }

    /** Draws frame 0 at (10,10) and names the colours of the pixels at x, x+1 on row 8. */
    static String pixels(int transform, int x) {
        Image image = Image.createImage(20, 20);
        new Sprite(sprite).drawFrame(10, 10, 0, 0, transform, image.getGraphics());
        int[] rgb = new int[2];
        // Copies the 2x1 region at (x, 8) into rgb with offset 0 and scan length 2.
        image.getRGB(rgb, 0, 2, x, 8, 2, 1);
        return name(rgb[0]) + " " + name(rgb[1]);
    }

    static String name(int rgb) {
        return (rgb & 0xFFFFFF) == 0xFF0000 ? "red" : (rgb & 0xFFFFFF) == 0x0000FF ? "blue" : "other";
    }

    @Test
    public void aFrameWithoutABoxGivesZeros() {
        // Each row is {frame, box type}, and none of these pairs has a box. The 9s show that the
        // call overwrites all four slots rather than leaving them as they were.
        int[][] frameAndType = {{1, 1}, {0, 2}, {1, 2}};
        for (int[] row : frameAndType) {
            int[] box = {9, 9, 9, 9};
            sprite.fillBox(box, row[0], row[1], 2);
            assertArrayEquals(new int[4], box);
        }
    }
}
