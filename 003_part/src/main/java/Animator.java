/**
 * An abstract element (type 26) that subclasses size through setSize. It keeps a target element
 * with an offset, a frame counter, a dirty byte and twelve coordinates. state 0 means looping and
 * 1 means not looping. Changing the target, or actually changing the looping mode, restarts frame
 * at 0. copyState takes the target, offset and looping mode from another element.
 */
public abstract class Animator extends Element {
   public int[] coords = new int[12];
   public Element target;
   public int offset;
   public byte state;
   public byte frame;
   public byte dirty;

   public Animator() {
      super(26);
   }

   public abstract void setSize(int width, int height);

   public final void setTarget(Element target, int offset) {
      this.target = target;
      this.offset = offset;
      this.frame = 0;
      this.dirty = 0;
   }

   public final void setLooping(boolean looping) {
      if (looping != (this.state == 0)) {
         this.state = (byte)(looping ? 0 : 1);
         this.frame = 0;
      }

   }

   public void copyState(Element source) {
      this.target = (Element)source.getChild((byte)-1, true, false);
      this.offset = source.getOffset();
      this.setLooping(source.isLooping());
   }
}
