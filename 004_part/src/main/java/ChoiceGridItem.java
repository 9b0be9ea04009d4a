/*
 * Reads a text table from a stream, draws it over a gradient background, and can let the user pick
 * one row to send as a page action. When an action exists, isFocusable and isVisibleRect move the
 * selected row down and up, and the fire key returns the action carrying that row index. A tick
 * counter drives a periodic refresh: handleCanvas asks the shared reader to send a text update
 * when the count reaches the timeout, and readState applies the row updates it reads and restarts
 * the count. The selected row is kept as item state, and the table can be written back to a
 * stream.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

final class ChoiceGridItem extends Item
{
  private final TableView table;
  /**
   * Index of the highlighted row, kept between 0 and rowCount-1 by the step methods and saved as
   * the item state.
   */
  private byte selectedRow;
  /**
   * Page sent when fire is pressed on a row; it is null when the stream's page is -1, and the
   * table is then display-only.
   */
  private Page action;
  private final short timeoutTicks;
  private short elapsedTicks;

  public ChoiceGridItem(DataInputStream stream)
    throws IOException
  {
    super(stream);
    TextRenderer cellRenderer = Theme.getStyle(this.itemId, groupId, 2);
    TextRenderer selectedRenderer = Theme.getStyle(this.itemId, groupId, 1);
    int highlightColor = Theme.findIndex(this.itemId, groupId, 5);
    int gridFlag = Theme.getColor(this.itemId, groupId, 4);
    // Counts are read as signed bytes, so each is at most 127; negative counts are rejected.
    byte rows = stream.readByte();
    byte columns = stream.readByte();
    if (rows < 0 || columns < 0)
    {
      throw new IOException();
    }
    byte autoColumn = stream.readByte();
    boolean hasHeader = stream.readBoolean();
    short rawTimeout = stream.readShort();
    // a negative timeout disables the refresh timer, otherwise it is converted to 250 ms ticks
    if (rawTimeout < 0)
      this.timeoutTicks = (short)rawTimeout;
    else {
      // For example, a raw value of 3 gives 3*1000/250 = 12 ticks.
      this.timeoutTicks = ((short)(rawTimeout * 1000 / 250));
    }
    this.elapsedTicks = 0;

    int[] widths = new int[columns];
    // -1 means no header row; any other value is the number of header titles that follow, from 0
    // up to the column count.
    byte headerCount = stream.readByte();
    if (headerCount != -1 && (headerCount < 0 || headerCount > columns))
    {
      throw new IOException();
    }

    if (headerCount != -1)
    {
      this.table = new TableView(rows, columns, cellRenderer, colorValue, 4, height - 2);

      String[] headers = new String[headerCount];
      int headerCode = stream.readInt();
      TextRenderer headerRenderer = Theme.getStyle(-99, headerCode, 2);
      for (int col = 0; col < headerCount; ++col)
      {
        headers[col] = stream.readUTF();
        // Header widths are the starting column widths; columns past headerCount start at 0.
        widths[col] = headerRenderer.stringWidth(headers[col]);
      }
      this.table.enableHeader(headerRenderer, Theme.findIndex(-99, headerCode, 6), headers);
    }
    else
    {
      // Without a header, the two-pixel height reduction applies only when the grid is shown.
      this.table = new TableView(rows, columns, cellRenderer, colorValue, 4, 
        hasHeader ? height - 2 : height);
    }

    if (hasHeader)
    {
      this.table.showGrid(gridFlag);
    }
    for (int row = 0; row < rows; ++row)
    {
      // Each row starts with a code that picks its color from the theme, followed by one text per
      // column.
      int rowCode = stream.readInt();
      this.table.setRowColor(row, Theme.findIndex(-99, rowCode, 3));
      for (int col = 0; col < columns; ++col)
      {
        String text = stream.readUTF();
        this.table.setText(row, col, text);
        // Each column ends up as wide as its widest header or cell text.
        widths[col] = Math.max(widths[col], cellRenderer.stringWidth(text));
      }
    }

    for (int col = 0; col < columns; ++col)
    {
      // the auto column takes the remaining width
      if (col == autoColumn)
        this.table.setColumnWidth(col, -1);
      else {
        this.table.setColumnWidth(col, widths[col]);
      }
      // The alignment bytes, one per column, come after all the row data in the stream.
      this.table.setColumnAlignment(col, stream.readByte());
    }
    this.action = new Page(stream);
    if (this.action.page == -1)
    {
      this.action = null;
    }

    // Row selection is set up only when an action exists; otherwise the highlight and selected
    // style stay unset.
    if (this.action != null)
    {
      this.selectedRow = 0;
      this.table.setHighlightColor(highlightColor);
      this.table.setSelectedRenderer(selectedRenderer);
    }
  }

  public final int paint(Graphics graphics, int offset)
  {
    int top = this.y;
    // The gradient is drawn first so the table paints over it; drawing is shifted up by offset,
    // but the returned value adds drawTable's result to the unshifted y.
    Theme.drawGradient(graphics, colorValue, this.x, this.y - offset, this.height, this.width - 1);

    int bottom = top + this.table.drawTable(graphics, this.x, this.y - offset);

    return bottom;
  }

  public final boolean isContainer()
  {
    return (this.action != null);
  }

  public final Page createPointer(int keyCode, int modifier)
  {
    // The same Page object is reused, and its itemId is overwritten with the current row on each
    // press.
    if ((this.selected) && (keyCode == Item.KEY_FIRE))
    {
      this.action.trimParams();
      this.action.itemId = this.selectedRow;
      return this.action;
    }
    return null;
  }

  public final Rect getBounds()
  {
    Rect area;
    if (!this.selected)
    {
      // When the item is not selected, focus is set only long enough to measure the row's y and is
      // then cleared, so no row stays highlighted.
      this.table.setFocus(this.selectedRow, -2);
      area = new Rect(this.x, this.y + this.table.getFocusY(), this.height, 
        this.table.getRowHeight());
      this.table.clearFocus();
    }
    else
    {
      area = new Rect(this.x, this.y + this.table.getFocusY(), this.height, 
        this.table.getRowHeight());
    }
    return area;
  }

  public final boolean isFocusable()
  {
    boolean result = true;

    // Moving down returns false to consume the key. With 3 rows and selectedRow 2, the test 2 < 2
    // fails and true is returned.
    if ((this.selected) && (this.selectedRow < this.table.getRowCount() - 1))
    {
      this.selectedRow = ((byte)(this.selectedRow + 1));
      this.table.setFocus(this.selectedRow, -2);
      result = false;
    }

    return result;
  }

  public final boolean isVisibleRect()
  {
    boolean result = true;

    // Mirrors isFocusable by stepping up, and returns true at row 0.
    if ((this.selected) && (this.selectedRow > 0))
    {
      this.selectedRow = ((byte)(this.selectedRow - 1));
      this.table.setFocus(this.selectedRow, -2);
      result = false;
    }

    return result;
  }

  public final void deselect()
  {
    this.selected = false;
    this.table.clearFocus();
  }

  public final void setArea(Rect area)
  {
    this.selected = true;
    // Focus is drawn on the remembered row only when no area is given.
    if (area == null)
    {
      this.table.setFocus(this.selectedRow, -2);
    }
  }

  public final boolean hasState()
  {
    return (this.selectedRow != 0);
  }

  public final Object getState()
  {
    return new Byte(this.selectedRow);
  }

  public final void setState(Object state)
  {
    // The state must be the Byte made by getState; any other object fails the cast.
    this.selectedRow = ((Byte)state).byteValue();
  }

  public final boolean isDragging()
  {
    // A negative timeout means the refresh timer is off.
    return (this.timeoutTicks >= 0);
  }

  public final boolean handleCanvas(Canvas canvas)
  {
    this.elapsedTicks = ((short)(this.elapsedTicks + 1));
    if (this.elapsedTicks >= this.timeoutTicks)
    {
      // -999 keeps the timer from firing again until it is reset; it is set before the send, so
      // that a reply that comes before the send returns resets it
      this.elapsedTicks = -999;
      if (!Item.reader.sendTextUpdate(this)) {
        // A failed send restarts the count, so the update is retried after a full period.
        this.elapsedTicks = 0;
      }
    }

    return false;
  }

  public final void onHide()
  {
    // Setting the count to the timeout makes the next handleCanvas call send at once.
    this.elapsedTicks = this.timeoutTicks;
  }

  public final void onShow()
  {
    this.elapsedTicks = -999;
  }

  public final void onRelease()
  {
    this.elapsedTicks = -999;
  }

  public final int getRowCount()
  {
    return this.table.getRowCount();
  }

  public final int getColumnCount()
  {
    return this.table.getColumnCount();
  }

  public final void readState(DataInputStream stream)
    throws IOException
  {
    byte row;
    // Updates are row records ended by a -1 row byte, and each row index must lie inside the
    // table.
    while ((row = stream.readByte()) != -1)
    {
      if (row < 0 || row >= this.table.getRowCount())
      {
        throw new IOException();
      }
      int rowCode = stream.readInt();
      // A negative row code falls back to the item's groupId for the color.
      this.table.setRowColor(row, Theme.findIndex(-99, rowCode < 0 ? groupId : rowCode, 3));
      for (int col = 0; col < this.table.getColumnCount(); ++col)
      {
        this.table.setText(row, col, stream.readUTF());
      }
    }
    // Restarting at 0 resumes counting from the -999 set before the send.
    this.elapsedTicks = 0;
  }

  public final void write(DataOutputStream stream)
    throws IOException
  {
    // 6 is the type tag written ahead of the shared item fields.
    stream.writeByte(6);
    super.write(stream);
    stream.writeByte(this.table.getRowCount());
    stream.writeByte(this.table.getColumnCount());
    stream.writeByte(this.table.getResizableColumn());
    stream.writeBoolean(this.table.isGridVisible());
    stream.writeBoolean(this.table.isHeaderEnabled());
    String[] headers;
    if (this.table.isHeaderEnabled())
    {
      headers = this.table.getHeaderTexts();
      // ChoiceItem reads one title per column, and a live table may have fewer.
      for (int col = 0; col < this.table.getColumnCount(); ++col)
      {
        stream.writeUTF(col < headers.length ? headers[col] : "");
      }
    }
    // Every cell text is written in the order getCellTexts returns them, with no per-row code.
    String[] cells = this.table.getCellTexts();
    for (int col = 0; col < cells.length; ++col)
    {
      stream.writeUTF(cells[col]);
    }
    int columns = this.table.getColumnCount();
    for (int col = 0; col < columns; ++col)
    {
      stream.writeByte(this.table.getColumnAlignment(col));
    }
    // Without an action, an int -1 is written in its place.
    if (this.action != null)
      this.action.writeFull(stream);
    else
      stream.writeInt(-1);
  }
}
