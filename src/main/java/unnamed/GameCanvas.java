/*
 * Shows a timed splash screen on a full-screen MIDP canvas, then hands control to the game's
 * MIDlet, and also holds the game's static text tables. At class load a static block fills the
 * text arrays and reads a packed resource into data. The MIDlet constructor then decrypts that
 * resource with RC4, keyed by a SHA-1 hash, and checks a SHA-1 digest before splitting the
 * plaintext into twenty numeric strings and a splash image. startSplash runs a frame loop on its
 * own thread, and each paint decodes one of the twenty strings. When the loop ends, startedFlag is
 * raised, which enables nowMillis, openResource and getCurrentDisplayable; the verify methods
 * compare hashes of the decoded strings against stored checksums.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Acts both as the splash screen and as the Runnable for its own splash thread. The calling MIDlet
 * must use the GameCanvas(MIDlet) constructor first, because it loads resources and makes this
 * canvas current, and only then call startSplash. Most shared state is static (startedFlag,
 * elapsedMillis, midlet, decodedStrings), so in effect only one instance per application can be
 * meaningful.
 */
public class GameCanvas extends Canvas implements Runnable {
    /**
     * The text tables are public and static so other game classes can index them directly. Their
     * positions are the contract: inserting or reordering an entry shifts every later index in the
     * code that reads them. Each final array is assigned exactly once, in the static initializer
     * below. toggleLabels holds 8 entries.
     */
    public static final String[] toggleLabels;
    /**
     * Holds 25 entries; callers pick labels by fixed index, so the order must stay as written.
     */
    public static final String[] menuLabels;
    /**
     * Holds 15 entries, several of them repeated verbatim (indices 2 and 3, 4 and 5, and 7 through
     * 10), so each index keeps its own slot even when the text is the same.
     */
    public static final String[] helpTexts;
    public static final String[] mainMenuItems;
    /**
     * Holds 53 names. itemDescriptions has only 46 entries, so only indices 0 through 45 have a
     * matching description there.
     */
    public static final String[] itemNames;
    /**
     * Holds 20 names, and entries 16 to 19 repeat entries 0 to 3. skillDescriptions has 16
     * entries, so only skill indices 0 through 15 have a description.
     */
    public static final String[] skillNames;
    public static final String[] skillDescriptions;
    /**
     * Holds 5 entries; questTexts, storyTexts and helpTexts use ^ inside a single string to
     * separate segments, so whatever renders them has to split on that character.
     */
    public static final String[] questTexts;
    /**
     * Holds 14 narrative passages, indexed in order.
     */
    public static final String[] storyTexts;
    public static final String introText = "            \u89e6\u6478\u8bf4\u660e\uff1a^\u5728\u6559\u5b66\u8fc7\u7a0b\u4e2d\u6570\u5b57,*,#\u7b49\u90fd\u53ef\u4ee5\u76f4\u63a5\u70b9\u51fb\u89e6\u6478\u5c4f\u6765\u5b9e\u73b0";
    /**
     * Holds 14 entries, indexed by position in the same way as the other tables.
     */
    public static final String[] shopMessages;
    /**
     * Two rows of different lengths. Row 0 has 13 entries, the last two empty. Row 1 has 52
     * entries, which is exactly 13 groups of four consecutive lines, with empty strings padding
     * short groups so that every group keeps four slots.
     */
    public static final String[][] rewardTexts;
    /**
     * Holds 46 entries against itemNames' 53, with empty strings and "..." used as placeholders so
     * that the entries that are present stay at fixed positions.
     */
    public static final String[] itemDescriptions;
    /**
     * Twenty slots, filled by loadResources with decimal renderings of big-endian ints and then
     * rewritten in place by paint through decodeString, one slot per frame; verifyString0,
     * verifyString4 and verifyString18 hash the results.
     */
    private static String[] decodedStrings;

    /**
     * Starts as the 2574-byte packed resource read in the static block. loadResources replaces it
     * with the decrypted plaintext and sets it to null once the splash image is built, so any
     * later reader finds null.
     */
    private static byte[] data;
    /**
     * Index of the next decodedStrings slot that paint will decode. It stops at 20, so each slot
     * is decoded exactly once even though paint runs more often than that.
     */
    private int decodeCursor = 0;
    /**
     * Frame period in milliseconds, set to 64 by the MIDlet constructor. It is also the fixed
     * amount run adds to elapsedMillis for each shown frame, whatever the real frame time was.
     */
    private int frameDelay;
    /**
     * Length of the splash measured in counted frames: with frameDelay 64, 2048 gives 32 shown
     * frames before run leaves its loop.
     */
    private long totalDuration;
    /**
     * Counted splash time rather than wall-clock time. It starts at 0 in the MIDlet constructor
     * and grows in steps of 64, so the loop exits with it at exactly 2048. The verify methods
     * subtract it from the string hash.
     */
    private static long elapsedMillis;
    /**
     * Set by the MIDlet constructor. Used for Display lookups and notifyDestroyed, and cast to
     * CMidlet in startGame, so the MIDlet passed in must be of that class.
     */
    private static MIDlet midlet;
    /**
     * Decoded from the plaintext after its first 80 bytes. paint draws it centred until the splash
     * ends, and skips it while it is null.
     */
    private Image splashImage;

    /**
     * decryptData requires the first byte of the packed resource to equal this value; any other
     * first byte is rejected with IllegalArgumentException.
     */
    private byte headerMarker = 2;
    /** RC4 key state buffer. */
    private final byte[] rc4State = new byte[256];
    /**
     * rc4I and rc4J keep the RC4 stream position between rc4Crypt calls, so several calls in a row
     * produce one continuous keystream; rc4Init resets both to 0.
     */
    private int rc4I;
    private int rc4J;

    // SHA1 state
    private int sha1A;
    private int sha1B;
    private int sha1C;
    private int sha1D;
    private int sha1E;
    /**
     * Despite the name, counts bits: sha1Block adds 512 for each 64-byte block it compresses, and
     * sha1Finish adds the buffered tail as pos << 3 to get the message length in bits.
     */
    private long byteCount;
    /**
     * Number of bytes waiting in blockBuffer for a full 64-byte block. sha1Update keeps it between
     * 0 and 63.
     */
    private int bufferLength;
    /**
     * Allocated fresh by sha1Init and set to null by sha1Finish. sha1Update must not run between a
     * finish and the next init, because it copies into this buffer.
     */
    private byte[] blockBuffer;
    /**
     * The 80-word SHA-1 message schedule, reused by each sha1Block call to avoid allocating per
     * block.
     */
    private int[] schedule;

    //===== Anti-cracking checksum fields =====
    private static int startedFlag;
    /**
     * checkSum0, checkSum4 and checkSum18 are the values verifyString0, verifyString4 and
     * verifyString18 compare against hashString of the matching decodedStrings slot minus
     * elapsedMillis. Being static, they are fixed for the whole run.
     */
    private static int checkSum0 = -1353010617;
    private static long checkSum1 = 382690166;
    private static int checkSum2 = -878127638;
    private static long checkSum3 = 466701914;
    private static int checkSum4 = 456141970;
    private static long checkSum5 = -518719048;
    private static int checkSum6 = 295999925;
    private static long checkSum7 = -251240753;
    private static int checkSum8 = 3169521;
    private static long checkSum9 = 2008403756;
    private static int checkSum10 = -1061012138;
    private static long checkSum11 = -126577053;
    private static int checkSum12 = -1429256661;
    private static long checkSum13 = -1757983097;
    private static int checkSum14 = 742878431;
    private static long checkSum15 = 742878431;
    private static int checkSum16 = -779149751;
    private static long checkSum17 = 19526;
    private static int checkSum18 = -270746416;
    private static long checkSum19 = 68576978;
    // ==== End of checksums ====


    // ==== String tables ====
    static {
    	// Must stay at 20: loadResources parses exactly decodedStrings.length big-endian ints (80
    	// bytes), and paint's decode cursor also stops at 20.
    	decodedStrings = new String[20];
        // Sized to the packed resource. decryptData reads the whole array, so a shorter resource
        // leaves trailing zeros that end up inside the hash and decryption.
        data = new byte[2574];
        // Explicitly 0 so that every gated accessor returns its empty result until run raises the
        // flag.
        startedFlag = 0;
        toggleLabels = new String[]{
        		"\u662f", "\u5426", "\u662f\u5426\u5f00\u542f\u97f3\u4e50\uff1f", "\u63090\u952e\u8df3\u8fc7",
        		"\u6309\u786e\u8ba4\u952e\u8df3\u8fc7", "\u6309\u786e\u8ba4\u952e\u5f00\u59cb\u7edd\u6740\u6a21\u5f0f", "\u63095\u53f7\u952e\u8df3\u8fc7", "\u63095\u53f7\u952e\u5f00\u59cb\u7edd\u6740\u6a21\u5f0f"
        };
        menuLabels = new String[]{
        		"\u6682\u505c", "\u8fd4\u56de", "\u786e\u5b9a", "\u6e38\u620f\u7ed3\u675f",
        		"\u7ee7\u7eed\u6e38\u620f", "\u5e2e\u52a9", "\u5173\u4e8e", "\u4f7f\u7528",
        		"\u83b7\u5f97", "\u5377\u8f74", "\u5df2\u88c5\u5907", "\u7b49\u7ea7",
        		"\u5df2\u5347\u7ea7\u4e3a", "\u6b66\u5668\u7b49\u7ea7\u5df2\u6ee1\uff01", "\u672a\u4e60\u5f97", "\u672a\u83b7\u5f97\u5377\u8f74!",
        		"\u5546\u5e97", "\u8d2d\u4e70\u6210\u529f", "\u5df2\u88c5\u5907\uff0c\u4e0d\u53ef\u51fa\u552e", "\u51fa\u552e\u6210\u529f",
        		"\u6e38\u620f\u5730\u56fe", "\u4efb\u52a1", "\u5347\u7ea7", "\u8f7d\u5165\u4e2d...", "\u91d1\u5e01"
        };
        helpTexts = new String[]{
        		"\u901a\u8fc7\u5bfc\u822a\u952e\u4e0a\u6216\u80052\u952e\u5411\u4e0a\u8df3\u8dc3\u3002",
        		"\u5728\u53f0\u9636\u4e0a\u5feb\u901f\u53cc\u51fb\u5bfc\u822a\u952e\u4e0b\u6216\u80058\u952e\u53ef\u4ee5\u4e0b\u8df3\u3002",
        		"\u901a\u8fc7\u5bfc\u822a\u952e\u5de6\u53f3\u6216\u80054\uff0c6\u952e\u8fdb\u884c\u5de6\u53f3\u79fb\u52a8\u3002",
        		"\u901a\u8fc7\u5bfc\u822a\u952e\u5de6\u53f3\u6216\u80054\uff0c6\u952e\u8fdb\u884c\u5de6\u53f3\u79fb\u52a8\u3002",
        		"1\uff0c3\u952e\u53ef\u4ee5\u5411\u5de6\u8df3\u8dc3\u548c\u5411\u53f3\u8df3\u8dc3\u3002",
        		"1\uff0c3\u952e\u53ef\u4ee5\u5411\u5de6\u8df3\u8dc3\u548c\u5411\u53f3\u8df3\u8dc3\u3002",
        		"5\u952e\u6216\u8005\u4e0b\u538b\u5bfc\u822a\u952e\u8fdb\u884c\u653b\u51fb\uff0c\u6309\u4f4f5\u952e\u53ef\u4ee5\u8fde\u7eed\u653b\u51fb\u3002",
        		"9\uff0c*\uff0c0\uff0c#\u5206\u522b\u4e3a4\u4e2a\u6280\u80fd\u3002\u4f7f\u7528\u6280\u80fd\u4f1a\u6d88\u8017\u4e00\u5b9a\u9b54\u6cd5\u503c\uff0c\u540c\u65f6\u6709\u65f6\u95f4\u51b7\u5374\u3002",
        		"9\uff0c*\uff0c0\uff0c#\u5206\u522b\u4e3a4\u4e2a\u6280\u80fd\u3002\u4f7f\u7528\u6280\u80fd\u4f1a\u6d88\u8017\u4e00\u5b9a\u9b54\u6cd5\u503c\uff0c\u540c\u65f6\u6709\u65f6\u95f4\u51b7\u5374\u3002",
        		"9\uff0c*\uff0c0\uff0c#\u5206\u522b\u4e3a4\u4e2a\u6280\u80fd\u3002\u4f7f\u7528\u6280\u80fd\u4f1a\u6d88\u8017\u4e00\u5b9a\u9b54\u6cd5\u503c\uff0c\u540c\u65f6\u6709\u65f6\u95f4\u51b7\u5374\u3002",
        		"9\uff0c*\uff0c0\uff0c#\u5206\u522b\u4e3a4\u4e2a\u6280\u80fd\u3002\u4f7f\u7528\u6280\u80fd\u4f1a\u6d88\u8017\u4e00\u5b9a\u9b54\u6cd5\u503c\uff0c\u540c\u65f6\u6709\u65f6\u95f4\u51b7\u5374\u3002",
        		"\u63097\u952e\u53ef\u4ee5\u5207\u6362\u526f\u624b\u6b66\u5668\u3002\u7cfb\u7edf\u81ea\u52a8\u5c06\u4e0a\u6b21\u88c5\u5907\u7684\u6b66\u5668\u4f5c\u4e3a\u526f\u624b\u6b66\u5668\u3002\u6b66\u5668\u5728\u83dc\u5355-\u80cc\u5305\u4e2d\u66f4\u6362\u3002",
        		"\u8fde\u7eed\u6309\u4e24\u6b21\u8df3\u8dc3\u53ef\u4ee5\u8fdb\u884c\u4e8c\u6bb5\u8df3\u3002",
        		"            \u6559\u5b66\u6218\u6597^\u6218\u6597\u4e2d\u4f1a\u81ea\u52a8\u6062\u590d\u73a9\u5bb6\u751f\u547d\u503c\u548c\u9b54\u6cd5\u503c\u3002",
        		"            \u4efb\u52a1\u7cfb\u7edf^\u5728\u5730\u56fe\u91cc\u67e5\u8be2\u5e76\u53ef\u4ee5\u968f\u65f6\u70b9\u51fb\u67e5\u770b\u5f53\u524d\u4efb\u52a1\u3002"
        };
        mainMenuItems = new String[]{
        		"\u80cc\u5305",        // pack
        		"VIP\u5546\u4eba",    // vip shop
        		"\u5e2e\u52a9",        // help
        		"\u8bbe\u5b9a",        // settings
        		"\u9000\u51fa\u6e38\u620f"  // exit
        };
        itemNames = new String[]{
        		"\u5c0f\u751f\u547d\u836f",     // small life potion
        		"\u4e2d\u751f\u547d\u836f",     // medium life potion
        		"\u5927\u751f\u547d\u836f",     // large life potion
        		"\u5b8c\u5168\u751f\u547d",     // full life
        		"\u751f\u547d\u7c89\u5c18",     // life powder
        		"\u5c0f\u9b54\u6cd5\u836f",     // small magic potion
        		"\u4e2d\u9b54\u6cd5\u836f",     // medium magic potion
        		"\u5927\u9b54\u6cd5\u836f",     // large magic potion
        		"\u5b8c\u5168\u9b54\u6cd5",     // full magic
        		"\u9b54\u6cd5\u7c89\u5c18",     // magic powder
        		"\u7075\u9b42\u8bd5\u5242",     // soul reagent
        		"\u706b\u4e4b\u9b42",           // fire soul
        		"\u6c34\u4e4b\u9b42",           // water soul
        		"\u96f7\u4e4b\u9b42",           // thunder soul
        		"\u98ce\u4e4b\u9b42",           // wind soul
        		"\u7075\u9b42\u77f3",           // soul stone
        		"\u4e09\u5c16\u5200",           // three-pointed blade
        		"\u53e4\u952d\u5200",           // ancient ingot blade
        		"\u7687\u9f99\u5251",           // imperial dragon sword
        		"\u65ad\u5f71",                 // broken shadow (sword)
                "\u8bd5\u505a\u54c1",           // trial item
                "\u8bf8\u845b\u67aa",           // zhuge spear
                "\u6bd2\u9ccd\u67aa",           // poison fin spear
                "\u706d\u9f99\u67aa",           // dragon-slayer spear
                "\u5927\u65a7",                 // large axe
                "\u8638\u91d1\u65a7",           // gold-dipped axe
                "\u706d\u4e16",                 // destruction
                "\u9f2c\u9570",                 // weasel sickle
                "\u957f\u67c4\u9524",           // long-handle hammer
                "\u6d41\u661f\u9524",           // meteor hammer
                "\u788e\u9aa8\u9524",           // bone-crush hammer
                "\u9b3c\u94c1\u4e38",           // ghost iron
                "\u9501\u7532",                 // chain mail
                "\u80f8\u7532",                 // chest armor
                "\u677f\u7532",                 // plate armor
                "\u5f3a\u88ad",                 // assault
                "\u8be1\u6708",                 // wicked moon
                "\u76ae\u76d4",                 // leather helm
                "\u94c1\u76d4",                 // iron helm
                "\u79d8\u94f6\u76d4",           // mithril helm
                "\u6c34\u7075\u76d4",           // water-spirit helm
                "\u8000\u9633",                 // blazing sun
                "\u6697\u4e4b\u5fbd\u7ae0",     // dark emblem
                "\u5149\u4e4b\u5fbd\u7ae0",     // light emblem
                "\u8840\u4e4b\u5fbd\u7ae0",     // blood emblem
                "\u5143\u7d20\u77f3",           // element stone
                "\u7ea7",                       // level label
                "\u7ecf\u9a8cx3",               // exp x3
                "\u7ecf\u9a8cx6",               // exp x6
                "\u8d85\u503c\u65b0\u624b\u5305", // super value newbie pack
                "\u968f\u8eab\u5546\u5e97(\u5df2\u6fc0\u6d3b)", // portable shop (activated)
                "\u968f\u8eab\u5546\u5e97",     // portable shop
                "\u7a81\u7834\u7b49\u7ea7"      // break level cap
        };
        skillNames = new String[]{
        		"\u6708\u5149",     // moonlight
        		"\u5251\u6c14",     // sword qi
        		"\u5fa1\u5251",     // sword control
        		"\u5200\u5149\u5251\u5f71",         // flashing blades
        		"\u6c99\u96e8",                     // sand rain
        		"\u6012\u65a9",                     // furious slash
        		"\u5954\u96f7",                     // thunder dash
        		"\u771f\u7a7a",                     // vacuum
        		"\u8ffd\u6740",                     // pursuit slash
        		"\u731b\u51fb",                     // violent strike
        		"\u6b7b\u4ea1\u87ba\u65cb",         // death spiral
        		"\u72c2\u66b4",                     // berserk
        		"\u61be\u5730",                     // ground slam
        		"\u6b8b\u5e9f",                     // cripple
        		"\u51b2\u51fb\u6ce2",               // shockwave
        		"\u9524\u7cbe\u901a",               // hammer mastery
        		"\u6708\u5149",     // moonlight
        		"\u5251\u6c14",     // sword qi
        		"\u5fa1\u5251",     // sword control
        		"\u5200\u5149\u5251\u5f71"          // flashing blades
        };
        skillDescriptions = new String[]{
        		"\u9020\u62102\u500d\u653b\u51fb\u4f24\u5bb3\u3002\u6d88\u801720\u9b54\u6cd5\uff0c\u4f7f\u7528\u95f4\u96943\u79d2\u3002\t\u5c06\u6c34\u6c7d\u51dd\u7ed3\u6210\u51b0\u5203\u51fb\u51fa\u3002",
        		"\u5439\u98de\u653b\u51fb\uff0c\u5e76\u9020\u62102\u500d\u653b\u51fb\u4f24\u5bb3\u3002\u6d88\u801730\u9b54\u6cd5\uff0c\u4f7f\u7528\u95f4\u96946\u79d2\u3002\t\u53ec\u96c6\u5927\u91cf\u6c34\u6c7d\u51dd\u7ed3\u7206\u51fa\u3002",
        		"\u666e\u901a\u653b\u51fb\u4f24\u5bb3\u3002\u6301\u7eed30\u79d2\uff0c\u6d88\u801740\u9b54\u6cd5\uff0c\u4f7f\u7528\u95f4\u969410\u79d2\u3002\t\u5c06\u6c34\u6c7d\u5e7b\u5316\u6210\u5175\u5203\u4fdd\u62a4\u81ea\u8eab\u3002",
        		"\u63d0\u5347\u666e\u901a\u653b\u51fb\u4f24\u5bb3\u3002\u6bcf\u6b21\u653b\u51fb\u6d88\u80175\u9b54\u6cd5\u3002\t\u53ec\u5524\u6c34\u5143\u7d20\u8986\u76d6\u5728\u5175\u5203\u4e0a\u63d0\u5347\u4f24\u5bb3\u3002",
        		"\u5bf9\u654c\u4eba\u9020\u62102\u500d\u666e\u901a\u653b\u51fb\u4f24\u5bb3\u3002\u6d88\u801720\u9b54\u6cd5\uff0c\u51b7\u53743\u79d2\u3002\u8089\u773c\u65e0\u6cd5\u5206\u8fa8\u7684\u8fde\u7eed\u76f4\u523a\u3002",
        		"\u76f4\u63a5\u5439\u98de\u654c\u4eba\uff0c\u5e76\u9020\u62102\u500d\u666e\u901a\u653b\u51fb\u4f24\u5bb3\u3002\u6d88\u801730\u9b54\u6cd5\uff0c\u51b7\u53746\u79d2\u3002\u5c06\u96f7\u5143\u7d20\u96c6\u4e2d\u5728\u67aa\u8eab\u8fdb\u884c\u84c4\u529b\u65a9\u3002",
        		"\u5c06\u96f7\u5143\u7d20\u96c6\u4e2d\u5728\u67aa\u5934\uff0c\u6025\u901f\u524d\u51b2\u3002",
        		"\u6fc0\u6d3b\u6b66\u5668\u5185\u5168\u90e8\u7684\u96f7\u5143\u7d20\u529b\u91cf\uff0c\u4e07\u96f7\u7f20\u67aa\u5c06\u4e00\u5207\u9760\u8fd1\u7684\u654c\u4eba\u70e7\u81f3\u7070\u70ec\u3002",
        		"\u53ec\u96c6\u98ce\u5143\u7d20\u7684\u529b\u91cf\u5c06\u654c\u4eba\u5439\u98de\u3002",
        		"\u84c4\u529b\u5e76\u4ee5\u6781\u5feb\u7684\u901f\u5ea6\u51fb\u51fa\uff0c\u5177\u6709\u6bc1\u706d\u4e00\u5207\u7684\u7c89\u788e\u6548\u679c\u3002",
        		"\u901a\u8fc7\u81ea\u8eab\u65cb\u8f6c\u5f15\u53d1\u5468\u8eab\u98d3\u98ce\uff0c\u6495\u88c2\u4e00\u5207\u9760\u8fd1\u7684\u654c\u4eba\u3002",
        		"\u53ec\u5524\u6b66\u5668\u5185\u7684\u72c2\u6218\u58eb\u7075\u9b42\uff0c\u75af\u72c2\u7684\u63d0\u5347\u653b\u51fb\u901f\u5ea6\u540c\u65f6\u5ffd\u89c6\u81ea\u8eab\u9632\u5fa1\u3002",
        		"\u9020\u62102\u500d\u653b\u51fb\u4f24\u5bb3\u3002\u6d88\u801720\u84dd\uff0c\u4f7f\u7528\u95f4\u96943\u79d2\u3002\t\u5c06\u706b\u5143\u7d20\u6253\u5165\u5730\u9762\u5f15\u53d1\u7206\u88c2\u3002",
        		"\u9020\u62103\u500d\u653b\u51fb\u4f24\u5bb3\u3002\u6d88\u801730\u9b54\u6cd5\uff0c\u4f7f\u7528\u95f4\u96946\u79d2\u3002\t\u5c06\u706b\u5143\u7d20\u96c6\u4e2d\u7684\u4e00\u51fb\u3002",
        		"\u5439\u98de\u653b\u51fb\uff0c\u5e76\u9020\u62104\u500d\u653b\u51fb\u4f24\u5bb3\u3002\u6d88\u801740\u9b54\u6cd5\uff0c\u4f7f\u7528\u95f4\u969410\u79d2\u3002\t\u96c6\u4e2d\u5927\u91cf\u706b\u5143\u7d20\u6253\u5165\u5730\u9762\u5f15\u53d1\u7206\u708e\u3002",
        		"\u5927\u5e45\u63d0\u5347\u653b\u51fb\u4f24\u5bb3\uff0c\u6bcf\u6b21\u653b\u51fb\u6d88\u801710\u84dd\u3002\t\u53ec\u5524\u706b\u5143\u7d20\uff0c\u5927\u5e45\u63d0\u5347\u653b\u51fb\u529b\u3002"
        };
        questTexts = new String[]{
        		"\u4efb\u52a1\u4e00\uff1a\u51fb\u8d25\u6b7b\u795e^\u4efb\u52a1\u4ecb\u7ecd\uff1a^\u6e38\u620f\u4e2d\u7684\u7b2c\u4e00\u573aboss\u6218\u2014\u2014\u6b7b\u795e\u3002\u7a81\u5982\u5176\u6765\u7684\u6321\u4f4f\u4e86\u73a9\u5bb6\u7684\u53bb\u8def\uff0c\u867d\u7136\u6b7b\u795e\u5f88\u5f3a\uff0c\u4f46\u662f\u9762\u5bf9\u5f3a\u5927\u7684\u5143\u7d20\u529b\u91cf\u4ecd\u662f\u4e0d\u582a\u4e00\u51fb\u3002^\u4efb\u52a1\u76ee\u6807\uff1a^\u4f7f\u7528\u9876\u7ea7\u7684\u6c34\u4e4b\u9b42\u529b\u7ed9\u6b7b\u795e\u70b9\u989c\u8272\u770b\u770b\uff0c\u51fb\u8d25\u72c2\u5984\u7684\u6b7b\u795e\u3002",
        		"\u4efb\u52a1\u4e8c\uff1a\u725b\u5934\u4eba\u8bd5\u70bc^\u4efb\u52a1\u4ecb\u7ecd\uff1a^\u9057\u8ff9\u7684\u5b88\u62a4\u8005\u8b66\u544a\u5361\u666e\u8fdc\u79bb\u771f\u76f8\uff0c\u4efb\u8ba4\u4e3a\u5361\u666e\u5e76\u6ca1\u6709\u5b9e\u529b\u53bb\u9762\u5bf9\u7f6a\u6076\u7684\u9ed1\u6697\u3002\u9762\u5bf9\u725b\u5934\u4eba\u7684\u8b66\u544a\u5361\u666e\u5e76\u6ca1\u6709\u8d28\u7591\u81ea\u5df1\u7684\u80fd\u529b\uff0c\u5373\u4f7f\u5931\u53bb\u4e86\u5f3a\u5927\u7684\u6b66\u5668\u3002\u725b\u5934\u4eba\u80af\u5b9a\u4e86\u5361\u666e\u7684\u52c7\u6c14\uff0c\u51b3\u5b9a\u7ed9\u4e88\u4e00\u6b21\u8bd5\u70bc\u3002^\u4efb\u52a1\u76ee\u6807\uff1a^\u51fb\u8d25\u725b\u5934\u4eba\u5b88\u62a4\u8005\uff0c\u8bc1\u660e\u81ea\u5df1\u7684\u5b9e\u529b\u3002",
        		"\u4efb\u52a1\u4e09\uff1a\u9057\u8ff9\u68a6\u9b47^\u4efb\u52a1\u4ecb\u7ecd\uff1a^\u7a81\u7834\u4e86\u5b88\u62a4\u8005\u7684\u8bd5\u70bc\uff0c\u5361\u666e\u9047\u5230\u4e86\u771f\u6b63\u5f3a\u5927\u7684\u654c\u4eba\u2014\u2014\u55dc\u8840\u5982\u547d\u7684\u8725\u8734\u4eba\u3002\u4e0e\u666e\u901a\u7684\u602a\u517d\u4e0d\u540c\uff0c\u8725\u8734\u4eba\u6709\u7740\u5f3a\u5927\u7684\u4f53\u9b44\u3001\u60ca\u4eba\u7684\u529b\u91cf\uff0c\u800c\u6700\u6709\u5a01\u80c1\u7684\u662f\u4e0d\u540c\u4e8e\u4f4e\u7b49\u602a\u517d\u7684\u667a\u6167\u3002\u653b\u5b88\u517c\u5907\u7684\u8725\u8734\u4eba\u5c06\u7ed9\u5361\u666e\u5e26\u6765\u4e00\u6b21\u81f4\u547d\u7684\u5a01\u80c1\u3002^\u4efb\u52a1\u76ee\u6807\uff1a^\u7ed3\u675f\u8725\u8734\u4eba\u5145\u6ee1\u6740\u622e\u7684\u751f\u547d\u3002",
        		"\u4efb\u52a1\u56db\uff1a\u201c\u8001\u670b\u53cb\u201d^\u4efb\u52a1\u4ecb\u7ecd\uff1a^\u4e0d\u4e45\u524d\u9003\u8dd1\u7684\u6b7b\u795e\u5377\u571f\u91cd\u6765\u3002\u9762\u5bf9\u5df2\u7ecf\u7ecf\u5386\u5343\u8f9b\u4e07\u82e6\u7684\u5361\u666e\u6765\u8bf4\uff0c\u6b7b\u795e\u5df2\u7ecf\u4e0d\u518d\u7b97\u662f\u4ec0\u4e48\u5a01\u80c1\uff0c\u53ea\u5e0c\u671b\u8fd9\u6b21\u80fd\u591f\u5f7b\u5e95\u5c06\u5176\u6d88\u706d\u3002^\u4efb\u52a1\u76ee\u6807\uff1a^\u518d\u6b21\u51fb\u8d25\u6b7b\u795e\u3002",
        		"\u4efb\u52a1\u4e94\uff1a\u6700\u540e\u7684\u4f7f\u547d^\u4efb\u52a1\u4ecb\u7ecd\uff1a^\u6700\u540e\u7684\u9ed1\u6697\u7ec8\u4e8e\u6765\u4e34\uff0c\u662f\u7ed3\u675f\u4e00\u5207\u7684\u65f6\u5019\u4e86\uff01^\u4efb\u52a1\u76ee\u6807\uff1a^\u6d88\u706d\u6700\u7ec8Boss\u3002"
        };
        storyTexts = new String[]{
        		"\u201c\u5723\u6d01\u7684\u9ece\u660e\u4e4b\u5149\u7a7f\u900f\u4e4c\u4e91\u7684\u7f1d\u9699\uff0c\u6563\u7167\u5728\u8fd9\u7247\u795e\u5c5e\u7684\u5927\u9646\u3002\u5979\u4ece\u8fd9\u5929\u964d\u751f\uff0c\u4e3a\u8fd9\u5929\u557c\u54ed\uff0c\u5e76\u5728\u8fd9\u5929\u8ba9\u6211\u4eec\u8f6c\u5371\u4e3a\u5b89\u3002\u201d\u2014\u2014\u796d\u7940\u4eec\u90fd\u76f8\u4fe1\u8fd9\u4e2a\u5973\u5b69\u5b50\u662f\u6211\u4eec\u80fd\u591f\u987a\u5229\u9003\u8131\u8bc5\u5492\u547d\u8fd0\u7684\u5173\u952e\uff0c\u8fd9\u7247\u5927\u9646\u7684\u6240\u6709\u4eba\u4e5f\u90fd\u76f8\u4fe1\u8fd9\u4e2a\u8941\u8913\u4e2d\u7684\u5a74\u513f\u80fd\u591f\u628a\u53d8\u5f02\u7684\u8bc5\u5492\u4ece\u8fd9\u91cc\u9a71\u9664\u3002\u6bcf\u4e00\u4e2a\u4eba\u90fd\u53c2\u52a0\u4e86\u6e05\u6668\u65f6\u5206\u7684\u7948\u7977\u4eea\u5f0f\uff0c\u9664\u4e86\u6211\u3002\u56e0\u4e3a\u6211\u4ece\u4e0d\u76f8\u4fe1\u4ec0\u4e48\u9884\u8a00\uff0c\u795e\u5df2\u7ecf\u5f00\u59cb\u553e\u5f03\u8fd9\u91cc\uff0c\u800c\u5c06\u6211\u4eec\u4ece\u201c\u5143\u7d20\u77f3\u4e4b\u8840\u201d\u7684\u8bc5\u5492\u4e2d\u89e3\u8131\u7684\u552f\u4e00\u65b9\u6cd5\u5c31\u662f\u8ba9\u8fd9\u8d2a\u5a6a\u7684\u8840\u94fa\u6ee1\u5927\u5730\uff01",
        		"\u61e6\u5f31\u7684\u4eba\u4eec\u4ecd\u7136\u575a\u4fe1\u90a3\u4e2a\u5973\u5a74\u80fd\u62ef\u6551\u4e16\u754c\uff0c\u771f\u662f\u53ef\u7b11\u81f3\u6781\uff01\u53d8\u5f02\u7684\u4e8b\u60c5\u8fd8\u662f\u6bcf\u5929\u90fd\u5728\u53d1\u751f\uff0c\u6709\u8bb8\u591a\u4eba\u6e05\u6668\u521a\u5728\u90a3\u5b69\u5b50\u8ddf\u524d\u505a\u5b8c\u7977\u544a\uff0c\u5728\u56de\u5bb6\u7684\u8def\u4e0a\u4fbf\u957f\u51fa\u997f\u72fc\u4e00\u822c\u7684\u5934\u9885\u3002\u6211\u4eec\u4e0d\u80fd\u5c31\u8fd9\u6837\u5750\u4ee5\u5f85\u6bd9\uff0c\u6211\u53d1\u52a8\u4e86\u4e00\u4e9b\u4eba\uff0c\u4ed6\u4eec\u4e5f\u8ddf\u6211\u4e00\u6837\u5bf9\u90a3\u4e2a\u5b69\u5b50\u7684\u4e8b\u8d8a\u6765\u8d8a\u4e0d\u4e88\u4fe1\u4efb\u3002\u8fd9\u4e00\u5207\u5b8c\u5168\u662f\u56e0\u4e3a\u6211\u4eec\u5bf9\u5143\u7d20\u80fd\u91cf\u7684\u8fc7\u5ea6\u8d2a\u5a6a\uff0c\u5982\u4eca\u624d\u5f97\u5230\u8fd9\u6837\u4e00\u4e2a\u6df1\u5165\u8840\u7edf\u7684\u8bc5\u5492\u3002\u6211\u4eec\u8981\u628a\u90a3\u4e9b\u6b63\u5728\u53d8\u5f02\u7684\u4eba\u5c31\u5730\u6b63\u6cd5\uff0c\u624d\u80fd\u4e0d\u8ba9\u8fd9\u4e2a\u761f\u75ab\u4e00\u822c\u7684\u8bc5\u5492\u5728\u8fd9\u7247\u5927\u9646\u6a2a\u884c\u3002\u6211\u4eec\u62b1\u7740\u8fd9\u6837\u7684\u601d\u60f3\uff0c\u6210\u7acb\u4e86\u4e00\u4e2a\u7ec4\u7ec7\uff0c\u7ec4\u7ec7\u7684\u540d\u5b57\u53eb\u505a\u2014\u2014\u201c\u51c0\u5316\u201d\u3002\u8ba9\u6211\u559c\u95fb\u4e50\u89c1\u7684\u662f\uff0c\u8d8a\u6765\u8d8a\u591a\u7684\u4eba\u52a0\u5165\u4e86\u201c\u51c0\u5316\u201d\u3002",
        		"\u5728\u4eca\u5929\u4e4b\u524d\uff0c\u6211\u4eec\u5904\u7406\u53d8\u5f02\u4e4b\u5f92\u7684\u65b9\u6cd5\u90fd\u5f88\u7b80\u5355\uff0c\u90a3\u5c31\u662f\u5728\u4ed6\u6323\u624e\u7740\u957f\u51fa\u4ec0\u4e48\u602a\u5f02\u7684\u5668\u5b98\u7684\u65f6\u5019\u5bf9\u7740\u4ed6\u5c1a\u4e14\u4f5c\u4e3a\u4eba\u7c7b\u7684\u8981\u5bb3\u7ed9\u4e88\u81f4\u547d\u4e00\u51fb\u3002\u7136\u540e\u5c06\u90a3\u526f\u9762\u76ee\u5168\u975e\u7684\u8eaf\u4f53\u4ed8\u4e4b\u4e00\u70ac\u3002\u201c\u51c0\u5316\u201d\u7684\u6bcf\u4e00\u4e2a\u6210\u5458\u90fd\u4f1a\u51b7\u773c\u5bf9\u5f85\u8fd9\u4e00\u5207\uff0c\u201c\u8fd9\u4e9b\u4eba\u65e0\u6cd5\u6551\u8d4e\uff0c\u4e5f\u4e0d\u503c\u5f97\u88ab\u6551\u8d4e\u3002\u201d\u8fd9\u79cd\u60f3\u6cd5\u8ba9\u6211\u4eec\u7684\u5185\u5fc3\u575a\u5982\u78d0\u77f3\u3002\u76f4\u5230\u4eca\u5929\uff0c\u5728\u6211\u7236\u6bcd\u7684\u8eab\u4e0a\u51fa\u73b0\u4e86\u53d8\u5f02\u7684\u60c5\u51b5\uff0c\u6211\u7684\u6001\u5ea6\u624d\u6709\u6240\u6539\u53d8\u3002\u4ed6\u4eec\u90fd\u662f\u6700\u672c\u5206\u7684\u4eba\uff0c\u4ed6\u4eec\u4e00\u751f\u90fd\u6ca1\u6709\u89e6\u78b0\u5143\u7d20\u77f3\uff0c\u751a\u81f3\u8fde\u8fd9\u79cd\u60f3\u6cd5\u90fd\u6ca1\u6709\u3002\u867d\u7136\u90a3\u4f1a\u8ba9\u6211\u4eec\u529b\u91cf\u7115\u53d1\uff0c\u7cbe\u795e\u767e\u500d\u2026\u2026\u6211\u53cc\u624b\u62ff\u8d77\u6700\u950b\u5229\u7684\u6b66\u5668\uff0c\u5bf9\u51c6\u4e86\u6211\u7236\u6bcd\u7684\u5fc3\u810f\uff0c\u6211\u53ea\u5e0c\u671b\u6211\u8fc5\u6377\u7684\u52a8\u4f5c\u80fd\u591f\u8ba9\u4ed6\u4eec\u4e86\u65e0\u75db\u82e6\u3002",
        		"\u6211\u8fd8\u662f\u6ca1\u6709\u529e\u6cd5\u5bf9\u4ed6\u4eec\u4e0b\u624b\uff0c\u6211\u80cc\u53db\u4e86\u6211\u4e00\u624b\u521b\u7acb\u7684\u201c\u51c0\u5316\u201d\u7ec4\u7ec7\u3002\u6211\u80cc\u8d77\u6211\u7684\u7236\u6bcd\uff0c\u5728\u4f17\u76ee\u777d\u777d\u4e4b\u4e0b\u4ed3\u7687\u9003\u8dd1\u3002\u201c\u4f60\u8fd9\u4e2a\u4e27\u5bb6\u4e4b\u72ac\uff01\u201d\u66fe\u7ecf\u7684\u540c\u4f34\u7684\u8c29\u9a82\u58f0\u5728\u6211\u7684\u8033\u8fb9\u7f2d\u7ed5\u3002\u4f46\u6211\u7684\u5185\u5fc3\u5e76\u4e0d\u8fd9\u6837\u8ba4\u4e3a\uff0c\u6211\u7684\u6240\u4f5c\u6240\u4e3a\u6b63\u662f\u5c06\u6211\u7684\u5bb6\u4f0f\u5728\u4e86\u6211\u7684\u80cc\u4e0a\u3002\u6211\u6f2b\u65e0\u76ee\u7684\u5730\u5728\u4eba\u8ff9\u7f55\u81f3\u7684\u5730\u65b9\u8dd1\u7740\uff0c\u8111\u540e\u4f20\u6765\u7236\u6bcd\u6495\u5fc3\u88c2\u80ba\u7684\u60e8\u53eb\uff0c\u6b64\u65f6\u7684\u6211\u591a\u60f3\u8ddf\u4ed6\u4eec\u7684\u4f4d\u7f6e\u53d1\u751f\u4e00\u4e2a\u4e92\u6362\u3002\u6beb\u65e0\u529e\u6cd5\u7684\u6211\u53ea\u80fd\u4efb\u51ed\u4ed6\u4eec\u5728\u6211\u80cc\u4e0a\u8fd9\u822c\u75db\u82e6\uff0c\u6211\u5e94\u8be5\u600e\u4e48\u529e\u624d\u597d\uff1f",
        		"\u90a3\u4e2a\u5b69\u5b50\uff01\u662f\u554a\uff0c\u90a3\u4e2a\u66fe\u88ab\u6211\u65e0\u6bd4\u6000\u7591\u7684\u5b69\u5b50\u73b0\u5982\u4eca\u6210\u4e86\u6211\u552f\u4e00\u7684\u5e0c\u671b\u3002\u6839\u636e\u6cd5\u5178\u7684\u8bb0\u8f7d\uff0c\u5979\u4f1a\u62e5\u6709\u51c0\u5316\u5fc3\u7075\u7684\u529b\u91cf\uff0c\u5e76\u4e14\u80fd\u591f\u8ba9\u8fd9\u7247\u5927\u9646\u4e0a\u7684\u4eba\u8fdc\u79bb\u53d8\u5f02\u7684\u8bc5\u5492\u2026\u2026\u6211\u77e5\u9053\u4e86\u6211\u7684\u65b9\u5411\uff0c\u65e0\u8bba\u5982\u4f55\uff0c\u6211\u90fd\u8981\u53bb\u4e00\u6b21\u201c\u4f0a\u574e\u201d\u6751\uff0c\u7a81\u7834\u90a3\u91cc\u796d\u7940\u4eec\u8bbe\u4e0b\u7684\u5c42\u5c42\u5c4f\u969c\u3002\u6211\u8981\u6551\u6211\u7684\u7236\u6bcd\uff0c\u8fd9\u4e00\u523b\u4e5f\u53ea\u6709\u8fd9\u6837\u4e00\u4e2a\u529e\u6cd5\u3002\u867d\u7136\u6211\u4e5f\u77e5\u9053\u8fd9\u4e2a\u529e\u6cd5\u4ece\u6765\u90fd\u6ca1\u6709\u594f\u6548\u8fc7\u3002",
        		"\u671b\u89c1\u6211\u80cc\u4e0a\u7684\u6b63\u5728\u53d8\u5f02\u7684\u4e24\u53ea\u602a\u7269\u7684\u65f6\u5019\uff0c\u6240\u6709\u7684\u796d\u7940\u4eec\u90fd\u5982\u4e34\u5927\u654c\u3002\u5f53\u7136\uff0c\u867d\u7136\u6211\u8fd8\u662f\u6b63\u5e38\u4eba\uff0c\u4f46\u662f\u4ed6\u4eec\u770b\u6211\u7684\u8868\u60c5\u8ddf\u770b\u6211\u80cc\u4e0a\u7684\u602a\u7269\u4e00\u6837\u3002\u201c\u5361\u666e\uff0c\u4f60\u75af\u4e86\u5417\uff1f\u5c45\u7136\u6562\u628a\u602a\u7269\u5e26\u5230\u8fd9\u513f\u6765\uff01\u201d\u796d\u7940\u4eec\u7528\u4ed6\u4eec\u7684\u6cd5\u6756\u4ece\u56db\u9762\u516b\u65b9\u76f4\u6307\u6211\u7684\u9f3b\u5c16\u5927\u58f0\u8d28\u95ee\u7740\u6211\u3002\u201c\u6211\u8981\u6551\u6211\u7684\u7236\u6bcd\u3002\u201d\u6211\u5f00\u95e8\u89c1\u5c71\u5730\u56de\u7b54\u3002\u968f\u540e\u6211\u4fbf\u9677\u5165\u5230\u4ed6\u4eec\u7684\u56f4\u653b\u4e4b\u4e2d\u3002\u5728\u7480\u74a8\u7684\u9b54\u6cd5\u4e0e\u7535\u5149\u706b\u77f3\u4e4b\u4e2d\uff0c\u6211\u5f88\u5feb\u4fbf\u8d25\u4e0b\u9635\u6765\u3002\u6700\u540e\u796d\u7940\u4eec\u8054\u5408\u8d77\u6765\u548f\u5531\u8d77\u4e00\u4e2a\u5f02\u5e38\u5f3a\u5927\u7684\u9b54\u5492\uff0c\u5c31\u5728\u8fd9\u4e2a\u9b54\u5492\u9a6c\u4e0a\u5c31\u8981\u5c06\u6211\u541e\u566c\u7684\u65f6\u5019\uff0c\u6211\u773c\u524d\u5c55\u5f00\u4e86\u4e24\u53cc\u9ed1\u8272\u7684\u7fbd\u7ffc\u3002\u6211\u7684\u7236\u6bcd\u5728\u5f02\u5316\u7684\u6700\u540e\u65f6\u523b\uff0c\u5c45\u7136\u4fdd\u62a4\u8d77\u6211\u6765\u3002",
        		"\u5f53\u6211\u518d\u6b21\u9192\u6765\u7684\u65f6\u5019\uff0c\u6211\u770b\u5230\u4e86\u4e00\u5f20\u65e0\u6bd4\u7a1a\u5ae9\u800c\u6e05\u6f88\u7684\u8138\u5b54\u3002\u5979\u7528\u5979\u7684\u5c0f\u624b\u8d39\u52b2\u5730\u5c06\u4e00\u4e2a\u6c34\u56ca\u62b5\u5728\u6211\u7684\u5634\u8fb9\u8bd5\u56fe\u8ba9\u6211\u559d\u4e9b\u6c34\u3002\u201c\u8c22\u8c22\u3002\u201d\u6211\u7528\u6c99\u54d1\u7684\u55d3\u97f3\u8868\u8fbe\u4e86\u8877\u5fc3\u7684\u611f\u8c22\u3002\u201c\u4f60\u53eb\u4ec0\u4e48\u540d\u5b57\uff1f\u201d\u6211\u95ee\u5979\u3002\u5979\u6447\u4e86\u6447\u5934\uff0c\u7136\u540e\u5728\u6211\u5750\u8d77\u8eab\u6765\u7684\u65f6\u5019\u98de\u5feb\u7684\u8eb2\u5230\u4e86\u6211\u7684\u8eab\u540e\u3002\u6211\u8fd9\u624d\u53d1\u73b0\u5468\u56f4\u7684\u60c5\u666f\u3002\u796d\u7940\u4eec\u7684\u5c38\u4f53\u6a2a\u4e03\u7ad6\u516b\u5730\u5012\u5728\u56db\u5468\uff0c\u4e24\u53ea\u602a\u7269\u7684\u8eaf\u4f53\u4e5f\u88ab\u70b8\u5f97\u4e03\u96f6\u516b\u843d\u3002\u201c\u795e\u5973\u2026\u2026\u201d\u5973\u5b69\u513f\u5728\u6211\u7684\u8eab\u540e\u6218\u6218\u5162\u5162\u5730\u56de\u7b54\u4e86\u6211\u521a\u624d\u7684\u95ee\u9898\u3002\u6211\u77e5\u9053\u90a3\u662f\u796d\u7940\u4eec\u5bf9\u5979\u7684\u79f0\u8c13\u5e76\u4e0d\u80fd\u7b97\u662f\u5979\u7684\u540d\u5b57\u3002\u201c\u6211\u5f88\u5bb3\u6015\u3002\u201d\u521a\u5b66\u4f1a\u8bf4\u8bdd\u7684\u5973\u5b69\u513f\u7528\u8e69\u811a\u7684\u8bed\u8a00\u8868\u8fbe\u4e86\u5979\u7684\u5bb3\u6015\uff0c\u800c\u6211\u65e9\u5df2\u5bdf\u89c9\u4e86\u8fd9\u4e00\u5207\u3002\u4e8e\u662f\u6211\u8f6c\u8fc7\u8eab\uff0c\u7d27\u7d27\u5730\u62b1\u4f4f\u4e86\u5979\u98a4\u6296\u4e0d\u6b62\u7684\u8eab\u4f53\u3002\u201c\u4e0d\u6015\u3002\u201d\u6211\u8bf4\u9053\u3002\u867d\u7136\u6b64\u65f6\u6211\u6d51\u8eab\u4e0a\u4e0b\u4e5f\u53ea\u5269\u4e0b\u4e86\u6050\u60e7\u3002",
        		"\u201c\u7c73\u5a1c\uff0c\u6211\u4eec\u8be5\u8d70\u4e86\u3002\u201d\u5728\u5979\u4ece\u5c0f\u5230\u5927\u7684\u8fd9\u51e0\u5e74\u95f4\uff0c\u8fd9\u662f\u6211\u8ddf\u5979\u8bf4\u8fc7\u7684\u6700\u591a\u7684\u4e00\u53e5\u8bdd\u3002\u201c\u7c73\u5a1c\u201d\u662f\u76f8\u9047\u90a3\u5929\u6211\u4e3a\u5979\u8d77\u7684\u4e00\u4e2a\u540d\u5b57\uff0c\u610f\u4e3a\u201c\u62ef\u6551\u201d\u3002\u53ef\u662f\u8fd9\u4e48\u591a\u5e74\u4ee5\u6765\uff0c\u6211\u53d1\u89c9\u8fd9\u4e2a\u81ea\u5929\u542f\u4e4b\u65e5\u964d\u4e34\u7684\u5c0f\u5973\u5b69\u513f\u5e76\u4e0d\u80fd\u62ef\u6551\u8fd9\u7247\u5927\u9646\u7684\u4f17\u751f\uff0c\u53cd\u800c\u5728\u4e00\u4e9b\u5173\u952e\u7684\u65f6\u523b\uff0c\u7c73\u5a1c\u66f4\u9700\u8981\u6211\u7684\u62ef\u6551\u3002\u5728\u6211\u72ec\u81ea\u629a\u517b\u7c73\u5a1c\u7684\u51e0\u5e74\u95f4\uff0c\u5927\u9646\u4e0a\u8c23\u8a00\u56db\u8d77\u3002\u5927\u5bb6\u5bf9\u5982\u4f55\u4f7f\u7528\u7c73\u5a1c\u62ef\u6551\u4e16\u754c\u53c8\u6709\u4e86\u65b0\u7684\u8bf4\u6cd5\uff0c\u6bd4\u5982\u7528\u5979\u7684\u8840\u5f00\u53d1\u89e3\u836f\u751a\u81f3\u76f4\u63a5\u7528\u5979\u7684\u6027\u547d\u796d\u5960\u795e\u7075\u3002\u6211\u8ddf\u7c73\u5a1c\u4e00\u76f4\u9690\u59d3\u57cb\u540d\u5730\u751f\u6d3b\uff0c\u8fc7\u7740\u98a0\u6c9b\u6d41\u79bb\u7684\u65e5\u5b50\u3002\u8fd9\u671f\u95f4\u6211\u4eec\u683c\u5916\u8981\u5c0f\u5fc3\u4e24\u79cd\u4eba\uff0c\u5176\u4e00\u662f\u90a3\u4e9b\u5bfb\u627e\u7c73\u5a1c\u7684\u796d\u7940\u4eec\uff0c\u5176\u4e8c\u662f\u201c\u51c0\u5316\u201d\u4e4b\u4e2d\u5bfb\u627e\u6211\u4e0b\u843d\u7684\u4eba\u3002",
        		"\u591a\u5c11\u5e74\u4e4b\u540e\uff0c\u5f53\u5e74\u53d1\u751f\u5728\u6211\u7236\u6bcd\u8eab\u4e0a\u7684\u53d8\u5f02\u60c5\u51b5\u7ec8\u4e8e\u4e5f\u5f00\u59cb\u53d1\u751f\u5728\u4e86\u6211\u7684\u8eab\u4e0a\u3002\u7136\u800c\u7ecf\u8fc7\u591a\u5e74\u7684\u6e38\u5386\u8ddf\u7814\u7a76\uff0c\u6211\u4eff\u4f5b\u53d1\u73b0\u4e86\u201c\u5143\u7d20\u77f3\u4e4b\u8840\u201d\u7684\u4e00\u4e9b\u79d8\u5bc6\uff0c\u6211\u5229\u7528\u8fd9\u4e9b\u79d8\u5bc6\u6291\u5236\u4f4f\u4e86\u53d1\u751f\u5728\u6211\u8eab\u4e0a\u7684\u53d8\u5f02\uff0c\u867d\u7136\u770b\u4f3c\u6700\u7ec8\u7684\u5b8c\u5168\u53d8\u5f02\u5e76\u4e0d\u53ef\u907f\u514d\uff0c\u4f46\u662f\u6211\u5374\u80fd\u591f\u8ba9\u5b83\u7684\u53d1\u5c55\u53d8\u5f97\u5f02\u5e38\u7f13\u6162\u3002\u6211\u7684\u540e\u80cc\u751f\u51fa\u4e86\u4e00\u5bf9\u9aa8\u8282\uff0c\u6211\u77e5\u9053\u90a3\u6700\u7ec8\u4f1a\u6f14\u53d8\u6210\u4e00\u5bf9\u6076\u9b54\u7684\u7fc5\u8180\u3002\u7ecf\u5e38\u4e00\u9047\u5230\u5371\u9669\u5c31\u8eb2\u5728\u6211\u8eab\u540e\u7684\u7c73\u5a1c\u81ea\u7136\u4e0d\u4f1a\u5bdf\u89c9\u4e0d\u5230\u6211\u8eab\u4e0a\u7684\u53d8\u5316\uff0c\u4f46\u6bcf\u4e00\u6b21\u5979\u90fd\u4f1a\u4e0d\u8bf4\uff0c\u7136\u540e\u5728\u4e00\u4e2a\u4eba\u7684\u65f6\u5019\u5077\u5077\u5730\u843d\u6cea\u3002",
        		"\u4e0d\u77e5\u9053\u4ec0\u4e48\u65f6\u5019\u6211\u5c31\u8981\u8ddf\u7c73\u5a1c\u5206\u522b\u4e86\uff0c\u56e0\u4e3a\u6211\u7684\u7814\u7a76\u5c1a\u4e14\u65e0\u6cd5\u8bc1\u660e\u53d1\u751f\u5728\u6211\u8eab\u4e0a\u7684\u53d8\u5f02\u662f\u4e0d\u4f1a\u4f20\u67d3\u5176\u5b83\u4eba\u7684\uff0c\u867d\u7136\u4e5f\u65e0\u6cd5\u8bc1\u660e\u5c31\u4e00\u5b9a\u4f1a\u4f20\u67d3\u3002\u4f46\u4e3a\u4e86\u5b89\u5168\u8d77\u89c1\uff0c\u6211\u5fc5\u987b\u5728\u7c73\u5a1c\u638c\u63e1\u4e86\u6240\u6709\u5728\u8fd9\u4e2a\u4e16\u754c\u751f\u5b58\u7684\u6280\u5de7\u4e4b\u540e\u679c\u65ad\u5730\u79bb\u5f00\u5979\uff0c\u867d\u7136\u8fd9\u4e48\u505a\u4f1a\u8ba9\u6211\u5fc3\u5982\u5200\u5272\uff0c\u6bd5\u7adf\u8fd9\u4e2a\u5973\u5b69\u513f\u5df2\u4eff\u4f5b\u6211\u4eb2\u751f\u5973\u513f\u4e00\u822c\uff0c\u6210\u4e3a\u6211\u751f\u547d\u91cc\u91cd\u8981\u7684\u4e00\u90e8\u5206\u3002\u4e8e\u662f\u4ece\u6211\u53d1\u751f\u53d8\u5f02\u7684\u90a3\u4e00\u523b\u5f00\u59cb\uff0c\u6211\u5bf9\u7c73\u5a1c\u6709\u4e86\u683c\u5916\u4e25\u683c\u7684\u8981\u6c42\u3002\u7c73\u5a1c\u5e76\u4e0d\u662f\u4e00\u4e2a\u7279\u522b\u806a\u660e\u7684\u5b69\u5b50\uff0c\u5728\u5173\u4e8e\u5143\u7d20\u4e0e\u9b54\u6cd5\u7684\u4fee\u884c\u4e0a\u5979\u5f88\u7b28\u62d9\uff0c\u4f46\u5979\u5374\u4e00\u76f4\u5f88\u52aa\u529b\u3002\u6bcf\u4e00\u6b21\u5f53\u5979\u628a\u88ab\u706b\u7403\u672f\u718f\u9ed1\u7684\u53cc\u624b\u7d27\u7d27\u5730\u80cc\u5728\u8eab\u540e\u7684\u65f6\u5019\uff0c\u4e00\u5fc3\u60f3",
        		"\u6700\u8fd1\u201c\u51c0\u5316\u201d\u5728\u5927\u9646\u5404\u5730\u7684\u884c\u52a8\u8d8a\u53d1\u5730\u6fc0\u70c8\u8ddf\u96be\u4ee5\u63a7\u5236\uff0c\u4ed6\u4eec\u751a\u81f3\u5bf9\u90a3\u4e9b\u8eab\u4f53\u4e0a\u5e76\u6ca1\u6709\u51fa\u73b0\u53d8\u5f02\u7684\u6b63\u5e38\u4eba\u51fa\u624b\uff0c\u539f\u56e0\u53ea\u662f\u51fa\u4e8e\u201c\u6000\u7591\u201d\u3002\u671b\u7740\u8fd9\u4e2a\u6211\u4e00\u624b\u6210\u7acb\u7684\u7ec4\u7ec7\u8d70\u5411\u618e\u6068\u4e0e\u5c60\u6740\u7684\u6df1\u6e0a\uff0c\u6211\u89c9\u5f97\u6211\u5fc5\u987b\u5bf9\u8fd9\u4e00\u5207\u8d1f\u8d23\u3002\u5728\u8ddf\u7c73\u5a1c\u8f97\u8f6c\u65c5\u884c\u7684\u65f6\u5019\uff0c\u9047\u5230\u90a3\u4e9b\u75af\u72c2\u7684\u201c\u51c0\u5316\u201d\u4eea\u5f0f\uff0c\u6211\u90fd\u4f1a\u51fa\u624b\u6551\u4e0b\u90a3\u4e9b\u65e0\u8f9c\u7684\u4eba\uff0c\u4f46\u8fd9\u6700\u7ec8\u66b4\u9732\u4e86\u6211\u7684\u8eab\u4efd\u4e0e\u884c\u8e2a\u3002\u9762\u5bf9\u4ee5\u5f80\u7684\u540c\u4f34\uff0c\u6211\u5f88\u5e73\u9759\u5730\u5bf9\u4ed6\u4eec\u8bf4\u4ed6\u4eec\u662f\u9519\u7684\u3002\u4e00\u5473\u5730\u6d88\u706d\u6b63\u5728\u53d1\u751f\u53d8\u5f02\u7684\u4eba\u4eec\u5e76\u4e0d\u4f1a\u6700\u7ec8\u62ef\u6551\u8fd9\u4e2a\u4e16\u754c\u3002\u56e0\u4e3a\u6d88\u706d\u4e0e\u62ef\u6551\u662f\u610f\u4e49\u5b8c\u5168\u76f8\u53cd\u7684\u4e24\u4e2a\u8bcd\u3002",
        		"\u4e00\u4e2a\u6cd5\u529b\u5f3a\u5927\u7684\u796d\u7940\u6700\u7ec8\u5835\u5728\u4e86\u6211\u8ddf\u7c73\u5a1c\u4e00\u8d77\u65c5\u884c\u7684\u7ec8\u70b9\uff0c\u8ba9\u6211\u6709\u4e9b\u60ca\u8bb6\u7684\u662f\u8fd9\u4e2a\u796d\u7940\u9752\u8272\u7684\u50e7\u888d\u4e0a\u8fd8\u5370\u6709\u201c\u51c0\u5316\u201d\u7684\u6807\u5fd7\u3002\u201c\u96be\u9053\u8fde\u4f60\u4eec\u90fd\u5df2\u7ecf\u8ba4\u540c\u4e8e\u6bc1\u706d\uff1f\u201d\u671b\u7740\u8fd9\u4e9b\u66fe\u7ecf\u4ee5\u6551\u6b7b\u6276\u4f24\u4e3a\u4fe1\u6761\u7684\u795e\u4f7f\u6700\u7ec8\u4e5f\u8d70\u5411\u6bc1\u706d\u7684\u9053\u8def\u6211\u65e0\u6bd4\u7684\u4e0d\u89e3\u3002\u201c\u628a\u2018\u795e\u5973\u2019\u8fd8\u7ed9\u6211\u4eec\uff0c\u6211\u8981\u7528\u5979\u7684\u8840\u62ef\u6551\u4e16\u754c\u3002\u201d\u7136\u540e\u796d\u7940\u53d1\u51fa\u6076\u9b54\u4e00\u822c\u7684\u7b11\u58f0\uff0c\u5f88\u5feb\u4fbf\u6323\u8131\u4e86\u9644\u7740\u5728\u4ed6\u8eab\u4e0a\u6700\u540e\u4e00\u5c42\u4eba\u7c7b\u7684\u4f2a\u88c5\uff0c\u671d\u6211\u4eec\u75af\u72c2\u5730\u51b2\u4e86\u8fc7\u6765\u3002",
        		"\u201c\u8c22\u8c22\u4f60\u6551\u4e86\u6211\u3002\u201d\u671b\u7740\u7c73\u5a1c\u6321\u5728\u6211\u8ddf\u524d\u7684\u90a3\u526f\u5f31\u4e0d\u7981\u98ce\u7684\u8eab\u4f53\uff0c\u6211\u7684\u5185\u5fc3\u6b23\u6170\u4e0e\u6127\u759a\u4e24\u79cd\u611f\u60c5\u4e00\u540c\u6d8c\u4e86\u51fa\u6765\u3002\u8fd9\u8fd8\u662f\u90a3\u4e2a\u4e00\u9047\u5230\u5371\u9669\u4fbf\u4e60\u60ef\u6027\u5730\u8eb2\u5728\u6211\u8eab\u540e\u7684\u5b69\u5b50\u5417\uff1f\u6211\u4f7f\u5c3d\u5168\u529b\u5730\u7ad9\u8d77\u8eab\uff0c\u7ad9\u5728\u7c73\u5a1c\u91ca\u653e\u51fa\u6765\u7684\u4e00\u5c42\u6de1\u84dd\u8272\u4fdd\u62a4\u7f69\u4e4b\u4e2d\u8ba9\u6211\u7684\u5185\u5fc3\u611f\u5230\u4e00\u4e1d\u5b89\u6170\uff0c\u5916\u9762\u662f\u4e00\u4e2a\u7a77\u51f6\u6781\u6076\u7684\u6076\u9b54\uff0c\u5b83\u7684\u529b\u91cf\u8fdc\u8fdc\u5927\u4e8e\u7c73\u5a1c\u80fd\u591f\u5e94\u4ed8\u7684\u7a0b\u5ea6\uff0c\u4f46\u8bf4\u4e0d\u4e0a\u4e3a\u4ec0\u4e48\u6211\u5c31\u662f\u76f8\u4fe1\u5979\uff0c\u76f8\u4fe1\u8fd9\u4e2a\u5b69\u5b50\u6b64\u65f6\u9760\u9b54\u529b\u8425\u9020\u51fa\u7684\u8fd9\u4e2a\u4fdd\u62a4\u7f69\u5e76\u4e0d\u4f1a\u88ab\u8f7b\u6613\u51fb\u7834\u3002\u6211\u7ec8\u4e8e\u610f\u8bc6\u5230\uff0c\u5176\u5b9e\u9884\u8a00\u4e4b\u4e2d\u8fd9\u4e2a\u80fd\u591f\u62ef\u6551\u4e16\u754c\u7684\u5b69\u5b50\u7684\u529b\u91cf\u5e76\u4e0d\u6765\u6e90\u4e8e\u5979\u81ea\u8eab\uff0c\u800c\u662f\u6765\u6e90\u81ea\u4eba\u4eec\u5185\u5fc3\u5bf9\u5979\u7684\u4fe1\u4efb\u3002",
        		"\u201c\u4f60\u8ddf\u6211\u6709\u4f55\u4e0d\u540c\uff1f\u5361\u666e\uff0c\u770b\u770b\u4f60\u81ea\u5df1\uff0c\u4f60\u4e5f\u662f\u4e2a\u6076\u9b54\u3002\u201d\u4ece\u796d\u7940\u90a3\u71c3\u70e7\u7740\u706b\u7130\u7684\u9ab7\u9ac5\u5934\u91cc\u4f20\u51fa\u4e86\u4e00\u58f0\u5c16\u5229\u7684\u8bbd\u523a\u3002\u9762\u5bf9\u88ab\u51fb\u660f\u8fc7\u53bb\u7684\u7c73\u5a1c\uff0c\u6211\u7684\u5185\u5fc3\u6012\u706b\u4e2d\u70e7\uff0c\u6211\u91ca\u653e\u4e86\u81ea\u5df1\u8840\u6db2\u4e2d\u5168\u90e8\u7684\u5143\u7d20\u529b\u91cf\uff0c\u8fd9\u8ba9\u6211\u7684\u9b54\u5316\u8fc5\u901f\u7684\u53d1\u751f\uff0c\u6211\u4e5f\u53d8\u6210\u4e86\u4e00\u4e2a\u5f7b\u5934\u5f7b\u5c3e\u7684\u602a\u7269\u3002\u201c\u7c73\u5a1c\uff0c\u5e0c\u671b\u4f60\u4e0d\u4f1a\u8bb0\u4f4f\u8fd9\u4e2a\u6837\u5b50\u7684\u6211\u3002\u201d\u6211\u5728\u5185\u5fc3\u5f53\u4e2d\u5bf9\u5012\u5728\u5730\u4e0a\u7684\u7c73\u5a1c\u8bf4\u5b8c\u6700\u540e\u4e00\u53e5\u8bdd\uff0c\u4e49\u65e0\u53cd\u987e\u5730\u671d\u7740\u796d\u7940\u51b2\u4e86\u8fc7\u53bb\u3002\u5728\u6211\u4eec\u7684\u8eab\u4e0a\u4e00\u540c\u53d1\u751f\u4e86\u96be\u4ee5\u60f3\u8c61\u7684\u7206\u70b8\uff0c\u5728\u6211\u5c1a\u4e14\u76ee\u6240\u80fd\u89c6\u7684\u65f6\u5019\uff0c\u6211\u770b\u5230\u4e86\u5927\u5730\u7684\u8fb9\u7f18\u4e00\u53cc\u5c3d\u529b\u4f38\u5411\u6211\u7684\u624b\uff0c\u4e0e\u4e00\u53cc\u5f77\u5fa8\u800c\u6e05\u6f88\u7684\u773c\u775b\u3002"
        };
        shopMessages = new String[]{
        		 "\u6d88\u8d39\u9053\u5177\uff0c\u83b7\u5f97\u4e09\u500d\u7ecf\u9a8c\uff0c \u6bcf\u4e2a\u6301\u7eed\u534a\u4e2a\u5c0f\u65f6 \uff0c\u9000\u51fa\u6e38\u620f\u7acb\u523b\u5931\u6548\u3002",
                 "\u6d88\u8d39\u9053\u5177\uff0c\u83b7\u5f97\u516d\u500d\u7ecf\u9a8c\uff0c \u6bcf\u4e2a\u6301\u7eed\u534a\u4e2a\u5c0f\u65f6 \uff0c\u9000\u51fa\u6e38\u620f\u7acb\u523b\u5931\u6548\u3002",
                 "\u5305\u62ec3\u4e2a\u5c0f\u751f\u547d\u836f\u5242\uff0c2\u4e2a\u4e2d\u751f\u547d\u836f\u5242\uff0c3\u4e2a\u5c0f\u9b54\u6cd5\u836f\u5242\uff0c2\u4e2a\u4e2d\u9b54\u6cd5\u836f\u5242\uff0c1\u4e2a\u7ecf\u9a8cx3\uff0c1000\u91d1\u5e01\u3002\u53ea\u9650\u8d60\u9001\u4e00\u6b21\uff0c\u8d60\u9001\u540e\u6d88\u5931",
                 "\u73b0\u5728\u4f60\u53ef\u4ee5\u968f\u65f6\u8fdb\u5165\u5546\u5e97\u6765\u8d2d\u4e70\u4f60\u6240\u9700\u8981\u7684\u9053\u5177\u548c\u88c5\u5907\u4e86.",
                 "\u6fc0\u6d3b\u968f\u8eab\u5546\u5e97\u60a8\u53ef\u4ee5\u968f\u65f6\u8d2d\u4e70\u4f60\u6240\u9700\u8981\u7684\u9053\u5177\u548c\u88c5\u5907.",
                 "\u523010\u7ea7\u65f6\u9700\u8981\u6fc0\u6d3b\u540e\uff0c\u624d\u53ef\u4ee5\u7ee7\u7eed\u5347\u7ea7.",
                 "\u8d2d\u4e70\u88c5\u5907\uff1a",
                 "\u53d1\u9001\u6210\u529f",
                 "\u83b7\u5f97\u6781\u54c1\u88c5\u5907\uff1a",
                 "\u611f\u8c22\u652f\u6301,",
                 "\u795d\u4f60\u6e38\u620f\u6109\u5feb.",
                 "\u53d1\u9001\u5931\u8d25",
                 "\u8bf7\u7a0d\u540e\u518d\u8bd5",
                 "\u8fde\u63a5\u4e2d..."
        };
        rewardTexts = new String[][] {
        	        // row 0: purchase descriptions
        	        {
        	               "\u8bf7\u6fc0\u6d3b\u6e38\u620f\u6765\u4e00\u51fbKO\u725b\u5934\u4eba\uff01\u6fc0\u6d3b\u540e\u73a9\u5bb6\u5c06\u9762\u5bf9\u534e\u4e3d\u7684BOSS\u7ec8\u7ed3\u6280\u5e76\u4e14\u5c06\u83b7\u5f97\u5b8c\u6574\u7684\u6e38\u620f\u4f53\u9a8c,\u540c\u65f6\u9644\u9001\u6fc0\u6d3b\u793c\u5305.",
        	               "\u83b7\u8d60\u540e\u81ea\u52a8\u4f7f\u7528\u3002\u6709\u6548\u65f6\u95f430\u5206\u949f\uff0c\u9000\u51fa\u6e38\u620f\u540e\u5931\u6548\u3002\u4f53\u9a8c\u8d85\u901f\u7684\u5347\u7ea7\u5feb\u611f\uff01",
        	               "\u83b7\u8d60\u540e\u81ea\u52a8\u4f7f\u7528\u3002\u6709\u6548\u65f6\u95f430\u5206\u949f\uff0c\u9000\u51fa\u6e38\u620f\u540e\u5931\u6548\u3002\u4f53\u9a8c\u8d85\u901f\u7684\u5347\u7ea7\u5feb\u611f\uff01",
        	               "\u5305\u62ec\u5927\u91cf\u7684\u836f\u5242,1\u4e2a\u7ecf\u9a8cx3,\u4ee5\u53ca1000\u91d1\u5e01\u3002\u8d85\u503c\u5927\u793c\uff0c\u53ea\u9650\u8d60\u9001\u4e00\u6b21",
        	               "\u60f3\u4eab\u53d7\u968f\u8eab\u5546\u5e97\u7684\u4fbf\u6377\u4e48\uff1f\u6fc0\u6d3b\u968f\u8eab\u5546\u5e97\u60a8\u53ef\u4ee5\u968f\u65f6\u8d2d\u4e70\u9053\u5177\u88c5\u5907\u3002",
        	               "\u60a8\u5df2\u7ecf\u8fbe\u5230\u9650\u5b9a\u7684\u6700\u9ad8\u7b49\u7ea7,\u53d1\u9001\u77ed\u4fe1\u53ef\u7acb\u523b\u7a81\u7834\u7b49\u7ea7\u9650\u5b9a,\u4f53\u9a8c\u65e0\u9650\u5347\u7ea7\u7684\u4e50\u8da3\u3002\u5982\u679c\u5f53\u524d\u4e0d\u6fc0\u6d3b,\u90a3\u4e48\u53ef\u4ee5\u4ee5\u540e\u5728VIP\u5546\u5e97\u4e2d\u968f\u65f6\u6fc0\u6d3b\u3002",
        	               "\u53d1\u9001\u77ed\u4fe1\u53ef\u7acb\u523b\u7a81\u7834\u7b49\u7ea7\u9650\u5b9a,\u4f53\u9a8c\u65e0\u9650\u5347\u7ea7\u7684\u4e50\u8da3\u3002",
        	               " \u91d1\u5e01\u4e0d\u8db3,\u53d1\u77ed\u4fe1\u7acb\u523b\u83b7\u5f972000\u91d1\u5e01\uff01",
        	               "\u53d1\u9001\u77ed\u4fe1\u6fc0\u6d3b\u5c11\u5973\u7684\u6cbb\u6108\u80fd\u529b,\u4e00\u52b3\u6c38\u9038,\u9760\u8fd1\u81ea\u52a8\u6062\u590d\u751f\u547d\u503c\u548c\u9b54\u6cd5\u503c\uff01",
        	               "\u53ea\u9700\u53d1\u9001\u77ed\u4fe1\u5c31\u53ef\u539f\u5730\u590d\u6d3b\u4e14\u7b49\u7ea7+2  ",
        	               "\u6fc0\u6d3b\u6e38\u620f\u5c06\u83b7\u5f97\u5b8c\u6574\u7684\u6e38\u620f\u4f53\u9a8c.",
        	               "",
        	               ""
        	        },
        	        // row 1: reward success messages
        	        {
        	               "\u8d60\u9001:",
        	               "2\u4e2a\u5c0f\u751f\u547d\u836f\u5242",
        	               "2\u4e2a\u5c0f\u9b54\u6cd5\u836f\u5242",
        	               "",
        	               "\u606d\u559c",
        	               "\u6bcf\u6740\u4e00\u4e2a\u602a",
        	               "\u5c06\u83b7\u5f973\u500d\u7ecf\u9a8c",
        	               "\u6709\u6548\u65f6\u95f430\u5206\u949f",
        	               "\u606d\u559c",
        	               "\u6bcf\u6740\u4e00\u4e2a\u602a",
        	               "\u5c06\u83b7\u5f976\u500d\u7ecf\u9a8c",
        	               "\u6709\u6548\u65f6\u95f430\u5206\u949f",
        	               "\u83b7\u5f97",
        	               "\u5927\u91cf\u7684\u836f\u5242",
        	               "1\u4e2a\u7ecf\u9a8cx3",
        	               "\u4ee5\u53ca1000\u91d1\u5e01",
        	               "\u606d\u559c",
        	               "\u5df2\u6fc0\u6d3b\u968f\u8eab\u5546\u5e97",
        	               "\u60a8\u53ef\u4ee5\u968f\u65f6\u8d2d\u4e70",
        	               "\u9053\u5177\u88c5\u5907",
        	               "\u606d\u559c",
        	               "\u5df2\u7a81\u7834\u7b49\u7ea7\u9650\u5b9a",
        	               "\u5c3d\u60c5\u7684\u6765\u4eab\u53d7\u65e0\u9650",
        	               "\u5347\u7ea7\u7684\u4e50\u8da3\u5427",
        	               "", "", "", "",
        	               "\u606d\u559c",
        	               "",
        	               "\u5df2\u83b7\u5f972000\u91d1\u5e01.",
        	               "",
        	               "\u606d\u559c",
        	               "\u5df2\u6fc0\u6d3b\u5c11\u5973\u7684\u6cbb\u6108\u80fd\u529b",
        	               "\u6bcf\u6b21\u63a5\u89e6\u5973\u4e3b\u89d2\u65f6,",
        	               "\u81ea\u52a8\u6062\u590d\u751f\u547d\u548c\u9b54\u6cd5.",
        	               "\u606d\u559c",
        	               "\u539f\u5730\u590d\u6d3b",
        	               "\u5e76\u4e14\u7b49\u7ea7\u52a02",
        	               "",
        	               "\u606d\u559c",
        	               "",
        	               "\u5df2\u83b7\u5f97\u5b8c\u6574\u7684\u6e38\u620f\u4f53\u9a8c,",
        	               "", "", "", "", "",
        	               "\u606d\u559c",
        	               "\u539f\u5730\u590d\u6d3b",
        	               "\u5e76\u4e14\u7b49\u7ea7\u52a03",
        	               "\u83b7\u5f975\u5206\u949f\u65e0\u654c\u65f6\u95f4"
        	        }
        };
        itemDescriptions = new String[]{
                "\u53ef\u4ee5\u6062\u590d\u5c11\u91cf\u751f\u547d\u503c",        // small life potion
                "\u53ef\u4ee5\u6062\u590d\u9002\u91cf\u751f\u547d\u503c",        // medium life potion
                "\u53ef\u4ee5\u6062\u590d\u5927\u91cf\u751f\u547d\u503c",        // large life potion
                "\u5b8c\u5168\u6062\u590d\u751f\u547d\u503c",        // full life
                "...",
                "\u53ef\u4ee5\u6062\u590d\u5c11\u91cf\u9b54\u6cd5\u503c",        // small magic potion
                "\u53ef\u4ee5\u6062\u590d\u9002\u91cf\u9b54\u6cd5\u503c",        // medium magic potion
                "\u53ef\u4ee5\u6062\u590d\u5927\u91cf\u9b54\u6cd5\u503c",        // large magic potion
                "\u5b8c\u5168\u6062\u590d\u9b54\u6cd5\u503c",        // full magic
                "...",
                "...",
                "...",
                "...",
                "",
                "",
                "...",
                "\u653b\u51fb\u529b5\u3002\u7814\u7a76\u9662\u7684\u7814\u7a76\u54c1",  // trial item
                "\u653b\u51fb\u529b10\u3002\u5200\u8eab\u5e73\u5eb8\u6734\u5b9e\u7684\u521d\u7ea7\u6b66\u5668",  // plain starter weapon
                "\u653b\u51fb\u529b18\u3002\u5200\u5203\u4e2d\u6563\u53d1\u7740\u9738\u6c14\u7684\u5c60\u9f99\u5229\u5668",  // dragon-slaying blade
                "\u653b\u51fb\u529b35\u3002\u4e0a\u53e4\u79cd\u65cf\u7684\u795e\u5668\uff0c\u5200\u5203\u7adf\u7136\u53ef\u4ee5\u950b\u5229\u5230\u5207\u65ad\u5f71\u5b50",  // broken shadow
                "", "", "", "", "", "", "", "", "", "", "", "",
                "\u9632\u5fa1\u529b2\u3002\u67d4\u97e7\u8f7b\u4fbf\u662f\u9501\u7532\u7684\u4f18\u52bf",  // chain mail
                "\u9632\u5fa1\u529b5\u3002\u7ed3\u5b9e\u7684\u91d1\u5c5e\u6253\u9020\u6210\u7684\u80f8\u7532\uff0c\u4f18\u79c0\u7684\u521d\u7ea7\u9632\u5177",  // chest armor
                "\u9632\u5fa1\u529b7\u3002\u539a\u91cd\u7684\u677f\u7532\u53ef\u4ee5\u62b5\u6321\u5404\u79cd\u653b\u51fb",  // plate armor
                "\u9632\u5fa1\u529b10\u3002\u5305\u88f9\u7740\u5168\u8eab\u7684\u9ad8\u7ea7\u62a4\u7532\uff0c\u5374\u5e76\u4e0d\u7b28\u91cd",  // full-body armor
                "\u9632\u5fa1\u529b15\u3002\u4f20\u8bf4\u6b64\u76d4\u7532\u5728\u9ed1\u591c\u53ef\u4ee5\u95ea\u8000\u6708\u4eae\u7684\u5149\u8292",  // moonlit armor
                "\u9632\u5fa1\u529b2\u3002\u4e0d\u77e5\u4ec0\u4e48\u52a8\u7269\u76ae\u505a\u7684\u5934\u76d4\uff0c\u7ecf\u8fc7\u6253\u78e8\u4e0a\u8272\u770b\u8d77\u6765\u50cf\u91d1\u5c5e\u4e00\u6837",  // leather helm
                "\u9632\u5fa1\u529b3\u3002\u897f\u65b9\u9a91\u58eb\u7684\u6807\u51c6\u5934\u76d4",  // standard knight helm
                "\u9632\u5fa1\u529b6\u3002\u897f\u65b9\u9a91\u58eb\u7684\u9ad8\u7ea7\u5934\u76d4",  // advanced knight helm
                "\u9632\u5fa1\u529b8\u3002\u6c34\u4e4b\u7cbe\u7075\u7684\u5934\u76d4\uff0c\u6234\u4e0a\u5b83\u4f60\u751a\u81f3\u53ef\u4ee5\u5728\u6c34\u4e0b\u547c\u5438",  // water-spirit helm
                "\u9632\u5fa1\u529b10\u3002\u56db\u79cd\u5143\u7d20\u7cbe\u70bc\u800c\u6210\uff0c\u5177\u6709\u7740\u592a\u9633\u822c\u7684\u5149\u8292",  // sun helm
                "\u9053\u5177",      // item
                "\u9053\u5177",      // item
                "\u9053\u5177",      // item
                "\u6fc0\u6d3b\u6b66\u5668\u4e2d\u7684\u5143\u7d20\u6f5c\u80fd"  // elemental potential
        };

        // --- Read the encrypted resource ---
        Object placeholder = null;
        byte[] buffer = new byte[2574];
        try {
            // "".getClass() is String.class, and the name starts with "/", so the lookup is
            // absolute from the jar root rather than relative to a package.
            InputStream is = "".getClass().getResourceAsStream("/_bb");
            // A missing resource throws (getResourceAsStream returns null, then read is called on
            // it) and the empty catch swallows it. data then stays all zero, its first byte is not
            // 2, and decryptData rejects it, so loadResources ends the MIDlet.
            is.read(data);
            is.close();
        } catch (Exception e) {
        }
    }

    /**
     * Leaves midlet, frameDelay and the resources unset and does not make the canvas current; only
     * the MIDlet constructor prepares the splash.
     */
    public GameCanvas() {
    }

    /**
     * RC4 key scheduling: fills the state with 0 to 255, then swaps entries in an order driven by
     * the key bytes. Here the key is always the 20-byte SHA-1 digest. A zero-length key would make
     * i % key.length throw ArithmeticException.
     */
    private void rc4Init(byte[] key) {
        int i;
        for (i = 0; i < 256; i++)
            rc4State[i] = (byte) i;
        int j = 0;
        for (i = 0; i < 256; i++) {
            // The state and key bytes are signed Java bytes, but & 0xFF reduces the sum modulo
            // 256, so j lands on the same index as with unsigned arithmetic; for example, a state
            // byte of -1 (0xFF) adds the same as 255 would.
            j = (j + rc4State[i] + key[i % key.length]) & 0xFF;
            byte t = rc4State[i];
            rc4State[i] = rc4State[j];
            rc4State[j] = t;
        }
        // Resetting the stream counters makes the next rc4Crypt start at the beginning of the
        // keystream.
        rc4I = 0;
        rc4J = 0;
    }

    /**
     * Folds the string's default-encoding bytes from last to first into an int, starting at 147
     * and multiplying by 147 before each XOR. For the one-byte string "A" (65): 147 × 147 = 21609,
     * or 0x5469, and 0x5469 ^ 0x41 = 0x5428 = 21544. Overflow simply wraps. Bytes above 127 are
     * negative and sign-extend, so they flip the high bits too. An empty string returns 147.
     */
    private static final int hashString(String s) {
        byte[] b = s.getBytes();
        int h = 147;
        try {
            int i = b.length;
            // Multiplication binds tighter than ^, so each step is (h * 147) ^ byte.
            while (i > 0)
                h = h * 147 ^ b[--i];
            return h;
        } catch (Exception e) {
            return h;
        }
    }

    /**
     * Returns 0 until the splash has ended, so timing code that calls it early sees a frozen
     * clock.
     */
    public static long nowMillis() {
        return startedFlag >= 1 ? System.currentTimeMillis() : 0L;
    }

    /**
     * Resource lookup that works only after the splash ends, returning null before then. With a
     * class, the name is resolved the way Class.getResourceAsStream resolves it for that class.
     */
    public static InputStream openResource(Class cls, String name) {
        if (startedFlag >= 1) {
            if (cls != null)
                return cls.getResourceAsStream(name);
            // Without a class, String.class would resolve a relative name against its own package,
            // so a leading slash is added to make the lookup start at the jar root.
            if (!name.startsWith("/"))
                name = new StringBuffer().append("/").append(name).toString();
            return "".getClass().getResourceAsStream(name);
        }
        return null;
    }

    // Subtracts 1 from each char and XORs it with the char's index
    private String decodeString(String s) {
        // Used both on the two key strings in loadEncryptedData and on each decodedStrings slot in
        // paint. For a made-up "BB", index 0 gives 'A' ^ 0 = 'A' and index 1 gives 'A' ^ 1 = '@'.
        // Applying it twice does not give back the input.
        char[] chars = new char[s.length()];
        s.getChars(0, s.length(), chars, 0);
        // The XOR mask starts at 0 and rises by one per character, so it equals the character's
        // index.
        int shift = (char) 0;
        for (int i = 0; i < chars.length; i++)
            chars[i] = (char) ((chars[i] - 1) ^ shift++);
        return new String(chars);
    }

    /**
     * RC4 keystream step: advances the saved i and j, swaps two state entries and XORs the input
     * byte with the selected keystream byte. Encryption and decryption are the same operation.
     * rc4Init must have run first, and in and out may be the same array.
     */
    private void rc4Crypt(byte[] in, int inOff, byte[] out, int outOff, int len) {
        int i = rc4I;
        int j = rc4J;
        for (int k = 0; k < len; k++) {
            i = (i + 1) & 0xFF;
            j = (j + rc4State[i]) & 0xFF;
            byte t = rc4State[i];
            rc4State[i] = rc4State[j];
            rc4State[j] = t;
            // The two signed state bytes are summed and masked with & 0xFF so the index wraps into
            // 0 to 255, just as in the key schedule.
            out[outOff + k] = (byte) (in[inOff + k] ^ rc4State[(rc4State[i] + rc4State[j]) & 0xFF]);
        }
        rc4I = i;
        rc4J = j;
    }

    // ==== SHA-1 ====

    private final void sha1Init() {
        // Loads the standard SHA-1 initial chaining values and clears the counters. It must be
        // called before each new hash, since sha1Finish drops the buffers.
        sha1A = 0x67452301;
        sha1B = 0xEFCDAB89;
        sha1C = 0x98BADCFE;
        sha1D = 0x10325476;
        sha1E = 0;
        byteCount = 0L;
        bufferLength = 0;
        // This is the value sha1E actually starts from; it replaces the 0 assigned above.
        sha1E = -1009589776; // 0xC3D2E1F0
        // New buffers on every init let one instance hash twice in a row, as decryptData does.
        blockBuffer = new byte[64];
        schedule = new int[80];
    }

    /**
     * Stores val big-endian: most significant byte first, at dst[off].
     */
    private static void writeInt(byte[] dst, int off, int val) {
        dst[off] = (byte) (val >>> 24);
        dst[off + 1] = (byte) (val >>> 16);
        dst[off + 2] = (byte) (val >>> 8);
        dst[off + 3] = (byte) val;
    }

    /**
     * SHA-1 compression of one 64-byte block starting at offset. It expands 16 big-endian words to
     * 80, runs four 20-step rounds, adds the result into the chaining variables and counts 512
     * more bits. Callers must supply a full 64 bytes.
     */
    private void sha1Block(byte[] data, int offset) {
        int t;
        int[] w = schedule;
        for (t = 0; t < 16; t++) {
            // The top byte needs no & 0xFF: shifting left by 24 pushes any sign-extension bits out
            // of the int.
            w[t] = data[offset] << 24
                    | (data[offset + 1] & 0xFF) << 16
                    | (data[offset + 2] & 0xFF) << 8
                    | (data[offset + 3] & 0xFF);
            offset += 4;
        }
        // Message expansion: each new word is the XOR of four earlier words rotated left by one
        // bit.
        for (t = 16; t < 80; t++) {
            int v = w[t - 3] ^ w[t - 8] ^ w[t - 14] ^ w[t - 16];
            w[t] = v << 1 | v >>> 31;
        }
        int a = sha1A, b = sha1B, c = sha1C, d = sha1D, e = sha1E;
        // Steps 0 to 19 use the choose function, which takes c's bits where b is 1 and d's bits
        // where b is 0.
        for (t = 0; t < 20; t++) {
            int tmp = (a << 5 | a >>> 27) + (b & c | ~b & d) + e + w[t] + 0x5A827999;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = tmp;
        }
        // Steps 20 to 39 use parity, the XOR of b, c and d.
        for (; t < 40; t++) {
            int tmp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + w[t] + 0x6ED9EBA1;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = tmp;
        }
        // Steps 40 to 59 use majority, and the constant is SHA-1's third round constant written as
        // a signed int.
        for (; t < 60; t++) {
            int tmp = (a << 5 | a >>> 27) + (b & c | b & d | c & d) + e + w[t] + -1894007588;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = tmp;
        }
        // Steps 60 to 79 return to parity, with SHA-1's fourth round constant written as a signed
        // int.
        for (; t < 80; t++) {
            int tmp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + w[t] + -899497514;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = tmp;
        }
        // Adding the block result into the chaining variables (Davies–Meyer feed-forward) is what
        // carries each block into the next.
        sha1A += a;
        sha1B += b;
        sha1C += c;
        sha1D += d;
        sha1E += e;
        byteCount += 512L;
    }

    /**
     * Pads and closes the hash, then writes the 20-byte big-endian digest at out[outOff]. For a
     * 23-byte message: pos = 23 and bits = 184. 0x80 goes at byte 23, bytes 24 to 55 are zeroed,
     * 184 is written at bytes 56 to 63, and one block is compressed. Once a hash is finished, it
     * must be re-initialised before more data is added.
     */
    private final void sha1Finish(byte[] out, int outOff) {
        // After the first finish blockBuffer is null, so a second call skips padding and just
        // writes the same digest again.
        if (blockBuffer != null) {
            int pos = bufferLength;
            // Total message length in bits: bits from full blocks plus eight per buffered byte.
            long bits = byteCount + (pos << 3);
            // Byte.MIN_VALUE is 0x80, the single 1 bit that starts SHA-1 padding.
            blockBuffer[pos++] = Byte.MIN_VALUE;
            // If the 0x80 leaves no room for the 8-byte length field (past byte 56), this block is
            // zero-filled and compressed, and the length goes into an extra all-padding block.
            if (pos > 56) {
                while (pos < 64)
                    blockBuffer[pos++] = 0;
                sha1Block(blockBuffer, 0);
                pos = 0;
            }
            while (pos < 56)
                blockBuffer[pos++] = 0;
            // The 64-bit bit count is stored big-endian, with the high word at bytes 56 to 59 and
            // the low word at bytes 60 to 63.
            writeInt(blockBuffer, 56, (int) (bits >> 32));
            writeInt(blockBuffer, 60, (int) bits);
            sha1Block(blockBuffer, 0);
            // Dropping the buffers marks the hash as finished and frees them; sha1Update after
            // this point would fail on the null buffer.
            blockBuffer = null;
            schedule = null;
        }
        writeInt(out, outOff, sha1A);
        writeInt(out, outOff + 4, sha1B);
        writeInt(out, outOff + 8, sha1C);
        writeInt(out, outOff + 12, sha1D);
        writeInt(out, outOff + 16, sha1E);
    }

    /**
     * Allocates a new 20-byte array and finishes the current hash into it.
     */
    private final byte[] sha1Digest() {
        byte[] result = new byte[20];
        sha1Finish(result, 0);
        return result;
    }

    /**
     * Feeds bytes into the running hash. It first tops up a partly filled block, then compresses
     * whole 64-byte blocks straight from data, then buffers the tail. Example from decryptData's
     * check: after 8 header bytes, 2546 more bytes arrive. 56 bytes complete the first block, 38
     * blocks (2432 bytes) go straight through, and 58 bytes stay buffered.
     */
    private final void sha1Update(byte[] data, int offset, int length) {
        if (bufferLength > 0) {
            int n = 64 - bufferLength;
            // If the new data cannot fill the block, nothing is compressed here: length is below
            // 64, so the loop is skipped and the bytes are simply appended at bufferLength.
            if (length >= n) {
                System.arraycopy(data, offset, blockBuffer, bufferLength, n);
                sha1Block(blockBuffer, 0);
                bufferLength = 0;
                offset += n;
                length -= n;
            }
        }
        // Full blocks are compressed in place from the caller's array, without copying through
        // blockBuffer.
        while (length >= 64) {
            sha1Block(data, offset);
            offset += 64;
            length -= 64;
        }
        // At most 63 bytes reach this copy, and bufferLength is 0 whenever a full block was just
        // compressed, so the copy fits in the 64-byte buffer.
        System.arraycopy(data, offset, blockBuffer, bufferLength, length);
        bufferLength += length;
    }

    // ---- MIDP game lifecycle ----
    public static Displayable getCurrentDisplayable() {
        // Returns null if nothing is current on the display, and also while the splash is still
        // running; otherwise it returns the current Displayable.
        return Display.getDisplay(midlet).getCurrent() == null ? null :
                startedFlag < 1 ? null : Display.getDisplay(midlet).getCurrent();
    }

    /**
     * Called once, when run leaves its loop. That single step from 0 to 1 enables every accessor
     * that tests startedFlag >= 1.
     */
    private void incrementStarted() {
        startedFlag++;
    }

    // ==== Data decryption ====
    // Format: [marker][7-byte salt], then RC4-encrypted: [4-byte length][4-byte 0xFFFFFFFF][content][20-byte SHA1]

    /**
     * 读取4字节big-endian整数。
     */
    private static int readInt(byte[] data, int offset) {
        // Big-endian read; each byte is masked so a negative byte does not sign-extend into the
        // higher bytes.
        return (data[offset] & 0xFF) << 24 | (data[offset + 1] & 0xFF) << 16 | (data[offset + 2] & 0xFF) << 8 | (data[offset + 3] & 0xFF);
    }

    /**
     * Unpacks the resource: a marker byte and 7 salt bytes, then RC4 ciphertext holding a 4-byte
     * length, a 4-byte -1 flag, the content, and a 20-byte SHA-1. With dataLen 2574, the plaintext
     * is 2566 bytes, the hash covers 8 + 2546 bytes, the stored hash sits at
     * decrypted[2546..2565], and 2538 content bytes are copied from decrypted[8]. Any mismatch
     * throws IllegalArgumentException.
     */
    private byte[] decryptData(byte[] key, byte[] rawData) {
        int dataLen = rawData.length;

        // Validate header
        if (dataLen < 36 || rawData[0] != headerMarker)
            throw new IllegalArgumentException();

        // Build RC4 key: SHA1(salt[1:8] + key)
        // salt = bytes[1:8] (7 bytes between header and RC4 data)
        sha1Init();
        // The RC4 key is SHA-1 of the 7 salt bytes followed by the caller's key, so a different
        // salt gives a different keystream for the same key.
        sha1Update(rawData, 1, 7);
        sha1Update(key, 0, key.length);
        rc4Init(sha1Digest());

        // Decrypt RC4 content (skip first 8 bytes = marker and salt)
        byte[] decrypted = new byte[dataLen - 8];
        rc4Crypt(rawData, 8, decrypted, 0, dataLen - 8);

        // Verify SHA1(rawData[0:8] + decrypted[0:len-28])
        sha1Init();
        sha1Update(rawData, 0, 8);
        sha1Update(decrypted, 0, dataLen - 28);
        byte[] computedHash = sha1Digest();
        // Every one of the 20 bytes must match; the first difference rejects the whole resource.
        for (int i = 0; i < 20; i++)
            if (computedHash[i] != decrypted[dataLen - 28 + i])
                throw new IllegalArgumentException();

        // len0 = readInt(decrypted, 0), len1 = readInt(decrypted, 4)
        int len0 = readInt(decrypted, 0);
        int len1 = readInt(decrypted, 4);

        byte[] result = new byte[len0];
        // Only a flag of -1 is accepted; any other value rejects the data even though the hash
        // matched.
        if (len1 == -1)  // 0xFFFFFFFF
            System.arraycopy(decrypted, 8, result, 0, dataLen - 36);
        else
            throw new IllegalArgumentException();
        return result;
    }

    /**
     * Builds the 16-byte key from the first 8 encoded bytes of each of two decodeString results,
     * then decrypts data. Any exception, including a decoded string shorter than 8 bytes, comes
     * back as null instead of being thrown.
     */
    private byte[] loadEncryptedData() {
        try {
            byte[] key = new byte[16];
            System.arraycopy(decodeString("76a8=4h6").getBytes(), 0, key, 0, 8);
            System.arraycopy(decodeString("d4h81>8f").getBytes(), 0, key, 8, 8);
            // Decrypts the static data buffer, so this must run before loadResources clears it.
            return decryptData(key, data);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Turns the decrypted plaintext into the twenty numeric strings and the splash image. If
     * decryption failed, data is null, data[offset] throws, and the catch ends the MIDlet, so a
     * bad resource stops the application before the splash.
     */
    private void loadResources() {
        try {
            data = loadEncryptedData();

            // Parse string table: 20 strings, 4-byte big-endian int each
            int offset = 0;
            // Each 4-byte big-endian int becomes its decimal text; for example, bytes 00 00 01 00
            // give "256" and FF FF FF FF gives "-1". These strings are later rewritten by paint
            // through decodeString.
            for (int i = 0; i < decodedStrings.length; i++) {
                decodedStrings[i] = new StringBuffer().append("")
                        .append((data[offset] & 0xFF) << 24 |
                                (data[offset + 1] & 0xFF) << 16 |
                                (data[offset + 2] & 0xFF) << 8 |
                                (data[offset + 3] & 0xFF)).toString();
                offset += 4;
            }

            // Remaining bytes after 80 = splash image data
            splashImage = Image.createImage(data, 80, data.length - 80);
            // The plaintext is released once parsed; from here on, data holds null.
            data = null;
            // Image.createImage throws on undecodable data, which the catch below also turns into
            // notifyDestroyed, so this null test covers only a null return.
            if (splashImage == null)
            	midlet.notifyDestroyed();
        } catch (Exception e) {
            // Clearing data and destroying the MIDlet makes every failure path end the same way.
            data = null;
            midlet.notifyDestroyed();
        }
    }


    // ==== Outline text rendering (black border + white fill) ====

    private static final void DrawEffect(Graphics g, String s, int x, int y) {
        g.setColor(0);
        // Anchor 20 is Graphics.TOP | Graphics.LEFT, so x and y are the top-left corner of the
        // text.
        g.drawString(s, x, y - 1, 20);
        g.drawString(s, x - 1, y, 20);
        g.drawString(s, x + 1, y, 20);
        g.drawString(s, x, y + 1, 20);
        g.setColor(16777215);
        // 16777215 is 0xFFFFFF, white.
        g.drawString(s, x, y, 20);
    }

    // ==== Game start ====

    public void startGame() throws Exception {
        ((CMidlet) midlet).init();
        ((CMidlet) midlet).resume();
    }

    /**
     * Runs once per splash frame on the splash thread, before the repaint; per-frame logic placed
     * here shares that thread with paint.
     */
    private void update() {
    }

    // ==== Constructor / Lifecycle ====

    public GameCanvas(MIDlet app) {
        // The setup order matters: the timing values and midlet must be set before loadResources,
        // which may call midlet.notifyDestroyed, and the canvas is made current only after the
        // splash image is ready.
        frameDelay = 64;
        totalDuration = 2048L;
        elapsedMillis = 0L;
        midlet = app;
        loadResources();
        // Full-screen mode lets getWidth and getHeight in paint cover the whole display when
        // centring the splash.
        setFullScreenMode(true);
        // Becoming current is what makes isShown true, which run needs before it counts any
        // frames.
        Display.getDisplay(midlet).setCurrent(this);
    }

    /**
     * Splash loop: while counted time stays under totalDuration, each shown frame updates,
     * repaints, forces the paint with serviceRepaints, and then sleeps out what is left of 64 ms.
     * After 32 shown frames elapsedMillis reaches 2048; the loop then raises startedFlag and
     * starts the game.
     */
    public void run() {
        while (elapsedMillis < totalDuration) {
            // Frames are counted only while the canvas is shown, so time spent with another
            // Displayable on screen does not shorten the splash.
            if (isShown()) {
                long t0 = System.currentTimeMillis();
                update();
                repaint();
                // serviceRepaints blocks until paint has run, so each counted frame really decodes
                // one string; without it, repaints could merge and fewer than 20 strings might be
                // decoded before the flag rises.
                serviceRepaints();
                int dt = (int) (System.currentTimeMillis() - t0);
                // A frame finishing in 10 ms sleeps 54 ms. A frame taking 64 ms or more does not
                // sleep, yet both branches still add exactly 64, so elapsedMillis counts frames,
                // not real time.
                if (dt < frameDelay) {
                    try {
                        Thread.sleep(frameDelay - dt);
                    } catch (Exception _ex) {
                    }
                    elapsedMillis += frameDelay;
                } else {
                    elapsedMillis += frameDelay;
                }
            }
        }
        // Raising the flag here ends paint's splash branch and unlocks the gated accessors before
        // startGame hands control to the MIDlet.
        incrementStarted();
        try {
            // Exceptions from the MIDlet's init or resume are swallowed, and the splash thread
            // then ends.
            startGame();
        } catch (Exception _ex) {
        }
    }

    /**
     * Starts run on a new thread so the splash timing never blocks the thread that called it; call
     * this only after the MIDlet constructor has loaded resources.
     */
    public void startSplash() {
        new Thread(this).start();
    }

    // ==== Rendering ====

    public void paint(Graphics g) {
        // Once startedFlag is 1, paint draws nothing at all; all of its drawing happens during the
        // splash.
        if (startedFlag < 1) {
            if (decodeCursor < 20) {
                // Decodes one slot per paint, so the twenty slots are ready after twenty painted
                // frames, well within the 32 frames run counts.
                decodedStrings[decodeCursor] = decodeString(decodedStrings[decodeCursor]);
                decodeCursor++;
            }
            // Clears the whole screen to black before the image, so areas the splash image does
            // not cover stay black.
            g.setColor(0);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(0xFFFFFF);
            // Anchor 3 is Graphics.HCENTER | Graphics.VCENTER, so the image's centre is placed at
            // the centre of the screen.
            if (splashImage != null)
                g.drawImage(splashImage, getWidth() / 2, getHeight() / 2, 3);
            return;
        }
    }

    /**
     * Returns true when the stored checksum differs from the hash of decoded slot 0 minus
     * elapsedMillis. It is meaningful only after the splash, when the slot has been decoded and
     * elapsedMillis has settled at 2048.
     */
    public static boolean verifyString0()
    {
        // The int hash minus the long elapsedMillis is computed as a long, and checkSum0 is
        // widened to long for the comparison. With elapsedMillis at 2048, a hash of 21544 would be
        // compared as 19496.
        return checkSum0 != hashString(decodedStrings[0]) - elapsedMillis;
    }

    /**
     * Same test as verifyString0, applied to slot 18 and checkSum18.
     */
    public static boolean verifyString18()
    {
        // The result depends on elapsedMillis, so calling this before run has finished the splash
        // compares against a different offset.
        return checkSum18 != hashString(decodedStrings[18]) - elapsedMillis;
    }

    /**
     * Same test as verifyString0, applied to slot 4 and checkSum4.
     */
    public static boolean verifyString4()
    {
        // Returns true on mismatch and false only when the stored checksum equals the hash of slot
        // 4 minus elapsedMillis.
        return checkSum4 != hashString(decodedStrings[4]) - elapsedMillis;
    }

}
