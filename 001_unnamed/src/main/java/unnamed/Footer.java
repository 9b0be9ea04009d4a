/*
 * Draws one shared strip with a left and a right label, each optionally paired with a frame of an
 * arrow sprite, over a flat or gradient background, with divider rows along its bottom edge.
 * getInstance creates the single instance on first call and sizes it, so the static gradientColors
 * and dividerColors arrays must already be set by then. setLabels or setTitle store the text, and
 * paint reads it on every call. Text goes through a cached bitmap renderer when attribute 9 is 1,
 * otherwise through the system font.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class Footer extends Widget {
    private int centerX;
    public String leftLabel;
    public String rightLabel;
    private Font font;
    private BitmapFont textRenderer;
    /**
     * -1 highlights neither side; paint compares it only with 14, which highlights the left side,
     * and 15, which highlights the right side.
     */
    public int selectedIndex = -1;
    public static int[] gradientColors;
    public static int[] dividerColors;
    /**
     * Width of the left label from the latest paint; it is static, so all code shares one value.
     */
    private static int textWidth;
    private Sprite arrowSprite;
    public static Footer instance = null;

    public static Footer getInstance(int width) {
        if (instance == null) {
            instance = new Footer();
            try {
                Footer.instance.arrowSprite = SatelliteData.sprites[13].sprite;
            } catch (Exception ex) {
            }
            Footer.instance.font = SatelliteData.smallFont;
            // Height is at least 15 pixels, or the gradient length when the gradient is on and
            // longer, plus one row per divider colour; e.g. a 20-entry gradient and 2 dividers
            // give 20 + 2 = 22.
            Footer.instance.height = Math.max(15, (SatelliteData.settings[20] == 1) ? Footer.gradientColors.length : 0);
            final Footer instance = Footer.instance;
            instance.height += Footer.dividerColors.length;
        }
        // A width of 0 keeps the current width and centre, so callers can fetch the instance
        // without resizing it.
        if (0 != width) {
            Footer.instance.width = width;
            Footer.instance.centerX = Footer.instance.width / 2;
        }
        return Footer.instance;
    }

    public final void initAttributes() {
        super.initAttributes();
        // Attributes 10, 11 and 12, with the colour in attribute 2, are the arguments paint passes
        // to imageCache.get for unselected bitmap text; a selected side uses settings[5] as its
        // colour instead.
        this.setAttribute(10, 0);
        this.setAttribute(11, 0);
        this.setAttribute(12, 8);
        this.setAttribute(2, SatelliteData.settings[4]);
    }

    public static void setLabels(final String leftLabel, final String rightLabel) {
        Footer.instance.leftLabel = leftLabel;
        Footer.instance.rightLabel = rightLabel;
    }

    /**
     * With rightLabel null, paint centres the left label and draws no arrow icons.
     */
    public static void setTitle(final String leftLabel) {
        Footer.instance.leftLabel = leftLabel;
        Footer.instance.rightLabel = null;
    }

    public final void paint(final Graphics graphics) {
        // The caller's colour and font are saved here and restored at the end of paint.
        final int color = graphics.getColor();
        final Font font = graphics.getFont();
        // The shift binds after the subtractions, so this is (height - spriteHeight - 3) / 2; e.g.
        // height 17 and a 9-pixel sprite give 2.
        final int iconY = this.height - this.arrowSprite.getHeight() - 3 >> 1;
        final int iconWidth = this.arrowSprite.getWidth();
        graphics.setColor(SatelliteData.settings[3]);
        graphics.fillRect(0, 0, Footer.instance.width, Footer.instance.height);
        if (SatelliteData.settings[20] == 1) {
            // One line is drawn per pixel row; rows past the end of gradientColors repeat its last
            // colour.
            for (int i = 0; i < Footer.instance.height; ++i) {
                if (i > Footer.gradientColors.length - 1) {
                    graphics.setColor(Footer.gradientColors[Footer.gradientColors.length - 1]);
                } else {
                    graphics.setColor(Footer.gradientColors[i]);
                }
                graphics.drawLine(0, i, Footer.instance.width, i);
            }
        }
        final int labelX;
        int textX;
        if (Footer.instance.attributes[9] == 1) {
            // The renderer is fetched with the highlight colour when the left side is selected
            // (index 14), else with the attribute 2 colour.
            Footer.instance.textRenderer = SatelliteData.imageCache.get(Footer.instance.attributes[10], Footer.instance.attributes[11], Footer.instance.attributes[12], (14 == this.selectedIndex) ? SatelliteData.settings[5] : Footer.instance.attributes[2]);
            final ImageRow leftRow = Footer.instance.textRenderer.layoutText(Footer.instance.leftLabel);
            Footer.textWidth = leftRow.maxWidth;
            if (Footer.instance.rightLabel == null) {
                // Centred: e.g. width 240 gives centerX 120, so a 60-pixel label starts at 90.
                labelX = Footer.instance.centerX - (leftRow.maxWidth >> 1);
            } else {
                // Leaves 3 pixels, the icon, then 3 more before the text; the left arrow is drawn
                // only for a non-empty label.
                labelX = 3 + iconWidth + 3;
                if (null != Footer.instance.leftLabel && !Footer.instance.leftLabel.equals("")) {
                    Footer.instance.arrowSprite.setFrame((14 == this.selectedIndex) ? 14 : 13);
                    Footer.instance.arrowSprite.setPosition(3, iconY);
                    Footer.instance.arrowSprite.paint(graphics);
                }
            }
            leftRow.draw(labelX, 0, graphics);
            // Fetched again so the right label gets its own highlight state, keyed on index 15.
            Footer.instance.textRenderer = SatelliteData.imageCache.get(Footer.instance.attributes[10], Footer.instance.attributes[11], Footer.instance.attributes[12], (15 == this.selectedIndex) ? SatelliteData.settings[5] : Footer.instance.attributes[2]);
            if (null != Footer.instance.rightLabel && !Footer.instance.rightLabel.equals("")) {
                final ImageRow rightRow = Footer.instance.textRenderer.layoutText(Footer.instance.rightLabel);
                // Right-aligned inside a mirrored icon gap: width 240, icon 10 and a 50-pixel
                // label give x = 240 - 50 - 3 - 10 - 3 = 174.
                rightRow.draw(this.width - rightRow.maxWidth - 3 - iconWidth - 3, 0, graphics);
                Footer.instance.arrowSprite.setFrame((15 == this.selectedIndex) ? 15 : 16);
                Footer.instance.arrowSprite.setPosition(this.width - 3 - iconWidth, iconY);
                Footer.instance.arrowSprite.paint(graphics);
            }
        } else {
            // In this system-font path the left label is measured with charsWidth before any null
            // test, so it expects a non-null left label.
            graphics.setFont(Footer.instance.font);
            graphics.setColor((14 == this.selectedIndex) ? SatelliteData.settings[5] : SatelliteData.settings[4]);
            Footer.textWidth = Footer.instance.font.charsWidth(Footer.instance.leftLabel.toCharArray(), 0, Footer.instance.leftLabel.length());
            if (Footer.instance.rightLabel == null) {
                textX = Footer.instance.centerX - Footer.textWidth / 2;
            } else {
                textX = 3 + iconWidth + 3;
                if (null != Footer.instance.leftLabel && !Footer.instance.leftLabel.equals("")) {
                    Footer.instance.arrowSprite.setFrame((14 == this.selectedIndex) ? 14 : 13);
                    Footer.instance.arrowSprite.setPosition(3, iconY);
                    Footer.instance.arrowSprite.paint(graphics);
                }
            }
            // Anchor 20 is TOP | LEFT, placing the text's top-left corner at (textX, iconY).
            graphics.drawString(Footer.instance.leftLabel, textX, iconY, 20);
            graphics.setColor((15 == this.selectedIndex) ? SatelliteData.settings[5] : SatelliteData.settings[4]);
            if (null != Footer.instance.rightLabel && !Footer.instance.rightLabel.equals("")) {
                Footer.instance.font.charsWidth(Footer.instance.rightLabel.toCharArray(), 0, Footer.instance.rightLabel.length());
                final int rightX = this.width - this.font.stringWidth(Footer.instance.rightLabel) - 3 - iconWidth - 3;
                graphics.drawString(Footer.instance.rightLabel, rightX, iconY, 20);
                Footer.instance.arrowSprite.setFrame((15 == this.selectedIndex) ? 15 : 16);
                Footer.instance.arrowSprite.setPosition(this.width - 3 - iconWidth, iconY);
                Footer.instance.arrowSprite.paint(graphics);
            }
        }
        // Dividers fill the last dividerColors.length rows, the space getInstance added to the
        // height.
        int lineY = Footer.instance.height - Footer.dividerColors.length;
        for (int j = 0; j < Footer.dividerColors.length; ++j) {
            graphics.setColor(Footer.dividerColors[j]);
            graphics.drawLine(0, lineY, Footer.instance.width, lineY);
            ++lineY;
        }
        // Resets the shared sprite's position once both arrows are drawn.
        Footer.instance.arrowSprite.setPosition(0, 0);
        graphics.setColor(color);
        graphics.setFont(font);
    }
}
