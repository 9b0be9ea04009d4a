/*
 * A one-line text item with optional left icon sprites that scrolls its text sideways when it is
 * wider than the space available. paint either lays the text out through a cached bitmap font
 * (attributes[9] == 1) or draws it with a system font, after filling a focus background and before
 * drawing the icon. reset and finish switch the item into and out of its focused look and start or
 * stop scrolling. The scroll thread and its first-delay flag are static, so only the thread stored
 * in scrollThread advances text; any other exits its loop. Selection goes to an owning RadioGroup
 * when there is one, otherwise out as a TaggedCommand.
 */
package unnamed;

import com.brivonix.satellite.SatelliteMidlet;

import java.util.Hashtable;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;

public final class MarqueeItem extends Widget implements Navigator, Runnable
{
    /**
     * Class key for SatelliteData.renderer.getValue lookups; building it runs the empty
     * constructor at class load.
     */
    public static Class ownClass = new MarqueeItem().getClass();
    /**
     * Shared by all instances: each running run loop checks it still equals this field and stops
     * once it no longer does.
     */
    private static Thread scrollThread;
    private boolean scrolling;
    private static boolean initialDelayDone;
    protected String text;
    private SpriteItem unfocusedItem;
    private SpriteItem focusedItem;
    private SpriteItem currentItem;
    private Font normalFont;
    private Font focusFont;
    private Font activeFont;
    /**
     * Text x offset from the icon edge: 2 at rest, falling by one per scroll step, or replaced by
     * the alignment offset when attributes[32] > 0.
     */
    private int scrollOffset;
    private boolean focused;
    private int itemWidth;
    private String secondaryText;
    private int secondaryColor;
    private boolean highlighted;
    private ImageRow textLayout;
    protected boolean selected;
    public RadioGroup owner;
    private Hashtable properties;
    public String itemName;
    /**
     * Graphics x translation seen in the last paint; updateScroll subtracts it from the room
     * available.
     */
    private int translateX;

    public MarqueeItem()
    {
    }

    public MarqueeItem(String s)
    {
        this(s, 10000, Font.getDefaultFont(), null, null);
    }

    public MarqueeItem(String s, int i)
    {
        this(s, i, Font.getDefaultFont(), null, null);
    }

    public MarqueeItem(String s, int i, Font font)
    {
        this(s, i, font, null, null);
    }

    /**
     * radiogroup must not be null, since the item adds itself to it at once.
     */
    public MarqueeItem(String s, int i, Font font, SpriteItem sprite, SpriteItem sprite1, RadioGroup radiogroup)
    {
        this(s, i, font, sprite, sprite1);
        owner = radiogroup;
        owner.add(this);
    }

    /**
     * A null text becomes an empty string; the font given here serves as both the normal and the
     * current font until reset swaps in the focus font.
     */
    public MarqueeItem(String s, int i, Font font, SpriteItem sprite, SpriteItem sprite1)
    {
        if(s == null)
            s = "";
        text = s;
        setTag(text);
        itemWidth = i;
        activeFont = font;
        normalFont = font;
        unfocusedItem = sprite;
        currentItem = unfocusedItem;
        focusedItem = sprite1;
        focused = false;
        scrollOffset = 2;
    }

    public final void initAttributes()
    {
        // These calls go through the setAttribute override, so setAttribute(17, 8) also decodes
        // focusFont, which validate needs in system-font mode.
        super.initAttributes();
        setAttribute(4, 0);
        setAttribute(6, 1);
        setAttribute(8, 2);
        setAttribute(16, 200);
        setAttribute(15, 1000);
        setAttribute(17, 8);
        setAttribute(19, 2);
        setAttribute(20, 0x7fffffff);
        setAttribute(10, 0);
        setAttribute(11, 0);
        setAttribute(12, 8);
        setAttribute(23, 1);
        setAttribute(24, 1);
        setAttribute(27, 0);
        setAttribute(32, 0);
        focused = false;
    }

    /**
     * paint reads attributes[33], the highest index used by this class.
     */
    protected final int attributeCount()
    {
        return 34;
    }

    public final Panel getManager()
    {
        return manager;
    }

    public final void paint(Graphics g)
    {
        boolean flag = false;
        Font font = g.getFont();
        int i = g.getColor();
        if(SatelliteMidlet.loading && SatelliteMidlet.ready)
            attributes[4] = attributes[33];
        if(SatelliteMidlet.loading && SatelliteMidlet.cache.currentScreen.screenId != 1502)
        {
            attributes[6] = ResourceStore.intValues[8];
            attributes[4] = ResourceStore.intValues[9];
        }
        if(text == null || text.equals(""));
        // A non-zero attributes[31] skips both the base background and the focus fill.
        if(0 == attributes[31])
            super.paint(g);
        translateX = g.getTranslateX();
        int j = 0;
        int k = 0;
        BitmapFont bitmapfont = null;
        if(attributes[9] == 1)
            if(focused)
                bitmapfont = SatelliteData.imageCache.get(attributes[10], attributes[11], attributes[12], attributes[21]);
            else
                bitmapfont = SatelliteData.imageCache.get(attributes[10], attributes[11], attributes[12], attributes[2]);
        // With an icon, the fill colour and text colour depend on focus; the focused sprite shows
        // when focused without a group, or whenever the group has this item selected.
        if(null != currentItem)
        {
            int l = 0;
            int l1 = attributes[2];
            if(focused)
            {
                l = attributes[18];
                l1 = attributes[21];
                if(owner == null)
                    currentItem = focusedItem;
                if(owner != null && selected)
                    currentItem = focusedItem;
                bitmapfont = SatelliteData.imageCache.get(attributes[10], attributes[11], attributes[12], attributes[21]);
            } else
            {
                l = SatelliteData.settings[7];
                if(owner != null && selected)
                    currentItem = focusedItem;
                else
                    currentItem = unfocusedItem;
            }
            g.setColor(l);
            int k1 = height;
            if(0 == attributes[31] && focused)
                if(1 == attributes[29])
                {
                    g.setClip(g.getClipX() - 3, g.getClipY() - 3, g.getClipWidth() + 4, g.getClipHeight() + 5);
                    g.fillRect(-3, -3, itemWidth - 2 * getPadding() + 4, k1 + 5);
                } else
                {
                    g.fillRect(0, 0, itemWidth - 2 * getPadding(), k1);
                    // Draws one horizontal line per array entry, row y taking the colour at index
                    // y of the chosen array.
                    if(attributes[27] == 1)
                        if(SatelliteMidlet.loading && SatelliteMidlet.ready)
                        {
                            for(int i2 = 0; i2 < SatelliteData.lineIndices.length; i2++)
                            {
                                g.setColor(SatelliteData.lineIndices[i2]);
                                g.drawLine(0, i2, itemWidth - 2 * getPadding(), i2);
                            }

                        } else
                        {
                            for(int j2 = 0; j2 < SatelliteData.ellipsisChars.length; j2++)
                            {
                                g.setColor(SatelliteData.ellipsisChars[j2]);
                                g.drawLine(0, j2, itemWidth - 2 * getPadding(), j2);
                            }

                        }
                }
            // Text starts after the icon plus the gap in attributes[19].
            if(null != currentItem)
                j = currentItem.getWidth() + attributes[19];
            g.setColor(l1);
        } else
        if(0 == attributes[31] && focused)
        {
            int j1 = attributes[6];
            if(attributes[18] != -1)
            {
                g.setColor(attributes[18]);
                g.fillRoundRect(0, 0, width - (j1 << 1), height - (j1 << 1), attributes[5], attributes[5]);
                if(attributes[27] == 1)
                    if(SatelliteMidlet.loading && SatelliteMidlet.ready)
                    {
                        for(int k2 = 0; k2 < SatelliteData.lineIndices.length; k2++)
                        {
                            g.setColor(SatelliteData.lineIndices[k2]);
                            g.drawLine(0, k2, itemWidth - 2 * getPadding(), k2);
                        }

                    } else
                    {
                        for(int l2 = 0; l2 < SatelliteData.ellipsisChars.length; l2++)
                        {
                            g.setColor(SatelliteData.ellipsisChars[l2]);
                            g.drawLine(0, l2, itemWidth - 2 * getPadding(), l2);
                        }

                    }
            }
        }
        // Keeps text out of the icon column; clipRect only narrows the clip.
        g.clipRect(j, 0, width - j, height);
        if(attributes[9] == 1)
        {
            textLayout = bitmapfont.layoutText(text);
            BitmapFont bitmapfont1 = null;
            // The secondary text is only drawn in bitmap mode when focused or when its colour
            // differs from the renderer default.
            if(null != secondaryText)
                if(focused)
                    bitmapfont1 = SatelliteData.imageCache.get(attributes[10], attributes[11], attributes[12], attributes[21]);
                else
                if(SatelliteData.renderer.getValue(ownClass, 2) != secondaryColor)
                    bitmapfont1 = SatelliteData.imageCache.get(attributes[10], attributes[11], attributes[12], secondaryColor);
            if(attributes[32] > 0)
            {
                // Half the free width: clip 160, text 100, icon 12, no secondary text gives k =
                // 24, so attributes[32] = 1 starts the text 24 pixels in.
                k = g.getClipWidth() - textLayout.maxWidth - (bitmapfont1 != null ? bitmapfont1.layoutText(secondaryText).maxWidth : 0) - (null == currentItem ? 0 : currentItem.getWidth()) >> 1;
                scrollOffset = attributes[32] * k;
            }
            textLayout.draw(j + scrollOffset, 0, g);
            if(null != bitmapfont1)
                bitmapfont1.layoutText(secondaryText).draw(j + textLayout.maxWidth + scrollOffset, 0, g);
        } else
        {
            if(focused)
                g.setColor(attributes[21]);
            // attributes[32] = 1 centres the text and 2 puts it at the right edge: it starts that
            // many halves of the free width in, as in bitmap mode.
            if(attributes[32] > 0)
                scrollOffset = attributes[32] * (g.getClipWidth() - activeFont.stringWidth(getFullText()) - (null == currentItem ? 0 : currentItem.getWidth()) >> 1);
            // Right end of the main text, used as the x where the secondary text follows.
            int i1 = activeFont.stringWidth(text) + scrollOffset;
            g.setFont(activeFont);
            // Both texts are drawn from their left edge (4), at the TOP (0x10).
            int k1 = 4;
            g.drawString(text, j + scrollOffset, 0, k1 | 0x10);
            if(null != secondaryText)
            {
                if(focused)
                    g.setColor(attributes[21]);
                else
                if(SatelliteData.renderer.getValue(ownClass, 2) != secondaryColor)
                    g.setColor(secondaryColor);
                g.drawString(secondaryText, j + i1, 0, k1 | 0x10);
            }
        }
        if(null != currentItem)
        {
            // The icon ignores the text clip and shifts by k, which stays 0 outside bitmap
            // alignment.
            g.setClip(0, 0, width, height);
            int j3 = 0 != k ? k : 0;
            g.translate(j3, 0);
            currentItem.paint(g);
            g.translate(-j3, 0);
        }
        // Restores the caller's font and colour.
        g.setFont(font);
        g.setColor(i);
    }

    public final Widget setAttribute(int i, int j)
    {
        if(i == 14)
        {
            // Also resets the current font, so a focused item shows the normal font until its next
            // reset.
            normalFont = StyleMap.decodeFont(j);
            activeFont = normalFont;
        } else
        if(i == 17)
            focusFont = StyleMap.decodeFont(j);
        return super.setAttribute(i, j);
    }

    /**
     * Unlike setAttribute, this does not change the current font.
     */
    public final Widget setFont(int i, Font font)
    {
        if(i == 14)
            normalFont = font;
        else
        if(i == 17)
            focusFont = font;
        return super.setFont(i, font);
    }

    public final void setText(String s)
    {
        text = s;
        invalidate();
    }

    /**
     * Height is the tallest of text and icon plus padding on both sides: font heights 14 and 16,
     * no icon, padding 2, give 20.
     */
    public final void validate()
    {
        if(attributes[9] == 1)
        {
            textLayout = SatelliteData.imageCache.get(attributes[10], attributes[11], attributes[12], attributes[2]).layoutText(" ");
            height = textLayout.cellHeight;
            // Blank text measures to the icon height alone when there is an icon.
            if(null == text || "".equals(text.trim()))
            {
                if(null != unfocusedItem)
                    height = unfocusedItem.getHeight2();
            } else
            if(null != unfocusedItem)
                height = Math.max(textLayout.cellHeight, unfocusedItem.getHeight2());
        } else
        if(unfocusedItem == null)
            height = Math.max(focusFont.getHeight(), normalFont.getHeight());
        else
        {
            int i = unfocusedItem.getHeight2();
            height = Math.max(focusFont.getHeight(), i);
        }
        height += getPadding() << 1;
        width = itemWidth;
        super.validate();
    }

    /**
     * Clearing scrollThread makes any running scroll loop exit; the highlighted flag keeps
     * repeated calls from shifting attributes[6] and attributes[8] twice.
     */
    public final void reset()
    {
        scrolling = true;
        scrollThread = null;
        focused = true;
        if(!highlighted)
        {
            attributes[6]++;
            attributes[8]--;
            highlighted = true;
        }
        activeFont = focusFont;
        updateScroll();
    }

    public final void setSelected(boolean flag)
    {
        selected = flag;
    }

    /**
     * Stops this item's scroll loop at its next wake-up and puts the text back at offset 2.
     */
    public final void finish()
    {
        focused = false;
        if(highlighted)
        {
            attributes[6]--;
            attributes[8]++;
            highlighted = false;
        }
        activeFont = normalFont;
        resetScroll();
    }

    /**
     * UP and DOWN move focus by attributes[23] and [24] steps, 0 disabling them; LEFT and RIGHT
     * work only when attributes[22] is 1 and their step counts are positive.
     */
    public final void setSelection(int i)
    {
        switch(manager.getCanvas().getGameAction(i))
        {
        case 8:
            if(owner == null)
                super.handleEvent(new TaggedCommand(this, List.SELECT_COMMAND));
            else
                owner.select(this);
            break;

        case 1:
            if(0 != attributes[23])
                manager.moveFocus(-attributes[23]);
            break;

        case 6:
            if(0 != attributes[24])
                manager.moveFocus(attributes[24]);
            break;

        case 2:
            if(1 == attributes[22] && 0 < attributes[25])
                manager.moveFocus(-attributes[25]);
            break;

        case 5:
            if(1 == attributes[22] && 0 < attributes[26])
                manager.moveFocus(attributes[26]);
            break;

        default:
            break;
        }
    }

    public final void setScroll(int i)
    {
    }

    public final void setMode(int i)
    {
    }

    public final void run()
    {
        // Only the thread stored in scrollThread does work; items with attributes[32] >= 1 never
        // scroll.
        if(Thread.currentThread().equals(scrollThread))
            try
            {
                if(attributes[32] < 1)
                {
                    while(scrolling && Thread.currentThread() == scrollThread)
                    {
                        // longer pause before the first step, then the regular step delay
                        if(!initialDelayDone)
                        {
                            Thread.sleep(attributes[15]);
                            initialDelayDone = true;
                        } else
                        {
                            Thread.sleep(attributes[16]);
                        }
                        GameCanvas gamecanvas = MainCanvas.screen;
                        // advance only once the canvas has drawn the previous step
                        if(gamecanvas.painted && Thread.currentThread() == scrollThread)
                        {
                            updateScroll();
                            gamecanvas.painted = false;
                            repaint2();
                        }
                    }
                    // Cleared only by the current thread, so a newer thread's registration
                    // survives. An exception escaping the loop leaves the field set, but
                    // updateScroll replaces a dead thread.
                    if(Thread.currentThread() == scrollThread)
                    {
                        scrollThread = null;
                        initialDelayDone = false;
                    }
                }
            }
            catch(Exception exception) { }
    }

    /**
     * Compares the full text width with the room left: text 200, padding 2, room 176 starts a
     * thread at offset 2, then each step lowers the offset until 200 - 29 + 4 falls below 176 and
     * scrolling stops at -29.
     */
    private void updateScroll()
    {
        if(1 == attributes[28])
            return;
        int i = 0;
        int j = null != currentItem ? currentItem.getWidth() : 0;
        int k;
        if(attributes[9] == 1)
            k = j + SatelliteData.imageCache.get(attributes[10], attributes[11], attributes[12], attributes[2]).layoutText(getFullText()).maxWidth;
        else
            k = j + focusFont.stringWidth(getFullText());
        int l = width;
        // The nearest ScrollList ancestor supplies the room available instead of the item's own
        // width.
        for(Panel panel = manager; null != panel; panel = ((Widget)panel).getManager())
            if(null != panel && (panel instanceof ScrollList))
            {
                l = ScrollList.contentWidth;
                break;
            }

        int i1 = translateX;
        Displayable displayable = SatelliteMidlet.display.getCurrent();
        if((displayable instanceof MainCanvas) && MainCanvas.screen.isActive())
            i1 = 0;
        // A live thread means this is a step, so only the offset moves; otherwise a new thread is
        // started.
        if(k + scrollOffset + (getPadding() << 1) >= l - i1)
            if(null != scrollThread && scrollThread.isAlive())
            {
                scrollOffset--;
            } else
            {
                initialDelayDone = false;
                scrollThread = new Thread(this);
                scrollThread.start();
            }
        else
            scrolling = false;
    }

    public final void resetScroll()
    {
        scrolling = false;
        scrollOffset = 2;
    }

    public final void setSecondaryText(String s, int i)
    {
        secondaryText = s;
        if(-1 != i)
            secondaryColor = i;
        else
            secondaryColor = SatelliteData.renderer.getValue((new MarqueeItem()).getClass(), 2);
    }

    public final String getFullText()
    {
        return null == secondaryText ? text : (new StringBuffer()).append(text).append(secondaryText).toString();
    }

    public final void setProperty(String s, String s1)
    {
        if(properties == null)
            properties = new Hashtable();
        properties.put(s, s1);
    }

    public final void setIntProperty(String s, int i)
    {
        setProperty(s, (new StringBuffer()).append(i).append("").toString());
    }

    public final String getProperty(String s)
    {
        if(properties == null)
            return null;
        return (String)properties.get(s);
    }

    /**
     * Gives the selected item's itemName, else the selected index as text, else null; always null
     * without a group.
     */
    public final String getLabel()
    {
        if(null != owner)
        {
            if(owner.getSelected() != null && null != owner.getSelected().itemName)
                return owner.getSelected().itemName;
            if(owner.selectedIndex != -1)
                return Integer.toString(owner.selectedIndex);
        }
        return null;
    }

    /**
     * A number below the item count selects by index; a larger number or non-number is matched
     * against itemName, so "3" with two items looks for an item named "3".
     */
    public final void setLabel(String s)
    {
        if(null == owner || s == null)
            return;
        int i = 0;
        try
        {
            i = Integer.parseInt(s);
            if(i < owner.items.size())
            {
                owner.selectIndex(i);
                return;
            }
            selectByName(s);
        }
        catch(Exception exception)
        {
            selectByName(s);
        }
    }

    /**
     * Calls selectIndex for every matching item in order; all group items must be MarqueeItem.
     */
    private void selectByName(String s)
    {
        for(int i = 0; i < owner.items.size(); i++)
            if(s.equals(((MarqueeItem)owner.items.elementAt(i)).itemName))
                owner.selectIndex(i);

    }
}
