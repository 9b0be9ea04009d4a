/*
 * Item that wraps a Component player chosen by the low two bits of a flags byte. It reads a source
 * string, the flags (bit 4 is autoplay) and a repeat count. onStart hands the player the source
 * and plays it if autoplay is set. loadData delivers raw bytes and plays them the same way.
 * takeOver lets a new item reuse a previous item's player; the previous item is marked so its
 * onRelease leaves the player alone. write stores type byte 10 and the same fields.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

final class MediaItem2 extends Item {
    private boolean playing;
    private final byte mode;
    private String source;
    private final byte repeatCount;
    private final boolean autoplay;
    private final TextRenderer fontNormal;
    private final TextRenderer fontFocused;
    private int colorIndex;
    private int offsetX;
    private int offsetY;
    private Component player;
    private boolean transferred = false;

    public MediaItem2(DataInputStream stream) throws IOException {
        super(stream);
        this.source = stream.readUTF();
        byte flags = stream.readByte();
        // With flags 6, mode is 2 and autoplay is true.
        this.mode = (byte) (flags & 3);
        this.autoplay = (flags & 4) != 0;
        this.repeatCount = stream.readByte();
        this.playing = false;
        this.fontNormal = Theme.getStyle(this.itemId, groupId, 1);
        this.fontFocused = Theme.getStyle(this.itemId, groupId, 2);
        this.colorIndex = Theme.getColor(this.itemId, groupId, 4);
        this.offsetX = Theme.findIndex(this.itemId, groupId, 6);
        this.offsetY = Theme.findIndex(this.itemId, groupId, 5);
        this.player = Component.create(this.mode);
        // An empty source becomes null, so hasMedia and write treat it as absent. The playing flag
        // follows autoplay either way.
        if (!"".equals(this.source)) {
            this.playing = (flags & 4) != 0;
        } else {
            this.playing = (flags & 4) != 0;
            this.source = null;
        }
    }

    public final void onStart() {
        if (this.source != null && this.player.isSelected()) {
            this.player.setLabel(this.source);
        }
        if (this.playing) {
            this.play();
        }
    }

    public final void loadData(DataInputStream stream) throws IOException {
        String text = stream.readUTF();
        int readInt;
        // A negative length is rejected before any buffer is sized.
        if ((readInt = stream.readInt()) < 0) {
            throw new IOException("Invalid data length: " + readInt);
        }
        // The initial capacity is capped at 4096, so a large declared length does not preallocate.
        // Data is read in chunks of at most 4096 until exactly readInt bytes have arrived. A
        // length of 10000 takes at least three reads: 4096, 4096 and 1808 when each read fills its
        // chunk. An early end of stream raises EOFException.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.min(readInt, 4096));
        byte[] chunk = new byte[4096];
        for (int i = 0; i < readInt; ) {
            int n = stream.read(chunk, 0, Math.min(chunk.length, readInt - i));
            if (n < 0) {
                throw new EOFException();
            }
            buffer.write(chunk, 0, n);
            i += n;
        }
        byte[] data = buffer.toByteArray();
        this.player.setData(data, text);
        // Playback starts once the data arrives, if autoplay is still pending.
        if (this.playing) {
            this.play();
        }
    }

    public final void takeOver(MediaItem2 previous) {
        MediaItem2 other = previous;
        // Marking the previous item transferred makes its onRelease skip the shutdown, so both
        // items can safely hold the same player object.
        previous.transferred = true;
        this.player = other.player;
        this.playing = false;
    }

    public final boolean hasMedia() {
        if (!this.player.isSelected() && this.source == null) {
            return false;
        }
        return true;
    }

    public final Page createPointer(int gameAction, int keyCode) {
        // Digit key codes 48 to 57 are ignored. Game action 8 is Canvas.FIRE, and key codes 35 and
        // 42 are the '#' and '*' keys. Always returns null, so no page change happens.
        if (this.mode > -1 && this.selected && (keyCode < 48 || keyCode > 57)) {
            switch (gameAction) {
                case 8:
                    this.player.reset();
                    break;
            }
            switch (keyCode) {
                case 35:
                    this.player.show();
                    break;
                case 42:
                    this.player.hide();
                    break;
            }
        }
        return null;
    }

    public final boolean isContainer() {
        if (this.mode > -1) {
            return true;
        }
        return false;
    }

    public final int paint(Graphics graphics, int i) {
        switch (this.mode) {
            case 1:
            case 2:
                Theme.drawGradient(graphics, this.colorValue, this.x, this.y - i, this.height, this.width);
                this.player.paint(graphics, this.x, this.y - i, this.height, this.fontNormal, this.fontFocused, this.offsetY, this.offsetX, this.colorIndex, this.selected);
                break;
        }
        // Only modes 1 and 2 draw anything, and this.width is returned for every mode.
        return this.width;
    }

    public final boolean isDragging() {
        if (this.mode > -1) {
            return true;
        }
        return false;
    }

    public final boolean handleCanvas(Canvas canvas) {
        if (this.mode > -1) {
            return true;
        }
        return false;
    }

    public final void onRelease() {
        // A transferred item skips the shutdown because its player now belongs to the new item.
        // Otherwise a player that is not selected is activated and dropped before garbage
        // collection is requested.
        if (!this.transferred) {
            this.playing = false;
            if (!this.player.isSelected()) {
                this.player.activate();
                this.player = null;
                System.out.println("SHUTDOWN MEDIA PLAYER!!!");
            }
            System.gc();
        }
    }

    public final void play() {
        // Clearing playing first means later onStart or loadData calls do not start playback a
        // second time.
        this.playing = false;
        this.player.setIndex(this.repeatCount);
    }

    public final void stop() {
        this.player.reset();
    }

    public final void onShow() {
        // playing mirrors the player's visibility, so onHide resets only a player that was visible
        // when shown.
        this.playing = this.player.isVisible();
    }

    public final void onHide() {
        if (this.playing) {
            this.playing = false;
            this.player.reset();
        }
    }

    public final void write(DataOutputStream stream) throws IOException {
        stream.writeByte(10);
        super.write(stream);
        if (this.source == null) {
            stream.writeUTF("");
        } else {
            stream.writeUTF(this.source);
        }
        // Rebuilds the flags byte from mode plus the autoplay bit, the layout the constructor
        // reads.
        stream.writeByte(this.autoplay ? this.mode | 4 : this.mode);
        stream.writeByte(this.repeatCount);
    }
}
