package unnamed;

// Panel that lays its children out one after another, either side by side or stacked,
// and that can also act as a navigator
public class BoxLayout extends Panel implements Navigator
{

	private int align; // default alignment of the children across the layout direction
    private int orientation; // 50: side by side, 13: stacked
    private int mainOffset;
    private int crossOffset;

    private BoxLayout()
    {
    }

    //Creates a non-scrollable layout 
    public BoxLayout(int orientation)
    {
        this(orientation, false);
    }

    // creates a scrollable when true as argument else non scrollable
    public BoxLayout(int orientation, boolean scrollable)
    {
        this(orientation, scrollable, scrollable);
    }

    private BoxLayout(int orientation, boolean scrollable, boolean selectable)
    {
        this.scrollable = scrollable;
        // Alignment across the layout comes from the same flags; with none of them set it is
        // top/left (20). For example, 4 & 0x14 = 4, which gives 20.
        this.align = alignFor(orientation, 20);
        // horizontal alignment flags stack the children, anything else puts them side by side
        if ((orientation & 0xd) > 0)
        {
            this.orientation = 13;
        }
        else
        {
            this.orientation = 50;
        }
        mainOffset = 0;
        crossOffset = 0;
        // An empty layout measures the padding on both sides; padding 3 gives 6 by 6.
        width = height = getPadding() << 1;
        this.selectable = selectable;
    }

//overrided method initAttributes() from panel
//sets attribute 15 to -1 after the panel's defaults
    public final void initAttributes()
    {
        super.initAttributes();
        attributes[15] = -1;
    }

//maps alignment flags to top/left (20), centre (3) or bottom/right (40), else the default value
    private static int alignFor(int alignment, int defaultValue)
    {
        if ((alignment & 0x14) > 0)
        {
            return 20;
        }
        if ((alignment & 3) > 0)
        {
            return 3;
        }
        if ((alignment & 0x28) > 0)
        {
            return 40;
        }
        return defaultValue;
    }


// offset of a child inside the available span, according to its alignment
    private int computeOffset(int childSpan, int parentSpan, int attribute)
    {
        int alignment = this.align;
        // The child's own flags override the layout alignment only when they share bits with the
        // orientation value. For example, stacked (13) with child attribute 1 gives 13 & 1 = 1, so
        // the child is centred (3).
        if ((this.orientation & attribute) > 0)
        {
            alignment = alignFor(attribute, alignment);
        }
        switch (alignment)
        {
            case 3:
                // Integer division rounds down: a span of 101 and a child of 40 give an offset of
                // 30.
                return (parentSpan - childSpan) / 2;
            case 40:
                return parentSpan - childSpan;
            default:
                return 0;
        }
    }


 // when scrollable, marks the layout highlighted and resets every navigating child that is not a panel

    public final void reset()
    {
        if (!scrollable)
        {
            super.reset();
            return;
        }
        highlighted = true;
        int size = children.size();
        Object child = null;
        for (int i = 0; i < size; i++)
        {
            // Panels are skipped here, so nested panels keep their own state.
            if ((child = children.elementAt(i)) instanceof Navigator
                    && !(child instanceof Panel))
            {
                ((Navigator) child).reset();
            }
        }
    }

// move the focus according to the direction value
// when scrollable, the move is passed on to the manager
    public final void moveFocus(int direction)
    {
        highlighted = false;
        if (!scrollable)
        {
            super.moveFocus(direction);
            return;
        }
        if (null != manager)
        {
            manager.moveFocus(direction);
        }
    }

// when scrollable, finishes every navigating child, else call super method
    public final void finish()
    {
        if (!scrollable)
        {
            super.finish();
            return;
        }
        int size = children.size();
        Object child = null;
        for (int i = 0; i < size; i++)
        {
            if ((child = children.elementAt(i)) instanceof Navigator)
            {
                ((Navigator) child).finish();
            }
        }
    }

// overrided from panel to define the abstract layout
// it layout childrens according to the orientation and align to give relative offsets
    public final void layoutChildren()
    {
        // Offsets and size are rebuilt on every pass, so repeated layouts do not add up.
        mainOffset = 0;
        crossOffset = 0;
        width = height = getPadding() << 1;
        Widget child = null;
        int size = children.size();
        // The full size is built first, so every child is aligned against the final span.
        for (int i = 0; i < size; i++)
        {
            child = (Widget) children.elementAt(i);
            if (0 == child.attributes[13])
            {
                accumulate(child);
            }
        }
        for (int i = 0; i < size; i++)
        {
            child = (Widget) children.elementAt(i);
            // Children with a non-zero attribute 13 get no position and add nothing to the size in
            // this pass.
            if (0 != child.attributes[13])
            {
                continue;
            }
            if (orientation == 50)
            {
                child.posX = mainOffset;
                mainOffset += child.width;
                // The cross span is the view height when one is set, else the layout's own height,
                // less the padding on both sides.
                int offset = (viewHeight != 0) ? viewHeight : height;
                child.posY = computeOffset(child.height, offset - (getPadding() << 1),
                        child.attributes[1]);
            }
            else
            {
                child.posY = crossOffset;
                crossOffset += child.height;
                int offset = (viewWidth != 0) ? viewWidth : width;
                child.posX = computeOffset(child.width, offset - (getPadding() << 1),
                        child.attributes[1]);
            }
        }
    }

//adds the children and acculmulate them to accomodate the height and width of iterated child
    public final Panel add(Widget child)
    {
        accumulate(child);
        return super.add(child);
    }

// adds the label text to the panel and acculmulate them to accomodate the height and width of iterated child
    public final Panel addText(String text, boolean bold)
    {
        TextLabel child = new TextLabel(text, true, viewWidth);
        if (bold)
        {
            child.setFont(14, SatelliteData.boldFont);
            child.setAttribute(11, 1);
        }
        return add(child);
    }

//it removes and acculumate the accoding to the children attribute height,width and padding value
    public final void remove(Widget child)
    {
        super.remove(child);
        // The size is recomputed from the remaining children; accumulate does not check attribute
        // 13, so every remaining child counts.
        width = height = getPadding() << 1;
        for (int i = 0; i < children.size(); i++)
        {
            accumulate((Widget) children.elementAt(i));
        }
    }

// to set the sizes of all boxLayout elements
    private void accumulate(Widget child)
    {
        if (orientation == 50)
        {
            width += child.width;
            // Side by side: widths add up, and height is the tallest child plus the padding on
            // both sides. Children 20 and 30 high with padding 2 give 34.
            height = Math.max(height, child.height + (getPadding() << 1));
        }
        else
        {
            width = Math.max(width, child.width + (getPadding() << 1));
            height += child.height;
        }
    }
}
