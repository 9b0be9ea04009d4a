package unnamed;

/**
 * One of the tracks the notes fall down, from its top end to the fret line at its bottom end.
 */
public final class Lane
{
	public int startX;
	public int startY;
	public int endX;
	public int endY;
	public int deltaX;

	public Lane( int startX, int startY, int endX, int endY )
	{
		this.startX = startX;
		this.startY = startY;
		this.endX = endX;
		this.endY = endY;
		deltaX = endX - startX;
	}
}
