/*
 * A text item read from a stream. The constructor wraps the text to height minus 2, chooses x and
 * y offsets from the alignment flags, and keeps an optional link Page. paint fills the background,
 * switching to the selected font and color when selected. write stores the wrapped lines rejoined
 * by newlines.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TextPanel extends Item {
   private final Vector lines;
   private final TextRenderer font = Theme.getStyle(super.itemId, super.groupId, 2);
   private final TextRenderer selectedFont;
   private final int selectedColor;
   private final short textX;
   private final short textY;
   private Page link;

   public TextPanel(DataInputStream dis) throws IOException {
      super(dis);
      this.selectedFont = Theme.getStyle(super.itemId, super.groupId, 1);
      this.selectedColor = Theme.findIndex(super.itemId, super.groupId, 5);
      String txt = dis.readUTF();
      this.lines = this.font.wrapText(txt, super.height - 2);
      byte readState = dis.readByte();
      this.link = new Page(dis);
      this.link.setState(readState);
      if (this.link.page == -1) {
         this.link = null;
      }

      super.selected = false;
      this.font.stringWidth(txt);
      int textCeiling = this.font.getTextHeight(this.lines) - 2;

      // Bit 1 centers and bit 8 right-aligns, with the x offset at the middle or 2 pixels from the
      // far edge to match the anchor paint adds; any other value, including both bits, gives left
      // at 2.
      switch(super.flags & 13) {
      case 1:
         this.textX = (short)(super.height >> 1);
         break;
      case 8:
         this.textX = (short)(super.height - 2);
         break;
      default:
         this.textX = 2;
      }

      // Bit 2 centers the block vertically and bit 32 puts it at the bottom, never less than 2
      // pixels down; e.g. width 40 and text height 22 give a ceiling of 20 and a centered offset
      // of 10.
      switch(super.flags & 50) {
      case 2:
         this.textY = (short)Math.max(2, super.width - textCeiling >> 1);
         break;
      case 32:
         this.textY = (short)Math.max(2, super.width - textCeiling);
         break;
      default:
         this.textY = 2;
      }

   }

   public final int paint(Graphics g, int cameraY) {
      Theme.drawGradient(g, super.colorValue, super.x, super.y - cameraY, super.height, super.width);
      TextRenderer usedFont = super.selected ? this.selectedFont : this.font;
      if (super.selected) {
         Theme.drawGradient(g, this.selectedColor, super.x, super.y - cameraY, super.height, super.width);
      }

      // The anchor is TOP with the same horizontal bits as the offsets above, and the clip's
      // bottom edge is passed as a limit.
      usedFont.drawLines(g, this.lines, super.x + this.textX, super.y + this.textY - cameraY, g.getClipY() + g.getClipHeight(), 16 | super.flags & 13);
      return super.y + super.width;
   }

   public final boolean isContainer() {
      return this.link != null;
   }

   public final Page createPointer(int action, int previousPage) {
      if (action == Item.KEY_FIRE) {
         Item.releaseList(this.link);
         return super.selected ? this.link : null;
      } else if (this.link != null && this.link.matchesKind(previousPage)) {
         Item.releaseList(this.link);
         return this.link;
      } else {
         return null;
      }
   }

   public final Page getOverlay() {
      return this.link;
   }

   public final void write(DataOutputStream dos) throws IOException {
      dos.writeByte(3);
      super.write(dos);
      StringBuffer buf = new StringBuffer();

      // Rejoining with newlines stores the wrapped text, which the constructor wraps again when it
      // is read back.
      for(int i = 0; i < this.lines.size(); ++i) {
         buf.append(this.lines.elementAt(i)).append('\n');
      }

      dos.writeUTF(buf.toString());
      if (this.link != null) {
         dos.writeByte(this.link.getState());
         this.link.writeFull(dos);
      } else {
         dos.writeByte(-1);
         dos.writeInt(-1);
      }

   }
}
