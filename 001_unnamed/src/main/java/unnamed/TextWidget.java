/*
 * A text field widget that keeps its text in a buffer and sizes itself from its font and line
 * count. It draws the text with a platform Font, or with a bitmap layout from
 * SatelliteData.imageCache when attribute 9 is 1. A single-line field is cut to what fits and ends
 * in "..."; with more lines the text is wrapped at the field width or at control characters. Keys
 * either move focus through the Panel manager by steps held in attributes or open
 * MainController2.showTextInput with the current text. reset and finish switch between highlighted
 * and normal border and fill styling.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextWidget extends Widget implements Navigator {
   public static Class textWidgetClass = (new TextWidget()).getClass();
   private StringBuffer text;
   /**
    * Index of the last character visited by the single-line fit measure in paint.
    */
   private int lastFit;
   private Font font;
   /**
    * Field width plus 8. setAttribute resets width to this value on every call.
    */
   private int maxWidth;
   private int lineCount;
   private boolean highlighted;
   private ImageRow textBlock;
   private BitmapFont textLayouter;
   /**
    * Attribute 6 as it was right after initAttributes; finish restores it.
    */
   private int basePadding;
   private int charLimit;

   public TextWidget() {}

   public TextWidget(int fieldWidth, int charLimit) {
      this(fieldWidth, 1, charLimit);
   }

   /**
    * For example, a fieldWidth of 100 gives maxWidth 108.
    */
   public TextWidget(int fieldWidth, int lines, int charLimit) {
      this.maxWidth = fieldWidth + 8;
      this.text = new StringBuffer();
      this.lineCount = lines;
      this.charLimit = charLimit;
   }

   public final void initAttributes() {
      // The chain works because setAttribute returns this. Attributes 9 and 14 are left at 0, so
      // drawing uses the Font and applies no mask until they are set. Background colours 22 and 23
      // both start at 16777215.
      super.initAttributes();
      ((TextWidget)this.setAttribute(15, StyleMap.encodeFont(Font.getDefaultFont())).setAttribute(10, 0).setAttribute(11, 0).setAttribute(12, 8).setAttribute(6, 1).setAttribute(4, 0).setAttribute(8, 2).setAttribute(16, 500).setAttribute(17, 10).setAttribute(21, -1).setAttribute(19, -1).setAttribute(20, 2).setAttribute(25, 1).setAttribute(26, 1).setAttribute(24, 0).setAttribute(2, 0).setAttribute(22, 16777215).setAttribute(23, 16777215)).highlighted = false;
      this.basePadding = this.attributes[6];
   }

   public final String getText() {
      return this.text.toString().trim();
   }

   /**
    * Extends the base 14 slots with indices 14–28: the mask character, font, input setting and
    * focus steps used here.
    */
   protected final int attributeCount() {
      return 29;
   }

   /**
    * For example, with a font height of 12, 3 lines and padding 3 (border 1 plus inner 2), the
    * height is 12 × 3 + 6 = 42.
    */
   public final void validate() {
      int lineHeight = this.font.getHeight();
      if(this.attributes[9] == 1) {
         this.textLayouter = SatelliteData.imageCache.get(this.attributes[10], this.attributes[11], this.attributes[12], this.attributes[2]);
         this.textBlock = this.textLayouter.layoutText(" ");
         ImageRow block;
         lineHeight = (block = this.textBlock).totalHeight;
      }

      this.height = lineHeight * this.lineCount + (this.getPadding() << 1);
   }

   public final void paint(Graphics graphics) {
      Font previousFont = graphics.getFont();
      int previousColor = graphics.getColor();
      if(this.highlighted) {
         graphics.setColor(this.attributes[22]);
      } else {
         graphics.setColor(this.attributes[23]);
      }

      graphics.fillRect(0, 0, this.width, this.height);
      // The base paint draws the border, translates by the padding and sets the colour from
      // attribute 2, so the text below is drawn inside the padding.
      super.paint(graphics);
      // The width of 'W' is held back from the wrap limit as a margin of one wide character.
      int charWidth = this.font.charWidth('W');
      int lineHeight = this.font.getHeight();
      // Only the first 175 characters are measured or drawn.
      String visible = this.text.toString().substring(0, this.text.length() < 175?this.text.length():175);
      char[] chars = visible.toCharArray();
      if(this.attributes[9] == 1) {
         this.textLayouter = SatelliteData.imageCache.get(this.attributes[10], this.attributes[11], this.attributes[12], this.attributes[2]);
         this.textBlock = this.textLayouter.layoutText(" ");
         ImageRow block;
         charWidth = (block = this.textBlock).maxWidth;
         ImageRow lineBlock;
         lineHeight = (lineBlock = this.textBlock).totalHeight;
      }

      if(this.lineCount == 1) {
         char[] line = chars;
         Graphics target = graphics;
         if(this.text.length() > 0) {
            // The loop stops once the space runs out, and the character that used up the last of
            // it is still counted in lastFit.
            int remaining = this.maxWidth - 4;

            // find the last character that still fits
            for(int index = 0; index < line.length && remaining > 0; ++index) {
               if(this.attributes[9] == 1) {
                  ImageRow glyph;
                  remaining -= (glyph = this.textLayouter.layoutText(new String(line, index, 1))).maxWidth;
               } else {
                  remaining -= this.font.charWidth(this.text.charAt(index));
               }

               this.lastFit = index;
            }

            String shown = new String(line, 0, this.lastFit + 1);
            if(line.length > this.lastFit + 1) {
               // Keeps the first lastFit + 1 − 3 characters and adds "...". For example, if 12
               // characters fit in a 20-character text, 9 are shown before the dots.
               shown = (new StringBuffer()).append(shown.substring(0, this.lastFit + 1 - 3)).append("...").toString();
            }

            // mask every character with the configured one
            if(this.attributes[14] != 0) {
               for(int index = 0; index < line.length; ++index) {
                  line[index] = (char)this.attributes[14];
               }

               shown = new String(line, 0, this.lastFit + 1);
               if(line.length > this.lastFit + 1) {
                  shown = (new StringBuffer()).append(shown.substring(0, this.lastFit + 1 - 3)).append("...").toString();
               }
            }

            if(this.attributes[9] == 1) {
               this.textBlock = this.textLayouter.layoutText(shown);
               this.textBlock.draw(0, 1, target);
            } else {
               target.setFont(this.font);
               // Anchor 20 places the string's top-left at the padding origin.
               target.drawString(shown, 0, 0, 20);
            }
         }
      } else {
         this.drawLines(graphics, chars, charWidth, lineHeight);
      }

      graphics.setFont(previousFont);
      graphics.setColor(previousColor);
   }

   /**
    * Greedy line split: each line grows one character at a time until it reaches maxWidth less the
    * 'W' margin and both paddings, or until a character at or below '\n' appears. That character
    * is kept at the end of the line. At most 100 lines are stored.
    */
   private void drawLines(Graphics graphics, char[] chars, int charWidth, int lineHeight) {
      String[] lines = new String[100];
      int lineTotal = 0;
      int start = 0;
      int end = 0;
      int lastLine = 0;
      if(this.text.length() > 0) {
         graphics.setFont(this.font);
         boolean reachedEnd = false;
         boolean wrapped = false;

         // split the text into lines that fit the field width
         for(int line = 0; line < lines.length; ++line) {
            if(line != 0 && start < 0) {
               lastLine = line;
               if(line >= this.lineCount) {
                  int measured;
                  if(this.attributes[9] == 1) {
                     ImageRow block;
                     measured = (block = this.textLayouter.layoutText(new String(chars, start, 0 - start - 1))).maxWidth;
                  } else {
                     measured = this.font.charsWidth(chars, start, 0 - start - 1);
                  }

                  if(this.maxWidth - charWidth - (this.getPadding() << 1) <= measured) {
                     ++lastLine;
                  }
               }
            }

            if(start >= chars.length) {
               break;
            }

            wrapped = false;

            for(int index = start; index < chars.length; ++index) {
               int measured;
               if(this.attributes[9] == 1) {
                  ImageRow block;
                  measured = (block = this.textLayouter.layoutText(new String(chars, start, index - start + 1))).maxWidth;
               } else {
                  measured = this.font.charsWidth(chars, start, index - start + 1);
               }

               if(this.maxWidth - charWidth - (this.getPadding() << 1) <= measured || chars[index] <= '\n') {
                  end = index;
                  reachedEnd = false;
                  wrapped = true;
                  break;
               }

               end = index;
               reachedEnd = true;
            }

            // end is inclusive, so the character that caused the break stays on this line and the
            // next line starts after it.
            lines[lineTotal++] = new String(chars, start, end - start + 1);
            // reachedEnd means the text ran out without a break, so the line just stored is the
            // last one.
            if(reachedEnd) {
               break;
            }

            start = end + 1;
         }

         if(0 == chars.length && lastLine >= this.lineCount) {
            lastLine = lineTotal - 1;
         }

         // Index of the first stored line to show; while lastLine is below lineCount it is 0.
         int first = lastLine >= this.lineCount?lastLine - this.lineCount + 1:0;

         for(int row = 0; row < this.lineCount; ++row) {
            ImageRow block;
            // When there are more lines than rows, the last visible row has its final three
            // characters replaced by "..." if it reaches the width limit.
            if(row + 1 == this.lineCount && lineTotal > this.lineCount && (this.attributes[9] == 1?(block = this.textLayouter.layoutText(lines[first + row])).maxWidth:this.font.stringWidth(lines[first + row])) >= this.maxWidth - charWidth - (this.getPadding() << 1)) {
               lines[first + row] = (new StringBuffer()).append(lines[first + row].substring(0, lines[first + row].length() - 3)).append("...").toString();
            }

            // Stops early when the text wraps into fewer lines than the field has rows.
            if(first + row >= lineTotal) {
               return;
            }

            if(this.attributes[9] == 1) {
               this.textBlock = this.textLayouter.layoutText(lines[first + row]);
               this.textBlock.draw(0, row * lineHeight + 1, graphics);
            } else {
               graphics.drawString(lines[first + row], 0, row * lineHeight, 20);
            }
         }
      }
   }

   public final void setText(String value) {
      this.text = new StringBuffer(value);
   }

   /**
    * Characters accepted by SatelliteData.isAllowedChar go straight to the input screen. Otherwise
    * action 1 or 6 moves focus back or forward by attribute 25 or 26 when it is non-zero. Action 2
    * or 5 moves by attribute 27 or 28 only when attribute 24 is 1 and the step is positive. Action
    * 8 opens the input screen, and every other action does nothing.
    */
   public final void setSelection(int keyCode) {
      if(!SatelliteData.isAllowedChar(keyCode)) {
         switch(manager.getCanvas().getGameAction(keyCode)) {
         case 1:
            if(0 != this.attributes[25]) {
               manager.moveFocus(-this.attributes[25]);
            }
            return;
         case 2:
            if(1 == this.attributes[24] && 0 < this.attributes[27]) {
               manager.moveFocus(-this.attributes[27]);
            }
            return;
         case 5:
            if(1 == this.attributes[24] && 0 < this.attributes[28]) {
               manager.moveFocus(this.attributes[28]);
            }
            return;
         case 6:
            if(0 != this.attributes[26]) {
               manager.moveFocus(this.attributes[26]);
            }
            return;
         case 8:
            break;
         default:
            return;
         }
      }

      // Passes the trimmed text, attribute 17 (10 after init) and charLimit to the input screen.
      MainController2.showTextInput(this, "", this.getText(), this.attributes[17], this.charLimit);
   }

   public final void setMode(int value) {
   }

   public final void setScroll(int value) {
   }

   /**
    * The border width takes attribute 20 (default 2), which adds twice the change to the height,
    * so going from 1 to 2 adds 2 px. Width ends at maxWidth, because the last setAttribute call
    * resets it. A border colour of -1 from attribute 19 draws no ring.
    */
   public final void reset() {
      this.highlighted = true;
      this.width = this.maxWidth;
      this.setAttribute(6, this.attributes[20]);
      this.setAttribute(4, this.attributes[19]);
   }

   /**
    * Undoes reset: the border width goes back to basePadding, so the height shrinks by the same
    * amount, and the border colour comes from attribute 21.
    */
   public final void finish() {
      this.highlighted = false;
      this.setAttribute(6, this.basePadding);
      this.setAttribute(4, this.attributes[21]);
   }

   public final Widget setAttribute(int key, int value) {
      this.width = this.maxWidth;
      // Changing the font swaps one line's height for the new one, taken from either the bitmap
      // layout or the Font depending on attribute 9. validate later recomputes the height for all
      // lines.
      if(key == 15) {
         this.textLayouter = SatelliteData.imageCache.get(this.attributes[10], this.attributes[11], this.attributes[12], this.attributes[2]);
         if(this.font != null) {
            if(this.attributes[9] == 1) {
               ImageRow space;
               this.height -= (space = this.textLayouter.layoutText(" ")).totalHeight;
            } else {
               this.height -= this.font.getHeight();
            }
         }

         this.font = StyleMap.decodeFont(value);
         if(this.attributes[9] == 1) {
            ImageRow space;
            this.height += (space = this.textLayouter.layoutText(" ")).totalHeight;
         } else {
            this.height += this.font.getHeight();
         }

         this.invalidate();
      } else if(key == 18) {
         this.invalidate();
      } else if(key == 17 && this.font != null && this.attributes[18] == 0) {
         this.invalidate();
      }

      return super.setAttribute(key, value);
   }

   public final String getLabel() {
      return this.getText();
   }

   public final void setLabel(String label) {
      this.setText(label);
   }
}
