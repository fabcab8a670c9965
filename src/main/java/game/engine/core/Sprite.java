/*
 * Keeps references to four tables of an open pack plus an image. A frame is drawn by copying each
 * six-number part out of the image with drawRegion, mirrored or not, after culling it against a
 * viewport that all sprites share. Copies made with the second constructor or load share the same
 * arrays and image, so a change to one table shows in all of them.
 */
package game.engine.core;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An animated sprite: anims are lists of frame ids, a frame is a list of image parts placed
 * around an anchor, and each frame has a body box (1) and an attack box (2). The data format is
 * described at the top of ResourceLoader.java.
 */
public class Sprite {
    public static boolean alphaEnabled = true;
    /** frames[anim] = the frame ids of that anim. */
    public short[][] frames;

    /** MIDP's Sprite.TRANS_MIRROR; the only transform besides 0 (TRANS_NONE). */
    private static final int TRANS_MIRROR = 2;
    /** Viewport: parts wholly outside it are not drawn; viewWidth < 0 = no viewport yet. */
    private static int viewX, viewY, viewWidth = -1, viewHeight;
    /** parts[frame] = clipX, clipY, width, height, dx, dy for each part. */
    private short[][] parts;
    /** boxes[type - 1][frame] = left, top, right, bottom. */
    private short[][][] boxes;
    private Image image;

    /** Reads the sprite data from entries base..base+3 of the loader's open pack. */
    public Sprite(ResourceLoader loader, int base) {
        // The loader has to have the pack open at this point; a missing entry leaves null here.
        frames = loader.loadShortTable(base);
        parts = loader.loadShortTable(base + 1);
        boxes = new short[][][] {loader.loadShortTable(base + 2), loader.loadShortTable(base + 3)};
    }

    /** A sprite sharing the other's data and image. */
    public Sprite(Sprite source) {
        load(source);
    }

    /**
     * The viewport is static, so it applies to every sprite until the next call.
     */
    public static void setViewport(int x, int y, int width, int height) {
        viewX = x;
        viewY = y;
        viewWidth = width;
        viewHeight = height;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    /** Takes the other sprite's image and data. */
    public void load(Sprite source) {
        frames = source.frames;
        parts = source.parts;
        boxes = source.boxes;
        image = source.image;
    }

    /** The frame id at index of anim; the index wraps by the anim's length. */
    public int getFrameId(int anim, int index) {
        short[] ids = frames[anim];
        // % keeps the sign of index: in an anim of 4 ids, -1 stays -1 and then becomes 3, and 9
        // becomes 1.
        index %= ids.length;
        return ids[index < 0 ? index + ids.length : index];
    }

    /** out[0..3] = left, top, right, bottom of a frame's box (mirrored by transform 2), or 0s. */
    public void fillBox(int[] out, int frameId, int boxType, int transform) {
        short[][] table = boxes[boxType - 1];
        // A missing table, a frame beyond the end of the table, or a row shorter than four numbers
        // all give zeros.
        short[] box = table != null && frameId < table.length ? table[frameId] : null;
        for (int i = 0; i < 4; i++) {
            out[i] = box != null && box.length >= 4 ? box[i] : 0;
        }
        // Example: left -5 and right 12 become left -12 and right 5; top and bottom stay the same.
        if (transform == TRANS_MIRROR) {
            int left = out[0];
            out[0] = -out[2];
            out[2] = -left;
        }
    }

    public void drawFrame(int x, int y, int anim, int index, Graphics g) {
        drawFrame(x, y, anim, index, 0, g);
    }

    /** Draws frame index of anim with its anchor at x,y; transform 2 mirrors it about x. */
    public void drawFrame(int x, int y, int anim, int index, int transform, Graphics g) {
        short[] part = parts[getFrameId(anim, index)];
        // Steps six numbers at a time; numbers left over after the last full group are skipped.
        for (int i = 0; i + 5 < part.length; i += 6) {
            int width = part[i + 2];
            int height = part[i + 3];
            // Mirroring reflects the part about x: at x 100, dx 4 and width 10 cover 104 to 114
            // unmirrored and 86 to 96 mirrored.
            int left = transform == TRANS_MIRROR ? x - part[i + 4] - width : x + part[i + 4];
            int top = y + part[i + 5];
            // Skips a part that does not overlap the viewport; a part that only touches an edge
            // from outside, such as left == viewX + viewWidth, is skipped too.
            if (viewWidth >= 0 && (left >= viewX + viewWidth || left + width <= viewX
                    || top >= viewY + viewHeight || top + height <= viewY)) {
                continue;
            }
            g.drawRegion(image, part[i], part[i + 1], width, height,
                    transform == TRANS_MIRROR ? TRANS_MIRROR : 0, left, top,
                    Graphics.TOP | Graphics.LEFT);
        }
    }
}
