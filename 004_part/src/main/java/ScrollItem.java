/*
 * Scrolls a fixed line of text leftwards across the item by 10 on each handleCanvas tick, wrapping
 * back to the right edge, and saves or restores that offset as its state.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

final class ScrollItem extends Item {
  private final TextRenderer font = Theme.getStyle(itemId, groupId, 1);
  private final String text;
  private int xoffset, textWidth, speed;

  public ScrollItem(DataInputStream dis) throws IOException {
    super(dis);
    text = dis.readUTF();
    xoffset = height >> 1;
    speed = 10;
    textWidth = font.stringWidth(text);
  }

  public final boolean isDragging() { return true; }
  public final boolean handleCanvas(Canvas canvas) {
    xoffset += speed;
    if (xoffset > textWidth + height) xoffset = 0;
    return true;
  }

  public final int paint(Graphics g, int ys) {
    /* Paint background */
    Theme.drawGradient(g, colorValue, x, y - ys, height, width);
    int ty = y - ys + (width - font.getHeight()) / 2;
    int clip_x = g.getClipX(), clip_y = g.getClipY(), clip_height = g.getClipHeight(), clip_width = g.getClipWidth();
    // The item's clip is applied inside the caller's clip, and the caller's clip is restored after
    // drawing, so the overflowing text stays within the item.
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
    // An offset beyond the wrap point restarts at 0, the right edge, instead of drawing the text
    // off the item.
    xoffset = x > textWidth + height ? 0 : x;
  }

  public final void write(DataOutputStream dos) throws IOException {
    dos.writeByte(8);
    super.write(dos);
    dos.writeUTF(text);
  }
}
