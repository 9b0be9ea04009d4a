/*
 * Plays audio or video through an MMAPI Player and draws its controls. Setup and playback calls
 * such as setData, setLabel, setBounds, setIndex and reset push command bytes into a six-slot ring
 * buffer; a worker thread started by setData or setLabel takes them one at a time under queueLock
 * and drives the player through create, realize, prefetch and start. playerUpdate turns player
 * events into status text and restarts playback for loops. closePlayer nulls the queue, which ends
 * the worker and turns later enqueues into no-ops.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

public final class MediaPlayer extends Component implements Runnable, PlayerListener {
   private Player player;
   private VolumeControl volumeControl;
   private VideoControl videoControl;
   private Thread worker;
   private int loopSetting;
   // Devices matched by carrier and model get the player deallocated after stopping.
   private final boolean java11;
   private String mediaLocator;
   private byte queueHead;
   private byte queueTail;
   // Ring buffer of pending player commands; -1 marks an empty slot.
   private byte[] commandQueue;
   private final Object queueLock = new Object();
   private int videoWidth;
   private int videoHeight;
   private int sourceWidth;
   private int sourceHeight;

   public MediaPlayer(byte loopSetting) {
      super(loopSetting);
      this.java11 = ((MIDlet)Item.reader).getAppProperty("JCI-Carrier-Id").startsWith("tmo") && ((MIDlet)Item.reader).getAppProperty("JCI-Device-Model").startsWith("sam-");
      this.setText("");
      this.commandQueue = new byte[]{-1, -1, -1, -1, -1, -1};
      this.queueHead = 0;
      this.queueTail = 0;
   }

   public final void setData(byte[] mediaBytes, String locator) {
      try {
         // locator is passed here as the content type of the in-memory stream.
         this.player = Manager.createPlayer(new ByteArrayInputStream(mediaBytes), locator);
         this.player.addPlayerListener(this);
      } catch (Exception var4) {
         // If the player was created but listener setup failed, closePlayer nulls the queue so the
         // worker exits and the enqueues below are dropped; if creation itself failed, the
         // commands still run but each is skipped because isSelected is true with no player.
         if (this.player != null) {
            this.closePlayer();
         }

         this.setText("Error: Bytes");
      }

      this.worker = new Thread(this);
      this.worker.start();
      // Realize, then fetch the volume control unless bit 2 of type is set, then prefetch; the
      // worker waits for the needed player state before each later step.
      this.enqueue((byte)2);
      if ((super.type & 2) == 0) {
         this.enqueue((byte)3);
      }

      this.enqueue((byte)4);
   }

   public final void setLabel(String mediaLocator) {
      this.mediaLocator = mediaLocator;
      this.worker = new Thread(this);
      this.worker.start();
      // Same sequence as setData, preceded by command 1 so the worker creates the player from
      // mediaLocator off the calling thread.
      this.enqueue((byte)1);
      this.enqueue((byte)2);
      if ((super.type & 2) == 0) {
         this.enqueue((byte)3);
      }

      this.enqueue((byte)4);
   }

   private void enqueue(byte command) {
      synchronized(this.queueLock) {
         // A null queue means the player was closed, so the command is dropped; notify wakes a
         // worker waiting on an empty slot.
         if (this.commandQueue != null) {
            this.commandQueue[this.queueTail] = command;
            this.queueTail = (byte)((this.queueTail + 1) % this.commandQueue.length);
            this.queueLock.notify();
         }
      }

   }

   // Commands: 1 create, 2 realize, 3 volume control, 4 prefetch, 5 start, 6 stop, 7 close, 8 video setup.
   public final void run() {
      while(this.commandQueue != null) {
         boolean advanceQueue = true;
         // Starts at 7 so that if the queue was nulled between the loop test and taking the lock,
         // this pass runs closePlayer.
         byte command = 7;
         synchronized(this.queueLock) {
            if (this.commandQueue != null) {
               command = this.commandQueue[this.queueHead];
               this.commandQueue[this.queueHead] = -1;
               // The head moves only past a real command (1 to 8); an empty slot (-1) leaves it in
               // place, so the same slot is read again after the wait.
               if (command > 0 && command <= 8) {
                  this.queueHead = (byte)((this.queueHead + 1) % 6);
               }
            }
         }

         switch(command) {
         case 0:
         // Empty slot: wait up to 10 s or until enqueue or closePlayer notifies, and skip the 500
         // ms pause.
         default:
            advanceQueue = false;

            try {
               synchronized(this.queueLock) {
                  this.queueLock.wait(10000L);
               }
            } catch (Exception var24) {
            }
            break;
         case 1:
            this.setText("Loading.");

            try {
               this.player = Manager.createPlayer(this.mediaLocator);
               this.player.addPlayerListener(this);
               this.setText("Loading..");
            } catch (Exception var23) {
               if (this.player != null) {
                  this.closePlayer();
               }

               this.setText("Error: Stream ");
            }
            break;
         case 2:
            // isSelected is true with no player or a closed one (state 0), so each step on a
            // missing player is skipped.
            if (!this.isSelected()) {
               this.setText("Loading...");

               try {
                  this.player.realize();
                  this.setText("Loading....");
               } catch (Exception var19) {
                  if (this.player != null) {
                     this.closePlayer();
                  }

                  this.setText("Error: Realize");
               }
            }
            break;
         case 3:
            // 200 is the realized state; waitForState allows about five seconds to reach it, else
            // the control is not fetched.
            if (!this.isSelected() && this.waitForState(200)) {
               this.volumeControl = (VolumeControl)((Controllable)this.player).getControl("javax.microedition.media.control.VolumeControl");
            }
            break;
         case 4:
            if (!this.isSelected() && this.waitForState(200)) {
               this.setText("Loading.....");

               try {
                  this.player.prefetch();
                  this.setText("Stopped");
               } catch (Exception var18) {
                  this.setText(new StringBuffer().append("Error: Prefetch ").append(var18.getMessage()).toString());
                  // A failed prefetch empties the queue so queued steps such as start are not
                  // tried.
                  this.clearQueue();
               }
            }
            break;
         case 5:
            if (!this.isSelected()) {
               this.setText("Buffering......");
               // Starting needs the prefetched state (300); if it is not reached, pending commands
               // are dropped.
               if (this.waitForState(300)) {
                  try {
                     this.player.start();
                     if (this.videoControl != null) {
                        this.videoControl.setVisible(true);
                     }
                  } catch (Exception var22) {
                     this.setText(new StringBuffer().append("Error: Cannot Play ").append(var22.getMessage()).toString());
                     this.clearQueue();
                  }
               } else {
                  this.setText("Error: Cannot Play.");
                  this.clearQueue();
               }
            }
            break;
         case 6:
            this.stopPlayback();
            break;
         case 7:
            this.closePlayer();
            break;
         case 8:
            if (!this.isSelected() && this.waitForState(200)) {
               this.videoControl = (VideoControl)((Controllable)this.player).getControl("javax.microedition.media.control.VideoControl");
               if (this.videoControl != null) {
                  // Mode 1 is direct video drawn onto the reader's canvas.
                  this.videoControl.initDisplayMode(1, Item.reader.canvas);

                  try {
                     // Keeps the 176x144 source aspect within the box: a 240x320 box gives height
                     // min(320, 240*144/176 = 196) = 196, and the centering below places it at (0,
                     // 62).
                     this.videoControl.setDisplaySize(this.videoWidth, Math.min(this.videoHeight, this.videoWidth * this.sourceHeight / this.sourceWidth));
                     // Models whose property starts with eri-w580 get the picture at the origin
                     // instead of centered.
                     if (((MIDlet)Item.reader).getAppProperty("JCI-Device-Model").startsWith("eri-w580")) {
                        this.videoControl.setDisplayLocation(0, 0);
                     } else {
                        this.videoControl.setDisplayLocation(this.videoWidth - this.videoControl.getDisplayWidth() >> 1, this.videoHeight - this.videoControl.getDisplayHeight() >> 1);
                     }
                  } catch (Exception var20) {
                     // A failed setup drops the control so start and stop skip the visibility
                     // calls.
                     this.videoControl = null;
                     this.setText("Error: Video Setup");
                  }
               }
            }
         }

         if (advanceQueue) {
            // The head moved to the next slot on read; pauses 500 ms before taking the next command.

            try {
               Thread.sleep(500L);
            } catch (Exception var21) {
            }
         }
      }

   }

   private void stopPlayback() {
      if (!this.isSelected()) {
         try {
            this.player.stop();
            if (this.videoControl != null) {
               this.videoControl.setVisible(false);
            }

            if (this.java11) {
               this.player.deallocate();
            }
         } catch (Exception var2) {
            this.clearQueue();
         }
      }

   }

   private void closePlayer() {
      try {
         // close is skipped with no player or a closed one, and any exception is ignored so the
         // fields below are always cleared.
         if (!this.isSelected()) {
            this.player.close();
         }
      } catch (Exception var3) {
      }

      this.player = null;
      this.volumeControl = null;
      this.videoControl = null;
      synchronized(this.queueLock) {
         // Nulling the queue ends the worker loop and makes enqueue and clearQueue no-ops; notify
         // wakes the worker from its 10 s wait so it exits promptly.
         this.commandQueue = null;

         try {
            this.queueLock.notify();
         } catch (IllegalMonitorStateException var4) {
         }
      }

   }

   private boolean waitForState(int state) {
      boolean atState;
      int count = 0;
      // Checks once, then up to five more times one second apart; an interrupt returns the last
      // result early.
      for(atState = this.isAtState(state); count < 5 && !atState; atState = this.isAtState(state)) {
         try {
            Thread.sleep(1000L);
         } catch (Exception var5) {
            return atState;
         }

         ++count;
      }

      return atState;
   }

   private boolean isAtState(int state) {
      boolean atState;
      // Both branches compare the same way: the player counts as at the state when its state
      // number is at least the given one.
      if (state == 300) {
         atState = this.player.getState() >= 300;
      } else {
         atState = this.player.getState() >= state;
      }

      return atState;
   }

   private void clearQueue() {
      synchronized(this.queueLock) {
         if (this.commandQueue != null) {
            for(int i = 0; i < this.commandQueue.length; ++i) {
               this.commandQueue[i] = -1;
            }

            this.queueHead = 0;
            this.queueTail = 0;
         }
      }

   }

   public final void setIndex(int repeat) {
      // loopSetting counts further plays, with -1 meaning forever. E.g. setIndex(3) stores 2; each
      // end of media calls setIndex with the stored count, giving 1 and then 0, so the clip plays
      // three times before the end rewinds it.
      if (repeat == 0) {
         this.loopSetting = -1;
      } else {
         this.loopSetting = repeat - 1;
      }

      this.enqueue((byte)5);
   }

   public final void activate() {
      // Tears down on the calling thread: cancels loops and pending commands, stops, then closes,
      // which also ends the worker.
      this.loopSetting = 0;
      this.clearQueue();
      this.stopPlayback();
      this.closePlayer();
   }

   public final void show() {
      if (this.hasVolumeControl()) {
         // Each call moves the volume by 20, kept within 0 to 100.
         this.volumeControl.setLevel(Math.min(100, this.volumeControl.getLevel() + 20));
      }

   }

   public final void hide() {
      if (this.hasVolumeControl()) {
         this.volumeControl.setLevel(Math.max(0, this.volumeControl.getLevel() - 20));
      }

   }

   private boolean hasVolumeControl() {
      boolean hasControl;
      if (this.volumeControl != null) {
         hasControl = true;
      } else {
         hasControl = false;
      }

      return hasControl;
   }

   public final void reset() {
      if (!this.isSelected()) {
         // Acts as play/pause: started (400) enqueues stop, prefetched (300) enqueues start, and
         // any other state enqueues prefetch, rewinds to 0 at once, then enqueues start.
         if (this.player.getState() == 400) {
            this.enqueue((byte)6);
         } else if (this.player.getState() == 300) {
            this.enqueue((byte)5);
         } else {
            this.enqueue((byte)4);
            this.rewind(true);
            this.enqueue((byte)5);
         }
      }

   }

   public final boolean isVisible() {
      boolean isVisible = false;
      // Stops directly rather than through the queue, and returns true only when the player was
      // started.
      if (!this.isSelected() && this.player.getState() == 400) {
         this.setText("Stopped");
         this.stopPlayback();
         isVisible = true;
      }

      return isVisible;
   }

   public final void playerUpdate(Player player, String eventType, Object eventData) {
      if (eventType.equals("started")) {
         this.setText("Playing");
      } else if (eventType.equals("stopped")) {
         // A stop within one second of the end rewinds and is handled like end of media, including
         // looping; any other stop shows Paused.
         if (!this.rewind(false)) {
            this.setText("Paused");
         } else {
            this.setText("Stopped");
            if (this.loopSetting == -1) {
               this.setIndex(0);
            } else if (this.loopSetting > 0) {
               this.setIndex(this.loopSetting);
            }
         }
      } else if (eventType.equals("bufferingStarted")) {
         this.setText("Buffering");
      } else if (eventType.equals("bufferingStopped")) {
         this.setText("Playing");
      } else if (!eventType.equals("error") && !eventType.equals("deviceUnavailable")) {
         if (eventType.equals("endOfMedia")) {
            this.setText("Stopped");
            if (this.loopSetting == -1) {
               this.setIndex(0);
            } else if (this.loopSetting > 0) {
               this.setIndex(this.loopSetting);
            } else {
               // With no repeats left, the end rewinds so the next play begins from 0.
               this.rewind(true);
            }
         } else if (eventType.equals("closed")) {
            this.setText("Closed");
            this.volumeControl = null;
            this.videoControl = null;
         }
      } else {
         // Errors and a lost device close the player, which also stops the worker.
         this.setText("Error");
         this.closePlayer();
      }

   }

   public final long getValue() {
      return this.isSelected() ? 0L : this.player.getMediaTime();
   }

   private long getDuration() {
      return this.isSelected() ? 0L : this.player.getDuration();
   }

   public final void setBounds(int bound1, int bound2, int width, int height) {
      // The source size is always 176x144, used only for the aspect ratio in command 8.
      this.sourceWidth = 176;
      this.sourceHeight = 144;
      this.videoHeight = height;
      this.videoWidth = width;
      this.enqueue((byte)8);
   }

   public final boolean isFocusable() {
      return this.player != null && this.player.getState() == 400;
   }

   public final void paint(Graphics g, int x, int y, int itemHeight, TextRenderer batteryFont, TextRenderer textFont, int colorBg, int colorBar, int colorBorder, boolean isActive) {
      y += 2;
      if (super.type > -1) {
         int btnSize = batteryFont.getHeight() + 2;
         int btnGap = btnSize + 2;
         int btnHalf = btnGap - 2 >> 1;
         // The play button starts one button width (btnGap) left of x + itemHeight/2, so its right
         // edge sits at that middle.
         int startX = x + ((itemHeight >> 1) - btnGap);
         int textX;
         if ((super.type & 4) == 0) {
            Theme.drawGradient(g, colorBar, x + 2, y, itemHeight - 4, btnGap);
            if (!this.isSelected()) {
               // Times are in microseconds; progress is whole seconds as a percent, e.g. 30 of 120
               // s gives 25, and the fill stops one pixel inside the frame.
               long curr = this.getValue() / 1000000L;
               long dur = this.getDuration() / 1000000L;
               int progress = 0;
               if (dur > 0L) {
                  progress = (int)(curr * 100L / dur);
               }

               Theme.drawGradient(g, colorBg, x + 2, y, Math.min(itemHeight - 5, (itemHeight - 4) * progress / 100), btnGap);
            }

            g.setColor(colorBorder);
            g.drawRect(x + 2, y, itemHeight - 5, btnGap - 1);
            textX = y + 3;
            int textY = x + itemHeight - 4;
            // Shows remaining time, or elapsed time when the duration is 0, counted in tenths of a
            // second: 953 tenths gives 953/600 = 1 minute and 953%600/10 = 35 seconds, so 01:35.
            // An unknown (-1) time shows --:--.
            if (!this.isSelected() && this.getDuration() >= 0L && this.getValue() >= 0L) {
               long timeSeconds;
               if (this.getDuration() == 0L) {
                  timeSeconds = this.getValue() / 100000L;
               } else {
                  timeSeconds = (this.getDuration() - this.getValue()) / 100000L;
               }

               batteryFont.drawString(g, new StringBuffer().append(Component.formatTwoDigits(timeSeconds / 600L)).append(":").append(Component.formatTwoDigits(timeSeconds % 600L / 10L)).toString(), textY, textX, 24);
            } else {
               batteryFont.drawString(g, "--:--", textY, textX, 24);
            }

            this.dirty = true;
         }

         batteryFont.drawString(g, super.text, x + 5, y + 3, 20);
         y += btnGap + 2;
         Theme.drawGradient(g, colorBar, startX, y, btnGap, btnGap);
         if (isActive) {
            Theme.drawGradient(g, colorBg, startX, y, btnGap, btnGap);
         }

         g.setColor(colorBorder);
         g.drawRect(startX, y, btnGap - 1, btnGap - 1);
         g.setColor(colorBorder);
         // A started player shows a pause sign of two bars; otherwise a right-pointing triangle of
         // btnHalf vertical lines that grow taller leftward.
         if (this.isFocusable()) {
            textX = btnGap - 6 >> 1;
            g.fillRect(startX + 2, y + 2, textX, btnGap - 4);
            g.fillRect(startX + 4 + textX, y + 2, textX, btnGap - 4);
         } else {
            int rightMargin = startX + (btnGap >> 1) + (btnHalf >> 1);
            int centerY = y + (btnGap >> 1);

            for(int i = 0; i < btnHalf; ++i) {
               g.drawLine(rightMargin - i, centerY - i, rightMargin - i, centerY + i);
            }
         }

         if (this.hasVolumeControl()) {
            int barStart;
            int barEnd;
            // The volume bar sits right of the button when Component.enabled is set, otherwise left
            // of it.
            if (Component.enabled) {
               barStart = startX + (btnGap + 2);
               barEnd = x + (itemHeight - 2);
            } else {
               barStart = x + 2;
               barEnd = startX - 2;
            }

            int iconY = y + (btnGap >> 1);

            int grip = btnHalf >> 1;
            // Draws a speaker icon: the first lines keep the half height in grip, then grip
            // follows i so the lines widen into a cone.
            for(int i = 0; i < btnHalf; ++i) {
               if (i >= grip) {
                  grip = i;
               }

               g.drawLine(barStart + i, iconY - grip, barStart + i, iconY + grip);
            }

            barStart += btnHalf + 2;
            // The values drawString returns for * and # are taken off the bar's span, and the fill
            // covers the volume level as a percent of contentWidth.
            barStart += textFont.drawString(g, "*", barStart, y + (btnGap >> 2), 20) + 2;
            int contentWidth = barEnd - barStart - 2 - textFont.drawString(g, "#", barEnd, y + (btnGap >> 2), 24);
            Theme.drawGradient(g, colorBar, barStart, y, contentWidth, btnGap);
            if (isActive && this.volumeControl != null) {
               Theme.drawGradient(g, colorBg, barStart, y, this.volumeControl.getLevel() * contentWidth / 100, btnGap);
            }

            g.setColor(colorBorder);
            g.drawRect(barStart, y, contentWidth - 1, btnGap - 1);
         }
      } else if (this.sourceWidth != 0) {
         batteryFont.drawString(g, super.text, itemHeight >> 1, y, 17);
      }

   }

   public final boolean isSelected() {
      // True when there is no player or it is closed (state 0); most player calls here are guarded
      // by it.
      return this.player == null || this.player.getState() == 0;
   }

   private boolean rewind(boolean isForced) {
      // Rewinds when forced, or when both times are known and media time is within one second
      // (1,000,000 µs) of the end; e.g. 59.5 s of 60 s qualifies. Returns true if the time was
      // reset, or if forced with the time already 0; a failed seek returns false.
      if (isForced || this.getDuration() != -1L && this.getValue() != -1L && this.getValue() >= this.getDuration() - 1000000L) {
         try {
            if (this.getValue() != 0L) {
               this.player.setMediaTime(0L);
               isForced = true;
            }
         } catch (Exception var3) {
            isForced = false;
         }
      }

      return isForced;
   }
}
