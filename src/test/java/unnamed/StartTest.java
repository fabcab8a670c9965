/*
 * Starts the MIDlet in a separate JVM under MicroEmulator's headless runner, with an in-memory
 * record store and a 240 by 320 screen, and expects it to end on its own. The process output goes
 * to target/start-test.log. The test fails if the process is still running after 60 seconds or
 * exits with a nonzero code.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** The real start: without the protected /_bb the splash check ends the MIDlet. */
public class StartTest {
    @Test
    public void withoutTheProtectedBlobTheMidletEndsAtStart() throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process process = new ProcessBuilder(java, "-Djava.awt.headless=true",
                "-cp", System.getProperty("java.class.path"), "org.microemu.app.Headless",
                "--rms", "memory", "--resizableDevice", "240", "320", "--quit", "unnamed.CMidlet")
                .redirectErrorStream(true).redirectOutput(new File("target/start-test.log")).start();
        // Headless runs until the MIDlet is destroyed; --quit ends the JVM with 0 at notifyDestroyed.
        assertTrue("the MIDlet did not end", process.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, process.exitValue());
    }
}
