/*
 * Holds a first frame plus frames added later, decodes image data into the current frame and then
 * attaches it to every other held frame through append2.
 */
import java.util.Vector;

final class FrameLoader {
  private final Vector frames;
  private Frame current;
  private int index;
  private boolean loading = true;

  public FrameLoader(GenericReader r, Frame f) {
    current = f;
    final int INITIAL_CAPACITY = 3;
    frames = new Vector(INITIAL_CAPACITY);
    frames.addElement(f);
  }

  public final void clear() { frames.removeAllElements(); }
  public final boolean isLoading() { return loading; }

  /**
   * After clear, the first frame added becomes current.
   */
  public final void addFrame(Frame frame) {
    if (current.isReady()) frame.append2(current);
    if (frames.isEmpty()) current = frame;
    frames.addElement(frame);
  }

  /**
   * Returns 0 on success, 2 when memory runs out and 1 on any other failure; loading turns false
   * only on success, while the load index is stored either way.
   */
  public final int load(byte[] whole, byte[] delta, int loadIndex) {
    int rval = 0;
    index = loadIndex;
    try {
      current.decode(whole, 0, whole.length);
      if (delta != null && delta.length > 0) current.decodeMore(delta, 0, delta.length);
      for (int t = 1; t < frames.size(); t++) {
        Frame f = (Frame)frames.elementAt(t);
        f.append2(current);
      }
      loading = false;
    } catch (OutOfMemoryError oom) {
      rval = 2;
    } catch (Throwable t) {
      rval = 1;
    }
    return rval;
  }

  public final Frame getCurrent() { return current; }
  public final boolean isCurrentReady() { return current.isReady(); }

  /**
   * Matches any Frame, not a FrameLoader, whose frame width, height and width all equal the
   * current frame's.
   */
  public final boolean equals(Object o) {
    if (!(o instanceof Frame)) return false;
    Frame frame = (Frame)o;
    if (frame.getFrameWidth() != current.getFrameWidth() || frame.getHeight() != current.getHeight() || frame.getWidth() != current.getWidth()) return false;
    else return true;
  }

  public final int getLoadIndex() { return index; }
  public final int getCurrentWidth() { return current.getFrameWidth(); }
  public final int getCurrentHeight() { return current.getWidth(); }
}
