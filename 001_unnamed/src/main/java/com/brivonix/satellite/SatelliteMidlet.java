/*
 * Application entry point that reads its JAD properties once, shows the main menu, and keeps
 * app-wide state in static fields that other classes read and reset. Those fields include the
 * display, the running MIDlet, the two controllers, loading flags and the string table.
 * loadStrings fetches a fixed-size binary string table over HTTP. startGame builds fresh resource
 * tables and shows an icon splash. showPage records a pending action, tears down the current
 * controller's state and shows a splash for the page held in MainController.config. Exit and OK
 * commands end the application through quit.
 */
package com.brivonix.satellite;

import java.io.DataInputStream;
import java.io.EOFException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.GatewayClient;
import unnamed.MainCanvas;
import unnamed.MainController;
import unnamed.MainController2;
import unnamed.MainMenu;
import unnamed.PageScreen;
import unnamed.QuickLinkCarousel;
import unnamed.ResourceStore;
import unnamed.SatelliteData;
import unnamed.SplashCanvas;
import unnamed.SpriteItem;
import unnamed.StringTable;
import unnamed.StringTable2;

public class SatelliteMidlet extends MIDlet implements CommandListener {
    public static Display display;
    public static MIDlet midlet;

    public static MainController2 session;
    public static MainController cache;
    /**
     * Set true by startGame and false by showPage once the page data has been read.
     */
    public static boolean loading = false;
    public static boolean ready = false;
    /**
     * When non-zero, showPage uses it as the size of a fresh StringTable.strings array.
     */
    public static int pendingCount = 0;

    private SplashCanvas splash;
    public static String[] strings;
    /**
     * Holds the length of StringTable2.strings as saved by showPage's teardown, so startGame can
     * rebuild the array at the same size; zero until the first teardown.
     */
    private static int stringCount = 0;

    public static String appVersion;
    public static final Command homeCommand = new Command("Home", 1, 0);
    public static final Command searchCommand = new Command("Search", 8, 0);
    public static final Command backCommand = new Command("Back", 2, 0);
    public static String snsConfUrl;
    public static String deviceRez;
    public static boolean attachPending;
    private boolean firstStart = true;

    static {
        // Fixed at 23 entries; loadStrings reads at most this many strings into it.
        strings = new String[23];
    }

    public SatelliteMidlet() {
        display = Display.getDisplay(this);
    }

    protected void startApp() {
        midlet = this;

        // startApp runs again after every resume, so the guard limits property reading and showing
        // the main menu to the first start.
        if (firstStart) {
            firstStart = false;
            "1".equals(midlet.getAppProperty("icc-intl"));
            // When icc-debug is "1" the local configuration URL is used, otherwise the normal one;
            // later download and asset URLs are built on this value.
            snsConfUrl = "1".equals(midlet.getAppProperty("icc-debug")) ? midlet
                    .getAppProperty("icc-local-sns-conf-url") : midlet
                    .getAppProperty("icc-sns-conf-url");
            deviceRez = midlet.getAppProperty("icc-sns-device-rez");
            // An absent icc-use-camera property means a full redraw; when present, only "1" turns
            // it on.
            GameCanvas.fullRedraw = midlet.getAppProperty("icc-use-camera") == null ? true
                    : "1".equals(midlet.getAppProperty("icc-use-camera"));
            // Joins the two properties with a dot, so MIDlet-Version "1.2" and Minor-Version "3"
            // give "1.2.3".
            appVersion = midlet.getAppProperty("MIDlet-Version") + "."
                    + midlet.getAppProperty("Minor-Version");
            display.setCurrent(new MainMenu());
        }
    }

    /**
     * Returns true when the table is already loaded, is downloaded completely, or ends early;
     * returns false and shows error C-0001 on a bad HTTP status or any other failure.
     */
    public final boolean loadStrings() {
        HttpConnection httpcon = null;
        DataInputStream din = null;
        try {
            // Only an empty table triggers a download, so repeat calls after a successful load
            // make no network request.
            if (strings == null || strings[0] == null) {
                // With icc-httype set to "x", the file requested is snsConfUrl followed by
                // "sprint_express_x_strings.bin".
                httpcon = (HttpConnection) Connector
                        .open(snsConfUrl + "sprint_express_"
                                + midlet.getAppProperty("icc-httype")
                                + "_strings.bin");
                if (HttpConnection.HTTP_OK != httpcon.getResponseCode()) {
                    SatelliteData
                            .showError(
                                    this,
                                    getAppProperty("icc-online-res-error-msg")
                                            + " [C-0001]");
                    return false;
                } else {
                    din = httpcon.openDataInputStream();
                    // Each entry is read with readUTF, a two-byte length followed by modified
                    // UTF-8. A stream holding fewer than 23 entries raises EOFException, which is
                    // caught below; the remaining slots stay null and the method still returns
                    // true.
                    for (int i = 0; i < strings.length; i++) {
                        strings[i] = din.readUTF();
                    }

                    httpcon.close();
                    din.close();
                }
            }
        } catch (EOFException e) {
            // end of data reached
        } catch (Exception e) {
            SatelliteData.showError(this,
                    getAppProperty("icc-online-res-error-msg")
                    + " [C-0001]");
            return false;
        } finally {
            // Runs on every path, including the early false return, so the stream and connection
            // are handed to closeQuietly even after a failure.
            SatelliteData.closeQuietly(din, httpcon);
        }
        return true;
    }

    public final void startGame() {
        try {
            loading = true;
            SatelliteData.loadUser(midlet.getAppProperty("MIDlet-Version"));
            PageScreen.overlayShown = false;
            // Two resource names, sixteen sprite slots and an empty session table are set up
            // before the splash is shown.
            ResourceStore.resourceNames = new String[2];
            ResourceStore.resourceNames[0] = "version.txt";
            ResourceStore.resourceNames[1] = "express.bin";
            ResourceStore.sprites = new SpriteItem[16];
            MainController.sessionData = new Hashtable<Object, Object>();
            // Nothing is allocated on the first start, because stringCount is only filled in by a
            // page teardown in showPage.
            if (0 != stringCount) {
                StringTable2.strings = new String[stringCount];
            }
            splash = new SplashCanvas(this, null, "/icon.png", null);
            // startGame sets source id 8 and showPage sets 9.
            GatewayClient.sourceId = 8;
            display.setCurrent(splash);
            GameCanvas.needsRedraw = true;
        } catch (Exception e) {
        }
    }

    /**
     * The action and its parameters are parked on MainController2 before anything else. The title,
     * subtitle and image are read from MainController.config before the teardown below sets config
     * to null, so this order must hold.
     */
    public final void showPage(int action, Vector params) {
        MainController2.pendingAction = action;
        MainController2.actionParams = params;
        try {
            String title = new String(MainController.config.title);
            // Asset base URL is snsConfUrl + subtitle + "/" + deviceRez + "/"; for example
            // subtitle "p1" and resolution "240x320" give snsConfUrl + "p1/240x320/".
            String assetUrl = new String(snsConfUrl
                    + MainController.config.subtitle + "/"
                    + SatelliteMidlet.deviceRez + "/");
            Image pageId = Image.createImage(MainController.config.image);
            SatelliteMidlet.loading = false;
            SatelliteData.currentUserId = MainController.config.id;
            GatewayClient.sourceId = 9;
            // The teardown has its own catch, so a failure part way through still lets the new
            // splash be shown; steps after the failing one are skipped.
            try {
                QuickLinkCarousel.reset();
                cache.requestSender.shutdown();
                MainController.sessionData.clear();
                MainController.sessionData = null;
                MainController.config = null;
                MainController.errorMessage = null;
                MainController.messageIdMap = null;
                // Screens release their resources before MainCanvas drops its static screen and
                // the controller reference is cleared.
                if (cache.canvas != null && MainCanvas.screen != null) {
                    MainCanvas.screen.releaseResources();
                }
                if (cache.currentScreen != null) {
                    cache.currentScreen.releaseResources();
                }
                if (cache.homeScreen != null) {
                    cache.homeScreen.releaseResources();
                }
                if (cache.canvas != null) {
                    MainCanvas.releaseScreen();
                }
                cache.canvas = null;
                cache = null;
                ResourceStore.sprites = null;
                ResourceStore.resourceNames = null;
                ResourceStore.intValues = null;
                ResourceStore.storedStrings = null;
                PageScreen.menuItems = null;
                // The length is saved before the array is dropped, so the next startGame can
                // allocate a table of the same size.
                stringCount = StringTable2.strings.length;
                StringTable2.strings = null;
                MainController.selectedIds = null;
            } catch (Exception e) {
            }
            splash = new SplashCanvas(this, title, pageId, assetUrl);
            if (0 != SatelliteMidlet.pendingCount) {
                StringTable.strings = new String[SatelliteMidlet.pendingCount];
            }
            SatelliteMidlet.display.setCurrent(splash);
            GameCanvas.needsRedraw = true;
        } catch (Exception e1) {
        }
    }

    /**
     * Hands control back to the cached controller's start screen and drops the splash reference.
     */
    public final void suspend() {
        cache.showStartScreen();
        splash = null;
    }

    /**
     * Starts the session controller's session and drops the splash reference.
     */
    public final void release() {
        session.startSession();
        splash = null;
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    /**
     * destroyApp does nothing here, so quitting amounts to notifying the platform that the MIDlet
     * is finished.
     */
    public final void quit() {
        try {
            destroyApp(false);
            notifyDestroyed();
        } catch (Exception e) {
        }
    }

    public void commandAction(Command c, Displayable d) {
        // Only EXIT and OK command types end the application; any other command is ignored.
        if (Command.EXIT == c.getCommandType()
                || Command.OK == c.getCommandType()) {
            quit();
        }
    }
}
