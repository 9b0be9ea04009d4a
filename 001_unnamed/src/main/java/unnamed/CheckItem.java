/*
 * A 12 by 12 checkbox widget that keeps its current and starting state, flips on the FIRE game
 * action, moves focus on UP and DOWN, draws a cross when checked and trades its state as the label
 * "1" or "0".
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;

public final class CheckItem extends Widget implements Navigator
{
    private boolean initialChecked;
    public boolean checked;
    private boolean showsDialog;

    static
    {
        new CheckItem(false).getClass();
    }

    public CheckItem(boolean flag)
    {
        this(flag, false);
    }

    /**
     * The first flag sets both the starting and current state; if the second is true, each toggle
     * also raises a TaggedCommand with List.SELECT_COMMAND.
     */
    public CheckItem(boolean flag, boolean flag1)
    {
        initialChecked = flag;
        checked = flag;
        height = 12;
        width = 12;
        showsDialog = flag1;
    }

    public final void initAttributes()
    {
        super.initAttributes();
        setAttribute(6, 1);
        setAttribute(4, 0);
        setAttribute(3, 0xcccccc);
    }

    public final boolean isChecked()
    {
        return checked;
    }

    /**
     * True after an odd number of toggles, or after setLabel moved the state off its starting
     * value.
     */
    public final boolean isChanged()
    {
        return initialChecked != checked;
    }

    /**
     * Keep reset and finish paired: each moves attributes[6], which paint uses as the inset of the
     * cross.
     */
    public final void reset()
    {
        attributes[6]++;
    }

    public final void finish()
    {
        attributes[6]--;
    }

    public final void setSelection(int i)
    {
        switch(manager.getCanvas().getGameAction(i))
        {
        case 8:
            checked = !checked;
            repaint2();
            if(showsDialog)
                super.handleEvent(new TaggedCommand(this, List.SELECT_COMMAND));
            break;

        case 1:
            manager.moveFocus(-1);
            break;

        case 6:
            manager.moveFocus(1);
            break;
        }
    }

    public final void paint(Graphics g)
    {
        if(null != manager)
            g.translate(0, manager.height - height >> 1);
        g.setClip(0, 0, 240, 320);
        super.paint(g);
        if(checked)
        {
            int i = attributes[6];
            g.drawLine(0, 0, width - (i << 1), height - (i << 1));
            g.drawLine(-1, height - (i << 1), width - (i << 1) - 1, 0);
        }
        if(null != manager)
            g.translate(0, -(manager.height - height >> 1));
    }

    public final void setScroll(int i)
    {
    }

    public final void setMode(int i)
    {
    }

    public final String getLabel()
    {
        return checked ? "1" : "0";
    }

    /**
     * Any other string, null included, unchecks the box.
     */
    public final void setLabel(String s)
    {
        if("1".equals(s))
            checked = true;
        else
            checked = false;
    }

}
