package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** A block of text drawn with glyphs cut out of a font image.

  The constructor records the offset and width of each glyph within the image;
  entries of -2 mark line breaks that split the text into segments.
*/
public final class ImageRow {
    /** the font image holding all glyphs */
    private final Image image;
    /** the offset of each glyph within this.image */
    private final short[] offsets;
    /** the width of each glyph */
    private final byte[] widths;
    /** the height of font */
    public final int cellHeight;
    /** extra vertical space between lines */
    private int gap;
    /** Pixel height of this text, minus the last gap. */
    public int totalHeight;
    /** Pixel width of the widest line. */
    public int maxWidth;
    private int segmentCount;
    /** How long each segment is */
    private short[] segmentWidths;
    /** where, in this.offsets, each segment starts */
    private final short[] segmentStarts;

    public ImageRow(Image image, int charToOffset[], short offsetsOfChars[], byte widthsOfChars[], int cellHeight, int totalWidthWhy, int totalHeightWhy) {
        this.image = image;

        // There is room for 20 segments.
        segmentWidths = new short[20];
        segmentStarts = new short[20];
        
        gap = 1;
        
        offsets = new short[charToOffset.length];
        widths = new byte[charToOffset.length]; /* width of each character in pixels, negative marks a line break */
        short width = 0;
        short maxWidth = 0;
        short segment_count = 0;

        for (int i = 0; i < charToOffset.length; i++) {
            int c = charToOffset[i];
            // Entries of -1 leave a width of 0, which draw skips.
            if (c == -1) {
                continue;
            } else if (c == -2) {
                if (width > maxWidth) maxWidth = width;
                segmentStarts[segment_count] = (short)i;
                segmentWidths[segment_count] = width;
                width = 0;
                widths[i] = -2;
                // Once index 19 is reached, further breaks overwrite that last slot, so counts and
                // heights stop at 20 lines.
                if (segment_count < segmentWidths.length - 1) {
                    segment_count++;
                }
            } else {
                offsets[i] = offsetsOfChars[c];
                byte w = widthsOfChars[c];
                widths[i] = w;
                width += w;
            }
        }
        segmentWidths[segment_count] = width;
        if(width > maxWidth) maxWidth = width;
        segment_count++; /* segmentCount is the count of segments, not the highest index */
        segmentCount = segment_count;
        // For example, 3 segments with cellHeight 10 give 3 * 11 - 1 = 32. The constant 1 equals
        // gap only while gap stays 1.
        totalHeight = segment_count * (cellHeight + 1) - gap; /* no gap after the last line */
        this.maxWidth = maxWidth;
        this.cellHeight = cellHeight;
    }

    /** Draw self onto graphics context.

      X and Y are the top-left corner's location.
    */
    public final void draw(int x, int y, Graphics g) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        int clipRightX = clipX + clipWidth;
        
        final int rowStartX = x;
        for(int i = 0; i < offsets.length ; i++) {
            final byte width;
            if((width = widths[i]) == 0)
                continue;
            if(width < 0) { /* segment separator */
                x = rowStartX;
                y += cellHeight + gap;
                continue;
            }
            // The loop continues past the right edge because a later separator resets x to the row
            // start.
            if(x >= clipRightX) { /* past end of view */
                continue;
            }
            // clipRect intersects with the caller's clip, so each glyph stays inside both its cell
            // and the caller's area.
            g.clipRect(x, y, width, cellHeight);
            // Shifting the whole image left by the glyph's offset lands that glyph at x.
            final int imageX = x - offsets[i];
            g.drawImage(image, imageX, y, Graphics.TOP | Graphics.LEFT);
            x += width;
            // The clip is restored after each glyph so the next clipRect starts again from the
            // caller's clip.
            g.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }
}
