package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** MicroEmulator started headless in this JVM, once, for all tests. */
public class TestHost {
    private static boolean started;

    /** Starts the emulator with GateMidlet and waits until the MIDlet is up. */
    public static synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        System.setProperty("java.awt.headless", "true");
        Thread thread = new Thread(() -> Headless.main(new String[] {"--rms", "memory",
                "--resizableDevice", "240", "320", "--appclassloader", "system", "unnamed.GateMidlet"}));
        thread.setDaemon(true);
        thread.start();
        waitFor("the MIDlet to start", () -> MIDletBridge.getCurrentMIDlet() != null);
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
        Field strings = GameCanvas.class.getDeclaredField("decodedStrings");
        strings.setAccessible(true);
        Method hash = GameCanvas.class.getDeclaredMethod("hashString", String.class);
        hash.setAccessible(true);
        for (int n : new int[] {0, 4, 18}) {
            String value = "gate" + n;
            ((String[]) strings.get(null))[n] = value;
            set("checkSum" + n, Integer.valueOf((Integer) hash.invoke(null, value) - 2048));
        }
    }

    private static void set(String name, Object value) throws Exception {
        Field field = GameCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Injects a MicroEmulator key code, as the device does (on the emulator's event thread). */
    public static void press(int code) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
    }

    public static void release(int code) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
    }

    /** Polls until the condition holds; fails after 10 seconds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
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
}
