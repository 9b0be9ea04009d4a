/*
 * Vertical scrollbar geometry and drawing: the track spans length pixels down from (x, y), count
 * is the number of items and position is the selected one. setCount sizes the thumb and keeps
 * position in range, and paint maps position onto the track.
 */
package unnamed;

final class Scrollbar {
    int y;
    int length;
    int x;
    int width;
    int count;
    int position;
    int thumbLength;
    public boolean visible = false;

    Scrollbar(int x, int y, int width, int length, int count) {
        this.setBounds(x, y, width, length, count);
    }

    public final void setBounds(int x, int y, int width, int length, int count) {
        this.y = y;
        this.length = length;
        this.x = x;
        this.width = width;
        this.position = 0;
        this.setCount(count);
    }

    public final void stepBack() {
        // Steps wrap around, so stepping back from 0 goes to count - 1.
        this.position = GameUtil.wrap(this.position - 1, 0, this.count - 1);
    }

    public final void stepForward() {
        this.position = GameUtil.wrap(this.position + 1, 0, this.count - 1);
    }

    public final void setPosition(int position) {
        this.position = GameUtil.clamp(position, 0, Math.max(0, this.count - 1));
    }

    public final int getPosition() {
        return this.position;
    }

    public final int getLength() {
        return this.length;
    }

    public final void setCount(int count) {
        this.count = count;
        if (this.count == 0) {
            return;
        }

        // The thumb shrinks as items are added but never below 10 pixels: length 100 with 20 items
        // gives 5, raised to 10. A zero count returns earlier and keeps the previous thumb size.
        this.thumbLength = GameUtil.clamp(this.length / this.count, 10, this.length);
        this.position = GameUtil.clamp(this.position, 0, this.count - 1);
    }

    public final int getCount() {
        return this.count;
    }

    public final void paint(final GameScreen2 g) {
        // The thumb offset is (length - thumbLength) * position / (count - 1); with one item the
        // divide returns 0, so the thumb sits at the top.
        int thumbY = GameUtil.clamp(GameUtil.fixedMultiply(this.length - this.thumbLength,
                GameUtil.fixedDivide(this.position, this.count - 1)), 0, this.length - this.thumbLength) + this.y;
        // The bar is drawn only when the thumb is shorter than the track.
        this.visible = this.thumbLength < this.length;
        if (this.visible) {
            g.fillRect(4210752, this.x, this.y, this.width, this.length);
            g.fillRect(16512467, this.x + 1, this.y + 1, this.width - 2, this.length - 2);
            g.fillRect(4210752, this.x - 1, thumbY, this.width + 2, this.thumbLength);
            g.fillRect(16512467, this.x, thumbY + 1, this.width, this.thumbLength - 2);
        }
    }
}
