/*
 * Draws a stacked panel's first child and, when there is more than one item, a vertical scrollbar
 * at the right edge whose thumb size and place come from itemCount and position. setViewSize keeps
 * the full view size but hands the underlying layout a width narrowed by the bar and padding.
 * validate lays the children out at that width and then restores the full size, so the bar is
 * painted just right of the content. setSelection turns up or down presses on listed edge items
 * into static scroll flags instead of moving the focus.
 */
package unnamed;

import com.brivonix.satellite.SatelliteMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

// it shows a scrollbar at the right edge of the panel, next to its first child
// width equals the number of colour levels plus the inset on both sides

/* scroll bar layout :
 * +-----------+
 * | top arrow |
 * +-----------+
 * |  |   |    |
 * +-----------+
 * bottom arrow |
 * +-----------+
 */
public final class ScrollBar extends BoxLayout
{
    private int barColor;
    private int viewWidth2;
    private int viewHeight2;
    private int topArrowHeight;
    private int bottomArrowHeight;
    private int barX;
    private int thumbHeight;
    private int thumbY;
    private int trackHeight;
    private int maxThumbY;
    private int contentWidth;
    private int scrollOffset = 0;
    /**
     * Track width: one pixel column per colour level plus the inset on both sides, e.g. four
     * levels and inset 1 give 6.
     */
    private int barWidth;
    private int inset;
    private int[] levels;
    private Sprite arrowSprite;
    /**
     * Index of the current item; it is multiplied by the thumb height to place the thumb.
     */
    private int position;
    private int itemCount;
    /**
     * Focus indexes of the inner panel at which an up press sets scrollingUp instead of moving the
     * focus; downKeys do the same for down.
     */
    private int[] upKeys;
    private int[] downKeys;
    /**
     * Static, so one pair of flags is shared by every scroll bar; the constructor clears both and
     * setSelection sets at most one of them.
     */
    public static boolean scrollingUp;
    public static boolean scrollingDown;

    public ScrollBar(int viewWidth, int viewHeight, int position, int itemCount,
                     int[] upKeys, int[] downKeys)
    {
        // Orientation 4 matches the 0xd mask in BoxLayout, so children are stacked, and alignFor
        // maps it to top/left alignment 20; the layout is not scrollable.
        super(4);
        this.barColor = SatelliteData.settings[15];
        this.inset = 1;
        this.levels = SatelliteData.selectorIndices;
        this.arrowSprite = SatelliteData.selectorSprite;
        // Must be set before setViewSize below, which subtracts it from the view width.
        this.barWidth = levels.length + (inset << 1);
        this.position = position;
        this.itemCount = itemCount;
        this.upKeys = upKeys;
        this.downKeys = downKeys;
        scrollingUp = false;
        scrollingDown = false;
        setViewSize(viewWidth, viewHeight);
        topArrowHeight = 0;
        bottomArrowHeight = 0;
        barX = 0;
        trackHeight = 0;
        maxThumbY = 0;
        thumbHeight = 0;
        thumbY = 0;
    }

    public final void setViewSize(int viewWidth, int viewHeight)
    {
        this.viewWidth2 = viewWidth;
        this.viewHeight2 = viewHeight;
        // Example: view width 176, padding 2 and bar width 6 leave 176 - (4 + 6) = 166 for the
        // content.
        this.contentWidth = viewWidth2 - ((getPadding() << 1) + barWidth);
        super.setViewSize(contentWidth, viewHeight2);
    }

    public final void paint(Graphics g)
    {
        /* paint content first */
        ((Widget) children.elementAt(0)).paint(g);

        /* then paint scrollbar */
        boolean needsScroll = (1 < itemCount);
        // Requiring more than one item keeps trackHeight / itemCount below from dividing by zero.
        if (needsScroll)
        {
            // While the loading flag is set, a white outlined track without arrows fills the full
            // height and the thumb is an outlined box with horizontal stripes.
            if(SatelliteMidlet.loading)
            {
	            g.setClip(0, 0, width, height);
	
	            /* track without arrows */
	            barX = width - ((getPadding() << 1) + barWidth);
	            trackHeight = (height - (getPadding() << 1));
	            int trackY = 0;
	
	            g.setColor(0xffffff);
	            g.fillRect(barX, trackY, barWidth, trackHeight);
	
	            g.setColor(barColor);
	            g.drawRect(barX, trackY, barWidth - 1, trackHeight);
	
	            /* paint thumb */
	            thumbHeight = trackHeight / itemCount;
	            // Example: track 196 and 5 items give a 39 pixel thumb; position 4 gives 156,
	            // below the limit 196 - 39 + 1 = 158, while position 10 gives 390 and is clamped
	            // to 158.
	            thumbY = position * thumbHeight;
	            maxThumbY = trackHeight - thumbHeight + 1;
	            if (thumbY > maxThumbY)
	            {
	                thumbY = maxThumbY;
	            }
	            int thumbX = inset;
	            int thumbWidth = levels.length;
	            g.setColor(0);
	            g.drawRect(barX + thumbX + 1, trackY + thumbY + 1, thumbWidth - 2, thumbHeight - 2);
	            // Stripes run every second row from three pixels below the thumb top to three
	            // pixels above its bottom.
	            for (int i = thumbY + 3; i <= thumbY + thumbHeight - 3; i += 2)
	            {
	                g.drawLine(barX + thumbX + 2 + 1,
	                        i,
	                        barX + thumbX + thumbWidth - 2 - 1,
	                        i);
	            }
            }
            else
            {
	            g.setClip(0, 0, width, height);
	
	            // Both arrows use the same sprite, so they share its height; frame 0 is drawn at
	            // the top and frame 1 below the track.
	            topArrowHeight = arrowSprite.getHeight();
	            bottomArrowHeight = topArrowHeight;
	
	            /* area between arrows */
	            barX = width - ((getPadding() << 1) + barWidth);
	            trackHeight = (height - (getPadding() << 1) - topArrowHeight - bottomArrowHeight);
	            int trackY = 0 + topArrowHeight;
	
	            /* paint arrows and track */
	            if (null != arrowSprite)
	            {
	                arrowSprite.setFrame(0);
	                arrowSprite.setPosition(barX, 0);
	                arrowSprite.paint(g);
	            }
	
	            g.setColor(barColor);
	            // A colour setting of -1 draws only an outline; any other value fills the track.
	            if (barColor == -1)
	            {
	                g.drawRect(barX, trackY, barWidth, trackHeight);
	            }
	            else
	            {
	                g.fillRect(barX, trackY, barWidth, trackHeight);
	            }
	
	            /* paint thumb */
	            thumbHeight = trackHeight / itemCount;
	            // The thumb is shifted down by the top arrow and then clamped so it ends at most
	            // one pixel below the track.
	            thumbY = position * thumbHeight + topArrowHeight;
	            maxThumbY = trackY + trackHeight - thumbHeight + 1;
	            if (thumbY > maxThumbY)
	            {
	                thumbY = maxThumbY;
	            }
	            // Each column of the thumb is a one-pixel strip in the next colour from levels,
	            // starting inset pixels inside the track.
	            for (int xOffset = 0, length = levels.length;
	                 xOffset < length;
	                 xOffset++)
	            {
	                g.setColor(levels[xOffset]);
	                g.fillRect(barX + xOffset + inset, thumbY, 1, thumbHeight);
	            }
	
	            /* paint bottom arrow */
	            if (null != arrowSprite)
	            {
	                arrowSprite.setFrame(1);
	                arrowSprite.setPosition(barX, topArrowHeight + trackHeight);
	                arrowSprite.paint(g);
	            }
            }
        }
    }

    // overrided from the panel
    public final synchronized void validate()
    {
        // Layout runs at the narrowed content width; width and height are then set back to the
        // full view, so barX = width - (2 * padding + barWidth) equals the content width and the
        // bar sits right of the content.
        super.validate();
        width = viewWidth2;
        height = viewHeight2;
    }

    // flags scrolling when up or down is pressed on one of the given edge items,
    // otherwise the selection is moved as usual
    public final void setSelection(int focusIndex)
    {
        // Reads the focus index of the second child of the first child; both must exist and be
        // panels for the casts and lookups to succeed.
        Panel panel = (Panel) ((Panel) children.elementAt(0)).getChildren().elementAt(1);

        // The argument is treated as a key code and mapped to a game action.
        switch (manager.getCanvas().getGameAction(focusIndex))
        {
            case Canvas.UP:
                // When the inner focus is on one of the up keys, only the flags change and the
                // focus stays where it is.
                for (int i = 0; i < upKeys.length; i++)
                {
                    if (panel.focusIndex == upKeys[i])
                    {
                        scrollingUp = true;
                        scrollingDown = false;
                        return;
                    }
                }
                super.setSelection(focusIndex);
                break;
            case Canvas.DOWN:
                for (int i = 0; i < downKeys.length; i++)
                {
                    if (panel.focusIndex == downKeys[i])
                    {
                        scrollingUp = false;
                        scrollingDown = true;
                        return;
                    }
                }
                super.setSelection(focusIndex);
                break;
            default:
                super.setSelection(focusIndex);
        }
        // Any move that reaches the base class clears both flags.
        scrollingUp = false;
        scrollingDown = false;
    }
}
