/*
 * Reads a rating item from a stream and paints it as a row of filled and empty images. When
 * editable, the user steps the value with left/right, and a link Page carrying the value is
 * returned on fire or on a matching activation. The two images arrive through the Frame methods,
 * and write and readExtra persist the settings and image bytes. The value also travels as item
 * state and as an "itemId=value" parameter added to other pages that share its slot.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StarRating extends Item implements Frame {
	private Image filledImage;
	private Image emptyImage;
	private final byte minValue;
	private final byte maxValue;
	private final byte slot;
	private byte value;
	private Page link;
	
	private final boolean editable;
	private final int color;

	/**
	 * The fields are read in the order write emits them after its type byte: min, max, editable
	 * flag, slot, then the link page. A link whose page is -1 is dropped.
	 */
	public StarRating(DataInputStream in) throws IOException {
		super(in);
		color = Theme.getColor(itemId, groupId, 5);

		minValue = in.readByte();
		maxValue = in.readByte();
				
		editable = in.readBoolean();
		slot = in.readByte();
		link = new Page(in);
		link.setState(slot);
		if(link.page == -1) link = null;
		// Starting at the minimum means hasState reports false until the user changes the value.
		value = minValue;
	}

	/**
	 * Draws value filled images, then empty ones up to maxValue, each shifted by its index times
	 * the image width. Both images must already be set by append2, decode or readExtra before
	 * painting.
	 */
	public final int paint(Graphics g, int yTop) {
		Theme.drawGradient(g, colorValue, x, y-yTop, height, width);

		for(int i=0; i<value; i++) {
			g.drawImage(filledImage, x + i * filledImage.getWidth(), y-yTop, Graphics.LEFT|Graphics.TOP);
		}

		for(int i=value; i<maxValue; i++) {
			g.drawImage(emptyImage, x + i * emptyImage.getWidth(), y-yTop, Graphics.LEFT|Graphics.TOP);
		}

		if(editable && selected) {
			g.setColor(color);
			g.drawRect(x+1, y+1-yTop, height-2, width-2);
		}

		return y + width;
	}
	
	public final boolean isContainer() { return editable; }

	/**
	 * When editable and selected, left and right clamp the value to minValue..maxValue; value 3
	 * with max 3 stays 3 on right. Fire returns the link with itemId set to the value. Otherwise
	 * the link is returned only when its kind matches activate.
	 */
	public final Page createPointer(int key, int activate) {
		if(editable && selected) {
			if(key == KEY_LEFT) {
				value = (byte) Math.max(minValue, value-1);
			} else if(key == KEY_RIGHT) {
				value = (byte) Math.min(maxValue, value+1);
			} else if(key == KEY_FIRE && link != null) {
				releaseList(link);
				link.itemId=value;
				return link;
			}
		} else if(link != null && link.matchesKind(activate)) {
			link.trimParams();
			link.itemId=value;
			return link;
		}
		return null;
	}
	
	public final void setOverlay(Page over) {
		// The rating is added as a parameter only to pages sharing its slot, and never to its own
		// link.
		if(over.hasState(slot) && link != over) {
			over.appendParams(itemId + "=" + value);
		}
	}

	public final boolean hasState() { return editable && value != minValue; }
	public final Object getState() { return new Byte(value); }
	public final void setState(Object state) { value = ((Byte) state).byteValue(); }

	public final Page getOverlay() { return link; }
	
	//#-----------------------------------------------------------------
	//#
	//# Frame Implementation
	//#
	//#-----------------------------------------------------------------

	public final void append2(Frame frame) {
		filledImage = frame.getImage();
		emptyImage = frame.getThumbnail();
	}

	public final boolean isAnimated() { return false; }
	public final boolean isLoaded() { return true; }
	public final Image getImage() { return filledImage; }
	/**
	 * Splits the item height evenly per star; height 50 with maxValue 5 gives 10, and maxValue 0
	 * throws an ArithmeticException.
	 */
	public final int getHeight() { return height / maxValue; }
	public final Image getThumbnail() { return emptyImage; }

	public final boolean isReady() {
		return filledImage!=null;
	}

	public final void decode(byte[] data, int offset, int length) {
		filledImage = Image.createImage(data, offset, length);
	}

	public final void decodeMore(byte[] data, int off, int len) {
		emptyImage = Image.createImage(data, off, len);
	}

	//#-----------------------------------------------------------------
	//#
	//# Persist & Cache
	//#
	//#-----------------------------------------------------------------

	public final void write(DataOutputStream out) throws IOException {
		// Type tag 12 comes before the shared item data. The fields after it must keep the
		// constructor's read order.
		out.writeByte(12);
		super.write(out);
		out.writeByte(minValue);
		out.writeByte(maxValue);
		
		out.writeBoolean(editable);
		if(link != null) {
			out.writeByte(link.getState());
			link.writeFull(out);
		} else {
			// Without a link, -1 values are written in its place.
			out.writeByte(-1);
			out.writeInt(-1);
		}

		// The cache key joins id, height and width as text; id 7, height 10, width 60 gives
		// "71060".
		reader.writeCachedPage(out, itemId + "" + getHeight() + getWidth());
	}

	/**
	 * Both lengths are read first, then the filled image bytes, then the empty image bytes. A
	 * length of zero or less skips that image.
	 */
	public final void readExtra(DataInputStream in) throws IOException {
		int len1 = in.readInt();
		int len2 = in.readInt();

		if(len1 > 0) {
			byte[] bytes = new byte[len1];
			in.readFully(bytes, 0, len1);
			decode(bytes, 0, len1);
		}
		if(len2 > 0) {
			byte[] bytes = new byte[len2];
			in.readFully(bytes, 0, len2);
			decodeMore(bytes, 0, len2);
		}
	}
}
