/*
 * Holds one image and a growable list of named FrameSet entries, each a group of rectangles cut
 * from that image. Named sets are created through getFrameIndex, filled tile by tile by
 * addTilesRepeated through getFrameValue, and drawn by index with draw. Frame-set indices stay
 * stable because sets are only appended.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class Sprite {
    /**
     * Holds exactly frameCount entries; the array is reallocated one slot larger for each new
     * name.
     */
    private FrameSet[] frames;
    private Image image;
    private int frameCount;

    public static Sprite load(final String imagePath, final String name, final int cols, final int rows,
            final int frameX, final int frameY, final int frameWidth, final int frameHeight) {
        return loadFrames(imagePath, name, cols, rows, frameX, frameY, frameWidth, frameHeight, 1);
    }

    private static Sprite loadFrames(final String imagePath, final String name, final int cols, final int rows,
            final int frameX, final int frameY, final int frameWidth, final int frameHeight, int copies) {
        final Sprite sprite = new Sprite(imagePath);
        sprite.addTilesRepeated(name, cols, rows, frameX, frameY, frameWidth, frameHeight, copies);
        return sprite;
    }

    public Sprite() {
        this.frames = null;
        this.image = null;
        this.frameCount = 0;
    }

    public Sprite(final String imagePath) {
        this.frames = null;
        this.image = null;
        this.frameCount = 0;
        // A null path leaves image null, so getWidth and getHeight return 0.
        this.loadImage(imagePath);
    }

    private boolean loadImage(final String imagePath) {
        if (!GameUtil.isNotNull(imagePath)) {
            return false;
        }
        this.image = GameUtil.loadImage(imagePath);
        return true;
    }

    /**
     * Returns the index of an existing set with this name, or appends a new empty set and returns
     * its index.
     */
    public final int getFrameIndex(String label) {
        int frameIndex;
        for (frameIndex = 0; frameIndex < this.frameCount; ++frameIndex) {
            if (label.equals(this.frames[frameIndex].name)) {
                return frameIndex;
            }
        }
        frameIndex = this.frameCount++;
        FrameSet[] oldFrames = null;
        if (this.frames != null) {
            oldFrames = new FrameSet[this.frames.length];
            System.arraycopy(this.frames, 0, oldFrames, 0, this.frames.length);
        }
        this.frames = new FrameSet[this.frameCount];
        if (oldFrames != null) {
            System.arraycopy(oldFrames, 0, this.frames, 0, oldFrames.length);
        }
        this.frames[frameIndex] = new FrameSet(label);
        System.gc();
        return frameIndex;
    }

    public final int addTiles(String label, int horizontalCount, int verticalCount, int startX, int startY,
            int tileWidth, int tileHeight) {
        return this.addTilesRepeated(label, horizontalCount, verticalCount, startX, startY, tileWidth, tileHeight, 1);
    }

    public final int addTilesRepeated(final String label, final int horizontalCount, final int verticalCount,
            final int startX, final int startY, final int tileWidth, final int tileHeight, final int repeatCount) {
        // Returns -1 when no column is requested; a verticalCount or repeatCount of 0 still
        // creates an empty set.
        if (horizontalCount < 1) {
            return -1;
        }
        // An existing name returns its index without adding tiles, so calling twice with the same
        // label does not duplicate frames.
        for (int existingIndex = 0; existingIndex < this.frameCount; ++existingIndex) {
            if (label.equals(this.frames[existingIndex].name)) {
                return existingIndex;
            }
        }
        final int startFrame = this.getFrameIndex(label);
        // Tiles are added row by row, left to right, and the whole grid is repeated repeatCount
        // times: 3 columns, 2 rows and 2 repeats add 12 rectangles, and the tile at column 1, row
        // 1 starts at (startX + tileWidth, startY + tileHeight).
        for (int repeat = 0; repeat < repeatCount; ++repeat) {
            for (int row = 0; row < verticalCount; ++row) {
                for (int col = 0; col < horizontalCount; ++col) {
                    this.getFrameValue(startFrame, startX + col * tileWidth, startY + row * tileHeight, tileWidth,
                            tileHeight);
                }
            }
        }
        return startFrame;
    }

    public final int getFrameValue(final int frameSet, final int x, final int y, final int width, final int height) {
        if (frameSet >= 0 && frameSet < this.frameCount) {
            return this.frames[frameSet].addFrame(x, y, width, height);
        }
        return -1;
    }

    public final int getFrameLength(final int frameSet) {
        if (frameSet >= 0 && frameSet < this.frameCount) {
            // Returns the set's count minus one, or 0 for an index outside the list.
            return this.frames[frameSet].count - 1;
        }
        return 0;
    }

    public final void draw(GameScreen2 canvas, int frameIndex, int frameDelay, int frameSet, int anchor) {
        // With a valid set, the set draws the frame from the shared image. Otherwise the whole
        // image is drawn centered on the point given by frameIndex and frameDelay, which act as x
        // and y there.
        if (frameSet >= 0 && frameSet < this.frameCount) {
            this.frames[frameSet].drawFrame(canvas, this.image, frameIndex, frameDelay, anchor);
        } else {
            canvas.drawImage(this.image, frameIndex - this.getWidth() / 2, frameDelay - this.getHeight() / 2);
        }
    }

    public final int getWidth() {
        if (this.image != null) {
            return this.image.getWidth();
        }
        return 0;
    }

    public final int getHeight() {
        if (this.image != null) {
            return this.image.getHeight();
        }
        return 0;
    }
}
