/*
 * Shows a menu line that is never selectable, drawn as plain text until layout decides it needs
 * scrolling. Then it is drawn in a box offset by the Scrollbar's position, and scroll steps that
 * bar.
 */
package unnamed;

final class HudItem extends TextLine
{
	public Scrollbar		marker		= null;
	public HudItem( Menu menu, String text, int menuIndex, int x, int menuMode, boolean enabled )
	{
		super( menu, text, menuIndex, x, 2, menuMode, enabled );
		// Whatever enabled is passed to TextLine, it is overridden to false here.
		this.enabled = false;
	}

	public final void draw( GameScreen2 surface, int y )
	{
		if ( surface == null )
		{
			return;
		}
		if ( marker == null )
		{
			surface.drawTextPlain( text, baseX, y, alignMode, 1 );
		}
		else
		{
			surface.drawTextBox( text, baseX, y, GameCanvas.screenWidth, marker.getLength(), alignMode, 1, marker.getPosition() );
			marker.paint( surface );
		}
	}

	public final int getWidth()
	{
		if ( marker == null )
		{
			return width;
		}
		return marker.getLength();
	}

	public final void layout( GameScreen2 surface, ClipRect clip )
	{
		int cliph = clip.y;
		int clipw = clip.height;
		if ( clipw < surface.textFont.getHeight() )
		{
			clipw = surface.textFont.getHeight();
		}
		// A Scrollbar is made only when width exceeds the visible height from clip.height, raised
		// to at least one font height; otherwise draw and scroll keep their plain paths.
		if ( width <= clipw )
		{
			return;
		}
		int range = lineCount - surface.textFont.getWidth( clipw );
		marker = new Scrollbar( GameCanvas.screenWidth - 4 - 1, cliph, 4, clipw - Menu.getActiveKeyIndex(), range );
	}

	public final void scroll( int dir )
	{
		if ( marker == null )
		{
			return;
		}
		if ( dir > 0 )
		{
			marker.stepForward();
		}
		else if ( dir < 0 )
		{
			marker.stepBack();
		}
	}
} // end class
