/*
 * Boots the shared emulator once and brings the game to the title menu. Each test then drives keys
 * from there and ends back at the title (128), because JUnit does not fix test order and every
 * test shares one screen. Key codes used: -1 up, -2 down, -5 fire, -7 back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.ui.Message;

/** Logo and loading, the music prompt, the title menu and the system pause. */
public class TitleTest {
    static GameScreen screen;

    @BeforeClass
    public static void boot() {
        TestHost.start();
        screen = TestHost.title();
    }

    @Test
    public void bootShowsTheLogoTheLoadingBarAndTheMusicPromptBeforeTheTitle() {
        // Reads the first five states history has recorded since boot. start runs once per JVM, so
        // these are the boot states even when another test class ran first. subList throws if
        // fewer than five were recorded.
        Vector<Integer> boot = new Vector<>(new Vector<>(TestHost.history).subList(0, 5));
        assertEquals("[0, 1, 65536, 16, 128]", boot.toString());
        assertTrue(TestHost.<String[]>get(screen, "helpText").length > 0);
    }

    @Test
    public void theMusicPromptsYesStartsTheMusicAndNoLeavesItOff() {
        // Forces the music prompt back; -5 answers yes.
        TestHost.onEventThread(() -> screen.changeState(16));
        TestHost.key(-5);
        TestHost.waitState(128);
        assertTrue(GameScreen.effectsOn);
        assertEquals(Player.STARTED, screen.musicPlayer.getState());
        TestHost.onEventThread(() -> screen.changeState(16));
        TestHost.key(-7);
        TestHost.waitState(128);
        assertFalse(GameScreen.effectsOn);
    }

    @Test
    public void theMenuMovesAndItsHelpAndAboutPagesReturn() {
        // The selection is set directly so that the press counts below do not depend on where an
        // earlier test left the cursor.
        TestHost.set(screen, "menuSelection", (byte) 0);
        TestHost.key(-2);
        TestHost.key(-2);
        assertEquals((byte) 2, TestHost.<Byte>get(screen, "menuSelection").byteValue());
        TestHost.key(-5);
        TestHost.waitState(8);
        TestHost.key(-7);
        TestHost.waitState(128);
        TestHost.key(-2);
        TestHost.key(-5);
        TestHost.waitState(32);
        TestHost.key(-7);
        TestHost.waitState(128);
        // The selection is 3 after the down press above. Four presses up go 2, 1, 0 and then wrap
        // to 5.
        TestHost.key(-1);
        TestHost.key(-1);
        TestHost.key(-1);
        TestHost.key(-1);
        assertEquals((byte) 5, TestHost.<Byte>get(screen, "menuSelection").byteValue());
    }

    @Test
    public void moreGamesAsksTheHostToOpenTheUrl() {
        Vector<String> messages = new Vector<>();
        // The listener stays registered for the rest of the JVM and collects every emulator
        // message as title plus text.
        Message.addListener((level, title, text, error) -> messages.add(title + text));
        TestHost.set(screen, "menuSelection", (byte) 5);
        TestHost.key(-5);
        TestHost.waitFor("the URL request", () -> messages.toString().contains("http://localhost/more-games"));
        TestHost.waitState(128);
    }

    @Test
    public void hidingTheScreenPausesUntilItShowsAgainAndBackIsPressed() {
        Display display = Display.getDisplay(TestHost.midlet());
        // Showing any other Displayable hides the game screen, which moves the game into the pause
        // state 2048.
        display.setCurrent(new Form("other"));
        TestHost.waitState(2048);
        display.setCurrent(screen);
        TestHost.waitFor("the game screen shown", screen::isShown);
        assertEquals(2048, screen.state);
        TestHost.key(-7);
        TestHost.waitState(128);
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        // The exit test runs this class's main in a separate JVM with --quit, so ending that
        // MIDlet ends only that process. Its output goes to target/exit-test.log.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                "unnamed.TitleTest").redirectErrorStream(true)
                .redirectOutput(new File("target/exit-test.log")).start();
        assertTrue("the MIDlet did not end", process.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, process.exitValue());
    }

    /** The exit test's own JVM: --quit ends it with 0 when the MIDlet is destroyed. */
    public static void main(String[] args) {
        TestHost.start("--rms", "memory", "--quit");
        // Selection 4 is the menu entry this test expects to end the MIDlet.
        TestHost.set(TestHost.title(), "menuSelection", (byte) 4);
        TestHost.key(-5);
        // This waits on a condition that never holds. The process is expected to end through
        // --quit first; a 30-second timeout throws out of main instead.
        TestHost.waitFor("the end", () -> false);
    }
}
