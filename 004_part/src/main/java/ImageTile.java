import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An <code>ImageTile</code> object is an image, an optional image shown
 * while selected, and an optional link to another <code>Page</code>
 * object.
 */
public final class ImageTile extends Item implements Frame
{
	/**
	 * The normal image.
	 */
	private Image image;
	
	/**
	 * The image shown while the item is selected.
	 */
	private Image altImage;
	
	/**
	 * Indicates whether the image data is saved along with this <code>ImageTile</code>.
	 */
	private final boolean mirrored;
	
	/**
	 * Horizontal offset in pixels that centres the image.
	 */
	private int imageOffset;

	/**
	 * An optional link to a page when the user clicks this item.
	 */
	private Page link;
	
	/**
	 * Theme index of the background drawn while the item is selected.
	 */
	private final int highlightId;
	
	/**
	 * Constructs a new <code>ImageTile</code>. 
	 * @param in A <code>DataInputStream</code> to read the UI properties from.
	 * @throws IOException
	 */
	public ImageTile(DataInputStream in) throws IOException
	{
		super(in);
		highlightId = Theme.findIndex(itemId, groupId, 5);
		mirrored =  in.readBoolean();
		final byte flags = in.readByte();
		link = new Page(in);
		link.setState(flags);
		if (link.page == -1)
			link = null;
	}
	
	public final int paint(Graphics g, int yshift)
	{
		// While the reader is suspended nothing is drawn. The bottom edge is still returned so
		// layout continues.
		if (reader.suspended)
			return y + width;
		Theme.drawGradient(g, colorValue, x, y - yshift, height, width);
		int clipx = g.getClipX();
		int clipy = g.getClipY();
		int cliph = g.getClipHeight();
		int clipw = g.getClipWidth();
		g.clipRect(x, y - yshift, height, width);
		if (selected)
		{
			// The highlight is drawn over the base gradient. The selected image falls back to the
			// normal image.
			Theme.drawGradient(g, highlightId, x, y - yshift, height, width);
			if (altImage != null)
				g.drawImage(altImage, x + imageOffset, y - yshift, 0x14);
			else if (image != null)
				g.drawImage(image, x + imageOffset, y - yshift, 0x14);
		}
		else if (image != null)
			g.drawImage(image, x + imageOffset, y - yshift, 0x14);
		g.setClip(clipx, clipy, clipw, cliph);
		return y + width;
	}
	
	public final Page createPointer(int key, int count)
	{
		if (key == Item.KEY_FIRE)
		{
			Item.releaseList(link);
			// Fire only follows the link while selected, and the link may be null.
			return selected ? link : null;
		}
		else if (link != null && link.matchesKind(count))
		{
			Item.releaseList(link);
			return link;
		}
		return null;
	}

	public final void decode(byte[] data, int offset, int length)
	{
		image = Image.createImage(data, offset, length);
		// Centres the image. With height 100 and an image 60 wide, the offset is 20.
		imageOffset = (height - image.getWidth()) >> 1;
	}

	public final void decodeMore(byte[] data, int offset, int length)
	{
		altImage = Image.createImage(data, offset, length);
	}

	public final void append2(Frame frame)
	{
		this.image = frame.getImage();
		this.altImage = frame.getThumbnail();
		if (image != null)
			imageOffset = (height - image.getWidth()) >> 1;
	}

	public final boolean isAnimated()
	{
		return false;
	}

	public final boolean isLoaded()
	{
		return true;
	}

	public final boolean isMirrored()
	{
		return mirrored;
	}

	public final Image getImage()
	{
		return image;
	}

	public final Image getThumbnail()
	{
		return altImage;
	}

	public final boolean isReady()
	{
		return image != null;
	}

	public final boolean isContainer()
	{
		return link != null;
	}

	public final Page getOverlay()
	{
		return link;
	}

	public final void write(DataOutputStream out) throws IOException
	{
		out.writeByte(100);
		super.write(out);
		out.writeBoolean(mirrored);
		if (link != null)
		{
			out.writeByte(link.getState());
			link.writeFull(out);
		}
		else
		{
			// Placeholders keep the stream layout the same when there is no link.
			out.writeByte(-1);
			out.writeInt(-1);
		}
		if (mirrored)
			reader.writeCachedPage(out, itemId + "" + height + "" + width);
		else
		{
			// Zero lengths tell readExtra that no image data follows.
			out.writeInt(0);
			out.writeInt(0);
		}
	}
	
	public final void readExtra(DataInputStream in) throws IOException 
	{
		// Both lengths come before either payload, and a length of 0 skips that image.
		int len = in.readInt();
		int len2 = in.readInt();
		if (len > 0)
		{
			final byte[] data = new byte[len];
			in.readFully(data, 0, len);
			decode(data, 0, len);
		}
		if (len2 > 0)
		{
			byte[] data = new byte[len2];
			in.readFully(data, 0, len2);
			decodeMore(data, 0, len2);
		}
	}
}
