/*
 * Scrolls one line of text across the item and, after a countdown of ticks, asks the reader to
 * send a title update. Replies read by readState replace or extend the text and restart the
 * countdown.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

final class MarqueeItem extends Item {
  private final TextRenderer font = Theme.getStyle(itemId, groupId, 1);
  private String text;
  private int xoffset, textWidth;
  private final int speed;
  private final short delay;
  private short frameCount;

  public MarqueeItem(DataInputStream dis) throws IOException {
    super(dis);
    text = dis.readUTF();
    // Text is drawn at x + height - xoffset, so this start places it halfway across the span that
    // the clip gives as height.
    xoffset = height >> 1;
    speed = 8;
    textWidth = font.stringWidth(text);
    byte b = dis.readByte();
    // A non-negative byte b waits b * 4 ticks, so 5 gives 20; a negative byte is kept as it is, so
    // a counter at 0 meets it on the next tick.
    if (b < 0) delay = (short)b;
    else delay = (short)(b * 1000 / 250);
    /* Unused byte */
    dis.readByte();
  }

  public final boolean isDragging() { return true; }
  public final boolean handleCanvas(Canvas canvas) {
    xoffset += speed;
    // At textWidth + height the text has just left the left edge; going back to 0 restarts it at
    // the right edge.
    if (xoffset > textWidth + height) xoffset = 0;
    if (++frameCount >= delay) {
      // The counter waits at -999 from before the send, so the reply's reset (readState) stands
      // even when it comes before the send returns; a refused send restarts it at 0.
      frameCount = -999;
      if (!reader.sendTitleUpdate(this)) frameCount = 0;
    }
    return true;
  }

  public final int paint(Graphics g, int ys) {
    /* Paint background */
    Theme.drawGradient(g, colorValue, x, y - ys, height, width);
    int ty = y - ys + (width - font.getHeight()) / 2;
    int clip_x = g.getClipX(), clip_y = g.getClipY(), clip_height = g.getClipHeight(), clip_width = g.getClipWidth();
    g.clipRect(x, y - ys, height, width);
    font.drawString(g, text, x - xoffset + height, ty, Graphics.LEFT | Graphics.TOP);
    g.setClip(clip_x, clip_y, clip_width, clip_height);
    return y + width;
  }

  public final Page createPointer(int keyCode, int gc) { return null; }
  public final boolean hasState() { return true; }
  public final Object getState() { return new Integer(xoffset); }
  public final void setState(Object o) {
    int x = ((Integer)o).intValue();
    xoffset = x > textWidth + height ? 0 : x;
  }

  public final void onRelease() { frameCount = -999; }

  public final void readState(DataInputStream dis) throws IOException {
    // Code 1 also recentres the text, 2 replaces it and keeps the offset, 3 and 4 append to it;
    // any code restarts the countdown.
    switch (dis.readByte()) {
      case 1:
        xoffset = height >> 1;
        /* falls through */
      case 2:
        text = dis.readUTF();
        textWidth = font.stringWidth(text);
        break;
      case 3:
      case 4:
        text = text + dis.readUTF();
        textWidth = font.stringWidth(text);
        break;
    }
    frameCount = 0;
  }

  public final void write(DataOutputStream dos) throws IOException {
    dos.writeByte(8);
    super.write(dos);
    dos.writeUTF(text);
  }
}
