import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The engine's general object, told apart by its type id: 7 the application, 49 the game state,
 * 67 the display model, 17 the board, 4 the game view, 26 an Animator. Every type keeps its data
 * in the same arrays:
 * - the application: slots[0] the MIDlet, slots[1] and refs[1] the current element, slots[2] the
 *   game view, slots[4] the Vector of pending elements, values[0] the random seed;
 * - the game state, the current element: values[0] the key repeat timer (Integer.MAX_VALUE on a
 *   fresh press), values[1] the held action, slots[4] the element that gets the key repeats,
 *   slots[6] the element ticked every frame, flags[3] paused, flags[16] save on exit, flags[17] a
 *   selection, its box in the clip fields;
 * - the display model, made from a config {width, height, depth}: values[0..2] the config (a depth
 *   above 0 lets the frame loop repaint), refs[3], refs[4], refs[5], refs[2] and refs[0] the x, y,
 *   width, height and area of each dirty rectangle, dirtyState {cursor, merge waste limit, count},
 *   refs[7] the Graphics it draws into, the clip fields the area drawn;
 * - the game view: slots[0] its children, an Element[], the board first;
 * - any element: refs[6] its parent, values[4] and values[5] the last event sent to it and its
 *   argument.
 * The game itself (board contents, rules, art, sound) is not part of this code.
 */
public class Element {
   public Object[] slots = new Object[8];
   public Object[] refs = new Object[8];
   public int[] values = new int[8];
   public short[] flags = new short[18];
   public int type;
   public byte[] inputModes = new byte[8];
   public int partialRepaint;
   public int[] dirtyState;
   public short clipX;
   public short clipY;
   public short clipWidth;
   public short clipHeight;

   public Element(int type) {
      this.type = type;
      if (type == 7) {
         this.slots[4] = new Vector();
      } else if (type == 4) {
         this.slots[0] = new Element[] {AppState.board};
         AppState.board.refs[6] = this;
      } else if (type == 49) {
         // The game state is what the application shows: it takes the keys, their repeats and
         // the frame ticks, at the model's size.
         AppState.app.slots[1] = this;
         AppState.app.refs[1] = this;
         this.slots[4] = this;
         this.slots[6] = this;
         this.setCell((short)AppState.model.getScreenSize()[0], (short)AppState.model.getScreenSize()[1]);
      }
   }

   public Element(int[] config, int type) {
      this(type);
      System.arraycopy(config, 0, this.values, 0, config.length);
      this.refs[0] = new int[8];
      for(int index = 2; index <= 5; ++index) {
         this.refs[index] = new short[8];
      }

      // Only rectangles whose bounding box covers no pixel beyond their own are merged.
      this.dirtyState = new int[] {-1, 0, 0};
      this.setClip((short)0, (short)0, (short)config[0], (short)config[1]);
   }

   public void clearSelection() {
      this.flags[17] = 0;
   }

   // Keeps values and flags in the record store "state".
   public void saveState() {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      try {
         for(int index = 0; index < this.values.length; ++index) {
            out.writeInt(this.values[index]);
         }

         for(int index = 0; index < this.flags.length; ++index) {
            out.writeShort(this.flags[index]);
         }
      } catch (IOException e) {
      }

      AppState.accessRecordStore(Dispatcher.stringToBytes("state"), bytes.toByteArray(), -1, true);
   }

   // Lets go of what the element holds.
   public void release() {
      for(int index = 0; index < this.slots.length; ++index) {
         this.slots[index] = null;
         this.refs[index] = null;
      }
   }

   // Holds the element's animations; a plain element has none.
   public void pauseAnimations() {
   }

   // A pause lets go of the held action: its key's release may come while the game is hidden.
   public void setPaused(boolean paused) {
      this.flags[3] = (short)(paused ? 1 : 0);
      if (paused) {
         this.handleKey(this.values[1], true);
      }
   }

   // A press holds the action and marks a fresh press for the key repeat; its release ends both.
   public void handleKey(int action, boolean released) {
      if (!released) {
         this.values[1] = action;
         this.values[0] = Integer.MAX_VALUE;
      } else if (this.values[1] == action) {
         this.values[1] = 0;
         this.values[0] = 0;
      }
   }

   public int[] getConfig() {
      return this.values;
   }

   // The element's new size.
   public void setCell(short width, short height) {
      this.clipWidth = width;
      this.clipHeight = height;
   }

   // Has the element's box drawn again with the next frame.
   public void refresh() {
      AppState.model.addDirtyRect(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
   }

   public void sendEvent(Element target, int event, int argument) {
      target.values[4] = event;
      target.values[5] = argument;
   }

   // The value a key repeat carries: the action itself.
   public int scaleValue(int action) {
      return action;
   }

   // The frame tick with the game time and the time since the last frame; a plain element has
   // nothing to move, an Animator moves here.
   public void setSize(int elapsed, int delta) {
   }

   // A pending element's work for this frame; a plain element has none and is finished at once.
   public void update() {
   }

   public boolean isFinished() {
      return true;
   }

   // The model is busy while the painter walks its dirty list.
   public boolean isBusy() {
      return this.dirtyState[0] != -1;
   }

   // Digits, * and # count as keys of the phone's keypad.
   public boolean acceptsKeypad() {
      return true;
   }

   public Element getParent() {
      return (Element)this.refs[6];
   }

   // slots[0] as an int[] of the given length, keeping what it held.
   public void resizeSlots(int length) {
      int[] grown = new int[length];
      int[] old = (int[])this.slots[0];
      if (old != null) {
         System.arraycopy(old, 0, grown, 0, Math.min(old.length, length));
      }

      this.slots[0] = grown;
   }

   /**
    * A child from slots[0]: a negative index counts from the end when wrap is set, and clamp
    * keeps the index in range; null where there is no such child.
    */
   public Object getChild(byte index, boolean wrap, boolean clamp) {
      Element[] children = (Element[])this.slots[0];
      int count = children == null ? 0 : children.length;
      int position = index < 0 && wrap ? count + index : index;
      if (clamp) {
         position = position < 0 ? 0 : (position >= count ? count - 1 : position);
      }

      return position >= 0 && position < count ? children[position] : null;
   }

   // A plain element starts at offset 0 of its parent and does not loop.
   public int getOffset() {
      return 0;
   }

   public boolean isLooping() {
      return false;
   }

   public void setBounds(short x, short y, short width, short height) {
      this.setClip(x, y, width, height);
   }

   // Appends a dirty rectangle with its area, growing the arrays when they are full.
   public void addDirtyRect(short x, short y, short width, short height) {
      int count = this.dirtyState[2];
      if (count == ((int[])this.refs[0]).length) {
         int[] areas = new int[count * 2];
         System.arraycopy(this.refs[0], 0, areas, 0, count);
         this.refs[0] = areas;
         for(int index = 2; index <= 5; ++index) {
            short[] grown = new short[count * 2];
            System.arraycopy(this.refs[index], 0, grown, 0, count);
            this.refs[index] = grown;
         }
      }

      ((short[])this.refs[3])[count] = x;
      ((short[])this.refs[4])[count] = y;
      ((short[])this.refs[5])[count] = width;
      ((short[])this.refs[2])[count] = height;
      ((int[])this.refs[0])[count] = width * height;
      ++this.dirtyState[2];
   }

   // The model's width and height, values[0] and values[1].
   public int[] getScreenSize() {
      return this.values;
   }

   public void setClip(short x, short y, short width, short height) {
      this.clipX = x;
      this.clipY = y;
      this.clipWidth = width;
      this.clipHeight = height;
   }
}
