import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Image item with positioned child MediaItems, refreshed by periodic update requests through
 * reader.
 */
final class ImageBlock extends Item implements Frame {
    private Image image;
    private final Hashtable items; // Maps item keys to MediaItems
    private int[] itemIds; // Contains item ids
    private short[] itemXs;
    private short[] itemYs;
    private final byte flags2;
    private final short matrixWidth;
    private final short matrixHeight;
    private final short period;
    private short timer;
    
    /**
     * Creates a new ImageBlock.
     *
     * @param dis
     *          The data stream that feeds this object
     */
    public ImageBlock(DataInputStream dis) throws IOException {
        super(dis);
        // Non-negative values are scaled by 1000 / 250, so 5 becomes 20 handleCanvas calls.
        // Negative values are kept, and they make isDragging false.
        short temp = dis.readShort();
        if (temp < 0) {
            period = temp;
        } else {
            period = (short)((temp * 1000) / 250);
        }
        matrixWidth = dis.readShort();
        matrixHeight = dis.readShort();
        flags2 = dis.readByte();
        byte itemCount = dis.readByte();
        items = new Hashtable();
        for(byte i = 0; i < itemCount; i++) {
            int key = dis.readInt();
            byte type = dis.readByte();
            short startX = 0;
            // Only type 1 children carry a starting x.
            if (type == 1) {
                startX = dis.readShort();
            }
            MediaItem item = new MediaItem(key, type, startX);
            items.put(new Integer(key), item);
        }
        // Animated items start parked: from -999 it takes 999 + period calls to reach the first
        // update request.
        if (isAnimated2()) {
            timer = (-999);
        } else {
            timer = period;
        }
    }
    
    /**
     * Collects the child items that report themselves as spacers.
     *
     * @param v
     *          Vector for collecting the items
     */
    public final void collectItems(Vector v) {
        for(Enumeration e = items.elements(); e.hasMoreElements();) {
            MediaItem item;
            if ((item = (MediaItem)e.nextElement()).isSpacer()) {
                v.addElement(item);
            }
        }
    }
    
    /**
     * Extracts data from this item's children.
     *
     * @return
     *      An integer array holding, for each child, its frame width
     *      followed by its kind
     */
    public final int[] getItemData() {
        // Two ints per child, so three children give six values. Order follows the Hashtable, not
        // the stream.
        int[] data = new int[items.size() << 1];
        int i = 0;
        for(Enumeration en = items.elements(); en.hasMoreElements();) {
            MediaItem item = (MediaItem)en.nextElement();
            data[i] = item.getFrameWidth();
            data[i + 1] = item.getKind();
            i += 2;
        }
        return data;
    }
    
    public final short getWidth2() {
        return matrixWidth;
    }
    
    public final short getHeight2() {
        return matrixHeight;
    }
    
    /**
     * New content for this image
     *
     * @param frame
     *          Image for this frame
     */
    public final void append2(Frame frame) {
        image = frame.getImage();
        timer = period;
    }
    
    public final void decode(byte[] content, int offset, int size) {
        // Resetting the timer restarts the wait before the next update request.
        image = Image.createImage(content, offset, size);
        timer = period;
    }
    
    public final void decodeMore(byte[] content, int offset, int size) {
    }
    
    /**
     * Provides the image to be displayed
     *
     * @return
     *  The image to be drawn
     */
    public final Image getImage() {
        return image;
    }
    
    /**
     * This item keeps no thumbnail.
     *
     * @return
     *  Always null
     */
    public final Image getThumbnail() {
        return null;
    }
    
    public final boolean isAnimated() {
        return false;
    }
    
    public final boolean isReady() {
        return (image != null);
    }
    
    public final boolean isLoaded() {
        return true;
    }
    
    public final boolean isAnimated2() {
        // Bit 0 of flags2 from the stream.
        return ((flags2 & 1) != 0);
    }
    
    /**
     * Paints the image and its child items.
     *
     * @param g
     *      The graphics object
     * @param shift
     *      The offset applied to the vertical position on the page
     * @return
     *      The bottom edge of this item
     */
    public final int paint(Graphics g, int shift) {
        // Paints the image
        Theme.drawGradient(g, colorValue, x, y - shift, height, width);
        if (image != null) {
            g.drawImage(image, x, y - shift,
                    Graphics.LEFT | Graphics.TOP);
        }
        if (itemIds != null) {
            for(int i = 0; i < itemIds.length; i++) {
                // Positions come from readState. Keys without a child in items are skipped.
                MediaItem item = (MediaItem)items.get(new Integer(itemIds[i]));
                if (item != null) {
                    item.paint(g, x + itemXs[i],
                            y + (itemYs[i]), shift);
                }
            }
        }
        return y + width;
    }
    
    /**
     * This container only draws, so return null
     *
     * @param pX
     *      Pointer x position
     * @param pY
     *      Pointer y position
     * @return Always null
     */
    public final Page createPointer(int pX, int pY) {
        // Doesn't handle pointer events
        return null;
    }
    
    /**
     * @return true when the period is not negative
     */
    public final boolean isDragging() {
        return (period >= 0);
    }
    
    /**
     * Asks reader for new content once timer reaches period. An accepted request parks the timer
     * at -999. A refused one retries after another period calls. Always returns false.
     */
    public final boolean handleCanvas(Canvas device) {
        timer++;
        if (timer >= period) {
            // Parked before the send, so that a reply that comes before the send returns resets it
            timer = -999;
            if (!reader.sendItemUpdate(this)) {
                // Otherwise reset the timer
                timer = 0;
            }
        }
        return false;
    }
    
    public final void onHide() {
        timer = period;
    }
    
    public final void onShow() {
        timer = -999;
    }

    public final void onRelease() {
        timer = -999;
    }
    
    /**
     * Unpacks content from the savestate file.
     *
     * @param dis
     *          The data stream connected to the state file
     */
    public final void readState(DataInputStream dis) throws IOException {
        // Read into temporaries so an unknown child key keeps the previous layout. The stream is
        // then left partly read.
        int[] tempItemIds = new int[dis.readByte()];
        short[] tempItemXs = new short[tempItemIds.length];
        short[] tempItemYs = new short[tempItemIds.length];
        for(int i = 0; i < tempItemIds.length; i++) {
            // Read the key and position of the child item
            tempItemIds[i] = dis.readInt();
            tempItemXs[i] = dis.readShort();
            tempItemYs[i] = dis.readShort();
            MediaItem item = (MediaItem)items.get(new Integer(tempItemIds[i]));
            if (item == null) {
                // Unknown child item, so do not accept this content
                return;
            } else {
                // Apply visual configuration to the item
                item.readValue(dis);
            }
        }
        itemIds = tempItemIds;
        itemXs = tempItemXs;
        itemYs = tempItemYs;
        timer = 0;
    }
    
    public final void write(DataOutputStream dos) throws IOException {
        // Type tag 16 comes before the base fields.
        dos.writeByte(16);
        super.write(dos);
        dos.writeShort(period < 0 ? period : period * 250 / 1000);
        dos.writeShort(matrixWidth);
        dos.writeShort(matrixHeight);
        dos.writeByte(flags2);
        dos.writeByte(items.size());
        for(Enumeration e = items.elements(); e.hasMoreElements();) {
            // Key, kind and, for kind 1, the cell size, as the constructor reads them.
            MediaItem item = (MediaItem)e.nextElement();
            dos.writeInt(item.getFrameWidth());
            dos.writeByte(item.getKind());
            if (item.getKind() == 1) {
                dos.writeShort(item.getWidth());
            }
        }
        if (isAnimated2()) {
            // The cache key joins the numbers with no separator: itemId 7, height 20, width 30
            // give "72030".
            reader.writeCachedPage(dos, "" + itemId + ""
                    + height + "" + width);            
        }
    }
    
    /**
     * Reads the additional content for this type of item.
     *
     * @param dis
     *          The stream to read from
     */
    public final void readExtra(DataInputStream dis) throws IOException {
        // Only animated items carry extra content: a size, an unused int, then that many image
        // bytes. A size of 0 leaves the image unset.
        if (isAnimated2()) {
            // Size of the image content
            int extraSize = dis.readInt();
            // Second value is not used
            dis.readInt();
            if (extraSize > 0) {
                // Store the image
                byte[] content = new byte[extraSize];
                dis.readFully(content, 0, content.length);
                decode(content, 0, content.length);
            }
        }
    }
}
