/*
 * Extends the game canvas with drawing helpers, keypad state tracking and a splash slideshow, and
 * is the screen that Slideshow and TextLine draw through. Key events from the platform go through
 * setKeyState, which records a per-key flag and a per-column flag for the three keypad columns.
 * The per-key flag is indexed by the 0 to 20 slot numbers from mapKeyCode. Game code then polls
 * these flags through isKeyDown, wasKeyReleased and the group consume methods. The drawing helpers
 * all write to the inherited graphics field, and most of them do nothing while it is null.
 * Pressing star with the HO-OFFSETS setting enabled replaces the display with a form for editing
 * the per-song timing offsets held in SongPlayer.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

public class GameScreen2 extends GameCanvas
{
    /**
     * Raw key codes of the soft and back keys, with negative codes as defaults, which loadKeyCodes
     * may replace from configuration; mapKeyCode compares against these, so overrides only take
     * effect after that call.
     */
    public static byte leftSoftKey = -6;
    public static byte rightSoftKey = -7;
    public static byte backKey = -8;
    /**
     * Raw code treated as the hash key, slot 11; 35 is the character code of '#'.
     */
    public int hashKey;
    /**
     * Per keypad column, where 0 is keys 1/4/7, 1 is 2/5/8 and 2 is 3/6/9: groupHeld is cleared by
     * consumeGroupPress, groupTapped by consumeAnyTap, and groupDown only follows press and
     * release.
     */
    private boolean[] groupHeld;
    private boolean[] groupTapped;
    private boolean[] groupDown;
    /**
     * Indexed by the slot numbers from mapKeyCode, 0 to 20; keyLatched is the per-slot state
     * behind wasKeyReleased.
     */
    private boolean[] keyDown;
    private boolean[] keyHistory;
    private boolean[] keyLatched;
    protected Slideshow splash;
    public FontMetric textFont;
    private TextField songNumberField;
    private TextField songDelayField;
    private TextField signField;
    /**
     * One-based song number shown by the offset form; it starts at 1 and keeps the last in-range
     * number entered.
     */
    private static int currentSong;
    
    /**
     * Left empty, so a platform repaint draws nothing from this class itself.
     */
    protected void paint(final Graphics graphics) {
    }
    
    public GameScreen2(final GHero ghero) {
        super(ghero);
        this.hashKey = 35;
        this.groupHeld = null;
        this.groupTapped = null;
        this.groupDown = null;
        this.keyDown = null;
        this.keyHistory = null;
        this.keyLatched = null;
        this.splash = null;
        this.textFont = null;
        this.songNumberField = null;
        this.songDelayField = null;
        this.signField = null;
        // Sized 21 to cover slots 0 through 20 from mapKeyCode, and 3 for the keypad columns.
        this.keyDown = new boolean[21];
        this.keyHistory = new boolean[21];
        this.keyLatched = new boolean[21];
        this.groupHeld = new boolean[3];
        this.groupTapped = new boolean[3];
        this.groupDown = new boolean[3];
    }
    
    /**
     * Each code is replaced only when its property is non-zero, so a zero value keeps the default.
     * The cast to byte keeps just the low 8 bits, so configured codes must lie in -128..127 to
     * arrive unchanged.
     */
    public static void loadKeyCodes() {
        final int intProperty;
        if ((intProperty = AppConfig.getIntProperty("HO-LSK")) != 0) {
            GameScreen2.leftSoftKey = (byte)intProperty;
        }
        final int intProperty2;
        if ((intProperty2 = AppConfig.getIntProperty("HO-RSK")) != 0) {
            GameScreen2.rightSoftKey = (byte)intProperty2;
        }
        final int intProperty3;
        if ((intProperty3 = AppConfig.getIntProperty("HO-BACK")) != 0) {
            GameScreen2.backKey = (byte)intProperty3;
        }
    }
    
    /**
     * Draws the n3 by n4 window of the image whose top-left in the image is (n5, n6) at screen
     * position (n, n2), by clipping to the window and shifting the image left and up by the source
     * offset. Example: source (32, 0) and target (10, 20) draw the image at (-22, 20). The clip
     * stays in force afterwards, so later draws are limited to this window until the clip is set
     * again.
     */
    public final void drawImageClipped(final Image image, final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
        if (image == null || this.graphics == null) {
            return;
        }
        if (isInsideScreen(n, n2, n3, n4)) {
            this.graphics.setClip(n, n2, n3, n4);
            this.graphics.drawImage(image, n - n5, n2 - n6, 0);
        }
    }
    
    public final void drawImage(final Image image, final int n, final int n2) {
        if (image == null || this.graphics == null) {
            return;
        }
        this.graphics.drawImage(image, n, n2, 0);
    }
    
    public final void drawImageCentered(final Image image, final boolean b) {
        if (image == null || this.graphics == null) {
            return;
        }
        int n = GameCanvas.centerX - image.getWidth() / 2;
        int n2 = GameCanvas.centerY - image.getHeight() / 2;
        // With b set, an image larger than the screen is pinned to the top-left instead of centred
        // off-screen. Example: a 300-pixel-wide image with centerX 120 starts at x = -30 and is
        // moved to 0.
        if (b) {
            if (n2 < 0) {
                n2 = 0;
            }
            if (n < 0) {
                n = 0;
            }
        }
        this.graphics.drawImage(image, n, n2, 0);
    }
    
    public final void drawImageTopCenter(final Image image, final int n) {
        if (image == null || this.graphics == null) {
            return;
        }
        this.graphics.drawImage(image, GameCanvas.centerX - image.getWidth() / 2, n, 0);
    }
    
    public final void fillScreen(final int n) {
        if (this.graphics == null) {
            return;
        }
        this.fillRect(n, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }
    
    public final void fillRect(final int n, final int n2, final int n3, final int n4, final int n5) {
        if (this.graphics == null) {
            return;
        }
        // n is a 0xRRGGBB colour.
        this.graphics.setColor(n);
        this.graphics.fillRect(n2, n3, n4, n5);
    }
    
    /**
     * Draws the lane's segment with the fading band from drawFadedLineFull; n2 is the full band
     * width.
     */
    public final void drawRegion(final Lane lane, final int n, final int n2) {
        if (lane == null) {
            return;
        }
        this.drawFadedLine(lane.startX, lane.startY, lane.endX, lane.endY, n, n2);
    }
    
    /**
     * A fade budget of 255 takes a full channel to zero across the band.
     */
    public final void drawFadedLine(final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
        this.drawFadedLineFull(n, n2, n3, n4, n5, n6, 255);
    }
    
    /**
     * Draws a band of parallel lines spreading sideways from the segment, each pair one pixel
     * further out and darker: n6/2 offsets per side, with every channel dropping by n7 / (n6/2)
     * per step and clamped at 0. Example: colour 0xFF8040, n6 = 8, n7 = 255 gives 4 offsets and a
     * step of 63, so the pairs use (255,128,64), (192,65,1), (129,2,0) and (66,0,0). Offset 0
     * draws the centre line twice.
     */
    public final void drawFadedLineFull(final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7) {
        // Segments that span less than 16 pixels vertically are skipped entirely.
        if (Math.abs(n2 - n4) < 16) {
            return;
        }
        int n8 = 0;
        // Split into red, green and blue so each channel can be darkened and clamped on its own.
        int n9 = n5 >> 16 & 0xFF;
        int n10 = n5 >> 8 & 0xFF;
        int n11 = n5 & 0xFF;
        final int n12 = n6 / 2;
        final int n13 = n7 / n12;
        this.onSizeChanged();
        while (n8 < n12) {
            this.graphics.setColor(n9, n10, n11);
            n9 = GameUtil.clamp(n9 - n13, 0, 255);
            n10 = GameUtil.clamp(n10 - n13, 0, 255);
            n11 = GameUtil.clamp(n11 - n13, 0, 255);
            // Offsets are horizontal only, so the band looks widest on steep segments and thins as
            // the segment flattens.
            this.graphics.drawLine(n - n8, n2, n3 - n8, n4);
            this.graphics.drawLine(n + n8, n2, n3 + n8, n4);
            ++n8;
        }
    }
    
    /**
     * Requires graphics to be set, as there is no null check here; it can also replace the clip
     * left by drawImageClipped.
     */
    public final void setPanels(final int n, final int n2, final int n3, final int n4) {
        this.graphics.setClip(n, n2, n3, n4);
    }
    
    /**
     * Replaces any running slideshow; Slideshow loads every image in its constructor, before the
     * first frame.
     */
    public final void startSlideshow(final String[] array, final int[] array2) {
        this.splash = new Slideshow(this, array, array2);
    }
    
    /**
     * Returns true while a slideshow is running and drops the reference on the first false, so
     * later calls return false without touching Slideshow. Slideshow returns false once its frames
     * have been released after OK on the last image.
     */
    public final boolean updateSlideshow() {
        if (this.splash == null) {
            return false;
        }
        final boolean updateFrame;
        if (!(updateFrame = this.splash.updateFrame())) {
            this.splash = null;
        }
        return updateFrame;
    }
    
    /**
     * Resets every slot and column flag, including the release latches, so a key held across this
     * call registers again only after being released and pressed anew.
     */
    public final void clearKeys() {
        for (int i = 0; i < 21; ++i) {
            this.keyDown[i] = false;
            this.keyHistory[i] = false;
            this.keyLatched[i] = false;
        }
        for (int j = 0; j < 3; ++j) {
            this.groupHeld[j] = false;
            this.groupTapped[j] = false;
            this.groupDown[j] = false;
        }
    }
    
    /**
     * Converts a raw key code to a slot: '0' to '9' give 0 to 9, '*' gives 10, hashKey 11, back
     * 18, left soft 19 and right soft 20. The MIDP game actions FIRE, UP, DOWN, LEFT and RIGHT
     * give 13, 14, 15, 16 and 17. Slot 12 catches everything else, including codes for which
     * getGameAction throws, and is also returned before the arrays exist.
     */
    protected final int mapKeyCode(final int n) {
        if (this.keyDown == null) {
            return 12;
        }
        final int n2 = n;
        if (n == 48) {
            return 0;
        }
        if (n2 == 49) {
            return 1;
        }
        if (n2 == 50) {
            return 2;
        }
        if (n2 == 51) {
            return 3;
        }
        if (n2 == 52) {
            return 4;
        }
        if (n2 == 53) {
            return 5;
        }
        if (n2 == 54) {
            return 6;
        }
        if (n2 == 55) {
            return 7;
        }
        if (n2 == 56) {
            return 8;
        }
        if (n2 == 57) {
            return 9;
        }
        if (n2 == 42) {
            return 10;
        }
        if (n2 == this.hashKey) {
            return 11;
        }
        // Configured codes are matched before getGameAction, so a soft or back key is never read
        // as a game action.
        if (n2 == GameScreen2.backKey) {
            return 18;
        }
        if (n2 == GameScreen2.leftSoftKey) {
            return 19;
        }
        if (n2 == GameScreen2.rightSoftKey) {
            return 20;
        }
        try {
            final int gameAction;
            if ((gameAction = this.getGameAction(n)) == 8) {
                return 13;
            }
            if (gameAction == 2) {
                return 16;
            }
            if (gameAction == 5) {
                return 17;
            }
            if (gameAction == 1) {
                return 14;
            }
            if (gameAction == 6) {
                return 15;
            }
            return 12;
        }
        catch (Exception ex) {
            return 12;
        }
    }
    
    public void keyPressed(final int n) {
        this.setKeyState(n, true);
    }
    
    public void keyReleased(final int n) {
        this.setKeyState(n, false);
    }
    
    /**
     * Builds a form with three numeric fields (TextField constraint 2 is NUMERIC), prefilled from
     * currentSong, that song's offset and its sign, and shows the form in place of the game
     * screen. hoOffsets is indexed from zero, so song n reads entry n - 1.
     */
    private void showOffsetForm() {
        final Form form = new Form("Change Song Offsets");
        final Command command = new Command("Exit", 7, 1);
        final String string = new StringBuffer().append("").append(GameScreen2.currentSong).toString();
        final String string2 = new StringBuffer().append("").append(SongPlayer.hoOffsets[GameScreen2.currentSong - 1]).toString();
        String string3 = null;
        // The sign shows 0 for a negative stored offset and 1 otherwise, zero included.
        if (SongPlayer.hoOffsets[GameScreen2.currentSong - 1] < 0) {
            string3 = "0";
        }
        else {
            string3 = "1";
        }
        this.songNumberField = new TextField("Song number: ", string, 2, 2);
        this.songDelayField = new TextField("Song delay (ms): ", string2, 5, 2);
        this.signField = new TextField("Sign(0=neg/1=pos): ", string3, 1, 2);
        form.setCommandListener(new CommandListener() {
            private final Command exitCommand;
            private final GameScreen2 owner;
            
            {
                this.owner = GameScreen2.this;
                this.exitCommand = command;
            }
            
            // On Exit the three fields are parsed, and a sign of 0 negates the delay; example:
            // song 3, delay 120 and sign 0 store -120 for song 3. currentSong moves only for a
            // number within 1..hoOffsets.length, but setHoOffset is called with whatever number
            // was parsed. A field that does not parse, empty included, discards the whole edit,
            // and the game screen is restored either way.
            public final void commandAction(final Command command, final Displayable displayable) {
                if (command == this.exitCommand) {
                    try {
                    final int int1 = Integer.parseInt(GameScreen2.getSongNumberField(this.owner).getString());
                    int int2 = Integer.parseInt(GameScreen2.getSongDelayField(this.owner).getString());
                    if (Integer.parseInt(GameScreen2.getSignField(this.owner).getString()) == 0) {
                        int2 = -int2;
                    }
                    if (int1 >= 1 && int1 <= SongPlayer.hoOffsets.length) {
                        GameScreen2.setCurrentSong(int1);
                    }
                    SongPlayer.setHoOffset(int1, int2);
                    GameUtil.log(new StringBuffer().append("songNumber = ").append(int1).toString());
                    GameUtil.log(new StringBuffer().append("songDelay  = ").append(int2).toString());
                    }
                    catch (NumberFormatException ex) {
                    }
                    Display.getDisplay(GHero.instance).setCurrent(GHero.gameScreen);
                }
            }
        });
        form.addCommand(command);
        form.append(this.songNumberField);
        form.append(this.songDelayField);
        form.append(this.signField);
        Display.getDisplay(GHero.instance).setCurrent(form);
        Display.getDisplay(GHero.instance).setCurrentItem(this.songNumberField);
    }
    
    /**
     * Column flags are updated from the raw code before the slot from mapKeyCode; only a press of
     * star, not its release, opens the offset form.
     */
    protected final void setKeyState(final int n, final boolean b) {
        this.setGroupState(n, b);
        final int mapKeyCode;
        this.keyDown[mapKeyCode = this.mapKeyCode(n)] = b;
        this.keyHistory[mapKeyCode] = b;
        if (b && mapKeyCode == 10 && AppConfig.isEnabled("HO-OFFSETS")) {
            this.showOffsetForm();
        }
    }
    
    /**
     * Reports a release edge only if an earlier call saw the key down: a call while the key is
     * down sets the latch, and the first later call with the key up clears it and returns true.
     * Example: press, poll (false, latched), release, poll (true), poll again (false). A press and
     * release that both fall between two polls are not reported.
     */
    public final boolean wasKeyReleased(final int n) {
        if (this.keyDown == null || n < 0 || n > 20) {
            return false;
        }
        if (!this.keyLatched[n]) {
            if (this.keyDown[n]) {
                this.keyLatched[n] = true;
            }
        }
        else if (!this.keyDown[n]) {
            this.keyLatched[n] = false;
            return true;
        }
        return false;
    }
    
    /**
     * A press sets all three flags of its column, and a release clears all three, including a tap
     * or press not yet consumed.
     */
    private void setGroupState(final int n, final boolean b) {
        if (n == 49 || n == 52 || n == 55) {
            this.groupHeld[0] = b;
            this.groupDown[0] = b;
            this.groupTapped[0] = b;
        }
        if (n == 50 || n == 53 || n == 56) {
            this.groupHeld[1] = b;
            this.groupDown[1] = b;
            this.groupTapped[1] = b;
        }
        if (n == 51 || n == 54 || n == 57) {
            this.groupHeld[2] = b;
            this.groupDown[2] = b;
            this.groupTapped[2] = b;
        }
    }
    
    /**
     * Returns true once per press of column n, because the flag is cleared here and set again only
     * by the next press; n must be 0 to 2, as there is no range check.
     */
    public final boolean consumeGroupPress(final int n) {
        if (this.groupHeld[n]) {
            this.groupHeld[n] = false;
            return true;
        }
        return false;
    }
    
    /**
     * Consumes at most one tap per call, checking columns 0, 1 and 2 in that order; taps in the
     * other columns stay pending for later calls.
     */
    public final boolean consumeAnyTap() {
        if (this.groupTapped[0]) {
            this.groupTapped[0] = false;
            return true;
        }
        if (this.groupTapped[1]) {
            this.groupTapped[1] = false;
            return true;
        }
        if (this.groupTapped[2]) {
            this.groupTapped[2] = false;
            return true;
        }
        return false;
    }
    
    /**
     * Returns the field itself, so callers see later key changes and their writes change this
     * screen's state.
     */
    public final boolean[] getGroupDown() {
        return this.groupDown;
    }
    
    /**
     * n must be 0 to 2, as there is no range check.
     */
    public final boolean isGroupDown(final int n) {
        return this.groupDown[n];
    }
    
    /**
     * Returns false for slots outside 0 to 20 instead of throwing.
     */
    public final boolean isKeyDown(final int n) {
        if (this.keyDown == null || n < 0 || n > 20) {
            return false;
        }
        return this.keyDown[n];
    }
    
    public final boolean isFire() {
        return this.isKeyDown(13);
    }
    
    public final boolean isLeft() {
        return this.isKeyDown(16);
    }
    
    public final boolean isRight() {
        return this.isKeyDown(17);
    }
    
    public final boolean isUp() {
        return this.isKeyDown(14);
    }
    
    public final boolean isDown() {
        return this.isKeyDown(15);
    }
    
    public final boolean isBack() {
        return this.isKeyDown(18);
    }
    
    public final boolean isLeftSoft() {
        return this.isKeyDown(19);
    }
    
    public final boolean isRightSoft() {
        return this.isKeyDown(20);
    }
    
    /**
     * Reports the release edge of the star slot, 10, through wasKeyReleased, not the moment of
     * pressing.
     */
    public final boolean wasStarPressed() {
        return this.wasKeyReleased(10);
    }
    
    /**
     * Polling this advances the shared fire latch, so whichever caller polls first takes the
     * release.
     */
    public final boolean wasFireReleased() {
        return this.wasKeyReleased(13);
    }
    
    /**
     * Replaces the font used by the text helpers below and then requests a garbage collection;
     * every text helper does nothing while textFont is null.
     */
    public final void loadFont(final String s, final int n) {
        this.textFont = FontMetric.load(s, n);
        System.gc();
    }
    
    public final void drawTextLine(final String s, final int n) {
        this.drawTextWithFont(this.textFont, s, n);
    }
    
    public final void drawStyledText(final String s, final int n, final int n2, final int n3) {
        if (this.textFont != null) {
            this.textFont.draw(this, s, n, n2, n3, 1);
        }
    }
    
    public final void drawTextPlain(final String s, final int n, final int n2, final int n3, final int n4) {
        if (this.textFont != null) {
            this.textFont.draw(this, s, n, n2, n3, n4);
        }
    }
    
    public final void drawTextBox(final String s, final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7) {
        if (this.textFont != null) {
            this.textFont.drawBox(this, s, n, n2, n4, n5, n6, n7);
        }
    }
    
    public final void drawFontText(final String s) {
        this.drawTextWithFontPlain(this.textFont, s);
    }
    
    /**
     * Returns 0 while no font is loaded.
     */
    public final int getFontHeight() {
        return getLineHeight(this.textFont);
    }
    
    public final void drawTextWithFontPlain(final FontMetric fontMetric, final String s) {
        if (fontMetric != null) {
            fontMetric.draw(this, s);
        }
    }
    
    public final void drawTextWithFont(final FontMetric fontMetric, final String s, final int n) {
        if (fontMetric != null) {
            fontMetric.drawAt(this, s, n, 1);
        }
    }
    
    public static int getLineHeight(final FontMetric fontMetric) {
        if (fontMetric == null) {
            return 0;
        }
        return fontMetric.lineHeight;
    }
    
    /**
     * Accepts a rectangle whose origin lies no more than its own width or height outside the
     * screen on any side. Example: with screen width 240 and n3 = 32, x from -32 to 272 is
     * accepted.
     */
    public static boolean isInsideScreen(final int n, final int n2, final int n3, final int n4) {
        return n >= -n3 && n <= GameCanvas.screenWidth + n3 && n2 >= -n4 && n2 <= GameCanvas.screenHeight + n4;
    }
    
    /**
     * Static accessors through which the offset form's listener reads the fields of its owning
     * screen.
     */
    static TextField getSongNumberField(final GameScreen2 gameScreen2) {
        return gameScreen2.songNumberField;
    }
    
    static TextField getSongDelayField(final GameScreen2 gameScreen2) {
        return gameScreen2.songDelayField;
    }
    
    static TextField getSignField(final GameScreen2 gameScreen2) {
        return gameScreen2.signField;
    }
    
    /**
     * Stores the new song number and returns it.
     */
    static int setCurrentSong(final int currentSong) {
        return GameScreen2.currentSong = currentSong;
    }
    
    static {
        GameScreen2.currentSong = 1;
    }
}
