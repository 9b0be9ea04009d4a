/*
 * Maps a mode-color-style-size key to a font tag and resolves tags to BitmapFont objects through
 * BitmapFont's static cache, turning any exception from it into null; a key with no entry falls
 * back to fallbackKey.
 */
package unnamed;

import java.util.Hashtable;

public final class FontCache
{
    public Hashtable table;
    public String fallbackKey;

    public FontCache()
    {
        table = new Hashtable();
    }

    public final void store(int mode, int color, int fontStyle, int fontSize, String tag, byte[] data)
    {
        load(tag, data);
        // fonts are registered under a fixed style and size
        String key = new StringBuffer().append(0).append("-").append(color).append("-").append(8).append("-").append(0).toString();
        table.put(key, tag);
    }

    public static BitmapFont load(String tag, byte[] data)
    {
        BitmapFont font = null;
        try
        {
            font = BitmapFont.load(tag, data);
        } catch (Exception e) {}
        return font;
    }

    public static BitmapFont recolor(BitmapFont font, int fromColor, int toColor, String tag)
    {
        BitmapFont tempFont = null;
        try
        {
            tempFont = BitmapFont.recolor(font, fromColor, toColor, tag);
        } catch (Exception e) {}
        return tempFont;
    }

    public final BitmapFont get(int mode, int color, int fontStyle, int fontSize)
    {
        String tag;
        // Because null data is passed, only a tag loaded earlier yields a usable font; an unseen
        // tag caches a font whose layoutText returns null.
        if (null != (tag = (String) table.get(new StringBuffer().append(mode).append("-").append(color).append("-").append(fontStyle).append("-").append(fontSize).toString())))
            return load(tag, null);
        else
            return load(fallbackKey, null);
    }
}
