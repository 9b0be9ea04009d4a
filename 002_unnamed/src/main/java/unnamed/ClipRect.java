package unnamed;

/**
 * A rectangle on the screen: the panels the menus draw in and the frames cut from an image.
 */
public final class ClipRect
{
	public int x;
	public int y;
	public int width;
	public int height;

	public ClipRect( int x, int y, int width, int height )
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
