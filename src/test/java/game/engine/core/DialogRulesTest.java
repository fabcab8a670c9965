/*
 * Checks DialogBox layout and its reveal counters with widths measured in the shared BaseCanvas
 * font after TestHost.start, so the expected counts follow from the width of "xxxx" and not from
 * pixel sizes.
 */
package game.engine.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.TestHost;

/** Dialogs: wrapping at the width, '^' breaks, pages, and a reveal that reaches the end. */
public class DialogRulesTest {
    static Font font;
    static int four;
    static final String TWENTY = "xxxxxxxxxxxxxxxxxxxx";

    @BeforeClass
    public static void start() {
        TestHost.start();
        font = BaseCanvas.font;
        four = font.stringWidth("xxxx");
    }

    @Test
    public void textWrapsAtTheWidthAndCaretBreaks() {
        DialogBox box = new DialogBox(0);
        // Width four fits exactly four x's, so ten x's wrap as 4, 4 and 2.
        box.setText("xxxxxxxxxx", four, 1000, font);
        assertEquals(3, box.lineCount);
        // One pixel less leaves three x's per line: 3, 3, 3 and 1.
        box.setText("xxxxxxxxxx", four - 1, 1000, font);
        assertEquals(4, box.lineCount);
        box.setText("ab^cd", 1000, 1000, font);
        assertEquals(2, box.lineCount);
    }

    /** The test GameScreen.4 uses to know the text is fully shown. */
    static boolean shown(DialogBox box) {
        // The second case makes a text that fits on one page count as shown before any reveal.
        return box.revealedCount == box.charPos - box.columns || box.charPos <= box.columns;
    }

    @Test
    public void pagesAndTheRevealReachTheEnd() {
        DialogBox box = new DialogBox(0);
        box.setText(TWENTY, four, 2 * font.getHeight(), font);
        // Twenty x's at four per line make 5 lines, and a height of two rows gives 2 lines per
        // page, so the pages hold 8, 8 and 4 characters, charPos is 20 and columns is 8.
        assertEquals(5, box.lineCount);
        assertEquals(2, box.linesPerPage);
        // The last page as GameScreen.3 computes it from lines and GameScreen.4 from charPos.
        int rest = box.lineCount % box.linesPerPage;
        assertEquals(2, rest == 0 ? box.lineCount / box.linesPerPage - 1 : box.lineCount / box.linesPerPage);
        int column = box.charPos % box.columns;
        assertEquals(2, column == 0 ? box.charPos / box.columns - 1 : box.charPos / box.columns);
        // Each advance reveals one character, and the text counts as shown only after the
        // twentieth.
        for (int i = 0; i < 20; i++) {
            assertFalse(shown(box));
            box.advance(1);
        }
        assertTrue(shown(box));
        box.advance(5);
        assertTrue(shown(box));
        box.setText("xxxx", four, 2 * font.getHeight(), font);
        // Four characters fit on one page, so charPos 4 <= columns 4 and the text is shown at
        // once.
        assertTrue(shown(box));
        // A box that is only drawn, a tick at a time, reveals its text too.
        Graphics graphics = Image.createImage(8, 8).getGraphics();
        box.setText(TWENTY, four, 2 * font.getHeight(), font);
        for (int i = 0; i < 20; i++) {
            assertFalse(shown(box));
            box.draw(graphics, 0, 0, 0, 0);
        }
        assertTrue(shown(box));
    }

    @Test
    public void scrollingTurnsPagesWithinTheText() {
        DialogBox box = new DialogBox(0);
        box.setText(TWENTY, four, 2 * font.getHeight(), font);
        for (int i = 0; i < 3; i++) {
            box.scroll(true);
        }
        // scroll clamps to pages 0 to 2, so extra turns in either direction leave the page where
        // it is.
        assertEquals(2, box.selectedIndex);
        box.scroll(false);
        box.scroll(false);
        box.scroll(false);
        assertEquals(0, box.selectedIndex);
    }
}
