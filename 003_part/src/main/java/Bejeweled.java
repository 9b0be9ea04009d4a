/*
 * The MIDlet lifecycle drives a single-threaded game loop. startGame builds the app, model and
 * game-state elements and starts a thread whose run creates and shows the canvas. Each run drains
 * the event queue under AppState.syncLock and advances the game clock with key repeat. It then
 * repaints and updates the pending elements, and reschedules itself with callSerially until
 * destroyed. Platform callbacks and input reach the loop only through enqueueEvent, which packs a
 * code and a type into the eight-slot queue. Time spent paused is cut out of the clock through
 * pauseStart and startTime.
 */
import com.sprintpcs.media.Player;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class Bejeweled extends MIDlet implements Runnable {
   /**
    * Set when a resume (type 4) is queued; it blocks every later event until run handles that
    * resume.
    */
   public boolean suspended;
   // Pending events: low 32 bits hold the code, high 32 bits the event type.
   public long[] eventQueue;
   /**
    * The type of the last accepted event, or -1 before any; enqueueEvent checks it when a key
    * release follows a pause request.
    */
   public int lastCommand;
   public Thread thread;
   /**
    * Set when a resume event takes the loop out of the stopped state.
    */
   public boolean resumed;
   public boolean pauseRequested;
   public String platformUrl;
   public volatile boolean stopped;
   public boolean interrupted;
   /**
    * The clock is truncated to int; elapsed time is always a difference of such values.
    */
   public int startTime;
   public int queueSize;
   /**
    * -1 while running; otherwise the clock value when the first pauseApp arrived.
    */
   public int pauseStart;
   public boolean launchBrowser;
   public boolean needsRestart;
   public volatile boolean destroyed;
   /**
    * True until the first run creates the canvas, so startGame builds the elements and thread only
    * once.
    */
   public boolean needsInit;
   public boolean paused;

   /**
    * Both static MIDlet references are set here, before any thread or element can read them.
    */
   public Bejeweled() {
      this.startTime = (int)System.currentTimeMillis();
      this.pauseStart = -1;
      this.eventQueue = new long[8];
      this.interrupted = false;
      this.launchBrowser = false;
      this.platformUrl = "";
      this.resumed = false;
      this.needsRestart = false;
      this.lastCommand = -1;
      this.needsInit = true;
      AppState.midletRef = this;
      AppState.midlet = this;
   }

   /**
    * Acts only when the Browser-Launch-Enabled property is exactly 1 and url is non-null. It sets
    * the Sprint exit URI, then exits the game, and returns true.
    */
   public final boolean tryBrowserLaunch(String url, boolean force) {
      boolean launched = false;
      String enabled = GameUtil.bytesToString(AppState.readAppProperty(Dispatcher.stringToBytes("Browser-Launch-Enabled")));
      if (enabled != null && enabled.equals("1") && url != null) {
         com.sprintpcs.util.System.setExitURI(url);
         launched = true;
         this.exitGame();
      }

      return launched;
   }

   /**
    * The property is compared in lower case. Missing or unknown gives 0 and static gives 1. wap
    * gives 2 with a non-blank MoreGames_WAP_URI, else 0; wapstatic gives 3 with that URI, else 1.
    */
   public final int getMoreGamesMode() {
      String impl = GameUtil.bytesToString(AppState.readAppProperty(Dispatcher.stringToBytes("MoreGames_Impl")));
      // NULL is the text readAppProperty returns for an undefined property.
      if (impl != null && !impl.equals("NULL")) {
         impl = impl.toLowerCase();
         if (!impl.equals("static") && !impl.equals("wap") && !impl.equals("wapstatic")) {
            return 0;
         } else if (impl.equals("static")) {
            return 1;
         } else {
            String uri = GameUtil.bytesToString(AppState.readAppProperty(Dispatcher.stringToBytes("MoreGames_WAP_URI")));
            if (impl.equals("wap")) {
               return uri != null && !uri.trim().equals("") && !uri.equals("NULL") ? 2 : 0;
            } else if (impl.equals("wapstatic")) {
               return uri != null && !uri.trim().equals("") && !uri.equals("NULL") ? 3 : 1;
            } else {
               return 2;
            }
         }
      } else {
         return 0;
      }
   }

   /**
    * Moves startTime forward by the paused span so game time does not jump. Example: start 1000,
    * paused at 5000, resumed at 8000 gives start 4000, so elapsed stays 4000.
    */
   public final void startApp() {
      if (this.pauseStart != -1) {
         this.startTime += (int)System.currentTimeMillis() - this.pauseStart;
         this.pauseStart = -1;
      }

      this.startGame();
   }

   /**
    * The thread starts last, because run immediately uses the app element, which holds this
    * MIDlet, as well as the model and the game state.
    */
   public final void startGame() {
      if (this.thread == null && this.needsInit) {
         this.thread = new Thread(this);
         AppState.app = new Element(7);
         AppState.app.slots[0] = this;
         AppState.startModel(Dispatcher.buildConfig(240, 320, 16));
         AppState.gameState = new Element(49);
         this.thread.start();
      } else if (this.paused || this.stopped) {
         this.enqueueEvent(-1, 4);
      }

   }

   public final void pauseApp() {
      int now = (int)System.currentTimeMillis();
      // Only the first pause is recorded, so repeated pauseApp calls don't shorten the span that
      // startApp removes.
      if (this.pauseStart == -1) {
         this.pauseStart = now;
      }

      // A pause event is queued only for a running, initialized game. pauseRequested makes the
      // next key event go through the pause check in enqueueEvent.
      if (!this.stopped && !this.needsInit && !this.destroyed) {
         this.pauseRequested = true;
         this.enqueueEvent(-1, 2);
      }
   }

   /**
    * Setting destroyed stops run from rescheduling itself.
    */
   public final void destroyApp(boolean unconditional) {
      if (!this.destroyed) {
         this.destroyed = true;
      }
   }

   /**
    * destroyed is set first so the loop stops before game state is saved and elements are
    * released.
    */
   public final void exitGame() {
      this.destroyed = true;
      Element state = AppState.gameState;
      // Unless the game state has type 54, flag 17 clears the selection and flag 16 saves the
      // state before exit.
      if (state.type != 54) {
         if (state.flags[17] != 0) {
            state.clearSelection();
         }

         if (state.flags[16] != 0) {
            state.saveState();
         }
      }

      Element view = GameUtil.getGameView();
      int count = 1;

      // count is 1, so only the first child of the game view is released.
      for(int index = 0; index < count; ++index) {
         Element[] children = (Element[])view.slots[0];
         Element child = children[index];
         child.release();
      }

      System.gc();
      // The platform request is made just before notifyDestroyed, and its failure is ignored so
      // that exit still completes.
      if (this.launchBrowser) {
         try {
            this.platformRequest(this.platformUrl);
         } catch (Exception e) {
         }
      }

      this.notifyDestroyed();
   }

   /**
    * The first call runs on the thread from startGame; each later call comes from callSerially on
    * the display thread.
    */
   public void run() {
      // Only the first pass creates the canvas, shows it and clears needsInit.
      if (AppState.canvas == null) {
         AppState.canvas = new GameCanvas();
         AppState.ready = true;
         Display.getDisplay(this).setCurrent(AppState.canvas);
         this.needsInit = false;
      }

      // Events are applied under syncLock, which also guards the clock update below. Draining
      // stops when the queue is empty or the interrupted flag is set, and that flag is consumed.
      synchronized(AppState.syncLock) {
         while(true) {
            if (this.queueSize <= 0 || this.interrupted) {
               this.interrupted = false;
               break;
            }

            int code;
            int type;
            // The queue has its own lock because enqueueEvent adds to it from other threads. The
            // head is taken and the other seven slots shift left.
            synchronized(this.eventQueue) {
               long event = this.eventQueue[0];
               code = (int)(event & 4294967295L);
               type = (int)(event >> 32);
               // Example: 0x0000000100000005 unpacks to code 5 and type 1.
               if (this.queueSize > 1) {
                  for(int index = 0; index < 7; ++index) {
                     this.eventQueue[index] = this.eventQueue[index + 1];
                  }
               }

               --this.queueSize;
            }

            int action;
            Element state;
            Element view;
            switch(type) {
            // Key press. Actions 111, 109 and 115 each toggle one of flags 7, 2 and 6; turning one
            // on clears the other two, so at most one stays set.
            case 0:
               action = AppState.canvas.keyToAction(code);
               state = AppState.gameState;
               // Another 111 press switches flag 7 back off.
               if (action == 111) {
                  if (state.flags[7] != 0) {
                     state.flags[7] = 0;
                  } else {
                     state.flags[2] = 0;
                     state.flags[6] = 0;
                     state.flags[7] = 1;
                  }
               } else if (action == 109 && state.flags[1] == 0) {
                  state.flags[1] = 1;
                  state.flags[2] = (short)(state.flags[2] == 0 ? 1 : 0);
                  if (state.flags[2] != 0) {
                     state.flags[7] = 0;
                     state.flags[6] = 0;
                  }
               } else if (action == 115) {
                  if (state.flags[6] != 0) {
                     state.flags[6] = 0;
                  } else {
                     state.flags[7] = 0;
                     state.flags[2] = 0;
                     state.flags[6] = 1;
                  }
               }

               // values[1] is the held key, so a press of the key already held doesn't reach
               // handleKey again.
               if (AppState.gameState.values[1] != action) {
                  AppState.gameState.handleKey(action, false);
               }
               break;
            // Key release. 109 clears its held mark and toggles flag 2 again unless 109 is still
            // the held key; 111 clears flag 7 under the same condition.
            case 1:
               action = AppState.canvas.keyToAction(code);
               state = AppState.gameState;
               if (action == 111) {
                  if (state.values[1] != 111 && state.flags[7] != 0) {
                     state.flags[7] = 0;
                  }
               } else if (action == 109 && state.flags[1] != 0) {
                  state.flags[1] = 0;
                  if (state.values[1] != 109) {
                     state.flags[2] = (short)(state.flags[2] == 0 ? 1 : 0);
                  }
               }

               AppState.gameState.handleKey(action, true);
               break;
            // Pause. Sound stops, the screen and locks reset, and the view pauses unless its
            // flags[3] is already set. stopped then limits enqueueEvent to resume events.
            case 2:
               this.paused = false;
               this.stopped = true;
               Player.stop();
               AppState.currentScreen = -1;
               AppState.lock = null;
               AppState.pendingLock = null;
               view = (Element)AppState.app.slots[1];
               // flags[3] is checked here and on resume, so the view is paused once and resumed
               // only if paused.
               if (view.flags[3] == 0) {
                  view.pauseAnimations();
                  view.setPaused(true);
               }

               this.pauseRequested = true;
               break;
            case 3:
            case 5:
            case 6:
            case 7:
            default:
               break;
            // Resume. Clearing suspended lets enqueueEvent accept events again; the rest applies
            // only after a pause.
            case 4:
               this.suspended = false;
               if (this.stopped) {
                  ((Element)AppState.app.slots[1]).pauseAnimations();
                  view = (Element)AppState.app.slots[1];
                  if (view.flags[3] != 0) {
                     System.currentTimeMillis();
                     view.pauseAnimations();
                     view.setPaused(false);
                  }

                  try {
                     Thread.sleep(1L);
                  } catch (InterruptedException e) {
                  }

                  this.stopped = false;
                  this.resumed = true;
               }
               break;
            case 8:
               // Screen size change: width in the high 16 bits, height in the low 16 bits.
               GameCanvas canvas = AppState.canvas;
               // Example: code 0x00F00140 gives width 240 and height 320.
               short width = (short)(code >>> 16);
               short height = (short)(code & '\uffff');
               if (Dispatcher.currentElement() != null) {
                  Dispatcher.currentElement().pauseAnimations();
                  Element current = Dispatcher.currentElement();
                  // The model is rebuilt for the new size and keeps the third setting of the old
                  // model, then the current element is resized to match.
                  int[] config = Dispatcher.buildConfig(width, height, AppState.model.getConfig()[2]);
                  int[] configCopy = Dispatcher.copyConfig(AppState.model.getConfig());
                  configCopy[0] = width;
                  configCopy[1] = height;
                  AppState.startModel(config);
                  current.setCell((short)width, (short)height);
                  if (current.flags[3] == 0) {
                     current.refresh();
                  }

                  canvas.world = AppState.model;
               }

               // The offscreen buffer is recreated at the canvas size even when no element is
               // current.
               AppState.offscreen = Image.createImage(canvas.screenWidth(), canvas.screenHeight());
               break;
            }
         }
      }

      if (this.needsRestart && ((Displayable)AppState.canvas).isShown()) {
         this.needsRestart = false;
         this.startApp();
      }

      // Game time freezes at pauseStart while paused, and delta is the time since the previous
      // tick.
      if (!this.stopped) {
         System.currentTimeMillis();

         synchronized(AppState.syncLock) {
            GameCanvas canvas = AppState.canvas;
            int elapsed = this.pauseStart == -1 ? (int)System.currentTimeMillis() - this.startTime : this.pauseStart - this.startTime;
            int now = elapsed;
            Element current = Dispatcher.currentElement();
            int delta = elapsed - canvas.tickCount;
            int heldKey = current.values[1];
            int repeatTimer = current.values[0];
            int nextTimer = repeatTimer;
            // Key repeat: after the initial delay, resend the held key every 150 ms.
            if (heldKey != 0) {
               // Integer.MAX_VALUE marks a new press. Starting at -350 means the first repeat
               // comes after just over 500 ms (350 + 150), then every 150 ms after that.
               if (repeatTimer == Integer.MAX_VALUE) {
                  nextTimer = -350;
               } else {
                  nextTimer = repeatTimer + delta;
                  if (nextTimer > 150) {
                     ((Element)current.slots[4]).sendEvent((Element)current.slots[4], -119, current.scaleValue(heldKey));
                     nextTimer = 0;
                  }
               }
            }

            current.values[0] = nextTimer;
            ((Element)current.slots[6]).setSize(elapsed, delta);
            canvas.tickCount = now;
            AppState.ready = true;
         }

         if (this.destroyed) {
            return;
         }

         // Painting happens only when ready and the model's values[2] is positive. serviceRepaints
         // makes the paint finish before the updates below, and its exceptions are ignored.
         if (AppState.ready && AppState.model.values[2] > 0) {
            ((Canvas)AppState.canvas).repaint();

            try {
               ((Canvas)AppState.canvas).serviceRepaints();
            } catch (Exception e) {
            }
         }

         synchronized(AppState.syncLock) {
            // Pending elements update in order; an unfinished one stays at the head and holds the
            // rest until a later tick, and finished ones are removed.
            Vector pending = (Vector)AppState.app.slots[4];

            while(!pending.isEmpty()) {
               Element element = (Element)pending.elementAt(0);
               element.update();
               if (!element.isFinished()) {
                  break;
               }

               pending.removeElement(element);
            }
         }
      }

      // Rescheduling through callSerially queues the next tick on the display thread, and the loop
      // ends once destroyed is set.
      if (!this.destroyed) {
         Display.getDisplay(this).callSerially(this);
      }
   }

   /**
    * Called from callbacks and input; only the run loop takes events out.
    */
   public final void enqueueEvent(int code, int type) {
      // While paused or stopped only a resume passes, and while a resume is pending (suspended)
      // every event is dropped.
      if (!this.paused && !this.stopped || type == 4) {
         if (!this.suspended) {
            int accepted;
            switch(type) {
            case 0:
            case 1:
               // The first key event after a pause request clears the flag. A release is then
               // dropped when the last accepted event wasn't a press, so a release whose press
               // came before the pause is ignored.
               if (this.pauseRequested) {
                  this.pauseRequested = false;
                  if (type == 1 && this.lastCommand != 0) {
                     this.lastCommand = type;
                     return;
                  }
               }
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            default:
               // A pause sets paused and empties the queue so it comes first; a resume sets
               // suspended.
               switch(type) {
               case 2:
                  this.paused = true;
                  synchronized(this.eventQueue) {
                     this.queueSize = 0;
                     break;
                  }
               case 3:
               default:
                  break;
               case 4:
                  this.suspended = true;
               }

               // Limits: presses up to 5 pending, releases and other types up to 6, pause and
               // resume up to 8. This keeps room for control events. Example: with 5 pending, a
               // press is dropped but a release is accepted.
               accepted = 1;
               synchronized(this.eventQueue) {
                  switch(type) {
                  case 0:
                     if (this.queueSize >= 5) {
                        accepted = 0;
                     }
                     break;
                  case 1:
                  default:
                     if (this.queueSize >= 6) {
                        accepted = 0;
                     }
                     break;
                  case 2:
                  case 4:
                     if (this.queueSize >= 8) {
                        accepted = 0;
                     }
                  }

                  if (accepted != 0) {
                     this.lastCommand = type;
                     // The code is masked so a negative code doesn't spill into the type bits:
                     // code -1 with type 4 becomes 0x00000004FFFFFFFF.
                     this.eventQueue[this.queueSize++] = (long)code & 4294967295L | (long)type << 32;
                  }
               }

               return;
            }
         }
      }
   }
}
