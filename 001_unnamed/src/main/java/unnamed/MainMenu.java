/*
 * Shows a white splash screen and, on a thread started each time the canvas becomes visible, asks
 * the midlet to load its strings, starting the game once loading succeeds. The loader field acts
 * as a cancel token: hiding the canvas or showing it again replaces it, and a thread that is no
 * longer the current loader stops.
 */
package unnamed;

import com.brivonix.satellite.SatelliteMidlet;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class MainMenu extends GameCanvas implements Runnable {
    private int frameCount;
    private boolean running;
    private Image splashImage;
    private Thread loader;

    public MainMenu() {
        super(false);
        this.frameCount = 0;
        this.running = false;
        this.getHeight();
        this.getWidth();
        Font.getFont(0, 0, 8);
        this.setFullScreenMode(true);
        this.loader = null;
        try {
            this.splashImage = Image.createImage("/splash.png");
        } catch (Exception ex) {
        }
    }

    public final synchronized void showNotify() {
        this.running = true;
        this.frameCount = 0;
        (this.loader = new Thread(this)).start();
    }

    public final synchronized void hideNotify() {
        this.loader = null;
        this.running = false;
    }

    public final void run() {
        final Thread self = Thread.currentThread();
        this.repaint();
        // frameCount++ < 5 allows at most five attempts, counts 0 to 4; a successful load clears
        // running, which ends the loop.
        while (this.running && this.loader == self && this.frameCount++ < 5) {
            if (((SatelliteMidlet) SatelliteMidlet.midlet).loadStrings()) {
                synchronized (this) {
                    if (this.loader != self) {
                        break;
                    }
                    this.running = false;
                }
                ((SatelliteMidlet) SatelliteMidlet.midlet).startGame();
            }
        }
        // Only the current loader resets state, so a stale thread cannot undo a newer one.
        synchronized (this) {
            if (this.loader == self) {
                this.frameCount = 0;
                this.running = false;
            }
        }
    }

    public final void paint(final Graphics graphics) {
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
        // Anchor 17 is TOP | HCENTER, centring the splash horizontally 38 pixels from the top.
        graphics.drawImage(this.splashImage, this.getWidth() >> 1, 38, 17);
    }
}
