/**
 * Static helpers over elements and byte strings. getGameView creates the game view in app.slots[2]
 * on first use. bytesToString turns each byte into one char from 0 to 255, and toUpperCaseBytes
 * changes only a–z. setValueAt writes the odd member of a pair in slots[0], beside
 * AppState.setPrimaryValue. clampIndex wraps out-of-range indexes when grid[5] is set and clamps
 * them otherwise. computeOffset gives 0, half or all of total minus size. randomInRange steps an
 * LCG seed in app.values[0]: 1 to 6 gives 1 plus seed bits 16–30 mod 6.
 */
public final class GameUtil {
   public static Element getGameView() {
      if ((Element)AppState.app.slots[2] == null) {
         Element app = AppState.app;
         Element view = new Element(4);
         app.slots[2] = view;
      }

      return (Element)AppState.app.slots[2];
   }

   public static String bytesToString(ByteString text) {
      char[] chars = new char[Dispatcher.arrayLength(text.data)];
      int index = 0;

      for(int length = Dispatcher.arrayLength(text.data); index < length; ++index) {
         chars[index] = (char)(text.data[index] & 255);
      }

      return new String(chars);
   }

   public static void toUpperCaseBytes(ByteString text) {
      byte[] bytes = text.data;
      int index = 0;

      for(int length = Dispatcher.arrayLength(bytes); index < length; ++index) {
         byte value = text.data[index];
         if (value >= 97 && value <= 122) {
            text.data[index] = (byte)(value - 32);
         }
      }

   }

   public static void setValueAt(Element element, int index, int value) {
      int[] slots = (int[])element.slots[0];
      int slotIndex = index;
      int[] target = slots;
      int position = slotIndex * 2 + 1;
      target[position] = value;
   }

   public static int clampIndex(int index, short[] grid) {
      short count = grid[0];
      if (index < 0) {
         index = grid[5] != 0 ? count - 1 : 0;
      } else if (index >= count) {
         index = grid[5] != 0 ? 0 : count - 1;
      }

      return index;
   }

   public static short[] copyShorts2(short[] source) {
      short[] copy = new short[2];
      copy[0] = source[0];
      copy[1] = source[1];
      return copy;
   }

   public static ByteString wrapByte(byte value) {
      byte[] bytes = new byte[2];
      bytes[0] = value;
      bytes[1] = 0;
      return new ByteString(bytes);
   }

   public static short computeOffset(byte align, short total, short size) {
      int offset = 0;
      if (align != 0) {
         offset = (short)(total - size);
         if (align == 1) {
            offset >>= 1;
         }
      }

      return (short)offset;
   }

   public static void ensureCapacity(Element element, int count) {
      int currentLength;
      if ((int[])element.slots[0] == null) {
         currentLength = 0;
      } else {
         int[] slots = (int[])element.slots[0];
         currentLength = slots.length;
      }

      int newLength = count * 2;
      if (currentLength > newLength) {
         newLength = currentLength;
      }

      element.resizeSlots(newLength);
      element.values[1] = newLength;
   }

   // Linear congruential generator; the seed lives in the app element's values[0].
   public static short randomInRange(short min, short max) {
      if (max == min) {
         return min;
      } else {
         int[] values = AppState.app.values;
         int seed = AppState.app.values[0] * 214013 + 2531011;
         values[0] = seed;
         return (short)(min + ((seed >> 16) & 32767) % (max - min + 1));
      }
   }
}
