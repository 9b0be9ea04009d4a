/*
 * Full-screen canvas that switches the display to returnCanvas whenever it is painted. showNotify
 * requests a repaint, so simply showing this canvas hands control straight back.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class ReturnCanvas extends Canvas {
    private Display display;
    private Canvas returnCanvas;

    public ReturnCanvas(MIDlet midlet, Canvas returnCanvas) {
        this.setFullScreenMode(true);
        this.display = Display.getDisplay(midlet);
        this.returnCanvas = returnCanvas;
    }

    public final void paint(Graphics graphics) {
        this.display.setCurrent(this.returnCanvas);
    }

    protected final void hideNotify() {
    }

    protected final void showNotify() {
        this.repaint();
    }
}
