/*
 * Shows multi-line text drawn with a device Font or, when attribute 9 is 1, with a BitmapFont
 * taken from SatelliteData.imageCache by attributes 10, 11, 12 and 2, with an optional row of
 * icons before the first line. setText and setFont lead to invalidate or updateBounds. In
 * fixed-width mode with a manager or width2, validate may rewrite text itself, turning spaces into
 * newlines or inserting them, then remeasures. paint splits the current text at newlines and skips
 * lines far outside the visible height. fitToWidth trims the text with an ellipsis until
 * updateBounds reports a width that fits.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextLabel extends Widget {

    private String text;
    private Font font;

    /**
     * When above zero, validate uses this as the width instead of the measured one; fitToWidth
     * sets it to the trimmed width.
     */
    private int wrapWidth;
    /**
     * Bitmap font looked up again before each use, so changes to attributes 10, 11, 12 or 2 take
     * effect.
     */
    private BitmapFont measurer;
    /**
     * Chooses the validate path that wraps text to the manager's view width or width2, and makes
     * setFont measure at once.
     */
    private boolean fixedWidth;
    /**
     * Clip width for paint and wrap limit for validate; 0 means no such limit.
     */
    private int width2;
    private SpriteItem[] icons;
    /**
     * Set by updateBounds when the text holds a newline; nothing in this class clears it, and
     * validate then always runs the wrapping pass.
     */
    private boolean forceWrap = false;

    public TextLabel() { }

    public TextLabel(String text) {
        this(text, SatelliteData.smallFont, false);
    }

    public TextLabel(String text, boolean fixed) {
        this(text, SatelliteData.smallFont, fixed);
    }

    public TextLabel(String text, Font font, boolean fixed) {
        this(text, font, fixed, 0);
    }

    public TextLabel(String text, boolean fixed, int width) {
        this(text, SatelliteData.smallFont, fixed, width);
    }

    /**
     * setFont runs before width2 is stored, so a fixed-width label is first measured without it.
     */
    private TextLabel(String text, Font font, boolean fixedWidth, int width) {
        this.text = text;
        this.fixedWidth = fixedWidth;
        setFont(font);
        this.width2 = width;
    }

    public TextLabel(String text, SpriteItem[] icons, boolean fixedWidth, int width) {
        this(text, SatelliteData.smallFont, fixedWidth, width);
        this.icons = icons;
    }

    public final void initAttributes() {
        super.initAttributes();
        setAttribute(8, 2);
        setAttribute(10, 0);
        setAttribute(11, 0);
        setAttribute(12, 8);
    }

    protected final int attributeCount() {
        return 15;
    }

    public final String getText() {
        return text;
    }

    /**
     * The clip saved here is restored after all lines are drawn, undoing the width2 clip.
     */
    public final void paint(Graphics g) {
        super.paint(g);

        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();

        if (fixedWidth) {
            if (0 != width2) {
                g.setClip(clipX, clipY, width2, height);
            }
        }

        ImageRow drawable = null;
        // attribute 9 set to 1 selects drawing with the bitmap font
        if (attributes[9] == 1) {
            measurer = SatelliteData.imageCache.get(attributes[10], attributes[11], attributes[12], attributes[2]);
        }
        int j;
        int length = text.length();
        int y = 0;
        if (length > 0) {
            g.setFont(font);

            final int x = 0;

            /* Each pass draws one line:
             *   st is the start of the line,
             *   j is the index of the next \n (or the end), so the line runs from st to j
             */
            for (int st = 0; ; st = j + 1) {
                int extraX = 0;
                j = text.indexOf('\n', st);
                // Icons go only before the first line; each is painted at the running offset, and
                // one extra pixel separates them from the text.
                if (0 == st && null != icons) {
                    for (int q = 0; q < icons.length; ++q) {
                        g.translate(extraX, 0);
                        icons[q].paint(g);
                        g.translate(-extraX, 0);
                        extraX += icons[q].getWidth();
                    }
                    extraX += 1;
                }
                if(j == -1)
                    j = length;
                // A line is drawn only when its top, in translated coordinates, lies between minus
                // one line height and contentHeight plus two line heights; y still advances for
                // skipped lines.
                final int clipYY = g.getTranslateY();
                if (attributes[9] == 1) {
                    // Each line is laid out on its own, so the row advances by one cellHeight per
                    // line.
                    drawable = measurer.layoutText(text.substring(st, j));
                    if (clipYY + y - drawable.cellHeight * 2 <= GameCanvas.contentHeight &&
                        clipYY + y + drawable.cellHeight >= 0) {
                        drawable.draw(x + extraX, y - 1, g);
                    }
                    y += drawable.cellHeight;
                } else {
                    final int height = font.getHeight();
                    if(clipYY + y - height * 2 <= GameCanvas.contentHeight &&
                       clipYY + y + height >= 0) {
                        g.drawSubstring(text, st, j - st, x + extraX, y, Graphics.TOP | Graphics.LEFT);
                    }
                    y += height;
                }

                // Continues only if a character follows the newline: for "ab\ncd" (length 5) the
                // first pass ends with j = 2 and goes on, the second sets j = 5 and stops; for
                // "ab\n" the pass with j = 2 stops, so a trailing newline adds no empty line.
                if(!(j + 1 < length && j < length)) {
                    break;
                }
            }
        }

        g.setClip(clipX, clipY, clipWidth, clipHeight);

    }

    public final Widget setAttribute(int tag, int value) {
        if (tag == 14) {
            // Tag 14 carries a font code; the font is swapped before the value is stored by the
            // superclass.
            setFont(StyleMap.decodeFont(value));
        }
        return super.setAttribute(tag, value);
    }

    public final void setText(String text) {
        this.text = text;
        invalidate();
    }

    public final void setWrapWidth(int width) {
        wrapWidth = width;
    }

    /**
     * Also refreshes measurer; in bitmap mode the width is the laid-out width of the single
     * character.
     */
    public final int charWidth(char ch) {
        measurer = SatelliteData.imageCache.get(attributes[10], attributes[11], attributes[12], attributes[2]);
        if (attributes[9] == 1) {
            final ImageRow row = measurer.layoutText((new Character(ch)).toString());
            return row.maxWidth;
        }
        return this.font.charWidth(ch);
    }

    public final void validate() {


        if (!fixedWidth) {
            // Non-fixed path: sizes the text as it stands and never rewrites it.
            this.height = 2 * getPadding();

            int maxWidth = 0;
            int line = 0;
            char[] letters = text.toCharArray();
            if (attributes[9] == 1) {
                BitmapFont glyphFont = SatelliteData.imageCache.get(attributes[10], attributes[11], attributes[12], attributes[2]);
                ImageRow drawable = glyphFont.layoutText(new String(letters));
                if (wrapWidth > 0) {
                    this.width = wrapWidth;
                } else {
                    this.width = drawable.maxWidth + 2 * getPadding();
                }
                // Height here is one cellHeight plus one padding, whatever the number of lines.
                this.height = drawable.cellHeight + getPadding();
            } else {
                for (int i = 0; i <= letters.length; i++) {
                    if (i == letters.length || letters[i] == '\n') {
                        int v = font.charsWidth(letters, line, i - line);
                        if (v > maxWidth) {
                            maxWidth = v;
                        }
                        this.height += font.getHeight();
                        // After the last line i + 1 passes the array end, but the loop ends before
                        // it is used.
                        line = i + 1; /* might be out of bounds */
                    }
                }

                if (wrapWidth > 0) {
                    this.width = wrapWidth;
                } else {
                    this.width = maxWidth + 2 * getPadding();
                }


            }
            super.validate();
            return;
        }
        char[] letters = text.toCharArray();
        measurer = SatelliteData.imageCache.get(attributes[10], attributes[11], attributes[12], attributes[2]);
        if (attributes[9] == 1) {
            ImageRow drawable = measurer.layoutText(new String(letters));
            if (wrapWidth > 0) {
                this.width = wrapWidth;
            } else {
                this.width = drawable.maxWidth + 2 * getPadding();
            }
            this.height = drawable.cellHeight + getPadding();
        } else {
            // Fixed font path sums every character, newlines included, as one line, and leaves
            // height unchanged.
            int w = 0;
            for (int i = 0, size = letters.length; i < size; i++) {
                w += font.charWidth(letters[i]);
            }
            if (wrapWidth > 0) {
                this.width = wrapWidth;
            } else {
                this.width = w + 2 * getPadding();
            }
        }
        if (this.manager != null || 0 != width2) {

            //finding width of the icon bar
            int maxWidth = 0;
            if (null != icons) {
                for (int q = 0; q < icons.length; ++q) {
                    maxWidth += icons[q].getWidth();
                }
                maxWidth += 1;
            }

            if ((null != manager && manager.getViewWidth() != 0 && posX + getPadding() + width > manager.getViewWidth()) ||
                  (width2 != 0 && posX + getPadding() + width > width2 - maxWidth) || forceWrap) {
                // try to wrap the text
                StringBuffer sb = new StringBuffer(text);
                int oldwidth = -1;
                int linewidth = 0;
                // Greedy wrap: y tracks the horizontal pen position. Example with posX 0, padding
                // 2, width2 50, no icons, 10-pixel glyphs and "aaaa bbbb": mw is 48, y starts at
                // 2, reaches 42 after the fourth a, the space is recorded and y becomes 52, so
                // index 4 becomes a newline and measuring restarts at the first b.
                int mw = (width2 == 0? manager.getViewWidth():width2);
                int y = posX + getPadding();

                mw -= getPadding();
                boolean checkWrap = true;

                for (int i = 0; i < sb.length(); i++) {

                    int wrapWidth;

                    if (checkWrap && null != icons) {
                       wrapWidth = mw - maxWidth;
                    } else {
                        wrapWidth = mw;
                    }

                    switch (sb.charAt(i)) {
                        case '\n':
                            y = posX;
                            oldwidth = -1;
                            break;
                        // Records the last space and falls through so the space's width is counted
                        // too.
                        case ' ':
                            oldwidth = i;
                        default:
                            if (attributes[9] == 1) {
                                ImageRow drawable = measurer.layoutText((new Character(sb.charAt(i))).toString());
                                linewidth = drawable.maxWidth;
                            } else {
                                linewidth = font.charWidth(sb.charAt(i));
                            }
                            y += linewidth;
                            if (y >= wrapWidth) {
                                checkWrap = false;

                                if (oldwidth != -1) {
                                    sb.setCharAt(oldwidth, '\n');
                                    // Wrapping resumes after the replaced space, since the loop
                                    // increments i.
                                    i = oldwidth;
                                } else {
                                    // With no space on the line, a newline goes before the current
                                    // character, which the next pass measures again from posX.
                                    sb.insert(i, '\n');
                                }
                                y = posX;
                                oldwidth = -1;
                            }
                            break;
                    }
                }
                text = sb.toString();
                // Bounds follow the rewritten text; updateBounds sets forceWrap again if a newline
                // was inserted.
                updateBounds();
            }

            // Cleared only inside this branch, after the wrapping check.
            this.layoutDirty = false;
        }
    }

    /**
     * Each pass cuts one more character from the original text. Example with "Hello World" (11
     * chars): the first cut finds a space at index 5, so chopped becomes 6 and the text becomes
     * "Hello..."; the next gives "Hell...".
     */
    public final int fitToWidth(int width) {
       String clipped = text;
        int chopped = 5;

        while(true) {
            updateBounds();
            if(getWidth() <= width)
                break;
            
            /* cut more characters off the end (skipping spaces) and append an ellipsis */
            while(clipped.length() - chopped - 1 >= 0 && clipped.charAt(clipped.length() - chopped - 1) == ' ') {
                ++chopped;
            }
            int end = Math.max(0, clipped.length() - chopped++);
            // Stops once nothing is left to cut and the text is already a bare ellipsis, so the
            // loop cannot run forever.
            if (end == 0 && "...".equals(text))
                break;
            setText(clipped.substring(0, end) + "...");
        }
        
        final int rc = getWidth();

        // Later calls to validate report this trimmed width instead of remeasuring.
        wrapWidth = getWidth();

        return rc;
    }

    /**
     * A non-fixed label defers measuring through invalidate; a fixed one recomputes width and
     * height now.
     */
    private void setFont(Font font) {
        this.font = font;
        if (!fixedWidth) {
            invalidate();
        } else {
            updateBounds();
        }
    }

    /**
     * Measures each newline-separated line and keeps the widest, then adds padding on both sides;
     * the result is widened to the manager's width when that is larger. Always returns true.
     */
    private synchronized boolean updateBounds() {

        measurer = SatelliteData.imageCache.get(attributes[10], attributes[11], attributes[12], attributes[2]);
        char[] letters = text.toCharArray();
        int line = 0;
        this.height = 0;
        this.width = 0;
        int v = 0;

        for (int i = 0; i <= letters.length; i++) {
            /* i may already be at the length */
            if (i == letters.length || letters[i] == '\n') {
                if (i != letters.length && letters[i] == '\n') {
                    forceWrap = true;
                }
                if (attributes[9] == 1) {
                    // Uses totalHeight here, while validate and paint use cellHeight for bitmap
                    // lines.
                    ImageRow drawable = measurer.layoutText(new String(letters, line, i - line));
                    height += drawable.totalHeight;
                    v = drawable.maxWidth;
                } else {
                    height += font.getHeight();
                    v = font.charsWidth(letters, line, i - line);
                }
                if (v > width) {
                    width = v;
                }
                line = i + 1; /* might be out of bounds */
            }
        }
        width = width + 2 * getPadding();
        height = height + 2 * getPadding();

        if ((manager != null) && (manager.getWidth() > width)) {
            width = manager.getWidth();
        }

        return true;
    }

    /**
     * Built by creating a throwaway instance with the no-argument constructor, which leaves text
     * null.
     */
    public static Class classRef = (new TextLabel()).getClass();
}
