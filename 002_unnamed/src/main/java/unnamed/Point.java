/*
 * Mutable pair of integer coordinates, built at the origin or through create.
 */
package unnamed;

public final class Point
{
	public int	positionX	= 0;
	public int	positionY	= 0;
	public Point()
	{
		positionX = positionY = 0;
	}
	private Point( int x, int y )
	{
		positionX = x;
		positionY = y;
	}
	public static Point create( int x, int y )
	{
		return new Point( x, y );
	}
} // end class
