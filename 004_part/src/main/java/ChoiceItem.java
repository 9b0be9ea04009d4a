/*
 * Builds a table item from a stream and writes it back in the same layout under type byte 6. The
 * constructor reads a row count, a column count, one column index, grid and header flags, the
 * header texts, cell texts row by row, one alignment byte per column and then a Page link. Each
 * column's width is the widest text measured in it. Rows become selectable only when the link's
 * page is not -1. In that case selected2 holds the focused row, isFocusable and isVisibleRect move
 * it down and up, and createPointer on fire returns the link tagged with that row.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

final class ChoiceItem extends Item {
    private final TableView grid;
    private byte selected2;
    private Page link;

    public ChoiceItem(DataInputStream stream) throws IOException {
        super(stream);
        TextRenderer headerFont;
        // Header and cell text share style 2, while style 1 is used only for the focused row, and
        // only when the item has a link.
        TextRenderer cellFont = headerFont = Theme.getStyle(this.itemId, groupId, 2);
        TextRenderer selectedFont = Theme.getStyle(this.itemId, groupId, 1);
        int index6 = Theme.findIndex(this.itemId, groupId, 6);
        int index5 = Theme.findIndex(this.itemId, groupId, 5);
        int color4 = Theme.getColor(this.itemId, groupId, 4);
        byte rows = stream.readByte();
        byte columns = stream.readByte();
        byte skipColumn = stream.readByte();
        boolean gridVisible = stream.readBoolean();
        int[] columnWidths = new int[columns];
        boolean headerEnabled = stream.readBoolean();
        // The table gets 2 less than this.height when a header or grid is drawn, and the full
        // value otherwise.
        int tableHeight = this.height;
        if (headerEnabled || gridVisible) {
            tableHeight = this.height - 2;
        }
        if (headerEnabled) {
            this.grid = new TableView(rows, columns, headerFont, cellFont, index6, this.colorValue, 4, tableHeight);
            for (int i = 0; i < columns; i++) {
                String text = stream.readUTF();
                this.grid.setText(-1, i, text);
                // Header widths seed columnWidths, so a cell can only widen its column beyond the
                // header.
                columnWidths[i] = headerFont.textWidth(text);
            }
        } else {
            this.grid = new TableView(rows, columns, cellFont, this.colorValue, 4, tableHeight);
        }
        if (gridVisible) {
            this.grid.showGrid(color4);
        }
        for (int i = 0; i < rows; i++) {
            for (int i1 = 0; i1 < columns; i1++) {
                String text = stream.readUTF();
                this.grid.setText(i, i1, text);
                // Each column keeps the largest width seen: a header measuring 12 with cells
                // measuring 8 and 20 gives 20.
                columnWidths[i1] = Math.max(columnWidths[i1], cellFont.textWidth(text));
            }
        }
        for (int i = 0; i < columns; i++) {
            // The column matching skipColumn gets -1 instead of a measured width; a skipColumn
            // outside 0..columns-1 leaves every column measured.
            if (i == skipColumn) {
                this.grid.setColumnWidth(i, -1);
            } else {
                this.grid.setColumnWidth(i, columnWidths[i]);
            }
            // Alignment bytes come after all cell texts, one per column, in column order.
            this.grid.setColumnAlignment(i, stream.readByte());
        }
        this.link = new Page(stream);
        // A page of -1 means no link, so isContainer returns false and no row ever gets
        // highlighted focus.
        if (this.link.page == -1) {
            this.link = null;
        }
        if (this.link != null) {
            // Selection starts on the first row, with the highlight color and the selected-row
            // style switched on.
            this.selected2 = 0;
            this.grid.setHighlightColor(index5);
            this.grid.setSelectedRenderer(selectedFont);
        }
    }

    public final int paint(Graphics graphics, int i) {
        int top = this.y;
        Theme.drawGradient(graphics, this.colorValue, this.x, this.y - i, this.height, this.width - 1);
        // Returns y plus whatever drawTable returns; the table is drawn shifted up by the scroll
        // offset i.
        return top + this.grid.drawTable(graphics, this.x, top - i);
    }

    public final boolean isContainer() {
        if (this.link != null) {
            return true;
        }
        return false;
    }

    public final Page pointerEvent(int i, int i1) {
        return null;
    }

    public final Page createPointer(int i, int i1) {
        // Only fire on a selected item acts. The same Page object is trimmed and its itemId
        // overwritten with the focused row each time, then returned.
        if (this.selected && i == Item.KEY_FIRE) {
            Page pageCopy = this.link;
            pageCopy.trimParams();
            Page target = this.link;
            byte row = this.selected2;
            target.itemId = row;
            return this.link;
        }
        return null;
    }

    public final Rect getBounds() {
        Rect bounds;
        if (!this.selected) {
            // When not selected, the focus is set on selected2 only to measure its y and then
            // cleared again, so the visible focus is unchanged.
            this.grid.setFocus(this.selected2, -2);
            bounds = new Rect(this.x, this.y + this.grid.getFocusY(), this.height, this.grid.getRowHeight());
            this.grid.clearFocus();
        } else {
            bounds = new Rect(this.x, this.y + this.grid.getFocusY(), this.height, this.grid.getRowHeight());
        }
        return bounds;
    }

    public final boolean isFocusable() {
        boolean result = true;
        // Moves focus one row down and returns false while the move stays inside the table. It
        // returns true at the last row or when not selected, so the caller can move on. With 3
        // rows and selected2 at 1, one call moves to 2 and returns false, and the next returns
        // true.
        if (this.selected && this.selected2 < this.grid.getRowCount() - 1) {
            this.selected2++;
            this.grid.setFocus(this.selected2, -2);
            result = false;
        }
        return result;
    }

    public final boolean isVisibleRect() {
        boolean result = true;
        // Mirror of isFocusable: moves up one row and returns true only at row 0 or when not
        // selected.
        if (this.selected && this.selected2 > 0) {
            this.selected2--;
            this.grid.setFocus(this.selected2, -2);
            result = false;
        }
        return result;
    }

    public final void deselect() {
        this.selected = false;
        this.grid.clearFocus();
    }

    public final void setArea(Rect area) {
        this.selected = true;
        if (area != null) {
            // Focus the first row that vertically overlaps the given area
            for (byte row = 0; row < this.grid.getRowCount(); row++) {
                this.grid.setFocus(row, -2);
                Rect cell = new Rect(this.x, this.y + this.grid.getFocusY(), this.height, this.grid.getRowHeight());
                this.grid.clearFocus();
                // The overlap test includes the edges: an area at y 10 with height 5 touches a row
                // starting at 15. If no row overlaps, selected2 is left unchanged and no row is
                // focused.
                if (area.y <= cell.y + cell.height && area.y + area.height >= cell.y) {
                    this.selected2 = row;
                    this.grid.setFocus(this.selected2, -2);
                    return;
                }
            }
        } else {
            this.grid.setFocus(this.selected2, -2);
        }
    }

    public final boolean hasState() {
        // Row 0 is the default, so only a moved selection counts as state worth saving.
        if (this.selected2 != 0) {
            return true;
        }
        return false;
    }

    public final Object getState() {
        return new Byte(this.selected2);
    }

    public final void setState(Object state) {
        // The saved Byte is unboxed back into the row index.
        this.selected2 = (Byte) state;
    }

    public final void write(DataOutputStream stream) throws IOException {
        // Type byte 6 comes first, ahead of the base item fields.
        stream.writeByte(6);
        super.write(stream);
        stream.writeByte(this.grid.getRowCount());
        stream.writeByte(this.grid.getColumnCount());
        stream.writeByte(this.grid.getResizableColumn());
        stream.writeBoolean(this.grid.isGridVisible());
        stream.writeBoolean(this.grid.isHeaderEnabled());
        if (this.grid.isHeaderEnabled()) {
            String[] headers = this.grid.getHeaderTexts();
            for (int i = 0; i < headers.length; i++) {
                stream.writeUTF(headers[i]);
            }
        }
        String[] cells = this.grid.getCellTexts();
        for (int i = 0; i < cells.length; i++) {
            stream.writeUTF(cells[i]);
        }
        int columns = this.grid.getColumnCount();
        for (int i = 0; i < columns; i++) {
            stream.writeByte(this.grid.getColumnAlignment(i));
        }
        if (this.link != null) {
            this.link.writeFull(stream);
        } else {
            DataOutputStream out = stream;
            // A lone -1 stands in place of the link, the same page marker the constructor treats
            // as no link.
            stream.writeInt(-1);
        }
    }
}
