/*
 * Item that paints its background and, when kind is 0, a theme image at its top-left corner. It
 * stores kind plus two size bytes and writes them back under type byte 5. Sizes are resolved in
 * the constructor, so write saves the resolved values rather than the zero bytes.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class ImageItem extends Item {
    /**
     * Field initializers run after super(stream), so itemId and groupId are already read here.
     */
    private final int imageIndex = Theme.findIndex(this.itemId, groupId, 4);
    private final byte kind;
    private final int width3;
    private final int height3;

    public ImageItem(DataInputStream stream) throws IOException {
        super(stream);
        this.kind = stream.readByte();
        byte width3Raw = stream.readByte();
        byte height3Raw = stream.readByte();
        // A size byte of 0 or less falls back to an item dimension: width3Raw 0 with height 40
        // gives width3 40. Byte values above 127 read as negative and also fall back.
        this.width3 = width3Raw > 0 ? width3Raw : this.height;
        this.height3 = height3Raw > 0 ? height3Raw : this.width;
    }

    public final int paint(Graphics graphics, int i) {
        Theme.drawGradient(graphics, this.colorValue, this.x, this.y - i, this.height, this.width);
        switch (this.kind) {
            case 0:
                Theme.drawGradient(graphics, this.imageIndex, this.x, this.y - i, this.width3, this.height3);
                break;
        }
        // The bottom edge reported is y plus this.width.
        return this.y + this.width;
    }

    public final Page createPointer(int i, int i1) {
        return null;
    }

    public final void write(DataOutputStream stream) throws IOException {
        stream.writeByte(5);
        super.write(stream);
        stream.writeByte(this.kind);
        stream.writeByte(this.width3);
        stream.writeByte(this.height3);
    }
}
