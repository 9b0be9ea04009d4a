/*
 * Holds one wrapped, possibly multi-line entry of a menu and draws it with GameScreen2's current
 * font. The constructor wraps the text to the menu area's width and picks a horizontal anchor from
 * that area. draw then appends an on/off suffix to toggle entries, may alternate between two texts
 * on a timer, and adds a blinking icon beside visible entries. The icon and its blink state are
 * static, so every entry shares one image and one wobble.
 */
package unnamed;

import javax.microedition.lcdui.Image;

class TextLine {
    public int slot;
    public int row;
    public String text;
    public String altText;
    public String swapText;
    private int altDelay;
    private int altLineCount;
    private final Menu menu;
    private long nextSwapTime;
    public boolean visible;
    public boolean enabled;
    public boolean toggled;
    public boolean active;
    public byte align;
    public int lineCount;
    public int baseX;
    public int width;
    public int alignMode;
    public int maxWidth;
    public int lastIndex;
    public boolean scrolling;
    public boolean hasOffset;
    public int tick;
    public static int instanceCount;
    private static Image icon;
    private static long blinkTime;
    private static boolean blinkOn;
    private static int blinkOffset;

    /**
     * Requires menu.screen.textFont to be loaded, since it is used here without a check. alignMode
     * 0 anchors at the area's left edge, 2 at its right edge and any other value at its centre.
     */
    public TextLine(final Menu menu, final String text, final int slot, final int row, final int align, final int alignMode, final boolean active) {
        this.slot = 0;
        this.row = 0;
        this.text = null;
        this.altText = null;
        this.swapText = null;
        this.altDelay = 0;
        this.nextSwapTime = 0L;
        this.visible = false;
        this.enabled = true;
        this.toggled = false;
        this.active = true;
        this.align = 0;
        this.lineCount = 0;
        this.baseX = 0;
        this.width = 0;
        this.alignMode = 1;
        this.maxWidth = -1;
        this.lastIndex = -1;
        this.scrolling = false;
        this.hasOffset = false;
        this.tick = -1;
        this.menu = menu;
        this.slot = slot;
        this.row = row;
        this.align = (byte)align;
        this.alignMode = alignMode;
        this.active = active;
        if (alignMode == 0) {
            this.baseX = menu.area.x;
        }
        else if (alignMode == 2) {
            this.baseX = menu.area.x + menu.area.width;
        }
        else {
            this.baseX = menu.area.x + menu.area.width / 2;
        }
        this.layoutText(text, menu.screen.textFont, menu.area);
        // width holds the text's vertical extent, lines times line height plus leading. Example: 2
        // lines with height 12 and leading 2 give 28.
        this.width = this.lineCount * menu.screen.textFont.lineHeight + this.lineCount * menu.screen.textFont.leading;
        menu.screen.textFont.prepare(menu.screen, text);
    }

    /**
     * The alternate text is wrapped to the same width with its own line count, and a null text
     * stops the swapping in draw; altDelay is how many milliseconds each text stays up.
     */
    public final void setAlternate(final String altText, final int altDelay) {
        this.altText = altText;
        if (altText != null) {
            final IntRef intRef = new IntRef(0);
            this.altText = this.menu.screen.textFont.wrap(altText, this.menu.area.width, intRef);
            this.altLineCount = intRef.value;
            GameUtil.collectIfNotNull(intRef);
        }
        this.altDelay = altDelay;
    }

    /**
     * wrap returns the wrapped text and reports the line count through the IntRef.
     */
    private void layoutText(final String text, final FontMetric fontMetric, final ClipRect clipRect) {
        final IntRef intRef = new IntRef(0);
        this.text = fontMetric.wrap(text, clipRect.width, intRef);
        this.lineCount = intRef.value;
        GameUtil.collectIfNotNull(intRef);
    }

    public void draw(final GameScreen2 gameScreen2, final int n) {
        if (gameScreen2 == null) {
            return;
        }
        String s = "";
        // align 1 marks a toggle entry, which is shown with its current state.
        if (this.align == 1) {
            if (this.toggled) {
                s = " (on)";
            }
            else {
                s = " (off)";
            }
        }
        // A scrolling, visible entry moves with the shared icon offset and skips the
        // alternate-text swap.
        if (this.scrolling && this.visible) {
            gameScreen2.drawStyledText(new StringBuffer().append(this.text).append(s).toString(), this.baseX + TextLine.blinkOffset, n, this.alignMode);
        }
        else {
            // nextSwapTime starts at 0, so the first draw swaps at once and the alternate text
            // shows first. The text, line count and width swap together so the height matches the
            // text on screen.
            if (this.altText != null && this.nextSwapTime < System.currentTimeMillis()) {
                this.nextSwapTime = System.currentTimeMillis() + this.altDelay;
                this.swapText = this.text;
                this.text = this.altText;
                this.altText = this.swapText;
                final int swapCount = this.lineCount;
                this.lineCount = this.altLineCount;
                this.altLineCount = swapCount;
                this.width = this.lineCount * this.menu.screen.textFont.lineHeight + this.lineCount * this.menu.screen.textFont.leading;
            }
            gameScreen2.drawStyledText(new StringBuffer().append(this.text).append(s).toString(), this.baseX, n, this.alignMode);
        }
        this.drawIfVisible(gameScreen2);
    }

    /**
     * The icon is drawn only for enabled, visible entries; for multi-line text it is raised by
     * half the height, e.g. -14 for a height of 28.
     */
    public final void drawIfVisible(final GameScreen2 gameScreen2) {
        if (this.enabled && this.visible) {
            int n = 0;
            if (this.lineCount > 1) {
                n = -this.width / 2;
            }
            drawIconAt(gameScreen2, n);
        }
    }

    public final void toggle() {
        this.toggled = !this.toggled;
    }

    /**
     * hasOffset adds one line height of the global game screen's font.
     */
    public int getWidth() {
        if (this.hasOffset) {
            return this.width + ((GameScreen2)GHero.gameScreen).getFontHeight();
        }
        return this.width;
    }

    public static void setIcon(final String s) {
        TextLine.icon = GameUtil.loadImage(s);
    }

    /**
     * Every 300 ms of GameCanvas.currentTime the shared offset flips between 0 and 1, so all
     * entries wobble together; the first call only starts the timer. The icon sits 4 pixels inside
     * FontMetric.rightEdge and is centred on FontMetric.centerY, using whatever those statics hold
     * at the call; draw calls this right after drawing its text.
     */
    private static void drawIconAt(final GameScreen2 gameScreen2, final int n) {
        if (TextLine.icon == null) {
            return;
        }
        if (TextLine.blinkTime == 0L) {
            TextLine.blinkTime = GameCanvas.currentTime;
        }
        if (GameCanvas.currentTime > TextLine.blinkTime) {
            TextLine.blinkTime = GameCanvas.currentTime + 300L;
            TextLine.blinkOn = !TextLine.blinkOn;
            if (TextLine.blinkOn) {
                ++TextLine.blinkOffset;
            }
            else {
                --TextLine.blinkOffset;
            }
        }
        gameScreen2.drawImage(TextLine.icon, FontMetric.rightEdge - TextLine.icon.getWidth() - 4 + TextLine.blinkOffset, FontMetric.centerY - TextLine.icon.getHeight() / 2 + n);
    }

    static {
        TextLine.instanceCount = 0;
        TextLine.icon = null;
        TextLine.blinkTime = 0L;
        TextLine.blinkOn = false;
        TextLine.blinkOffset = 0;
    }
}
