/*
 * Holds one image at a fixed position; draw passes it to GameScreen2.drawImage only while active
 * and loaded, and getHeight is 0 without an image.
 */
package unnamed;

import javax.microedition.lcdui.Image;

final class Frame
{
	public int		x		= 0;
	public int		y		= 0;
	public Image	image	= null;
	public int		frame	= 0;
	public boolean	active	= false;

	public Frame( Image i, int X, int Y )
	{
		image = i;
		x = X;
		y = Y;
		active = true;
		frame = -1;
	}

	public final void draw( GameScreen2 g )
	{
		if ( image == null || !active )
		{
			return;
		}
		g.drawImage( image, x, y );
	}

	public final int getHeight()
	{
		if ( image == null )
		{
			return 0;
		}
		return image.getHeight();
	}

} // end class
