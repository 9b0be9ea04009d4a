/*
 * Fills a table of seven columns, Sunday first, with the day numbers of one month, and maps focus
 * cells to and from day numbers. updateLayout recomputes the first and last weekday, the month
 * length and how many rows are used. setYear and setMonth rerun it so that selectDay and
 * getSelectedDay work on the new month.
 */
import java.util.Calendar;

public final class CalendarView extends TableView {
  private short year;
  private byte firstWeekday, lastWeekday, daysInMonth;
  private byte month;
  private final byte[] DAYS_PER_MONTH = {31, 0, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

  public CalendarView(int year, int month, TextRenderer tableFont, TextRenderer rowFont, int style, int top, int rowWidth) {
    super(6, 7, tableFont, rowFont, style, top, 1, rowWidth);
    this.year = (short)year;
    this.month = (byte)month;
    if (headerEnabled) {
      headerTexts[0] = "S";
      headerTexts[1] = "M";
      headerTexts[2] = "T";
      headerTexts[3] = "W";
      headerTexts[4] = "T";
      headerTexts[5] = "F";
      headerTexts[6] = "S";
    }
    int colWidth = (rowWidth - 21) / 7;
    for (int t = 0; t < 7; t++) columnWidths[t] = colWidth;
    updateLayout();
  }

  private void updateLayout() {
    /* Update date */
    Calendar cal = Calendar.getInstance();
    cal.set(Calendar.YEAR, year);
    cal.set(Calendar.MONTH, month);
    cal.set(Calendar.DATE, 1);
    firstWeekday = (byte)(cal.get(Calendar.DAY_OF_WEEK) - 1);
    // Month is zero-based, so 1 is February, whose zero table entry is replaced by the leap-year
    // rule: 2000 gives 29, 1900 gives 28.
    daysInMonth = month != 1 ? DAYS_PER_MONTH[month] : ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0 ? (byte)29 : 28);
    lastWeekday = (byte)((firstWeekday + daysInMonth - 1) % 7);
    // Rows needed: a 30-day month starting on Saturday puts day 1 alone in row 0 and leaves 29
    // days for five more rows, six in all.
    switch (daysInMonth) {
      case 28:
        rowCount = (firstWeekday == 0 ? 4 : 5);
        break;
      case 29:
        rowCount = 5;
        break;
      case 30:
        rowCount = (firstWeekday == 6 ? 6 : 5);
        break;
      case 31:
        rowCount = (firstWeekday < 5 ? 5 : 6);
        break;
    }

    /* Update table */
    int day = 1, t;
    /* Top row */
    for (t = 0; t < firstWeekday; t++) cellTexts[t] = null;
    for (t = firstWeekday; t < 7; t++) cellTexts[t] = Integer.toString(day++);
    /* Middle rows */
    for (t = cellIndex(1, 0); t < cellIndex(rowCount - 1, 0); t++) cellTexts[t] = Integer.toString(day++);
    /* Bottom row */
    t = cellIndex(rowCount - 1, 0);
    for (int k = 0; k <= lastWeekday; k++) cellTexts[t + k] = Integer.toString(day++);
    for (int k = lastWeekday + 1; k < 7; k++) cellTexts[t + k] = null;
    layoutColumns();
  }

  public final void setYear(int year) {
    this.year = (short)year;
    updateLayout();
  }

  public final void setMonth(int month) {
    this.month = (byte)month;
    updateLayout();
  }

  /**
   * Days outside the month leave focus unchanged. Example with firstWeekday 3: day 10 is past the
   * 4 days of row 0, its offset 10 - 5 = 5 gives row 1, column 5; getSelectedDay reverses this as
   * 5 + 0 + 5 = 10.
   */
  public final void selectDay(int day) {
    if (day < 1 || day > daysInMonth) return;
    if (day <= 7 - firstWeekday) {
      focusRow = 0;
      focusColumn = day - 1 + firstWeekday;
    } else {
      day -= 7 - firstWeekday + 1;
      focusRow = 1 + day / 7;
      focusColumn = day % 7;
    }
  }

  public final int getSelectedDay() {
    if (focusRow == 0) return focusColumn - firstWeekday + 1;
    else return 7 - firstWeekday + 1 + (focusRow - 1) * 7 + focusColumn;
  }

  public final byte getFirstWeekday() { return firstWeekday; }
  public final byte getLastWeekday() { return lastWeekday; }
}
