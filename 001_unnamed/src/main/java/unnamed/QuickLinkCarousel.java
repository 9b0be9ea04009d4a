/*
 * Builds one shared horizontal carousel of image items from a binary stream and lays them out in
 * slots around the widget's centre. It paints the items as a ring that rotates with left and right
 * keys, with a sliding animation and a bouncing badge on items that have pending messages or
 * requests. load creates the instance once, later calls only redo slot positions when the width
 * changes, and reset drops it. handleKey starts a short thread whose run slides the row, while the
 * first paint starts a long-lived thread whose run drives the badge bounce. paint reads the state
 * those threads write: scrolling, scrollStep and bounceOffset.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class QuickLinkCarousel extends Widget implements Runnable {
   /**
    * One entry per slot. It is filled with nulls first so load can place items by slot index, and
    * paint and handleKey then read it as a ring indexed from selected.
    */
   private Vector entries;
   private static QuickLinkCarousel instance = null;
   private int selected = 0;
   /**
    * Stays -1 until load finds the centre slot. Afterwards it is the entries index drawn in the
    * centre, which getSelected returns.
    */
   private int centerSlot = -1;
   private int itemCount = 0;
   /**
    * Left x of each slot, sorted ascending so slot order matches left-to-right screen order.
    */
   private int[] slotX;
   /**
    * One and a half item widths, which is also the distance a slide covers.
    */
   private int slotSpacing = 0;
   private int centerX = 0;
   private int itemWidth = 0;
   private int itemHeight = 0;
   /**
    * Pixels of the current slide completed, counted from 0 up to slotSpacing. paint subtracts it
    * from the starting offset.
    */
   private int scrollStep = 0;
   /**
    * Game action of the last negative key code. Action 2 slides the row one way and any other
    * action slides it the other way.
    */
   private int lastKey = 0;
   private boolean scrolling = false;
   private static Thread navThread;
   /**
    * Per item, the id at [0] and the title at [1].
    */
   public String[][] linkPairs;
   private static Thread drawThread;
   private static boolean animating = false;
   /**
    * Pixels the badge is lifted, from 0 to 4, written by the draw thread and read by paint.
    */
   private static int bounceOffset = 0;
   private static int frameTick = 0;

   private QuickLinkCarousel() {}

   /**
    * The stream holds: a byte, an int, nine UTF header strings, one more UTF string, the item
    * count as a UTF string, four UTF strings per item, and then each item's image as an int length
    * followed by that many bytes. Any exception is swallowed, so a short or bad stream leaves a
    * partly built instance in place.
    */
   public static QuickLinkCarousel load(int width, int height, DataInputStream stream) {
      if(instance == null) {
         (instance = new QuickLinkCarousel()).width = width;
         instance.height = height;
         QuickLinkCarousel carousel = instance;

         try {
            carousel.entries = new Vector();
            stream.readByte();
            stream.readInt();
            String[] header;
            int headerCount = (header = new String[9]).length;

            for(int index = 0; index < headerCount; ++index) {
               header[index] = stream.readUTF();
            }

            stream.readUTF();
            carousel.itemCount = SatelliteData.parseIntSafe(stream.readUTF());
            // Four strings per item, in the order title, subtitle, description, id; for example, 3
            // items read 12 strings.
            String[] fields = new String[carousel.itemCount << 2];

            for(int index = 0; index < fields.length; ++index) {
               fields[index] = stream.readUTF();
            }

            Image[] images = new Image[carousel.itemCount];

            for(int index = 0; index < carousel.itemCount; ++index) {
               byte[] data = new byte[stream.readInt()];
               stream.readFully(data);
               images[index] = Image.createImage(data, 0, data.length);
               // Each pass resets the height from the first image only, leaving 10 px for the
               // frames and the 5 px top offset used by paint.
               instance.height = images[0].getHeight() + 10;
            }

            Vector items = new Vector();
            instance.linkPairs = new String[carousel.itemCount][2];

            for(int index = 0; index < carousel.itemCount; ++index) {
               ListItem item = new ListItem();
               item.title = fields[index << 2];
               item.subtitle = fields[(index << 2) + 1];
               item.description = fields[(index << 2) + 2];
               item.id = fields[(index << 2) + 3];
               carousel.linkPairs[index][0] = item.id;
               carousel.linkPairs[index][1] = item.title;
               item.image = images[index];
               item.loaded = false;
               item.failed = false;
               // After the loop these hold the last image's size; the slot layout and the centre
               // frame use this one size for every item.
               carousel.itemWidth = item.image.getWidth();
               carousel.itemHeight = item.image.getHeight();
               items.addElement(item);
               carousel.entries.addElement((Object)null);
            }

            // Needs itemWidth from the loop above, since slot spacing and the centre x come from
            // it.
            int slotCount = carousel.layoutSlots();

            // the first item goes to the centre slot, the rest alternate right and left of it
            for(int slot = 0; slot < slotCount; ++slot) {
               // Example with 4 items: the sorted slots are c-s, c, c+s, c+2s, so the centre is
               // slot 1. Item 0 goes to slot 1, item 1 to slot 2, item 2 to slot 0 and item 3 to
               // slot 3.
               if(carousel.slotX[slot] == carousel.centerX) {
                  carousel.centerSlot = slot;
                  Enumeration elements = items.elements();
                  carousel.entries.setElementAt(elements.nextElement(), slot);
                  int offset = 1;

                  while(elements.hasMoreElements()) {
                     carousel.entries.setElementAt(elements.nextElement(), slot + offset);
                     if(elements.hasMoreElements()) {
                        carousel.entries.setElementAt(elements.nextElement(), slot - offset);
                        ++offset;
                     }
                  }
                  break;
               }
            }

            items.removeAllElements();
         } catch (Exception ignored) {
         }
      }

      // A width of 0 keeps the current layout. A new width only recomputes slot positions; items
      // stay in their slots.
      if(width != 0 && instance.width != width) {
         instance.width = width;
         instance.layoutSlots();
      }

      return instance;
   }

   /**
    * Setting drawThread and navThread to null makes the running loops in run exit. The draw loop
    * also stops because animating is false, and a slide stops because its thread no longer matches
    * navThread. The next load then rebuilds from a stream.
    */
   public static void reset() {
      QuickLinkCarousel current = instance;
      if(current != null) {
         current.entries = null;
         current.linkPairs = null;
      }

      animating = false;
      drawThread = null;

      navThread = null;
      instance = null;
   }

   /**
    * paint uses attribute 3 as the background fill, 4 as the line colour, and 6 above zero to draw
    * the top and bottom lines.
    */
   public final void initAttributes() {
      super.initAttributes();
      this.setAttribute(6, ResourceStore.intValues[1]);
      this.setAttribute(4, ResourceStore.intValues[2]);
      this.setAttribute(3, ResourceStore.intValues[0]);
   }

   /**
    * Looks up each entry's id in links. An entry with "error_status" is marked failed. Otherwise
    * its names are reset to "" and its counts to "0", then filled from each quick link by its
    * type. An id missing from links gets an empty Hashtable stored under it in
    * MainController.sessionData.
    */
   public final void updateLinks(Hashtable links) {
      for(int index = 0; index < this.itemCount; ++index) {
         ListItem item;
         Hashtable status;
         // Walks entries in slot order, not in the order the items were read.
         if((status = (Hashtable)links.get((item = (ListItem)this.entries.elementAt(index)).id)) != null) {
            if(status.get("error_status") != null) {
               item.failed = true;
            } else {
               Vector quickLinks = (Vector)status.get("quick_links");
               item.memberId = (String)status.get("member_id");
               item.comments = "";
               item.messages = "";
               item.requests = "";
               item.messageCount = "0";
               item.requestCount = "0";
               item.loaded = true;
               Enumeration elements = quickLinks.elements();

               while(elements.hasMoreElements()) {
                  Hashtable link;
                  String type;
                  if(SatelliteData.equalsIgnoreCase(type = (String)(link = (Hashtable)elements.nextElement()).get("type"), "COMMENTS")) {
                     item.comments = (String)link.get("name");
                     (new StringBuffer()).append(ResourceStore.getInt(link, "count")).append("").toString();
                  } else if(SatelliteData.equalsIgnoreCase(type, "MESSAGES")) {
                     item.messages = (String)link.get("name");
                     // The count is stored as a decimal string; paint parses it back with
                     // Integer.parseInt to decide on the badge.
                     item.messageCount = (new StringBuffer()).append(ResourceStore.getInt(link, "count")).append("").toString();
                  } else if(SatelliteData.equalsIgnoreCase(type, "FRIEND_REQUESTS")) {
                     item.requests = (String)link.get("name");
                     item.requestCount = (new StringBuffer()).append(ResourceStore.getInt(link, "count")).append("").toString();
                  }
               }
            }
         } else {
            MainController.sessionData.put(item.id, new Hashtable());
         }
      }

   }

   public final Vector getEntries() {
      return this.entries;
   }

   /**
    * Example: width 240 and itemWidth 40 give slotX[0] = 100 and spacing 60. With 4 items the
    * positions are 100, 160, 40, 220, sorted to 40, 100, 160, 220, and centerX stays 100.
    */
   private int layoutSlots() {
      this.slotX = new int[this.itemCount];
      this.slotX[0] = (this.width >> 1) - (this.itemWidth >> 1);
      this.centerX = this.slotX[0];
      this.slotSpacing = this.itemWidth + (this.itemWidth >> 1);
      int distance = 1;
      int slot = 1;

      // fill the slots alternately right and left of the centre
      while(slot < this.itemCount) {
         this.slotX[slot++] = this.slotX[0] + this.slotSpacing * distance;
         if(slot < this.itemCount) {
            this.slotX[slot++] = this.slotX[0] - this.slotSpacing * distance;
         }

         ++distance;
      }

      int count = this.slotX.length;

      // The bubble sort keeps centerX in the array, so load and handleKey can find the centre slot
      // by comparing equal values.
      for(int pass = 0; pass < count - 1; ++pass) {
         for(int index = 0; index < count - 1; ++index) {
            if(this.slotX[index] > this.slotX[index + 1]) {
               int swap = this.slotX[index];
               this.slotX[index] = this.slotX[index + 1];
               this.slotX[index + 1] = swap;
            }
         }
      }

      return count;
   }

   /**
    * Returns the entry painted in the centre slot, because centerSlot always holds an entries
    * index after handleKey.
    */
   public final ListItem getSelected() {
      return (ListItem)this.entries.elementAt(this.centerSlot);
   }

   public final void paint(Graphics graphics) {
      // The first paint starts the bounce thread; reset clears drawThread so the next instance
      // starts its own.
      if(null == drawThread) {
         drawThread = new Thread(instance);
         animating = true;
         drawThread.start();
      }

      int startX = graphics.getTranslateX();
      int previousColor = graphics.getColor();
      Font previousFont = graphics.getFont();
      int item = this.selected;
      graphics.clipRect(0, 0, this.width, this.height);
      if(this.attributes[3] != -1) {
         graphics.setColor(this.attributes[3]);
         graphics.fillRect(0, 0, this.width, this.height);
      }

      if(this.attributes[4] != -1) {
         graphics.setColor(this.attributes[4]);
      } else {
         graphics.setColor(0);
      }

      if(this.attributes[6] > 0) {
         graphics.drawLine(0, 0, this.width, 0);
         graphics.drawLine(0, this.height - 1, this.width, this.height - 1);
      }

      // While sliding, the whole row is drawn shifted by one slot spacing less scrollStep. The row
      // therefore glides from the old slot positions into the new ones, to the right for action 2
      // and to the left otherwise.
      if(this.scrolling) {
         if(this.lastKey == 2) {
            graphics.translate(-this.slotSpacing + this.scrollStep, 0);
         } else {
            graphics.translate(this.slotSpacing - this.scrollStep, 0);
         }
      }

      int slotCount = this.slotX.length;
      int badgeWidth = ResourceStore.sprites[12].getWidth();
      int badgeHeight = ResourceStore.sprites[12].getHeight2();
      graphics.setColor(ResourceStore.intValues[3]);
      // The two rectangles sit just outside the centre image, which is drawn at y 5 with the item
      // size, so they frame it by 1 and 2 px.
      graphics.drawRect(this.centerX - 1, 4, this.itemWidth + 1, this.itemHeight + 1);
      graphics.setColor(ResourceStore.intValues[4]);
      graphics.drawRect(this.centerX - 2, 3, this.itemWidth + 3, this.itemHeight + 3);

      for(int slot = 0; slot < slotCount; ++slot) {
         // Wraps the index to form a ring. For example, with 4 items and selected 2, the slots
         // show entries 2, 3, 0, 1.
         if(item > slotCount - 1) {
            item = 0;
         }

         ListItem entry = (ListItem)this.entries.elementAt(item);
         graphics.drawImage(entry.image, this.slotX[slot], 5, 20);
         // Places the badge at the image's bottom-right corner, 2 px beyond the image, raised by
         // bounceOffset.
         int badgeX = this.slotX[slot] + (entry.image.getWidth() - badgeWidth) + 2;
         int badgeY = 5 + (entry.image.getHeight() - badgeHeight) + 2 - bounceOffset;
         if(entry.loaded) {
            try {
               // badge for pending messages or friend requests
               if(0 < Integer.parseInt(entry.messageCount) || 0 < Integer.parseInt(entry.requestCount)) {
                  graphics.translate(badgeX, badgeY);
                  ResourceStore.sprites[12].paint(graphics);
                  graphics.translate(-badgeX, -badgeY);
               }
            } catch (Exception ignored) {
            }
         }

         ++item;
      }

      // Undoes any slide offset by moving the x translation back to its value on entry.
      graphics.translate(startX - graphics.getTranslateX(), 0);
      graphics.setColor(previousColor);
      graphics.setFont(previousFont);
   }

   public final void handleKey(int keyCode) {
      // Only negative key codes are acted on; all others are ignored.
      if(keyCode < 0) {
         this.lastKey = manager.getCanvas().getGameAction(keyCode);
         switch(this.lastKey) {
         case 2:
            if(this.selected == 0) {
               this.selected = this.itemCount - 1;
            } else {
               --this.selected;
            }
            break;
         case 5:
            if(this.selected == this.itemCount - 1) {
               this.selected = 0;
            } else {
               ++this.selected;
            }
         }

         // Repeats paint's ring walk to find which entries index lands on the centre slot. For
         // example, with 5 items, the centre at slot 2 and selected 4, slots 0, 1 and 2 get
         // entries 4, 0 and 1, so centerSlot becomes 1.
         int slotCount = slotX.length;
         int item = this.selected;

         for(int slot = 0; slot < slotCount; ++slot) {
            if(item > slotCount - 1) {
               item = 0;
            }

            if(slotX[slot] == centerX) {
               centerSlot = item;
            }

            ++item;
         }

         // Each left or right press starts its own thread, an older slide stops when a newer one
         // starts, and run tells the two roles apart by thread identity.
         if(this.lastKey == 2 || this.lastKey == 5) {
            navThread = new Thread(this);
            navThread.start();
         }
      }

   }

   public final void run() {
      // The bounce thread ticks every 30 ms. On ticks 1–4 the badge rises 1–4 px, on ticks 5–9 it
      // falls back 4–0 px, and then it rests until tick 100 restarts the cycle, giving about one
      // bounce per 3 s. Ticks keep counting while screen 1502 is hidden, loading or the camera
      // state is non-zero, but no repaint is asked for then.
      if(Thread.currentThread().equals(drawThread)) {
         while(animating) {
            try {
               Thread.sleep(30L);
               ++frameTick;
               if(!LoadingScreen.loading && MainCanvas.screen.screenId == 1502 && 0 == GameCanvas.cameraState) {
                  if(frameTick < 5) {
                     bounceOffset = frameTick;
                     this.repaint2();
                  } else if(frameTick < 10) {
                     bounceOffset = 9 - frameTick;
                     this.repaint2();
                  } else {
                     bounceOffset = 0;
                  }
               }

               if(100 <= frameTick) {
                  frameTick = 0;
               }
            } catch (Exception ignored) {
            }
         }
      } else {
         this.scrolling = true;
         this.scrollStep = 0;

         // Moves 3 px per 1 ms until within 15 px of the end, then 1 px per 3 ms to ease in. For
         // example, with a spacing of 60 it goes 0, 3, … 45, 48, then 49 up to 60. The loop exits
         // early once a newer press has replaced navThread.
         while(this.scrollStep < this.slotSpacing && Thread.currentThread() == navThread) {
            try {
               if(this.scrollStep > this.slotSpacing - 15) {
                  Thread.sleep(3L);
                  ++this.scrollStep;
               } else {
                  Thread.sleep(1L);
                  this.scrollStep += 3;
               }

               this.repaint2();
            } catch (Exception ignored) {
            }
         }

         // Only the latest slide clears scrolling, so an older thread that was replaced cannot end
         // the newer slide's animation.
         if(Thread.currentThread() == navThread) {
            this.scrolling = false;
         }
      }

   }

}
