/*
 * Moves key events from the event thread into per-tick masks under one lock, and runs the game
 * logic from paint, so game code reads keys only through the static queries inside runStateTick.
 * keyPressed and keyReleased fill keysDown and keysNew. paint moves keysNew into keysTick before
 * the tick and zeroes keysTick after it. All key state and graphics are static, so every instance
 * shares them.
 */
package game.engine.core;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game's full-screen canvas. Each paint is one tick: it sets graphics, runs the subclass's
 * runStateTick() and then forgets the presses that tick has seen. Keys are bit masks: digits
 * 0-9 are bits 0-9, UP 1024, DOWN 2048, LEFT 4096, RIGHT 8192, FIRE 16384, left soft 32768,
 * right soft 65536, '#' 131072, '*' 262144.
 */
public abstract class BaseCanvas extends Canvas implements Runnable {
    /**
     * Set to the Graphics of each paint, so prepareFrame and other static drawing belong inside
     * runStateTick.
     */
    public static Graphics graphics;
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static int screenWidth;
    public static int screenHeight;
    public static boolean standardMode;
    public static boolean alternateMode;
    public int state;
    public int previousState;
    public boolean running;
    public boolean quitRequested;

    /** Keys down now. */
    private static int keysDown;
    /** Keys pressed since the last tick began. */
    private static int keysNew;
    /** Keys pressed as seen by the tick that is running (zero between ticks). */
    private static int keysTick;
    private static final Object lock = new Object();
    private Thread thread;

    /** True in the one tick that sees a press of a key in mask. */
    public static boolean isKeyPressed(int mask) {
        return (keysTick & mask) != 0;
    }

    /** True while a key in mask is down, and in the tick that sees its press. */
    public static boolean isKeyHeld(int mask) {
        // Including keysTick makes a press that was released before the tick still count as held
        // during that tick.
        return ((keysDown | keysTick) & mask) != 0;
    }

    /** Resets the clip to the full screen and fills it with color, unless color is -1. */
    public static void prepareFrame(int color) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        if (color != -1) {
            graphics.setColor(color);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
        }
    }

    public void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
        setFullScreenMode(true);
    }

    /** Drops all pressed and held keys (the game passes -1, no key). */
    public void setPressedKey(int keyCode) {
        synchronized (lock) {
            keysDown = 0;
            keysNew = 0;
            keysTick = 0;
        }
    }

    public void keyPressed(int keyCode) {
        int mask = keyMask(keyCode);
        synchronized (lock) {
            keysDown |= mask;
            keysNew |= mask;
        }
    }

    public void keyReleased(int keyCode) {
        int mask = keyMask(keyCode);
        synchronized (lock) {
            keysDown &= ~mask;
        }
    }

    /** The mask of a MicroEmulator key code, 0 for keys the game does not use. */
    private static int keyMask(int keyCode) {
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            // KEY_NUM0 to KEY_NUM9 are the consecutive codes of '0' to '9', so KEY_NUM5 gives 1 <<
            // 5 = 32.
            return 1 << (keyCode - KEY_NUM0);
        }
        switch (keyCode) {
            case -1: return 1024;
            case -2: return 2048;
            case -3: return 4096;
            case -4: return 8192;
            case -5: return 16384;
            case -6: return 32768;
            case -7: return 65536;
            case KEY_POUND: return 131072;
            case KEY_STAR: return 262144;
            default: return 0;
        }
    }

    protected abstract void runStateTick();

    protected void paint(Graphics g) {
        graphics = g;
        synchronized (lock) {
            keysTick = keysNew;
            // keysNew is cleared in the same locked step, so a press that arrives during the tick
            // waits for the next tick instead of being lost or seen twice.
            keysNew = 0;
        }
        runStateTick();
        // Zeroed so that queries made between ticks see only keysDown.
        keysTick = 0;
    }

    /** The game thread; GameScreen overrides it with its loop. */
    public void run() {
    }

    /**
     * Starts the game thread, once. Keys still down when another screen was shown had their
     * release go to that screen, so they are dropped.
     */
    public void showNotify() {
        setPressedKey(-1);
        // With this class's empty run the thread returns at once, and a later showNotify still
        // starts no second thread.
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }
}
