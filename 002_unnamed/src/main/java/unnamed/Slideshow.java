/*
 * Shows a sequence of full-screen images, each centred over its own background colour. It advances
 * every three seconds and, on the last image, waits for the fire key to be released. The owning
 * screen calls updateFrame once per repaint through updateSlideshow and drops the slideshow when
 * it returns false.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class Slideshow
{
    private Image[] frames;
    /**
     * Passed to fillScreen as the background colour of each frame, indexed like frames.
     */
    private int[] frameDelays;
    private int frameIndex;
    private long nextFrameTime;
    private GameScreen2 screen;
    
    /**
     * With a null name list nothing is loaded and screen stays null, so updateFrame returns false
     * at once.
     */
    public Slideshow(final GameScreen2 screen, final String[] array, final int[] array2) {
        this.frames = null;
        this.frameDelays = null;
        this.frameIndex = 0;
        this.nextFrameTime = 0L;
        this.screen = null;
        if (array == null) {
            return;
        }
        this.screen = screen;
        this.frames = new Image[array.length];
        if (array2 == null) {
            this.frameDelays = new int[array.length];
        }
        else {
            this.frameDelays = new int[array2.length];
        }
        for (int i = 0; i < array.length; ++i) {
            this.frames[i] = GameUtil.loadImage(array[i]);
            if (array2 != null && array2.length <= this.frameDelays.length) {
                this.frameDelays[i] = array2[i];
            }
        }
        this.nextFrameTime = 0L;
    }
    
    public final boolean updateFrame() {
        if (this.screen == null || this.frames == null) {
            return false;
        }
        this.screen.fillScreen(this.frameDelays[this.frameIndex]);
        this.screen.drawImageCentered(this.frames[this.frameIndex], false);
        final int frameIndex = this.frameIndex;
        final int n = this.frames.length;
        final long currentTimeMillis = System.currentTimeMillis();
        // The first call only starts the three-second timer. Example: with three images, the
        // second appears after about 3 s, the third after about 6 s, and Press OK after about 9 s.
        if (this.nextFrameTime == 0L) {
            this.nextFrameTime = currentTimeMillis + 3000L;
            return true;
        }
        if (frameIndex < n - 1) {
            if (currentTimeMillis > this.nextFrameTime) {
                this.nextFrameTime = currentTimeMillis + 3000L;
                ++this.frameIndex;
            }
        }
        else {
            // Read on every call, before the timer check, so the fire latch keeps tracking the
            // key; a release before the prompt appears is used up and ignored.
            final boolean fireReleased = this.screen.wasFireReleased();
            if (currentTimeMillis > this.nextFrameTime) {
                this.screen.drawFontText("Press OK");
                if (fireReleased) {
                    this.releaseFrames();
                }
            }
        }
        return true;
    }
    
    private void releaseFrames() {
        if (this.frames != null) {
            for (int i = 0; i < this.frames.length; ++i) {
                this.frames[i] = null;
            }
            this.frames = null;
            System.gc();
        }
    }
}
