package unnamed;

import game.engine.core.BaseCanvas;
import game.engine.core.ResourceLoader;
import javax.microedition.lcdui.Image;

public class GameScreen extends BaseCanvas
{

    byte chainLength;
    final String title;


    private short scrollOffset;

    private static int frameCount = 0;

    
    public static class Painter {

        // Draws text wrapped to maxWidth; '$' forces a line break. Returns the number of line breaks.
        public static byte drawWrappedText(int color, String text, short maxWidth,
                                          short x, short y, short lineOffset) {
            g.setColor(color);
            char[] chars    = text.toCharArray();
            byte charWidth  = (byte) font.charWidth('人');
            byte charHeight = (byte) font.getHeight();
            int col  = 0;
            byte line  = 0;
            short startX = x;
            int spare   = 0;
            short curX   = (short) (x + lineOffset);

            // col counts cells on the current line. lineOffset indents only the first line,
            // because a wrap resets curX to startX.
            for (int i = 0; i < chars.length; i++) {
                col++;
                // The test runs before drawing, so a character that would pass startX + maxWidth
                // starts the next line. curX may already be pulled left by the half-width steps.
                if ((col * charWidth + curX > startX + maxWidth) || chars[i] == '$') {
                    // y moves down before drawing, so line n is drawn at y + n * charHeight.
                    y += charHeight;
                    curX = startX;
                    col   = 1;
                    line++;
                    // col is 1 here and becomes 2 on the next character. Pulling curX back one
                    // cell puts that character at startX + 2, the same as a wrapped one.
                    if (chars[i] == '$') { curX -= charWidth; continue; }
                } else {
                    // half-width characters only advance by half a character width
                    if (i > 0)
                        if ((chars[i - 1] >= 48 && chars[i - 1] <= 57) ||
                            chars[i - 1] == '.' ||
                            (chars[i - 1] >= 97 && chars[i - 1] <= 122) ||
                            chars[i - 1] == '，' || chars[i - 1] == '。') {
                            // The shift follows a digit, '.', lowercase ASCII letter or full-width
                            // comma or period. Each one moves everything after it on the line left
                            // by half a cell.
                            curX -= charWidth / 2;
                        }
                }

                // With curX 10, charWidth 12 and col 3, x is 10 + 24 + 2 = 36.
                g.drawChar(chars[i], curX + (charWidth * (col - 1) + 2), y, 0);
            }

            return line;
        }

        /**
         * Each fill sits 1 px inside the last one, so w and h need to be at least 4. The two lines
         * shade the inner bottom and right edges.
         */
        public static void drawFramedBox(int x, int y, int w, int h) {
            g.setColor(0x6D2455);
            g.fillRect(x, y, w, h);
            g.setColor(0xFFFFFF);
            g.fillRect(x + 1, y + 1, w - 2, h - 2);
            g.setColor(0xFFDBAB);
            g.fillRect(x + 2, y + 2, w - 4, h - 4);
            g.setColor(0xB66D55);
            g.drawLine(x + 1, y + h - 2, x + w - 2, y + h - 2);
            g.drawLine(x + w - 2, y + 1, x + w - 2, y + h - 2);
        }

        public static void drawInsetBox(int x, int y, int w, int h) {
            g.setColor(0x4F4704);
            g.fillRect(x, y, w, h);
            g.setColor(0xF7FB85);
            g.fillRect(x + 1, y + 1, w - 2, h - 2);
            g.setColor(0xB78C01);
            g.fillRect(x + 2, y + 2, w - 4, h - 4);
        }

        public static void drawBorderedRect(int fillColor, int borderColor,
                                            int x, int y, int w, int h) {
            g.setColor(fillColor);
            g.fillRect(x, y, w, h);
            g.setColor(borderColor);
            // drawRect covers width + 1 pixels, so the border spans x+1 to x+w-2. This leaves a 1
            // px fill margin all round.
            g.drawRect(x + 1, y + 1, w - 3, h - 3);
        }


        /**
         * The longest line is chosen by character count, and lines must hold at least one entry.
         * The clip stays set to the box after return.
         */
        public static void drawMessageBox(int color, String[] lines, int style) {
            int longest = 0;
            for (int i = 0; i < lines.length; i++)
                if (lines[longest].length() < lines[i].length()) longest = i;

            byte charWidth = (byte) font.charWidth('人');
            int grid = 0;
            if (style > 0) grid = 2;
            // Style > 0 adds two rows for the labels and 2 px per row. With 3 lines, style 1 and a
            // 16 px font, that is 5 rows of 18 px, and the box is 96 px tall.
            int rows  = (lines.length + grid);
            int innerW = font.stringWidth(lines[longest]) + 6 + 10;
            int rowH   = (font.getHeight() + grid);
            int outerX = (width / 2) - (innerW / 2);
            int outerY = (height / 2) - (rows * rowH / 2);

            g.setClip(outerX, outerY, innerW, rows * rowH + 6);

            g.setColor(0x4F4704);
            g.fillRect(outerX, outerY, innerW, rows * rowH + 6);
            g.setColor(0xF7FB85);
            g.fillRect(outerX + 1, outerY + 1, innerW - 2, rows * rowH + 6 - 2);
            g.setColor(0xB78C01);
            g.fillRect(outerX + 2, outerY + 2, innerW - 4, rows * rowH + 6 - 4);

            for (int i = 0; i < lines.length; i++) {
                drawWrappedText(color, lines[i],
                        (short)(innerW - 6),
                        (short)(outerX + 3),
                        (short)(outerY + 2 + i * rowH),
                        (short)0);
            }

            // Labels go on the last row. Style 1 puts one near the centre, and style 2 puts one at
            // each side.
            if (style == 1) {
                drawWrappedText(color, ResourceLoader.menuLabels[2],
                        (short)(innerW - 6),
                        (short)(outerX + innerW / 2 - charWidth),
                        (short)(outerY + 2 + (rows - 1) * rowH),
                        (short)0);
            }

            if (style == 2) {
                drawWrappedText(color, ResourceLoader.menuLabels[2],
                        (short)(innerW - 6),
                        (short)(outerX + 3),
                        (short)(outerY + 2 + (rows - 1) * rowH),
                        (short)0);
                drawWrappedText(color, ResourceLoader.menuLabels[1],
                        (short)(innerW - 6),
                        (short)(outerX + innerW - 2 * charWidth - 6),
                        (short)(outerY + 2 + (rows - 1) * rowH),
                        (short)0);
            }
        }


        public static void drawDialog(int x, int y, int w, int h, String text, int textColor) {
            drawInsetBox(x, y, w, h);

            // 文字
            drawWrappedText(textColor, text,
                    (short)(w - 8),
                    (short)(x + 6),
                    (short)(y + 6),
                    (short)0);

            // LEFT 软键
            g.drawString(ResourceLoader.menuLabels[2],
                    x + 4, y + h - 3 - font.getHeight(), 0);
            // RIGHT 软键
            g.drawString(ResourceLoader.menuLabels[1],
                    x + w - font.stringWidth(ResourceLoader.menuLabels[1]) - 4,
                    y + h - 3 - font.getHeight(), 0);
        }

        public static void drawListBox(int fillColor, int textColor,
                                       int x, int y, String[] items) {
            int longest = 0;
            for (int i = 0; i < items.length; i++)
                if (items[longest].length() < items[i].length()) longest = i;
            int textW = font.stringWidth(items[longest]);
            int rowH  = font.getHeight();
            g.setColor(fillColor);
            g.fillRect(x, y, textW + 4, items.length * rowH);
            g.setColor(textColor);
            for (int i = 0; i < items.length; i++)
                drawWrappedText(textColor, items[i],
                        (short)textW,
                        (short)(x + 2),
                        (short)(y + 2 + i * rowH),
                        (short)0);
        }

        public static void drawTextBox(int fillColor, int textColor,
                                       int x, int y, int maxWidth, String text) {
            // This estimates rows from total width, so maxWidth must be nonzero. Text 250 px wide
            // in 100 px gives 3 rows.
            int rows  = (font.stringWidth(text) / maxWidth) + 1;
            int rowH  = font.getHeight();
            g.setColor(fillColor);
            g.fillRect(x, y, maxWidth + 4, rows * rowH);
            g.setColor(textColor);
            drawWrappedText(textColor, text,
                    (short)maxWidth,
                    (short)(x + 2),
                    (short)(y + 2),
                    (short)0);
        }


        public static void drawMenu(int x, int y, int w, int h,
                                    int selectionHeight, int selectedIndex,
                                    String[] items) {
            drawInsetBox(x, y, w, h);

            // Highlight and items are drawn only when selectionHeight is positive. The list is
            // centred vertically in the box at selectionHeight per item.
            if (selectionHeight > 0) {
                g.setColor(0);
                g.fillRect(x + w / 2 - (font.stringWidth(items[selectedIndex]) / 2) - 3,
                        y + h / 2 - (items.length * selectionHeight / 2) + selectedIndex * selectionHeight,
                        font.stringWidth(items[selectedIndex]) + 6,
                        selectionHeight);

                for (int i = 0; i < items.length; i++) {
                    g.setColor(0xF7FB85);
                    g.drawString(items[i],
                            x + w / 2 - (font.stringWidth(items[i]) / 2),
                            y + h / 2 - (items.length * selectionHeight / 2) + selectionHeight / 2 - (font.getHeight() / 2) + i * selectionHeight,
                            0);
                }
            }

            // LEFT 软键
            g.drawString(ResourceLoader.menuLabels[2],
                    x + 4, y + h - 3 - font.getHeight(), 0);
            // RIGHT 软键
            g.drawString(ResourceLoader.menuLabels[1],
                    x + w - font.stringWidth(ResourceLoader.menuLabels[1]) - 4,
                    y + h - 3 - font.getHeight(), 0);
        }


        public static void drawRoundRectOutline(int color, int cx, int cy, int radius) {
            g.setColor(color);
            // Arc sizes equal to the diameter make this a circle outline.
            g.drawRoundRect(cx - radius, cy - radius, radius * 2, radius * 2, radius * 2, radius * 2);
        }

        public static void fillCircle(int color, int cx, int cy, int radius) {
            g.setColor(color);
            g.fillArc(cx - radius, cy - radius, radius * 2, radius * 2, 0, 360);
        }

        public static void drawClippedImage(int clipX, int clipY, Image image,
                                            int imgOffsetX, int imgOffsetY,
                                            int clipW, int clipH) {
            g.setClip(clipX, clipY, clipW, clipH);
            // Offsetting the image puts its point (imgOffsetX, imgOffsetY) at the clip origin. The
            // clip is then reset to the full screen.
            g.drawImage(image, clipX - imgOffsetX, clipY - imgOffsetY, 0);
            g.setClip(0, 0, width, height);
        }

        public static void drawDottedGrid(int color, int x, int y, int w, int h) {
            g.setColor(color);
            // Lines are drawn every 2 px, including the far edge when h or w is even.
            for (int row = 0; row < h + 1; row += 2)
                g.drawLine(x, y + row, x + w - 1, y + row);
            for (int col = 0; col < w + 1; col += 2)
                g.drawLine(x + col, y, x + col, y + h - 1);
        }

        int stepToward(int value, int target) {
            if (value >= target) { value--; }
            else if (value < 0) { value++; }
            return value;
        }
    }
}
