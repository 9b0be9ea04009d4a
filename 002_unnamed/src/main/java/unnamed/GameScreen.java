/*
 * GameScreen drives the game's canvas: the constructor reads application properties, lays out the
 * screen, loads shared images, fonts and saved records, shows the first menu and starts the frame
 * thread. Each paint call runs one frame, either playing the current level through the Scene in
 * loadingScreen when levelState is above 0, or painting and driving the menu otherwise. Menus are
 * rebuilt by showMenu from numeric screen ids, and a chosen item's id comes back through
 * handleCommand or handleAction, which picks the next screen. Slow steps are deferred through
 * flags such as pendingRetry, pendingSetup, pendingSubMenu and connectionPending, which a handler
 * sets and a later paint call consumes. Download and server callbacks (setProgress,
 * onDownloadStatus, onResponse, onNetworkError and the form callbacks) choose their reaction from
 * the menu id on display when they arrive.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import handson.jci.Connection2;
import handson.jci.ProtocolState;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends GameScreen2 {
   /**
    * Set to 5 or 6 by handleAction when a play mode is picked; startLoading only loads a song for
    * these two values and then copies the mode into levelState.
    */
   public static int gameMode = 0;
   /**
    * Id of the last character page shown (26 or 27), handed to the guitar pages as one of their
    * paging arguments.
    */
   public static int lastScreenId = 0;
   /**
    * Id of the last guitar page shown (28 to 31); action 32 maps 31, 30 and 29 to tierCount 3, 2
    * and 1, and any other value to 0.
    */
   public static int selectedGuitar = 0;
   /**
    * Screen that network flows go back to: reopened when a score submit replies with 1792, offered
    * as Continue to guests on screen 39, and used as the back target by the error screens.
    */
   public static int returnScreenId = 4;

   /**
    * Built in the constructor from the left/right arrow sprite and passed to every paged menu as
    * its paging decoration.
    */
   public Position backdrop = null;
   /**
    * True on the sound prompt (screen 1) and while the create form is open (screen 38); screen 4
    * clears it, and while it is true hideNotify never pauses.
    */
   public boolean inMainMenu = false;

   /**
    * Set on the exit screen (79) to GameCanvas.currentTime plus timeoutMs; paintSplashFooter stops
    * the game once currentTime passes it.
    */
   public long splashEndTime = 0L;
   /**
    * Set by screen 79 so that paintMenu draws the splash footer under the menu on every frame
    * after.
    */
   public static boolean splashActive = false;

   /**
    * Created in the constructor with 50000; cancelled by pauseGame, hideNotify and by any menu
    * action taken while updatePending or rankPending is set.
    */
   public ContentDownloader downloader = null;
   /**
    * Supplies the year, month and day written at the head of each save record by saveData and
    * refilled by loadData.
    */
   public Date2 assetManager = null;

   public GameData gameData = null;

   /**
    * Record store opened in the constructor with this screen as its callback; saveData and
    * loadData define the layout of what it holds.
    */
   public PersistentStore saveStore = null;

   /**
    * Scene that plays a level; startLoading creates it, closeSession stops and releases it while
    * keeping the reference so screens 98 and 99 can still read results, and releaseLoader finally
    * clears it.
    */
   public Scene loadingScreen = null;

   public Menu menu = null;

   /**
    * 0 while menus run; set to gameMode once a song loads, and put back to 0 by screens 82 and 99.
    * paint chooses between the level branch and the menu branch on this value.
    */
   public static int levelState = 0;

   //--- General ---//

   protected boolean pendingRetry = false;
   /**
    * Screen 86 sets pendingRetry; the next menu frame turns it into pendingSetup and the frame
    * after that calls startLoading, so the Please wait screen from 86 has been painted before the
    * load starts.
    */
   protected boolean pendingSetup = false;
   /**
    * Set by requestRestart; the next level frame closes the session and goes to the results flow
    * through screen 99.
    */
   protected boolean pendingRestart = false;
   /**
    * Set by requestMenuReturn; the next level frame runs resetLevel, ending the song and showing
    * the pause menu (82). It is checked before pendingRestart.
    */
   protected boolean pendingMenuReturn = false;

   /**
    * The "star" image, used as the icon on scored setlist entries and passed to the results
    * screen.
    */
   protected Image backgroundImage = null;

   /**
    * 16 or 83, recorded when a help menu is built; help text screens use it as their back target,
    * so they return to whichever help menu opened them.
    */
   public int helpScreenId = 0;

   /**
    * Set once a song update loads new data; from then on the main menu lists a plain "Update
    * Songs" item without the alternate text.
    */
   public boolean songsUpdated = false;
   /**
    * Slot of the last setlist entry chosen; in career mode in landscape the rebuilt setlist
    * reselects it.
    */
   public int selectedSong = 0;

   /**
    * Created lazily by createConnection, either from paint after screen 40 or from
    * ensureConnected; most users check it for null before calling it.
    */
   Connection2 jciConnection = null;
   ProtocolState jciService = null;

   /**
    * Cleared in the constructor when the JCI-Host property is missing. Without it the main menu
    * drops Leaderboard and Update Songs for Achievements, and screen 40 skips the login.
    */
   public boolean hasJciHost = true;

   /**
    * Set by checkCarrier when the JCI-Carrier-Id property is "spr" or "nxt".
    */
   public static boolean isSprintCarrier = false;

   /**
    * Recomputed by updatePlayerName from the service session name; guests are shown as "Guest" and
    * get the no-connection screen instead of the leaderboards.
    */
   public boolean isGuest = true;
   String playerName = "Guest";

   /**
    * Text of the rating row the player chose, shown back when the rating reply (1291) arrives.
    */
   String ratingValue = null;

   /**
    * Total points at the last score submit. When screens 37 and 45 find it differs from the
    * current total, they submit through action 44 before showing anything.
    */
   int rankSnapshot = 0;

   /**
    * Song data stream handed over by onDownloadStatus and read by Scene.load; closeSession closes
    * it and sets it to null.
    */
   DataInputStream updateStream = null;

   protected boolean isPaused = false;
   /**
    * Set by screen 40; the next paint call consumes it by creating the connection and connecting.
    */
   protected boolean connectionPending = false;

   /**
    * Screen id queued by showLoadingScreen for processPendingScreen to build; -1 means nothing is
    * queued.
    */
   protected int pendingSubMenu = -1;

   /**
    * Counts menu and level frames up to gcInterval, then triggers a collection and starts again
    * from 0.
    */
   protected int frameCount = 0;

   /**
    * Stall watchdog: showOffsetForm enables it with the HO-WATCHDOG timeout in ms, and
    * watchdogStart holds the time of the last check, -1 meaning no measurement yet.
    */
   public static boolean watchdogEnabled = false;
   public static int watchdogTimeout = 15000;
   public static long watchdogStart = -1L;

   /**
    * From the Cleanup-Threshold property; 0 turns the periodic collection in paint off.
    */
   public static int gcInterval = 0;

   /**
    * Screen that onFormClosed shows; showConfirm sets it to the id reached with the left soft key.
    */
   public static int nextMenuId = 1;

   /**
    * These four flags mirror application properties and are set once in the constructor.
    */
   public static boolean ignoreBlankMidi = false;
   public static boolean useSprintExit = false;
   public static boolean useSingleNotes = false;
   public static boolean noMuteGuitar = false;

   /**
    * True while the screen is wider than tall; paint then draws only the rotate message until a
    * portrait size arrives.
    */
   private static boolean layoutPending = false;

   //--------------------------------------------------------------------------------------------------------------------

   public GameScreen(GHero hero) {
      // Order matters below: the layout must be applied before the soft keys and menu are placed
      // from GameCanvas sizes, and assetManager and gameData must exist before the store is read,
      // because loadData writes into both.
      super(hero);

      // DIMW and DIMH override the canvas size only when positive; 0 or a missing value falls back
      // to the measured width and height.
      int width = AppConfig.getIntProperty("DIMW");
      int height = AppConfig.getIntProperty("DIMH");
      if (width <= 0) {
         width = this.getWidth();
      }

      if (height <= 0) {
         height = this.getHeight();
      }

      String deviceModel;
      // One device model gets a fixed 176 by 203 layout whatever the canvas reports.
      if ("pan-c740".equals(deviceModel = AppConfig.getString("JCI-Device-Model"))) {
         GameCanvas.applyLayout(176, 203);
      } else {
         GameCanvas.applyLayout(width, height);
      }

      checkCarrier();

      // The Note-Speed value is applied only when the property exists at all, so a missing key
      // leaves the GameCanvas default in place.
      if (AppConfig.hasOption("Note-Speed")) {
         GameCanvas.setVolume(AppConfig.getIntProperty("Note-Speed"));
      }

      useSingleNotes = AppConfig.isEnabled("Use-Single-Notes");
      noMuteGuitar = AppConfig.isEnabled("No-Mute-Guitar");
      useSprintExit = AppConfig.isEnabled("Use-Sprint-Exit");
      gcInterval = AppConfig.getIntProperty("Cleanup-Threshold");
      Scene.autoDelay = AppConfig.getIntProperty("MIDI-Check-Time");
      ignoreBlankMidi = AppConfig.isEnabled("Ignore-Blank-MIDI-Time");
      AppConfig.debugEnabled = AppConfig.isEnabled("Use-MainMenu-Info");

      if (AppConfig.hasOption("Master-Mute")) {
         AppConfig.isEnabled("Master-Mute");
      }

      GameCanvas.loadBuyConfig();
      this.checkJciHost();
      this.assetManager = Date2.today();
      this.backgroundImage = GameUtil.loadImage("star");
      resetSelection();

      Menu.setDebug(false);

      Sprite sprite;
      int frameIndex = (sprite = new Sprite("left_right.png")).getFrameIndex("LFT-RGT");
      sprite.getFrameValue(frameIndex, 0, 0, GameCanvas.boxWidth, GameCanvas.boxHeight);
      sprite.getFrameValue(frameIndex, GameCanvas.boxWidth, 0, GameCanvas.boxWidth, GameCanvas.boxHeight);

      this.backdrop = new Position(sprite, GameCanvas.cardX, GameCanvas.cardWidth);
      // All three soft keys sit 28 px above the bottom edge, with center and right sharing the
      // bottom-right corner; sizeChanged puts them back in the same places after a rotation.
      Menu.createLeftSoftKey("btn_back", 0, GameCanvas.screenHeight - 28);
      Menu.createCenterSoftKey("btn_ok", GameCanvas.screenWidth - 28, GameCanvas.screenHeight - 28);
      Menu.createRightSoftKey("btn_ok", GameCanvas.screenWidth - 28, GameCanvas.screenHeight - 28);

      this.gameData = new GameData();
      this.loadFont(GameCanvas.smallFontFile, GameCanvas.spacing);
      // Image names and colour values are matched by index, one colour per slideshow image.
      this.startSlideshow(new String[]{"logo_ho", "logo_av", "logo_mw", "bg_intro"}, new int[]{0, 16777215, 16777215, 0});
      TextLine.setIcon("arrow");
      this.initMenu();
      // The sound prompt is the first menu; its Yes and No answers (actions 2 and 3) both lead on
      // to screen 40.
      this.showMenu(1);
      this.initPicks();
      this.saveStore = new PersistentStore("GHERORECS", this);
      if (this.saveStore.ensureStore()) {
         this.saveStore.readData();
      } else if (this.gameData.loadResource("/local.txt")) {
         this.saveStore.load();
      }

      this.downloader = new ContentDownloader(this, 50000);
      // The download progress bar spans from y 11 to y 92, so paintProgress scales the percentage
      // onto 81 px.
      this.progressTop = 11;
      this.progressMax = 92;
      GameScreen2.loadKeyCodes();
      this.introAnimation = new BitmapFont("/t8");
      // The frame thread is started last, after every field paint relies on has been set.
      this.startThread();
   }

   /**
    * Turning to landscape pauses the game and flags the rotate message. Returning to portrait
    * clears the flag and resumes. The menu layout is redone only while levelState is 0.
    */
   protected final void sizeChanged(int width, int height) {
      GameCanvas.screenWidth = width;
      GameCanvas.screenHeight = height;
      if (width > height) {
         // The rotate message is wrapped again to the new, wider width before drawSplash uses it.
         AppConfig.rotateMessage = this.textFont.wrap(AppConfig.rotateMessage, width, null);
         layoutPending = true;
         this.pauseGame();
      } else {
         layoutPending = false;
         if (levelState == 0) {
            GameCanvas.applyLayout(width, height);
            // Only the sound prompt (screen 1) is rebuilt after rotating back: its bottom limit
            // and the soft key positions are recomputed from the new size, then the screen is
            // shown again.
            if (this.menu.getMenuId() == 1) {
               this.menu.bottomLimit = GameCanvas.screenHeight - Menu.getActiveKeyIndex();
               Menu.leftSoftKey.x = 0;
               Menu.leftSoftKey.y = GameCanvas.screenHeight - 28;
               Menu.centerSoftKey.x = GameCanvas.screenWidth - 28;
               Menu.centerSoftKey.y = GameCanvas.screenHeight - 28;
               Menu.rightSoftKey.x = GameCanvas.screenWidth - 28;
               Menu.rightSoftKey.y = GameCanvas.screenHeight - 28;
               this.showMenu(1);
            }
         }

         // resumeGame runs here even during a level; since pauseGame set isPaused on the turn to
         // landscape, a song in progress ends and the pause menu (82) appears.
         this.resumeGame();
      }
   }

   /**
    * Fills the whole canvas black and draws the rotate message in white, centred and 10 px
    * narrower than the screen; a null Graphics draws nothing.
    */
   private void drawSplash(Graphics graphics2d) {
      if (graphics2d != null) {
         int width = this.getWidth();
         int height = this.getHeight();
         graphics2d.setColor(0);
         graphics2d.setClip(0, 0, width, height);
         graphics2d.fillRect(0, 0, width, height);
         graphics2d.setColor(16777215);
         if (this.introAnimation != null) {
            this.introAnimation.drawString(graphics2d, AppConfig.rotateMessage, width / 2, height / 2, width - 10, 3);
         }

      }
   }

   /**
    * A new Menu is created each call, so any earlier menu and its items are dropped; bottomLimit
    * keeps the lowest 28 px free for the soft keys.
    */
   private void initMenu() {
      this.menu = new Menu(this, this, GameCanvas.panelMain);
      this.menu.setText(GameCanvas.largeFontFile, 8);
      this.menu.setTitleStyle(GameCanvas.buttonWidth, GameCanvas.buttonHeight);
      this.menu.bottomLimit = GameCanvas.screenHeight - 28;
   }

   /**
    * Drops the menu before a song loads so its memory can be reclaimed; showMenu builds a new one
    * through initMenu when it finds it null.
    */
   private void disposeMenu() {
      if (this.menu != null) {
         this.menu.clear();
         this.menu = null;
         System.gc();
      }

   }

   /**
    * -1 in each saved field clears the remembered row, column and offset.
    */
   private static void resetSelection() {
      Menu.savedRow = -1;
      Menu.savedColumn = -1;
      Menu.savedOffset = -1;
   }

   /**
    * Only turns on the stall watchdog: an HO-WATCHDOG value above 0 becomes the timeout, and 0 or
    * less leaves the watchdog as it was.
    */
   public static void showOffsetForm() {
      int timeout;
      if ((timeout = AppConfig.getIntProperty("HO-WATCHDOG")) > 0) {
         watchdogEnabled = true;
         watchdogTimeout = timeout;
      }

   }

   /**
    * Measures the gap between paint calls during a level. With the default 15000, a gap of 15 s or
    * more shows "Please wait...", and the pause and resume cycle that follows ends the song and
    * opens the pause menu.
    */
   private void checkWatchdog() {
      if (watchdogEnabled) {
         long now = System.currentTimeMillis();
         // On the first check, or while in menus, only the time is recorded, so time spent outside
         // a level never counts as a stall.
         if (watchdogStart < 0L || levelState <= 0) {
            watchdogStart = now;
            return;
         }

         if (now - watchdogStart >= (long) watchdogTimeout && levelState > 0) {
            this.loadingScreen.showMessage("Please wait...");
            this.pauseGame();
            this.resumeGame();
         }

         watchdogStart = now;
      }

   }

   /**
    * Setting -1 makes the next check start a fresh measurement instead of counting the time spent
    * loading or paused as a stall.
    */
   private static void clearWatchdog() {
      watchdogStart = -1L;
   }

   /**
    * One frame: watchdog, any queued connection, layout and rotation checks, then either the level
    * or the menu, and finally the periodic collection.
    */
   public final void paint(Graphics graphics) {
      try {
         checkWatchdog();
         // The connection asked for by screen 40 is made here, on the next frame after the wait
         // screen was set up.
         if (this.connectionPending) {
            this.connectionPending = false;
            this.createConnection();
            this.ensureConnected();
         }

         // The layout is recomputed from the real canvas size on every frame, and a landscape size
         // is noticed here even if sizeChanged was never called; layoutPending keeps this from
         // running more than once.
         GameCanvas.applyLayout(getWidth(), getHeight());

         if (GameCanvas.screenWidth > GameCanvas.screenHeight && !layoutPending) {
            sizeChanged(GameCanvas.screenWidth, GameCanvas.screenHeight);
         }

         if (layoutPending) {
            drawSplash(graphics);
            return;
         }

         // Nothing is drawn while the game is stopped or paused.
         if (GameCanvas.running && !isPaused) {
            this.paintFrame(graphics);
            // While the intro slideshow is still running the rest of the frame is skipped.
            if (this.updateSlideshow()) {
               return;
            }

            if (levelState > 0) {
               // Each pending request returns straight away, so at most one is handled per frame,
               // and a menu return wins over a restart.
               if (this.pendingMenuReturn) {
                  clearWatchdog();
                  this.resetLevel();
                  this.pendingMenuReturn = false;
                  System.gc();
                  return;
               }

               if (this.pendingRestart) {
                  clearWatchdog();
                  this.reloadMenu(true);
                  this.pendingRestart = false;
                  System.gc();
                  return;
               }

               // Normal level frame: the scene is updated and drawn, then the debug shortcut is
               // checked.
               this.handleLoading();
               this.tickLoading();
            } else {
               // Menu frame order: the queued sub-screen is built before painting, so a screen
               // queued by the previous frame shows on this one.
               this.tickLoading();
               this.processPendingScreen();
               this.paintMenu();
               this.paintPicks();
               // pendingSetup is checked before pendingRetry, so a retry seen this frame only
               // turns into setup, and the song loads on the following frame.
               if (this.pendingSetup) {
                  clearWatchdog();
                  this.startLoading();
                  this.pendingSetup = false;
                  return;
               }

               if (this.pendingRetry) {
                  clearWatchdog();
                  this.pendingSetup = true;
                  this.pendingRetry = false;
                  return;
               }
            }

            // With gcInterval 30, every 30th frame that reaches this point collects; the frames
            // that returned early above are not counted.
            if (gcInterval != 0) {
               this.frameCount++;
               if (this.frameCount == gcInterval) {
                  System.gc();
                  this.frameCount = 0;
               }
            }

            return;
         }
      } catch (Exception exception) {
         GameUtil.log("Exception in Can.paint(): " + exception.getMessage());
         exception.printStackTrace();
      }

   }

   /**
    * Debug shortcut: with GHero.debugMode on, pressing up during a level finishes the scene at
    * once and clears the keys.
    */
   private void tickLoading() {
      if (levelState > 0 && GHero.debugMode && this.isUp()) {
         this.loadingScreen.finish();
         this.clearKeys();
      }

   }

   public final void keyPressed(int keyCode) {
      super.keyPressed(keyCode);
   }

   public final void keyReleased(int keyCode) {
      super.keyReleased(keyCode);
   }

   /**
    * The left soft key marks Scene.failed instead of updating, so the scene is neither updated nor
    * drawn on that frame.
    */
   private void handleLoading() {
      if (this.loadingScreen != null) {
         if (this.isLeftSoft()) {
            this.clearKeys();
            Scene.failed = true;
         } else {
            this.loadingScreen.update(this);
            this.loadingScreen.render(this);
         }

      }
   }

   /**
    * Only modes 5 and 6 load a song. The menu and any previous loader are released first. A result
    * of 0 from load rebuilds the menu and shows the MIDI error screen (100). Any other result
    * enters the level by setting levelState to the mode.
    */
   private void startLoading() {
      switch (gameMode) {
         case 5:
         case 6:
            this.disposeMenu();
            this.releaseLoader();
            this.loadingScreen = new Scene();
            this.pendingSetup = false;
            // For songs of difficulty 3 and up, updateStream is the downloaded data from
            // onDownloadStatus; for lower difficulties no download runs before this call.
            if (this.loadingScreen.load(this.gameData, this.updateStream) == 0) {
               this.reloadMenu(false);
               this.showMenu(100);
            } else {
               levelState = gameMode;
            }
            break;
         default:
      }

   }

   /**
    * Only raises a flag; paint acts on it on the next level frame.
    */
   public final void requestRestart() {
      this.pendingRestart = true;
   }

   /**
    * Only raises a flag; paint acts on it on the next level frame by showing the pause menu.
    */
   public final void requestMenuReturn() {
      this.pendingMenuReturn = true;
   }

   /**
    * Ends the song, drops the scene, rebuilds the menu and shows the pause menu (82), the same as
    * resumeGame after a pause but without painting straight away.
    */
   private void resetLevel() {
      this.closeSession(true);
      this.releaseLoader();
      this.initMenu();
      this.showMenu(82);
   }

   /**
    * closeSession releases the scene but keeps the reference, which screen 99 needs to read the
    * stars. With false, the caller shows its own screen, as startLoading does with 100.
    */
   private void reloadMenu(boolean showAchievements) {
      this.closeSession(true);
      this.initMenu();
      if (showAchievements) {
         this.showMenu(99);
      }

   }

   /**
    * Stops and releases the scene and closes the song stream, ignoring any failure on close; an
    * open connection that is not already closing is then dropped. loadingScreen itself stays set.
    */
   public final void closeSession(boolean keepState) {
      if (this.loadingScreen != null) {
         try {
            this.updateStream.close();
         } catch (Exception ignored) {
         }

         this.updateStream = null;
         this.loadingScreen.stop(keepState);
         this.loadingScreen.release();
         System.gc();
      }

      if (this.jciConnection != null && this.jciConnection.isConnected() && !this.jciConnection.isClosing()) {
         this.disconnect();
      }

   }

   /**
    * Releases the scene if present, then clears the reference so the next level starts from a
    * fresh Scene.
    */
   private void releaseLoader() {
      if (this.loadingScreen != null) {
         this.loadingScreen.release();
      }

      this.loadingScreen = null;
      System.gc();
   }

   /**
    * If the screen is hidden while a download result shows with status 0, the download is
    * cancelled and "Canceled" is shown. Otherwise, with soundEnabled set, the game pauses, except
    * on the leaderboard menu (8) while in menus.
    */
   public final void hideNotify() {
      // Hiding the screen while a download with status 0 is on view cancels it and shows the
      // Canceled screen (87).
      if (this.showingResult && this.lastNetStatus == 0) {
         this.downloader.cancel();
         this.showingResult = false;
         this.updatePending = false;
         this.rankPending = false;
         this.lastNetStatus = -1;
         this.showMenu(87);
      } else if (AppConfig.soundEnabled && !this.inMainMenu && !this.showingResult) {
         if (levelState == 0 && this.menu.getMenuId() == 8) {
            return;
         }

         this.pauseGame();
      }

   }

   /**
    * Resumes only after pauseGame has run, so an ordinary show does not disturb a running level.
    */
   public final void showNotify() {
      if (this.isPaused) {
         this.resumeGame();
      }

   }

   /**
    * Clears keys and the watchdog, then, in menus only, cancels a download and reacts to a dropped
    * connection based on the screen on display.
    */
   public final void pauseGame() {
      clearWatchdog();
      this.isPaused = true;
      this.clearKeys();
      if (levelState <= 0) {
         // updateFollowup is set when a download starts and cleared by the first positive
         // progress, so a pause before any progress only clears it; after progress the download is
         // cancelled and screen 87 shown.
         if (this.updateFollowup) {
            this.updateFollowup = false;
         } else if ((this.updatePending || this.rankPending) && this.downloader != null) {
            this.downloader.cancel();
            this.updatePending = false;
            this.rankPending = false;
            this.showMenu(87);
         }

         // Dropping the connection on the leaderboard screens (8, 37, 45) shows an error leading
         // back to 8; on score submit (44) the back target comes from returnScreenId; on
         // registration (42) guests get the critical error and others the welcome screen.
         if (this.jciConnection != null && this.jciConnection.isConnected() && !this.jciConnection.isClosing()) {
            this.disconnect();
            if (this.menu != null) {
               int menuId;
               if ((menuId = this.menu.getMenuId()) == 8 || menuId == 45 || menuId == 37) {
                  this.showErrorScreen("Device Pause\nError", 8);
                  return;
               }

               if (menuId == 44) {
                  this.showErrorFor("Device Pause\nError");
                  return;
               }

               if (menuId == 42) {
                  if (this.isGuest) {
                     this.showCriticalError();
                  } else {
                     this.showMenu(39);
                  }

                  return;
               }
            }

         }
      }
   }

   /**
    * A pause during a level cannot be resumed: the song is closed, the scene released and the
    * pause menu painted at once. showMenu(82) also sets levelState to 0.
    */
   public final void resumeGame() {
      if (levelState > 0 && this.isPaused) {
         this.closeSession(true);
         this.releaseLoader();
         this.initMenu();
         this.showMenu(82);
         this.paintMenu();
         System.gc();
      }

      this.isPaused = false;
   }

   /**
    * Row 13 is the Sound check item on the options (12) and pause (82) screens; its toggled state
    * becomes GameCanvas.enabled and the menu debug flag follows it.
    */
   public final void onEvent(TextLine event) {
      if (this.menu != null && event != null) {
         switch (event.row) {
            case 13:
               GameCanvas.enabled = event.toggled;
               this.saveStore.load();
               Menu.setDebug(GameCanvas.enabled);
               return;
            default:
         }
      }
   }

   /**
    * Row 0 items are setlist entries, which addSongEntry marks with the title index in maxWidth
    * and the song index in lastIndex; every other row is passed to handleAction.
    */
   public final int handleCommand(TextLine command) {
      if (this.menu != null && command != null) {
         switch (command.row) {
            case 0:
               int maxWidth;
               // The title index becomes gameData.difficulty, so titles 0 to 2 load straight away
               // through screen 86 and titles 3 and up download first through 97. -1 means no
               // title and returns to the main menu.
               if ((maxWidth = command.maxWidth) == -1) {
                  this.showMenu(4);
               } else {
                  this.gameData.difficulty = maxWidth;
                  this.gameData.songIndex = command.lastIndex;
                  this.selectedSong = command.slot;
                  this.handleRetry();
               }

               return 0;
            default:
               return this.handleAction(command.row);
         }
      } else {
         return 0;
      }
   }

   /**
    * By default the action id is also the next screen id; the cases below change the target or
    * return early having shown their own screen.
    */
   public final int handleAction(int action) {
      if (this.menu == null) {
         return -1;
      } else {
         int next = action;
         // Any real action cancels a song update or song download in progress and clears its
         // flags.
         if (this.downloader != null && action != -1) {
            if (this.updatePending) {
               this.downloader.cancel();
               this.updatePending = false;
               this.updateFollowup = false;
            } else if (this.rankPending) {
               this.downloader.cancel();
               this.rankPending = false;
               this.updateFollowup = false;
            }
         }

         switch (action) {
            case -1:
               return -1;
            case 2:
               // Sound Yes (2) and No (3) set GameCanvas.enabled and both continue to the login
               // step, screen 40.
               GameCanvas.enabled = true;
               next = 40;
               Menu.setDebug(GameCanvas.enabled);
               break;
            case 3:
               GameCanvas.enabled = false;
               next = 40;
               Menu.setDebug(GameCanvas.enabled);
               break;
            case 5:
            case 6:
               // Career (5) and Quick Play (6) record the mode and then show the difficulty menu
               // of the same id.
               gameMode = action;
               break;
            case 9:
            case 10:
            case 11:
               // Easy, Medium and Expert (9, 10, 11) set instrumentIndex 0, 1 and 2. In either
               // play mode the setlist (32) follows; otherwise the action id itself is shown.
               if (action == 11) {
                  this.gameData.instrumentIndex = 2;
               } else if (action == 10) {
                  this.gameData.instrumentIndex = 1;
               } else {
                  this.gameData.instrumentIndex = 0;
               }

               switch (gameMode) {
                  case 5:
                     next = 32;
                     this.showMenu(next);
                     return 0;
                  case 6:
                     next = 32;
                     this.showMenu(next);
                     return 0;
                  default:
                     this.showMenu(next);
                     return 0;
               }
            case 21:
               // Stops the game loop with cheatMode cleared.
               GameCanvas.running = false;
               GHero.cheatMode = false;
               return 0;
            case 23:
               // Restart Song reuses the current difficulty and song, then waits 200 ms, ignoring
               // an interrupted sleep.
               this.handleRetry();

               try {
                  Thread.sleep(200L);
               } catch (Exception ignored) {
               }

               return 0;
            case 24: {
               // saveData clears GameCanvas.enabled when reset is set, so the sound setting is
               // captured before saving and put back afterwards; the options screen (12) follows.
               boolean soundOn = GameCanvas.enabled;
               this.saveStore.save();
               GameCanvas.enabled = soundOn;
               Menu.setDebug(GameCanvas.enabled);
               next = 12;
               break;
            }
            case 32:
               // The guitar last shown decides the tier count, for example page 30 gives 2, before
               // the setlist is shown.
               if (selectedGuitar == 31) {
                  this.gameData.tierCount = 3;
               } else if (selectedGuitar == 30) {
                  this.gameData.tierCount = 2;
               } else if (selectedGuitar == 29) {
                  this.gameData.tierCount = 1;
               } else {
                  this.gameData.tierCount = 0;
               }
               break;
            case 38:
               next = 38;
               break;
            case 39:
               if (this.isGuest) {
                  this.playerName = "Guest";
               }
               break;
            case 44: {
               // The total is recorded as submitted before sending; the score only goes out when
               // the session has a non-empty name, and the wait screen (44) remains until a reply
               // or error arrives.
               this.rankSnapshot = this.gameData.getTotalPoints();
               this.showWaitScreen(44);
               this.jciService.setFlags(0);
               String session;
               if (!(session = this.jciService.getSessionName()).equals("")) {
                  this.jciService.sendTimestamp((long) this.rankSnapshot);
               }
               return 0;
            }
            case 47:
               // The rating is sent only from the rating screen itself. The value is 10 minus the
               // highlighted row, so the first row gives 10 and the tenth gives 1.
               if (this.menu.getMenuId() == 47) {
                  this.ratingValue = this.menu.getSelectedText();
                  this.showWaitScreen(47);
                  this.jciService.requestValue(10 - this.menu.getHighlightedIndex());
                  return 0;
               }
               break;
            case 49:
               this.disconnect();
               next = 4;
               break;
            case 81:
               // A successful open ends the game and destroys the application; a failure goes back
               // to the main menu.
               if (openExternalUrl(AppConfig.homeUrl)) {
                  GameCanvas.running = false;
                  GHero.instance.notifyDestroyed();
               } else {
                  this.showMenu(4);
               }

               return 0;
            default:
               break;
         }

         this.showMenu(next);
         return 0;
      }
   }

   /**
    * Returns true only when the exit URI was set or platformRequest reported true; an exception
    * keeps the result reached so far, and a null argument returns false at once.
    */
   private static boolean openExternalUrl(String url) {
      if (url == null) {
         return false;
      } else {
         boolean opened = false;

         try {
            if (useSprintExit) {
               com.sprintpcs.util.System.setExitURI(AppConfig.homeUrl);
               opened = true;
            } else {
               opened = GHero.instance.platformRequest(AppConfig.homeUrl);
            }

            return opened;
         } catch (Exception ignored) {
            return opened;
         }
      }
   }

   /**
    * Difficulties below 3 go to the wait screen (86) that leads to a local load; 3 and above go to
    * the download screen (97). The new screen is painted at once.
    */
   private void handleRetry() {
      if (this.gameData.difficulty < 3) {
         this.showMenu(86);
      } else {
         this.showMenu(97);
      }

      this.paintMenu();
   }

   /**
    * Builds the screen for the given id on the shared menu, creating the menu if needed. Cases
    * that end in return keep their own selection; the rest end with the first item selected.
    */
   private void showMenu(int screenId) {
      if (this.menu == null) {
         this.initMenu();
      }

      // Each screen starts with the side soft keys off and the center key on; cases turn on what
      // they need.
      Menu.setSoftKeysEnabled(false);
      Menu.setCenterSoftKeyEnabled(true);
      // Ids of 1000 and up are achievement pages, shown by showAchievement in landscape with back
      // target 8 or 4; in portrait mode a message screen is shown and the switch finds no matching
      // case.
      if (screenId >= 1000) {
         if (!AppConfig.portraitMode) {
            this.showAchievement(screenId, this.hasJciHost ? 8 : 4);
            return;
         }

         this.showMessageScreen(screenId);
         Menu.enableLeftSoftKey(8);
      }

      // -1 hides the pick strip drawn by paintPicks until an achievement page sets it again.
      this.selectedAchievement = -1;
      if (AppConfig.portraitMode) {
         this.menu.setAreaAndLayout(GameCanvas.panelMain, true);
      } else {
         this.menu.setAreaAndLayout(GameCanvas.panelSub, true);
      }

      switch (screenId) {
         case 1: {
            this.inMainMenu = true;
            this.menu.setArea(GameCanvas.panelMain);
            this.menu.setMenuAndImage(screenId, null, "bg_main");
            this.menu.addSimpleItem("Enable Sound?");
            this.menu.addBlankItem();
            this.menu.addSelectableItem("Yes", 2);
            this.menu.addSelectableItem("No", 3);
            break;
         }
         case 4: {
            // Returning to the main menu also clears all download and result flags, so no stale
            // progress screen appears later.
            this.inMainMenu = false;
            this.updatePending = false;
            this.rankPending = false;
            this.showingResult = false;
            this.updateFollowup = false;
            this.menu.setAreaAndLayout(GameCanvas.panelMain, true);
            this.menu.setMenuAndImage(screenId, null, "bg_main");
            this.menu.addSelectableItem("Career Mode", 5);
            this.menu.addSelectableItem("Quick Play", 6);
            if (this.hasJciHost) {
               this.menu.addSelectableItem("Leaderboard", 8);
               // The update item needs both a host and an Update-URL property. Before any update
               // it uses a highlighted label with an alternate text; afterwards the plain label.
               if (AppConfig.getString("Update-URL") != null) {
                  if (!this.songsUpdated) {
                     String label = "> Update Songs <";
                     if (AppConfig.portraitMode) {
                        label = "Update Songs";
                     }

                     int itemIndex = this.menu.addSelectableItem(label, 96);
                     this.menu.getItem(itemIndex).setAlternate("Update Songs", 500);
                  } else {
                     this.menu.addSelectableItem("Update Songs", 96);
                  }
               }
            } else {
               this.menu.addSelectableItem("Achievements", 1000);
            }

            this.menu.addSelectableItem("Options", 12);
            this.menu.addSelectableItem("Help", 16);
            if (AppConfig.debugEnabled) {
               this.menu.addSelectableItem("About", 17);
            }

            if (AppConfig.fullVersion && AppConfig.moreGamesLabel != null) {
               if (AppConfig.portraitMode) {
                  this.menu.addSelectableItem(AppConfig.buyFullLabel, 80);
               } else {
                  this.menu.addSelectableItem(AppConfig.moreGamesLabel, 80);
               }
            }

            this.menu.addSelectableItem("Exit", 19);
            break;
         }
         case 5:
         case 6: {
            this.menu.setMenuAndImage(screenId, "Choose Difficulty", "bg_generic");
            this.menu.addSelectableItem("Easy", 9);
            this.menu.addSelectableItem("Medium", 10);
            this.menu.addSelectableItem("Expert", 11);
            this.menu.addBlankItem();
            Menu.enableLeftSoftKey(4);
            break;
         }
         case 8: {
            if (!AppConfig.portraitMode) {
               // Opening the leaderboard menu connects first in landscape mode, so the later
               // requests from 37 and 45 have a connection to use.
               this.ensureConnected();
            }

            this.menu.setMenuAndImage(screenId, "Leaderboard", "bg_generic");
            this.menu.addSelectableItem("Achievements", 1000);
            this.menu.addSelectableItem("View Leaderboard", 37);
            this.menu.addSelectableItem("My Rank", 45);
            Menu.enableLeftSoftKey(49);
            break;
         }
         case 12: {
            this.menu.setMenuAndImage(screenId, "Options", "bg_generic");
            this.menu.addCheckItem("Sound", 13, GameCanvas.enabled);
            this.menu.addSelectableItem("Reset Game Data", 15);
            if (!AppConfig.debugEnabled) {
               this.menu.addSelectableItem("About", 17);
            }

            Menu.enableLeftSoftKey(4);
            break;
         }
         case 15: {
            this.menu.setMenuAndImage(screenId, "Reset Game Data", "bg_generic");
            this.menu.addSimpleItem("This will erase all data. Are you sure?");
            this.menu.addBlankItem();
            this.menu.addSelectableItem("Yes", 24);
            this.menu.addSelectableItem("No", 12);
            // The last item, No, is preselected, and returning here skips the selectFirst at the
            // end.
            this.menu.selectLast();
            Menu.enableLeftSoftKey(12);
            return;
         }
         case 16:
         case 83: {
            this.helpScreenId = screenId;
            int backId = 4;
            // Help reached from the pause menu (83) goes back to 82; from the main menu (16) it
            // goes back to 4.
            if (screenId == 83) {
               backId = 82;
            }

            this.menu.setMenuAndImage(screenId, "Help", "bg_generic");
            this.menu.addSelectableItem("Controls", 52);
            this.menu.addSelectableItem("General", 53);
            this.menu.addSelectableItem("Menu Options", 54);
            if (AppConfig.portraitMode) {
               this.menu.addSelectableItem(AppConfig.buyFullLabel, 55);
            } else if (AppConfig.fullVersion || AppConfig.trialExpired) {
               this.menu.addSelectableItem(AppConfig.moreGamesLabel, 55);
            }

            Menu.enableLeftSoftKey(backId);
            break;
         }
         case 17:
         case 32:
         case 52:
         case 53:
         case 54:
         case 55: {
            // These screens are too slow to build directly: a wait screen is shown and the id
            // queued for processPendingScreen.
            this.showLoadingScreen(screenId, -1, "bg_generic");
            break;
         }
         case 19: {
            this.menu.setArea(GameCanvas.panelMain);
            this.menu.setMenuAndImage(screenId, null, "bg_main");
            this.menu.addSimpleItem("Exit Game?");
            this.menu.addBlankItem();
            this.menu.addSelectableItem("Yes", 79);
            this.menu.addSelectableItem("No", 4);
            this.menu.selectLast();
            return;
         }
         case 26: {
            this.menu.setPagedMenuWithImage(screenId, GameUtil.loadImage("char1_bg"), this.backdrop, 27, 27, gameMode, 28);
            lastScreenId = screenId;
            // Character pages 26 and 27 set maxScore to 0 and 1 and turn the center key off, so
            // paging is the only way on.
            this.gameData.maxScore = 0;
            Menu.setCenterSoftKeyEnabled(false);
            break;
         }
         case 27: {
            this.menu.setPagedMenuWithImage(screenId, GameUtil.loadImage("char2_bg"), this.backdrop, 26, 26, gameMode, 28);
            lastScreenId = screenId;
            this.gameData.maxScore = 1;
            Menu.setCenterSoftKeyEnabled(false);
            break;
         }
         case 28:
         case 29:
         case 30:
         case 31: {
            this.showGuitarScreen(screenId);
            break;
         }
         case 37:
         case 45: {
            if (AppConfig.portraitMode) {
               this.showMessageScreen(screenId);
               Menu.enableLeftSoftKey(8);
               break;
            }

            // Guests see the no-connection screen. A changed point total is submitted first
            // through action 44, with this id stored so the 1792 reply reopens this screen.
            if (this.isGuest) {
               this.showNoConnection(8);
               return;
            }

            if (this.rankSnapshot != this.gameData.getTotalPoints()) {
               returnScreenId = screenId;
               this.handleAction(44);
               return;
            }

            // A rank snapshot of 0 means nothing has been submitted, so My Rank shows an unranked
            // message under id 50 instead of asking the server.
            if (screenId == 45 && this.rankSnapshot == 0) {
               this.menu.setMenuAndImage(50, "My Rank", "bg_generic");
               this.menu.addSimpleItem("You are currently unranked.");
               Menu.enableLeftSoftKey(8);
               Menu.setCenterSoftKeyEnabled(false);
               return;
            }

            if (screenId == 45) {
               this.menu.setMenuAndImage(screenId, "My Rank", "bg_generic");
            } else {
               this.menu.setMenuAndImage(screenId, "View\nLeaderboard", "bg_generic");
            }

            this.menu.addSimpleItem("Please wait...");
            Menu.setCenterSoftKeyEnabled(false);
            Menu.enableLeftSoftKey(8);
            // Requests go out while "Please wait..." is on view; the reply arrives through
            // onResponse, routed by this screen's id.
            this.jciService.setFlags(0);
            if (screenId == 45) {
               this.jciService.sendPair(4, 5, true);
               break;
            }

            this.jciService.sendSelect(10);
            break;
         }
         case 38: {
            // With a connection the create form opens; without one an error is shown whose back
            // target is 8 unless returnScreenId is 49.
            if (this.jciConnection.isConnected()) {
               this.inMainMenu = true;
               GHero.instance.showCreateForm(this.jciService.getSchema());
               return;
            }

            if (returnScreenId != 49) {
               this.showDefaultError(8);
               return;
            }

            this.showDefaultError(returnScreenId);
            return;
         }
         case 39: {
            this.menu.setAreaAndLayout(GameCanvas.panelMain, true);
            this.menu.setMenuAndImage(screenId, null, "bg_main");
            // Names longer than 10 characters are cut to their first 10 plus "... ".
            if (this.playerName.length() > 10) {
               this.menu.addSimpleItem("Welcome, " + this.playerName.substring(0, 10) + "... " + "!");
            } else {
               this.menu.addSimpleItem("Welcome, " + this.playerName + "!");
            }

            this.menu.addBlankItems(2);
            // Guests continue to returnScreenId; registered players continue to the score submit
            // (44).
            if (this.isGuest) {
               this.menu.addSelectableItem("Continue", returnScreenId);
            } else {
               this.menu.addSelectableItem("Continue", 44);
            }

            this.menu.selectLast();
            return;
         }
         case 40:
            // With a host and not in portrait mode the connection is queued for the next paint;
            // otherwise the login is skipped for the main menu.
            if (this.hasJciHost && !AppConfig.portraitMode) {
               this.connectionPending = true;
               this.showWaitScreen(screenId);
               return;
            }

            this.showMenu(4);
            return;
         case 41:
            this.showConfirm("Please enter a username.", 49, 39);
            return;
         case 42:
            this.showWaitScreen(screenId);
            return;
         case 43: {
            this.menu.setArea(GameCanvas.panelMain);
            this.menu.setMenuAndImage(screenId, null, "bg_main");
            this.menu.addSimpleItem("You have entered an invalid nickname or another form error has occurred. Press Back to try again");
            Menu.enableLeftSoftKey(38);
            Menu.setCenterSoftKeyEnabled(false);
            break;
         }
         case 46:
            this.showWaitScreen(screenId);
            this.jciService.requestReset();
            break;
         case 47: {
            this.menu.setMenuAndImage(screenId, "Rate Game", "bg_generic");
            this.menu.addSelectableItem("10 The Best", 47);
            this.menu.addSelectableItem("9 Outstanding", 47);
            this.menu.addSelectableItem("8 Excellent", 47);
            this.menu.addSelectableItem("7 Great", 47);
            this.menu.addSelectableItem("6 Good", 47);
            this.menu.addSelectableItem("5 Average", 47);
            this.menu.addSelectableItem("4 Disappointing", 47);
            this.menu.addSelectableItem("3 Awful", 47);
            this.menu.addSelectableItem("2 Garbage", 47);
            this.menu.addSelectableItem("1 Root Canal", 47);
            Menu.enableLeftSoftKey(8);
            break;
         }
         case 49:
            this.disconnect();
            this.showMenu(4);
            return;
         case 79: {
            this.bgColor = 0;
            Menu.setDebug(false);
            this.menu.setArea(new ClipRect(0, 5, GameCanvas.screenWidth, GameCanvas.screenHeight - 5));
            this.menu.setMenuAndImage(screenId, null, "logo_ho");
            this.menu.addNumberedItem("(C) 2008 Sample Studio Ltd.", 1, -1);
            this.menu.selectLast();
            Menu.setCenterSoftKeyEnabled(false);
            // Exit splash: the footer is turned on and a deadline set, after which
            // paintSplashFooter stops the game.
            splashActive = true;
            this.splashEndTime = GameCanvas.currentTime + (long) GameCanvas.timeoutMs;
            break;
         }
         case 80: {
            this.menu.setArea(GameCanvas.panelMain);
            this.menu.setMenuAndImage(screenId, null, "bg_main");
            if (!AppConfig.portraitMode) {
               this.menu.addSimpleItem("This may exit the application. Are you sure?");
            } else {
               this.menu.addSimpleItem(AppConfig.buyFullPrompt + " " + "This may exit the application.");
            }

            this.menu.addBlankItem();
            this.menu.addSelectableItem("Yes", 81);
            this.menu.addSelectableItem("No", 4);
            this.menu.selectLast();
            return;
         }
         case 82: {
            this.menu.setMenuAndImage(screenId, "Paused", "bg_generic");
            this.menu.addSelectableItem("Restart Song", 23);
            this.menu.addCheckItem("Sound", 13, GameCanvas.enabled);
            this.menu.addSelectableItem("Help", 83);
            this.menu.addSelectableItem("Quit", 84);
            // Showing the pause menu is what returns the game to menu mode after a level.
            levelState = 0;
            break;
         }
         case 84: {
            this.menu.setArea(GameCanvas.panelMain);
            this.menu.setMenuAndImage(screenId, null, "bg_main");
            this.menu.addSimpleItem("Quit Level?");
            this.menu.addBlankItem();
            this.menu.addSelectableItem("Yes", 32);
            this.menu.addSelectableItem("No", 82);
            this.menu.selectLast();
            return;
         }
         case 86: {
            this.menu.setArea(GameCanvas.panelMain);
            // The current menu id is kept rather than 86, so replies and errors routed by id still
            // reach the screen that started the wait.
            this.menu.setMenuAndImage(this.menu.getMenuId(), null, "bg_main");
            this.menu.addSimpleItem("Please wait...");
            Menu.setCenterSoftKeyEnabled(false);
            this.menu.selectLast();
            this.pendingRetry = true;
            return;
         }
         case 87: {
            this.menu.setArea(GameCanvas.panelMain);
            this.menu.setMenuAndImage(screenId, null, "bg_main");
            this.menu.addKeyItemWithValue("Canceled\nPress Back to continue", -1, 1);
            Menu.enableLeftSoftKey(32);
            Menu.setCenterSoftKeyEnabled(false);
            this.showingResult = false;
            return;
         }
         case 96: {
            if (AppConfig.portraitMode) {
               this.showMessageScreen(screenId);
               Menu.enableLeftSoftKey(4);
               break;
            }

            this.menu.setArea(GameCanvas.panelMain);
            this.menu.setMenuAndImage(screenId, null, "bg_main");
            this.menu.addBlankItem();
            Menu.enableLeftSoftKey(4);
            Menu.setCenterSoftKeyEnabled(false);
            this.menu.selectLast();
            // The update location is built from the Update-URL and Update-File properties;
            // updatePending marks the download as a song update for onDownloadStatus.
            String updateUrl = AppConfig.joinStrings("Update-URL", "Update-File");
            this.updateFollowup = true;
            this.updatePending = true;
            if (updateUrl != null) {
               this.downloader.startDownload(updateUrl);
            }

            break;
         }
         case 97: {
            this.menu.setArea(GameCanvas.panelMain);
            this.menu.setMenuAndImage(screenId, null, "bg_main");
            this.menu.addBlankItem();
            Menu.enableLeftSoftKey(87);
            Menu.setCenterSoftKeyEnabled(false);
            this.updateFollowup = true;
            String fileName;
            // The song's data file is downloaded only when gameData names one; rankPending marks
            // the download as song data for onDownloadStatus, which then continues to screen 86.
            if ((fileName = this.gameData.getDataFileName(this.gameData.difficulty, this.gameData.songIndex)) != null) {
               this.downloader.startDownload(fileName, true);
            }

            this.rankPending = true;
            return;
         }
         case 98:
            this.menu.setAreaAndLayout(GameCanvas.panelFooter, true);
            if (AppConfig.portraitMode) {
               this.loadingScreen.showResults(this.menu, "bg_generic", this.backgroundImage, screenId, 80);
            } else {
               this.loadingScreen.showResults(this.menu, "bg_generic", this.backgroundImage, screenId, 32);
            }

            // The results have been read from the scene, so it can now be released for good.
            this.releaseLoader();
            return;
         case 99: {
            int zeroStars;
            // A zero star result goes straight to the results. In career mode the score is
            // recorded, achievements checked, and any new ones listed before the results with 98
            // as the next screen.
            if ((zeroStars = this.loadingScreen.getStars() == 0 ? 1 : 0) != 0) {
               this.showMenu(98);
            } else if (gameMode == 5) {
               this.gameData.updateScore(Scene.score, this.loadingScreen.getStars());
               String achievements = this.gameData.checkAchievements(Scene.score, Scene.bestStreak, Scene.getHitPercent());
               this.saveStore.load();
               if (achievements == null) {
                  this.showMenu(98);
               } else if (AppConfig.portraitMode) {
                  this.showMenu(98);
               } else {
                  this.menu.setAreaAndLayout(GameCanvas.panelFooter, true);
                  this.menu.loadMenuFromString(screenId, "Achievements", achievements + "\n", "bg_generic", 98);
               }
            } else {
               this.showMenu(98);
            }

            levelState = 0;
            return;
         }
         case 100: {
            this.menu.setMenuAndImage(screenId, "MIDI ERROR", "bg_generic");
            Menu.setCenterSoftKeyEnabled(true);
            this.menu.addSelectableItem("Continue", 32);
            break;
         }
         default:
            break;
      }

      this.menu.selectFirst();
   }

   /**
    * Drops any connection and shows the full-version-only message with no center key; callers add
    * the back key.
    */
   private void showMessageScreen(int screenId) {
      this.showingResult = false;
      this.disconnect();
      this.menu.setArea(GameCanvas.panelMain);
      this.menu.setMenuAndImage(screenId, null, "bg_main");
      Menu.setCenterSoftKeyEnabled(false);
      this.menu.addKeyItemWithValue(AppConfig.fullOnlyMessage, -1, 1);
   }

   private void showTextScreen(int screenId, String title, String file) {
      this.menu.setAreaAndLayout(GameCanvas.panelFooter, true);
      this.menu.loadMenuFromResource(screenId, title, "/" + file + ".txt", "bg_generic", -1);
      Menu.enableLeftSoftKey(this.helpScreenId);
      Menu.setCenterSoftKeyEnabled(false);
   }

   /**
    * Two-call handshake: the first menu frame after a screen is queued only sets
    * awaitingSubAction, so the wait screen gets painted; the second builds the real screen and
    * clears the queue.
    */
   private void processPendingScreen() {
      if (this.pendingSubMenu != -1) {
         if (this.awaitingSubAction) {
            int completed = 0;
            int index;
            switch (this.pendingSubMenu) {
               case 17:
                  this.menu.setAreaAndLayout(GameCanvas.panelFooter, true);
                  // The About text is headed by the MIDlet-Name and MIDlet-Version attributes,
                  // followed by a blank line, and goes back to Options.
                  this.menu.loadMenuFromResourceWithPrefix(this.pendingSubMenu, "About", "/credits.txt", "bg_generic", 12, AppConfig.getString("MIDlet-Name") + "\n" + AppConfig.getString("MIDlet-Version") + "\n\n");
                  Menu.enableLeftSoftKey(12);
                  Menu.setCenterSoftKeyEnabled(false);
                  break;
               case 32:
                  index = -1;
                  Menu.setCenterSoftKeyEnabled(true);
                  this.menu.setAreaAndLayout(GameCanvas.panelFooter, true);
                  this.menu.setMenuAndImage(this.pendingSubMenu, "Setlist", "bg_generic");
                  // Career mode adds a score line and filters the setlist by instrumentIndex;
                  // Quick Play passes -1.
                  if (gameMode == 5) {
                     completed = this.gameData.getTotalPoints();
                     this.menu.addItemWithValue("Career Score: " + completed, 0);
                     index = this.gameData.instrumentIndex;
                  }

                  this.showSetlist(index);
                  break;
               case 52:
                  this.showTextScreen(this.pendingSubMenu, "Controls", "h1_controls");
                  break;
               case 53:
                  if (!this.hasJciHost) {
                     this.showTextScreen(this.pendingSubMenu, "General", "h2_dc_general");
                  } else {
                     this.showTextScreen(this.pendingSubMenu, "General", "h2_general");
                  }
                  break;
               case 54:
                  if (!this.hasJciHost) {
                     this.showTextScreen(this.pendingSubMenu, "Menu Options", "h3_dc_menus");
                  } else {
                     this.showTextScreen(this.pendingSubMenu, "Menu Options", "h3_menus");
                  }
                  break;
               case 55:
                  if (AppConfig.portraitMode) {
                     this.showTextScreen(this.pendingSubMenu, AppConfig.buyFullLabel, "h4_buy");
                  } else {
                     this.showTextScreen(this.pendingSubMenu, AppConfig.moreGamesLabel, "h4_more");
                  }
                  break;
               default:
                  break;
            }

            this.pendingSubMenu = -1;
            this.awaitingSubAction = false;
         } else {
            this.awaitingSubAction = true;
         }
      }

   }

   /**
    * Confirmation screen with id 51: its single item leads to 38, and the left soft key leads to
    * nextId. Both targets are stored for onFormClosed and the error screens.
    */
   private void showConfirm(String text, int returnId, int nextId) {
      this.menu.setAreaAndLayout(GameCanvas.panelMain, true);
      this.menu.setMenuAndImage(51, null, "bg_main");
      this.menu.addNumberedItem(text, 1, 38);
      Menu.enableLeftSoftKey(nextId);
      nextMenuId = nextId;
      returnScreenId = returnId;
   }

   /**
    * Wait screen on the plain background with no back key.
    */
   private void showWaitScreen(int screenId) {
      this.setScreenSize(screenId, -1);
   }

   private void setScreenSize(int screenId, int backId) {
      this.showLoadingScreen(screenId, backId, "bg_main");
   }

   /**
    * Shows "Please wait..." and queues the id for processPendingScreen; a backId of -1 leaves the
    * left soft key off.
    */
   private void showLoadingScreen(int screenId, int backId, String bg) {
      this.menu.setArea(GameCanvas.panelMain);
      this.menu.setMenuAndImage(screenId, null, bg);
      this.menu.addSimpleItem("Please wait...");
      this.pendingSubMenu = screenId;
      Menu.setCenterSoftKeyEnabled(false);
      if (backId != -1) {
         Menu.enableLeftSoftKey(backId);
      }

      this.menu.selectFirst();
   }

   /**
    * The first three titles open one by one: title i is listed only while i is no more than
    * countCompletedFor(tier), so with 1 completed, titles 0 and 1 are listed. Later titles are
    * always listed.
    */
   private void showSetlist(int tier) {
      int completed = this.gameData.countCompletedFor(tier);

      for (int titleIndex = 0; titleIndex < this.gameData.titleCount; ++titleIndex) {
         int visible = 0;
         if (titleIndex < 3) {
            if (titleIndex <= completed) {
               visible = 1;
            }
         } else {
            visible = 1;
         }

         if (visible != 0) {
            int entryCount;
            if (titleIndex < 3) {
               entryCount = this.gameData.countPlayed(titleIndex, tier);
            } else {
               entryCount = this.gameData.countEntries(titleIndex);
            }

            // A header is added only for titles with entries, but the entry loop still runs on the
            // count found.
            if (entryCount > 0) {
               this.addSongHeader(titleIndex);
            }

            int j;
            if (AppConfig.portraitMode) {
               // only the first entry of the first visible title is listed in this mode
               this.addSongEntry(this.gameData.getStarsAt(titleIndex, 0, tier), titleIndex, 0, 0);
               break;
            }

            for (j = 0; j < entryCount; ++j) {
               this.addSongEntry(this.gameData.getStarsAt(titleIndex, j, tier), titleIndex, j, 0);
            }
         }
      }

      // The back key returns to the difficulty menu of the current mode, 6 or 5.
      if (gameMode == 6) {
         Menu.enableLeftSoftKey(6);
         this.menu.selectFirst();
      } else {
         Menu.enableLeftSoftKey(5);
         if (AppConfig.portraitMode) {
            this.menu.selectFirst();
         } else {
            this.menu.selectItem(this.selectedSong);
         }
      }

   }

   /**
    * The first three titles are numbered from 1 with their tier name; later titles use the name
    * from gameData.
    */
   private void addSongHeader(int titleIndex) {
      this.menu.addBlankItem();
      if (titleIndex < 3) {
         this.menu.addItemWithValue(titleIndex + 1 + ": " + AppConfig.tierNames[titleIndex], 0);
      } else {
         this.menu.addItemWithValue(this.gameData.titleAt(titleIndex), 0);
      }

      this.menu.addBlankItem();
   }

   /**
    * Career entries with a score above 0 show stars and the score text; all others are plain text.
    * The title and song indexes are stored on the new item for handleCommand, unless the add
    * returned -1.
    */
   private void addSongEntry(int score, int titleIndex, int songIndex, int listIndex) {
      int extra1 = 0;
      int extra2 = 0;
      if (gameMode == 5) {
         if (score > 0) {
            extra1 = this.menu.addImageItem(this.gameData.getDisplayName(titleIndex, songIndex), this.backgroundImage, this.gameData.getStars(titleIndex, songIndex, this.gameData.instrumentIndex), listIndex, true, true, Integer.toString(score));
         } else {
            extra2 = 1;
         }
      } else {
         extra2 = 1;
      }

      if (extra2 != 0) {
         extra1 = this.menu.addItemDetailed(this.gameData.getDisplayName(titleIndex, songIndex), listIndex, 0, 0, true, true);
      }

      if (extra1 != -1) {
         this.menu.items[extra1].maxWidth = titleIndex;
         this.menu.items[extra1].lastIndex = songIndex;
      }

   }

   /**
    * The guitar pages form a ring: 28 to 29 to 30 to 31 and back to 28, each with its own
    * background image.
    */
   private void showGuitarScreen(int screenId) {
      String lockTag = null;
      int backId = 32;
      String bgName = "guitar1_bg";
      int guitarIndex = -1;
      int prevId = 31;
      int nextId = 29;
      switch (screenId) {
         case 29:
            bgName = "guitar2_bg";
            prevId = 28;
            nextId = 30;
            guitarIndex = 0;
            break;
         case 30:
            bgName = "guitar3_bg";
            prevId = 29;
            nextId = 31;
            guitarIndex = 1;
            break;
         case 31:
            bgName = "guitar4_bg";
            prevId = 30;
            nextId = 28;
            guitarIndex = 2;
            break;
         default:
      }

      // Pages 29 to 31 stay locked until allPassedFor(0, 1 or 2) holds. A locked page passes its
      // own id instead of 32. Page 28 is never locked.
      if (guitarIndex != -1 && !this.gameData.allPassedFor(guitarIndex)) {
         lockTag = "locked";
         backId = screenId;
      }

      this.menu.clear();
      Image image;
      if (lockTag != null) {
         image = GameUtil.loadImages(new String[]{"bg_guitar", bgName, lockTag}, this);
      } else {
         image = GameUtil.loadImages(new String[]{"bg_guitar", bgName}, this);
      }

      // Recorded so that action 32 can turn the guitar into a tier count.
      selectedGuitar = screenId;
      this.menu.setPagedMenuWithImage(screenId, image, this.backdrop, prevId, nextId, lastScreenId, backId);
      Menu.setCenterSoftKeyEnabled(false);
   }

   //----------------------------------------------------------------------------------------------------------------------

   //--- Menu (Leaderboards, Achievements, etc) ---//

   public BitmapFont introAnimation = null;

   protected boolean awaitingSubAction = false;

   protected static int animFrame = 0;
   protected static long animTime = 1000L;

   public Position pickList = null;

   public int selectedAchievement = 0;
   public boolean achievementLocked = false;

   public int scrollOffset = 0;

   public boolean showingResult = false;

   public boolean updatePending = false;
   public boolean rankPending = false;
   public boolean updateFollowup = false;

   public int progressPercent = 0;
   public int progressTop = 0;
   public int progressMax = 0;

   public String statusMessage = null;
   public int lastNetStatus = -1;

   /**
    * Paints the download view: the bar height is progressPercent scaled onto the 81 px span, with
    * another colour once it reaches 100, then the menu and the status text.
    */
   private void paintProgress() {
      int barHeight = GameUtil.scaleToPercent(this.progressPercent, 100, this.progressMax - this.progressTop);
      this.onSizeChanged();
      this.fillRect(16777215, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
      advanceAnimFrame();
      if (barHeight > 0) {
         this.onSizeChanged();
         int color = 65535;
         if (this.progressPercent == 100) {
            color = 16777215;
         }

         this.fillRect(color, 0, this.progressTop, GameCanvas.screenWidth, this.progressTop + barHeight);
      }

      this.menu.paint();
      this.paintStatus(this.statusMessage, this.textFont, (byte) 0, this.progressPercent);
   }

   // steps the trailing-dots animation every 500 ms
   private static void advanceAnimFrame() {
      long now;
      // animTime starts at 1000, so the first call steps at once. animFrame wraps back to 0 at
      // loadingDots.length.
      if ((now = System.currentTimeMillis()) - animTime > 500L) {
         animTime = now;
         animFrame++;
         if (animFrame >= AppConfig.loadingDots.length) {
            animFrame = 0;
         }
      }

   }

   /**
    * A few status texts get special drawing: the downloading text with animated dots and a
    * percentage line, the contacting text with the last dots entry, and the network-required text,
    * which opens the no-connection screen instead.
    */
   private void paintStatus(String text, FontMetric font, byte anchor, int percent) {
      if (text == null) {
         return;
      }

      if (text.equals("Downloading")) {
         // The text is centered on the width with loadingDots[1], so it stays in place while the
         // dots change. loadingDots needs at least two entries.
         this.drawStyledText(text + AppConfig.loadingDots[animFrame], (GameCanvas.screenWidth - font.stringWidth(this, text + AppConfig.loadingDots[1])) / 2, GameCanvas.statusY, anchor);
         this.drawTextLine(percent + " %", GameCanvas.statusY + font.getHeight());
         return;
      }

      if (text.equals("Contacting server")) {
         this.drawTextLine(this.textFont.wrap(text + AppConfig.loadingDots[AppConfig.loadingDots.length - 1], GameCanvas.screenWidth, null), GameCanvas.statusY);
         return;
      }

      if (text.equals("A network connection is required to enable\nall of Guitar Hero's features. Please check\nyour phone's network settings for this game.")) {
         this.showNoConnection(8);
         return;
      }

      this.drawTextLine(text, GameCanvas.statusY);
   }

   /**
    * Draws the exit splash footer. With the trial expired, the left soft key ends the game with
    * cheatMode set only when homeUrl exists, and the right soft key ends it with cheatMode
    * cleared.
    */
   private void paintSplashFooter() {
      // The address sits 25 px (GameUtil.scale(25, 10): 25 scaled by 10/10) above the foot, a line
      // above the soft key labels.
      this.drawStyledText("rhythmgame.example", GameCanvas.centerX, GameCanvas.screenHeight - Math.max(this.textFont.lineHeight, GameUtil.scaleToPercent(25, 10, 10)), 1);
      if (AppConfig.trialExpired) {
         if (AppConfig.portraitMode) {
            this.drawStyledText(AppConfig.buyFullLabel, 0, GameCanvas.screenHeight - this.textFont.lineHeight, 0);
         } else {
            this.drawStyledText(AppConfig.moreGamesLabel, 0, GameCanvas.screenHeight - this.textFont.lineHeight, 0);
         }

         this.drawStyledText("Exit", GameCanvas.screenWidth, GameCanvas.screenHeight - this.textFont.lineHeight, 2);
         if (this.isLeftSoft()) {
            if (AppConfig.homeUrl != null) {
               GHero.cheatMode = true;
            }

            GameCanvas.running = false;
         } else if (this.isRightSoft()) {
            GHero.cheatMode = false;
            GameCanvas.running = false;
         }
      }

      if (GameCanvas.currentTime > this.splashEndTime) {
         GHero.cheatMode = false;
         GameCanvas.running = false;
      }

   }

   /**
    * While a download result is showing, the progress view replaces the normal menu paint; input
    * is read on every call either way.
    */
   private void paintMenu() {
      if (this.menu == null) {
         return;
      }

      if (this.showingResult) {
         this.paintProgress();
      } else {
         this.menu.paint();
         if (splashActive) {
            this.paintSplashFooter();
         }
      }

      this.menu.updateInput();
   }

   /**
    * Record layout: short year, byte month, byte day, then two booleans and the gameData block.
    * With reset set, both flags are written as false.
    */
   public final void saveData(DataOutputStream stream, boolean reset) {
      if (stream == null) {
         return;
      }

      try {
         stream.writeShort(this.assetManager.year);
         stream.writeByte(this.assetManager.month);
         stream.writeByte(this.assetManager.day);
         if (reset) {
            GameCanvas.enabled = false;
            GameCanvas.storedOption = false;
         }

         stream.writeBoolean(GameCanvas.enabled);
         stream.writeBoolean(GameCanvas.storedOption);
         this.gameData.save(stream, reset);
      } catch (IOException exception) {
         GameUtil.log("Can.setData ERROR:");
         exception.printStackTrace();
      }

   }

   /**
    * Reads in the same order saveData writes; the second boolean is read only to keep the position
    * aligned, and its value is not kept.
    */
   public final void loadData(DataInputStream stream) {
      if (stream == null) {
         return;
      }

      try {
         this.assetManager.year = stream.readShort();
         this.assetManager.month = stream.readByte();
         this.assetManager.day = stream.readByte();
         GameCanvas.enabled = stream.readBoolean();
         stream.readBoolean();
         this.gameData.read(stream);
         Menu.setDebug(GameCanvas.enabled);
      } catch (IOException exception) {
         GameUtil.log("Can.getData ERROR:");
         exception.printStackTrace();
      }

   }

   /**
    * Nine 25 by 25 frames: paintPicks uses 0 to 6 for unlocked picks, 7 for locked ones and 8 as
    * the highlight drawn on top.
    */
   private void initPicks() {
      this.pickList = new Position(Sprite.load("picks", "GPICKS", 9, 1, 0, 0, 25, 25));
      this.selectedAchievement = -1;
   }

   /**
    * Shows one achievement page; prev and next ids stay within 1000 to 1013. achievementLocked
    * holds the isUnlocked result, so false marks a locked entry, and entry 13 hides both its title
    * and its text while locked.
    */
   private void showAchievement(int screenId, int backId) {
      this.menu.setAreaAndLayout(GameCanvas.panelFooter, true);
      int previous = this.selectedAchievement;
      this.selectedAchievement = screenId - 1000;
      int prevId = GameUtil.wrap(screenId - 1, 1000, 1013);
      int nextId = GameUtil.wrap(screenId + 1, 1000, 1013);
      this.menu.setPagedMenu(1000, "Achievements", GameUtil.loadImage("bg_generic"), null, prevId, nextId, -1, -1);
      String title = GameData.getAchievementName(this.selectedAchievement, true);
      String description = GameData.getAchievementName(this.selectedAchievement, false);
      this.achievementLocked = this.gameData.isUnlocked(this.selectedAchievement);
      if (!this.achievementLocked) {
         if (this.selectedAchievement == 13) {
            description = "-LOCKED- Secret! Discover this one on your own!";
            title = "??????";
         } else {
            description = "-LOCKED- " + description;
         }
      }

      if (title != null) {
         this.menu.addItem(title, 8);
         this.menu.addBlankItem();
      }

      if (description != null) {
         this.menu.addItem(description, 8);
         this.menu.addBlankItem();
      }

      // The strip starts 25 px off and eases back, from the right when moving forward and from the
      // left when moving back.
      if (this.selectedAchievement > previous) {
         this.scrollOffset = 25;
      } else {
         this.scrollOffset = -25;
      }

      Menu.enableLeftSoftKey(backId);
      Menu.setCenterSoftKeyEnabled(false);
   }

   /**
    * Draws the 14 picks 25 px apart so the selected one sits at centerX; for selection 2 the strip
    * starts at centerX minus 50. scrollOffset moves 1 px toward 0 each frame.
    */
   private void paintPicks() {
      if (this.selectedAchievement >= 0) {
         int y = GameCanvas.screenHeight - Math.max(25, GameUtil.scaleToPercent(25, 10, 10));
         int x = GameCanvas.centerX - this.selectedAchievement * 25;
         if (this.scrollOffset < 0) {
            this.scrollOffset++;
         } else if (this.scrollOffset > 0) {
            this.scrollOffset--;
         }

         for (int index = 0; index < 14; index++) {
            int frame = 7;
            if (this.gameData.isUnlocked(index)) {
               frame = index % 7;
            }

            this.pickList.drawAt(this, frame, x + this.scrollOffset, y);
            if (index == this.selectedAchievement) {
               this.pickList.drawAt(this, 8, x + this.scrollOffset, y);
            }

            x += 25;
         }

         this.drawTextLine("(Left/Right to Scroll)", y + this.textFont.lineHeight);
      }

   }

   /**
    * Any positive progress clears updateFollowup, so a pause from then on cancels the download
    * instead of only clearing the flag.
    */
   public final void setProgress(int percent) {
      this.progressPercent = percent;
      if (percent > 0) {
         this.updateFollowup = false;
      }

   }

   /**
    * Status 1 starts the progress view and 2 means done. A finished update is loaded into
    * gameData, while finished song data is stored and passed on through screen 86. Other statuses
    * become wrapped status text, and 8 also drops the stream.
    */
   public final void onDownloadStatus(int status, DataInputStream stream) {
      this.lastNetStatus = status;
      if (status == 1) {
         this.showingResult = true;
         this.progressPercent = 0;
      } else if (status == 2) {
         if (this.updatePending) {
            if (this.gameData.load(stream, this.assetManager)) {
               this.statusMessage = "Songs updated!";
               this.saveStore.load();
               this.songsUpdated = true;
               return;
            }

            this.statusMessage = "Update complete,\nnothing new\nat this time.";
            return;
         }

         if (this.rankPending) {
            this.updateStream = stream;
            this.rankPending = false;
            this.showingResult = false;
            this.showMenu(86);
         }

         return;
      }

      if (this.updatePending) {
         this.statusMessage = this.downloader.progressText(status, this.progressPercent);
      } else {
         this.statusMessage = ContentDownloader.statusText(status);
      }

      if (status == 8) {
         this.statusMessage = this.statusMessage + "\nPress Back to continue";
         this.updateStream = null;
         System.gc();
      }

      if (this.textFont != null) {
         this.statusMessage = this.textFont.wrap(this.statusMessage, GameCanvas.screenWidth, null);
      }

   }

   /**
    * For the confirmation that returns to the welcome screen (39), any live connection is dropped
    * first; the player name is then refreshed before the screen is shown.
    */
   public final void onFormClosed() {
      if (nextMenuId == 39) {
         this.disconnectIfActive();
      }

      this.updatePlayerName();
      this.enableFullScreen();
      this.showMenu(nextMenuId);
   }

   /**
    * Unlike disconnect, this only disconnects a connection that is up and not already closing.
    */
   private void disconnectIfActive() {
      if (this.jciConnection != null && this.jciConnection.isConnected() && !this.jciConnection.isClosing()) {
         this.jciConnection.disconnect();
      }

   }

   private void disconnect() {
      if (this.jciConnection != null) {
         this.jciConnection.disconnect();
      }

   }

   /**
    * Sets the carrier flag for the two listed carrier ids; any other or missing id leaves it
    * false.
    */
   private static void checkCarrier() {
      String carrier = AppConfig.getString("JCI-Carrier-Id");
      if ("spr".equals(carrier) || "nxt".equals(carrier)) {
         isSprintCarrier = true;
      }

   }

   /**
    * Each call replaces both the connection and the service that wraps it.
    */
   private void createConnection() {
      this.jciConnection = new Connection2(GHero.instance, this, null);
      this.jciService = new ProtocolState(this.jciConnection);
   }

   /**
    * Creates the connection if needed and connects only when it is not already connected.
    */
   private void ensureConnected() {
      if (this.jciConnection == null) {
         this.createConnection();
      }

      if (!this.jciConnection.isConnected()) {
         this.jciConnection.connect();
      }

   }

   /**
    * The registration wait screen (42) is shown before the form data is sent, so the reply is
    * routed to handleRegisterResponse.
    */
   public final void onFormSubmitted(Hashtable hashtable) {
      this.enableFullScreen();
      this.showMenu(42);
      this.jciService.sendMap(hashtable);
   }

   /**
    * Replies are routed by the menu id on display, so a screen waiting for a reply must stay up
    * until it arrives; replies for other ids are ignored.
    */
   public final void onResponse(int code, DataInputStream stream) {
      if (this.menu == null) {
         return;
      }

      switch (this.menu.getMenuId()) {
         case 8:
            this.handleLeaderboardMenuResponse(code, stream);
            break;
         case 37:
            this.handleLeaderboardResponse(code, stream);
            return;
         case 40:
            this.handleLoginResponse(code, stream);
            return;
         case 42:
            this.handleRegisterResponse(code, stream);
            return;
         case 44:
            this.handleScoreSubmitResponse(code, stream);
            return;
         case 45:
            this.handleRankResponse(code, stream);
            return;
         case 46:
            this.handleRecommendResponse(code, stream);
            return;
         case 47:
            this.handleRatingResponse(code, stream);
            return;
         default:
            break;
      }

   }

   /**
    * A null or empty session name makes the player a guest named "Guest"; any other name is used
    * as is.
    */
   private void updatePlayerName() {
      String name = null;
      if (this.jciService != null) {
         name = this.jciService.getSessionName();
      }

      if (name == null) {
         this.isGuest = true;
      } else if (name.length() == 0) {
         this.isGuest = true;
      } else {
         this.isGuest = false;
      }

      if (this.isGuest) {
         this.playerName = "Guest";
         return;
      }

      this.playerName = name;
   }

   private void handleLoginResponse(int code, DataInputStream stream) {
      // Every reply goes through jciService.handleMessage before the screen reacts. Each handler
      // relies on this.
      this.jciService.handleMessage(code, stream);
      // 1282 asks for a refresh, 1284 refreshes the name and shows the welcome screen, and 8196
      // asks for a username through screen 41.
      switch (code) {
         case 1282:
            this.jciService.requestRefresh();
            return;
         case 1284:
            this.updatePlayerName();
            this.showMenu(39);
            return;
         case 8196:
            this.showMenu(41);
            break;
         default:
            break;
      }

   }

   /**
    * 1284 means the player is now named and goes to the welcome screen; 8198 shows the form error
    * screen (43).
    */
   private void handleRegisterResponse(int code, DataInputStream stream) {
      this.jciService.handleMessage(code, stream);
      switch (code) {
         case 1284:
            this.updatePlayerName();
            this.showMenu(39);
            break;
         case 8198:
            this.showMenu(43);
            return;
         default:
            break;
      }

   }

   /**
    * 1792 ends the submit by reopening returnScreenId, for example 45 when My Rank started it.
    */
   private void handleScoreSubmitResponse(int code, DataInputStream stream) {
      this.jciService.handleMessage(code, stream);
      switch (code) {
         case 1282:
            this.jciService.setFlags(0);
            this.jciService.requestSync();
            return;
         case 1284:
            this.updatePlayerName();
            return;
         case 1792:
            this.showMenu(returnScreenId);
            break;
         default:
            break;
      }

   }

   /**
    * On the leaderboard menu, replies only keep the session in step: 1282 requests a sync and 1284
    * refreshes the name.
    */
   private void handleLeaderboardMenuResponse(int code, DataInputStream stream) {
      this.jciService.handleMessage(code, stream);
      switch (code) {
         case 1282:
            this.jciService.requestSync();
            break;
         case 1284:
            this.updatePlayerName();
            return;
         default:
            break;
      }

   }

   /**
    * 1797 carries the rank rows. Each row holds its position, name and a list of key and value
    * pairs, where the value under key 0 is the score; the player's own row is marked, as in ">3.
    * Name: 1200".
    */
   private void handleRankResponse(int code, DataInputStream stream) {
      this.jciService.handleMessage(code, stream);
      switch (code) {
         case 1282:
            this.jciService.requestSync();
            return;
         case 1284:
            this.jciService.sendPair(4, 5, true);
            this.updatePlayerName();
            return;
         case 1797: {
            String text = "";
            String name = null;
            Vector results = this.jciService.getEntries();
            Enumeration rows = results.elements();
            long score = -1L;
            String marker = "";
            if (!rows.hasMoreElements()) {
               text = "You do not have a score on the Leaderboard";
            } else {
               while (rows.hasMoreElements()) {
                  Object[] row = (Object[]) rows.nextElement();
                  Enumeration values = ((Vector) row[2]).elements();
                  while (values.hasMoreElements()) {
                     Object[] value = (Object[]) values.nextElement();
                     if (0 == ((Integer) value[0]).intValue()) {
                        score = ((Long) value[1]).longValue();
                     }
                  }

                  if (this.playerName != null) {
                     name = (String) row[1];
                     if (this.playerName.equals(name)) {
                        marker = ">";
                     } else {
                        marker = "";
                     }

                     if (name.length() > 10) {
                        name = name.substring(0, 10) + "... ";
                     }
                  }

                  // The score carries over from the previous row when a row has no key 0 pair.
                  text = text + marker + (Integer) row[0] + ". " + name + ": " + score + "\n";
               }
            }

            this.menu.setAreaAndLayout(GameCanvas.panelSub, true);
            this.menu.loadMenuFromString(45, "My Rank", text, "bg_generic", 8);
            Menu.enableLeftSoftKey(8);
            Menu.setCenterSoftKeyEnabled(false);
            break;
         }
         default:
            break;
      }

   }

   /**
    * 1298 confirms a recommendation and shows a thank-you under id 45.
    */
   private void handleRecommendResponse(int code, DataInputStream stream) {
      this.jciService.handleMessage(code, stream);
      switch (code) {
         case 1298: {
            this.menu.setMenuAndImage(45, "Recommend Game", "bg_generic");
            this.menu.addItem("Thank you for recommending this game!", -1);
            Menu.enableLeftSoftKey(8);
            break;
         }
         default:
            break;
      }

   }

   /**
    * 1795 carries the leaderboard rows, each a name and a Long score, numbered from 1 in the order
    * received, with long names cut like on the welcome screen.
    */
   private void handleLeaderboardResponse(int code, DataInputStream stream) {
      this.jciService.handleMessage(code, stream);
      String text = "";
      switch (code) {
         case 1795: {
            Vector results = this.jciService.getEntries();
            Enumeration rows = results.elements();
            int position = 1;
            while (rows.hasMoreElements()) {
               Object[] row;
               String name;
               if ((name = (String) (row = (Object[]) rows.nextElement())[0]).length() > 10) {
                  name = name.substring(0, 10) + "... ";
               }

               text = text + "" + position + ". " + name + ": " + (Long) row[1] + "\n";
               position++;
            }

            this.menu.setAreaAndLayout(GameCanvas.panelSub, true);
            this.menu.loadMenuFromString(37, "View\nLeaderboard", text, "bg_generic", -1);
            Menu.enableLeftSoftKey(8);
            Menu.setCenterSoftKeyEnabled(false);
            break;
         }
         default:
            break;
      }

   }

   /**
    * 1291 confirms the rating, shown back with the text of the row the player picked.
    */
   private void handleRatingResponse(int code, DataInputStream stream) {
      this.jciService.handleMessage(code, stream);
      switch (code) {
         case 1291: {
            this.menu.setAreaAndLayout(GameCanvas.panelSub, true);
            this.menu.setMenuAndImage(47, "Rate Game", "bg_generic");
            this.menu.addItem("You have rated this game: \n" + this.ratingValue, -1);
            this.menu.addBlankItem();
            Menu.setCenterSoftKeyEnabled(false);
            Menu.enableLeftSoftKey(8);
            break;
         }
         default:
            break;
      }

   }

   /**
    * Error screen with the default "Network\nError" title.
    */
   private void showDefaultError(int backId) {
      this.showErrorScreen(null, backId);
   }

   /**
    * A null or blank title becomes "Network\nError". A connected guest is told registration is
    * needed; everyone else gets the general network message.
    */
   private void showErrorScreen(String title, int backId) {
      this.menu.setAreaAndLayout(GameCanvas.panelSub, true);
      String heading = title;
      if (title == null) {
         heading = "Network\nError";
      }

      if (heading.trim().length() == 0) {
         heading = "Network\nError";
      }

      this.menu.setMenuAndImage(50, heading, "bg_generic");
      if (this.jciConnection.isConnected() && this.isGuest) {
         this.menu.addKeyItemWithValue("Registration is required to enable this feature.", -1, 1);
      } else {
         this.menu.addKeyItemWithValue("A network error has occurred. Please try again later or check your network settings.", -1, 1);
      }

      Menu.enableLeftSoftKey(backId);
      Menu.setCenterSoftKeyEnabled(false);
   }

   /**
    * Error screen titled "No Connection".
    */
   private void showNoConnection(int backId) {
      this.showErrorScreen("No Connection", backId);
   }

   /**
    * Errors are routed by the menu on display: most show a titled error going back to 8; a login
    * failure drops the connection and goes back to 39; only code 8192 is handled during
    * registration.
    */
   public final void onNetworkError(int code) {
      if (this.menu != null) {
         switch (this.menu.getMenuId()) {
            case 37:
               this.showErrorScreen("View Leaderboard", 8);
               return;
            case 40:
               this.disconnect();
               this.showNoConnection(39);
               return;
            case 42:
               if (8192 == code) {
                  this.disconnect();
                  this.showCriticalError();
                  return;
               }
               break;
            case 44:
               this.showErrorFor("");
               break;
            case 45:
               this.showErrorScreen("My Rank", 8);
               return;
            case 46:
               this.showErrorScreen("Recommend Game", 8);
               return;
            case 47:
               this.showErrorScreen("Rate Game", 8);
               return;
            case 51:
               this.showErrorScreen("Username\nRequired", 39);
               return;
            default:
               break;
         }
      }

   }

   /**
    * Goes back to the welcome screen (39) when returnScreenId is 49, otherwise to the leaderboard
    * menu (8).
    */
   private void showCriticalError() {
      if (returnScreenId != 49) {
         this.showErrorScreen("Critical\nError", 8);
         return;
      }

      this.showErrorScreen("Critical\nError", 39);
   }

   /**
    * returnScreenId is used as the back target unless it is 37 or 45, which go back to the
    * leaderboard menu instead.
    */
   private void showErrorFor(String title) {
      if (returnScreenId != 37 && returnScreenId != 45) {
         this.showErrorScreen(title, returnScreenId);
         return;
      }

      this.showErrorScreen(title, 8);
   }

   /**
    * Reads the JCI-Host application property; only a missing property clears hasJciHost.
    */
   private void checkJciHost() {
      if (GHero.instance.getAppProperty("JCI-Host") == null) {
         this.hasJciHost = false;
      }

   }
}
