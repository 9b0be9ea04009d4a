/*
 * GridCanvas reads a grid description from a stream and builds BoardCell objects for a window of
 * gridHeight by gridWidth coordinates. It paints the ready cells, clipped to its own bounds. Each
 * direction key shifts that window by one step inside the min/max limits, adding the new edge
 * cells and pruning those left outside. Cells waiting for images sit in the pending queue, and
 * reader is pointed at this grid through setPageView; takePendingVisible hands them out four
 * visible ones at a time. write and readExtra save and restore the window position and the current
 * cells.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Represents a scrollable grid of image cells that a user can navigate with the
 * direction keys and activate with the fire key.
 */
final class GridCanvas extends Item
{
	/**
	 * All the cells of the grid.
	 */
	private final Vector cells;
	
	/**
	 * Cells whose images need to be loaded.
	 */
	private final Vector pending;

	/**
	 * Row/column of the top-left visible cell.
	 */
	private byte row, col;
	/**
	 * Pixel length of one square cell; paint multiplies coordinate offsets by it.
	 */
	private short side;
	private final byte gridWidth, gridHeight;
	/**
	 * Inclusive limits the window may reach; createPointer checks them before each shift.
	 */
	private final byte minRow, maxRow;
	private final byte minCol, maxCol;
	/**
	 * State flags set on the overlay and matched by setOverlay.
	 */
	private final byte overlayFlags;
	
	/**
	 * Link returned when the grid is activated.
	 */
	private Page overlay;

	/**
	 * The fields are read in the same order that write emits them after super.write.
	 */
	public GridCanvas(DataInputStream in) throws IOException
	{
		super(in);
		pending = new Vector();
		this.gridWidth = in.readByte();
		this.gridHeight = in.readByte();
		this.minRow = in.readByte();
		this.maxRow = in.readByte();
		this.minCol = in.readByte();
		this.maxCol = in.readByte();
		this.side = in.readShort();
		this.overlayFlags = in.readByte();
		overlay = new Page(in);
		overlay.setState(this.overlayFlags);
		if (overlay.page == -1)
			overlay = null;

		// Places the window around the origin; for example, gridHeight 3 gives row -1 and
		// gridWidth 3 gives col 1, so rows -1..1 and columns 1 down to -1.
		row = (byte) (-(this.gridHeight >> 1) - ((this.gridHeight & 1) == 0 ? 1 : 0));
		col = (byte) (+(this.gridWidth >> 1) - ((this.gridWidth & 1) == 0 ? 1 : 0));
		cells = new Vector(this.gridWidth * this.gridHeight);
		for (int y = row; y < row + this.gridHeight; y++)
		{
			// Columns run downward from col, so cells is ordered row by row with decreasing x.
			for (int x = col; x > (col - this.gridWidth); x--)
				cells.addElement(new BoardCell(this, y, x));
		}
	}
	
	public final void addCellsTo(Vector v)
	{
		for (int ii = 0; ii < cells.size(); ii++)
			v.addElement(cells.elementAt(ii));
	}
	
	/**
	 * Returns up to 4 pending <code>BoardCell</code> objects that are still
	 * visible.
	 * @return A <code>Vector</code> of <code>BoardCell</code> objects.
	 */
	public final Vector takePendingVisible()
	{
		final Vector vec = new Vector();
		for (int ii = 0; ii < 4 && !pending.isEmpty(); )
		{
			final BoardCell tmp = (BoardCell) pending.firstElement();
			pending.removeElementAt(0);
			// Applies the window test used by removeOutOfBounds; cells that fail it are dropped
			// from pending for good and do not count toward the four.
			if (tmp.column >= row && tmp.column < row + gridHeight && tmp.row <= col && tmp.row > (col - gridWidth))
			{
				vec.addElement(tmp);
				ii++;
			}
		}
		return vec;
	}
	
	private void queueAllCells()
	{
		for (int ii = 0; ii < cells.size(); ii++)
		{
			final BoardCell cell = (BoardCell) cells.elementAt(ii);
			if (!pending.contains(cell))
				pending.addElement(cell);
		}
		// Registers this grid with reader after queueing, with no duplicates added.
		reader.setPageView(this);
	}
	
	public final void flushPending()
	{
		if (!pending.isEmpty())
			reader.setPageView(this);
	}
	
	public final void onHide()
	{
		pending.removeAllElements();
		queueAllCells();
	}
	
	public final void onShow()
	{
		reader.pageView = null;
	}
	
	public final void onRelease()
	{
		pending.removeAllElements();
		reader.removeEntriesFor(itemId);
	}

	public final int paint(Graphics g, int yshift)
	{
		Theme.drawGradient(g, colorValue, x, y - yshift, height, width);
		int clipw = g.getClipWidth();
		int cliph = g.getClipHeight();
		int clipx = g.getClipX();
		int clipy = g.getClipY();
		// In this class height is the horizontal extent and width the vertical one, matching the y
		// + width returned.
		g.clipRect(x, y - yshift, height, width);
		for (int ii = 0; ii < cells.size(); ii++)
		{
			final BoardCell cell = (BoardCell) cells.elementAt(ii);
			if (cell.isReady())
			{
				final Image image = cell.getImage();
				// With side 32 and row -1, a cell whose column field is 1 is drawn 64 pixels right
				// of x; 0x14 anchors at TOP|LEFT.
				g.drawImage(image, x + (cell.column - row) * side, y - yshift + (col - cell.row) * side, 0x14);
			}
		}
		// Restores the caller's clip, which clipRect only narrowed.
		g.setClip(clipx, clipy, clipw, cliph);
		return y + width;
	}

	public final Page createPointer(int key, int count)
	{
		if (key == Item.KEY_FIRE && overlay != null)
		{
			Item.releaseList(overlay);
			// Sends the centre coordinate; for example, row -1 with gridHeight 3 and col 1 with
			// gridWidth 3 gives "0,0".
			overlay.appendParams((row + (gridHeight >> 1)) + "," + (col - (gridWidth >> 1)));
			return overlay;
		}
		else if (key == Item.KEY_LEFT && row > minRow)
		{
			// Holds coordinate pairs for the new edge, one cell per column from col down to col -
			// gridWidth + 1.
			final byte[] coord = new byte[gridWidth << 1];
			for (int ii = 0, jj = 0; ii < coord.length; ii += 2, jj++)
			{
				coord[ii] = (byte) (row - 1);
				coord[ii + 1] = (byte) (col - jj);
				cells.addElement(new BoardCell(this, coord[ii], coord[ii + 1]));
			}
			row--;
			// Queueing runs before pruning, so dropped cells may linger in pending until
			// takePendingVisible filters them out.
			queueAllCells();
			removeOutOfBounds();
		}
		else if (key == Item.KEY_RIGHT && row + gridHeight - 1 < maxRow)
		{
			final byte[] coord = new byte[gridWidth << 1];
			for (int ii = 0, jj = 0; ii < coord.length; ii += 2, jj++)
			{
				coord[ii] = (byte) (row + gridHeight);
				coord[ii + 1] = (byte) (col - jj);
				cells.addElement(new BoardCell(this, coord[ii], coord[ii + 1]));
			}
			row++;
			queueAllCells();
			removeOutOfBounds();
		}
		else if (key == Item.KEY_UP && col < maxCol)
		{
			final byte[] coord = new byte[gridHeight << 1];
			for (int ii = 0, jj = 0; ii < coord.length; ii += 2, jj++)
			{
				coord[ii] = (byte) (row + jj);
				coord[ii + 1] = (byte) (col + 1);
				cells.addElement(new BoardCell(this, coord[ii], coord[ii + 1]));
			}
			col++;
			queueAllCells();
			removeOutOfBounds();
		}
		else if (key == Item.KEY_DOWN && col - (gridWidth - 1) > minCol)
		{
			final byte[] coord = new byte[gridHeight << 1];
			for (int ii = 0, jj = 0; ii < coord.length; ii += 2, jj++)
			{
				coord[ii] = (byte) (row + jj);
				coord[ii + 1] = (byte) (col - gridWidth);
				cells.addElement(new BoardCell(this, coord[ii], coord[ii + 1]));
			}
			col--;
			queueAllCells();
			removeOutOfBounds();
		}
		// Navigation keys return null; only fire with an overlay yields a page.
		return null;
	}
	
	private void removeOutOfBounds()
	{
		for (int ii = 0; ii < cells.size(); ii++)
		{
			final BoardCell cell = (BoardCell) cells.elementAt(ii);
			if (cell.column < row)
			{
				cells.removeElementAt(ii);
				// Stepping back rechecks the element that moved into the freed slot.
				ii--;
			}
			else if (cell.column >= row + gridHeight)
			{
				cells.removeElementAt(ii);
				ii--;
			}
			else if (cell.row > col)
			{
				cells.removeElementAt(ii);
				ii--;
			}
			else if (cell.row <= col - gridWidth)
			{
				cells.removeElementAt(ii);
				ii--;
			}
		}
	}

	public final Page getOverlay()
	{
		return overlay;
	}

	/**
	 * Appends the coordinates of the grid's centre cell to a link,
	 * if the Page object contains the correct state flags and is not
	 * the grid's own overlay link.
	 * @param page A <code>Page</code> object containing a link.
	 */
	public final void setOverlay(Page page)
	{
		// Skips the grid's own overlay, whose centre was already appended in createPointer.
		if (page.hasState(overlayFlags) && overlay != page)
			page.appendParams((row + (gridHeight >> 1)) + "," + (col - (gridWidth >> 1)));
	}

	public final void write(DataOutputStream out) throws IOException
	{
		out.writeByte(13);
		super.write(out);
		
		out.writeByte(gridWidth);
		out.writeByte(gridHeight);
		out.writeByte(minRow);
		out.writeByte(maxRow);
		out.writeByte(minCol);
		out.writeByte(maxCol);
		out.writeShort(side);
		out.writeByte(overlayFlags);
		if (overlay != null)
			overlay.writeFull(out);
		else
			out.writeInt(-1);
		
		// Prunes first so that the count written next covers only cells inside the window.
		removeOutOfBounds();
		out.writeByte(row);
		out.writeByte(col);
		out.writeShort(cells.size());
		for (int ii = 0; ii < cells.size(); ii++)
		{
			final BoardCell cell = (BoardCell) cells.elementAt(ii);
			out.writeByte(cell.column);
			out.writeByte(cell.row);
			// Each cell's cached data is keyed by its frame width, height and width, joined as a
			// string.
			reader.writeCachedPage(out, cell.getFrameWidth() + "" + cell.getHeight() + "" + cell.getWidth());
		}
	}
	
	public final void readExtra(DataInputStream in) throws IOException 
	{
		// Replaces the constructor's initial cells with the saved ones.
		cells.removeAllElements();
		row = in.readByte();
		col = in.readByte();
		int ii = in.readShort();
		while (ii-- > 0)
		{
			// These locals shadow the fields and take the column then row values in the order
			// write stored them.
			byte row = in.readByte();
			byte col = in.readByte();
			BoardCell cell = new BoardCell(this, row, col);
			int idx = in.readInt();
			// second length is not used for grid cells
			in.readInt();
			// A length of zero or less leaves the cell without decoded image data.
			if (idx > 0)
			{
				byte[] data = new byte[idx];
				in.readFully(data, 0, idx);
				cell.decode(data, 0, idx);
			}
			cells.addElement(cell);
		}
	}
	
	/**
	 * Retrieves dimensions of a side of each cell from
	 * this GridCanvas.
	 * @param grid A <code>GridCanvas</code> object.
	 * @return A <code>short</code> for the side's length.
	 */
	static short getCellSize(GridCanvas grid)
	{
		// Gives BoardCell code access to the private side length.
		return grid.side;
	}
}
