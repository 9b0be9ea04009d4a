/*
 * A widget that draws an Image through Widget.paint, a chosen Sprite frame, or both, then an
 * optional overlay sprite frame on top, sized from its image or base sprite.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteItem extends Widget
{
    public Sprite sprite;
    private int frameIndex;
    private Sprite overlaySprite;
    private int overlayFrame;

    private SpriteItem()
    {
    }

    /**
     * Returns a new item with this sprite and frame plus the other's as overlay; needs a non-null
     * sprite, and size comes from the base sprite.
     */
    public final SpriteItem withOverlay(SpriteItem spriteitem)
    {
        SpriteItem spriteitem1 = new SpriteItem(sprite, frameIndex);
        spriteitem1.overlaySprite = spriteitem.sprite;
        spriteitem1.overlayFrame = spriteitem.frameIndex;
        return spriteitem1;
    }

    public SpriteItem(Image image)
    {
        // A null image leaves the size at zero.
        if(null != image)
        {
            this.image = image;
            width = image.getWidth();
            height = image.getHeight();
        }
    }

    public SpriteItem(Sprite sprite1, int i)
    {
        sprite = sprite1;
        frameIndex = i;
        width = sprite1.getWidth();
        height = sprite1.getHeight();
    }

    public final void paint(Graphics g)
    {
        if(null != image)
            super.paint(g);
        if(null != sprite)
        {
            // Frames are set before each paint because withOverlay shares Sprite objects between
            // items.
            sprite.setFrame(frameIndex);
            sprite.paint(g);
        }
        if(null != overlaySprite)
        {
            overlaySprite.setFrame(overlayFrame);
            overlaySprite.paint(g);
        }
    }
}
