import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A table of text rows read from a stream; it is selectable, with one highlighted row, only when
 * an action is attached.
 */
final class ChoiceGridItem extends ScreenItem
{
  private final GridTable table;
  private byte selectedRow;
  private Action action;
  private final short timeoutTicks;
  private short elapsedTicks;

  public ChoiceGridItem(DataInputStream stream)
    throws IOException
  {
    super(stream);
    TextFont cellRenderer = Theme.font(this.styleId, styleCode, 2);
    TextFont selectedRenderer = Theme.font(this.styleId, styleCode, 1);
    int highlightColor = Theme.color(this.styleId, styleCode, 5);
    int gridFlag = Theme.styleValue(this.styleId, styleCode, 4);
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
      // Example: a raw timeout of 5 becomes 5 * 1000 / 250 = 20 ticks.
      this.timeoutTicks = ((short)(rawTimeout * 1000 / 250));
    }
    this.elapsedTicks = 0;

    int[] widths = new int[columns];
    byte headerCount = stream.readByte();
    // -1 means no title row; any other value must lie in 0..columns.
    if (headerCount != -1 && (headerCount < 0 || headerCount > columns))
    {
      throw new IOException();
    }

    if (headerCount != -1)
    {
      this.table = new GridTable(rows, columns, cellRenderer, background, 4, height - 2);

      String[] headers = new String[headerCount];
      int headerCode = stream.readInt();
      TextFont headerRenderer = Theme.font(-99, headerCode, 2);
      for (int col = 0; col < headerCount; ++col)
      {
        headers[col] = stream.readUTF();
        // Column widths start at the title widths, so a column is never narrower than its title.
        widths[col] = headerRenderer.stringWidth(headers[col]);
      }
      this.table.setTitles(headerRenderer, Theme.color(-99, headerCode, 6), headers);
    }
    else
    {
      this.table = new GridTable(rows, columns, cellRenderer, background, 4, 
        hasHeader ? height - 2 : height);
    }

    if (hasHeader)
    {
      this.table.setGrid(gridFlag);
    }
    for (int row = 0; row < rows; ++row)
    {
      int rowCode = stream.readInt();
      this.table.setRowColor(row, Theme.color(-99, rowCode, 3));
      for (int col = 0; col < columns; ++col)
      {
        String text = stream.readUTF();
        this.table.setCell(row, col, text);
        // Each column ends up as wide as its widest cell or title.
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
      // One alignment byte per column follows the cells, so this must be read inside this loop,
      // after all rows.
      this.table.setColumnAlignment(col, stream.readByte());
    }
    this.action = new Action(stream);
    // An id of -1 means no action, which leaves the item unselectable.
    if (this.action.id == -1)
    {
      this.action = null;
    }

    if (this.action != null)
    {
      this.selectedRow = 0;
      this.table.setHighlightColor(highlightColor);
      this.table.setSelectedFont(selectedRenderer);
    }
  }

  public final int paint(Graphics graphics, int offset)
  {
    int top = this.y;
    Theme.drawFrame(graphics, background, this.x, this.y - offset, this.height, this.width - 1);

    int bottom = top + this.table.paint(graphics, this.x, this.y - offset);

    return bottom;
  }

  public final boolean isSelectable()
  {
    return (this.action != null);
  }

  public final Action handleKey(int keyCode, int modifier)
  {
    // The selected row index goes out as the action's argument after the reset.
    if ((this.selected) && (keyCode == ScreenItem.KEY_FIRE))
    {
      this.action.reset();
      this.action.argument = this.selectedRow;
      return this.action;
    }
    return null;
  }

  public final Rect getFocusArea()
  {
    Rect area;
    if (!this.selected)
    {
      // Selects the stored row just to measure it, then clears it, so no highlight shows while
      // unfocused.
      this.table.selectRow(this.selectedRow, -2);
      area = new Rect(this.x, this.y + this.table.selectionTop(), this.height, 
        this.table.selectionHeight());
      this.table.clearSelection();
    }
    else
    {
      area = new Rect(this.x, this.y + this.table.selectionTop(), this.height, 
        this.table.selectionHeight());
    }
    return area;
  }

  public final boolean scrollDown()
  {
    boolean result = true;

    // Returns false when the move is handled inside the table, and true at the last row so focus
    // can leave the item.
    if ((this.selected) && (this.selectedRow < this.table.getRowCount() - 1))
    {
      this.selectedRow = ((byte)(this.selectedRow + 1));
      this.table.selectRow(this.selectedRow, -2);
      result = false;
    }

    return result;
  }

  public final boolean scrollUp()
  {
    boolean result = true;

    if ((this.selected) && (this.selectedRow > 0))
    {
      this.selectedRow = ((byte)(this.selectedRow - 1));
      this.table.selectRow(this.selectedRow, -2);
      result = false;
    }

    return result;
  }

  public final void focusLost()
  {
    this.selected = false;
    this.table.clearSelection();
  }

  public final void focusGained(Rect area)
  {
    this.selected = true;
    // The stored row is highlighted only when no focus area is given.
    if (area == null)
    {
      this.table.selectRow(this.selectedRow, -2);
    }
  }

  public final boolean hasState()
  {
    // Row 0 is the starting selection, so state is kept only after the user has moved.
    return (this.selectedRow != 0);
  }

  public final Object saveState()
  {
    return new Byte(this.selectedRow);
  }

  public final void restoreState(Object state)
  {
    this.selectedRow = ((Byte)state).byteValue();
  }

  public final boolean isTimed()
  {
    return (this.timeoutTicks >= 0);
  }

  public final boolean tick(Canvas canvas)
  {
    this.elapsedTicks = ((short)(this.elapsedTicks + 1));
    // With 20 timeout ticks, the update request goes out on the 20th tick.
    if (this.elapsedTicks >= this.timeoutTicks)
    {
      // -999 keeps the timer from firing again until it is reset
      if (ScreenItem.reader.requestUpdate(this))
        this.elapsedTicks = -999;
      else {
        // If the request is refused, counting starts over for another full timeout.
        this.elapsedTicks = 0;
      }
    }

    return false;
  }

  public final void refreshNow()
  {
    // The next tick pushes the count past the timeout, so it fires at once.
    this.elapsedTicks = this.timeoutTicks;
  }

  public final void cancelRefresh()
  {
    // With a 20-tick timeout, firing again from -999 would take 1019 ticks.
    this.elapsedTicks = -999;
  }

  public final void suspend()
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

  public final void update(DataInputStream stream)
    throws IOException
  {
    byte row;
    // A row index of -1 ends the list of changed rows.
    while ((row = stream.readByte()) != -1)
    {
      if (row < 0 || row >= this.table.getRowCount())
      {
        throw new IOException();
      }
      int rowCode = stream.readInt();
      // A negative row code falls back to the item's own style.
      this.table.setRowColor(row, Theme.color(-99, rowCode < 0 ? styleCode : rowCode, 3));
      for (int col = 0; col < this.table.getColumnCount(); ++col)
      {
        this.table.setCell(row, col, stream.readUTF());
      }
    }
    // The next automatic refresh comes a full timeout after this update.
    this.elapsedTicks = 0;
  }

  public final void write(DataOutputStream stream)
    throws IOException
  {
    // The type tag comes before the base fields.
    stream.writeByte(6);
    super.write(stream);
    stream.writeByte(this.table.getRowCount());
    stream.writeByte(this.table.getColumnCount());
    stream.writeByte(this.table.getAutoColumn());
    stream.writeBoolean(this.table.hasGrid());
    stream.writeBoolean(this.table.hasTitles());
    String[] headers;
    if (this.table.hasTitles())
    {
      headers = this.table.getTitles();
      for (int col = 0; col < headers.length; ++col)
      {
        stream.writeUTF(headers[col]);
      }
    }
    String[] cells = this.table.getCells();
    for (int col = 0; col < cells.length; ++col)
    {
      stream.writeUTF(cells[col]);
    }
    int columns = this.table.getColumnCount();
    for (int col = 0; col < columns; ++col)
    {
      stream.writeByte(this.table.getColumnAlignment(col));
    }
    if (this.action != null)
      this.action.write(stream);
    else
      stream.writeInt(-1);
  }
}
