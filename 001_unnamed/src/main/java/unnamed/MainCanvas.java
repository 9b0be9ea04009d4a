/*
 * Full-screen canvas that forwards painting, commands, size changes and key releases to one shared
 * static GameCanvas screen. Key presses are not passed on directly: keyPressed parks a single
 * code, and a background thread polls every 50 ms, delivers it to the screen, then repaints unless
 * the camera state is 1. Building a new canvas stops and joins the previous polling thread before
 * starting its own, because the thread, the key slot and the state are static and shared by all
 * instances.
 */
package unnamed;

import com.brivonix.satellite.SatelliteMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class MainCanvas extends Canvas implements Runnable, CommandListener {

    public static GameCanvas screen = new GameCanvas();
    /**
     * 1 lets paint draw the screen; 2 makes keyPressed discard keys. The constructor sets 1.
     */
    private static int state;
    private static Thread thread;
    /**
     * Integer.MAX_VALUE means no key is waiting.
     */
    private static int pendingKey = Integer.MAX_VALUE;
    public static volatile boolean running = false;

    public MainCanvas() {
        setFullScreenMode(true);
        state = 1;
        running = false;
        // The previous thread sees running false on its next 50 ms poll and leaves its loop; the
        // new one starts once it has left, so no key is taken twice.
        if (null != thread) {
            try {
                thread.join();
            } catch (Exception e) {
            }
        }
        thread = null;
        thread = new Thread(this);
        running = true;
        thread.start();
    }

    /**
     * The key, show and paint handlers test for the null screen this leaves and return early.
     */
    public static void releaseScreen() {
        if (screen instanceof PageScreen) {
            ((PageScreen) screen).releaseResources();
        }
        screen = null;
    }

    protected final void sizeChanged(int w, int h) {
        screen.sizeChanged(w, h);
    }

    public final void commandAction(Command c, Displayable d) {
        // On a RegisterScreen, Home and Search are swallowed while navigating or on any listed
        // screen id; every other command reaches the screen.
        if (MainCanvas.screen instanceof RegisterScreen) {
            int id = screen.screenId;
            if ((c.equals(SatelliteMidlet.homeCommand) || c.equals(SatelliteMidlet.searchCommand))
                    && (RegisterScreen.navigating || id == 115 || id == 101
                    || id == 118 || id == 135 || id == 136 || id == 138
                    || id == 129 || id == 131 || id == 132 || id == 139
                    || id == 140 || id == 137 || id == 151 || id == 152
                    || id == 155 || id == 156 || id == 143)) {
                return;
            }
        }
        screen.commandAction(c, d);
    }

    public final void keyReleased(int keyCode) {
        if (screen == null) {
            return;
        }
        screen.keyReleased(keyCode);
    }

    public final void keyRepeated(int keyCode) {
    }

    public final void keyPressed(int keyCode) {
        if (state == 2) {
            pendingKey = Integer.MAX_VALUE;
            return;
        }
        // Only the first press is kept until the polling thread consumes it, so at most one key is
        // delivered per 50 ms poll and later presses are lost.
        if (Integer.MAX_VALUE == pendingKey) {
            pendingKey = keyCode;
        }
    }

    public final void showNotify() {
        if (screen == null) {
            return;
        }
        screen.showNotify();
    }

    public final void hideNotify() {
    }

    public final void paint(Graphics g0) {
        if (screen == null) {
            return;
        }
        switch (state) {
            case 1:
                if (null != screen) {
                    screen.paint(g0);
                }
                return;
        }
    }

    public final void setCommandListener(CommandListener c) {
        screen.setCommandListener(c);
    }

    public final void run() {
        // Only the thread stored in the static field runs the loop; any other caller of run
        // returns at once.
        if (Thread.currentThread().equals(thread)) {
            try {
                while (running) {
                    Thread.sleep(50);
                    if (Integer.MAX_VALUE != pendingKey) {
                        try {
                            screen.keyPressed(pendingKey);
                            if (1 != GameCanvas.cameraState) {
                                repaint();
                            }
                        } catch (Exception e) {
                        }
                        // The slot is cleared even when the screen's keyPressed throws, so a
                        // failing key is not retried.
                        pendingKey = Integer.MAX_VALUE;
                    }
                }
            } catch (Exception e) {
            }
        }
    }
}
