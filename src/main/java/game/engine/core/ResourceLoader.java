/*
 * Reads a whole pack into memory in open and splits it into lines. Each header's value lines
 * become one typed array or image name, stored in a Hashtable keyed by index, and the load methods
 * only look entries up. After open the pack file is not read again; only getImage opens the PNG
 * named by an image entry, on each call. open and close replace the table rather than clearing it,
 * so arrays already handed out keep their contents.
 */
package game.engine.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import unnamed.GameCanvas;

/*
 * Pack format. A pack is one UTF-8 text file in the resources whose name is exactly the name
 * given to open(): "/menu" is the file src/main/resources/menu (no extension). It holds entries
 * by index. Each entry starts with a header line
 *
 *     @<index> <kind> [<png name>] [more words: a note, ignored]
 *
 * and its values are the lines after it, up to the next header or the end of the file. Headers
 * may come in any order and indices may be skipped; an entry that is not there reads as null
 * (an index given twice: the later entry wins).
 * <kind> is one of:
 *
 *   image      no value lines; the header names a PNG resource, e.g. "@6 image /role6.png"
 *              (a missing leading '/' is added). getImage loads it.
 *   String[]   each value line is one string, as written ('^' inside is DialogBox's line
 *              break). loadStrings.
 *   short[][]  each value line is one row of integers separated by spaces or tabs; rows may
 *              differ in length. loadShortTable.
 *   byte[][]   the same, values -128..127 (others are cut to a byte). loadByteTable.
 *   short[]    all integers of all value lines, in order, as one array. loadShortArray.
 *
 * In every entry blank lines are skipped, a line that starts with '#' is a comment, and a line
 * that is just "-" is an empty string or an empty row. So a string can not be blank or start
 * with '@' or '#'.
 *
 * Sprite data (new Sprite(loader, base)) is four short[][] entries, base..base+3; base+4 and
 * base+5 are reserved (leave them out). The image is its own image entry (often base+6) that
 * the caller attaches with Sprite.setImage.
 *   base     anims: row a lists the frame ids of anim a in play order (at least one id).
 *   base+1   frames: row f holds the parts of frame f, six numbers per part:
 *            clipX clipY width height dx dy = the image region drawn and its top-left corner
 *            relative to the anchor (the x,y given to drawFrame); each region must lie inside
 *            the image. "-" = a frame with no parts. Frame ids count from 0.
 *   base+2   box 1 (body), row f = left top right bottom of frame f relative to the anchor.
 *   base+3   box 2 (attack), the same.
 *            A frame whose box row is "-", "0 0 0 0" or missing (table too short, or the entry
 *            left out) has no box: fillBox gives zeros.
 * Mirrored (transform 2) a part is drawn flipped with its left edge at x - dx - width; a box
 * becomes left' = -right, right' = -left. The 5-argument drawFrame(x, y, anim, index, g) draws
 * frame frames[anim][index], so sheets drawn by icon id (bottomBar, goods icons) use anim i = {i}.
 *
 * Example:
 *   @0 String[] labels
 *   New game^starts here
 *   @1 short[][]
 *   1 2 3
 *   -
 *   @2 image /title.png
 */

/** Reads packs: opens one by name and gives its entries by index until closed. */
public class ResourceLoader {
    /**
     * Maps an Integer index to a String image name, String[], short[], short[][] or byte[][]; the
     * load methods cast to the type asked for, so asking for the wrong kind throws
     * ClassCastException.
     */
    private Hashtable entries = new Hashtable();

    public ResourceLoader() {
    }

    /** Opens a pack in place of the one open; a pack that can not be read leaves none open. */
    public void open(String name) {
        // Clearing first means that a missing resource or an unreadable pack leaves an empty table
        // rather than the previous pack.
        close();
        InputStream in = GameCanvas.openResource(getClass(), name);
        if (in == null) {
            return;
        }
        String text;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            // The text is decoded only after all bytes are in, so a UTF-8 character split across
            // two buffers stays whole.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            text = new String(out.toByteArray(), "UTF-8");
        } catch (IOException e) {
            return;
        }
        int index = 0;
        String kind = null;
        Vector values = new Vector();
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String line = text.substring(start, end);
            start = end + 1;
            // Strips the carriage return of CRLF files, so headers, "-" and numbers compare the
            // same as with LF endings.
            if (line.endsWith("\r")) {
                line = line.substring(0, line.length() - 1);
            }
            // A header has to begin the line with '@', and the entry before it is stored first;
            // lines before the first header collect under kind null, and put drops them.
            if (line.startsWith("@")) {
                put(index, kind, values);
                String[] words = split(line.substring(1));
                // A header without an index and a kind, or an image header without a name, throws
                // out of open, and so does an index that is not a number; entries stored before it
                // stay in the table.
                index = Integer.parseInt(words[0]);
                kind = words[1];
                values = new Vector();
                if (kind.equals("image")) {
                    values.addElement(words[2].startsWith("/") ? words[2] : "/".concat(words[2]));
                }
            } else if (line.trim().length() > 0 && !line.startsWith("#")) {
                // The blank test trims the line but the '#' test does not, so an indented '#' line
                // is a value; only an exact "-" becomes empty, which number kinds read as a row of
                // length 0.
                values.addElement(line.equals("-") ? "" : line);
            }
        }
        // Stores the last entry, which no later header stores.
        put(index, kind, values);
    }

    /** Stores an entry of the given kind built from its value lines. */
    private void put(int index, String kind, Vector values) {
        if (kind == null) {
            return;
        }
        Object entry;
        int count = values.size();
        if (kind.equals("image")) {
            // The name was added at the header; any value lines after an image header are ignored.
            entry = values.elementAt(0);
        } else if (kind.equals("String[]")) {
            String[] strings = new String[count];
            values.copyInto(strings);
            entry = strings;
        } else if (kind.equals("short[]")) {
            // Lines are joined with spaces so that numbers on different lines stay separate: the
            // lines "1 2" and "3" give {1, 2, 3}.
            StringBuffer all = new StringBuffer();
            for (int i = 0; i < count; i++) {
                all.append(values.elementAt(i)).append(' ');
            }
            entry = numbers(all.toString());
        } else if (kind.equals("short[][]")) {
            short[][] rows = new short[count][];
            for (int r = 0; r < count; r++) {
                rows[r] = numbers((String) values.elementAt(r));
            }
            entry = rows;
        } else if (kind.equals("byte[][]")) {
            byte[][] rows = new byte[count][];
            for (int r = 0; r < count; r++) {
                short[] row = numbers((String) values.elementAt(r));
                rows[r] = new byte[row.length];
                for (int i = 0; i < row.length; i++) {
                    // The cast keeps the low 8 bits: 200 becomes -56 and -129 becomes 127.
                    rows[r][i] = (byte) row[i];
                }
            }
            entry = rows;
        } else {
            // An unknown kind throws out of open with the kind as the message; entries stored
            // before it stay.
            throw new IllegalArgumentException(kind);
        }
        // Integer keys compare by value, so the new Integer built in each lookup finds this entry.
        entries.put(new Integer(index), entry);
    }

    /** The integers of a line. */
    private static short[] numbers(String line) {
        String[] words = split(line);
        short[] array = new short[words.length];
        for (int i = 0; i < words.length; i++) {
            // The cast keeps the low 16 bits, so 40000 becomes -25536; a word that is not an
            // integer throws NumberFormatException.
            array[i] = (short) Integer.parseInt(words[i]);
        }
        return array;
    }

    /** The words of a line, split at spaces and tabs. */
    private static String[] split(String line) {
        Vector words = new Vector();
        int i = 0;
        while (i < line.length()) {
            // A run of spaces and tabs counts as one separator, and leading or trailing ones give
            // no empty words.
            while (i < line.length() && (line.charAt(i) == ' ' || line.charAt(i) == '\t')) {
                i++;
            }
            int start = i;
            while (i < line.length() && line.charAt(i) != ' ' && line.charAt(i) != '\t') {
                i++;
            }
            if (i > start) {
                words.addElement(line.substring(start, i));
            }
        }
        String[] array = new String[words.size()];
        words.copyInto(array);
        return array;
    }

    /** Closes the open pack; harmless when none is open. */
    public void close() {
        entries = new Hashtable();
    }

    public Image getImage(int index) {
        String name = (String) entries.get(new Integer(index));
        if (name == null) {
            return null;
        }
        try {
            InputStream in = GameCanvas.openResource(getClass(), name);
            // Each call creates a new Image; nothing is cached here.
            Image image = Image.createImage(in);
            in.close();
            return image;
        } catch (IOException e) {
            // An IOException is rethrown unchecked, with the resource name in its message.
            throw new RuntimeException(name.concat(": ").concat(e.toString()));
        }
    }

    public String[] loadStrings(int index) {
        // Returns the stored array itself, so a caller's changes show in later loads until the
        // pack is reopened.
        return (String[]) entries.get(new Integer(index));
    }

    public short[][] loadShortTable(int index) {
        return (short[][]) entries.get(new Integer(index));
    }

    public short[] loadShortArray(int index) {
        return (short[]) entries.get(new Integer(index));
    }

    public byte[][] loadByteTable(int index) {
        return (byte[][]) entries.get(new Integer(index));
    }
}
