import javax.microedition.lcdui.Graphics;

/**
 * The engine's entry points: byte strings, the display model's config {width, height, depth},
 * the current element, and the renderer that draws the model's screen.
 */
public final class Dispatcher {
   private static Dispatcher instance;

   // Each char's low 8 bits, then a NUL; GameUtil.bytesToString reads it back.
   public static ByteString stringToBytes(String text) {
      byte[] bytes = new byte[text.length() + 1];

      for(int index = 0; index < text.length(); ++index) {
         bytes[index] = (byte)text.charAt(index);
      }

      return new ByteString(bytes);
   }

   // The length up to the first NUL.
   public static int arrayLength(byte[] bytes) {
      int length = 0;
      while(length < bytes.length && bytes[length] != 0) {
         ++length;
      }

      return length;
   }

   public static int[] buildConfig(int width, int height, int depth) {
      return new int[] {width, height, depth};
   }

   public static int[] copyConfig(int[] config) {
      int[] copy = new int[config.length];
      System.arraycopy(config, 0, copy, 0, config.length);
      return copy;
   }

   /**
    * The element the application shows (its slots[1]): the game state, which takes the keys and
    * is ticked every frame. Null before the application starts.
    */
   public static Element currentElement() {
      return AppState.app == null ? null : (Element)AppState.app.slots[1];
   }

   public static Dispatcher getInstance() {
      if (instance == null) {
         instance = new Dispatcher();
      }

      return instance;
   }

   /**
    * Draws the model's screen into its Graphics (refs[7]) inside the model's clip: the background,
    * over which the game's own elements, which are not part of this code, would draw.
    */
   public void render(Element model) {
      Graphics graphics = (Graphics)model.refs[7];
      graphics.setClip(model.clipX, model.clipY, model.clipWidth, model.clipHeight);
      graphics.setColor(0);
      graphics.fillRect(model.clipX, model.clipY, model.clipWidth, model.clipHeight);
   }
}
