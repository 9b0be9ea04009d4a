/*
 * Hosts a full-screen MIDP UI built from a panel tree, plus a camera capture flow and pop-up
 * menus. initLayout arranges a header, footer, content panel and spacer in a grid, then changes
 * the screen using SatelliteData tables keyed by screenId (replacement texts, attribute values,
 * removed objects), so screenId should be set before it runs. paint draws the current screen,
 * header, footer, camera snapshot and overlay in that order, through a back buffer when one
 * exists. The camera moves cameraState from 1 (preview) to 3 (captured) to 2 (capture menu shown).
 * Subclasses supply the title, menu labels and content through the overridable hooks near the end.
 */
package unnamed;

import com.brivonix.satellite.SatelliteMidlet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

// ============================================================================
// GameCanvas - Base screen class for the MIDP UI
// ============================================================================
public class GameCanvas extends Canvas implements Runnable, CommandListener {

    /**
     * Set to true at the end of each paint that completes without an exception; nothing in this
     * class sets it back to false.
     */
    public boolean painted = true;

    // Layout and screens
    public GridLayout spriteLayer;
    /**
     * Root panel that is painted and receives key events; setCurrentScreen replaces it and unlinks
     * the old root from this canvas.
     */
    public Panel currentScreen;
    public int canvasWidth;
    public int canvasHeight;
    /**
     * Matched against the SatelliteData code tables and the byte cache; stays Integer.MIN_VALUE
     * until setScreenId or showScreen runs.
     */
    public int screenId = Integer.MIN_VALUE;
    /**
     * Kept in step with setFullScreenMode; when true, initLayout adds the status bar as a last
     * grid row.
     */
    public boolean fullScreen = false;

    // Layout dimensions
    public int headerHeight;
    public int footerHeight;
    public int bottomHeight;
    public int reservedHeight;
    /**
     * Static, so every instance shares the value most recently computed by initLayout.
     */
    public static int contentHeight;

    // Overlay handling
    private boolean active;
    /**
     * Controls whether paint draws the overlay, while active tells sizeChanged to show the overlay
     * again after a rebuild.
     */
    private boolean hasOverlay;
    public Panel overlay;
    private GameCanvas overlayCanvas;

    // Focus management
    public Navigator focusedItem;
    /**
     * Manager of the item passed to setFocus; hideOverlay walks up from it to reset focus indexes
     * before refocusing that item.
     */
    private Panel focusChain;

    // Rendering
    protected int backgroundColor;
    /**
     * Action id given to the result items that buildScreen creates.
     */
    protected int resultCode;

    // UI elements
    public MenuItem header;
    private Footer footer;
    public Panel contentScreen;
    public LoadingScreen statusBar;

    // State
    public String titleText;
    private CommandListener commandListener;
    /**
     * Created only by sizeChanged when the platform is not double buffered; while non-null, paint
     * draws into it and copies it to the screen at the end.
     */
    private Image backBuffer;
    private StyleMap style;
    /**
     * paint returns at once while this is false; this class only ever sets it to true.
     */
    public static boolean needsRedraw = true;
    public static int pendingScreenId;

    // Game objects layers
    public static Widget[][] gameObjects = new Widget[7][];
    public static int[] objectCounts;

    public static int ticks;
    public static int frameCount;
    public static boolean keyHeld;

    // Runtime data
    public static Vector resultItems = null;

    // Camera
    public static byte[] snapshotBytes;
    public static Image snapshot;
    private static Player cameraPlayer;
    private static VideoControl videoControl;
    /**
     * 0 means no camera, 1 means preview running, 3 means a photo was taken and 2 means the
     * capture menu is open.
     */
    public static int cameraState;
    /**
     * Navigator that receives focus when the capture menu opens; sizeChanged fills it from the
     * focused content item.
     */
    public static Navigator pendingScreen;
    private static Thread cameraThread;
    private Image capturedImage;

    public static boolean fullRedraw;

    // -----------------------------------------------------------------------
    // Cleanup
    // -----------------------------------------------------------------------

    public void releaseResources() {
        // focusChain is cleared first, so a later hideOverlay has no chain to walk; each tree is
        // cleared by MainController2.clearTree before its reference is dropped.
        focusChain = null;

        MainController2.clearTree(overlay);
        overlay = null;
        overlayCanvas = null;

        MainController2.clearTree(contentScreen);
        contentScreen = null;

        MainController2.clearTree(currentScreen);
        currentScreen = null;

        MainController2.clearTree(spriteLayer);
        spriteLayer = null;
    }

    // -----------------------------------------------------------------------
    // Camera
    // -----------------------------------------------------------------------

    public final boolean startCamera() {
        boolean success = true;

        // Closes any earlier player first, so only one capture player is held at a time.
        stopCamera();

        try {
            // realize must come before getControl, because controls are only available once the
            // player is realized.
            cameraPlayer = Manager.createPlayer("capture://video");
            cameraPlayer.realize();

            videoControl = (VideoControl) cameraPlayer.getControl("VideoControl");
            // The preview is drawn straight onto whichever Canvas is current; if the current
            // displayable is not a Canvas, the cast throws and the method reports failure.
            videoControl.initDisplayMode(
                    VideoControl.USE_DIRECT_VIDEO,
                    (Canvas) SatelliteMidlet.display.getCurrent()
            );

            // The shift binds more loosely than the minus, so this centres the preview: a 240 wide
            // canvas with a 176 wide preview gives (240 - 176) >> 1 = 32.
            int previewWidth = videoControl.getDisplayWidth();
            int previewHeight = videoControl.getDisplayHeight();
            videoControl.setDisplayLocation(
                    canvasWidth - previewWidth >> 1,
                    canvasHeight - previewHeight >> 1
            );

            cameraPlayer.start();
        } catch (Exception ex) {
            success = false;
        }

        // Only a fully successful start sets state 1, which is what makes handleCameraKey treat
        // the shutter key as a capture.
        cameraState = success ? 1 : 0;
        if (SatelliteMidlet.display.getCurrent() instanceof Canvas) {
            ((Canvas) SatelliteMidlet.display.getCurrent()).repaint();
        }
        // Runs even after a failure if the control was obtained before the exception.
        if (videoControl != null) {
            videoControl.setVisible(true);
        }
        return success;
    }

    public static void stopCamera() {
        // Static, because the player and control are static and shared by all instances. getState
        // 0 is Player.CLOSED, so a player that is already closed is not closed again.
        cameraState = 0;

        try {
            if (null != cameraPlayer && 0 != cameraPlayer.getState()) {
                cameraPlayer.close();
                cameraPlayer = null;
            }

            if (null != videoControl) {
                videoControl = null;
            }

            // Clearing the snapshot stops paint from drawing the last photo.
            snapshot = null;
        } catch (Exception ex) {
            // ignore
        }
    }

    private Image capturePhoto() {
        try {
            // The "camera-encoding" app property selects the format. The literal text "null"
            // passes null to getSnapshot, so the platform default is used. A missing or empty
            // value falls back to jpeg, and any other value is sent as "encoding=" followed by the
            // value.
            String encoding = SatelliteMidlet.midlet.getAppProperty("camera-encoding");

            if ("null".equals(encoding)) {
                snapshotBytes = videoControl.getSnapshot(null);
            } else {
                if (null == encoding || "".equals(encoding)) {
                    encoding = "jpeg";
                }
                snapshotBytes = videoControl.getSnapshot("encoding=" + encoding);
            }

            // After decoding, the preview is stopped and hidden and the state becomes 3, so paint
            // shows the still image in its place.
            capturedImage = Image.createImage(snapshotBytes, 0, snapshotBytes.length);

            cameraPlayer.stop();
            videoControl.setVisible(false);
            cameraState = 3;

            // The thread runs this object; run recognises it by comparing against cameraThread,
            // and shows the capture menu after two seconds if the state is still 3.
            cameraThread = new Thread(this);
            cameraThread.start();

            // Repaints the current Canvas if there is one; otherwise it repaints the cached canvas
            // while loading and the main controller's canvas in other cases.
            if (SatelliteMidlet.display.getCurrent() instanceof Canvas) {
                ((Canvas) SatelliteMidlet.display.getCurrent()).repaint();
            } else if (SatelliteMidlet.loading) {
                SatelliteMidlet.cache.canvas.repaint();
            } else {
                MainController2.canvas.repaint();
            }
        } catch (Exception ex) {
        }

        // Any exception is swallowed. The return is then whatever capturedImage held, which
        // handleCameraKey sets to null after each capture.
        return capturedImage;
    }

    public final boolean handleCameraKey(int keyCode) {
        // A key counts as the shutter when it is negative or an allowed character, and it also
        // maps to game action 8 (Canvas.FIRE) or is an allowed character. In states 1 and 3 every
        // key is consumed, even one that is not the shutter; in states 0 and 2 the method returns
        // false.
        boolean handled = false;

        if (1 == cameraState) {
            if ((0 > keyCode || SatelliteData.isAllowedChar(keyCode))
                    && (8 == getGameAction(keyCode) || SatelliteData.isAllowedChar(keyCode))) {
                // snapshot is cleared before the capture, so a failed capture leaves no stale
                // image; capturedImage is then cleared, because snapshot now holds the reference.
                snapshot = null;
                snapshot = capturePhoto();
                capturedImage = null;
            }
            handled = true;
        } else if (3 == cameraState) {
            if ((0 > keyCode || SatelliteData.isAllowedChar(keyCode))
                    && (8 == getGameAction(keyCode) || SatelliteData.isAllowedChar(keyCode))) {
                // Pressing the shutter again in state 3 opens the menu at once instead of waiting
                // for the camera thread.
                showCaptureMenu();
            }
            handled = true;
        }

        return handled;
    }

    protected void drawSnapshot(Graphics g) {
        if (null != snapshot) {
            // Locking on the image object lets this drawing share a lock with any other code that
            // synchronizes on the same snapshot.
            synchronized (snapshot) {
                int width = snapshot.getWidth();
                int height = snapshot.getHeight();

                g.setColor(0);

                // Centres the image the same way startCamera centres the preview, then paints
                // sprite 21 with its origin at the image's top-left corner and undoes the
                // translation.
                int x = canvasWidth - width >> 1;
                int y = canvasHeight - height >> 1;

                g.drawImage(snapshot, x, y, Graphics.LEFT | Graphics.TOP);
                g.translate(x, y);
                SatelliteData.sprites[21].paint(g);
                g.translate(-x, -y);
            }
        }
    }

    private void showCaptureMenu() {
        // State 2 keeps paint drawing the snapshot under the menu and stops handleCameraKey from
        // consuming keys.
        cameraState = 2;

        String[] menuItems;

        // The three labels come from StringTable2 while loading and from StringTable otherwise;
        // they map in order to action ids -6001, -6002 and -6003, and no cancel row is added.
        if (SatelliteMidlet.loading) {
            menuItems = new String[]{
                    StringTable2.strings[84],
                    StringTable2.strings[58],
                    StringTable2.strings[5]
            };
        } else {
            menuItems = new String[]{
                    StringTable.strings[366],
                    StringTable.strings[342],
                    StringTable.strings[43]
            };
        }

        Panel menu = createMenu(menuItems, new int[]{-6001, -6002, -6003}, false);

        showOverlay(menu);
        // Records the focus to restore, so that hideOverlay can give the focus back to
        // pendingScreen once the menu closes.
        setFocus(pendingScreen);

        if (SatelliteMidlet.display.getCurrent() instanceof Canvas) {
            ((Canvas) SatelliteMidlet.display.getCurrent()).repaint();
        } else if (SatelliteMidlet.loading) {
            SatelliteMidlet.cache.canvas.repaint();
        } else {
            MainController2.canvas.repaint();
        }
    }

    // -----------------------------------------------------------------------
    // Constructors
    // -----------------------------------------------------------------------

    public GameCanvas() {
        // Wraps a new empty Panel in the private constructor and styles it with
        // SatelliteData.renderer. The size is read after full-screen mode is set, because that
        // mode changes the area the canvas reports.
        this(new Panel(), SatelliteData.renderer);
        setFullScreenMode(true);

        canvasWidth = getWidth();
        canvasHeight = getHeight();

        // A value of -1 here makes paint skip the background fill.
        backgroundColor = SatelliteData.settings[7];

        repaint();
        setStyle(SatelliteData.renderer);
        // The canvas listens to its own commands; the base commandAction does nothing.
        setCommandListener(this);
        pendingScreenId = -1;
    }

    private GameCanvas(Panel screen, StyleMap style) {
        // currentScreen has to be assigned before setStyle, because setStyle applies the style to
        // currentScreen.
        screen.setScreen(this);
        currentScreen = screen;
        setStyle(style);
        isDoubleBuffered();
    }

    // -----------------------------------------------------------------------
    // Layout
    // -----------------------------------------------------------------------

    public void initLayout() {
        // Reallocating the layers drops every object from an earlier layout; the table passes
        // below read objectCounts only after createContent has run.
        objectCounts = new int[7];
        gameObjects[0] = new Widget[50];
        gameObjects[1] = new Widget[50];
        gameObjects[2] = new Widget[50];
        gameObjects[3] = new Widget[50];
        gameObjects[4] = new Widget[50];
        gameObjects[5] = new Widget[5];
        gameObjects[6] = new Widget[50];

        // Grid rows are added in this order: header, footer, content with spacer, and the status
        // bar when fullScreen is set.
        spriteLayer = new GridLayout(2, 4);
        spriteLayer.setViewSize(canvasWidth, canvasHeight);
        setCurrentScreen(spriteLayer);

        header = MenuItem.acquire(canvasWidth);
        // The title set here can be replaced below by a code table entry of kind 1 for this
        // screen.
        MenuItem.setText(getScreenTitle());
        headerHeight = header.getHeight2();

        footer = Footer.getInstance(canvasWidth);

        // The base getMenuLabels returns null, which would fail here; a subclass calling
        // initLayout has to return at least two entries. With a second label, each side is blanked
        // when SatelliteData.hasLevel matches; with no second label, the first label becomes the
        // footer title.
        String[] menuLabels = getMenuLabels();
        if (menuLabels[1] != null) {
            menuLabels[0] = SatelliteData.hasLevel(true, screenId) ? "" : menuLabels[0];
            menuLabels[1] = SatelliteData.hasLevel(false, screenId) ? "" : menuLabels[1];
            Footer.setLabels(menuLabels[0], menuLabels[1]);
        } else {
            Footer.setTitle(menuLabels[0]);
        }

        footerHeight = footer.getHeight2();
        reservedHeight = headerHeight + footerHeight;

        statusBar = LoadingScreen.getInstance(canvasWidth);
        bottomHeight = statusBar.getHeight2();

        // For example, a 320 high canvas with a 30 high header, 20 high footer and 20 high status
        // bar leaves 320 - (50 + 20) = 250 for content.
        contentHeight = canvasHeight - (reservedHeight + bottomHeight);

        // Zero-width spacer as tall as the content area, placed beside the content in the same
        // grid row.
        Widget bottomSpacer = new Widget(0, contentHeight);
        bottomSpacer.setAttribute(3, -1);

        contentScreen = null;
        contentScreen = createContent();

        // Process string codes
        int codesLen = SatelliteData.codes.length;
        // Each code is kind * 10000 + screenId. For example, 20412 gives screen 412 and kind 2, so
        // the matching text becomes the footer's left label; kinds other than 1 to 3 are ignored.
        for (int i = 0; i < codesLen; i++) {
            if (SatelliteData.codes[i] % 10000 == screenId) {
                switch (SatelliteData.codes[i] / 10000) {
                    case 1:
                        MenuItem.setText(SatelliteData.texts[i]);
                        break;
                    case 2:
                        footer.leftLabel = SatelliteData.texts[i];
                        break;
                    case 3:
                        footer.rightLabel = SatelliteData.texts[i];
                        break;
                }
            }
        }

        // Process long values (entities)
        int longLen = SatelliteData.longValues.length;
        // Digits from the top are an attribute index, a 4-digit value, a 2-digit type, a 6-digit
        // screen id and a 2-digit instance. For example, 300070200041205 sets attribute 3 to 7 on
        // layer 2, screen 412, instance 5 (slot 4). A negative entry counts from the end, giving
        // slot objectCounts[2] - 5. This pass has no catch, so an out-of-range slot or a null
        // object ends initLayout with an exception.
        for (int i = 0; i < longLen; i++) {
            long encoded = SatelliteData.longValues[i];
            boolean isNeg = 0L > encoded;

            if (isNeg) {
                encoded = Math.abs(encoded);
            }

            if (screenId == encoded % 100000000L / 100L) {
                int attrIdx = (int) (encoded / 100000000000000L);
                int attrVal = (int) (encoded % 100000000000000L / 10000000000L);
                int typeIdx = (int) (encoded % 10000000000L / 100000000L);
                int instanceIdx = (int) (encoded % 100000000L);

                if (isNeg) {
                    instanceIdx = objectCounts[typeIdx] - instanceIdx % 100;
                } else {
                    instanceIdx = instanceIdx % 100 - 1;
                }

                gameObjects[typeIdx][instanceIdx].setAttribute(attrIdx, attrVal);
            }
        }

        // Process int values (commands)
        int intLen = SatelliteData.intValues.length;
        // Type 9 entries are left for createMenu, which hides menu rows with them. Other types
        // remove an object: 200041203 means layer 2, screen 412, entry 3 (slot 2). The object is
        // registered and its slot nulled, and negative values count from the end as above. A bad
        // index is ignored by the catch.
        for (int i = 0; i < intLen; i++) {
            int encoded = SatelliteData.intValues[i];
            boolean isNeg = 0 > encoded;

            if (isNeg) {
                encoded = Math.abs(encoded);
            }

            int cmdType = encoded / 100000000;

            if (9 != cmdType) {
                int cmdData = encoded % 100000000;
                int targetScreen = cmdData / 100;

                if (screenId == targetScreen) {
                    int targetIdx;

                    try {
                        if (isNeg) {
                            targetIdx = objectCounts[cmdType] - cmdData % 100;
                        } else {
                            targetIdx = cmdData % 100 - 1;
                        }

                        if (gameObjects[cmdType][targetIdx] != null) {
                            gameObjects[cmdType][targetIdx].register();
                        }
                        gameObjects[cmdType][targetIdx] = null;
                    } catch (Exception ex) {
                        // ignore
                    }
                }
            }
        }

        // Fill layer 0 containers with unattached layer 2 widgets up to their declared item count
        for (int i = 0; i < objectCounts[0]; i++) {
            if (null != gameObjects[0][i]) {
                // attributes[14] is the number of items the container wants, and the cast requires
                // every layer 0 object to be a Panel. For example, a wanted count of 5 with 2
                // children adds up to 3 layer 2 widgets in layer order. Only this container's own
                // children are checked, so a widget already placed in another container can be
                // taken again.
                int itemCount = gameObjects[0][i].attributes[14];
                int childCount = ((Panel) gameObjects[0][i]).getChildren().size();

                if (itemCount > childCount) {
                    itemCount -= childCount;
                    Vector children = ((Panel) gameObjects[0][i]).getChildren();

                    for (int j = 0; j < objectCounts[2]; j++) {
                        if (null != gameObjects[2][j] && -1 == children.indexOf(gameObjects[2][j])) {
                            gameObjects[2][j].register();
                            ((Panel) gameObjects[0][i]).add(gameObjects[2][j]);

                            if (0 == --itemCount) {
                                break;
                            }
                        }
                    }
                }
            }
        }

        // Screens below 2000 can have cached page bytes stored under their id as a string. A
        // one-byte header and a four-byte header are skipped, and the rest is parsed into a new
        // ScrollList that replaces the result of createContent. Panel caching is off during
        // parsing and is turned back on in both paths.
        if (screenId < 2000) {
            byte[] cachedData = (byte[]) SatelliteData.byteArrayCache.get(Integer.toString(screenId));

            if (null != cachedData) {
                Panel.cacheEnabled = false;

                try {
                    DataInputStream dis = new DataInputStream(new ByteArrayInputStream(cachedData));
                    dis.readByte();
                    dis.readInt();

                    contentScreen = new ScrollList(canvasWidth, contentHeight);
                    PageScreen2.parseItems(contentScreen, Integer.MAX_VALUE, dis, canvasWidth, null);
                } catch (IOException ioex) {
                    Panel.cacheEnabled = true;
                }

                Panel.cacheEnabled = true;
            }
        }

        spriteLayer.addSpanned(header, 2, 1);
        spriteLayer.newRow();
        spriteLayer.addSpanned(footer, 2, 1);
        spriteLayer.newRow();
        spriteLayer.add((Widget) contentScreen);
        spriteLayer.add(bottomSpacer);
        spriteLayer.newRow();

        if (fullScreen) {
            spriteLayer.addSpanned(statusBar, 2, 1);
        }

        // Reports each layout build of this screen id to the session tracker.
        SatelliteMidlet.session.tracker.track(Integer.toString(screenId));
    }

    // -----------------------------------------------------------------------
    // Screen management
    // -----------------------------------------------------------------------

    protected void sizeChanged(int newWidth, int newHeight) {
        // Only a change to a non-zero width rebuilds the layout; a change to height alone is
        // ignored. paint also calls this when it sees the width differ.
        if (canvasWidth != newWidth && 0 != newWidth) {
            if (null == currentScreen) {
                return;
            }

            currentScreen.setViewSize(newWidth, newHeight);

            if (!isDoubleBuffered()) {
                backBuffer = Image.createImage(newWidth, newHeight);
            }

            if (canvasWidth != newWidth) {
                canvasWidth = newWidth;
                canvasHeight = newHeight;

                // The selection index and item labels are saved, the layout is rebuilt, and the
                // labels are written back in the same order to the new items.
                int savedScrollPos = 0;
                if (contentScreen instanceof ScrollList) {
                    savedScrollPos = ((ScrollList) contentScreen).selectedIndex;
                }

                Vector savedItems = new Vector();
                collectTextsSafe(savedItems);
                initLayout();
                restoreTexts(savedItems);

                needsRedraw = true;

                // The shared header, footer and status bar are fetched again at the new width; the
                // footer is skipped while loading, and the carousel is reloaded only while
                // loading.
                MenuItem.acquire(canvasWidth);

                if (!SatelliteMidlet.loading) {
                    Footer.getInstance(canvasWidth);
                }

                LoadingScreen.getInstance(canvasWidth);

                if (SatelliteMidlet.loading) {
                    QuickLinkCarousel.load(canvasWidth, 0, null);
                }

                currentScreen.reset();
                currentScreen.validate();

                // Replays the saved selection one downward move at a time. The loop stops early
                // when a move fails and the content offset did not change, so a list that can no
                // longer scroll ends the loop.
                while (0 < savedScrollPos) {
                    int offsetY = ((ScrollList) contentScreen).contentOffsetY;
                    if (((ScrollList) contentScreen).moveSelection(0, 12, 6)) {
                        resolveItem(contentScreen).manager.moveFocus(1);
                        savedScrollPos--;
                    } else if (offsetY == ((ScrollList) contentScreen).contentOffsetY) {
                        break;
                    }
                }

                // Restore overlay focus and camera preview
                Navigator lastFocused;
                // When an overlay was active, focus is recorded from the content's focused item
                // and the overlay is added to the new grid again.
                if (null != (lastFocused = (Navigator) resolveItem(contentScreen)) && active) {
                    setFocus(lastFocused);
                    showOverlay(overlay);
                }

                if (MainController2.canvas != null) {
                    MainController2.canvas.repaint();
                }

                // A preview that was running is restarted, so it is placed and centred for the new
                // size.
                if (0 != cameraState && null != lastFocused) {
                    pendingScreen = lastFocused;

                    if (1 == cameraState) {
                        startCamera();
                    }
                }
            }
        }
    }

    public void setFullScreenMode(boolean enabled) {
        super.setFullScreenMode(enabled);
        // initLayout reads this to decide whether to add the status bar row.
        fullScreen = enabled;
    }

    public final void setScreenId(int id) {
        screenId = id;
    }

    public final void showScreen(int screenId, String title, int code) {
        showScreen(screenId, title, code, null);
    }

    public final void showScreen(int screenId, String title, int code, Vector items) {
        // Only stores the values; nothing is rebuilt until initLayout or buildScreen runs.
        // resultItems is static, so the latest call overwrites it for every instance.
        resultCode = code;
        titleText = title;
        resultItems = items;
        setScreenId(screenId);
    }

    // Static accessor for content height
    public static int getContentHeight() {
        return contentHeight;
    }

    public static Command getCommand(int keyCode) {
        // Key codes -6, -7 and -8 map to the home, search and back commands; any other code gives
        // null.
        if (keyCode == -6) {
            return SatelliteMidlet.homeCommand;
        } else if (keyCode == -7) {
            return SatelliteMidlet.searchCommand;
        } else if (keyCode == -8) {
            return SatelliteMidlet.backCommand;
        }
        return null;
    }

    // -----------------------------------------------------------------------
    // Input handling
    // -----------------------------------------------------------------------

    public void keyPressed(int keyCode) {
        // Presses go to setSelection, releases to setMode and repeats to setScroll on the current
        // root panel.
        currentScreen.setSelection(keyCode);
    }

    public void keyReleased(int keyCode) {
        // Released keys clear keyHeld; nothing in this class sets it to true.
        keyHeld = false;
        if (currentScreen != null) {
            currentScreen.setMode(keyCode);
        }
    }

    public void keyRepeated(int keyCode) {
        currentScreen.setScroll(keyCode);
    }

    public final boolean waitForCapture() {
        // Requires the content to be a ScrollList. It makes one downward move, then sleeps 50 ms
        // on the calling thread, so callers polling in a loop are throttled.
        boolean result = ((ScrollList) contentScreen).moveSelection(0, 12, 6);
        try { Thread.sleep(50L); } catch (InterruptedException ie) { }
        return result;
    }

    public final boolean pollCapture() {
        boolean result = false;
        ScrollList scrollList = (ScrollList) contentScreen;
        // The position is selectedIndex plus one when the content is scrolled above its top
        // (negative offset). For example, index 0 with offset -5 gives 1, so a move is made. A
        // value of 0 or less resets the scroll and returns false.
        int visibleIdx = scrollList.selectedIndex + (0 > scrollList.contentOffsetY ? 1 : 0);

        if (visibleIdx <= 0) {
            ((ScrollList) contentScreen).resetScroll();
        } else {
            result = ((ScrollList) contentScreen).moveSelection(0, 12, 1);
        }

        try { Thread.sleep(50L); } catch (InterruptedException ie) { }
        return result;
    }

    // -----------------------------------------------------------------------
    // Lifecycle
    // -----------------------------------------------------------------------

    public void showNotify() {
        // attachPending is a one-shot flag: it is cleared here, so later show events skip the
        // attach and reset.
        if (SatelliteMidlet.attachPending) {
            SatelliteMidlet.attachPending = false;
            currentScreen.onAttach();
            // An empty ScrollList is not reset. This runs once per screen installed.
            if (!(contentScreen instanceof ScrollList) || 0 < ((ScrollList) contentScreen).getVisibleItems().size()) {
                currentScreen.reset();
            }
        }
    }

    public void hideNotify() {
    }

    // -----------------------------------------------------------------------
    // Focus management
    // -----------------------------------------------------------------------

    public final void setFocus(Navigator item) {
        // The item has to be a Widget, because its manager is read through that cast.
        focusedItem = item;
        if (item == null) {
            focusChain = null;
        } else {
            focusChain = ((Widget) item).getManager();
        }
    }

    // -----------------------------------------------------------------------
    // Painting
    // -----------------------------------------------------------------------

    public void paint(Graphics g) {
        // Check for size change
        if (canvasWidth != getWidth()) {
            // A width that differs from the canvas width triggers a layout rebuild and skips this
            // frame.
            sizeChanged(getWidth(), getHeight());
            return;
        }

        // Clear splash image
        if (SplashCanvas.splashImage != null) {
            // Dropping the splash image on the first real frame releases its memory.
            SplashCanvas.splashImage = null;
        }

        if (!needsRedraw) {
            return;
        }

        try {
            // The real Graphics is kept for the final copy when drawing goes into the back buffer.
            Graphics targetGraphics = g;

            if (backBuffer != null) {
                g = backBuffer.getGraphics();
            }

            Panel screen = currentScreen;

            if (screen != null) {
                if (backgroundColor != -1) {
                    g.setColor(backgroundColor);
                    g.fillRect(0, 0, getWidth(), getHeight());
                }

                // attributes[1] holds alignment flags. 0 draws at the origin, bit 4 suppresses the
                // horizontal offset and bit 16 the vertical one. Otherwise the screen is pushed to
                // the right or bottom edge, or centred when bit 1 or bit 2 is set. For example,
                // flag 1 on a 240 wide canvas with a 200 wide screen gives xOffset 20.
                int alignmentMode = screen.attributes[1];
                int xOffset = 0;
                int yOffset = 0;

                if (alignmentMode != 0) {
                    // The layout is validated first, because the offsets depend on the screen's
                    // current width and height.
                    if (screen.layoutDirty) {
                        screen.validate();
                    }

                    if ((alignmentMode & 4) == 0) {
                        xOffset = getWidth() - screen.width;
                        if ((alignmentMode & 1) != 0) {
                            xOffset /= 2;
                        }
                    }

                    if ((alignmentMode & 16) == 0) {
                        yOffset = getHeight() - screen.height;
                        if ((alignmentMode & 2) != 0) {
                            yOffset /= 2;
                        }
                    }

                    g.translate(xOffset, yOffset);
                }

                screen.paint(g);

                if (alignmentMode != 0) {
                    g.translate(-xOffset, -yOffset);
                }
            }

            // Paint header
            g.setClip(0, 0, canvasWidth, header.height);
            g.translate(0, 0);
            header.paint(g);

            // Paint footer
            g.setClip(0, 0, canvasWidth, canvasHeight);
            if (!SatelliteMidlet.loading) {
                g.translate(0, header.height);
                footer.paint(g);
                g.translate(0, -header.height);
            }

            // Paint remaining elements
            g.translate(0, 0);

            // The snapshot is drawn after the screen and before the overlay, so the capture menu
            // sits on top of the photo.
            if (2 == cameraState || 3 == cameraState) {
                drawSnapshot(g);
            }

            if (hasOverlay) {
                paintOverlay(g);
            }

            if (backBuffer != null) {
                // Copies the finished frame in one step; any exception before this point skips the
                // copy, leaves painted unchanged and is ignored.
                targetGraphics.drawImage(backBuffer, 0, 0, Graphics.LEFT | Graphics.TOP);
            }

            painted = true;

        } catch (Exception e) {
            // ignore painting errors
        }
    }

    protected void paintOverlay(Graphics g) {
        // Centres the overlay and fills a rounded rectangle offset by 3 pixels in colour
        // settings[14], then draws a black border one pixel outside. The translation is kept in g,
        // which is fine here because paint calls this last.
        g.setColor(SatelliteData.settings[14]);
        g.translate((getWidth() / 2) - (overlay.getWidth() / 2),
                (getHeight() - overlay.getHeight2()) >> 1);
        g.fillRoundRect(3, 3, overlay.getWidth() + 1, overlay.getHeight2() + 1, 5, 5);
        g.setColor(0);
        g.drawRect(-1, -1, overlay.getWidth() + 1, overlay.getHeight2() + 1);

        // Paint the overlay content
        overlay.paint(g);
    }

    // -----------------------------------------------------------------------
    // Styling
    // -----------------------------------------------------------------------

    public final void setCurrentScreen(Panel screen) {
        // The new screen is linked to this canvas before the old one is unlinked; currentScreen
        // must not be null here.
        screen.setScreen(this);
        currentScreen.screen = null;
        currentScreen = screen;
        screen.applyStyle(style);
    }

    private void setStyle(StyleMap styleMap) {
        style = styleMap;
        currentScreen.applyStyle(styleMap);
    }

    public final StyleMap getStyle() {
        return style;
    }

    public void setCommandListener(CommandListener listener) {
        // A copy is kept because Displayable has no getter for its listener, and dispatchCommand
        // needs it.
        commandListener = listener;
        super.setCommandListener(listener);
    }

    // -----------------------------------------------------------------------
    // Overlay management
    // -----------------------------------------------------------------------

    public final void showOverlay(Panel panelOverlay) {
        if (panelOverlay != null) {
            // Any previous overlay is taken out of the grid. The new one is also placed in a fresh
            // GameCanvas's panel, with this canvas as that canvas's command listener.
            spriteLayer.remove(overlay);
            spriteLayer.add((Widget) panelOverlay);
            overlayCanvas = new GameCanvas();
            overlayCanvas.currentScreen.add((Widget) panelOverlay);
            panelOverlay.setScreen(this);
            overlayCanvas.setCommandListener(this);
            spriteLayer.add((Widget) panelOverlay);
            // The overlay's first entry takes the focus; hideOverlay gives it back.
            spriteLayer.focusChild(panelOverlay);

            if (panelOverlay != null) {
                overlay = panelOverlay;
                hasOverlay = true;
            }

            repaint();
            overlay = panelOverlay;
            active = true;
        }

        // Runs even for a null argument; it turns caching back on after createMenu switched it
        // off.
        Panel.cacheEnabled = true;
    }

    public void hideOverlay() {
        if (null != spriteLayer) {
            spriteLayer.remove(overlay);
        }

        overlay = null;
        hasOverlay = false;
        repaint();

        // Sets focusIndex to -1 on every manager from the recorded chain upward, then asks the
        // nearest one to focus the saved item. All focus fields are cleared after that, so a
        // second call changes no focus.
        Panel currentFocus = focusChain;
        boolean hasNext = null != currentFocus;
        while (hasNext) {
            currentFocus.focusIndex = -1;
            currentFocus = ((Widget) currentFocus).getManager();
            hasNext = null != currentFocus;
        }

        if (null != focusChain) {
            focusChain.focusChild(focusedItem);
        }

        overlay = null;
        active = false;
        overlayCanvas = null;
        focusedItem = null;
        focusChain = null;
    }

    public final boolean isActive() {
        return active;
    }

    // -----------------------------------------------------------------------
    // Command dispatching
    // -----------------------------------------------------------------------

    public final boolean dispatchCommand(TaggedCommand taggedCommand) {
        // Returns false only when no listener is set; the public constructor always sets this
        // canvas as its listener.
        if (commandListener != null) {
            commandListener.commandAction(taggedCommand, this);
            return true;
        }
        return false;
    }

    public int getWidth() {
        // When the display shows a MainCanvas, its size is reported instead, so the layout and
        // paint's size check follow that canvas.
        if (SatelliteMidlet.display.getCurrent() instanceof MainCanvas) {
            return SatelliteMidlet.display.getCurrent().getWidth();
        }
        return super.getWidth();
    }

    public int getHeight() {
        if (SatelliteMidlet.display.getCurrent() instanceof MainCanvas) {
            return SatelliteMidlet.display.getCurrent().getHeight();
        }
        return super.getHeight();
    }

    // -----------------------------------------------------------------------
    // Text collection/restoration for screen rotation
    // -----------------------------------------------------------------------

    public final int collectTexts(Vector collectedTexts) {
        // Requires ScrollList content. A labelled MarqueeItem stands for its owner's whole group:
        // the index skips the remaining group members, so a group of 3 at index 2 moves the index
        // to 5. Only non-null labels are counted.
        Vector visibleItems = ((ScrollList) contentScreen).getVisibleItems();
        int textCount = 0;
        int loopIndex = 0;
        int visibleSize = visibleItems.size();

        while (true) {
            if (loopIndex >= visibleSize) {
                break;
            }

            Navigator navItem = (Navigator) visibleItems.elementAt(loopIndex);
            String navLabel = navItem.getLabel();

            if (navItem instanceof MarqueeItem && null != navLabel) {
                int skipCount = ((MarqueeItem) navItem).owner.items.size();
                loopIndex += skipCount - 1;
            }

            if (null != navLabel) {
                textCount++;
                collectedTexts.addElement(navLabel);
            }

            loopIndex++;
        }

        return textCount;
    }

    /**
     * Unlike collectTexts, null labels are stored too, so positions stay aligned with
     * restoreTexts, which takes one saved entry per item it visits. It always returns 0, and
     * errors are only printed.
     */
    private int collectTextsSafe(Vector collectedTexts) {
        try {
            if (null != contentScreen || contentScreen instanceof ScrollList) {
                Vector visibleItems = ((ScrollList) contentScreen).getVisibleItems();
                int loopIndex = 0;
                int visibleSize = visibleItems.size();

                while (loopIndex < visibleSize) {
                    Navigator navItem = (Navigator) visibleItems.elementAt(loopIndex);
                    String navLabel = navItem.getLabel();

                    if (navItem instanceof MarqueeItem && null != navLabel) {
                        int skipCount = ((MarqueeItem) navItem).owner.items.size();
                        loopIndex += skipCount - 1;
                    }

                    collectedTexts.addElement(navLabel);
                    loopIndex++;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return 0;
    }

    private void restoreTexts(Vector savedTexts) {
        if (null != savedTexts && 0 != savedTexts.size()) {
            try {
                Vector visibleItems = ((ScrollList) contentScreen).getVisibleItems();
                int visibleSize = visibleItems.size();
                String itemText = null;
                int textIndex = 0;
                int loopIndex = 0;

                while (loopIndex < visibleSize) {
                    Navigator navItem = (Navigator) visibleItems.elementAt(loopIndex);
                    // The group skip uses the restored text, not the old label. Running out of
                    // saved texts throws, and the catch leaves the remaining items unchanged.
                    itemText = (String) savedTexts.elementAt(textIndex++);
                    navItem.setLabel(itemText);

                    if (navItem instanceof MarqueeItem && null != itemText) {
                        int skipCount = ((MarqueeItem) navItem).owner.items.size();
                        loopIndex += skipCount - 1;
                    }

                    loopIndex++;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    // -----------------------------------------------------------------------
    // Action handling
    // -----------------------------------------------------------------------

    public final boolean handleAction(Widget widget, int actionId) {
        boolean handled = true;

        // The 7000 test must come first, because those ids also pass the 4000 test. 7012 requests
        // page 12 using the widget's attribute 30, which needs a MarqueeItem. 4012 opens screen
        // 12 without a request. Anything below 4000 is left unhandled.
        if (7000 <= actionId) {
            SatelliteMidlet.session.requestPage(
                    ((MarqueeItem) widget).attributes[30],
                    true,
                    this,
                    actionId - 7000,
                    Integer.MAX_VALUE
            );
        } else if (4000 <= actionId) {
            SatelliteMidlet.session.navigate(this, actionId - 4000, Integer.MAX_VALUE);
        } else {
            handled = false;
        }

        return handled;
    }

    // -----------------------------------------------------------------------
    // Menu creation
    // -----------------------------------------------------------------------

    public final Panel createMenu(String[] labels, int[] actionIds) {
        // The two-argument form adds a cancel row with action id -999.
        return createMenu(labels, actionIds, true);
    }

    public Panel createMenu(String[] labels, int[] actionIds, boolean showCancel) {
        // Caching stays off while the menu is built; showOverlay turns it back on.
        Panel.cacheEnabled = false;

        // Type 9 table entries for this screen hide rows. The last two digits give a 1-based
        // position, counted from the end when the entry is negative: -900041202 with 3 actions
        // hides index 1. More matching entries than there are actions would overflow this array.
        int[] hiddenIndices = new int[actionIds.length];

        // Find hidden items
        int hiddenCount = 0;
        int totalValues = SatelliteData.intValues.length;

        for (int j = 0; j < totalValues; j++) {
            int encoded = SatelliteData.intValues[j];
            boolean negative = 0 > encoded;

            if (negative) {
                encoded = Math.abs(encoded);
            }

            if (9 == encoded / 100000000) {
                int ref = encoded % 100000000;

                if (screenId == ref / 100) {
                    hiddenIndices[hiddenCount++] = negative ? actionIds.length - ref % 100 : ref % 100 - 1;
                }
            }
        }

        // Build menu
        String title = StringTable.strings[224];
        BoxLayout menuBox = new BoxLayout(13);
        menuBox.setAttribute(3, SatelliteData.settings[13]);

        TextLabel titleLabel = new TextLabel(title);
        titleLabel.setAttribute(3, SatelliteData.settings[11]);
        titleLabel.setAttribute(2, SatelliteData.settings[12]);
        titleLabel.setWrapWidth(125);
        menuBox.add((Widget) titleLabel);
        menuBox.addWithValue(125, 1, 0);

        // labels and actionIds are parallel arrays, so labels must not be longer than actionIds.
        for (int i = 0; i < labels.length; i++) {
            // Check if item should be hidden
            boolean visible = true;
            for (int j = 0; j < hiddenCount; j++) {
                if (hiddenIndices[j] == i) {
                    visible = false;
                    break;
                }
            }

            if (visible) {
                MarqueeItem specialItem = new MarqueeItem(labels[i], 125, SatelliteData.smallFont);
                specialItem.setAttribute(0, actionIds[i]);
                // The "index" property keeps each row's original position, so hidden rows do not
                // shift the indices of the rows after them.
                specialItem.setIntProperty("index", i);

                // Check for member_id condition
                if (screenId == 546) {
                    // On screen 546, action 204 gets attribute 13 set when the current groupProfile.results
                    // entry has no member_id or an empty one.
                    String memberId = (String) ((Hashtable)
                        SatelliteMidlet.session.groupProfile.results.elementAt(
                            SatelliteMidlet.session.groupProfile.selectedIndex)).get("member_id");
                    if ((null == memberId || "".equals(memberId)) && actionIds[i] == 204) {
                        specialItem.setAttribute(13, 1);
                    }
                }

                menuBox.add((Widget) specialItem);
            }
        }

        if (showCancel) {
            // The cancel label is always taken from StringTable, even while loading.
            menuBox.add(new MarqueeItem(StringTable.strings[43], 125, SatelliteData.smallFont).setAttribute(0, -999));
        }

        return menuBox;
    }

    // -----------------------------------------------------------------------
    // Widget helper
    // -----------------------------------------------------------------------

    public static Widget resolveItem(Panel panel) {
        // Follows the focused child down through non-scrollable Panels and returns the first
        // scrollable panel or leaf widget. Any exception, such as a focusIndex of -1, gives null.
        try {
            Widget widget = (Widget) panel.getChildren().elementAt(panel.focusIndex);
            if (widget instanceof Panel && !((Panel) widget).scrollable) {
                return resolveItem((Panel) widget);
            }
            return widget;
        } catch (Exception ex) {
            return null;
        }
    }

    // -----------------------------------------------------------------------
    // Run (thread)
    // -----------------------------------------------------------------------

    public void run() {
        // The camera thread waits two seconds and opens the menu only if the state is still 3,
        // meaning the user did not open it with the shutter key first.
        if (Thread.currentThread().equals(cameraThread)) {
            try {
                Thread.sleep(2000L);
                if (3 == cameraState) {
                    showCaptureMenu();
                }
            } catch (Exception ex) {
            }
        }

        if (Thread.currentThread().equals(null)) {
            try {
                Thread.sleep(100L);
            } catch (Exception ex) {
            }

            // Repeats the rebuild sequence from sizeChanged: it saves the selection and labels,
            // rebuilds, restores them, replays the selection, and then brings back the overlay
            // focus and camera preview.
            int savedScrollPos = 0;
            if (contentScreen instanceof ScrollList) {
                savedScrollPos = ((ScrollList) contentScreen).selectedIndex;
            }

            Vector savedItems = new Vector();
            collectTextsSafe(savedItems);
            initLayout();
            restoreTexts(savedItems);

            needsRedraw = true;

            MenuItem.acquire(canvasWidth);
            Footer.getInstance(canvasWidth);
            LoadingScreen.getInstance(canvasWidth);

            currentScreen.reset();
            currentScreen.validate();

            while (0 < savedScrollPos) {
                if (((ScrollList) contentScreen).moveSelection(0, 12, 6)) {
                    resolveItem(contentScreen).manager.moveFocus(1);
                    savedScrollPos--;
                }
            }

            // Restore overlay focus and camera preview
            Navigator lastFocused;
            if (null != (lastFocused = (Navigator) resolveItem(contentScreen)) && active) {
                setFocus(lastFocused);
                showOverlay(overlay);
            }

            if (MainController2.canvas != null) {
                MainController2.canvas.repaint();
            }

            if (0 != cameraState && null != lastFocused) {
                pendingScreen = lastFocused;

                if (1 == cameraState) {
                    startCamera();
                }
            }
        }
    }

    // -----------------------------------------------------------------------
    // Virtual methods (to be overridden by subclasses)
    // -----------------------------------------------------------------------

    public String getScreenTitle() {
        // Default title is null; subclasses supply the header text.
        return null;
    }

    /**
     * Subclasses must override this for initLayout, which reads two entries from the result.
     */
    public String[] getMenuLabels() {
        return null;
    }

    /**
     * Default content is null; subclasses return the panel placed in the content grid cell.
     */
    public Panel createContent() {
        return null;
    }

    public void commandAction(Command command, Displayable displayable) {
    }

    // -----------------------------------------------------------------------
    // Default content building (used by subclasses)
    // -----------------------------------------------------------------------

    public final Panel buildScreen() {
        // Builds a result list. Screen -300 shows a font-name item with action -300 followed by a
        // result item. When resultItems is set, each entry's "suggestion" becomes a radio choice,
        // with two extra actions below the choices, or a single result item when there are none.
        // Otherwise only the result item is shown.
        contentScreen = new ScrollList(canvasWidth, contentHeight);
        contentScreen.addBlank(1, 1);

        TextLabel titleLabel = new TextLabel(titleText, true);
        contentScreen.add((Widget) titleLabel);

        RadioGroup group = new RadioGroup();
        MarqueeItem item = null;

        if (screenId == -300) {
            item = new MarqueeItem(SatelliteData.fontName, canvasWidth, SatelliteData.smallFont);
            item.setAttribute(0, -300);
            contentScreen.add((Widget) item);

            String resultText = null;
            if (SatelliteMidlet.loading) {
                // Both tables wrap the text in spaces; StringTable2 is used while loading and
                // StringTable otherwise.
                resultText = " " + StringTable2.strings[43] + " ";
            } else {
                resultText = " " + StringTable.strings[216] + " ";
            }

            MarqueeItem resultItem = new MarqueeItem(resultText, canvasWidth, SatelliteData.smallFont);
            resultItem.setAttribute(0, resultCode);
            contentScreen.add((Widget) resultItem);
        } else if (null != resultItems) {
            contentScreen.addWithValue(canvasWidth, 1, 10066329);

            boolean hasSuggestions = false;
            Hashtable suggestion = null;
            int resultsLen = resultItems.size();
            int suggestsIdx = 0;

            while (suggestsIdx < resultsLen) {
                // Null entries, entries that are not a Hashtable and empty ones are skipped; of
                // each entry's keys, only "suggestion" is used, and compareTo returning 0 means
                // equal.
                if (null != resultItems.elementAt(suggestsIdx) &&
                    resultItems.elementAt(suggestsIdx) instanceof Hashtable &&
                    !(suggestion = (Hashtable) resultItems.elementAt(suggestsIdx)).isEmpty()) {

                    Enumeration keys = suggestion.keys();
                    Object attrName = null;

                    while (keys.hasMoreElements()) {
                        if (null != (attrName = keys.nextElement()) &&
                            attrName instanceof String &&
                            ((String) attrName).compareTo("suggestion") == 0) {
                            hasSuggestions = true;
                            item = new MarqueeItem(
                                (String) suggestion.get(attrName),
                                canvasWidth,
                                SatelliteData.smallFont,
                                SatelliteData.sprites[10],
                                SatelliteData.sprites[9],
                                group
                            );
                            // The action id is the entry's index in resultItems, not a running
                            // count. For example, [null, {suggestion: "x"}] gives id 1.
                            item.setAttribute(0, suggestsIdx);
                            item.itemName = (String) suggestion.get(attrName);
                            contentScreen.add((Widget) item);
                        }
                    }
                }

                suggestsIdx++;
            }

            // With no suggestions, the result item carries resultCode so that selecting it runs
            // the same action as the case without resultItems.
            if (!hasSuggestions) {
                contentScreen.addBlank(1, 3);

                String resultText = null;
                if (SatelliteMidlet.loading) {
                    resultText = " " + StringTable2.strings[43] + " ";
                } else {
                    resultText = " " + StringTable.strings[216] + " ";
                }

                item = new MarqueeItem(resultText, canvasWidth, SatelliteData.smallFont);
                item.setAttribute(0, resultCode);
                contentScreen.add((Widget) item);
            } else {
                contentScreen.addBlank(1, 1);
                contentScreen.addWithValue(canvasWidth, 1, 10066329);
                MarqueeItem firstOptionItem = new MarqueeItem(StringTable.strings[306], canvasWidth, SatelliteData.smallFont);
                // The first extra option uses action -100, and the second reuses resultCode.
                firstOptionItem.setAttribute(0, -100);
                contentScreen.add((Widget) firstOptionItem);

                MarqueeItem secondOptionItem = new MarqueeItem(StringTable.strings[350], canvasWidth, SatelliteData.smallFont);
                secondOptionItem.setAttribute(0, resultCode);
                contentScreen.add((Widget) secondOptionItem);
            }
        } else {
            contentScreen.addBlank(1, 3);

            String resultText = null;
            if (SatelliteMidlet.loading) {
                resultText = " " + StringTable2.strings[43] + " ";
            } else {
                resultText = " " + StringTable.strings[216] + " ";
            }

            item = new MarqueeItem(resultText, canvasWidth, SatelliteData.smallFont);
            item.setAttribute(0, resultCode);
            contentScreen.add((Widget) item);
        }

        return contentScreen;
    }
}
