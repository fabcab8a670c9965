package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

/** Every pack, image and sound the game opens from the logo to play is there and reads. */
public class ResourcesTest {
    @Test
    public void aNewGameOpensEveryPackItNeedsFromTheLogoToPlay() {
        TestHost.start();
        GameScreen screen = TestHost.play();
        TestHost.ticks(10);
        assertEquals(256, screen.state);
        assertNotNull(GameScreen.board.sprites);
        assertNotNull(GameScreen.camera);
        assertEquals("[]", TestHost.gameErrors().toString());
    }
}
