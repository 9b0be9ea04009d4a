/*
 * Base for drawable widgets. It holds position, size, an int attribute array, a bit mask of
 * attributes set explicitly, and the Panel manager that receives repaints, invalidation, events
 * and removal. paint draws a background fill, an optional image that is tiled or centred, and
 * border rings, then clips and translates by the padding so subclasses draw their content inside.
 * setAttribute keeps the width and height in step with the border and padding sizes. applyStyle
 * copies style values only into attributes that were never set explicitly.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Widget {
   public static Class widgetClass = (new Widget()).getClass();
   public Image image;
   protected int posX;
   protected int posY;
   public int width;
   public int height;
   /**
    * Bit k is set once attribute k has been set through setAttribute; applyStyle skips those
    * attributes.
    */
   private long flags;
   public int[] attributes;
   public Panel manager;
   public boolean layoutDirty;
   private String tag;

   /**
    * initAttributes, including any subclass override, runs before flags is cleared, so default
    * values do not count as explicit.
    */
   public Widget() {
      this.initAttributes();
      this.flags = 0L;
      this.attributes[13] = 0;
   }

   public Widget(int width, int height) {
      this();
      this.width = width;
      this.height = height;
   }

   protected int attributeCount() {
      return 14;
   }

   /**
    * A value of -1 in attributes 3 and 4 means no fill and no border colour; paint checks for -1
    * before drawing either.
    */
   public void initAttributes() {
      this.attributes = new int[this.attributeCount()];
      this.setAttribute(3, -1);
      this.setAttribute(4, -1);
   }

   public final int getX() {
      return this.posX;
   }

   public final int getY() {
      return this.posY;
   }

   public Panel getManager() {
      return this.manager;
   }

   public final int getWidth() {
      return this.width;
   }

   public final int getHeight2() {
      return this.height;
   }

   public boolean handleEvent(TaggedCommand command) {
      return this.manager != null? this.manager.handleEvent(command):false;
   }

   public final void setManager(Panel manager) {
      this.manager = manager;
   }

   /**
    * Every style class this widget is an instance of contributes its [key, value] pairs. With a
    * null style, the border and padding are zeroed first so the size loses their extra pixels, and
    * then the attributes and flags are reset.
    */
   public void applyStyle(StyleMap style) {
      if(style != null) {
         StyleMap styles = style;
         int classCount = style.classes.size();

         for(int index = 0; index < classCount; ++index) {
            Class styleClass;
            if((styleClass = (Class)styles.classes.elementAt(index)).isAssignableFrom(this.getClass())) {
               Vector entries;
               int entryCount = (entries = (Vector)styles.values.elementAt(index)).size();

               for(int entryIndex = 0; entryIndex < entryCount; ++entryIndex) {
                  int[] entry = (int[])((int[])entries.elementAt(entryIndex));
                  int key = entry[0];
                  int value = entry[1];
                  int attribute = key;
                  // only attributes not set explicitly take the style value, which does not count as set
                  if((this.flags & (long)(1 << attribute)) == 0L) {
                     this.setAttribute(attribute, value);
                     // setAttribute marks the key as set, so the bit is cleared again so a style
                     // value can still be replaced by a later style.
                     this.flags &= (long)(~(1 << attribute));
                  }
               }
            }
         }
      } else {
         this.setAttribute(6, 0);
         this.setAttribute(8, 0);
         this.initAttributes();
         this.flags = 0L;
      }

      this.invalidate();
   }

   public void paint(Graphics graphics) {
      int border = this.attributes[6];
      if((this.image == null || this.attributes[7] == 1) && this.attributes[3] != -1) {
         graphics.setColor(this.attributes[3]);
         graphics.fillRoundRect(border, border, this.width - (border << 1), this.height - (border << 1), this.attributes[5], this.attributes[5]);
      }

      if(this.image != null) {
         switch(this.attributes[7]) {
         case 0:
            // tile the image over the widget
            int tileWidth = this.image.getWidth();
            int tileHeight = this.image.getHeight();
            if(tileWidth > 0 && tileHeight > 0) {
               // Rounds up to whole tiles; for example, a width of 100 with a 30 px tile gives 99
               // / 30 + 1 = 4 columns.
               int columns = (this.width - 1) / tileWidth + 1;
               int row = (this.height - 1) / tileHeight + 1;

               while(row-- > 0) {
                  for(int column = 0; column < columns; ++column) {
                     graphics.drawImage(this.image, border + tileWidth * column, border + tileHeight * row, 20);
                  }
               }
            }
            break;
         case 1:
            // Anchor 3 centres the image on the widget's midpoint.
            graphics.drawImage(this.image, this.width / 2, this.height / 2, 3);
         }
      }

      if(border > 0 && this.attributes[4] != -1) {
         graphics.setColor(this.attributes[4]);

         // One rounded rectangle per pixel of border width, each inset one more pixel with its arc
         // reduced to match.
         for(int ring = 0; ring < border; ++ring) {
            graphics.drawRoundRect(ring, ring, this.width - 1 - (ring << 1), this.height - 1 - (ring << 1), this.attributes[5] - (ring << 1), this.attributes[5] - (ring << 1));
         }
      }

      int padding = this.getPadding();
      if(padding > 0) {
         // Attribute 9 set to 1 skips the clip, but the origin still moves inside the padding.
         if(this.attributes[9] != 1) {
            graphics.clipRect(padding, padding, this.width - padding * 2, this.height - padding * 2);
         }

         graphics.translate(padding, padding);
      }

      graphics.setColor(this.attributes[2]);
   }

   /**
    * For example, a border of 1 and an inner padding of 2 give 3.
    */
   public final int getPadding() {
      return this.attributes[6] + this.attributes[8];
   }

   public Widget setAttribute(int key, int value) {
      // Padding applies on both sides, so changing 6 or 8 from 1 to 3 grows both width and height
      // by 4.
      if(key == 6 || key == 8) {
         int delta = 2 * (value - this.attributes[key]);
         this.width += delta;
         this.height += delta;
      }

      this.attributes[key] = value;
      this.flags |= (long)(1 << key);
      this.invalidate();
      return this;
   }

   public Widget setFont(int key, Font font) {
      return this.setAttribute(key, StyleMap.encodeFont(font));
   }

   /**
    * A widget with a pending layout asks its manager to repaint everything; otherwise only its own
    * rectangle is repainted.
    */
   public void repaint2() {
      if(this.manager != null) {
         if(this.layoutDirty) {
            this.manager.repaint2();
         } else {
            this.manager.repaintRegion(this.posX, this.posY, this.width, this.height);
         }
      }

   }

   /**
    * Notifies the manager only on the first change; validate clears the mark so later changes
    * notify again.
    */
   public final void invalidate() {
      if(!this.layoutDirty) {
         this.layoutDirty = true;
         if(this.manager != null) {
            this.manager.invalidate();
         }
      }

   }

   public void validate() {
      this.layoutDirty = false;
   }

   protected void onAttach() {
   }

   protected void onDetach() {
   }

   public final void setTag(String tag) {
      this.tag = tag;
   }

   public final String getTag() {
      return this.tag;
   }

   public final int getIndex() {
      return this.attributes[0];
   }

   /**
    * Removes this widget from its manager, if it has one.
    */
   public final void register() {
      if(null != this.manager) {
         this.manager.remove(this);
      }

   }
}
