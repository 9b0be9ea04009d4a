package unnamed;

/**
 * The effects at the foot of the lanes: a fret button per lane that shows its pressed frame while
 * the lane's keys are down, a flame when a note is hit, sparks while a sustained note is held and
 * lightning when a star phrase is completed or star power set off.
 */
final class EffectManager
{
	private Position[]	buttons		= null;
	private Position[]	flames		= null;
	private Position[]	sparks		= null;
	private Position[]	lightning	= null;
	private boolean[]	holding		= null;
	private Lane[]		lanes		= null;
	private int			bottomY		= 0;

	/** One button image per lane, cut into cols by rows frames of width by height. */
	public final void addLabels( String[] images, Lane[] lanes, int bottomY, int cols, int rows, int width, int height )
	{
		this.lanes = lanes;
		this.bottomY = bottomY;
		buttons = new Position[Math.min( images.length, lanes.length )];
		for ( int i = 0; i < buttons.length; i++ )
		{
			Sprite sprite = new Sprite( images[i] );
			sprite.addTiles( "BUTTON", cols, rows, 0, 0, width, height );
			buttons[i] = new Position( sprite, lanes[i].endX, bottomY );
			buttons[i].frameIndex = 0;
		}
	}

	public final void setLightning( Sprite sprite, int laneCount )
	{
		lightning = place( sprite, laneCount );
	}

	public final void setFlame( Sprite sprite, int laneCount )
	{
		flames = place( sprite, laneCount );
	}

	public final void setSpark( Sprite sprite, int laneCount )
	{
		sparks = place( sprite, laneCount );
		holding = new boolean[laneCount];
	}

	/** One finished (hidden) animation per lane, at the lane's foot. */
	private Position[] place( Sprite sprite, int laneCount )
	{
		Position[] effects = new Position[laneCount];
		for ( int i = 0; i < laneCount; i++ )
		{
			effects[i] = new Position( sprite, lanes == null ? 0 : lanes[i].endX, bottomY );
			effects[i].frameIndex = sprite.getFrameLength( 0 );
		}
		return effects;
	}

	/** The pressed frame for each lane whose keys are down. */
	public final void update( boolean[] down )
	{
		for ( int i = 0; buttons != null && i < buttons.length && i < down.length; i++ )
		{
			buttons[i].frameIndex = down[i] ? 1 : 0;
		}
	}

	/** Lightning on one lane. */
	public final void update( int lane )
	{
		start( lightning, lane );
	}

	public final void showHit( Note note )
	{
		for ( int i = 0; i < note.requiredLanes.length; i++ )
		{
			if ( note.requiredLanes[i] > 0 )
			{
				start( flames, i );
			}
		}
	}

	public final void showHold( Note note )
	{
		hold( note, true );
	}

	public final void showRelease( Note note )
	{
		hold( note, false );
	}

	private void hold( Note note, boolean on )
	{
		for ( int i = 0; holding != null && i < note.requiredLanes.length && i < holding.length; i++ )
		{
			if ( note.requiredLanes[i] > 0 )
			{
				holding[i] = on;
			}
		}
	}

	private void start( Position[] effects, int lane )
	{
		if ( effects != null && lane >= 0 && lane < effects.length )
		{
			effects[lane].setPosition( effects[lane].frame, effects[lane].offset );
		}
	}

	/** Ends every running effect. */
	public final void clear()
	{
		stop( flames );
		stop( lightning );
		for ( int i = 0; holding != null && i < holding.length; i++ )
		{
			holding[i] = false;
		}
	}

	private static void stop( Position[] effects )
	{
		for ( int i = 0; effects != null && i < effects.length; i++ )
		{
			effects[i].frameIndex = effects[i].frameSet.getFrameLength( 0 );
		}
	}

	/** The buttons, then, unless buttonsOnly, the effects running. */
	public final void draw( GameScreen2 screen, boolean buttonsOnly )
	{
		for ( int i = 0; buttons != null && i < buttons.length; i++ )
		{
			buttons[i].drawFrame( screen );
		}
		if ( buttonsOnly )
		{
			return;
		}
		for ( int i = 0; i < 3; i++ )
		{
			Position[] effects = i == 0 ? flames : i == 1 ? lightning : sparks;
			for ( int lane = 0; effects != null && lane < effects.length; lane++ )
			{
				if ( effects != sparks )
				{
					effects[lane].draw( screen );
				}
				else if ( holding[lane] )
				{
					effects[lane].advanceAndDraw( screen );
				}
			}
		}
	}

	public final void release()
	{
		buttons = flames = sparks = lightning = null;
		holding = null;
		lanes = null;
	}
}
