/*
 * Reads a menu definition from a DataInputStream and shows it in one of two ways: as a wrapping
 * strip of image cells with the focused item's label in a highlighted box (style 0), or as a
 * scrollable, numbered text list in a framed box at the bottom of the area. The constructor fills
 * the parallel labels and options arrays and, for style 0, may decode the cell strip. layoutAt
 * must then run to take fonts and colours from Theme and size the geometry, and prepare must run
 * after it to set the focus and the list box size. Only then should paint, the move methods or
 * handlePointer be used. Key and pointer input change focusIndex and scrollOffset, which the next
 * paint reads; save writes the layout that the constructor and load read back.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollMenu implements Frame {
	/**
	 * 0 selects the image-strip display; any other value selects the text list, and only 0 carries
	 * the extra stream fields and image data.
	 */
	private final byte style;

	/**
	 * 选项标签。
	 */
	private String[] labels;
	/**
	 * Parallel to labels: the same index gives the Page for that label. Slot 0 has no Page, and
	 * slot 1 holds the locally built BACK page when the constructor adds one.
	 */
	private Page[] options;
	/**
	 * First labels index shown by the text list: 1 while slot 0 has no label, 0 once
	 * setSelectLabel has filled it and prepare has run.
	 */
	private byte startIndex;
	
	/**
	 * 当前选择项。
	 */
	private int focusIndex;
	/**
	 * Rows scrolled past startIndex in the text list; scrollUp stops it at 0 and scrollDown stops
	 * it at itemCount - maxRows.
	 */
	private int scrollOffset;
	/**
	 * 选项样式相关字段。
	 */
	private byte maxRows;
	private TextRenderer selectedFont, normalFont;
	private int frameFill, borderColor;
	/**
	 * In the list, itemWidth is the box width; in vertical strip layouts it is the strip width
	 * that the label box sits beside. boxHeight is the list box height or, in horizontal layouts,
	 * the strip height.
	 */
	private int itemWidth, lineHeight, boxHeight;
	private int totalHeight;
	private int areaWidth, areaHeight;
	private int textOffset;
	private int arrowSize;	
	/**
	 * The strip image holds itemCount cells side by side, so a 400-pixel-wide image with 10 items
	 * gives cellWidth 40.
	 */
	private int imageHeight;
	private int cellWidth;
	private Image image;
	/**
	 * centerPos is the middle of the area along the strip's axis; startPos is where the focused
	 * cell begins so that it sits centred there.
	 */
	private int centerPos, startPos;
	private int highlightColor;
	/**
	 * Read first from the stream, applied to every read option with setState, and written back by
	 * save.
	 */
	private final byte layoutFlag;
	
	private byte layout;
	/**
	 * In style 0, the number of cells in the strip; in the list, the number of selectable rows
	 * once prepare has run.
	 */
	private int itemCount;

	/**
	 * Read from the stream only in style 0 and otherwise left at -1; getWidth and getFrameWidth
	 * return them, and save builds a cache key from them.
	 */
	private int initialIndex = -1;
	private int initialValue = -1;
	/**
	 * Slots before the first read option: slot 0, plus slot 1 when a BACK entry is added.
	 */
	private byte headerCount;
	/**
	 * Time of the previous tap, used by handlePointer to spot a second tap within 500 ms.
	 */
	private long lastTapTime;

	/**
	 * Takes the strip from another frame instead of decoding bytes. itemCount must already be set
	 * and nonzero, or the integer division throws ArithmeticException.
	 */
	public final void append2(Frame frame) {
		image = frame.getImage();
		imageHeight = image.getHeight();
		cellWidth = image.getWidth() / this.itemCount;
	}

	public final Image getImage() {
		return image;
	}
	
	public final Image getThumbnail() {
		return null;
	}
	
	/**
	 * A list style needs no image, so it is ready at once; style 0 waits for decode or append2 to
	 * supply the strip.
	 */
	public final boolean isReady() {
		if (style != 0 || image != null) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Builds the strip from the encoded bytes and derives the cell width, so itemCount must be set
	 * first.
	 */
	public final void decode(byte[] data, int offset, int length) {
		image = Image.createImage(data, offset, length);
		imageHeight = image.getHeight();
		cellWidth = image.getWidth() / this.itemCount;
	}
	
	public final void decodeMore(byte[] data, int offset, int length) {
		
	}
	
	public final int getWidth() {
		return this.initialIndex;
	}

	public final int getHeight() {
		return 0;
	}
	
	public final int getFrameWidth() {
		return initialValue;
	}
	
	public final boolean isAnimated() {
		return false;
	}
	
	public final boolean isLoaded() {
		return true;
	}
	
	/**
	 * Reads, in order: layoutFlag, numItems pairs of UTF label and Page, the style byte, and for
	 * style 0 the layout byte, an ignored int, initialValue, initialIndex and a flag saying
	 * whether a length-prefixed image follows. Example: numItems 3 with backItem gives arrays of
	 * length 5, with BACK in slot 1 and the read options in 2..4.
	 */
	public ScrollMenu(final DataInputStream inputstream, byte numItems, boolean backItem) throws IOException {
		layoutFlag = inputstream.readByte();

		headerCount = 1;
		scrollOffset = 0;
		
		// add back button
		if (backItem) {
			headerCount++;
		}
		//new type header count(1 or 2)
		labels = new String[numItems+headerCount];
		options = new Page[numItems+headerCount];
		// add back button
		if (backItem) {
			labels[1] = "BACK";
			options[1] = new Page(-9997, 0, "", (byte) 0);
		}

		for (int index = headerCount; index < numItems + headerCount; ++index) {
			labels[index] = inputstream.readUTF();
			options[index] = new Page(inputstream);
			options[index].setState(layoutFlag);
		}
		style = inputstream.readByte();
		switch (style) {
		case 0://マネスタイル
			layout = inputstream.readByte();
			// Set before decode below, because decode divides the image width by it.
			itemCount = numItems;//要素数
			// The item count stored in the stream is read and dropped; numItems from the caller is
			// used instead.
			inputstream.readInt();
			this.initialValue = inputstream.readInt();
			this.initialIndex = inputstream.readInt();
			if (inputstream.readBoolean()) {
				int count;
				byte[] buf = readBlock(inputstream, count = inputstream.readInt());
				this.decode(buf, 0, count);
			}
			break;
		}
		
	}
	
	/**
	 * n becomes totalHeight, x areaWidth and y areaHeight. Example for the list: totalHeight 200
	 * and lineHeight 13 give arrowSize 4 and maxRows (200 - 2 - 8 - 4) / 13 = 14.
	 */
	public final void layoutAt(int n, int x, int y) {
		this.normalFont = Theme.getStyle(-1, -1, 2);
		this.selectedFont = Theme.getStyle(-1, -1, 1);
		this.frameFill = Theme.findIndex(-1, -1, 3);
		this.borderColor = Theme.getColor(-1, -1, 4);
		this.lineHeight = this.normalFont.getHeight() + 1;
		
		this.areaWidth = x;
		this.areaHeight = y;
		this.totalHeight = n;

		switch (style) {
		case 0:
			highlightColor = Theme.getColor(-1, -1, 5);
			switch (layout) {
			case 0://縦 左
			case 1://縦 右
				this.itemWidth = cellWidth;
				// Vertical layouts centre the focused cell along y.
				centerPos = this.areaHeight >> 1;
				startPos = centerPos - (this.imageHeight >> 1);
				this.arrowSize = (this.imageHeight >> 2) + 2;
				break;
			case 2://上
			case 3://下
				this.boxHeight = this.imageHeight;
				// Horizontal layouts centre along x: areaWidth 240 and cellWidth 40 give centerPos
				// 120 and startPos 100.
				centerPos = this.areaWidth >> 1;
				startPos = centerPos - (this.cellWidth >> 1);
				this.arrowSize = (this.cellWidth >> 2) + 2;
				return;
			default:
				return;
			}
			break;
		default:
			// Room for a number prefix such as "8. " plus padding, so labels line up after it.
			this.textOffset = this.normalFont.stringWidth("8. ") + 4;
			this.arrowSize = (this.lineHeight >> 1) - 2;
			this.maxRows = (byte) ((this.totalHeight - 2 - (this.arrowSize << 1) - 4) / this.lineHeight);
			break;
		}
	}

	/**
	 * Style 0 only resets the focus to the first cell. The list chooses whether slot 0 counts as a
	 * row, then sizes the box to the widest label and the visible rows.
	 */
	public final void prepare() {
		switch (style) {
		case 0:
			focusIndex = 0;
			return;
		default:
			int i;
			if (!this.hasHeaderLabel()) {
				this.itemCount = labels.length - 1;
				this.startIndex = 1;
				focusIndex = 1;
			} else {
				this.itemCount = labels.length;
				this.startIndex = 0;
				focusIndex = 0;
			}

			this.itemWidth = 0;
			for (i = this.startIndex; i < labels.length; ++i) {
				// Rows below 10 are measured with their number prefix and later rows without one.
				if (i < 10) {
					this.itemWidth = Math.max(this.normalFont.stringWidth(new StringBuffer().append(i).append(". ").append(
							labels[i]).toString())
							+ 8, this.itemWidth);
				} else {
					this.itemWidth = Math.max(this.normalFont.stringWidth(labels[i]) + 8, this.itemWidth);
				}
			}

			// Either all rows fit, or the box holds maxRows plus room for both arrows: 20 items
			// with maxRows 14, lineHeight 13 and arrowSize 4 give 14 * 13 + 8 + 6 = 196.
			if (this.itemCount <= this.maxRows) {
				this.boxHeight = this.itemCount * this.lineHeight + 2;
			} else {
				this.boxHeight = this.maxRows * this.lineHeight + (this.arrowSize << 1) + 2 + 4;
			}
		}
	}


	/**
	 * right only matters for the list, where it places the box against the right edge instead of
	 * the left.
	 */
	public final void paint(Graphics g, boolean right) {
		int unix,uniy,unariX,uniRX;
		int j;
		int i;
		int k;
		int l;
		
		switch (style) {
		case 0://キーワードタイプ
			// The clip is saved so it can be restored after the cells are drawn through a narrower
			// clip.
			unix = g.getClipX();
			uniy = g.getClipY();
			unariX = g.getClipWidth();
			uniRX = g.getClipHeight();
			switch (layout){
			case 0://縦 左
				l = this.totalHeight;
				// Clips to the left column one cell wide, so only one cell of the strip shows per
				// row.
				g.setClip(0, 0, cellWidth, l);
				int ing = startPos;//y座標
				int inb = focusIndex;//選択項目
				// Draws the focused cell at startPos and each following cell below it, wrapping
				// the index with wrapIndex. Resetting k at itemCount - 1 keeps the count from
				// ending the loop, so it stops once y passes areaHeight + imageHeight.
				for (k = 0;k < this.itemCount && ing <= (this.areaHeight + this.imageHeight);k++) {
					inb = wrapIndex(inb);
					// Shifting the strip left by cellWidth * index brings that cell into the
					// clipped column: cellWidth 40 and index 2 draw the image at x -80, so its
					// pixels 80..119 land on 0..39.
					g.drawImage(image, 0 - cellWidth * inb, ing,Graphics.LEFT | Graphics.TOP);
					ing += this.imageHeight;
					if(k==this.itemCount-1){
						k=0;
					}
					inb++;
				}
				// The second pass fills upward, starting one cell above the focused one with the
				// previous index, until the cells run off the top.
				ing = startPos-this.imageHeight;//y座標
				inb = focusIndex-1;//選択項目
				for (k = 0;k < this.itemCount && ing >= (0 - this.imageHeight);k++) {
					inb = wrapIndex(inb);
					g.drawImage(image, 0 - cellWidth * inb, ing,Graphics.LEFT | Graphics.TOP);
					ing -= this.imageHeight;
					if(k==this.itemCount-1){
						k=0;
					}
					inb--;
				}
				g.setClip(unix, uniy, unariX, uniRX);

				// The label box is vertically centred beside the strip: a border rectangle, then a
				// fill one pixel inside it.
				g.setColor(this.borderColor);
				g.drawRect(this.itemWidth + 2,
						(this.areaHeight >> 1) - (this.selectedFont.getHeight() >> 1) - 2,
						this.selectedFont.stringWidth(labels[this.focusIndex + headerCount]) + 7,
						this.lineHeight + 3);
				g.setColor(this.highlightColor);
				g.fillRect(this.itemWidth + 3,
						(this.areaHeight >> 1) - (this.selectedFont.getHeight() >> 1) - 1,
						this.selectedFont.stringWidth(labels[this.focusIndex + headerCount]) + 6,
						this.lineHeight + 2);

				// Vertical lines of length 2i, moving right as i grows, form a triangle whose tip
				// points left at the strip. The second pass is one line shorter and one pixel
				// further right, filling it with the highlight colour inside the border.
				for (i = 0; i < this.arrowSize - 1; ++i) {
					g.setColor(this.borderColor);

					g.drawLine(this.itemWidth-(this.arrowSize-4) + i, centerPos - i, this.itemWidth-(this.arrowSize-4) + i, centerPos + i);
				}

				for (i = 0; i < this.arrowSize - 2; ++i) {
					g.setColor(this.highlightColor);
					g.drawLine(this.itemWidth-(this.arrowSize-5) + i, centerPos - i, this.itemWidth-(this.arrowSize-5) + i, centerPos + i);
				}

				this.selectedFont.drawString(g, labels[focusIndex + headerCount],this.itemWidth + 6,
						(this.areaHeight >> 1) - (this.selectedFont.getHeight() >> 1) + 1,
						Graphics.LEFT | Graphics.TOP);
				break;
			case 1://縦 右
				l = this.totalHeight;
				// Mirrors layout 0 against the right edge, with the column starting at areaWidth -
				// cellWidth.
				g.setClip((this.areaWidth-cellWidth), 0, cellWidth, l);
				int outg = startPos;//y座標
				int outb = focusIndex;//選択項目
				for (k = 0;k < this.itemCount && outg <= (this.areaHeight + this.imageHeight);k++) {
					outb = wrapIndex(outb);
					g.drawImage(image, ((this.areaWidth-cellWidth) - cellWidth * outb), outg,Graphics.LEFT | Graphics.TOP);
					outg += this.imageHeight;
					if(k==this.itemCount-1){
						k=0;
					}
					outb++;
				}
				outg = startPos-this.imageHeight;//y座標
				outb = focusIndex-1;//選択項目
				for (k = 0;k < this.itemCount && outg >= (0 - this.imageHeight);k++) {
					outb = wrapIndex(outb);
					g.drawImage(image, ((this.areaWidth-cellWidth) - cellWidth * outb), outg,Graphics.LEFT | Graphics.TOP);
					outg -= this.imageHeight;
					if(k==this.itemCount-1){
						k=0;
					}
					outb--;
				}
				g.setClip(unix, uniy, unariX, uniRX);

				g.setColor(this.borderColor);
				// The box is placed so its right side ends itemWidth + 3 from the right edge,
				// leaving the strip and arrow to its right.
				g.drawRect(this.areaWidth-(this.itemWidth + 3) - (this.selectedFont.stringWidth(labels[this.focusIndex + headerCount]) + 7),
						(this.areaHeight >> 1) - (this.selectedFont.getHeight() >> 1) - 2,
						this.selectedFont.stringWidth(labels[this.focusIndex + headerCount]) + 7,
						this.lineHeight + 3);
				g.setColor(this.highlightColor);
				g.fillRect(this.areaWidth-(this.itemWidth + 3) - (this.selectedFont.stringWidth(labels[this.focusIndex + headerCount]) + 6),
						(this.areaHeight >> 1) - (this.selectedFont.getHeight() >> 1) - 1,
						this.selectedFont.stringWidth(labels[this.focusIndex + headerCount]) + 6,
						this.lineHeight + 2);

				for (i = 0; i < this.arrowSize - 1; ++i) {
					g.setColor(this.borderColor);

					g.drawLine(this.areaWidth-((this.itemWidth)-(this.arrowSize-5)) - i, centerPos - i, this.areaWidth-((this.itemWidth)-(this.arrowSize-5)) - i, centerPos + i);
				}

				for (i = 0; i < this.arrowSize - 2; ++i) {
					g.setColor(this.highlightColor);
					g.drawLine(this.areaWidth-((this.itemWidth)-(this.arrowSize-6)) - i, centerPos - i, this.areaWidth-((this.itemWidth)-(this.arrowSize-6)) - i, centerPos + i);
				}

				// Right-aligned so the label grows leftward away from the strip.
				this.selectedFont.drawString(g, labels[focusIndex + headerCount],this.areaWidth-(this.itemWidth + 6),
						(this.areaHeight >> 1) - (this.selectedFont.getHeight() >> 1) + 1,
						Graphics.RIGHT | Graphics.TOP);
				break;
			case 2://上
				l = 0;
				int pn = startPos;//x座標
				int keybord = focusIndex;//選択項目
				for (k = 0;k < this.itemCount && pn <= (this.areaWidth + this.cellWidth);k++) {
					// Horizontal layouts clip each cell on its own, because the cells run along x.
					g.setClip(pn, l, cellWidth, imageHeight);
					keybord = wrapIndex(keybord);
					g.drawImage(image, pn - cellWidth * keybord, l,Graphics.LEFT | Graphics.TOP);
					g.setClip(unix, uniy, unariX, uniRX);

					pn += this.cellWidth;
					if(k==this.itemCount-1){
						k=0;
					}
					keybord++;
				}
				pn = startPos-this.cellWidth;//x座標
				keybord = focusIndex-1;//選択項目
				for (k = 0;k < this.itemCount && pn >= (0 - this.cellWidth);k++) {
					g.setClip(pn, l, cellWidth, imageHeight);
					keybord = wrapIndex(keybord);
					g.drawImage(image, pn - cellWidth * keybord, l,Graphics.LEFT | Graphics.TOP);
					g.setClip(unix, uniy, unariX, uniRX);

					pn -= this.cellWidth;
					if(k==this.itemCount-2){
						k=0;
					}
					keybord--;
				}

				g.setColor(this.borderColor);
				// The label box sits just below the strip, boxHeight + 2 from the top.
				g.drawRect((this.areaWidth >> 1)- (this.selectedFont.stringWidth(labels[this.focusIndex + headerCount]) >> 1) - 4,
						l + this.boxHeight + 2,
						this.selectedFont.stringWidth(labels[this.focusIndex + headerCount]) + 7,
						this.lineHeight + 3);

				g.setColor(this.highlightColor);
				g.fillRect((this.areaWidth >> 1)- ((this.selectedFont.stringWidth(labels[this.focusIndex + headerCount])) >> 1) - 3,
						l + this.boxHeight + 3,
						this.selectedFont.stringWidth(labels[this.focusIndex + headerCount]) + 6,
						this.lineHeight + 2);

				// Horizontal lines widening as they go down form a triangle whose tip points up at
				// the strip.
				for (i = 0; i < this.arrowSize - 1; ++i) {
					g.setColor(this.borderColor);
					g.drawLine(centerPos - i, l + this.boxHeight-(this.arrowSize-4) + i, centerPos + i, l + this.boxHeight-(this.arrowSize-4) + i);
				}

				for (i = 0; i < this.arrowSize - 2; ++i) {
					g.setColor(this.highlightColor);
					g.drawLine(centerPos - i, l + this.boxHeight-(this.arrowSize-5) + i, centerPos + i, l + this.boxHeight-(this.arrowSize-5) + i);
					
				}
				this.selectedFont.drawString(g, labels[this.focusIndex + headerCount],(this.areaWidth >> 1) - ((this.selectedFont.stringWidth(labels[this.focusIndex + headerCount])) >> 1),l + this.boxHeight+6,Graphics.LEFT | Graphics.TOP);
				break;
			case 3://下
				l = this.totalHeight;
				int vt = startPos;//x座標
				int cd = focusIndex;//選択項目
				for (k = 0;k < this.itemCount && vt <= (this.areaWidth + this.cellWidth);k++) {
					// The clip covers the bottom imageHeight pixels, and the BOTTOM anchor at
					// totalHeight puts the strip on the bottom edge.
					g.setClip(vt, l-this.imageHeight, cellWidth, imageHeight);
					cd = wrapIndex(cd);
					g.drawImage(image, vt - cellWidth * cd, l,Graphics.LEFT | Graphics.BOTTOM);
					g.setClip(unix, uniy, unariX, uniRX);

					vt += this.cellWidth;
					if(k==this.itemCount-1){
						k=0;
					}
					cd++;
				}
				vt = startPos-this.cellWidth;//x座標
				cd = focusIndex-1;//選択項目
				for (k = 0;k < this.itemCount && vt >= (0 - this.cellWidth);k++) {
					g.setClip(vt, l-this.imageHeight, cellWidth, imageHeight);
					cd = wrapIndex(cd);
					g.drawImage(image, vt - cellWidth * cd, l,Graphics.LEFT | Graphics.BOTTOM);
					g.setClip(unix, uniy, unariX, uniRX);

					vt -= this.cellWidth;
					if(k==this.itemCount-2){
						k=0;
					}
					cd--;
				}

				g.setColor(this.borderColor);
				// The label box sits above the strip, one line height plus padding above its top.
				g.drawRect((this.areaWidth >> 1)- (this.selectedFont.stringWidth(labels[this.focusIndex + headerCount]) >> 1) - 4,
						l-this.boxHeight-this.lineHeight-6,
						this.selectedFont.stringWidth(labels[this.focusIndex + headerCount]) + 7,
						this.lineHeight + 3);
				g.setColor(this.highlightColor);
				g.fillRect((this.areaWidth >> 1)- ((this.selectedFont.stringWidth(labels[this.focusIndex + headerCount])) >> 1) - 3,
						l-this.boxHeight-this.lineHeight-5,
						this.selectedFont.stringWidth(labels[this.focusIndex + headerCount]) + 6,
						this.lineHeight + 2);

				for (i = 0; i < this.arrowSize - 1; ++i) {
					g.setColor(this.borderColor);
					g.drawLine(centerPos - i, l-this.boxHeight+(this.arrowSize-5) - i, centerPos + i, l-this.boxHeight+(this.arrowSize-5) - i);
				}

				for (i = 0; i < this.arrowSize - 2; ++i) {
					g.setColor(this.highlightColor);
					g.drawLine(centerPos - i, l-this.boxHeight+(this.arrowSize-6) - i, centerPos + i, l-this.boxHeight+(this.arrowSize-6) - i);
					
				}
				this.selectedFont.drawString(g, labels[this.focusIndex + headerCount],(this.areaWidth >> 1) - ((this.selectedFont.stringWidth(labels[this.focusIndex + headerCount])) >> 1),l-this.boxHeight-this.lineHeight-3,Graphics.LEFT | Graphics.TOP);
				break;
			}
			break;
		default:
			// j is the left x of the box and i its top, so the box always rests on the bottom of
			// the area.
			j = right ? this.areaWidth - this.itemWidth : 0;
			i = this.totalHeight - this.boxHeight;
			Theme.drawGradient(g, this.frameFill, j, i + 2, this.itemWidth, this.boxHeight - 2);

			// Two one-pixel rows, each narrower than the one below, cut the top corners of the
			// gradient body.
			for (k = 1; k <= 2; ++k) {
				Theme.drawGradient(g, this.frameFill, j + k, i + 2 - k, this.itemWidth - (k + 1), 1);
			}

			g.setColor(this.borderColor);
			g.drawLine(j + 2, i, j + (this.itemWidth - 2), i);
			g.drawLine(j, i + 2, j, i + this.boxHeight);
			g.drawLine(j, i + this.boxHeight, j + this.itemWidth, i + this.boxHeight);
			g.drawLine(j + this.itemWidth, i + 2, j + this.itemWidth, i + this.boxHeight);

			for (k = 1; k <= 2; ++k) {
				// Single points fill the stepped corner outline left by the shortened top border.
				g.drawLine(j + k, i + 2 - k, j + k, i + 2 - k);
				g.drawLine(j + (this.itemWidth - k), i + 2 - k, j + (this.itemWidth - k), i + 2 - k);
			}

			// i is now the first content row. When the list overflows, space for the up arrow is
			// always reserved, but the arrow is drawn only when rows are hidden above.
			i += 2;
			int n2;
			if (this.itemCount > this.maxRows) {
				if (this.scrollOffset > 0) {
					g.setColor(this.selectedFont.getColor());
					n2 = 1;
					++i;

					// Widths 1, 3, 5 and so on down the rows form a triangle that points up.
					for (k = 0; k < this.arrowSize; k++) {
						g.drawLine(j + (this.itemWidth >> 1) - (n2 >> 1), i, j + (this.itemWidth >> 1) + (n2 >> 1), i);

						n2 += 2;
						++i;
					}

					++i;
				} else {
					i += this.arrowSize + 2;
				}
			}

			// k is the exclusive end row, clamped so the last page never reads past labels.
			k = Math.min(labels.length, this.startIndex + this.scrollOffset + this.maxRows);

			for (l = this.startIndex + this.scrollOffset; l < k; ++l) {
				TextRenderer item;
				if (l == this.focusIndex) {
					item = this.selectedFont;
				} else {
					item = this.normalFont;
				}

				// Without a header label, rows 1..9 show their own index. With one, indexes 0..8
				// show as 1..9. Later rows get no number.
				if (labels[0] == null) {
					if (l <= 9) {
						item.drawString(g, new StringBuffer().append(Integer.toString(l)).append(". ").toString(), j + 4, i + 1,
								Graphics.LEFT | Graphics.TOP);
					}
				} else if (l < 9) {
					item.drawString(g, new StringBuffer().append(Integer.toString(l + 1)).append(". ").toString(), j + 4, i + 1,
							Graphics.LEFT | Graphics.TOP);
				}

				item.drawString(g, labels[l], j + this.textOffset, i + 1, Graphics.LEFT | Graphics.TOP);
				i += this.lineHeight;
			}

			if (this.itemCount > this.maxRows && this.startIndex + this.scrollOffset + this.maxRows < labels.length) {
				g.setColor(this.selectedFont.getColor());
				// The subtraction binds before the shift, so arrowSize 4 gives widths 7, 5, 3, 1,
				// a triangle that points down.
				n2 = (this.arrowSize - 1 << 1) + 1;
				++i;

				for (k = 0; k < this.arrowSize; k++) {
					g.drawLine(j + (this.itemWidth >> 1) - (n2 >> 1), i, j + (this.itemWidth >> 1) + (n2 >> 1), i);

					n2 -= 2;
					++i;
				}
			}
			break;
		}
	}

	/**
	 * Steps of one are the only moves made, so one step past either end is enough to handle: with
	 * itemCount 5, -1 becomes 4 and 5 becomes 0.
	 */
	private int wrapIndex(final int inb) {
		if (inb < 0) {
			return itemCount - 1;
		} else {
			if (inb >= itemCount) {
				return 0;
			} else {
				return inb;
			}
		}
	}
	
	/**
	 * Counts slot 0 only when it holds a label.
	 */
	public final int getItemCount() {
		if (this.labels == null) {
			return 0;
		}
		if (this.hasHeaderLabel()) {
			return this.labels.length;
		} else {
			return this.labels.length - 1;
		}
	}
	
	public final String getLabel(int index) {
		return this.labels[index];
	}
	
	public final Page[] getItems() {
		return this.options;
	}

	/**
	 * Returns the labels and options index of the focus. In style 0, the cell index is offset by
	 * headerCount: no header label, headerCount 2 and focusIndex 3 give 5, the slot whose label
	 * paint shows. A set header label adds one more.
	 */
	public final int getSelectedIndex() {
		switch (style) {
		case 0:
			return ((this.labels[0] == null) ? this.focusIndex : this.focusIndex + 1)+headerCount;
		default:
			if (this.labels[0] == null) {
				return this.focusIndex;
			} else {
				return this.focusIndex + 1;
			}
		}
	}

	private void scrollUp() {
		if (this.scrollOffset > 0) {
			--this.scrollOffset;
		}
	}
	
	private void scrollDown() {
		if (this.scrollOffset < this.itemCount - this.maxRows) {
			++this.scrollOffset;
		}
	}
	
	/**
	 * Style 0 wraps past the last cell to the first. The list stops at the last label and scrolls
	 * one row once the focus reaches the row below the visible ones: startIndex 1, scrollOffset 0
	 * and maxRows 14 make focus 15 raise scrollOffset to 1.
	 */
	public final void moveDown() {
		switch (style) {
		case 0:
			++this.focusIndex;
			if (this.focusIndex >= itemCount){
				this.focusIndex = 0;
			}
			break;
		default:
			if (this.focusIndex < this.labels.length - 1) {
				++this.focusIndex;

				if (this.focusIndex >= this.startIndex + this.scrollOffset + this.maxRows) {
					this.scrollDown();
				}
			}
			break;
		}
		return;
	}

	/**
	 * Mirrors moveDown: style 0 wraps to the last cell, and the list stops at startIndex and
	 * scrolls when the focus goes above the first visible row.
	 */
	public final void moveUp() {
		switch (style) {
		case 0:
			--this.focusIndex;
			if (this.focusIndex < 0){
				this.focusIndex = this.itemCount-1;
			}
			break;
		default:
			if (this.focusIndex > this.startIndex) {
				--this.focusIndex;

				if (this.focusIndex < this.startIndex + this.scrollOffset) {
					this.scrollUp();
				}
			}
			break;
		}
		return;
	}

	/**
	 * Makes slot 0 a real row; prepare has to run again for startIndex and itemCount to include
	 * it.
	 */
	public final void setSelectLabel() {
		this.labels[0] = "Select";
	}

	public final boolean hasHeaderLabel() {
		if (this.labels[0] != null) {
			return true;
		} else {
			return false;
		}
	}

	public final boolean isSimpleStyle() {
		if (this.style == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns -2 when the tap is ignored, -1 when it scrolled or moved the focus, or
	 * getSelectedIndex for a second tap on the same item within 500 ms. avoidLeft should match
	 * paint's right, placing the box at the right edge.
	 */
	public final int handlePointer(int localX, int localY, boolean avoidLeft) {
		int n4,boxY;
		int n3;//アイテムID
		n4 = -2;
		boxY = this.totalHeight - this.boxHeight;
		switch (style) {
		case 0://マネスタイル
			switch (this.layout){
			case 3://下
				// Style 0 answers taps only in layout 3, and only inside the bottom strip's
				// height; left or right of the centred cell steps the focus.
				if(localY < this.totalHeight - this.imageHeight){
					return -2;
				}
				else if(localX < (this.areaWidth >> 1)- (this.cellWidth >> 1)){
					//左のキーワードとか
					moveUp();
					n4 = -1;
				}else if(localX > (this.areaWidth >> 1)+ (this.cellWidth >> 1)){
					//右のキーワードとか
					moveDown();
					n4 = -1;
				}else{
					// 500ms以内の再タップで決定
					long lastTap;
					if ((lastTap = System.currentTimeMillis() - this.lastTapTime) < 500L) {
						n4 = getSelectedIndex();
					}
					// Every centre tap restarts the timer, so a third quick tap selects again.
					this.lastTapTime = System.currentTimeMillis();
				}
				break;
			case 2://上
			default:
				n4 = -2;
				break;
			}
			break;
		default:
			// A tap beside the box column and above the box is ignored, but one beside the column
			// at box height still goes on to the row test.
			if (avoidLeft ? localX < this.areaWidth - this.itemWidth : localX > this.itemWidth) {
				if (localY < boxY) {
					return -2;
				}
			}
			
			if (this.itemCount > this.maxRows) {
				// boxY moves below the up-arrow zone: taps above it scroll up, and taps in the
				// bottom arrowSize + 2 pixels scroll down.
				boxY += this.arrowSize + 4;

				if (localY < boxY) {
					this.scrollUp();
					n4 = -1;
				} else if (localY > this.totalHeight - this.arrowSize - 2) {
					this.scrollDown();
					n4 = -1;
				}
			}
			
			if (n4 == -2) {
				// Example: boxY 60, lineHeight 13, localY 90, startIndex 1 and scrollOffset 2 give
				// 30 / 13 + 1 + 2 = row 5.
				n3 = ((localY - boxY) / this.lineHeight) + this.startIndex + this.scrollOffset;//選択されたアイテムID
				// A tap on the focused row selects it only within 500 ms of the previous tap;
				// otherwise it just restarts the timer and returns -2.
				if(n3 == this.focusIndex){
					// 500ms以内の再タップで決定
					long lastTap;
					if ((lastTap = System.currentTimeMillis() - this.lastTapTime) < 500L) {
						n4 = getSelectedIndex();
					}
				}else {
					// Rows past the last label leave the focus unchanged and the result -2.
					if (n3 < this.labels.length) {
						//そのアイテムを仮選択
						this.focusIndex = n3;
						n4 = -1;
					}
				}
				this.lastTapTime = System.currentTimeMillis();
			}
			break;
		}
		return n4;
	}

	public final void save(DataOutputStream outputstream) throws IOException {
		int i;
		// The constructor starts at layoutFlag, so whoever reads this stream must consume this
		// count byte and pass it as numItems. The header slots (the BACK entry among them) are
		// not options: the constructor adds them again.
		outputstream.writeByte(this.labels.length - headerCount);
		outputstream.writeByte(this.layoutFlag);

		for (i = headerCount; i < this.labels.length; ++i) {
			outputstream.writeUTF(this.labels[i]);
			this.options[i].writeFull(outputstream);
		}

		outputstream.writeByte(style);
		switch (style) {
		case 0://マネスタイル
			outputstream.writeByte(layout);
			outputstream.writeInt(itemCount);//要素数
			outputstream.writeInt(this.initialValue);
			outputstream.writeInt(this.initialIndex);
			outputstream.writeBoolean(false);
			// The key is built by string concatenation, so initialValue 12 and initialIndex 7 give
			// "1207". The false flag above stops the constructor reading an inline image.
			Item.reader.writeCachedPage(outputstream, ""+this.initialValue+0+this.initialIndex);
			break;
		default:
			break;
		}
	}

	/**
	 * Used after the constructor, only for style 0: reads a length, skips an int, then decodes
	 * that many bytes. A length of 0 leaves the current image in place, and other styles read
	 * nothing.
	 */
	final public void load(DataInputStream instream) throws IOException {
		switch (style) {
		case 0://マネスタイル
			int count;
			count = instream.readInt();
			instream.readInt();
			if(count>0){
				byte[] mLoadBuffer = readBlock(instream, count);
				this.decode(mLoadBuffer, 0, count);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Reads exactly count bytes or throws: a negative count gives IOException and an early end of
	 * stream gives EOFException. Chunks of at most 4096 bytes make the buffer grow with the bytes
	 * actually read, not with the declared count; 10000 bytes take three or more reads.
	 */
	private static byte[] readBlock(DataInputStream in, int count) throws IOException {
		if (count < 0) {
			throw new IOException("invalid length: " + count);
		}
		int chunkSize = Math.min(count, 4096);
		ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
		byte[] chunk = new byte[chunkSize];
		int remaining = count;
		while (remaining > 0) {
			int n = in.read(chunk, 0, Math.min(remaining, chunkSize));
			if (n < 0) {
				throw new EOFException();
			}
			out.write(chunk, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

}
