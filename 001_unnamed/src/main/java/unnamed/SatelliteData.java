/*
 * Keeps the application's shared static state and the routines that fill it. loadData parses a
 * tagged binary resource stream into style maps, colour and text arrays on several screens, and
 * trimmed value arrays held here. loadSprites and loadFonts then decode image bytes from the
 * imageData slots into sprites and bitmap fonts, nulling each slot as they go, so the slots must
 * be refilled before either runs again. downloadResources fetches a version file and resource
 * files over HTTP and mirrors them in a record store. The user methods persist per-user values as
 * "$N$" entries inside three strings, and the rest read server response tables, build widgets and
 * reset state before a restart.
 */
package unnamed;

import com.brivonix.satellite.SatelliteMidlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SatelliteData {
    /**
     * Bitmap font cache whose table loadFonts clears and refills, and into which loadData
     * registers recoloured fonts under "face-style-size-colour" keys.
     */
    public static final FontCache imageCache = new FontCache();
    /**
     * Both fonts are fixed in the static initializer as the small system font, plain and bold
     * respectively, and are used by the widget builders below.
     */
    public static final Font smallFont;
    public static final Font boldFont;
    /**
     * Style table that loadData fills per widget class; it is only created anew when
     * resourcesLoaded is false, so a later load with that flag set overwrites entries in the
     * existing map, and reset sets it to null.
     */
    public static StyleMap renderer;
    public static Sprite selectorSprite;
    /**
     * Twenty-six slots filled by loadSprites: 0 to 22 are frames of one strip image, 23 is a
     * single image, 24 and 25 are the two halves of another image; getStatusSprite reads slots 0
     * to 2.
     */
    public static SpriteItem[] sprites;
    public static int recordCount;
    /**
     * Both arrays are replaced at the end of a loadData run that reaches the end of its data,
     * trimmed to the number of group 6 key 0 and key 1 entries read.
     */
    public static int[] intValues;
    public static long[] longValues;
    /**
     * Raw byte payloads from group 7 entries of loadData, keyed by the decimal string of each
     * entry's int id; a repeated id replaces the earlier payload.
     */
    public static Hashtable byteArrayCache;
    public static String currentUserId;
    /**
     * Thirty-five slots indexed directly by the key byte of group 0 entries that have no dedicated
     * case in loadData; createMenuWithOptions reads slot 7 as its default for attribute 3.
     */
    public static int[] settings;
    public static int defaultColor;
    public static int[] selectorIndices;
    /**
     * Only the length of this array is used by createMenuWithOptions, where it is subtracted from
     * the width given to truncateText, so it must be loaded (group 0 key 54) before menus are
     * built.
     */
    public static int[] ellipsisChars;
    public static int[] lineIndices;
    public static boolean[] flags;
    public static short[] codes;
    public static String[] texts;
    public static String title;
    public static String[] items;
    /**
     * These values are slot indices into imageData, not type tags: loadSprites reads slots 5, 7, 8
     * and 4, and slots 9 and 10 hold the two font files read by loadFonts.
     */
    public static byte tagNone;
    public static byte tagInt;
    public static byte tagString;
    public static byte tagBool;
    public static byte tagFont;
    public static byte tagSprite;
    public static byte tagImage;
    public static byte tagColor;
    public static byte tagFrame;
    public static byte[][] fontData;
    /**
     * Eleven slots of raw image and font bytes, allocated here and again by reset; each consumer
     * nulls the slot it decoded so the bytes can be collected.
     */
    public static byte[][] imageData;
    public static String userName;
    /**
     * An empty stored password is turned into null by loadUserRecord, and saveUserRecord writes
     * null back as an empty string, so the two forms round-trip.
     */
    public static String userPassword;
    public static String customerId;
    public static String appGuid;
    public static String settingsBlob;
    public static String lastMessage;
    public static boolean rememberUser;
    /**
     * Each of the three blobs holds entries "$N$<user>:<length>:<value>" appended one after
     * another; the length prefix lets a value contain colons without ending the entry early.
     */
    private static String secretsBlob;
    private static String flagsBlob;
    private static byte fontRecordIndex;
    private static byte boldFontRecordIndex;
    /**
     * Both names are set in the static initializer and serve as keys in imageCache, so loadFonts
     * and the recolour path in loadData look fonts up under the same strings.
     */
    private static String regularFontFile;
    private static String boldFontFile;
    private static int[] pageOffsets;
    private static String[] labelTexts;
    /**
     * Filled from group 6 key 2 entries; hasLevel searches it, so it must be set by a completed
     * loadData before hasLevel is called.
     */
    private static short[] shortValues;
    public static String baseUrl;
    public static String fontName;
    public static String appVersion;
    public static String pendingMessage;
    public static boolean dirty;
    /**
     * Holds the microedition.pim.version system property, read once at class load;
     * checkPimAvailable treats null as no PIM support without trying to open a list.
     */
    public static String pimVersionProperty;
    public static boolean pimAvailable;
    public static boolean onlineFlag;
    public static boolean cacheEnabled;
    /**
     * Read twice by loadData: when false a fresh style map is created, and when true the first
     * group 0 key 84 entry goes to PageScreen.menuItems and clears this flag.
     */
    public static boolean resourcesLoaded;
    /**
     * The version file must be first, because downloadResources treats index 0 as the version
     * fetch and stores later files at index minus one.
     */
    public static String[] resourceFiles;
    /**
     * Starts at 1; when it is 0, loadData reads past group 5 font entries and some style entries
     * without applying them, and truncateText copies it into attribute 9 of labels.
     */
    public static int mode;
    
    public static void loadSprites() {
        try {
            // Allocation only happens when reset has nulled the array; otherwise existing slots
            // are overwritten in place.
            if (SatelliteData.sprites == null) {
                SatelliteData.sprites = new SpriteItem[26];
            }
            // The strip is cut into 23 equal frames, so a 460 by 20 pixel image gives 20 pixel
            // wide frames, each SpriteItem selecting one frame by index.
            final Image image = Image.createImage(SatelliteData.imageData[SatelliteData.tagSprite], 0, SatelliteData.imageData[SatelliteData.tagSprite].length);
            // Nulling each slot right after decoding frees the bytes but means a second call finds
            // null and throws, which the catch below swallows, leaving the sprites from the first
            // call in place.
            SatelliteData.imageData[SatelliteData.tagSprite] = null;
            final Sprite sprite = new Sprite(image, image.getWidth() / 23, image.getHeight());
            for (int i = 0; i < 23; ++i) {
                SatelliteData.sprites[i] = new SpriteItem(sprite, i);
            }
            // Slot 23 wraps a whole image as a one-frame sprite, so frame 0 is the only valid
            // index.
            SatelliteData.sprites[23] = new SpriteItem(new Sprite(Image.createImage(SatelliteData.imageData[SatelliteData.tagColor], 0, SatelliteData.imageData[SatelliteData.tagColor].length)), 0);
            SatelliteData.imageData[SatelliteData.tagColor] = null;
            final Image image2 = Image.createImage(SatelliteData.imageData[SatelliteData.tagFrame], 0, SatelliteData.imageData[SatelliteData.tagFrame].length);
            SatelliteData.imageData[SatelliteData.tagFrame] = null;
            // Shifting the width right by one halves it, giving two frames; slots 24 and 25 share
            // this sprite and select frame 0 and frame 1.
            final Sprite sprite2 = new Sprite(image2, image2.getWidth() >> 1, image2.getHeight());
            SatelliteData.sprites[24] = new SpriteItem(sprite2, 0);
            SatelliteData.sprites[25] = new SpriteItem(sprite2, 1);
            final Image image3 = Image.createImage(SatelliteData.imageData[SatelliteData.tagFont], 0, SatelliteData.imageData[SatelliteData.tagFont].length);
            SatelliteData.imageData[SatelliteData.tagFont] = null;
            // The selector image is also split into two equal frames; any decoding failure here or
            // above stops the method early and leaves the remaining entries unset.
            SatelliteData.selectorSprite = new Sprite(image3, image3.getWidth() >> 1, image3.getHeight());
        }
        catch (Exception ex) {}
    }
    
    public static void loadFonts() {
        // Both caches are cleared first so no font from an earlier load survives under the same
        // key.
        SatelliteData.imageCache.table.clear();
        BitmapFont.cache.clear();
        // The regular and bold font bytes are stored under their file names from slots 9 and 10;
        // the arguments 0, 0 and 0, 1 differ only in the style value, matching plain and bold.
        SatelliteData.imageCache.store(0, 0, 8, 0, SatelliteData.regularFontFile, SatelliteData.imageData[SatelliteData.fontRecordIndex]);
        SatelliteData.imageCache.store(0, 1, 8, 0, SatelliteData.boldFontFile, SatelliteData.imageData[SatelliteData.boldFontRecordIndex]);
        // The regular font is loaded straight away and also set as the fallback key, so it becomes
        // the default for lookups that name no other font.
        FontCache.load(SatelliteData.regularFontFile, null);
        SatelliteData.imageCache.fallbackKey = SatelliteData.regularFontFile;
        // The slots are nulled only after the cache holds the bytes, so imageData must be refilled
        // before loadFonts can run again.
        SatelliteData.imageData[SatelliteData.fontRecordIndex] = null;
        SatelliteData.imageData[SatelliteData.boldFontRecordIndex] = null;
    }
    
    // Reads tagged entries (group byte, key byte, value) until the end of the data.
    public static void loadData(final byte[] array) {
        // Capacities are fixed: 300 ints, 100 longs, 15 shorts and 50 code and text pairs; one
        // entry too many throws ArrayIndexOutOfBoundsException, which the last catch swallows
        // without trimming, leaving the previous public arrays in place.
        final int[] array2 = new int[300];
        int n = 0;
        final long[] array3 = new long[100];
        int n2 = 0;
        final short[] array4 = new short[15];
        int n3 = 0;
        final short[] array5 = new short[50];
        final String[] array6 = new String[50];
        int n4 = 0;
        if (!SatelliteData.resourcesLoaded) {
            SatelliteData.renderer = new StyleMap();
        }
        // Every entry starts with a group byte; groups other than 5 follow it with a key byte and
        // a payload whose shape depends on group and key.
        final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(array));
        int n5 = 0;
        int n6 = 0;
        try {
            // The loop has no exit condition: reading past the end throws EOFException, and only
            // that catch publishes the collected values.
            while (true) {
                byte byte1 = dataInputStream.readByte();
                // In mode 0 a group 5 entry is still read field by field, three style bytes, a
                // name and two ints, so the stream stays aligned for the next entry.
                if (5 == byte1 && SatelliteData.mode == 0) {
                    dataInputStream.readByte();
                    dataInputStream.readByte();
                    dataInputStream.readByte();
                    dataInputStream.readUTF();
                    dataInputStream.readInt();
                    dataInputStream.readInt();
                }
                else if (5 == byte1) {
                    // coloured bitmap font, registered under "face-style-size-colour"
                    final byte byte2 = dataInputStream.readByte();
                    final byte byte3 = dataInputStream.readByte();
                    final byte byte4 = dataInputStream.readByte();
                    final String utf = dataInputStream.readUTF();
                    final int int1 = dataInputStream.readInt();
                    final int int2 = dataInputStream.readInt();
                    // The three bytes are mapped to Font face, style and size constants; a bold
                    // style picks the bold file, while plain or italic both use the regular file.
                    final int[] decodeFontStyle = decodeFontStyle(byte2, byte3, byte4);
                    final String fontFile = (1 == decodeFontStyle[1]) ? SatelliteData.boldFontFile : SatelliteData.regularFontFile;
                    // OR-ing with 0xFF000000 forces full opacity, so a colour stored as 0x00FF00
                    // becomes 0xFF00FF00 before recolouring.
                    FontCache.recolor(FontCache.load(fontFile, null), 0xFF000000 | int1, 0xFF000000 | int2, utf);
                    // With face byte 2, style byte 1, size byte 0 and colour 255 the key is
                    // "64-1-8-255", since the decoded values are used, not the raw bytes.
                    SatelliteData.imageCache.table.put(new StringBuffer().append(decodeFontStyle[0]).append("-").append(decodeFontStyle[1]).append("-").append(decodeFontStyle[2]).append("-").append(int2).toString(), utf);
                }
                else {
                    final byte byte5 = dataInputStream.readByte();
                    // Entries are applied when the group is 0, or when mode is not 0, or when the
                    // key is below 50 and not one of the pairs group 2 key 15, group 1 key 9,
                    // group 4 keys 14 and 17, group 3 key 14; in mode 0 the rest go to the else
                    // branch, which only consumes their payload.
                    if (byte1 == 0 || ((byte5 != 15 || byte1 != 2) && ((byte5 != 9 || byte1 != 1) && ((byte5 != 14 && byte5 != 17) || byte1 != 4) && (byte5 != 14 || byte1 != 3) && byte5 < 50)) || SatelliteData.mode != 0) {
                        switch (byte1) {
                            case 6: {
                                switch (byte5) {
                                    case 0: {
                                        // Group 6 keys 0 to 3 append to the local buffers, which
                                        // are copied into exact-size arrays at the end of data.
                                        array2[n++] = dataInputStream.readInt();
                                        continue;
                                    }
                                    case 1: {
                                        array3[n2++] = dataInputStream.readLong();
                                        continue;
                                    }
                                    case 2: {
                                        array4[n3++] = dataInputStream.readShort();
                                        continue;
                                    }
                                    case 3: {
                                        // Code and text are written at the same index before it
                                        // advances, so codes[i] and texts[i] always describe one
                                        // entry.
                                        array5[n4] = dataInputStream.readShort();
                                        array6[n4++] = dataInputStream.readUTF();
                                        continue;
                                    }
                                    // An unknown group 6 key reads no payload, so the next byte is
                                    // taken as the next group byte.
                                    default: {
                                        continue;
                                    }
                                }
                            }
                            case 1: {
                                // For groups 1 to 4 a key below 50 carries one int style value; a
                                // key of 50 or more carries three font bytes and is stored as font
                                // slot key minus 50, so key 64 sets slot 14.
                                if (byte5 < 50) {
                                    // Groups 1, 2, 3 and 4 target the Widget, TextWidget,
                                    // TextLabel and MarqueeItem class entries of the style map, in
                                    // that order.
                                    SatelliteData.renderer.putStyle(Widget.widgetClass, byte5, dataInputStream.readInt());
                                    continue;
                                }
                                final int[] decodeFontStyle2 = decodeFontStyle(dataInputStream.readByte(), dataInputStream.readByte(), dataInputStream.readByte());
                                SatelliteData.renderer.putFontStyle(Widget.widgetClass, byte5 - 50, Font.getFont(decodeFontStyle2[0], decodeFontStyle2[1], decodeFontStyle2[2]));
                                continue;
                            }
                            case 2: {
                                if (byte5 < 50) {
                                    SatelliteData.renderer.putStyle(TextWidget.textWidgetClass, byte5, dataInputStream.readInt());
                                    continue;
                                }
                                final int[] decodeFontStyle3 = decodeFontStyle(dataInputStream.readByte(), dataInputStream.readByte(), dataInputStream.readByte());
                                SatelliteData.renderer.putFontStyle(TextWidget.textWidgetClass, byte5 - 50, Font.getFont(decodeFontStyle3[0], decodeFontStyle3[1], decodeFontStyle3[2]));
                                continue;
                            }
                            case 3: {
                                if (byte5 < 50) {
                                    SatelliteData.renderer.putStyle(TextLabel.classRef, byte5, dataInputStream.readInt());
                                    continue;
                                }
                                final int[] decodeFontStyle4 = decodeFontStyle(dataInputStream.readByte(), dataInputStream.readByte(), dataInputStream.readByte());
                                SatelliteData.renderer.putFontStyle(TextLabel.classRef, byte5 - 50, Font.getFont(decodeFontStyle4[0], decodeFontStyle4[1], decodeFontStyle4[2]));
                                continue;
                            }
                            case 4: {
                                if (byte5 < 50) {
                                    SatelliteData.renderer.putStyle(MarqueeItem.ownClass, byte5, dataInputStream.readInt());
                                    continue;
                                }
                                final int[] decodeFontStyle5 = decodeFontStyle(dataInputStream.readByte(), dataInputStream.readByte(), dataInputStream.readByte());
                                SatelliteData.renderer.putFontStyle(MarqueeItem.ownClass, byte5 - 50, Font.getFont(decodeFontStyle5[0], decodeFontStyle5[1], decodeFontStyle5[2]));
                                continue;
                            }
                            case 0: {
                                switch (byte5) {
                                    default: {
                                        final int int3 = dataInputStream.readInt();
                                        // Any group 0 key without its own case lands here, so a
                                        // key of 35 or more overflows settings and ends parsing
                                        // through the last catch.
                                        SatelliteData.settings[byte5] = int3;
                                        continue;
                                    }
                                    case 30: {
                                        // List keys read a one-byte signed count and then that
                                        // many values, replacing the target array; a count byte of
                                        // 128 or more is negative and the allocation throws,
                                        // ending parsing the same way.
                                        SatelliteData.flags = new boolean[dataInputStream.readByte()];
                                        for (int i = 0; i < SatelliteData.flags.length; ++i) {
                                            SatelliteData.flags[i] = dataInputStream.readBoolean();
                                        }
                                        continue;
                                    }
                                    case 18: {
                                        SatelliteData.defaultColor = dataInputStream.readInt();
                                        continue;
                                    }
                                    case 52: {
                                        // Keys 52, 56, 51, 53, 57 and 58 publish colour lists
                                        // straight onto Footer, MenuItem and LoadingScreen fields
                                        // rather than storing them here.
                                        Footer.gradientColors = new int[dataInputStream.readByte()];
                                        for (int j = 0; j < Footer.gradientColors.length; ++j) {
                                            Footer.gradientColors[j] = dataInputStream.readInt();
                                        }
                                        continue;
                                    }
                                    case 56: {
                                        Footer.dividerColors = new int[dataInputStream.readByte()];
                                        for (int k = 0; k < Footer.dividerColors.length; ++k) {
                                            Footer.dividerColors[k] = dataInputStream.readInt();
                                        }
                                        continue;
                                    }
                                    case 51: {
                                        MenuItem.gradientColors = new int[dataInputStream.readByte()];
                                        for (int l = 0; l < MenuItem.gradientColors.length; ++l) {
                                            MenuItem.gradientColors[l] = dataInputStream.readInt();
                                        }
                                        continue;
                                    }
                                    case 53: {
                                        LoadingScreen.barColors = new int[dataInputStream.readByte()];
                                        for (int n7 = 0; n7 < LoadingScreen.barColors.length; ++n7) {
                                            LoadingScreen.barColors[n7] = dataInputStream.readInt();
                                        }
                                        continue;
                                    }
                                    case 57: {
                                        LoadingScreen.headerColors = new int[dataInputStream.readByte()];
                                        for (int n8 = 0; n8 < LoadingScreen.headerColors.length; ++n8) {
                                            LoadingScreen.headerColors[n8] = dataInputStream.readInt();
                                        }
                                        continue;
                                    }
                                    case 58: {
                                        LoadingScreen.barColorsAlt = new int[dataInputStream.readByte()];
                                        for (int n9 = 0; n9 < LoadingScreen.barColorsAlt.length; ++n9) {
                                            LoadingScreen.barColorsAlt[n9] = dataInputStream.readInt();
                                        }
                                        continue;
                                    }
                                    case 54: {
                                        SatelliteData.ellipsisChars = new int[dataInputStream.readByte()];
                                        for (int n10 = 0; n10 < SatelliteData.ellipsisChars.length; ++n10) {
                                            SatelliteData.ellipsisChars[n10] = dataInputStream.readInt();
                                        }
                                        continue;
                                    }
                                    case 61: {
                                        ResourceStore.intValues = new int[dataInputStream.readByte()];
                                        for (int n11 = 0; n11 < ResourceStore.intValues.length; ++n11) {
                                            ResourceStore.intValues[n11] = dataInputStream.readInt();
                                        }
                                        continue;
                                    }
                                    case 70: {
                                        // entries whose absolute value is 106 are dropped
                                        final short[] array7 = new short[dataInputStream.readByte()];
                                        int n12 = array7.length;
                                        // Dropping works by stepping both the index and the limit
                                        // back, so the next read refills the same slot: count 4
                                        // with 3, -106, 7, 106 reads four shorts and yields [3,
                                        // 7].
                                        for (int n13 = 0; n13 < n12; ++n13) {
                                            final short short1;
                                            if (Math.abs(short1 = dataInputStream.readShort()) == 106) {
                                                --n13;
                                                --n12;
                                            }
                                            else {
                                                array7[n13] = short1;
                                            }
                                        }
                                        // The result is copied into an array sized to the kept
                                        // count so no trailing zero slots remain.
                                        RegisterScreen.flowSequence = new short[n12];
                                        System.arraycopy(array7, 0, RegisterScreen.flowSequence, 0, n12);
                                        continue;
                                    }
                                    case 71: {
                                        RegisterScreen.defaultFlow = new short[dataInputStream.readByte()];
                                        for (int n14 = 0; n14 < RegisterScreen.defaultFlow.length; ++n14) {
                                            RegisterScreen.defaultFlow[n14] = dataInputStream.readShort();
                                        }
                                        continue;
                                    }
                                    case 55: {
                                        // Every int read overwrites settings[2], so count 3 with
                                        // 10, 20, 30 leaves 30, and a count of 0 reads nothing and
                                        // leaves the slot unchanged.
                                        for (byte byte6 = dataInputStream.readByte(), b = 0; b < byte6; ++b) {
                                            SatelliteData.settings[2] = dataInputStream.readInt();
                                        }
                                        continue;
                                    }
                                    case 84: {
                                        // Because the flag is cleared here, a second key 84 entry
                                        // in the same data, or any key 84 entry when the flag
                                        // starts false, goes to SocialScreen.choices instead.
                                        if (SatelliteData.resourcesLoaded) {
                                            PageScreen.menuItems = new String[dataInputStream.readByte()];
                                            for (int n15 = 0; n15 < PageScreen.menuItems.length; ++n15) {
                                                PageScreen.menuItems[n15] = dataInputStream.readUTF();
                                            }
                                            SatelliteData.resourcesLoaded = false;
                                            continue;
                                        }
                                        SocialScreen.choices = new String[dataInputStream.readByte()];
                                        for (int n16 = 0; n16 < SocialScreen.choices.length; ++n16) {
                                            SocialScreen.choices[n16] = dataInputStream.readUTF();
                                        }
                                        continue;
                                    }
                                    case 92: {
                                        SatelliteData.labelTexts = new String[dataInputStream.readByte()];
                                        for (int n17 = 0; n17 < SatelliteData.labelTexts.length; ++n17) {
                                            SatelliteData.labelTexts[n17] = dataInputStream.readUTF();
                                        }
                                        continue;
                                    }
                                    case 50: {
                                        SatelliteData.selectorIndices = new int[dataInputStream.readByte()];
                                        for (int n18 = 0; n18 < SatelliteData.selectorIndices.length; ++n18) {
                                            SatelliteData.selectorIndices[n18] = dataInputStream.readInt();
                                        }
                                        continue;
                                    }
                                    case 59: {
                                        SatelliteData.lineIndices = new int[dataInputStream.readByte()];
                                        for (int n19 = 0; n19 < SatelliteData.lineIndices.length; ++n19) {
                                            SatelliteData.lineIndices[n19] = dataInputStream.readInt();
                                        }
                                        continue;
                                    }
                                    case 60: {
                                        SatelliteData.pageOffsets = new int[dataInputStream.readByte()];
                                        for (int n20 = 0; n20 < SatelliteData.pageOffsets.length; ++n20) {
                                            SatelliteData.pageOffsets[n20] = dataInputStream.readInt();
                                        }
                                        continue;
                                    }
                                    case 87: {
                                        RegisterScreen.optionNames = new String[dataInputStream.readByte()];
                                        for (int n21 = 0; n21 < RegisterScreen.optionNames.length; ++n21) {
                                            RegisterScreen.optionNames[n21] = dataInputStream.readUTF();
                                        }
                                        continue;
                                    }
                                    case 89: {
                                        SettingsScreen.optionLabels = new String[dataInputStream.readByte()];
                                        for (int n22 = 0; n22 < SettingsScreen.optionLabels.length; ++n22) {
                                            SettingsScreen.optionLabels[n22] = dataInputStream.readUTF();
                                        }
                                        continue;
                                    }
                                    case 80: {
                                        ItemListScreen.choices = new String[dataInputStream.readByte()];
                                        for (int n23 = 0; n23 < ItemListScreen.choices.length; ++n23) {
                                            ItemListScreen.choices[n23] = dataInputStream.readUTF();
                                        }
                                        continue;
                                    }
                                    case 81: {
                                        ItemListScreen.options = new String[dataInputStream.readByte()];
                                        for (int n24 = 0; n24 < ItemListScreen.options.length; ++n24) {
                                            ItemListScreen.options[n24] = dataInputStream.readUTF();
                                        }
                                        continue;
                                    }
                                    case 88: {
                                        HomeUI.statLabels = new String[dataInputStream.readByte()];
                                        for (int n25 = 0; n25 < HomeUI.statLabels.length; ++n25) {
                                            HomeUI.statLabels[n25] = dataInputStream.readUTF();
                                        }
                                        continue;
                                    }
                                    case 85: {
                                        RegisterScreen.listItems = new String[dataInputStream.readByte()];
                                        for (int n26 = 0; n26 < RegisterScreen.listItems.length; ++n26) {
                                            RegisterScreen.listItems[n26] = dataInputStream.readUTF();
                                        }
                                        continue;
                                    }
                                    case 91: {
                                        SatelliteData.items = new String[dataInputStream.readByte()];
                                        for (int n27 = 0; n27 < SatelliteData.items.length; ++n27) {
                                            SatelliteData.items[n27] = dataInputStream.readUTF();
                                        }
                                        continue;
                                    }
                                    case 86: {
                                        RegisterScreen.fieldLabels = new String[dataInputStream.readByte()];
                                        for (int n28 = 0; n28 < RegisterScreen.fieldLabels.length; ++n28) {
                                            RegisterScreen.fieldLabels[n28] = dataInputStream.readUTF();
                                        }
                                        continue;
                                    }
                                    case 22: {
                                        SatelliteData.title = dataInputStream.readUTF();
                                        continue;
                                    }
                                    case 90: {
                                        ContactsScreen.optionNames = new String[dataInputStream.readByte()];
                                        for (int n29 = 0; n29 < ContactsScreen.optionNames.length; ++n29) {
                                            ContactsScreen.optionNames[n29] = dataInputStream.readUTF();
                                        }
                                        continue;
                                    }
                                    case 62: {
                                        MainController.selectedIds = new String[dataInputStream.readByte()];
                                        for (int n30 = 0; n30 < MainController.selectedIds.length; ++n30) {
                                            // The ids arrive as ints but are stored as their
                                            // decimal strings, so 7 becomes "7".
                                            MainController.selectedIds[n30] = Integer.toString(dataInputStream.readInt());
                                        }
                                        continue;
                                    }
                                }
                            }
                            case 7: {
                                // A group 7 payload is an int id, an int length and that many
                                // bytes; the single read call may fill fewer bytes when the data
                                // ends early, leaving the rest zero.
                                final int int4 = dataInputStream.readInt();
                                final int int5 = dataInputStream.readInt();
                                final byte[] b2 = new byte[int5];
                                dataInputStream.read(b2);
                                SatelliteData.byteArrayCache.put(Integer.toString(int4), b2);
                                continue;
                            }
                            // Unknown groups read no payload beyond the key byte.
                            default: {
                                continue;
                            }
                        }
                    }
                    else {
                        // This branch keeps the stream aligned in mode 0 by reading and discarding
                        // exactly what the apply branch would read: three font bytes for keys of
                        // 50 or more, otherwise one int.
                        switch (byte1) {
                            case 1:
                            case 2:
                            case 3:
                            case 4: {
                                if (byte5 >= 50) {
                                    dataInputStream.readByte();
                                    dataInputStream.readByte();
                                    dataInputStream.readByte();
                                    continue;
                                }
                                dataInputStream.readInt();
                                continue;
                            }
                        }
                    }
                }
            }
        }
        catch (EOFException ex) {
            // Reaching the end of data is the normal finish; an entry cut off mid-way is dropped,
            // and the buffers are copied into arrays sized by their counters, so zero entries give
            // empty arrays, not null.
            SatelliteData.intValues = new int[n];
            System.arraycopy(array2, 0, SatelliteData.intValues, 0, n);
            SatelliteData.longValues = new long[n2];
            System.arraycopy(array3, 0, SatelliteData.longValues, 0, n2);
            SatelliteData.shortValues = new short[n3];
            System.arraycopy(array4, 0, SatelliteData.shortValues, 0, n3);
            SatelliteData.codes = new short[n4];
            System.arraycopy(array5, 0, SatelliteData.codes, 0, n4);
            SatelliteData.texts = new String[n4];
            System.arraycopy(array6, 0, SatelliteData.texts, 0, n4);
            try {
                dataInputStream.close();
            }
            catch (Exception ex5) {}
        }
        catch (Exception ex3) {}
    }
    
    /**
     * Each byte 0, 1, 2 maps to a MIDP Font constant: face system, monospace, proportional (0, 32,
     * 64); style plain, bold, italic (0, 1, 2); size small, medium, large (8, 0, 16). Any other
     * byte leaves 0, which means system face, plain style and medium size.
     */
    private static int[] decodeFontStyle(final byte b, final byte b2, final byte b3) {
        final int[] array = new int[3];
        switch (b) {
            case 0: {
                array[0] = 0;
                break;
            }
            case 1: {
                array[0] = 32;
                break;
            }
            case 2: {
                array[0] = 64;
                break;
            }
        }
        switch (b2) {
            case 0: {
                array[1] = 0;
                break;
            }
            case 1: {
                array[1] = 1;
                break;
            }
            case 2: {
                array[1] = 2;
                break;
            }
        }
        switch (b3) {
            case 0: {
                array[2] = 8;
                break;
            }
            case 1: {
                array[2] = 0;
                break;
            }
            case 2: {
                array[2] = 16;
                break;
            }
        }
        return array;
    }
    
    // Index 0 fetches the version file and restores the cached resources when the version matches.
    public static int downloadResources(final String s, final boolean b, final int n, final String[] array, final byte[][] array2, final String s2, final boolean b2) {
        DataInputStream dataInputStream = null;
        HttpConnection httpConnection = null;
        DataInputStream dataInputStream2 = null;
        RecordStore recordStore = null;
        // The result starts as the requested index; it becomes -1 on any failure and array.length
        // minus 1 when index 0 restores everything from the record store.
        int n2 = n;
        final StringBuffer sb = new StringBuffer();
        boolean b3 = false;
        if (b) {
            try {
                // The store is created if missing, so a first run proceeds with an empty store and
                // sets the rebuild flag below.
                RecordStore recordStore2 = RecordStore.openRecordStore(s2, true);
                try {
                    if (0 == n) {
                        // The version URL is the base string followed directly by the first file
                        // name, with no separator added.
                        httpConnection = (HttpConnection)Connector.open(new StringBuffer().append(s).append(array[0]).toString());
                        httpConnection.setRequestProperty("Connection", "keep-alive");
                        // A non-200 reply sets -1, which also blocks the rebuild below, so an
                        // unreachable server leaves the existing cache untouched.
                        if (200 != httpConnection.getResponseCode()) {
                            n2 = -1;
                        }
                        else {
                            dataInputStream = httpConnection.openDataInputStream();
                            int read;
                            // Each byte read is appended as one char, so the version text is
                            // compared byte for byte rather than decoded as UTF-8.
                            while (-1 != (read = dataInputStream.read())) {
                                sb.append((char)read);
                            }
                        }
                        httpConnection.close();
                        if (null != dataInputStream) {
                            dataInputStream.close();
                        }
                        // The cache layout is record 1 holding the version as a UTF string and
                        // records 2 to N holding the files from array[1] onward, so a valid cache
                        // has exactly array.length records.
                        if (null != recordStore2 && array.length == recordStore2.getNumRecords()) {
                            dataInputStream2 = new DataInputStream(new ByteArrayInputStream(recordStore2.getRecord(1)));
                            final int numRecords = recordStore2.getNumRecords();
                            final String utf = dataInputStream2.readUTF();
                            if (sb.toString().equals(utf) && numRecords == array.length) {
                                // Record i goes to slot i minus 2: with two file names, record 2
                                // fills array2[0], the same slot a download of index 1 would fill.
                                for (int i = 2; i <= numRecords; ++i) {
                                    array2[i - 2] = recordStore2.getRecord(i);
                                }
                                // Returning the last index reports that every file is already in
                                // array2; for the default two names this is 1.
                                n2 = array.length - 1;
                            }
                            else {
                                // A version mismatch or a wrong record count marks the store for
                                // rebuilding.
                                b3 = true;
                            }
                            dataInputStream2.close();
                        }
                        else {
                            b3 = true;
                        }
                        if (null != recordStore2) {
                            recordStore2.closeRecordStore();
                        }
                    }
                    else {
                        // For indexes above 0 the file is downloaded and appended as the next
                        // record, so after a rebuild the calls must come in ascending order for
                        // record numbers to match slot numbers.
                        recordStore = downloadInto(recordStore2, s, b, n, array, array2);
                        recordStore.closeRecordStore();
                    }
                    // The store is deleted and recreated with only the new version string as
                    // record 1; the resource records are added by later calls for indexes 1 and
                    // up.
                    if (b3 && -1 != n2) {
                        try {
                            RecordStore.deleteRecordStore(s2);
                        }
                        catch (RecordStoreException ex) {}
                        recordStore2 = RecordStore.openRecordStore(s2, true);
                        ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
                        final DataOutputStream dataOutputStream = new DataOutputStream(baos2);
                        dataOutputStream.writeUTF(sb.toString());
                        final byte[] byteArray = baos2.toByteArray();
                        recordStore2.addRecord(byteArray, 0, byteArray.length);
                        recordStore2.closeRecordStore();
                        dataOutputStream.close();
                    }
                }
                catch (Exception ex2) {
                    // Any failure after the store opened gives -1 and closes the stream,
                    // connection and store, each close failure being ignored.
                    n2 = -1;
                    closeQuietly(dataInputStream, httpConnection);
                    try {
                        recordStore2.closeRecordStore();
                    }
                    catch (Exception ex5) {}
                }
            }
            catch (Exception ex3) {
                n2 = -1;
            }
        }
        else if (0 < n) {
            try {
                recordStore = downloadInto(null, s, b, n, array, array2);
            }
            catch (Exception ex4) {
                n2 = -1;
            }
        }
        return n2;
    }
    
    private static RecordStore downloadInto(final RecordStore recordStore, final String s, final boolean b, final int n, final String[] array, final byte[][] array2) throws Exception {
        HttpConnection httpConnection = null;
        DataInputStream dataInputStream = null;
        try {
            // File array[n] is fetched and stored in array2[n-1], one slot lower, because index 0
            // is the version file.
            httpConnection = (HttpConnection)Connector.open(new StringBuffer().append(s).append(array[n]).toString());
            if (200 != httpConnection.getResponseCode()) {
                throw new Exception("Unable to download online resource.");
            }
            array2[n - 1] = new byte[0];
            int length = 0;
            dataInputStream = httpConnection.openDataInputStream();
            byte[] array4;
            int read;
            // Each chunk of up to 1024 bytes grows the slot by copying the old bytes into a new
            // array; a 2500 byte body is read as 1024, 1024 and 452 bytes, giving lengths 1024,
            // 2048 and 2500.
            for (byte[] array3 = new byte[1024]; -1 != (read = dataInputStream.read(array3)); length += read) {
                array4 = array2[n - 1];
                System.arraycopy(array4, 0, array2[n - 1] = new byte[array4.length + read], 0, array4.length);
                System.arraycopy(array3, 0, array2[n - 1], array4.length, read);
            }
            if (b) {
                // With caching on, the full body is appended as one record; this assumes the
                // caller passed an open store when the flag is set.
                recordStore.addRecord(array2[n - 1], 0, array2[n - 1].length);
            }
            httpConnection.close();
            dataInputStream.close();
        }
        catch (Throwable t) {
            // Resources are closed before the Throwable is passed on, so the caller only has to
            // deal with the failure itself.
            closeQuietly(dataInputStream, httpConnection);
            throw t;
        }
        return recordStore;
    }
    
    public static void closeQuietly(final DataInputStream in, final HttpConnection conn) {
        try {
            // Each close has its own try, so a failure closing the stream still lets the
            // connection close; null arguments are skipped.
            if (null != in) {
                in.close();
            }
        }
        catch (Exception ex) {}
        try {
            if (null != conn) {
                conn.close();
            }
        }
        catch (Exception ex) {}
    }
    
    // Entries in the stored blobs have the form "$N$<user>:<length>:<value>".
    public static boolean loadSecret(final String s) {
        String substring = null;
        if (SatelliteData.secretsBlob != null && !SatelliteData.secretsBlob.equals("")) {
            // The search pattern includes the trailing colon, so user "4" does not match the entry
            // of user "42".
            final int index = SatelliteData.secretsBlob.indexOf(new StringBuffer().append("$N$").append(s).append(":").toString());
            if (index != -1) {
                int n = 0;
                int n2 = index + new StringBuffer().append("$N$").append(s).append(":").toString().length();
                // The loop counts the length digits up to the next colon: for "$N$42:5:abcde" and
                // user "42" the prefix is six chars, one digit is counted, the value starts at
                // offset 8 and is "abcde".
                while (SatelliteData.secretsBlob.charAt(n2++) != ':') {
                    ++n;
                }
                final int int1 = Integer.parseInt(SatelliteData.secretsBlob.substring(index + new StringBuffer().append("$N$").append(s).append(":").toString().length(), index + new StringBuffer().append("$N$").append(s).append(":").toString().length() + n));
                final int n3 = index + new StringBuffer().append("$N$").append(s).append(":").toString().length() + n + 1;
                substring = SatelliteData.secretsBlob.substring(n3, n3 + int1);
                // The customer id is only published when the same user also has an entry in
                // settingsBlob; otherwise both fields keep their previous values and false is
                // returned.
                if (SatelliteData.settingsBlob != null) {
                    final int index2 = SatelliteData.settingsBlob.indexOf(new StringBuffer().append("$N$").append(s).append(":").toString());
                    if (index2 != -1) {
                        int n4 = 0;
                        int n5 = index2 + new StringBuffer().append("$N$").append(s).append(":").toString().length();
                        while (SatelliteData.settingsBlob.charAt(n5++) != ':') {
                            ++n4;
                        }
                        final int int2 = Integer.parseInt(SatelliteData.settingsBlob.substring(index2 + new StringBuffer().append("$N$").append(s).append(":").toString().length(), index2 + new StringBuffer().append("$N$").append(s).append(":").toString().length() + n4));
                        final int n6 = index2 + new StringBuffer().append("$N$").append(s).append(":").toString().length() + n4 + 1;
                        SatelliteData.customerId = substring;
                        SatelliteData.appGuid = SatelliteData.settingsBlob.substring(n6, n6 + int2);
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    public static boolean loadUser(final String s) {
        // The current user id selects the blob entries, while the argument must match the string
        // stored in record 1 for any data to be read.
        return loadUserRecord(SatelliteData.currentUserId, s);
    }
    
    private static boolean loadUserRecord(final String s, final String anotherString) {
        DataInputStream dataInputStream = null;
        RecordStore recordStore = null;
        boolean b = true;
        int index = -1;
        // These three are cleared before anything is read, so any failure or mismatch leaves them
        // empty and false.
        SatelliteData.customerId = "";
        SatelliteData.appGuid = "";
        SatelliteData.rememberUser = false;
        try {
            recordStore = RecordStore.openRecordStore("expressUser", true);
            // The store must hold exactly two records: record 1 a UTF check string, record 2 the
            // name, password, three blobs and last message, in the order saveUserRecord writes
            // them.
            if (null != recordStore && 2 == recordStore.getNumRecords()) {
                dataInputStream = new DataInputStream(new ByteArrayInputStream(recordStore.getRecord(1)));
                if (anotherString.equals(dataInputStream.readUTF())) {
                    dataInputStream = new DataInputStream(new ByteArrayInputStream(recordStore.getRecord(2)));
                    SatelliteData.userName = dataInputStream.readUTF();
                    SatelliteData.userPassword = dataInputStream.readUTF();
                    if (SatelliteData.userPassword.equals("")) {
                        SatelliteData.userPassword = null;
                    }
                    SatelliteData.secretsBlob = dataInputStream.readUTF();
                    SatelliteData.settingsBlob = dataInputStream.readUTF();
                    SatelliteData.flagsBlob = dataInputStream.readUTF();
                    if (SatelliteData.secretsBlob != null && !SatelliteData.secretsBlob.equals("")) {
                        // The lookups below follow the same "$N$<user>:<length>:<value>" parsing
                        // as loadSecret, but each blob is handled on its own, so a missing entry
                        // only leaves its own field empty.
                        index = SatelliteData.secretsBlob.indexOf(new StringBuffer().append("$N$").append(s).append(":").toString());
                        if (index != -1) {
                            int n = 0;
                            int n2 = index + new StringBuffer().append("$N$").append(s).append(":").toString().length();
                            while (SatelliteData.secretsBlob.charAt(n2++) != ':') {
                                ++n;
                            }
                            final int int1 = Integer.parseInt(SatelliteData.secretsBlob.substring(index + new StringBuffer().append("$N$").append(s).append(":").toString().length(), index + new StringBuffer().append("$N$").append(s).append(":").toString().length() + n));
                            final int n3 = index + new StringBuffer().append("$N$").append(s).append(":").toString().length() + n + 1;
                            SatelliteData.customerId = SatelliteData.secretsBlob.substring(n3, n3 + int1);
                        }
                    }
                    if (SatelliteData.settingsBlob != null) {
                        index = SatelliteData.settingsBlob.indexOf(new StringBuffer().append("$N$").append(s).append(":").toString());
                        if (index != -1) {
                            int n4 = 0;
                            int n5 = index + new StringBuffer().append("$N$").append(s).append(":").toString().length();
                            while (SatelliteData.settingsBlob.charAt(n5++) != ':') {
                                ++n4;
                            }
                            final int int2 = Integer.parseInt(SatelliteData.settingsBlob.substring(index + new StringBuffer().append("$N$").append(s).append(":").toString().length(), index + new StringBuffer().append("$N$").append(s).append(":").toString().length() + n4));
                            final int n6 = index + new StringBuffer().append("$N$").append(s).append(":").toString().length() + n4 + 1;
                            SatelliteData.appGuid = SatelliteData.settingsBlob.substring(n6, n6 + int2);
                        }
                    }
                    if (SatelliteData.flagsBlob != null) {
                        index = SatelliteData.flagsBlob.indexOf(new StringBuffer().append("$N$").append(s).append(":").toString());
                        if (index != -1) {
                            int n7 = 0;
                            int n8 = index + new StringBuffer().append("$N$").append(s).append(":").toString().length();
                            while (SatelliteData.flagsBlob.charAt(n8++) != ':') {
                                ++n7;
                            }
                            final int int3 = Integer.parseInt(SatelliteData.flagsBlob.substring(index + new StringBuffer().append("$N$").append(s).append(":").toString().length(), index + new StringBuffer().append("$N$").append(s).append(":").toString().length() + n7));
                            final int n9 = index + new StringBuffer().append("$N$").append(s).append(":").toString().length() + n7 + 1;
                            // The remember flag is true only when the stored value is exactly "1".
                            SatelliteData.rememberUser = SatelliteData.flagsBlob.substring(n9, n9 + int3).equals("1");
                        }
                    }
                    // The last message is read after the blobs, matching its position in record 2.
                    SatelliteData.lastMessage = dataInputStream.readUTF();
                }
                else {
                    b = false;
                }
                dataInputStream.close();
            }
            else {
                b = false;
            }
            if (null != recordStore) {
                recordStore.closeRecordStore();
            }
        }
        catch (Throwable t) {
            b = false;
            try {
                if (null != recordStore) {
                    recordStore.closeRecordStore();
                }
            }
            catch (Exception ex) {}
        }
        return b;
    }
    
    public static void saveUserSecret(final String s) {
        // The current user id selects which blob entries are rewritten, and the argument becomes
        // record 1, the check string loadUser later compares against.
        saveUserRecord(SatelliteData.currentUserId, s);
    }
    
    public static void saveUserRecord(final String s, final String s2) {
        try {
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(baos);
            dataOutputStream.writeUTF(s2);
            final byte[] byteArray = baos.toByteArray();
            final ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream2 = new DataOutputStream(baos2);
            dataOutputStream2.writeUTF(SatelliteData.userName);
            dataOutputStream2.writeUTF((SatelliteData.userPassword == null) ? "" : SatelliteData.userPassword);
            // With a null user the three blobs are written back unchanged; otherwise each blob has
            // the user's old entry removed and a fresh one appended at its end.
            if (s != null) {
                final int index = SatelliteData.secretsBlob.indexOf(new StringBuffer().append("$N$").append(s).append(":").toString());
                // An existing secret entry is only replaced when customerId is non-empty; with an
                // empty customerId the old entry is kept as it is.
                if (index != -1 && SatelliteData.customerId != null && !SatelliteData.customerId.equals("")) {
                    int n = 0;
                    int n2 = index + new StringBuffer().append("$N$").append(s).append(":").toString().length();
                    while (SatelliteData.secretsBlob.charAt(n2++) != ':') {
                        ++n;
                    }
                    final int int1 = Integer.parseInt(SatelliteData.secretsBlob.substring(index + new StringBuffer().append("$N$").append(s).append(":").toString().length(), index + new StringBuffer().append("$N$").append(s).append(":").toString().length() + n));
                    final int n3 = index + new StringBuffer().append("$N$").append(s).append(":").toString().length() + n + 1;
                    // Removal keeps the text before the entry and after its value: removing user 1
                    // from "$N$1:2:ab$N$2:1:c" leaves "$N$2:1:c", and the new entry for user 1 is
                    // then appended.
                    String s3 = SatelliteData.secretsBlob.substring(0, index);
                    if (n3 + int1 < SatelliteData.secretsBlob.length()) {
                        s3 = new StringBuffer().append(s3).append(SatelliteData.secretsBlob.substring(n3 + int1, SatelliteData.secretsBlob.length())).toString();
                    }
                    SatelliteData.secretsBlob = s3;
                    if (SatelliteData.customerId.length() > 0) {
                        SatelliteData.secretsBlob = new StringBuffer().append(SatelliteData.secretsBlob).append("$N$").append(s).append(":").append(SatelliteData.customerId.length()).append(":").append(SatelliteData.customerId).toString();
                    }
                }
                else if (SatelliteData.customerId != null && !SatelliteData.customerId.equals("")) {
                    SatelliteData.secretsBlob = new StringBuffer().append(SatelliteData.secretsBlob).append("$N$").append(s).append(":").append(SatelliteData.customerId.length()).append(":").append(SatelliteData.customerId).toString();
                }
                final int index2 = SatelliteData.settingsBlob.indexOf(new StringBuffer().append("$N$").append(s).append(":").toString());
                if (index2 != -1) {
                    int n4 = 0;
                    int n5 = index2 + new StringBuffer().append("$N$").append(s).append(":").toString().length();
                    while (SatelliteData.settingsBlob.charAt(n5++) != ':') {
                        ++n4;
                    }
                    final int int2 = Integer.parseInt(SatelliteData.settingsBlob.substring(index2 + new StringBuffer().append("$N$").append(s).append(":").toString().length(), index2 + new StringBuffer().append("$N$").append(s).append(":").toString().length() + n4));
                    final int n6 = index2 + new StringBuffer().append("$N$").append(s).append(":").toString().length() + n4 + 1;
                    String s4 = SatelliteData.settingsBlob.substring(0, index2);
                    if (n6 + int2 < SatelliteData.settingsBlob.length()) {
                        s4 = new StringBuffer().append(s4).append(SatelliteData.settingsBlob.substring(n6 + int2, SatelliteData.settingsBlob.length())).toString();
                    }
                    SatelliteData.settingsBlob = s4;
                    // An existing settings entry is re-added only when appGuid is non-empty, so an
                    // empty appGuid deletes it, while a missing entry is appended even when empty,
                    // as "$N$<user>:0:".
                    if (SatelliteData.appGuid.length() > 0) {
                        SatelliteData.settingsBlob = new StringBuffer().append(SatelliteData.settingsBlob).append("$N$").append(s).append(":").append(SatelliteData.appGuid.length()).append(":").append(SatelliteData.appGuid).toString();
                    }
                }
                else if (SatelliteData.appGuid != null) {
                    SatelliteData.settingsBlob = new StringBuffer().append(SatelliteData.settingsBlob).append("$N$").append(s).append(":").append(SatelliteData.appGuid.length()).append(":").append(SatelliteData.appGuid).toString();
                }
                final int index3 = SatelliteData.flagsBlob.indexOf(new StringBuffer().append("$N$").append(s).append(":").toString());
                if (index3 != -1) {
                    int n7 = 0;
                    int n8 = index3 + new StringBuffer().append("$N$").append(s).append(":").toString().length();
                    while (SatelliteData.flagsBlob.charAt(n8++) != ':') {
                        ++n7;
                    }
                    final int int3 = Integer.parseInt(SatelliteData.flagsBlob.substring(index3 + new StringBuffer().append("$N$").append(s).append(":").toString().length(), index3 + new StringBuffer().append("$N$").append(s).append(":").toString().length() + n7));
                    final int n9 = index3 + new StringBuffer().append("$N$").append(s).append(":").toString().length() + n7 + 1;
                    String s5 = SatelliteData.flagsBlob.substring(0, index3);
                    if (n9 + int3 < SatelliteData.flagsBlob.length()) {
                        s5 = new StringBuffer().append(s5).append(SatelliteData.flagsBlob.substring(n9 + int3, SatelliteData.flagsBlob.length())).toString();
                    }
                    SatelliteData.flagsBlob = s5;
                    // The flag entry is always rewritten with length 1, so user 42 with
                    // rememberUser true gives "$N$42:1:1".
                    SatelliteData.flagsBlob = new StringBuffer().append(SatelliteData.flagsBlob).append("$N$").append(s).append(":1:").append(SatelliteData.rememberUser ? "1" : "0").toString();
                }
                else {
                    SatelliteData.flagsBlob = new StringBuffer().append(SatelliteData.flagsBlob).append("$N$").append(s).append(":1:").append(SatelliteData.rememberUser ? "1" : "0").toString();
                }
            }
            dataOutputStream2.writeUTF(SatelliteData.secretsBlob);
            dataOutputStream2.writeUTF(SatelliteData.settingsBlob);
            dataOutputStream2.writeUTF(SatelliteData.flagsBlob);
            dataOutputStream2.writeUTF((SatelliteData.lastMessage == null) ? "" : SatelliteData.lastMessage);
            final byte[] byteArray2 = baos2.toByteArray();
            final String[] listRecordStores;
            // The old store is deleted before recreating it so the new records get ids 1 and 2
            // again; an exception after the delete is swallowed and leaves no user records.
            if ((listRecordStores = RecordStore.listRecordStores()) != null) {
                for (int i = 0; i < listRecordStores.length; ++i) {
                    if (listRecordStores[i] != null && listRecordStores[i].equals("expressUser")) {
                        RecordStore.deleteRecordStore("expressUser");
                    }
                }
            }
            final RecordStore recordStore = RecordStore.openRecordStore("expressUser", true);
            // Record 1 is the check string and record 2 the user data, the order loadUserRecord
            // expects.
            recordStore.addRecord(byteArray, 0, byteArray.length);
            recordStore.addRecord(byteArray2, 0, byteArray2.length);
            recordStore.closeRecordStore();
            dataOutputStream2.close();
            baos2.close();
        }
        catch (Exception ex) {}
    }
    
    public static Vector getResults(final Hashtable hashtable) {
        Vector vector = null;
        // A null table gives an empty Vector, but a table without "results" gives null.
        if (hashtable == null) {
            vector = new Vector();
        }
        else {
            vector = (Vector)hashtable.get("results");
        }
        return vector;
    }
    
    public static String getString(final Hashtable hashtable, final String key) {
        if (hashtable == null) {
            return null;
        }
        // The top-level key wins; only when it is absent is the first element of "results"
        // consulted, and a missing value in both gives null.
        String s = (String)hashtable.get(key);
        if (s == null) {
            final Vector vector;
            if (null != (vector = (Vector)hashtable.get("results")) && 0 != vector.size()) {
                s = (String)((Hashtable)vector.firstElement()).get(key);
            }
        }
        return s;
    }
    
    public static String getStringValue(final Hashtable hashtable, final String key) {
        final Object value = hashtable.get(key);
        // Missing keys and non-String values both give the empty string; the table itself must not
        // be null.
        if (null != value && value instanceof String) {
            return (String)value;
        }
        return "";
    }
    
    public static int parseIntSafe(final String s) {
        try {
            // Null, non-numeric and out-of-range strings all give 0, so 0 cannot be told apart
            // from a real zero.
            if (null == s) {
                return 0;
            }
            return Integer.parseInt(s);
        }
        catch (Exception ex) {
            return 0;
        }
    }
    
    public static int getIntValue(final Hashtable hashtable, final String s) {
        try {
            // A value that is not a String or not numeric makes the cast or parse throw, which
            // gives 0.
            if (hashtable.get(s) == null) {
                return 0;
            }
            return Integer.parseInt(getStringOrEmpty(hashtable, s));
        }
        catch (Exception ex) {
            return 0;
        }
    }
    
    public static String getStringOrEmpty(final Hashtable hashtable, final String key) {
        try {
            if (hashtable.get(key) == null) {
                return "";
            }
            // A value of another type fails the cast and gives the empty string instead of
            // throwing.
            return (String)hashtable.get(key);
        }
        catch (Exception ex) {
            return "";
        }
    }
    
    public static Image getImage(final Hashtable hashtable, final String key) {
        try {
            if (hashtable.get(key) == null) {
                return null;
            }
            // A value of another type fails the cast and gives null.
            return (Image)hashtable.get(key);
        }
        catch (Exception ex) {
            return null;
        }
    }
    
    public static String getCustomerId(final Hashtable hashtable) {
        if (null == hashtable) {
            return "";
        }
        try {
            // Through getString the id may come from the first "results" element, and null is
            // returned when neither level has it; the empty string only comes from a null table or
            // an exception.
            return getString(hashtable, "customer_id");
        }
        catch (Exception ex) {
            return "";
        }
    }
    
    public static String getAppGuid(final Hashtable hashtable) {
        if (null == hashtable) {
            return "";
        }
        try {
            return getString(hashtable, "app_guid");
        }
        catch (Exception ex) {
            return "";
        }
    }
    
    public static int getStatus(final Hashtable hashtable) {
        if (null == hashtable) {
            return -1;
        }
        try {
            // A null table gives -1, while a missing or non-numeric status gives 0 through
            // parseIntSafe.
            return parseIntSafe((String)hashtable.get("status"));
        }
        catch (Exception ex) {
            return -1;
        }
    }
    
    public static int getResultStatus(final Hashtable hashtable) {
        if (null == hashtable) {
            return -1;
        }
        try {
            int parseIntSafe;
            // When the top status is 0 or less, result_set is scanned for the first non-zero
            // status: top "0" with element statuses "0" and "3" gives 3.
            if ((parseIntSafe = parseIntSafe((String)hashtable.get("status"))) <= 0) {
                final Vector vector = (Vector)hashtable.get("result_set");
                for (int i = 0; i < vector.size(); ++i) {
                    final Hashtable hashtable2 = (Hashtable)vector.elementAt(i);
                    if (null != hashtable2) {
                        // Each non-null element overwrites the result, so a negative top status
                        // such as -2 with all-zero elements ends as 0; an absent result_set throws
                        // and gives -1.
                        parseIntSafe = parseIntSafe((String)hashtable2.get("status"));
                        if (0 != parseIntSafe) {
                            break;
                        }
                    }
                }
            }
            return parseIntSafe;
        }
        catch (Exception ex) {
            return -1;
        }
    }
    
    public static boolean isSessionExpired(final int n, final Hashtable hashtable) {
        if (null == hashtable) {
            return false;
        }
        try {
            final int status = parseIntSafe((String)hashtable.get("status"));
            // Status 9998 at the top level returns true at once; otherwise elements are only
            // checked when the top status is 0 or less.
            if (status == 9998) {
                return true;
            }
            final Vector vector = (Vector)hashtable.get("result_set");
            if (status <= 0) {
                for (int i = 0; i < vector.size(); ++i) {
                    final Hashtable hashtable2 = (Hashtable)vector.elementAt(i);
                    if (null != hashtable2) {
                        if (parseIntSafe((String)hashtable2.get("status")) == 9998) {
                            return true;
                        }
                    }
                }
            }
        }
        catch (Exception ex) {}
        return false;
    }
    
    public static String getMessage(final Hashtable hashtable) {
        if (null == hashtable) {
            return null;
        }
        try {
            // Like the other getters, this looks at the top level and then at the first "results"
            // element.
            return getString(hashtable, "message");
        }
        catch (Exception ex) {
            return null;
        }
    }
    
    public static String getMessageFromResults(final Hashtable hashtable) {
        if (null == hashtable) {
            return null;
        }
        try {
            String s;
            // A null or blank top-level message falls back to the first non-blank message in
            // result_set; when none is found the value from the last element is returned, which
            // may be blank or null.
            if (null == (s = getString(hashtable, "message")) || "".equals(s.trim())) {
                final Vector vector = (Vector)hashtable.get("result_set");
                for (int i = 0; i < vector.size(); ++i) {
                    final Hashtable hashtable2 = (Hashtable)vector.elementAt(i);
                    if (null != hashtable2) {
                        s = getString(hashtable2, "message");
                        if (null != s && !"".equals(s.trim())) {
                            break;
                        }
                    }
                }
            }
            return s;
        }
        catch (Exception ex) {
            return null;
        }
    }
    
    public static String memoryStats() {
        // Collection is requested and the thread sleeps 100 ms before reading, so the free figure
        // reflects memory reclaimed by that collection where the runtime honours it.
        System.gc();
        try {
            Thread.sleep(100L);
        }
        catch (Exception ex) {}
        final long totalMemory = Runtime.getRuntime().totalMemory();
        final long freeMemory = Runtime.getRuntime().freeMemory();
        // Figures are whole kilobytes by integer division: 2048K total and 512K free gives
        // "(2048K) 512K Free/1536K Used".
        return new String(new StringBuffer().append("(").append(totalMemory / 1024L).append("K) ").append(freeMemory / 1024L).append("K Free/").append((totalMemory - freeMemory) / 1024L).append("K Used").toString());
    }
    
    public static boolean isAllowedChar(final int n) {
        Label_0041: {
            // Accepted codes are lower-case ASCII letters 97 to 122, space, the digits 48 to 57
            // and the value -22; upper-case letters and other punctuation return false.
            if ((n < 97 || n > 122) && n != 32) {
                if (n != -22) {
                    switch (n) {
                        case 48:
                        case 49:
                        case 50:
                        case 51:
                        case 52:
                        case 53:
                        case 54:
                        case 55:
                        case 56:
                        case 57: {
                            break Label_0041;
                        }
                        default: {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }
    
    public static MarqueeItem createLabel(final String text, final String value, final int x, final int width, final int n, final int n2, final SpriteItem spriteItem, final SpriteItem spriteItem2) {
        final MarqueeItem marqueeItem = new MarqueeItem(text, x, SatelliteData.smallFont, spriteItem, spriteItem2);
        // The id goes into attribute 0 before the secondary text is decided, so the item is tagged
        // even when no value is shown.
        marqueeItem.setAttribute(0, n2);
        boolean b = false;
        if (null != value && !"".equals(value.trim())) {
            // a value whose parentheses hold nothing or "null" is not shown
            final int index = value.indexOf(40);
            final int lastIndex = value.lastIndexOf(41);
            // A value without a '(' or without a ')' is shown whole, so "Paris" is shown while
            // "Paris ()" and "Paris (null)" are not.
            if (-1 == index || -1 == lastIndex) {
                b = true;
            }
            else {
                final String trim = value.substring(index + 1, lastIndex).trim();
                if (!"".equals(trim) && !"null".equals(trim)) {
                    b = true;
                }
            }
        }
        if (b) {
            marqueeItem.setSecondaryText(value, n);
        }
        return marqueeItem;
    }
    
    public static Panel createButtons(final String text, final int n, final int n2, final int n3, final boolean b, final String s, final String s2) {
        final ScrollList list = new ScrollList(n2, n3);
        list.add(new TextLabel(text, SatelliteData.smallFont, true));
        list.addBlank(1, 5);
        // Without the flag one item is added with id n, its text taken from one of two string
        // tables depending on SatelliteMidlet.loading; with the flag, the two given strings are
        // added with fixed ids -8000 and -8001.
        if (!b) {
            if (SatelliteMidlet.loading) {
                list.add(new MarqueeItem(StringTable2.strings[43], n2, SatelliteData.smallFont).setAttribute(0, n));
            }
            else {
                list.add(new MarqueeItem(StringTable.strings[216], n2, SatelliteData.smallFont).setAttribute(0, n));
            }
        }
        else {
            list.add(new MarqueeItem(s, n2, SatelliteData.smallFont).setAttribute(0, -8000));
            list.add(new MarqueeItem(s2, n2, SatelliteData.smallFont).setAttribute(0, -8001));
        }
        return list;
    }
    
    public static Panel createMenu(final int n, final Widget widget, final int n2, final SpriteItem spriteItem, final String text, final SpriteItem spriteItem2, final String s, final int n3, final int n4) {
        // Both extra options are off, so the widget is shown and secondary text is added.
        return createMenuWithOptions(n, widget, n2, spriteItem, text, spriteItem2, s, n3, n4, false, false);
    }
    
    public static Panel createMenuWithOptions(final int n, final Widget widget, int n2, final SpriteItem spriteItem, final String text, final SpriteItem spriteItem2, final String s, final int n3, final int n4, final boolean b, final boolean b2) {
        BoxLayout boxLayout = null;
        BoxLayout boxLayout2 = null;
        // The width reserved for the leading widget is dropped when there is no widget or the
        // first flag is set, so the text gets the full width.
        if (null == widget || b) {
            n2 = 0;
        }
        // The marquee is made two pixels wider than the space left after the leading widget.
        final MarqueeItem marqueeItem = new MarqueeItem(text, n3 - n2 + 2, SatelliteData.smallFont, spriteItem, spriteItem);
        final TextLabel textLabel2 = new TextLabel(s);
        // An explicit -1 selects the default from settings slot 7.
        if (-1 != n4) {
            marqueeItem.setAttribute(3, n4);
        }
        else {
            marqueeItem.setAttribute(3, SatelliteData.settings[7]);
        }
        marqueeItem.setAttribute(6, 0);
        marqueeItem.setAttribute(4, SatelliteData.renderer.getValue(MarqueeItem.ownClass, 4));
        // The bold option sets the bold font in slots 14 and 17 of the marquee and slot 14 of the
        // label, plus attribute 11 on both.
        if (b2) {
            marqueeItem.setFont(14, SatelliteData.boldFont);
            marqueeItem.setFont(17, SatelliteData.boldFont);
            marqueeItem.setAttribute(11, 1);
            textLabel2.setFont(14, SatelliteData.boldFont);
            textLabel2.setAttribute(11, 1);
        }
        boxLayout = new BoxLayout(50);
        boxLayout.setAttribute(6, 0);
        boxLayout.setAttribute(4, 0);
        boxLayout.setAttribute(8, 0);
        if (null != widget && !b) {
            if (null == widget.image) {
                widget.setAttribute(6, 0);
            }
            boxLayout.add(widget);
        }
        boxLayout2 = new BoxLayout(13, true);
        boxLayout2.add((Widget)marqueeItem);
        // With the first flag set only the marquee row is built; otherwise the secondary text is
        // truncated to fit beside the optional icon.
        if (!b) {
            if (spriteItem2 != null) {
                BoxLayout boxLayout3 = null;
                // The width given to truncateText subtracts the icon width and the length of
                // ellipsisChars from the space left after the leading widget.
                final TextLabel truncateText = truncateText(textLabel2, n3 - n2 - spriteItem2.getWidth() - SatelliteData.ellipsisChars.length);
                boxLayout3 = new BoxLayout(50, true);
                boxLayout3.addBlank(1, 1);
                boxLayout3.add(spriteItem2);
                boxLayout3.add(truncateText);
                boxLayout2.add((Widget)boxLayout3);
            }
            else {
                boxLayout2.add(truncateText(textLabel2, n3 - n2 - SatelliteData.ellipsisChars.length));
            }
        }
        // Attribute 0 of the inner column gets n, so the row is tagged with the caller's id.
        boxLayout.add(boxLayout2.setAttribute(0, n));
        return boxLayout;
    }
    
    public static SpriteItem getStatusSprite(final Hashtable hashtable, final String s, String value) {
        // An explicit value takes precedence over the hashtable lookup, so the table is not read
        // when a value is passed.
        if (null != value) {
            value = value;
        }
        else {
            value = getStringValue(hashtable, s);
        }
        SpriteItem spriteItem = SatelliteData.sprites[2];
        if (!value.equals("")) {
            // Only the first character counts: '1' or 'M' gives sprite 0, 'F' or '0' gives sprite
            // 1, anything else or an empty value gives sprite 2; loadSprites must have run first.
            switch (value.charAt(0)) {
                default: {
                    spriteItem = SatelliteData.sprites[2];
                    break;
                }
                case '1':
                case 'M': {
                    spriteItem = SatelliteData.sprites[0];
                    break;
                }
                case 'F':
                case '0': {
                    spriteItem = SatelliteData.sprites[1];
                    break;
                }
            }
        }
        return spriteItem;
    }
    
    // Cuts the label text and appends "..." when it is wider than the given width.
    private static TextLabel truncateText(final TextLabel textLabel, final int n) {
        // The label is laid out with the current mode before measuring, so its width reflects that
        // attribute.
        textLabel.setAttribute(9, SatelliteData.mode);
        textLabel.validate();
        if (textLabel.getWidth() > n) {
            final char[] charArray = textLabel.getText().toCharArray();
            int n2 = 0;
            // Room for three dots is kept free: with a limit of 50, dots 2 pixels wide and 6 pixel
            // characters, the threshold is 44 and the sum reaches 48 at the eighth character, so
            // seven characters stay and "..." is appended.
            final int n3 = 3 * textLabel.charWidth('.');
            for (int i = 0; i < charArray.length; ++i) {
                n2 += textLabel.charWidth(charArray[i]);
                if (n2 >= n - n3) {
                    // A space just before the cut is also dropped so the text does not end in a
                    // space before the dots; reaching the threshold at the first character leaves
                    // only "...".
                    if (i > 0 && charArray[i - 1] == ' ') {
                        --i;
                    }
                    textLabel.setText(new StringBuffer().append(new String(charArray, 0, i)).append("...").toString());
                    textLabel.invalidate();
                    break;
                }
            }
        }
        return textLabel;
    }
    
    public static boolean equalsIgnoreCase(final String s, final String anotherString) {
        // Both sides are upper-cased before comparing, so neither argument may be null.
        return s.toUpperCase().equals(anotherString.toUpperCase());
    }
    
    public static boolean hasLevel(final boolean b, int n) {
        if (!b) {
            // A false flag negates the value, so hasLevel(false, 5) searches shortValues for -5;
            // loadData must have filled shortValues first.
            n = -n;
        }
        for (int i = 0; i < SatelliteData.shortValues.length; ++i) {
            if (SatelliteData.shortValues[i] == n) {
                return true;
            }
        }
        return false;
    }
    
    public static void showError(final SatelliteMidlet satelliteMidlet, final String s) {
        // Title and exit label come from application properties; the timeout -2 is Alert.FOREVER,
        // so the alert stays until the command is chosen.
        final Alert alert = new Alert(satelliteMidlet.getAppProperty("icc-online-res-error"), s, null, AlertType.ERROR);
        alert.setTimeout(-2);
        // Command type 7 is Command.EXIT, and the midlet handles it as the alert's listener.
        alert.addCommand(new Command(satelliteMidlet.getAppProperty("icc-exit-string"), 7, 1));
        alert.setCommandListener(satelliteMidlet);
        SatelliteMidlet.display.setCurrent(alert);
    }
    
    public static Panel createList(final int x, final int n, final int unselectedIndent, final int field, final TextLabel[] array, final Object o, final String name, final String s) {
        int index = 0;
        final ScrollList list = new ScrollList(x, n);
        if (o != null) {
            // The header labels are added only when at least one has non-empty text, and then all
            // of them are added, followed by a small blank.
            for (int i = 0; i < array.length; ++i) {
                if (array[i] != null && !"".equals(array[i].getText())) {
                    for (int j = 0; j < array.length; ++j) {
                        list.add(array[j]);
                    }
                    list.addBlank(1, 3);
                    break;
                }
            }
            if (o instanceof String[]) {
                final String[] array2;
                // For a String array the id counts positions, so nulls are skipped but still
                // consume an id; in the Vector cases below only added items advance the id.
                for (int length = (array2 = (String[])o).length, k = 0; k < length; ++k) {
                    if (array2[k] != null) {
                        final String text = array2[k];
                        list.add(new MarqueeItem(text, x, SatelliteData.smallFont).setAttribute(0, index));
                    }
                    ++index;
                }
            }
            else if (o instanceof Vector) {
                final Vector vector;
                final int size = (vector = (Vector)o).size();
                for (int l = 0; l < size; ++l) {
                    if (vector.elementAt(l) != null && vector.elementAt(l) instanceof String) {
                        final String text2 = (String)vector.elementAt(l);
                        list.add(new MarqueeItem(text2, x, SatelliteData.smallFont).setAttribute(0, index));
                        ++index;
                    }
                    else if (vector.elementAt(l) != null && vector.elementAt(l) instanceof String[]) {
                        final String[] array3;
                        for (int length2 = (array3 = (String[])vector.elementAt(l)).length, index2 = 0; index2 < length2; ++index2) {
                            if (array3[index2] != null) {
                                final String text3 = array3[index2];
                                list.add(new MarqueeItem(text3, x, SatelliteData.smallFont).setAttribute(0, index));
                                ++index;
                            }
                        }
                    }
                    else if (vector.elementAt(l) != null && vector.elementAt(l) instanceof Hashtable) {
                        // Value 844 makes sure both location profile vectors exist and records the
                        // values found below; 843 only makes sure they exist.
                        switch (unselectedIndent) {
                            case 844: {
                                if (SatelliteMidlet.session.locationProfile.secondValues == null) {
                                    SatelliteMidlet.session.locationProfile.secondValues = new Vector();
                                }
                                if (SatelliteMidlet.session.locationProfile.firstValues == null) {
                                    SatelliteMidlet.session.locationProfile.firstValues = new Vector();
                                    break;
                                }
                                break;
                            }
                            case 843: {
                                if (SatelliteMidlet.session.locationProfile.secondValues == null) {
                                    SatelliteMidlet.session.locationProfile.secondValues = new Vector();
                                }
                                if (SatelliteMidlet.session.locationProfile.firstValues == null) {
                                    SatelliteMidlet.session.locationProfile.firstValues = new Vector();
                                    break;
                                }
                                break;
                            }
                        }
                        final Hashtable hashtable;
                        if (!(hashtable = (Hashtable)vector.elementAt(l)).isEmpty()) {
                            final Enumeration keys = hashtable.keys();
                            while (keys.hasMoreElements()) {
                                final Object nextElement;
                                // With both key names given, the value under the first name is
                                // only recorded for 844, while the value under the second name is
                                // recorded for 844 and also shown as an item.
                                if ((nextElement = keys.nextElement()) != null && nextElement instanceof String && name != null && s != null) {
                                    if (nextElement.equals(name)) {
                                        String s2 = (String)hashtable.get(nextElement);
                                        switch (unselectedIndent) {
                                            case 844: {
                                                SatelliteMidlet.session.locationProfile.firstValues.addElement(s2);
                                                break;
                                            }
                                        }
                                    }
                                    else {
                                        if (!nextElement.equals(s)) {
                                            continue;
                                        }
                                        String s2 = (String)hashtable.get(nextElement);
                                        switch (unselectedIndent) {
                                            case 844: {
                                                SatelliteMidlet.session.locationProfile.secondValues.addElement(s2);
                                                break;
                                            }
                                        }
                                        list.add(new MarqueeItem(s2, x, SatelliteData.smallFont).setAttribute(0, index));
                                        ++index;
                                    }
                                }
                                else {
                                    // With both key names null every String key's value is shown,
                                    // in the hashtable's enumeration order; with exactly one of
                                    // them null nothing is shown.
                                    if (nextElement == null || !(nextElement instanceof String) || name != null || s != null) {
                                        continue;
                                    }
                                    String s2 = (String)hashtable.get(nextElement);
                                    list.add(new MarqueeItem(s2, x, SatelliteData.smallFont).setAttribute(0, index));
                                    ++index;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Every list ends with a blank, a value row using defaultColor and a final item from
        // string table entry 43 tagged with the given field id, even when no content was added.
        list.addBlank(0, 1);
        list.addWithValue(x, 1, SatelliteData.defaultColor);
        list.add(new MarqueeItem(StringTable.strings[43]).setAttribute(0, field));
        return list;
    }
    
    public static Image scaleImage(final Image image, final int n, final int n2) {
        final int width = image.getWidth();
        final int n3 = image.getWidth();
        final int height = image.getHeight();
        final int[] array = new int[n3 * height];
        // All source pixels are copied out, then each target pixel picks its nearest source pixel
        // by integer scaling of row and column.
        image.getRGB(array, 0, width, 0, 0, n3, height);
        final int[] array2 = new int[n * n2];
        for (int i = 0; i < n2; ++i) {
            final int n4 = i * n;
            final int n5 = i * height / n2 * width;
            for (int j = 0; j < n; ++j) {
                // Scaling 100 by 50 to 50 by 25, target column 10 of row 5 reads source column 20
                // of row 10; alpha is kept because the new image is created with processAlpha
                // true.
                array2[n4 + j] = array[n5 + j * n3 / n];
            }
        }
        Image image2 = null;
        image2 = Image.createRGBImage(array2, n, n2, true);
        return image2;
    }
    
    public static String emptyToNull(final String anObject) {
        // Only the empty string is mapped to null; null and blank strings pass through unchanged.
        if ("".equals(anObject)) {
            return null;
        }
        return anObject;
    }
    
    public static void reset() {
        try {
            GameCanvas.needsRedraw = false;
            // The image slots are reallocated empty, so resources must be loaded again before
            // loadSprites or loadFonts can run.
            SatelliteData.imageData = new byte[11][];
            SatelliteData.fontData = new byte[1][];
            SatelliteData.texts = null;
            SatelliteData.items = null;
            SatelliteData.title = null;
            SatelliteData.sprites = null;
            SatelliteData.renderer = null;
            SatelliteData.flags = null;
            SatelliteData.codes = null;
            SatelliteData.texts = null;
            SatelliteData.title = null;
            SatelliteData.items = null;
            SatelliteData.intValues = null;
            SatelliteData.longValues = null;
            SatelliteData.shortValues = null;
            SatelliteData.selectorSprite = null;
            // The old string count is kept in pendingCount before the string table is dropped.
            SatelliteMidlet.pendingCount = StringTable.strings.length;
            StringTable.strings = null;
            RegisterScreen.listItems = null;
            RegisterScreen.fieldLabels = null;
            RegisterScreen.optionNames = null;
            RegisterScreen.flowSequence = null;
            RegisterScreen.defaultFlow = null;
            RegisterScreen.memberList = null;
            RegisterScreen.navigating = true;
            RegisterScreen.signInOnly = false;
            RegisterScreen.allowNewMember = false;
            RegisterScreen.resubmit = true;
            RegisterScreen.shortCode = "";
            MainController2.pageIds = null;
            MainController2.itemId = null;
            MainController2.itemTitle = null;
            MainController2.viewCount = null;
            MainController2.commentCount = null;
            MainController2.galleryType = null;
            MainController2.currentId = null;
            MainController2.inputText = null;
            MainController2.pendingRecipient = null;
            MainController2.sessionKey = null;
            MainController2.lastRecipient = null;
            MainController2.lastFanCount = null;
            MainController2.lastFriendCount = null;
            MainController2.lastSubCount = null;
            MainController2.lastGroupCount = null;
            MainController2.lastPlaceCount = null;
            if (MainController2.pathIds != null) {
                MainController2.pathIds.removeAllElements();
            }
            // Path ids and the path stack get fresh empty containers, while the page item list is
            // left null.
            MainController2.pathIds = new Vector();
            MainController2.pendingItems = null;
            if (MainController2.pageItems != null) {
                MainController2.pageItems.removeAllElements();
            }
            MainController2.pageItems = null;
            if (MainController2.pathStack != null) {
                MainController2.pathStack.removeAllElements();
            }
            MainController2.pathStack = null;
            MainController2.pathStack = new Stack();
            MainController2.resetState(true);
            MainController2.screen = null;
            GameCanvas.gameObjects = null;
            GameCanvas.gameObjects = new Widget[7][];
            GameCanvas.resultItems = null;
            LoadingScreen.compact = false;
            Panel.cacheEnabled = true;
            Panel.skipFocus = false;
            // The session is stopped and its back stack emptied before the canvas flag is cleared
            // and the game restarted after a 50 ms pause.
            SatelliteMidlet.session.stop();
            SatelliteMidlet.session.backStack.removeAllElements();
            MainCanvas.running = false;
            try {
                Thread.sleep(50L);
            }
            catch (Exception ex) {}
            // Any exception above is swallowed, in which case the restart does not happen and
            // state may be partly cleared.
            MainController2.midlet.startGame();
        }
        catch (Exception ex2) {}
    }
    
    public static boolean checkPimAvailable(final int n) {
        boolean b = true;
        // Without the PIM version property no list is opened and the result is false.
        if (SatelliteData.pimVersionProperty != null) {
            ContactList contactList = null;
            try {
                // Opening the contact list read-only (PIM.CONTACT_LIST, PIM.READ_ONLY) and closing
                // it again tests access; a failure to open gives false, while a failure to close
                // is ignored.
                contactList = (ContactList)PIM.getInstance().openPIMList(1, 1);
            }
            catch (Exception ex) {
                b = false;
            }
            try {
                if (contactList != null) {
                    contactList.close();
                }
            }
            catch (Exception ex2) {}
        }
        else {
            b = false;
        }
        // The result is also kept in pimAvailable for later reads.
        SatelliteData.pimAvailable = b;
        return b;
    }
    
    static {
        // Face 0, style 0 or 1 and size 8 are the system face, plain or bold, small size.
        smallFont = Font.getFont(0, 0, 8);
        boldFont = Font.getFont(0, 1, 8);
        SatelliteData.sprites = new SpriteItem[26];
        byteArrayCache = new Hashtable();
        SatelliteData.settings = new int[35];
        SatelliteData.tagNone = 0;
        SatelliteData.tagInt = 1;
        SatelliteData.tagString = 2;
        SatelliteData.tagBool = 3;
        SatelliteData.tagFont = 4;
        // Slot numbers 4 to 10 used by loadSprites and loadFonts are assigned here and fit within
        // the eleven imageData slots allocated below.
        SatelliteData.tagSprite = 5;
        SatelliteData.tagImage = 6;
        SatelliteData.tagColor = 7;
        SatelliteData.tagFrame = 8;
        SatelliteData.fontRecordIndex = 9;
        SatelliteData.boldFontRecordIndex = 10;
        SatelliteData.fontData = new byte[1][];
        SatelliteData.imageData = new byte[11][];
        SatelliteData.userName = "";
        SatelliteData.userPassword = "";
        SatelliteData.customerId = "";
        SatelliteData.appGuid = "";
        SatelliteData.secretsBlob = "";
        SatelliteData.settingsBlob = "";
        SatelliteData.flagsBlob = "";
        SatelliteData.lastMessage = "";
        SatelliteData.rememberUser = false;
        SatelliteData.appVersion = "1";
        SatelliteData.pendingMessage = null;
        SatelliteData.dirty = false;
        SatelliteData.pimVersionProperty = System.getProperty("microedition.pim.version");
        SatelliteData.pimAvailable = false;
        SatelliteData.onlineFlag = false;
        SatelliteData.cacheEnabled = false;
        SatelliteData.resourcesLoaded = false;
        resourceFiles = new String[] { "version.txt", "satellite.bin" };
        // Starting in mode 1 makes loadData apply every entry instead of skipping the mode 0
        // cases.
        SatelliteData.mode = 1;
        SatelliteData.regularFontFile = "arial-11-plain-black.bmf";
        SatelliteData.boldFontFile = "arial-11-bold-black.bmf";
    }
}
