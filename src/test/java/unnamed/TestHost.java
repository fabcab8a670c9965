/*
 * Boots MicroEmulator headless on a daemon thread inside the test JVM. It then lets tests drive
 * the running game: inject keys, run code on the emulator's event thread, wait for game states,
 * and read or write private fields by reflection. A second daemon thread samples GameScreen.state
 * every 2 ms into history, and System.err is copied into a buffer that gameErrors scans for stack
 * traces. Every helper that waits goes through waitFor, which polls and fails after 30 seconds.
 * start must run before any other helper, since they all reach the MIDlet through MIDletBridge or
 * CMidlet.instance.
 */
package unnamed;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import game.engine.core.BaseCanvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** MicroEmulator started headless in this JVM, once, for all tests. */
public class TestHost {
    /**
     * Set before the emulator is launched, so a boot that fails part way is not tried again in the
     * same JVM.
     */
    private static boolean started;

    /** The states the game has been in since it started, in order, each change once. */
    public static final Vector<Integer> history = new Vector<>();

    /** Starts the emulator with GateMidlet and waits until the MIDlet is up. */
    public static void start() {
        // The default options ask MicroEmulator for an in-memory record store.
        start("--rms", "memory");
    }

    /** Starts the emulator with GateMidlet and the given options, once per JVM. */
    public static synchronized void start(String... options) {
        if (started) {
            return;
        }
        started = true;
        System.setProperty("java.awt.headless", "true");
        // The tee is installed before the emulator starts, so every trace it prints afterwards is
        // also kept in err.
        System.setErr(new PrintStream(new TeeStream(System.err), true));
        Vector<String> args = new Vector<>(Arrays.asList(options));
        // These fixed options come after the caller's. Loading the MIDlet with the system class
        // loader makes the static fields the tests read, such as CMidlet.instance, the same ones
        // the game sets.
        args.addAll(Arrays.asList("--resizableDevice", "240", "320", "--appclassloader", "system",
                "--propertiesjad", "src/main/jad/Program.jad", "unnamed.GateMidlet"));
        // Runs on a daemon thread so it never keeps the JVM alive. start returns only once
        // MIDletBridge reports a current MIDlet.
        daemon(() -> Headless.main(args.toArray(new String[0])));
        waitFor("the MIDlet to start", () -> MIDletBridge.getCurrentMIDlet() != null);
        daemon(() -> {
            while (true) {
                GameScreen screen = CMidlet.instance == null ? null : CMidlet.instance.gameScreen;
                // A value is appended only when it differs from the last entry. For example,
                // samples 0, 0, 1, 1, 16 record [0, 1, 16], and a return to an earlier state is
                // recorded again. A state that lasts less than one 2 ms sleep can be missed.
                if (screen != null && (history.isEmpty() || history.lastElement() != screen.state)) {
                    history.add(screen.state);
                }
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
    }

    /** Everything printed to System.err since the start, where the emulator prints what paint throws. */
    private static final StringBuffer err = new StringBuffer();

    /**
     * Sends each byte on to the real stderr and also appends it to err. FilterOutputStream routes
     * its array writes through write(int), so every byte passes through here.
     */
    private static class TeeStream extends FilterOutputStream {
        TeeStream(OutputStream out) {
            super(out);
        }

        public void write(int b) throws IOException {
            out.write(b);
            // Each byte becomes one char, which is enough for matching ASCII text such as "at
            // unnamed.".
            err.append((char) b);
        }
    }

    /**
     * The first line of each stack trace printed since the last call that runs through the game's
     * code, but for the host's missing sound device.
     */
    public static Vector<String> gameErrors() {
        Vector<String> found = new Vector<>();
        // Splits at a newline followed by a non-blank character, unless that line begins "Caused
        // by". A trace's indented "at" lines and its causes therefore stay in one piece. For
        // example, "X\n\tat unnamed.A\nCaused by: Y\nnext" gives two pieces: the whole trace, and
        // "next".
        String[] traces = err.toString().split("\\n(?=\\S)(?!Caused by)");
        // Clearing the buffer means each call reports only what was printed since the previous
        // call.
        err.setLength(0);
        for (String trace : traces) {
            if ((trace.contains("at unnamed.") || trace.contains("at game.engine.")) && !trace.contains("MidiUnavailable")) {
                // Keeps only the exception line, which holds its class and message.
                found.add(trace.split("\n")[0]);
            }
        }
        return found;
    }

    private static void daemon(Runnable task) {
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
    }

    /** Brings the game to the title menu (128): past the music prompt, or through quit (50). */
    public static GameScreen title() {
        GameScreen screen = screen();
        // A history that already holds 128 means the game has been at the title before, so it may
        // now be anywhere.
        waitFor("the music prompt or the title", () -> screen.state == 16 || screen.state == 128
                || history.contains(128));
        if (screen.state == 16) {
            // -7 is the key TitleTest shows answering "no" at the prompt, which leaves effects
            // off.
            key(-7);
        } else if (screen.state != 128) {
            onEventThread(() -> screen.changeState(50));
        }
        return waitState(128);
    }

    public static MIDlet midlet() {
        return MIDletBridge.getCurrentMIDlet();
    }

    /**
     * Puts GameCanvas into the state its finished splash leaves: started, 2048 ms elapsed, and
     * strings 0, 4 and 18 with checksums that match them, so that openResource gives streams and
     * the verify methods pass. Test code only.
     */
    public static void openGate() throws Exception {
        set("startedFlag", Integer.valueOf(1));
        set("elapsedMillis", Long.valueOf(2048));
        // Reflection is needed because these GameCanvas members are private. The array from
        // decodedStrings is written in place, so it must already exist with at least 19 entries.
        Field strings = GameCanvas.class.getDeclaredField("decodedStrings");
        strings.setAccessible(true);
        Method hash = GameCanvas.class.getDeclaredMethod("hashString", String.class);
        hash.setAccessible(true);
        // Each checksum is stored as the hash of its new string less 2048, the same 2048 written
        // to elapsedMillis above. The two must therefore change together.
        for (int n : new int[] {0, 4, 18}) {
            String value = "gate" + n;
            ((String[]) strings.get(null))[n] = value;
            set("checkSum" + n, Integer.valueOf((Integer) hash.invoke(null, value) - 2048));
        }
    }

    /**
     * Only for static fields declared on GameCanvas itself; unlike field(), it does not search
     * superclasses.
     */
    private static void set(String name, Object value) throws Exception {
        Field field = GameCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Injects a MicroEmulator key code, as the device does (on the emulator's event thread). */
    public static void press(int code) {
        // Returns without waiting for the game to see the key. Use key(), or poll, when a tick
        // must have run.
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
    }

    public static void release(int code) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
    }

    /** The game screen, once CMidlet has shown it. */
    public static GameScreen screen() {
        waitFor("the game screen", () -> CMidlet.instance != null && CMidlet.instance.gameScreen != null);
        return CMidlet.instance.gameScreen;
    }

    /** Waits until the game is in the given state. */
    public static GameScreen waitState(int state) {
        GameScreen screen = screen();
        // The message is built when waiting begins, so a timeout reports the state at that moment,
        // not the state at the end.
        waitFor("state " + state + " (now " + screen.state + ")", () -> screen.state == state);
        return screen;
    }

    /** From the title, "new game": the level loads and the intro pages (51) show. */
    public static GameScreen newGame() {
        GameScreen screen = title();
        set(screen, "menuSelection", Byte.valueOf((byte) 0));
        // With the selection forced to entry 0, fire (-5) starts a new game.
        key(-5);
        return waitState(51);
    }

    /** A new game, put straight into play (256) past the intro and the tutorial. */
    public static GameScreen play() {
        GameScreen screen = newGame();
        // Skips the intro pages by forcing state 256 on the event thread.
        onEventThread(() -> screen.changeState(256));
        return waitState(256);
    }

    /** Lets the game run n ticks (paints). */
    public static void ticks(int n) {
        GameScreen screen = screen();
        for (int i = 0; i < n; i++) {
            // serviceRepaints blocks until the requested paint is done, so each pass is exactly
            // one painted tick.
            screen.repaint();
            screen.serviceRepaints();
        }
    }

    /** Presses and releases a key, and waits until the tick that sees the press has run. */
    public static void key(int code) {
        // The key is handled in three steps. First, wait for keysDown to show the press. Next,
        // wait for keysNew and keysTick to return to 0, which means a tick has taken the press.
        // Only then release. Releasing any earlier could let the release arrive before any tick
        // saw the key.
        press(code);
        waitFor("key " + code + " down", () -> TestHost.<Integer>get(BaseCanvas.class, "keysDown") != 0);
        waitFor("the tick that sees key " + code, () -> TestHost.<Integer>get(BaseCanvas.class, "keysNew") == 0
                && TestHost.<Integer>get(BaseCanvas.class, "keysTick") == 0);
        release(code);
        // A press that brings up another screen (the purchase form) has its release go there.
        waitFor("key " + code + " up", () -> TestHost.<Integer>get(BaseCanvas.class, "keysDown") == 0
                || !screen().isShown());
    }

    /** Runs on the emulator's event thread, between two paints, and waits for it to finish. */
    public static void onEventThread(Runnable task) {
        // One-element arrays let the queued lambda hand back its outcome. callSerially runs the
        // task between paints.
        Throwable[] failure = new Throwable[1];
        boolean[] done = new boolean[1];
        Display.getDisplay(midlet()).callSerially(() -> {
            try {
                task.run();
            } catch (Throwable t) {
                failure[0] = t;
            }
            done[0] = true;
        });
        waitFor("the event thread", () -> done[0]);
        // Errors, including failed assertions inside the task, are rethrown as they are; other
        // exceptions are wrapped in AssertionError.
        if (failure[0] instanceof Error) {
            throw (Error) failure[0];
        } else if (failure[0] != null) {
            throw new AssertionError(failure[0]);
        }
    }

    /** Reads a field, private or not, of an object (or of a class, for a static field). */
    @SuppressWarnings("unchecked")
    public static <T> T get(Object target, String name) {
        try {
            // A Class target means a static field, so null is passed as the instance, as in
            // get(BaseCanvas.class, "keysDown"). The unchecked cast means a wrong T only fails
            // where the caller uses the value.
            return (T) field(target, name).get(target instanceof Class ? null : target);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Writes a field, private or not, of an object (or of a class, for a static field). */
    public static void set(Object target, String name, Object value) {
        try {
            field(target, name).set(target instanceof Class ? null : target, value);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Object target, String name) throws NoSuchFieldException {
        // Searches the class and then each superclass, so a field declared on BaseCanvas is found
        // from a GameScreen. The first declaration found wins. The exception from the last class,
        // which has no superclass, is rethrown.
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        while (true) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                if (type.getSuperclass() == null) {
                    throw e;
                }
                type = type.getSuperclass();
            }
        }
    }

    /** Polls until the condition holds; fails after 30 seconds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // The condition is checked before the clock, so one that already holds returns at once. It
        // is polled every 10 ms until it holds or the deadline passes.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Fires the command with this label on the Form on show, as its soft key does. False when no
     * Form is on show or it does not offer that command now.
     */
    public static boolean formCommand(String label) {
        Displayable current = Display.getDisplay(midlet()).getCurrent();
        if (!(current instanceof Form)) {
            return false;
        }
        try {
            // getCommands is a private method of MicroEmulator's Displayable, so it is reached
            // through reflection. The first command whose label matches exactly is fired.
            Method commands = Displayable.class.getDeclaredMethod("getCommands");
            commands.setAccessible(true);
            for (Object command : ((Vector<?>) commands.invoke(current)).toArray()) {
                if (((Command) command).getLabel().equals(label)) {
                    MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction((Command) command, current);
                    return true;
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return false;
    }

    /** The colour (0xRRGGBB) of a pixel of the last frame the game painted, read between two paints. */
    public static int pixel(int x, int y) {
        int[] rgb = new int[1];
        // Reads the emulator's display image on the event thread, so no paint is half done.
        onEventThread(() -> ((org.microemu.device.j2se.J2SEDeviceDisplay) org.microemu.device.DeviceFactory.getDevice()
                .getDeviceDisplay()).getDisplayImage().getRGB(rgb, 0, 1, x, y, 1, 1));
        // Masks off the alpha byte that getRGB returns, leaving 0xRRGGBB.
        return rgb[0] & 0xFFFFFF;
    }
}
