/*
 * Declares an image frame that can be decoded from byte ranges, extended with more data, attached
 * to another frame, and queried for size and state.
 */
import javax.microedition.lcdui.Image;

public interface Frame {
  public void append2(Frame f);
  public Image getImage();
  public Image getThumbnail();

  public boolean isReady();
  public void decode(byte[] input, int offset, int length);
  public void decodeMore(byte[] input, int offset, int length);

  public int getWidth();
  public int getHeight();
  public int getFrameWidth();
  public boolean isAnimated();
  public boolean isLoaded();
}
