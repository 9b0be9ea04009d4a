/*
 * Turns a packed font blob into a glyph strip image plus per-character advance widths and strip
 * offsets, and maps strings onto indexes into that strip for ImageRow to draw. Parsing is lazy:
 * the constructor only copies the bytes, and the first layoutText call decodes them once and then
 * drops them. A recolored font is built from an already parsed one by swapping one exact pixel
 * value in the strip. Both factory methods share one static tag-keyed cache, so the first font
 * stored under a tag is the one returned for that tag from then on.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/*
Font data layout
	boolean		caseSensitive		(text is lower-cased when false)
	String		charmap			<UTF>
	// for charmap.length()
		byte	widthArray
	endfor
	Image					glyph strip
*/
public final class BitmapFont
{
    /**
     * Shared by load and recolor and keyed by tag; nothing here removes entries, so a tag names
     * one font for the life of the class.
     */
    public static Hashtable cache = new Hashtable();
    /**
     * These hold the values that layoutText parsed from this font's data.
     */
    private boolean caseSensitive;
    private String charset;

    /**
     * offsets[i] is the x position of glyph i in the strip, the running sum of the advances before
     * it.
     */
    private short[] offsets;
    private byte[] rawData, advances;
    private Image image;
    /**
     * spaceIndex is where ' ' sits in the charset, or -1 if the charset lacks it.
     */
    private int imageHeight, spaceIndex;

    private BitmapFont(byte[] data)
    {
        if (null != data)
        {
            // The bytes are copied, so later changes to the caller's buffer cannot alter a font
            // that has not been parsed yet; null data leaves rawData null, and layoutText then
            // returns null.
            this.rawData = new byte[data.length];
            System.arraycopy(data, 0, rawData, 0, data.length);
        }
    }

    /**
     * Builds a second font that shares the source's metrics and charset but has its own copies of
     * the advance and offset arrays and a new strip image. The source is parsed first through
     * layoutText; with no parsed data the array copies throw a NullPointerException, which
     * FontCache.recolor catches and turns into null.
     */
    private BitmapFont(BitmapFont font, int fromColor, int toColor)
    {
        // make sure the source font is loaded
        font.layoutText(" ");

        this.advances = new byte[font.advances.length];
        for (int i = advances.length; --i >= 0;)
            this.advances[i] = font.advances[i];
        this.offsets = new short[font.offsets.length];
        for (int i = offsets.length; --i >= 0;)
            this.offsets[i] = font.offsets[i];
        this.imageHeight = font.imageHeight;
        this.spaceIndex = font.spaceIndex;
        this.caseSensitive = font.caseSensitive;
        this.charset = font.charset;
        // getRGB yields ARGB ints, so the match below compares alpha too: to swap opaque black,
        // fromColor must be 0xFF000000, not 0.
        int[] imageArray = new int[font.image.getWidth() * font.image.getHeight()];
        font.image.getRGB(imageArray, 0, font.image.getWidth(), 0, 0, font.image.getWidth(), font.image.getHeight());
        // substitute colors
        for (int i = imageArray.length; --i >= 0;)
        {
            if (fromColor == imageArray[i])
                imageArray[i] = toColor;
        }
        // processAlpha is true, so transparent pixels of the strip stay transparent in the copy.
        this.image = Image.createRGBImage(imageArray, font.image.getWidth(), font.image.getHeight(), true);
    }

    /**
     * @param   text · text to lay out; null is treated as empty
     * @return  resulting ImageRow or null when the font data is missing or unreadable
     */
    public final ImageRow layoutText(String text)
    {
        if (null == text)
            text = "";
        // image doubles as the parsed flag: it is set only after every other field is read, so a
        // partial parse leaves it null.
        if (null == image)
        {
            ByteArrayInputStream str = null;
            try
            {
                if (null == rawData)
                    return null;
                // Every DataInputStream wraps the same ByteArrayInputStream and adds no buffering,
                // so each read continues where the previous one stopped.
                caseSensitive = (new DataInputStream(str = new ByteArrayInputStream(rawData))).readBoolean();
                charset = (new DataInputStream(str)).readUTF();
                spaceIndex = charset.indexOf(' ');
                int chars = charset.length();
                advances = new byte[chars];
                offsets = new short[chars];
                // Example: widths 3, 5 and 4 give offsets 0, 3 and 8.
                int tempOffset = 0;
                for (int i = 0; i < chars; i++)
                {
                    final int tempWidth = (new DataInputStream(str)).readByte();
                    advances[i] = (byte) tempWidth;
                    offsets[i] = (short) tempOffset;
                    tempOffset += tempWidth;
                }
                // The image decoder consumes the rest of the stream after the width table, so the
                // strip must be the last part of the data.
                image = Image.createImage(new DataInputStream(str));
                imageHeight = image.getHeight();
            } catch (IOException e)
            {
                return null;
            } finally
            {
                // rawData is cleared on success and on failure alike, so a failed parse is not
                // retried: later calls find image and rawData both null and return null.
                rawData  = null;
                try { if (null != str) str.close(); } catch (IOException e) {}
            }
        }
        if (!caseSensitive)
            text = text.toLowerCase();
        int length;
        // Each entry is a glyph index for ImageRow: -2 marks a line break and -1, from indexOf, a
        // character the charset lacks. With charset "ab " the text "ba\nx" maps to 1, 0, -2, -1.
        int[] displayMap = new int[length = text.length()];
        for (int i = length - 1; i >= 0; --i)
        {
            final char ch;
            if ('\n' == (ch = text.charAt(i)))
                displayMap[i] = -2;
            else
                displayMap[i] = charset.indexOf(ch);
        }
        return new ImageRow(image, displayMap, offsets, advances, imageHeight, spaceIndex, 1);
    }

    /**
     * data is used only on the first call for a tag; later calls return the cached font and ignore
     * it, which is why FontCache.get can pass null.
     */
    public static BitmapFont load(String tag, byte[] data)
    {
        // get it if it's in the hash
        BitmapFont font = (BitmapFont) cache.get(tag);
        if (null == font)
        {
            font = new BitmapFont(data);
            cache.put(tag, font);
        }
        return font;
    }

    /**
     * The color arguments matter only on a cache miss; a tag already used by load or recolor
     * returns that font unchanged.
     */
    public static BitmapFont recolor(BitmapFont font, int fromColor, int toColor, String tag)
    {
        // get it if it's in the hash
        BitmapFont tempFont = (BitmapFont) cache.get(tag);
        if (null == tempFont)
        {
            tempFont = new BitmapFont(font, fromColor, toColor);
            cache.put(tag, tempFont);
        }
        return tempFont;
    }
}
