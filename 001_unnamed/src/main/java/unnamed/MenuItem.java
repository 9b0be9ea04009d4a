/*
 * Draws one menu row shared by the whole menu: a single static instance holds the icon, optional
 * badge, text and font, and static setters change it between paints. acquire builds that instance
 * on first use after needsInit is set, consuming the icon bytes from SatelliteData.imageData, and
 * sizes its height. paint has two layouts chosen by SatelliteMidlet.loading: a framed yellow box
 * with a shaded bottom and right edge, or a flat row with a top gradient and a bottom line. Text
 * uses a bitmap font when attribute 9 is 1, otherwise the small system font.
 */
package unnamed;

import com.brivonix.satellite.SatelliteMidlet;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final public class MenuItem extends Widget
{
    static private MenuItem instance = null;
    /**
     * Vertical space added to the icon or badge height when the height is derived in loading mode.
     */
    static private int padding = 14;
    static public boolean needsInit = true;
    /**
     * Shade colors; their count sets the shadow depth in loading mode and the number of gradient
     * rows in the other layout, and paint reads index 0, so the array must not be empty.
     */
    static public int[] gradientColors;


    private BitmapFont bitmapFont;
    private Image icon, badgeImage;
    private String text = "";
	private int offsetX = 0, offsetY = 0;

    public final void initAttributes()
    {
        super.initAttributes();
	    setAttribute(10, 0);
	    setAttribute(11, 0);
	    setAttribute(12, 8);
        setAttribute(2, SatelliteData.settings[1]);
    }


    static public MenuItem acquire(int width)
    {
        if (MenuItem.needsInit)
        {
            instance = new MenuItem();
            instance.bitmapFont = null;
            try
            {
                instance.icon = Image.createImage(SatelliteData.imageData[SatelliteData.tagBool], 0, SatelliteData.imageData[SatelliteData.tagBool].length);
                // The slot is cleared after decoding, so a later rebuild with needsInit set finds
                // null there; createImage then throws, the catch swallows it, and icon stays null.
                SatelliteData.imageData[SatelliteData.tagBool] = null;
            } catch (Exception e){}  // intentional empty catch
            // Height is the larger of icon height plus 1 and, when settings[19] is 1, the gradient
            // row count: a 20-pixel icon and 4 colors give max(21, 4) = 21.
            instance.height = Math.max(1 + (null != instance.icon ? instance.icon.getHeight() : 0), SatelliteData.settings[19] == 1 ? gradientColors.length : 0);
            MenuItem.needsInit = false;
        }
        // A width of 0 keeps the previous width, letting callers fetch the instance without
        // resizing it.
        if (0 != width)
            instance.width = width;
        // In loading mode the height only grows here: with a 20-pixel icon, 21 becomes max(21, 20
        // + 14) = 34; a badge, when set, takes the place of the icon.
        if (SatelliteMidlet.loading)
        {
            if ( null != instance.badgeImage)
                instance.height = (instance.height > (instance.badgeImage.getHeight() + MenuItem.padding) ? instance.height : (instance.badgeImage.getHeight() + MenuItem.padding));
            else if ( null != instance.icon )
                instance.height = (instance.height > (instance.icon.getHeight() + MenuItem.padding) ? instance.height : (instance.icon.getHeight() + MenuItem.padding));
        }
        return instance;
    }


    /**
     * Static: it changes the text of the one shared instance, so it must follow acquire.
     */
    static public void setText(String text)
    {
        instance.text = text;
    }


    /**
     * Also re-derives the height as acquire does, never shrinking it.
     */
    static public void setBadge(Image badgeImage)
    {
        instance.badgeImage = badgeImage;
        if ( null != instance.badgeImage)
            instance.height = (instance.height > (instance.badgeImage.getHeight() + MenuItem.padding) ? instance.height : (instance.badgeImage.getHeight() + MenuItem.padding));
        else if ( null != instance.icon )
            instance.height = (instance.height > (instance.icon.getHeight() + MenuItem.padding) ? instance.height : (instance.icon.getHeight() + MenuItem.padding));
    }


    public final void paint(Graphics g)
    {
        if (SatelliteMidlet.loading)
        {
            // Recomputed on every paint, so here the height can also shrink. A changed height
            // lays the screen out again and repaints it.
            int oldHeight = instance.height;
            if ( null != instance.badgeImage)
                instance.height = instance.badgeImage.getHeight() + MenuItem.padding;
            else if ( null != instance.icon )
                instance.height = instance.icon.getHeight() + MenuItem.padding;
            if (oldHeight != instance.height)
            {
                invalidate();
                repaint2();
            }

        int oldColor = g.getColor(), i;
        Font oldFont = g.getFont();
        int currentX = 0, currentY = 0;
        // draw background then decoration
        int predecessorOffset = height - MenuItem.gradientColors.length;
        g.setColor(MenuItem.gradientColors[0]);
        g.drawRect(4, currentY + 1, width - 10, height - MenuItem.gradientColors.length - 1 - 1);
        // fill background
        g.setColor(0xfbd504);
        g.fillRect(4, currentY + 1, width - 10, height - MenuItem.gradientColors.length - 1 - 1);
        // shadow along the bottom and right edges
        for (i = 1; i < MenuItem.gradientColors.length; i++)
        {
            g.setColor(MenuItem.gradientColors[i]);
            g.drawLine(5+(i<<1), predecessorOffset + currentY + i - 1, width - 5+(i<<1) - 1, predecessorOffset + currentY + i - 1);
            g.drawLine(width - 5 + i - 1, currentY + (i<<1) + 1, width - 5 + i - 1, predecessorOffset + currentY + i - 1);
        }

        int bookmark;
        bookmark = currentX;

        // The badge takes precedence over the icon; either is centered on half of
        // predecessorOffset plus 1, and bookmark moves past it by its width plus 10 to where the
        // text begins.
        if (null != instance.badgeImage)
        {
            g.drawImage(instance.badgeImage, currentX + 3 + 4, currentY + (predecessorOffset>>1) + 1, Graphics.VCENTER | Graphics.LEFT);
            bookmark += (instance.badgeImage.getWidth() + 3) + 5 + 2;
        }
        else if (null != instance.icon)
        {
            // draw icon
            g.drawImage(instance.icon, currentX + 3 + 4, currentY + (predecessorOffset>>1) + 1, Graphics.VCENTER | Graphics.LEFT);
            bookmark += (instance.icon.getWidth() + 3) + 5 + 2;
        }

          // draw the text in the middle of the item
            if (1 == instance.attributes[9])
            {
                // The font is looked up once and kept; the lookup uses attributes 10, 11, 12 and
                // 2, the numbers initAttributes passes to setAttribute.
                if (null == instance.bitmapFont)
                    instance.bitmapFont = SatelliteData.imageCache.get(instance.attributes[10], instance.attributes[11], instance.attributes[12], instance.attributes[2]);
                // use bitmap font
                ImageRow textRow = instance.bitmapFont.layoutText(instance.text);
                // Centers the text in the area above the shadow: an area of 30 and text 10 high
                // give y = (30 - 10) / 2 + 1 = 11.
                textRow.draw(bookmark, ((predecessorOffset - textRow.totalHeight)>>1) + currentY + 1, g);
            }
            else
            {
                Font currentFont;
                g.setFont(currentFont = SatelliteData.smallFont);
                g.setColor(SatelliteData.settings[1]);
                g.drawString(instance.text, bookmark, ((predecessorOffset - currentFont.getHeight())>>1) + currentY + 1, Graphics.TOP | Graphics.LEFT);
            }
            // Restoring color and font hands the Graphics back as the caller set it.
            g.setColor(oldColor);
            g.setFont(oldFont);
        return;
        }
        else
        {
        // draw the text next to the icon
         Font currentFont;
         int copyPosition = 0;
         int copyColor = g.getColor();
         Font copyFont = g.getFont();
         // Other layout: the whole item is painted over with settings[0] first, so nothing from a
         // previous paint shows through.
         g.setColor(SatelliteData.settings[0]);  // repaint background
         g.fillRect(0, 0, width, height);
         // With settings[19] set to 1, top row i takes gradientColors[i], one row per color.
         if (SatelliteData.settings[19] == 1)
         {
             for (int i = 0; i < MenuItem.gradientColors.length; i++)
             {
                 g.setColor(MenuItem.gradientColors[i]);
                 g.drawLine(0, 0 + i, width, 0 + i);
             }
         }
         g.drawImage(instance.icon, 0 + copyPosition, 0, Graphics.TOP | Graphics.LEFT);
        if (1 == instance.attributes[9])
        {
            if (null == instance.bitmapFont)
         instance.bitmapFont = SatelliteData.imageCache.get(instance.attributes[10], instance.attributes[11], instance.attributes[12], instance.attributes[2]);
            // use bitmap font
            ImageRow textRow = instance.bitmapFont.layoutText(instance.text);
            // Text starts 3 pixels right of the icon and 2 pixels down; this layout does no
            // vertical centering.
            textRow.draw(0 + copyPosition + (instance.icon.getWidth() + 3), 0 + 2, g);
        }
        else
        {
            g.setFont(currentFont = SatelliteData.smallFont);
            g.setColor(SatelliteData.settings[1]);
            g.drawString(instance.text, 0 + copyPosition + (instance.icon.getWidth() + 3), 0 + 2, Graphics.TOP | Graphics.LEFT);
        }
        // bottom highlight
        g.setColor(SatelliteData.settings[2]);
        // A line on the last pixel row, across the full width.
        g.drawLine(0, instance.height - 1, instance.width, instance.height - 1);
        g.setColor(copyColor);
        g.setFont(copyFont);
      }
    }
}
