/*
 * Paints a stacked set of children shifted by a content offset and clipped to a fixed view, and
 * adds a vertical scrollbar on the right whenever the children's summed height exceeds the view
 * height. moveSelection drives two things: the selected item, an index into a list of navigating
 * items gathered from nested non-scrollable panels, and the scroll offset, which changes in 12
 * pixel steps. setViewSize narrows the width given to the layout by the bar. validate restores the
 * full view size after layout, and paint reads the offsets to place the children and the thumb.
 */
package unnamed;

import com.brivonix.satellite.SatelliteMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class ScrollList extends BoxLayout
{
    /**
     * Static, so each setViewSize call on any list overwrites the value seen by all of them.
     */
    public static int contentWidth;
    private int viewWidth3;
    private int viewHeight3;
    private int barColor;
    private int scrollMark;
    private int barWidth;
    private int inset;
    private int contentOffsetX;
    private Sprite arrowSprite;
    private int[] levels;
    /**
     * Vertical scroll offset; it is zero at the top and is lowered by 12 for each downward step,
     * so the content moves up.
     */
    int contentOffsetY;
    /**
     * Index into visibleItems of the selected item; moveSelection keeps a new value only when that
     * item passes its visibility checks.
     */
    public int selectedIndex;
    /**
     * Cached result of collectItems; it must be a fresh vector before collecting, because
     * collectItems appends to this field.
     */
    private Vector visibleItems;
    private int topArrowHeight;
    private int bottomArrowHeight;
    private int barX;
    private int trackHeight;
    private int thumbHeight;
    private int thumbY;

    private ScrollList()
    {
        super(4);
    }

    public ScrollList(int viewWidth, int viewHeight)
    {
        // Orientation 4 stacks the children with top/left alignment and leaves the layout not
        // scrollable, so collectItems descends into this list itself.
        super(4);
        this.scrollMark = 0;
        this.barColor = SatelliteData.settings[15];
        this.inset = 1;
        this.levels = SatelliteData.selectorIndices;
        this.arrowSprite = SatelliteData.selectorSprite;
        this.barWidth = levels.length + (inset << 1);
        this.selectedIndex = 0;
        topArrowHeight = 0;
        bottomArrowHeight = 0;
        barX = 0;
        trackHeight = 0;
        thumbHeight = 0;
        thumbY = 0;
        // Called last, once barWidth is set, since the content width subtracts it.
        setViewSize(viewWidth, viewHeight);
    }

    // overrided method from widget
    // it stores the view width and height and passes the content width to the super method
    public final void setViewSize(int viewWidth, int viewHeight)
    {
        this.viewWidth3 = viewWidth;
        this.viewHeight3 = viewHeight;
        // Example: view width 240, padding 2 and bar width 6 leave 240 - 10 = 230 for the
        // children.
        contentWidth = viewWidth3 - ((getPadding() << 1) + barWidth);
        super.setViewSize(contentWidth, viewHeight3);
    }

    // overrided form widget for painting the elements
    public final void paint(Graphics g)
    {
        /* paint content first */
        g.clipRect(0, 0, viewWidth3, viewHeight3);
        // The clip and translation are saved so they can be restored after each child.
        int clipw = g.getClipWidth();
        int cliph = g.getClipHeight();
        int clipx = g.getClipX();
        int clipy = g.getClipY();
        int translatex = g.getTranslateX();
        int translatey = g.getTranslateY();
        Widget child = null;
        int size = children.size();
        for (int i = 0; i < size; i++)
        {
            // Children with attribute 13 set are skipped here, in the layout and in totalHeight
            // alike.
            if ((child = (Widget) children.elementAt(i)) != null
                    && 0 == child.attributes[13])
            {
                int px = child.getX() + contentOffsetX;
                int py = child.getY() + contentOffsetY;
                // Intersecting with the shifted child rectangle leaves an empty clip for children
                // scrolled out of view, and those are then not painted.
                g.clipRect(px, py, child.getWidth(), child.getHeight2());
                if (g.getClipWidth() > 0 && g.getClipHeight() > 0)
                {
                    g.translate(px, py);
                    child.paint(g);
                    // Translates back by the difference, which restores the saved translation for
                    // the next child.
                    g.translate(translatex - g.getTranslateX(),
                            translatey - g.getTranslateY());
                }
                // Resetting the clip for each child keeps one child's rectangle from narrowing the
                // next.
                g.setClip(clipx, clipy, clipw, cliph);
            }
        }
        g.setClip(clipx, clipy, clipw, cliph);

        /* then paint scrollbar */
        boolean needsScroll = needsScrollBar();
        // needsScrollBar being true means totalHeight exceeds the view, so scrollMarks below is at
        // least 2 and is never a zero divisor.
        if (needsScroll)
        {
            // While loading, a white outlined track without arrows is drawn and the thumb is an
            // outlined, striped box.
            if(SatelliteMidlet.loading)
            {
	            /* track without arrows */
	            barX = width - ((getPadding() << 1) + barWidth);
	            trackHeight = (height - (getPadding() << 1));
	
	            int trackY = 0;
	
	            g.setColor(0xffffff);
	            g.fillRect(barX, trackY, barWidth, trackHeight);
	
	            g.setColor(barColor);
	            g.drawRect(barX, trackY, barWidth - 1, trackHeight);
	
	            /* paint thumb */
	            int invertedHeight = 0;
	            int thumbFraction = 0;
	
	            thumbHeight = thumbY = 0;
	            // number of 12 pixel scroll steps
	            int scrollMarks = totalHeight() - viewHeight3;
	            // Example: 300 pixels of content in a 120 pixel view give (300 - 120) / 12 + 2 =
	            // 17 marks.
	            scrollMarks /= 12;
	            scrollMarks += 2;
	
	            // When the track is too short for more than one pixel per mark, the thumb gets a
	            // fixed small height and its place is scaled from the scroll step.
	            if (1 >= trackHeight / scrollMarks)
	            {
	                thumbHeight = 2;
	                thumbY = (-contentOffsetY / 12) * trackHeight / scrollMarks + topArrowHeight;
	            }
	            else
	            {
	                // The view height per mark is taken in thousandths and rounded, with fractions
	                // above .500 going up: 120 * 1000 / 17 = 7058 gives 7 pixels.
	                invertedHeight = 1000 * (viewHeight3) / scrollMarks;
	                thumbFraction = invertedHeight % 1000;
	                if (500 < thumbFraction)
	                {
	                    thumbHeight = invertedHeight / 1000 + 1;
	                }
	                else
	                {
	                    thumbHeight = invertedHeight / 1000;
	                }
	                // Each 12 pixel step moves the thumb by its own height, e.g. offset -24 puts
	                // it 2 * 7 = 14 pixels below topArrowHeight.
	                thumbY = (-contentOffsetY / 12) * thumbHeight + topArrowHeight;
	            }
	            int thumbX = inset;
	            int thumbWidth = levels.length;
	
	            g.setColor(0);
	            g.drawRect(barX + thumbX + 1, trackY + thumbY + 1, thumbWidth - 2, thumbHeight - 2);
	            // With inset 1, stripes are drawn every second row, three pixels inside the
	            // thumb's top and bottom.
	            for (int i = thumbY + inset + 2; i <= thumbY + thumbHeight - inset - 2; i += inset + 1)
	            {
	                g.drawLine(barX + thumbX + inset + 2,
	                        i,
	                        barX + thumbX + thumbWidth - inset - 2,
	                        i);
	            }
            }
            else
            {
	            // Both arrows come from the one sprite, with frame 0 above the track and frame 1
	            // below it.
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
	            // A colour setting of -1 outlines the track; any other value fills it.
	            if (barColor == -1)
	            {
	                g.drawRect(barX, trackY, barWidth, trackHeight);
	            }
	            else
	            {
	                g.fillRect(barX, trackY, barWidth, trackHeight);
	            }
	
	            /* paint thumb */
	            int invertedHeight = 0;
	            int thumbFraction = 0;
	
	            thumbHeight = thumbY = 0;
	            // number of 12 pixel scroll steps
	            int scrollMarks = totalHeight() - viewHeight3;
	            scrollMarks /= 12;
	            scrollMarks += 2;
	
	            if (1 >= trackHeight / scrollMarks)
	            {
	                thumbHeight = 1;
	                thumbY = (-contentOffsetY / 12) * trackHeight / scrollMarks + topArrowHeight;
	            }
	            else
	            {
	                invertedHeight = 1000 * (viewHeight3) / scrollMarks;
	                thumbFraction = invertedHeight % 1000;
	                if (500 < thumbFraction)
	                {
	                    thumbHeight = invertedHeight / 1000 + 1;
	                }
	                else
	                {
	                    thumbHeight = invertedHeight / 1000;
	                }
	                thumbY = (-contentOffsetY / 12) * thumbHeight + topArrowHeight;
	            }
	            // Clamps the thumb so it ends at most one pixel below the track.
	            int maxThumbY = trackY + trackHeight - thumbHeight + 1;
	            if (thumbY > maxThumbY)
	            {
	                thumbY = maxThumbY;
	            }
	            // The thumb is built from one-pixel columns, each in the next colour of levels.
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

// moves the selection one item up or down and scrolls the content by one 12 pixel step;
// returns whether a visible item was selected
    public final synchronized boolean moveSelection(int keyCode, int newFocus, int dir)
    {
    	boolean validItemPassed = false;
    	// The offset the list would have after this step; it is used only to judge whether the new
    	// item would be visible.
    	int offsetY = contentOffsetY;
        if (dir == Canvas.DOWN)
        {
            offsetY = offsetY - 12;
        }
        else if (dir == Canvas.UP)
        {
            offsetY = offsetY + 12;
        }

        /* check valid selection */
        Widget item = null;
        Widget neighb = null;

        /* collect & map visible items */
        visibleItems = new Vector();
        visibleItems = collectItems(this);
        int size = visibleItems.size();
        if (dir == Canvas.DOWN)
        {
            ++selectedIndex;
            if (selectedIndex > 0 && selectedIndex < size)
            {
                item = (Widget) visibleItems.elementAt(selectedIndex);
                // Item top within the view after the step, adding the positions of the panels
                // between the item and this list.
                int y = item.getY() + offsetY + offsetOf(item);
                // An item at least as tall as the view can never fit, so it is accepted once the
                // previous item's height plus the new offset falls to a fifth of that height or
                // less; e.g. a 50 pixel neighbour is passed at offset -48 (2 <= 10) but not at -36
                // (14 > 10).
                if (item.getHeight2() >= viewHeight3)
                {
                    neighb = (Widget) visibleItems.elementAt(selectedIndex - 1);
                    if (null == neighb || neighb.getHeight2() + offsetY > neighb.getHeight2() * 2 / 10)
                    {
                        --selectedIndex;
                    }
                    else
                    {

                        validItemPassed = true;
                    }
                }
                else if (y > 0 && y < (viewHeight3 - item.getHeight2()))
                {

                    validItemPassed = true;
                }
                else
                {
                    // Any other item that does not lie wholly inside the view after the step
                    // undoes the increment, so the selection stays.
                    --selectedIndex;
                }
            }
            else
            {
                // Past either end of the list the selection is left unchanged.
                --selectedIndex;
            }
        }
        else if (dir == Canvas.UP)
        {
            --selectedIndex;
            if (selectedIndex >= 0 && selectedIndex >= 0 && selectedIndex < size)
            {
                item = (Widget) visibleItems.elementAt(selectedIndex);
                int y = item.getY() + offsetY + offsetOf(item);
                // Going up, a tall item above the view is accepted once its bottom, height plus y,
                // reaches at least a fifth of the following item's height.
                if (y < 0 && item.getHeight2() >= viewHeight3)
                {
                    neighb = (Widget) visibleItems.elementAt(selectedIndex + 1);
                    if (null == neighb || item.getHeight2() + y < neighb.getHeight2() * 2 / 10)
                    {
                        ++selectedIndex;
                    }
                    else
                    {

                        validItemPassed = true;
                    }
                }
                else if (y >= 0 && y < (viewHeight3 - item.getHeight2()))
                {

                    validItemPassed = true;
                }
                else
                {
                    ++selectedIndex;
                }
            }
            else
            {
                ++selectedIndex;
            }
        }

        /* scroll, if item selected */
        if (needsScrollBar())
        {
            // Scrolling happens whenever the content is taller than the view, whether or not the
            // selection moved; the return value only tells the caller whether a new item was
            // chosen.
            if (dir == Canvas.DOWN)
            {
                // Allows at most one step past the hidden height: with 40 hidden pixels the offset
                // goes 0, -12, -24, -36, -48 and then stays.
                if (((-contentOffsetY) <= (totalHeight() - viewHeight3)))
                {
                    contentOffsetX = contentOffsetX;
                    contentOffsetY -= 12;
                }

            }
            else if (dir == Canvas.UP)
            {
                // Upward scrolling stops at the top, offset 0.
                if (contentOffsetY < 0)
                {
                    contentOffsetX = contentOffsetX;
                    contentOffsetY += 12;
                }
            }
        }
        return validItemPassed;
    }

    // it resets the scroll to initial postion
    public final void resetScroll()
    {
        // Leaves selectedIndex and the cached visibleItems as they are.
        if (contentOffsetX != 0 || contentOffsetY != 0)
        {
            contentOffsetX = 0;
            contentOffsetY = 0;
        }
    }
// it gets all the visible items of the screen
    public final Vector getVisibleItems()
    {
        // Once any list has been collected it is returned as is; only moveSelection rebuilds it.
        if (null != visibleItems)
        {
            return visibleItems;
        }
        visibleItems = new Vector();
        return collectItems(this);
    }

// it collects the visible navigating items, descending into non-scrollable panels
    private Vector collectItems(Widget root)
    {
        if (null == root)
        {
            return new Vector();
        }

        // Non-scrollable panels are passed through: their children are collected in order, depth
        // first, and the panel's own attribute 13 is not checked. A scrollable panel that
        // navigates is taken as a single item.
        if (root instanceof Panel
                && !((Panel) root).scrollable)
        {
            Vector children = ((Panel) root).getChildren();
            for (int i = 0, count = children.size();
                    i < count;
                    i++)
            {
                collectItems((Widget) children.elementAt(i));
            }
        }
        else if (root instanceof Navigator
                && 0 == root.attributes[13])
        {
            visibleItems.addElement(root);
        }
        return visibleItems;
    }

    /**
     * Sums the y positions of the panels between the widget and this list, excluding this list; an
     * item inside a panel at 30 within one at 10 gets 40. If this list is not an ancestor, every
     * ancestor is added.
     */
    private int offsetOf(Widget w)
    {
        int offset = 0;
        Panel manager = w.getManager();
        while (null != manager
                && manager != this)
        {
            offset += manager.getY();
            manager = ((Widget) manager).getManager();
        }
        return offset;
    }

// checks whether the content is higher than the view and needs a scroll bar
    public final boolean needsScrollBar()
    {
        // Compares the summed height of the visible direct children, not the laid-out height, with
        // the view height.
        return (totalHeight() > viewHeight3);
    }

// Returns the total height of the children that are not excluded
    private int totalHeight()
    {
        int height = 0;
        Widget child = null;
        for (int i = 0, size = children.size();
                i < size;
                i++)
        {
            child = (Widget) children.elementAt(i);
            if (0 == child.attributes[13])
            {
                // Heights are simply added because the layout stacks its children.
                height += child.getHeight2();
            }
        }
        return height;
    }

//  it sets the height and width of the panel which needs to draw
    // overrided from the panel
    public final void validate()
    {
        // Layout runs at the content width; width and height are then reset to the full view, so
        // paint's barX = width - (2 * padding + barWidth) falls right after the content.
        super.validate();
        width = viewWidth3;
        height = viewHeight3;
    }
}
