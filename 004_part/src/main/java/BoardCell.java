/*
 * Holds the one image shown in a single board cell, either decoded from bytes or copied from
 * another Frame. It also reports the cell's grid position packed into one int through
 * getFrameWidth, and the board's sizes as its own width and height.
 */
import javax.microedition.lcdui.Image;

final class BoardCell implements Frame {
	private int packedCoords;
	private Image image;
	byte column;
	byte row;
	private final GridCanvas board;

	public BoardCell(GridCanvas board, int column, int row) {
		this.board = board;
		this.column = (byte) column;
		this.row = (byte) row;
		// Each coordinate is offset by 128, so values in -128..127 become 0..255. The column then
		// goes in the high byte and the row in the low byte; column 2, row 3 gives (130<<8)+131 =
		// 33411.
		packedCoords = ((column+128) << 8) + (row + 128);
	}
	public final void append2(Frame frame) {
		// Only the source frame's main image is kept; its thumbnail is dropped.
		image = frame.getImage();
	}
	public final Image getImage() { return image; }
	public final Image getThumbnail() { return null; }
	public final boolean isReady() { return image!=null; }
	public final void decode(byte[] bytes, int start, int len){
		image = Image.createImage(bytes, start, len);
	}
	/**
	 * Extra data is ignored because a cell holds only one image.
	 */
	public final void decodeMore(byte[] bytes, int start, int len){}
	/**
	 * The board's item id, which keys the cell's image with the board it belongs to.
	 */
	public final int getWidth() { return board.getFrameWidth(); }
	public final int getHeight() { return GridCanvas.getCellSize(board); }
	public final int getFrameWidth() { return packedCoords; }
	public final boolean isAnimated() { return false; }
	public final boolean isLoaded() { return true; }

}
