package unnamed;

import java.util.Vector;

// this evaluates the panel and gives the list to arrange them in a table manner
public final class GridLayout extends Panel
{
	
    // set the rows and columns of the grid layout
    private int rows;
    private int columns;
    private int cellsInRow;
    private Vector spanWidths = new Vector();
    private Vector spanHeights = new Vector();
    private Vector columnSizes = new Vector();
    private Vector rowSizes = new Vector();
    private Widget[][] cells;
    private boolean fixedSize;
    /**
     * A single shared marker for cells covered by a span; it is never laid out itself.
     */
    private static final Widget spanMarker = new Widget();

    public GridLayout()
    {
    }

    // this gives a fixed grid layout of the given columns and rows
    public GridLayout(int columns, int rows)
    {
        fixedSize = true;
        columnSizes.setSize(columns);
        rowSizes.setSize(rows);
        this.columns = columns;
        this.rows = rows;
    }

// overrided from the panel class
    public final Panel add(Widget child)
    {
        return addSpanned(child, 1, 1);
    }

// grows the column count of a free grid by the column span, then records the spans
// (the row span is always stored as 1) and adds the child
    public final GridLayout addSpanned(Widget child, int columnSpan, int rowSpan)
    {
        if (!fixedSize)
        {
            // In a free grid, columns grows to the widest row so far: spans 1 and 2 in one row
            // give 3 columns.
            cellsInRow += columnSpan;
            if (cellsInRow > columns)
            {
                columns = cellsInRow;
            }
        }

        spanWidths.addElement(new Integer(columnSpan));
        // The row span is always stored as 1, so a span covers cells in its own row only.
        spanHeights.addElement(new Integer(1));
        super.add(child);
        
        return this;
    }

    public final GridLayout newRow()
    {
        ++rows;
        if (cellsInRow > columns)
        {
            columns = cellsInRow;
        }
        cellsInRow = 0;
        return this;
    }

// this method is overrided from the panel which need to be implemented by each class this gives the detail of the layout
    protected final void layoutChildren()
    {
        if (!fixedSize)
        {
            columnSizes.setSize(columns);
            rowSizes.setSize(rows);
        }

        // layout cell contents into virtual table
        cells = new Widget[columns][rows];
        int childIndex = 0;
        int size = children.size();
        if (0 < size)
        {
childGathering:
            for (int y = 0; y < rows; ++y)
            {
                for (int x = 0; x < columns; ++x)
                {
                    // current cell occupied ?
                    if (null != cells[x][y])
                    {
                        continue;
                    }
                    Widget child = (Widget) children.elementAt(childIndex);
                    int cspan = ((Integer) spanWidths.elementAt(childIndex)).intValue();
                    int rspan = ((Integer) spanHeights.elementAt(childIndex)).intValue();

                    // occupy spanned cells
                    if (cspan > 1 || rspan > 1)
                    {
                        for (int i = 0; i < cspan; ++i)
                        {
                            for (int j = 0; j < rspan; ++j)
                            {
                                // The start cell is marked too, then overwritten with the child
                                // just below.
                                cells[x + i][y + j] = spanMarker;
                            }
                        }
                    }
                    cells[x][y] = child;

                    // exit on last child
                    if (++childIndex >= size)
                    {
                        break childGathering;
                    }
                }
            }
        }

        // get column widths
        int[] colWidths = new int[columns];
        int span, col, row;
        Widget child = null;
        for (col = 0; col < columns; ++col)
        {
            for (row = 0; row < rows; ++row)
            {
                child = cells[col][row];
                if (null == child)
                {
                    continue;
                }
                if (cells[col][row] == spanMarker)
                {
                    continue;
                }
                // Children spanning several columns do not widen any single column.
                span = ((Integer) spanWidths.elementAt(children.indexOf(child))).intValue();
                if (1 == span)
                {
                    if (child.width > colWidths[col])
                    {
                        colWidths[col] = child.width;
                    }
                }
            }
        }

        // get row heights
        int[] rowHeights = new int[rows];
        for (row = 0; row < rows; ++row)
        {
            for (col = 0; col < columns; ++col)
            {
                child = cells[col][row];
                if (null == child)
                {
                    continue;
                }
                if (cells[col][row] == spanMarker)
                {
                    continue;
                }
                // Stored row spans are always 1, so every placed child counts toward its row
                // height.
                span = ((Integer) spanHeights.elementAt(children.indexOf(child))).intValue();
                if (1 == span)
                {
                    if (child.height > rowHeights[row])
                    {
                        rowHeights[row] = child.height;
                    }
                }
            }
        }

        // get dimension of widget
        width = height = getPadding() << 1;
        // Prefix sums: widths 30, 40, 20 become 30, 70, 90, giving a width of 90 plus the padding
        // on both sides.
        for (int i = 1; i < columns; ++i)
        {
            colWidths[i] = colWidths[i - 1] + colWidths[i];
        }
        if (columns > 0)
        {
            width += colWidths[columns - 1];
        }

        for (int i = 1; i < rows; ++i)
        {
            rowHeights[i] = rowHeights[i - 1] + rowHeights[i];
        }
        if (rows > 0)
        {
            height += rowHeights[rows - 1];
        }

        // set child offsets
        for (col = 0; col < columns; ++col)
        {
            for (row = 0; row < rows; ++row)
            {
                child = cells[col][row];
                if (null == child)
                {
                    continue;
                }
                if (cells[col][row] == spanMarker)
                {
                    continue;
                }
                // A child starts at the sum of the columns and rows before it; the padding is not
                // added.
                child.posX = (col > 0) ? colWidths[col - 1] : 0;
                child.posY = (row > 0) ? rowHeights[row - 1] : 0;
            }
        }
    }
}
