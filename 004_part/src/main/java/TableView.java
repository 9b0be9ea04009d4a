/*
 * Lays out and paints a text grid with an optional header row, per-row background colours,
 * per-column alignment, optional grid lines and a focused cell or row. Cells are stored row-major
 * in one flat array, and row index -1 means the header. Column widths come from the caller. One
 * column given width -1 takes the leftover width when layoutColumns runs, and drawTable runs it
 * after any width change. Every cell takes its width or height plus 2 pixels of padding and 1
 * pixel of margin.
 */
import javax.microedition.lcdui.Graphics;

public class TableView {
	protected boolean headerEnabled;
	protected int rowCount;
	private int columnCount;

	private int totalWidth;
	private int headerHeight;
	private int rowHeight;

	protected int[] columnWidths;
	private int resizableColumn;

	private TextRenderer cellRenderer;
	private TextRenderer headerRenderer;
	private TextRenderer selectedRenderer;
	private int headerColor;
	private int[] rowColors;
	private int highlightColor;
	private int defaultAlignment;
	private int[] columnAlignments;

	protected String[] headerTexts;
	protected String[] cellTexts;

	private boolean gridVisible = false;
	private int gridColor;

	private boolean hasFocus;
	protected int focusRow;
	protected int focusColumn;

	private boolean layoutDirty;

	//########################################################
	//#
	//# BUILDERS
	//#
	//########################################################

	public TableView(int rows, int columns, TextRenderer cell, int defaultCellColor, int header0, int totalWidth) {
		// Builds a left-aligned table with no header row.
		this(rows, columns, null, cell, 0, defaultCellColor, Graphics.LEFT, totalWidth);
	}

	public TableView(int rows, int columns, TextRenderer header, TextRenderer cell, int headerColor, int defaultCellColor, int cellAlignment, int totalWidth) {
		this.headerEnabled = (header!=null);
		this.rowCount = rows;
		this.columnCount = columns;

		this.totalWidth = totalWidth;
		// With no header renderer the header height is zero, so nothing is reserved above the
		// rows.
		this.headerHeight = headerEnabled ? header.getLineHeight() : 0;
		rowHeight = cell.getLineHeight();
		columnWidths = new int[columns];
		resizableColumn = -1;

		this.headerRenderer = header;
		this.cellRenderer = cell;
		this.headerColor = headerColor;
		this.rowColors = new int[rows];
		for(int i=0; i<rows; i++) rowColors[i] = defaultCellColor;
		this.highlightColor = defaultCellColor;
		this.defaultAlignment = cellAlignment;
		columnAlignments = new int[columns];
		// -1 marks a column with no alignment of its own, so getColumnAlignment falls back to the
		// default.
		for(int i=0; i<columns; i++) columnAlignments[i] = -1;
		// The header text array exists only with a header, and setText with row -1 needs it.
		if(headerEnabled) headerTexts = new String[columns];
		cellTexts = new String[rows*columns];

		layoutDirty = false;
	}

	public final boolean isHeaderEnabled() { return headerEnabled; }
	public final String[] getHeaderTexts() { return headerTexts; }
	/**
	 * The caller's array is used as given, and its length sets how many header cells drawTable
	 * paints.
	 */
	public final void enableHeader(TextRenderer r, int color, String[] headers) {
		headerEnabled = true;
		headerColor = color;
		headerRenderer = r;
		headerHeight = r.getLineHeight();
		headerTexts = headers;
	}
	public final String[] getCellTexts() { return cellTexts; }
	public final int getRowCount() { return rowCount; }
	public final int getColumnCount() { return columnCount; }
	public final void setText(int row, int col, String value) {
		if(row == -1) {
			headerTexts[col] = value;
		} else {
			cellTexts[cellIndex(row, col)] = value;
		}
	}
	public final void setRowColor(int row, int color) { rowColors[row] = color; }
	public final void setSelectedRenderer(TextRenderer selectedRenderer) {
		this.selectedRenderer = selectedRenderer;
	}
	public final void setHighlightColor(int highlightColor) {
		this.highlightColor = highlightColor;
	}
	public final boolean isGridVisible() { return gridVisible; }
	public final void showGrid(int gridColor) {
		this.gridVisible = true;
		this.gridColor = gridColor;
	}
	public final int getResizableColumn() { return resizableColumn; }
	public final void setColumnAlignment(int col, int alignment) { columnAlignments[col] = alignment; }
	public final int getColumnAlignment(int col) {
		int cellAlignment;
		if((cellAlignment = columnAlignments[col]) != -1) return cellAlignment;
		return defaultAlignment;
	}
	public final int getRowHeight() { return rowHeight; }
	public final void setColumnWidth(int column, int width) {
		columnWidths[column] = width;
		// Width -1 marks the column that layoutColumns stretches; a later -1 moves the mark.
		if(width == -1) resizableColumn = column;
		layoutDirty = true;
	}
	public final void setFocus(int row, int column) {
		this.focusRow = row;
		this.focusColumn = column;
		this.hasFocus = true;
	}
	public final int getFocusRow() {
		return focusRow;
	}
	public final int getFocusColumn() {
		return focusColumn;
	}
	/**
	 * Counts the header and each row as its height plus 3. Header 12, rows 10, focus row 2 gives
	 * 15 + 26 = 41; without focus the result is -1.
	 */
	public final int getFocusY() {
		if(!hasFocus) return -1;

		int y;
		int header = 0;
		if(headerEnabled) header = headerHeight + 2 + 1; //#2xPADDING, 1xMARGIN
		y = header + ((rowHeight + 2 + 1) * focusRow);
		return y;
	}
	public final void clearFocus() {
		hasFocus = false;
	}

	/**
	 * The resizable column gets totalWidth minus every other column's width plus 3. Total 100 with
	 * others 20 and 30 gives 100-23-33 = 44, and the result goes negative if the others exceed the
	 * total.
	 */
	public final synchronized void layoutColumns() {
		if(resizableColumn != -1) {
			int summ = totalWidth;
			for(int i=0; i<columnCount; i++) {
				if(i == resizableColumn) continue;
				summ -= columnWidths[i] + 2 + 1;
			}
			columnWidths[resizableColumn] = summ;
		}

		layoutDirty = false;
	}

	/**
	 * Returns the height drawn, measured from y.
	 */
	public final int drawTable(Graphics g, int x, int y) {
		if(layoutDirty) layoutColumns();

		int ox = x;
		int oy = y;

		if(headerEnabled) {
			Theme.drawGradient(g, headerColor, ox, oy, totalWidth+2, headerHeight+2);

			int tx = ox;
			for(int col=0; col<headerTexts.length; col++) {
				drawCell(g, tx, oy, col, -1, headerColor, headerRenderer);
				tx += columnWidths[col] + 2 + 1;
			}
			oy += headerHeight + 2 + 1; //#1xMARGIN
		}

		//## Paint Cells
		for(int row=0; row<rowCount; row++) {
			int tx = ox;
			boolean rowSelected = hasFocus && focusRow == row;

			for(int col=0; col<columnCount; col++) {
				boolean colSelected = rowSelected && focusColumn == col;
				// Focus column -2 highlights every cell of the focused row.
				boolean fullSelect = colSelected || (rowSelected && focusColumn == -2);
				// The selected renderer is used only when one has been set; otherwise highlighted
				// cells keep the normal renderer.
				drawCell(g, tx, oy, col, row, fullSelect ? highlightColor : rowColors[row], fullSelect && selectedRenderer != null ? selectedRenderer : cellRenderer);

				if(gridVisible) {
					g.setColor(gridColor);
					// Columns after the first start one pixel left, so neighbouring cells share a
					// grid line.
					int x1 = col == 0 ? tx : tx - 1; //#dubble-line
					int y1 = oy - 1 - 1;
					int c = col;
					int lastCol = columnCount - 1;
					int x2 = tx + columnWidths[col] + 1;
					int y2 = oy + rowHeight + 1;
					g.drawLine(x1, y1, x2, y1); //#Top

					// The last column gets no right edge, and only the last row gets a bottom
					// edge.
					if(col != columnCount - 1) {
						g.drawLine(x2, y1, x2, y2); //#Right
					}
					if(row == rowCount - 1) {
						g.drawLine(x1, y2, x2, y2); //#Bottom
					}
				}

				tx += columnWidths[col] + 2 + 1;
			}

			oy += rowHeight + 2 + 1;
		}

		// Removes the trailing 1-pixel margin; a header of 12 and two rows of 10 give 15+13+13-1 =
		// 40.
		if(headerEnabled || rowCount > 0) oy--; //#Ramove last margin

		return oy - y;
	}


	private void drawCell(Graphics g, int x, int y, int col, int row, int colorValue, TextRenderer renderer) {
		int w = columnWidths[col];
		int h;
		String cell;
		int cellAlignment = getColumnAlignment(col);

		if(row == -1) {
			h = headerHeight;
			cell = headerTexts[col];
		} else {
			h = rowHeight;
			cell = cellTexts[cellIndex(row, col)];
		}

		// Backgrounds reach one pixel left (except column 0) and one pixel up (except the header)
		// to cover the shared margin.
		Theme.drawGradient(g, colorValue, col == 0 ? x : x - 1, row == -1 ? y : y - 1, w + 2 + 1, h + 2 + 1);

		x += 1; //# Padding
		y += 1;

		// A "!!!" or null cell shows only its background.
		if("!!!".equals(cell) || cell == null) {
			return;
		}

		// Mask 13 keeps HCENTER, LEFT and RIGHT (1, 4, 8). Any combination of these bits other
		// than one single bit matches no case and draws no text.
		switch(cellAlignment & 13) {
		case Graphics.LEFT:
			renderer.drawString(g, cell, x, y, Graphics.LEFT | Graphics.TOP);
		break;
		case Graphics.RIGHT:
			renderer.drawString(g, cell, x + w, y, Graphics.RIGHT | Graphics.TOP);
		break;
		case Graphics.HCENTER:
			renderer.drawString(g, cell, x + w / 2, y, Graphics.HCENTER | Graphics.TOP);
		break;
		}
	}
	
	/**
	 * Row-major order: row 2, column 1 in a 4-column table is index 9.
	 */
	protected final int cellIndex(int row, int column) {
		return row * columnCount + column;
	}

}
