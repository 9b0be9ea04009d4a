/*
 * An image item read from a data stream that holds a normal image, an optional focus image, an
 * optional link Page, and a horizontal strip of animation frames shown one slice at a time. Image
 * bytes arrive through decode, decodeMore or readExtra, or are copied from another Frame by
 * append2. handleCanvas advances the frame on a tick count and reports when a repaint is due;
 * paint draws the current frame and, when selected, a border or focus image plus a caption bubble.
 * write emits a type byte of 2 and then the fields in the order the constructor reads them.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class ImageItem2 extends Item implements Frame {
   private Image normalImage;
   private Image focusImage;
   private final TextRenderer font;
   private final int borderColor;
   private final boolean looping;
   private String caption;
   private int captionWidth;
   private int captionHeight;
   private int captionY;
   private final boolean autoCredit;
   private Page link;
   private final byte linkId;
   private final int frameCount;
   private final byte flags6;
   private final int captionColor;
   private byte frameDelay;
   private byte frameIndex;
   private byte frameTick;
   private byte remainingCycles;

   public ImageItem2(DataInputStream dis) throws IOException {
      super(dis);
      this.font = Theme.getStyle(super.itemId, super.groupId, 1);
      this.borderColor = Theme.getColor(super.itemId, super.groupId, 5);
      this.captionColor = Theme.getColor(super.itemId, super.groupId, 4);
      this.linkId = dis.readByte();
      this.link = new Page(dis);
      this.frameCount = dis.readByte();
      this.flags6 = dis.readByte();
      this.looping = (this.flags6 & 1) != 0;
      this.remainingCycles = dis.readByte();
      this.caption = dis.readUTF();
      // The stored delay is divided into steps of 250, each step being one handleCanvas call; e.g.
      // 1000 gives a frameDelay of 4, and write multiplies back, so 1100 returns as 1000.
      this.frameDelay = (byte)(dis.readInt() / 250);
      if ("".equals(this.caption)) {
         this.caption = null;
      } else {
         this.captionWidth = this.font.stringWidth(this.caption) + 4;
         this.captionHeight = this.font.getHeight() + 4;
         // Centers the caption on the item: it starts captionY pixels left of x, half the amount
         // it is wider than the item's extent held in height; e.g. caption 60 and extent 40 give
         // 10. The branches clamp it to start no further left than 0 and end no further right than
         // the canvas width.
         this.captionY = this.captionWidth - super.height >> 1;
         if (this.captionY > super.x) {
            this.captionY = super.x;
         } else if (super.x - this.captionY + this.captionWidth > Item.reader.canvas.width) {
            this.captionY = this.captionWidth - (Item.reader.canvas.width - super.x);
         }
      }

      // After applying the state byte, a link with page -1 is dropped, which also makes
      // isContainer false.
      this.link.setState(this.linkId);
      if (this.link.page == -1) {
         this.link = null;
      }

      this.frameIndex = dis.readByte();
      this.autoCredit = dis.readBoolean();
   }

   public final void append2(Frame frame) {
      this.normalImage = frame.getImage();
      this.focusImage = frame.getThumbnail();
   }

   public final void decode(byte[] bytes, int offset, int length) {
      this.normalImage = Image.createImage(bytes, offset, length);
   }

   public final void decodeMore(byte[] bytes, int offset, int length) {
      this.focusImage = Image.createImage(bytes, offset, length);
   }

   public final Image getImage() {
      return this.normalImage;
   }

   public final Image getThumbnail() {
      return this.focusImage;
   }

   public final boolean isAnimated() {
      return (this.flags6 & 2) != 0;
   }

   public final boolean isReady() {
      return this.normalImage != null && !this.isAnimated();
   }

   public final boolean isDragging() {
      return this.frameCount > 1;
   }

   public final boolean isLoaded() {
      return (this.flags6 & 4) == 0;
   }

   public final boolean handleCanvas(Canvas cv) {
      // Advances only while selected or looping with cycles left; every frameDelay calls it moves
      // one frame, wrapping modulo frameCount. Reaching the last frame uses up a cycle unless
      // remainingCycles is 127, which never counts down. E.g. 3 frames at index 1 step to 2, the
      // last, and cycles drop by one. A true result means a repaint is due.
      if ((super.selected || this.looping) && this.remainingCycles > 0) {
         ++this.frameTick;
         if (this.frameTick >= this.frameDelay) {
            this.frameIndex = (byte)((this.frameIndex + 1) % this.frameCount);
            if (this.frameIndex == this.frameCount - 1 && this.remainingCycles != 127) {
               --this.remainingCycles;
            }

            this.frameTick = 0;
            return true;
         }
      }

      return false;
   }

   public final int paint(Graphics g, int cam) {
      Theme.drawGradient(g, super.colorValue, super.x, super.y - cam, super.height, super.width);
      int cx = g.getClipWidth();
      int cy = g.getClipHeight();
      int clipX = g.getClipX();
      int clipY = g.getClipY();
      // Clips to the item so only one frame of the strip shows; the saved clip is restored
      // afterwards.
      g.clipRect(super.x, super.y - cam, super.height, super.width);
      if (this.normalImage != null) {
         if (super.selected) {
            if (this.focusImage != null) {
               g.drawImage(this.focusImage, super.x, super.y - cam, 20);
            } else {
               // Shifts the strip left by frameIndex item extents so the current frame lands in
               // the clip, then draws a two-pixel border.
               g.drawImage(this.normalImage, super.x - this.frameIndex * super.height, super.y - cam, 20);
               g.setColor(this.borderColor);
               g.drawRect(super.x, super.y - cam, super.height - 1, super.width - 1);
               g.drawRect(super.x + 1, super.y + 1 - cam, super.height - 3, super.width - 3);
            }
         } else if (this.looping) {
            g.drawImage(this.normalImage, super.x - this.frameIndex * super.height, super.y - cam, 20);
         } else {
            g.drawImage(this.normalImage, super.x, super.y - cam, 20);
         }
      }

      g.setClip(clipX, clipY, cx, cy);
      if (this.caption != null && super.selected) {
         int captionPlacement;
         // The caption sits two pixels above the item, or at y 2 when that would go above the top.
         if ((captionPlacement = super.y - this.captionHeight - 2) < 0) {
            captionPlacement = 2;
         }

         g.setClip(super.x - this.captionY, captionPlacement - cam, this.captionWidth, this.captionHeight);
         Theme.drawGradient(g, super.colorValue, super.x - this.captionY, captionPlacement - cam, this.captionWidth, this.captionHeight);
         g.setColor(this.captionColor);
         g.drawRect(super.x - this.captionY, captionPlacement - cam, this.captionWidth - 1, this.captionHeight - 1);
         this.font.drawString(g, this.caption, super.x - this.captionY + 2, captionPlacement + 3 - cam, 20);
         g.setClip(clipX, clipY, cx, cy);
      }

      return super.y + super.width;
   }

   public final Page createPointer(int action, int previousPage) {
      // Fire returns the link only when selected; other actions return it when it matches the
      // previous page's kind. Either way the link goes to Item.releaseList first.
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

   public final void setOverlay(Page overlay) {
      // Adds credit=0 only when autoCredit is set and the overlay is a different Page carrying
      // this item's link state.
      if (this.autoCredit && overlay.hasState(this.linkId) && this.link != overlay) {
         overlay.appendParams("credit=0");
      }

   }

   public final boolean isContainer() {
      return this.link != null;
   }

   public final Page getOverlay() {
      return this.link;
   }

   public final void write(DataOutputStream dos) throws IOException {
      dos.writeByte(2);
      super.write(dos);
      if (this.link != null) {
         dos.writeByte(this.linkId);
         this.link.writeFull(dos);
      } else {
         // Without a link, a -1 byte and a -1 int are written where the link id and link data go.
         dos.writeByte(-1);
         dos.writeInt(-1);
      }

      dos.writeByte(this.frameCount);
      dos.writeByte(this.flags6);
      dos.writeByte(this.remainingCycles);
      dos.writeUTF(this.caption == null ? "" : this.caption);
      dos.writeInt(this.frameDelay * 250);
      dos.writeByte(this.frameIndex);
      // autoCredit is always written as false, so an item read back never adds credit=0.
      dos.writeBoolean(false);
      // The cache key joins itemId, height and width as decimal text; e.g. 7, 40 and 30 give
      // 74030.
      Item.reader.writeCachedPage(dos, new StringBuffer().append("").append(super.itemId).append(super.height).append(super.width).toString());
   }

   public final void readExtra(DataInputStream dataInput) throws IOException {
      // Two lengths come first, then the normal and focus image bytes; a length of zero or less
      // skips that image and keeps the current one.
      int length1 = dataInput.readInt();
      int length2 = dataInput.readInt();
      byte[] buffer;
      if (length1 > 0) {
         buffer = new byte[length1];
         dataInput.readFully(buffer, 0, length1);
         this.decode(buffer, 0, length1);
      }

      if (length2 > 0) {
         buffer = new byte[length2];
         dataInput.readFully(buffer, 0, length2);
         this.decodeMore(buffer, 0, length2);
      }

   }
}
