/*
 * Drives a full-screen MIDP canvas: startThread runs a loop that, unless suspended, stamps the
 * time, updates the shared frame timer while it runs and requests a repaint, then calls the game's
 * quit once running is cleared. Most state is static, so timer values, screen metrics, layout
 * constants and clip panels are shared across the program. applyLayout sets the screen size before
 * deriving panels and metrics from it, and loadBuyConfig fills AppConfig's purchase flags, home
 * URL and label from configuration strings. paint is empty here.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends Canvas implements Runnable
{
	public Graphics		graphics		= null;
	public GHero	 	game			= null;
	/**
	 * While true, run leaves frameDelta, elapsed and the related counters untouched.
	 */
	public static boolean 	timerPaused		= true;
	public int 				bgColor			= 0x000000;
	public static long 		lastFrameTime	= 0;
	public static long 		currentTime		= 0;
	public static int 		frameDelta		= 0;
	private static int 		elapsed			= 0;
	public static int 		pauseOffset		= 0;
	private static int 		sinceStart		= 0;
	public static long 		startTime		= 0;
	public static int 		frameScale		= 0;
	public Thread 			thread			= null;
	public static boolean 	running			= false;
	public boolean 			suspended		= true;
	public static boolean 	enabled			= true;
	public static boolean 	demoMode		= false;
	public static int 		timeoutMs		= 5000;
	public static int 		screenWidth		= 176;
	public static int 		screenHeight	= 220;
	public static int 		centerX			= screenWidth / 2;
	public static int 		centerY			= screenHeight / 2;
	public static byte 		buttonWidth		= 30;
	public static byte 		buttonHeight	= 10;
	public static int 		volume			= 100 - 84;
	public static ClipRect 	panelMain		= null;
	public static ClipRect 	panelSub		= null;
	public static ClipRect 	panelFooter		= null;
	public static int[]		slotOffsets		= {64,47};
	public static int[]		slotSizes		= {88,88};
	public static int[]		slotSpacings	= {112,128};
	public static int 		hudTop			= 0;
	public static int 		footerY			= 0;
	public static int 		footerMargin	= 8;
	public static byte 		labelWidth		= 34;
	public static byte 		labelHeight		= 16;
	public static byte 		boxWidth		= 51;
	public static byte 		boxHeight		= 15;
	public static int 		cardX			= 90;
	public static int 		cardWidth		= 193;
	public static int 		thumbWidth		= 96;
	public static int 		thumbHeight		= 80;
	public static byte 		padding			= 4;
	public static String 	largeFontFile	= "f20.fdat";
	public static String 	smallFontFile	= "f16.fdat";
	public static byte 		spacing			= 8;
	public static boolean 	dirty			= false;
	public static boolean 	storedOption	= false;
	public static int 		statusY			= centerY;

	public GameCanvas( GHero g )
	{
		super();
		game = g;
		enableFullScreen();
	}

    public final void enableFullScreen()
    {
        setFullScreenMode( true );
    }

	/**
	 * running is set before start so the loop does not exit on its first check.
	 */
	public final void startThread()
	{
		thread = new Thread( this );
		running = true;
		suspended = false;
		thread.start();
	}

	/**
	 * Starts the timer with its origin duration milliseconds ahead, so elapsed counts up from
	 * about -duration: pauseFor(500) reads near -500 on the next frame and 0 half a second later.
	 */
	public static void pauseFor( int duration )
	{
		startTime = currentTime + duration;
		sinceStart = 0;
		elapsed = 0;
		pauseOffset = 0;
		timerPaused = false;
	}

	/**
	 * Stops the timer and zeroes its counters; elapsed reads 0 until pauseFor starts it again.
	 */
	public static void resume()
	{
		sinceStart = 0;
		elapsed = 0;
		pauseOffset = 0;
		timerPaused = true;
	}

	public static int getElapsed()
	{
		return elapsed;
	}

	/**
	 * Sets the offset so elapsed equals t as of the last frame and counts on from there: 3000 ms
	 * since start and t 1000 give an offset of 2000. A t of 0 is ignored; resetElapsedOffset
	 * clears it.
	 */
	public static void setElapsedOffset( long t )
	{
		if ( t == 0 )
		{
			return;
		}
		pauseOffset = sinceStart - (int) t;
	}

	public static void resetElapsedOffset()
	{
		pauseOffset = 0;
	}

	public final void run()
	{
		try
		{
			while ( running )
			{
				// A suspended loop spins on yield without sleeping or repainting.
				if ( suspended )
				{
					Thread.yield();
					continue;
				}
				currentTime = System.currentTimeMillis();
				// lastFrameTime moves only while the timer runs, so the first frameDelta after a
				// stop spans the whole stopped time, and the very first counts from 0.
				if ( !timerPaused )
				{
					// update interval, render time
					frameDelta = (int) ( currentTime - lastFrameTime );
					lastFrameTime = currentTime;
					frameScale = 65536 - GameUtil.fixedDivide( frameDelta, 1000 );
					sinceStart = (int) ( currentTime - startTime );
					elapsed = sinceStart - pauseOffset;
				}
				repaint();
				try
				{
					Thread.sleep( 1 );
					Thread.yield();
				}
				catch ( Exception ex )
				{
					;
				}
			} // end while loop
			// Reached only once running is cleared; an exception from the loop skips this call and
			// is logged.
			if ( game != null )
			{
				game.quit();
			}
		}
		catch ( Exception e )
		{
			GameUtil.log( "Exception in BBuild.run(): " + e.getMessage() );
			e.printStackTrace();
		}

	}

	protected final void paintFrame( Graphics g )
	{
		fillBackground( g, bgColor );
	}

	/**
	 * Refreshes the static screen size from the canvas and keeps g for setDrawColor, resetting the
	 * clip to the whole screen before filling.
	 */
	protected final void fillBackground( Graphics g, int color )
	{
		screenWidth = getWidth();
		screenHeight = getHeight();
		graphics = g;
		if ( graphics == null )
		{
			return;
		}
		graphics.setColor( color );
		graphics.setClip( 0, 0, screenWidth, screenHeight );
		graphics.fillRect( 0, 0, screenWidth, screenHeight );
	}

	public final void setDrawColor( int drawColor )
	{
		if ( graphics != null )
		{
			graphics.setColor( drawColor );
		}
	}

	public final void onSizeChanged()
	{
		screenWidth = getWidth();
		screenHeight = getHeight();
		if ( graphics != null )
		{
			graphics.setClip( 0, 0, screenWidth, screenHeight );
		}
	}

	/**
	 * Strict comparison: a width equal to the screen returns false.
	 */
	public static boolean isWithinWidth( int w )
	{
		if ( w < screenWidth )
		{
			return true;
		}
		return false;
	}

	/**
	 * The stored value is inverted: p 84 gives 16, the initial default, after GameUtil.clamp with
	 * bounds 1 and 100.
	 */
	public static void setVolume( int p )
	{
		volume = GameUtil.clamp( 100 - p, 1, 100 );
	}

	/**
	 * The size is set first because footerY, hudTop and the panels derive from it; the remaining
	 * metrics are fixed and ignore w and h.
	 */
	public static void applyLayout( int w, int h )
	{
	    setScreenSize( w, h );
	    footerY = screenHeight - footerMargin;
	    hudTop = screenHeight - 131 + GHero.voffset;
	    setPanels( 30, 140, 60, 40 );
	    buttonWidth = 30;
	    buttonHeight = 15;
	    slotOffsets[0] = 91;
	    slotOffsets[1] = 66;
	    slotSizes[0] = 120;
	    slotSizes[1] = 120;
	    slotSpacings[0] = 149;
	    slotSpacings[1] = 171;
	    labelWidth = 40;
	    labelHeight = 21;
	    boxWidth = 70;
	    boxHeight = 22;
	    cardX = 124;
	    cardWidth = 281;
	}

	/**
	 * @param w Current screen width.
	 * @param h Current screen height.
	 */
	private static void setScreenSize( int w, int h )
	{
		screenWidth = w;
		screenHeight = h;
		centerX = screenWidth / 2;
		centerY = screenHeight / 2;
	}

	/**
	 * Sets up clip "panels" inset by x on both sides; the sub and footer
	 * panels reach from their top offset down to the bottom of the screen.
	 * @param x X offset.
	 * @param y0 Main panel top offset.
	 * @param y1 Sub panel top offset.
	 * @param y2 Footer panel top offset.
	 */
	private static void setPanels( int x, int y0, int y1, int y2 )
	{
		// A 240-wide screen with x 30 gives panels 180 wide; the main panel's height is the full
		// screen height.
		int w = screenWidth - (x * 2);
		panelMain = new ClipRect( x, y0, w, screenHeight );
		panelSub = new ClipRect( x, y1, w, screenHeight - y1 );
		panelFooter = new ClipRect( x, y2, w, screenHeight - y2 );
	}

	/**
	 * Load text settings relating to "buy full" version game configuration.
	 */
	public static void loadBuyConfig()
	{
		String demoKey, setup, labelKey, label;
		// Clears the outputs so each call starts from defaults.
		AppConfig.homeUrl = null;
		AppConfig.fullVersion = false;
		AppConfig.trialExpired = false;
		AppConfig.portraitMode = false;
		// A demo key that differs from the license key sets the portrait, full-version and expired
		// flags and the en-US URL.
		if( (demoKey = AppConfig.getString( "HO-DEMO" ))  != null )
		{
			if( ! demoKey.equals( AppConfig.licenseKey ) )
			{
				AppConfig.portraitMode = true;
				AppConfig.fullVersion = true;
				AppConfig.trialExpired = true;
				AppConfig.homeUrl = AppConfig.getString( "HO-URL-en-US" );
			}
		}
		// Without HO-BuySetup the method stops here, keeping what the demo check set.
		if( (setup = AppConfig.getString( "HO-BuySetup" )) == null )
		{
			return;
		}
		// Takes the first locale with an HO-URL entry; if none has one, homeUrl ends null and the
		// method returns, even when the demo check had set it.
		for( int i = 0; i < AppConfig.localeCodes.length; i++ )
		{
			AppConfig.homeUrl = AppConfig.getString( "HO-URL-" + AppConfig.localeCodes[i] );
			if( AppConfig.homeUrl != null )
			{
				break;
			}
		}
		if( AppConfig.homeUrl == null )
		{
			return;
		}
		String pair[] = null;
		// A single value sets one flag; a comma-separated value is split, its first part checked
		// for menu and its second for exit.
		if( setup.indexOf( "," ) == -1 )
		{
			if( setup.trim().equals( "menu" ) )
            {
                AppConfig.fullVersion = true;
            }
            else if( setup.trim().equals( "exit" ) )
            {
            	AppConfig.trialExpired = true;
            }
		}
		else
		{
			if( ( pair = AppConfig.splitString( AppConfig.getString( "HO-BuySetup" ), "," ) ) != null )
			{
				if( pair[0].trim().equals( "menu" ) )
				{
					AppConfig.fullVersion = true;
				}
				if( pair[1].trim().equals( "exit" ) )
				{
					AppConfig.trialExpired = true;
				}
				System.gc();
			}
		}
		// setup is reused to hold the label of the first locale that has one.
		for( int i = 0; i < AppConfig.localeCodes.length; i++ )
		{
			labelKey = "HO-Label-" + AppConfig.localeCodes[i];
			if( (setup = AppConfig.getString( labelKey )) != null )
			{
				break;
			}
		}
		if( setup != null )
		{
			AppConfig.moreGamesLabel = setup;
			if( (label = unescapeUnicode( setup )) != null )
			{
				AppConfig.moreGamesLabel = label;
			}
		}
	}

	public static String unescapeUnicode( String unicode )
	{
		if( unicode.indexOf( "\\u" ) < 0 )
		{
			return null;
		}
		int index = 0;
		StringBuffer sb = new StringBuffer( unicode );
		char[] c = new char[4];
		do
		{
			char c0 = sb.charAt( index++ );
			if( c0 == '\\' && sb.charAt( index ) == 'u' )
			{
				sb.getChars( index + 1, index + 5, c, 0 );
				c0 = (char) Integer.parseInt( new String( c ), 16 );
				sb.setCharAt( index - 1, c0 );
				sb.delete( index, index + 5 );
			}
		}
		while( index < sb.length() );
		String result = sb.toString();
		if( result != null )
		{
			if( result.length() > 16 )
			{
				result = result.substring( 0, 16 );
			}
		}
		return result;
	}

	protected void paint( Graphics dc )
	{
	}

} // end class GameCanvas
