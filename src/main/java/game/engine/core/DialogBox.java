/*
 * Lays out a text once in setText as wrapped lines and fixed-size pages. It then tracks one
 * private count, revealed, which draw, advance and scroll move. update turns that count into the
 * public grid address revealedCount, which callers compare with charPos and columns. The page
 * shown is independent of the reveal: only scroll changes it, and scroll pulls revealed up to the
 * start of that page.
 */
package game.engine.core;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A paged text box with a typewriter reveal. setText wraps the text to a width ('^' breaks a
 * line) and splits it into pages of linesPerPage lines; advance reveals characters, scroll
 * turns pages, draw shows the revealed part of the current page.
 *
 * The counters address the text as a grid with one row per page: columns is the row length
 * (the most characters any page holds) and a character at index i of page p sits at
 * p * columns + i. So charPos / columns, less one when charPos % columns == 0, is the last
 * page, and charPos <= columns means the text fits on one page. revealedCount is the address
 * the reveal has reached less one row, so the whole text is revealed when
 * revealedCount == charPos - columns.
 */
public class DialogBox {
    /** Address just past the last character of the text. */
    public int charPos;
    /** Addresses per page: the most characters a page holds (at least 1). */
    public int columns = 1;
    /** Address reached by the reveal, less columns. */
    public int revealedCount;
    public int lineCount;
    public int linesPerPage = 1;
    /** The page shown (0 = the first). */
    public int selectedIndex;

    private String[] lines = new String[0];
    private Font font;
    /** Characters of the whole text revealed so far. */
    private int revealed;
    private int total;
    /** Row height set by setRowHeight; 0 = the font's height. */
    private int rowHeight;

    /** The style is not used (the game passes 0). */
    public DialogBox(int style) {
    }

    /** Sets the text, wrapped to width in font, with pages of height / row height lines. */
    public void setText(String text, int width, int height, Font font) {
        this.font = font;
        Vector wrapped = new Vector();
        int start = 0;
        // The loop runs one step past the end so the text after the last '^' is wrapped too;
        // "ab^cd" gives the pieces ab and cd, and a trailing '^' adds an empty line.
        for (int i = 0; i <= text.length(); i++) {
            if (i == text.length() || text.charAt(i) == '^') {
                wrap(text.substring(start, i), width, wrapped);
                start = i + 1;
            }
        }
        lines = new String[wrapped.size()];
        wrapped.copyInto(lines);
        lineCount = lines.length;
        // Integer division: a height of two and a half rows gives 2 lines per page, and a height
        // below one row still gives 1.
        linesPerPage = Math.max(1, height / rowHeight());
        int lastPage = (lineCount - 1) / linesPerPage;
        columns = 1;
        total = 0;
        for (int p = 0; p <= lastPage; p++) {
            total += pageChars(p);
            columns = Math.max(columns, pageChars(p));
        }
        // Example: 20 characters in lines of 4, with 2 lines per page, give pages of 8, 8 and 4
        // characters, so columns = 8, total = 20 and charPos = 2 * 8 + 4 = 20.
        charPos = lastPage * columns + pageChars(lastPage);
        revealed = 0;
        selectedIndex = 0;
        update();
    }

    /** Adds the lines of a text without '^' to out, breaking at the last space that fits. */
    private void wrap(String text, int width, Vector out) {
        while (font.stringWidth(text) > width) {
            int n = 1;
            // n starts at 1 and only grows, so a line always takes at least one character even
            // when that one is wider than width; because the whole text is too wide, n + 1 never
            // passes its length.
            while (font.substringWidth(text, 0, n + 1) <= width) {
                n++;
            }
            int space = text.lastIndexOf(' ', n);
            // space > 0 skips a space at index 0, which would give an empty line; the space at the
            // break is dropped from both parts.
            if (space > 0) {
                out.addElement(text.substring(0, space));
                text = text.substring(space + 1);
            } else {
                out.addElement(text.substring(0, n));
                text = text.substring(n);
            }
        }
        out.addElement(text);
    }

    private int rowHeight() {
        return rowHeight > 0 ? rowHeight : font.getHeight();
    }

    private int pageChars(int page) {
        int count = 0;
        for (int i = page * linesPerPage; i < lineCount && i < (page + 1) * linesPerPage; i++) {
            count += lines[i].length();
        }
        return count;
    }

    /** Sets revealedCount from revealed. */
    private void update() {
        int rest = revealed;
        int page = 0;
        // A reveal that exactly fills a page stays on that page at its end, and the last page
        // takes any remainder.
        while (rest > pageChars(page) && (page + 1) * linesPerPage < lineCount) {
            rest -= pageChars(page);
            page++;
        }
        // With pages of 8, 8 and 4, revealed 20 stops on page 2 with rest 4, so revealedCount = 16
        // + 4 - 8 = 12 = charPos - columns; revealed 19 gives 11.
        revealedCount = page * columns + rest - columns;
    }

    private int charsBefore(int page) {
        int count = 0;
        for (int p = 0; p < page; p++) {
            count += pageChars(p);
        }
        return count;
    }

    /**
     * Draws the revealed characters of the current page in color, top-left at x, y + offset:
     * offset moves the text down that many pixels (the game passes 0 but at one site). Each draw
     * is one tick of the reveal, which reveals one more character.
     */
    public void draw(Graphics g, int x, int y, int offset, int color) {
        g.setFont(font);
        g.setColor(color);
        int before = charsBefore(selectedIndex);
        for (int i = 0; i < linesPerPage && selectedIndex * linesPerPage + i < lineCount; i++) {
            String line = lines[selectedIndex * linesPerPage + i];
            // revealed - before is how far the reveal reaches into this line; it is clamped to 0
            // for lines not yet reached and to the line's length for lines already passed.
            int shown = Math.max(0, Math.min(line.length(), revealed - before));
            g.drawString(line.substring(0, shown), x, y + offset + i * rowHeight(),
                    Graphics.TOP | Graphics.LEFT);
            before += line.length();
        }
        // The reveal moves after drawing, so each frame shows the count from before this call.
        advance(1);
    }

    /** Turns to the next page (down) or the previous one; a page turned to shows from its start. */
    public void scroll(boolean down) {
        int lastPage = (lineCount - 1) / linesPerPage;
        selectedIndex = Math.max(0, Math.min(lastPage, selectedIndex + (down ? 1 : -1)));
        // This only raises revealed, so scrolling back keeps what later pages have already shown.
        revealed = Math.max(revealed, charsBefore(selectedIndex));
        update();
    }

    /** Reveals count more characters, besides the one each draw reveals. */
    public void advance(int count) {
        // Capped at total, so extra advances leave revealedCount at its end value.
        revealed = Math.min(total, revealed + count);
        update();
    }

    /** Sets the row height in pixels for later layout and drawing (0 = the font's height). */
    public void setRowHeight(int height) {
        rowHeight = height;
    }
}
