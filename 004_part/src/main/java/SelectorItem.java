/*
 * Shows a row of options between left and right arrows and holds, for each option, a Page read
 * from the stream. Style 0 shows only the selected option, centred; any other style lays options
 * out as tabs starting from the selected one, square in style 1 and rounded otherwise. Taps on an
 * arrow zone and left or right keys return the Page stored for the previous or next option,
 * wrapping at either end, while selectedIndex itself is never changed here. write emits the fields
 * in the order the constructor reads them.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

final class SelectorItem extends Item {
  private final TextRenderer selectedFont = Theme.getStyle(itemId, groupId, 1);
  private final TextRenderer font = Theme.getStyle(itemId, groupId, 2);
  private final int borderColor = Theme.getColor(itemId, groupId, 4);
  private final int selectionColor = Theme.findIndex(itemId, groupId, 5);
  private final int arrowColor = Theme.getColor(itemId, groupId, 6);
  private final String[] options;
  private final Page[] items;
  private byte selectedIndex;
  private final byte style;
  private final int padding;

  public SelectorItem(DataInputStream dis) throws IOException {
    super(dis);
    // Width of each arrow zone: a width of 20 gives 12.
    padding = width / 2 + 2;
    byte count = dis.readByte();
    options = new String[count];
    items = new Page[count];
    for (int t = 0; t < count; t++) {
      options[t] = dis.readUTF();
      items[t] = new Page(dis);
    }
    selectedIndex = dis.readByte();
    style = dis.readByte();
  }

  private byte nextIndex(byte index) {
    index++;
    if (index >= options.length) index = 0;
    return index;
  }
  private byte previousIndex(byte index) {
    index--;
    if (index < 0) index = (byte)(options.length - 1);
    return index;
  }

  public final int paint(Graphics g, int ys) {
    int selectedLeft = 0, selectedRight = 0;
    /* Paint background */
    int top = y - ys;
    Theme.drawGradient(g, colorValue, x, y - ys, height, width);

    int cx = x + padding;
    int cy = top + width / 2;

    switch (style) {
      case 0: {
        /* Only the selected option, centred */
        String str = options[selectedIndex];
        selectedFont.drawString(g, str, x + ((height >> 1) - (selectedFont.stringWidth(str) >> 1)), top + ((width >> 1) - (selectedFont.getHeight() >> 1)), Graphics.TOP | Graphics.LEFT);
        break;
      }
      case 1:
      default: {
        /* Cycle through options */
        int t = selectedIndex, cur = cx;
        // Tries each option once, from the selected one around to the one before it, and stops at
        // the first that would cross into the right arrow zone; the estimate of 8 plus text width
        // equals what paintOption returns.
        for (int k = 0, w, option_count = options.length; k < option_count; k++) {
          String str = options[t];
          boolean selected = t == selectedIndex;
          w = 6 + 2 + font.stringWidth(str);
          if (cur + w > x + height - padding) break;
          if (selected) selectedLeft = cur;
          cur += paintOption(g, str, selected, cur, top + 1);
          if (selected) selectedRight = cur;
          if (t == option_count - 1) t = -1;
          t++;
        }
        break;
      }
    }

    /* Paint arrows */
    g.setColor(arrowColor);
    for (int k = 0; k < padding - 4; k++) {
      g.drawLine(x + k + 2, cy - k, x + k + 2, cy + k);
      g.drawLine(x + height - 2 - k, cy - k, x + height - 2 - k, cy + k);
    }

    /* A border color of 1 means no border */
    if (borderColor != 1) {
      g.setColor(borderColor);
      // The bottom line skips the span from selectedLeft to selectedRight, leaving the selected
      // tab open below; if no tab was drawn both are 0 and the line runs the full width.
      g.drawLine(0, top + width - 1, selectedLeft, top + width - 1);
      g.drawLine(selectedRight, top + width - 1, height, top + width - 1);
    }
    return y + width;
  }

  /**
   * Draws one option at cx and returns its width, text width plus 8; the selected one gets a
   * filled tab with left, top and right borders, and with rounded top corners three steps deep in
   * styles other than 1.
   */
  private int paintOption(Graphics g, String str, boolean selected, int cx, int ys) {
    int h = width - 2;
    TextRenderer fnt;
    if (selected) fnt = selectedFont;
    else fnt = font;
    int w = fnt.stringWidth(str);
    switch (style) {
      case 1:
        if (selected) {
          Theme.drawGradient(g, selectionColor, cx, ys + 1, w + 2 + 6, h);
          g.setColor(borderColor);
          g.drawLine(cx, ys + 1, cx, ys + h);
          g.drawLine(cx, ys, cx + 6 + w + 2, ys);
          g.drawLine(cx + 6 + w + 2, ys + 1, cx + 6 + w + 2, ys + h);
        }
        break;
      default:
        if (selected) {
          Theme.drawGradient(g, selectionColor, cx, ys + 3 + 1, w + 2 + 6, h - 3);
          Theme.drawGradient(g, selectionColor, cx + 3, ys, w + 2, 4);
          g.setColor(borderColor);
          g.drawLine(cx, ys + 3 + 1, cx, ys + h);
          g.drawLine(cx + 3, ys, cx + 3 + w + 2, ys);
          g.drawLine(cx + 6 + w + 2, ys + 3 + 1, cx + 8 + w, ys + h);
          /* Rounded top corners */
          for (int k = 0; k < 3; k++) {
            Theme.drawGradient(g, selectionColor, cx + k, ys + 3 - k, ((3 - k + 1) << 1) + w, 1);
            g.setColor(borderColor);
            g.drawLine(cx + k, ys + 3 - k, cx + k, ys + 3 - k);
            g.drawLine(cx + 3 + (3 - k) + w + 2, ys + 3 - k, cx + 3 + (3 - k) + w + 2, ys + 3 - k);
          }
        }
        break;
    }
    fnt.drawString(g, str, cx + 3 + 1, ys + 3, Graphics.TOP | Graphics.LEFT);
    return w + 8;
  }

  public final Page pointerEvent(int cx, int cy) {
    // Only taps strictly between the top and bottom edges count, and taps between the two arrow
    // zones return null.
    if (cy <= y || cy >= y + width) return null;
    if (cx < x + padding + 2) return items[previousIndex(selectedIndex)];
    else if (cx > x + height - 2 - padding) return items[nextIndex(selectedIndex)];
    else return null;
  }
  public final Page createPointer(int keyCode, int gc) {
    if (keyCode == KEY_LEFT) return items[previousIndex(selectedIndex)];
    else if (keyCode == KEY_RIGHT) return items[nextIndex(selectedIndex)];
    else return null;
  }

  public final void write(DataOutputStream dos) throws IOException {
    dos.writeByte(1);
    super.write(dos);
    dos.writeByte(options.length);
    for (int k = 0; k < options.length; k++) {
      dos.writeUTF(options[k]);
      items[k].writeFull(dos);
    }
    dos.writeByte(selectedIndex);
    dos.writeByte(style);
  }
}
