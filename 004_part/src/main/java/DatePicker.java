/*
 * A calendar item with three focus fields: year (selectedField 0), month (1) and a grid of days
 * (2) drawn and tracked by CalendarView. The constructor reads the base item data, then the year,
 * month, day and a Page from a stream, and write emits them in the same order after a tag byte.
 * Left and right keys change the year or month, or move the focused cell within its week row.
 * isFocusable and isVisibleRect step focus down and up through the fields and week rows. Fire
 * fills the attached Page's params with the date and returns it.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

final class DatePicker extends Item
{
  private final CalendarView dateModel;
  private Rect focusRect;
  /**
   * weekRow and weekColumn locate the focused cell in the grid; selectedField picks which of the
   * three fields has focus.
   */
  private byte weekRow, weekColumn, selectedField;
  private Page extraData;
  private short year;
  private byte month;
  private byte day;
  /**
   * Set only when a saved day is restored; while set, cases 0 and 1 of isFocusable return false,
   * and case 2 clears it once without moving.
   */
  private boolean skipFocus;
  /**
   * Top of the day grid, recorded by paint and read by getBounds, so getBounds reflects the most
   * recent paint.
   */
  private int contentBottom;
  private final TextRenderer font;
  private final int highlightColor, arrowColor;
  private static final String[] MONTH_NAMES = {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};

  public DatePicker(DataInputStream stream) throws IOException
  {
    super(stream);
    final TextRenderer renderer = Theme.getStyle(itemId, groupId, 2);
    final int headerStyle = Theme.findIndex(itemId, groupId, 6);
    font = renderer;
    final int cellStyle = Theme.findIndex(itemId, groupId, 3);
    highlightColor = Theme.findIndex(itemId, groupId, 5);
    arrowColor = Theme.getColor(itemId, groupId, 4);
    year = stream.readShort();
    month = stream.readByte();
    day = stream.readByte();
    dateModel = new CalendarView(year, month, renderer, font, headerStyle, cellStyle, height);
    // The Page follows the date bytes, matching the order used by write.
    extraData = new Page(stream);
    // a page of -1 means no target is attached
    if(extraData.page == -1) extraData = null;
    if(extraData != null)
    {
      selectedField = 0;
      dateModel.setHighlightColor(highlightColor);
      // A non-zero day means a specific day was stored, so focus is restored onto that cell
      // instead of the month's first cell.
      if(day > 0)
      {
        dateModel.setYear(year);
        dateModel.setMonth(month);
        dateModel.selectDay(day);
        weekRow = (byte)dateModel.getFocusRow();
        weekColumn = (byte)dateModel.getFocusColumn();
        skipFocus = true;
      }
      else
        resetSelection();
    }
    // Starts on the year band, one line height plus 2 pixels tall.
    focusRect = new Rect(x, y, height, font.getLineHeight() + 2);
  }

  public final int paint(Graphics g, int offset)
  {
    int top = y;
    final int fieldHeight = font.getLineHeight() + 2;
    // With a line height of 12, fieldHeight is 14 and arrowLength is 9, so the loop draws 7
    // columns per arrow.
    final int arrowLength = (fieldHeight / 2) + 2;
    Theme.drawGradient(g, colorValue, x, y - offset, height, width);
    if(selectedField == 0 && selected)
    {
      Theme.drawGradient(g, highlightColor, x, top - offset, height, fieldHeight);
      final int mid = top + (fieldHeight / 2);
      g.setColor(arrowColor);
      // left and right arrow triangles
      for(int i = 0; i < arrowLength - 2; i++)
      {
        // Each step draws a vertical segment spanning 2*i pixels around mid, so the left triangle
        // widens away from the edge; the right one mirrors it from x + height - 2.
        g.drawLine(x + 1 + i, mid - i - offset, x + 1 + i, mid + i - offset);
        g.drawLine(x + height - 2 - i, mid - i - offset, x + height - 2 - i, mid + i - offset);
      }
    }
    font.drawText(g, Integer.toString(year), x + (height >> 1), top + 2 - offset, Graphics.TOP | Graphics.HCENTER);
    top += fieldHeight;
    if(selectedField == 1 && selected)
    {
      Theme.drawGradient(g, highlightColor, x, top - offset, height, fieldHeight);
      final int mid = top + (fieldHeight / 2);
      g.setColor(arrowColor);
      for(int i = 0; i < arrowLength - 2; i++)
      {
        g.drawLine(x + 1 + i, mid - i - offset, x + 1 + i, mid + i - offset);
        g.drawLine(x + height - 2 - i, mid - i - offset, x + height - 2 - i, mid + i - offset);
      }
    }
    // month is zero-based here, indexing MONTH_NAMES directly.
    font.drawText(g, MONTH_NAMES[month], x + (height >> 1), top + 2 - offset, Graphics.TOP | Graphics.HCENTER);
    top += fieldHeight;
    contentBottom = top;
    // drawTable returns the grid's height, so the value returned is the item's bottom edge.
    top += dateModel.drawTable(g, x, top - offset);
    return top;
  }

  public final boolean isContainer()
  {
    return extraData != null;
  }

  public final Page getOverlay()
  {
    return extraData;
  }

  public final Page createPointer(int keyCode, int y)
  {
    if(selected)
      if(keyCode == Item.KEY_FIRE)
      {
        if(selectedField == 0 || selectedField == 1)
        {
          // Params are cleared and refilled with year, month and day; from the year or month field
          // the day is always sent as 1.
          extraData.trimParams();
          extraData.appendParams(Integer.toString(year));
          extraData.appendParams(Integer.toString(month));
          extraData.appendParams(Integer.toString(1));
          return extraData;
        }
        else if(selectedField == 2)
        {
          extraData.trimParams();
          extraData.appendParams(Integer.toString(year));
          extraData.appendParams(Integer.toString(month));
          extraData.appendParams(Integer.toString(dateModel.getSelectedDay()));
          return extraData;
        }
      }
      else if(keyCode == Item.KEY_LEFT)
      {
        switch(selectedField)
        {
          case 0:
            // The year stops at 0 going left but has no upper limit going right.
            if(year > 0)
            {
              year--;
              dateModel.setYear(year);
              resetSelection();
            }
          break;
          case 1:
            // Month wraps from 0 to 11 without changing the year.
            if(month == 0) month = 11;
            else month--;
            dateModel.setMonth(month);
            resetSelection();
          break;
          case 2:
            // Movement stays inside the current row; in row 0 the column cannot go below the first
            // weekday, e.g. with first weekday 3, column 4 moves to 3 and column 3 stays.
            if(weekColumn > 0 && (weekRow > 0 || weekColumn > dateModel.getFirstWeekday()))
            {
              weekColumn--;
              dateModel.setFocus(weekRow, weekColumn);
            }
          break;
        }
      }
      else if(keyCode == Item.KEY_RIGHT)
      {
        switch(selectedField)
        {
          case 0:
            year++;
            dateModel.setYear(year);
            resetSelection();
          break;
          case 1:
            if(month == 11) month = 0;
            else month++;
            dateModel.setMonth(month);
            resetSelection();
          break;
          case 2:
            // In the last row the column cannot pass the month's last weekday.
            if(weekColumn < 6 && (weekRow < dateModel.getRowCount() - 1 || weekColumn < dateModel.getLastWeekday()))
            {
              weekColumn++;
              dateModel.setFocus(weekRow, weekColumn);
            }
          break;
        }
      }
    return null;
  }

  public final Rect getBounds()
  {
    // Grid focus gives one row-height band at the focused cell's offset below contentBottom.
    return selectedField == 0 || selectedField == 1 ? focusRect : new Rect(x, contentBottom + dateModel.getFocusY(), height, dateModel.getRowHeight());
  }

  public final boolean isFocusable() {
    if(selected)
      switch(selectedField)
      {
        case 0:
          selectedField = 1;
          focusRect = new Rect(x, y + font.getLineHeight() + 2, height, font.getLineHeight() + 2);
          return !skipFocus;
        case 1:
          selectedField = 2;
          dateModel.setFocus(weekRow, weekColumn);
          return !skipFocus;
        case 2:
          if(skipFocus)
          {
            skipFocus = false;
            return false;
          }
          else
          {
            // With 5 rows, rows 0 to 2 advance freely, row 3 moves to row 4 with the column
            // clamped to the last weekday, and row 4 clears and reapplies focus and returns true.
            final int weeks = dateModel.getRowCount();
            if(weekRow < weeks - 2) weekRow++;
            else if(weekRow < weeks - 1)
            {
              // the last week may be shorter; clamp the column to its last day
              if(weekColumn <= dateModel.getLastWeekday()) weekRow++;
              else if(weekColumn > dateModel.getLastWeekday())
              {
                weekRow++;
                weekColumn = (byte)dateModel.getLastWeekday();
              }
            }
            else
            {
              dateModel.clearFocus();
              dateModel.setFocus(weekRow, weekColumn);
              return true;
            }
            dateModel.setFocus(weekRow, weekColumn);
          }
      }
    else
      return true;
    return false;
  }

  public final boolean isVisibleRect()
  {
    if(selected)
      switch(selectedField)
      {
        case 0:
          return true;
        case 1:
          selectedField = 0;
          focusRect = new Rect(x, y, height, font.getLineHeight() + 2);
          return false;
        case 2:
          // Rows above 1 move up freely; row 1 moves to row 0 only if the column holds a day
          // there.
          if(weekRow > 0 && (weekRow > 1 || weekColumn >= dateModel.getFirstWeekday()))
          {
            weekRow--;
            dateModel.setFocus(weekRow, weekColumn);
            return false;
          }
          else if(weekColumn < dateModel.getFirstWeekday())
          {
            // From row 1 with a column before the first weekday, focus lands on row 0 at the first
            // weekday.
            weekRow--;
            weekColumn = (byte)dateModel.getFirstWeekday();
            dateModel.setFocus(weekRow, weekColumn);
            return false;
          }
          else
          {
            // From row 0, focus leaves the grid and returns to the month band.
            selectedField = 1;
            dateModel.clearFocus();
            focusRect = new Rect(x, y + font.getLineHeight() + 2, height, font.getLineHeight() + 2);
            return false;
          }
      }
    else
      return true;
    return false;
  }

  public final void deselect()
  {
    selected = false;
    dateModel.clearFocus();
  }

  public final void setArea(Rect r)
  {
    selected = true;
    // Without a saved day the selection restarts at the month's first cell; with one, focus on the
    // year or month field is kept as is.
    if(day == 0)
      resetSelection();
    else
      if(selectedField == 0 || selectedField == 1) return;
      else
      {
        // The row and column are re-read from dateModel so they match its current focus.
        weekRow = (byte)dateModel.getFocusRow();
        weekColumn = (byte)dateModel.getFocusColumn();
        dateModel.setFocus(weekRow, weekColumn);
      }
  }

  private void resetSelection()
  {
    weekRow = 0;
    // Row 0 at the first weekday is the first day of the shown month.
    weekColumn = (byte)dateModel.getFirstWeekday();
  }

  public final void write(DataOutputStream stream) throws IOException
  {
    // The type tag precedes the base item data.
    stream.writeByte(9);
    super.write(stream);
    stream.writeShort(year);
    stream.writeByte(month);
    stream.writeByte(day);
    // Without a Page, -1 is written, matching the constructor's page == -1 check.
    if(extraData != null) extraData.writeFull(stream);
    else stream.writeInt(-1);
  }
}
