/*
 * Process-wide static state and helpers shared by the MIDlet, the canvas and the game elements.
 * The static fields hold the app, model, game-state and board elements, the canvas, the MIDlet and
 * the locks. Bejeweled.run synchronizes on syncLock, which the static initializer creates before
 * any thread starts. The helpers save and load one record per record store, format decimal numbers
 * and UTF-16 text into byte buffers, build and fill packed short grids, classify byte characters,
 * compute CRC-32 and send events along an element tree path.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class AppState {
   public static byte[] mappingTable;
   public static Element board;
   public static Object lock;
   public static Vector queue;
   public static Element gameState;
   public static Object syncLock;
   public static boolean active;
   public static Image offscreen;
   public static int currentScreen;
   public static Element app;
   public static boolean enabled;
   public static GameCanvas canvas;
   public static Element model;
   public static Bejeweled midlet;
   public static int[] counters;
   public static Object pendingLock;
   public static boolean ready = true;
   public static Bejeweled midletRef;

   static {
      // The defaults are set here so that they exist before the MIDlet constructor or its worker
      // thread reads them; currentScreen -1 means no screen is selected.
      active = false;
      counters = new int[8];
      syncLock = new Object();
      queue = new Vector(3);
      new Vector(3);
      currentScreen = -1;
      board = new Element(17);
      enabled = true;
      mappingTable = new byte[] {
         28, -1, 66, -1, -1, -1, -1, -1,
         29, 66, -1, -1, 2, -1, -1, 26,
         26, -1, 3, 72, 66, -1, -1, -1,
         -1, -1, -1, -1, 31, 16, -1, -1,
         15, 66, 61, -1, -1, 61, 34, 26,
         46, 2, 61, -1, -1, -1, -1, -1,
         61, 54, -1, -1, -1, -1, 61, 66,
         -1, -1, -1, -1, 66, 16, -1, -1,
         -1, 26, 42, 10, -1, -1, -1, -1,
         29, 46, -1
      };
   }

   /**
    * The source must have at least four elements or an ArrayIndexOutOfBoundsException is thrown.
    */
   public static short[] copyShorts4(short[] source) {
      short[] copy = new short[4];
      copy[0] = source[0];
      copy[1] = source[1];
      copy[2] = source[2];
      copy[3] = source[3];
      return copy;
   }

   // Writes the record when saving (replacing the store), otherwise reads back the last record.
   public static byte[] accessRecordStore(ByteString name, byte[] data, int length, boolean save) {
      String storeName = GameUtil.bytesToString(name);
      RecordStore store = null;
      storeName.length();
      // The old store is deleted first so that, after a save, the store holds only this record; a
      // failure here is ignored because the store may not exist yet.
      if (save) {
         try {
            RecordStore.deleteRecordStore(storeName);
         } catch (Throwable e) {
         }
      }

      try {
         // The create flag equals save, so a load never creates an empty store; opening a missing
         // store throws and falls to the catch below.
         store = RecordStore.openRecordStore(storeName, save);
         if (save) {
            // A length of -1 means the whole data array.
            if (length == -1) {
               length = data.length;
            }

            store.addRecord(data, 0, length);
         } else {
            // The most recently issued record ID is read; if that record is missing, the exception
            // leaves data as the caller passed it.
            data = store.getRecord(store.getNextRecordID() - 1);
         }
      } catch (Throwable e) {
         // A failed save returns null, so callers can tell failure from success, where the passed
         // array comes back.
         if (save) {
            data = null;
         }
      }

      // Closing is attempted on every path that opened the store, and close errors are ignored.
      try {
         if (store != null) {
            store.closeRecordStore();
         }
      } catch (Throwable e) {
      }

      return data;
   }

   /**
    * slots[0] is an int array of pairs; this writes the even (first) member of the pair, so index
    * 3 writes position 6, while GameUtil.setValueAt writes the odd member.
    */
   public static void setPrimaryValue(Element element, int index, int value) {
      int[] slots = (int[])element.slots[0];
      int slotIndex = index;
      int[] target = slots;
      int position = slotIndex * 2 + 0;
      target[position] = value;
   }

   /**
    * Layout: [0] rows, [1] columns, [2] cell size in bytes, [3] shift, [4] 1, [5] wrap flag used
    * by GameUtil.clampIndex, [6] -1, then one header short per row, then packed data. Example: 2
    * rows, 3 columns, cell size 1 gives (6+1)>>1 = 3 data shorts plus 7+2 header shorts, 12 in
    * all.
    */
   public static short[] newShortGrid(short rows, byte cellSize, byte shift, byte columns) {
      short[] grid = new short[(rows * cellSize * columns + 1 >> 1) + (7 + rows)];
      grid[0] = rows;
      grid[2] = cellSize;
      grid[3] = shift;
      grid[1] = columns;
      grid[4] = 1;
      grid[5] = 0;
      grid[6] = -1;
      return grid;
   }

   // Writes the decimal digits of value ending before index 15; returns the start index.
   public static int formatNumber(byte[] buffer, int value) {
      int negative = 0;
      if (value < 0) {
         negative = 1;
         value = -value;
      }

      // The buffer needs at least 16 bytes and index 15 becomes a zero terminator. Example: -42
      // writes '-', '4', '2' at indexes 12 to 14 and returns 12; 0 writes '0' at 14 and returns
      // 14.
      int position = 15;
      buffer[15] = 0;

      do {
         position--;
         buffer[position] = (byte)(48 + value % 10);
         value /= 10;
      } while(value != 0);

      if (negative != 0) {
         position--;
         buffer[position] = 45;
      }

      return position;
   }

   /**
    * A NullPointerException during the lookup, or a null result for an undefined property, both
    * yield the text NULL, which callers compare against.
    */
   public static ByteString readAppProperty(ByteString key) {
      String value = "NULL";

      try {
         value = ((Bejeweled)app.slots[0]).getAppProperty(GameUtil.bytesToString(key));
      } catch (NullPointerException e) {
      }

      if (value == null) {
         value = "NULL";
      }

      return Dispatcher.stringToBytes(value);
   }

   // Stores each char as two bytes, high byte first.
   public static int writeChars(String text, byte[] buffer, int offset) {
      // The buffer must hold 2 × length bytes from offset. The return value is the offset just
      // past the last byte; for example, "A" at 0 writes 0 and 65 and returns 2.
      int length = text.length();

      for(int index = 0; index < length; ++index) {
         char ch = text.charAt(index);
         buffer[offset] = (byte)(ch >>> 8);
         int next = offset + 1;
         offset = next + 1;
         buffer[next] = (byte)(ch & 255);
      }

      return offset;
   }

   /**
    * Returns 0 while the model reports busy and 1 otherwise.
    */
   public static int getModeIndex() {
      return model.isBusy() ? 0 : 1;
   }

   /**
    * Fills the caller's target and returns it, so the call can be chained.
    */
   public static short[] copyShorts3(short[] source, short[] target) {
      target[0] = source[0];
      target[1] = source[1];
      target[2] = source[2];
      return target;
   }

   /**
    * Replaces the shared model, which the canvas draws from and which run resizes. A new object is
    * never null, so this always returns true.
    */
   public static boolean startModel(int[] config) {
      Element created = new Element(config, 67);
      model = null;
      model = created;
      return model != null;
   }

   /**
    * Example: value 0x1234, mask 0xF0 and shift 4 give 3.
    */
   public static int extractBits(int value, int mask, int shift) {
      return (value & mask) >>> shift;
   }

   public static short[] newShortPair(short first, short second) {
      short[] pair = new short[2];
      pair[0] = first;
      pair[1] = second;
      return pair;
   }

   // Stores a row header and packs the row's values into the grid using its cell size.
   public static void packRow(int row, short header, int[] values, short[] grid) {
      grid[7 + row] = header;

      // The caller's values are shifted in place by the negated grid shift; Java uses only the low
      // five bits of the count, so shift 0 leaves them unchanged and shift -2 divides by 4.
      for(int index = 0; index < grid[1]; ++index) {
         values[index] >>= -grid[3];
      }

      int dataStart = 7 + grid[0];
      short cellSize = grid[2];
      // position starts as a byte offset for the row. For cell sizes 2 and 4 it becomes a short
      // index: row 1, 3 columns, size 2 gives 6 bytes, so 3 shorts past dataStart.
      int position = row * (cellSize * grid[1]);
      if (cellSize > 1) {
         position = (position >> 1) + dataStart;
      }

      for(int index = 0; index < grid[1]; ++index) {
         int value = values[index];
         // Size 4 stores the high then low half, and with the increment below it advances two
         // shorts per value.
         if (cellSize == 4) {
            grid[position++] = (short)(value >> 16);
            grid[position] = (short)value;
         } else if (cellSize == 2) {
            grid[position] = (short)value;
         } else {
            // Size 1 packs two bytes per short: an even position goes into the high byte and an
            // odd one into the low byte. The mask keeps the other byte of the shared short.
            int cell = dataStart + (position >> 1);
            grid[cell] = (short)(grid[cell] & 255 << ((position & 1) << 3) | (value & 255) << ((~position & 1) << 3));
         }

         position++;
      }
   }

   /**
    * depth is the level difference, negative when from is deeper, so both sides reach their shared
    * ancestor together; that ancestor gets no event.
    */
   public static void notifyPath(Element from, Element to, int depth) {
      if (from == to) {
         return;
      }

      int nextDepth = depth;
      Element pending = null;
      // The from side sends (-128, 0) before recursing, so its elements are notified from the
      // deepest upward.
      if (depth <= 0) {
         from.sendEvent(from, -128, 0);
         from = from.getParent();
         nextDepth = depth + 1;
      }

      // At depth 0 both sides climb one level in the same call.
      if (depth >= 0) {
         pending = to;
         to = to.getParent();
         nextDepth--;
      }

      notifyPath(from, to, nextDepth);
      // The to side sends (-128, 1) after the recursion returns, so its elements are notified from
      // the top downward. Example: depth -1 with from as a child of to notifies only from.
      if (pending != null) {
         pending.sendEvent(pending, -128, 1);
      }
   }

   /**
    * code is the unsigned byte, so bytes 128–191 fall to 2180 and 192–255 to 644. NUL, space, 29
    * and tab share 14; CR and LF give 30; digits give 1156; ASCII letters give 644; other
    * punctuation gives 2180.
    */
   public static int charFlags(byte ch) {
      int code = ch & 255;
      int flags;
      if (ch == 0) {
         flags = 14;
      } else if (ch != 32 && ch != 29 && ch != 9) {
         if (ch != 13 && ch != 10 && ch != 13) {
            if (ch == 31) {
               flags = 32;
            } else if (ch == 13) {
               flags = 30;
            } else if (code <= 47) {
               flags = 2180;
            } else if (code <= 57) {
               flags = 1156;
            } else if (code <= 64) {
               flags = 2180;
            } else if (code <= 90) {
               flags = 644;
            } else if (code <= 96) {
               flags = 2180;
            } else if (code <= 122) {
               flags = 644;
            } else if (code <= 191) {
               flags = 2180;
            } else if (code <= 255) {
               flags = 644;
            } else {
               flags = 2180;
            }
         } else {
            flags = 30;
         }
      } else {
         flags = 14;
      }

      return flags;
   }

   // CRC-32 over length bytes starting at offset.
   public static long crc32(byte[] data, int offset, int length) {
      // The standard reflected table for polynomial 0xEDB88320 is rebuilt on every call, which
      // costs 256 × 8 steps before any data is read.
      long[] table = new long[256];

      for(int index = 0; index < 256; ++index) {
         long entry = index;

         for(int bit = 0; bit < 8; ++bit) {
            if ((entry & 1L) != 0L) {
               entry = 0xedb88320L ^ entry >> 1;
            } else {
               entry >>= 1;
            }
         }

         table[index] = entry;
      }

      // The initial value and final XOR of all ones give the usual check value 0xCBF43926 for the
      // ASCII text 123456789.
      long crc = 4294967295L;

      for(int index = offset; index < length + offset; ++index) {
         // data[index] is sign-extended, but the & 255 after the XOR keeps only its low byte, so
         // bytes above 127 index the table correctly.
         crc = table[(int)(crc ^ data[index]) & 255] ^ crc >> 8;
      }

      return crc ^ 0xffffffffL;
   }
}
