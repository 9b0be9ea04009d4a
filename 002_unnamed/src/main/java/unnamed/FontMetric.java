package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game's text, drawn in white with the phone's own lcdui Font. Wrapping marks each soft break
 * with a CR, where a space was, and keeps LF as a hard break; both start a new line when drawn. An
 * anchor of 0 puts x at the left of a line, 1 at its centre and 2 at its right.
 */
public final class FontMetric
{
	/** Left edge and middle y of the last line drawn, where the menu arrow points. */
	public static int	rightEdge	= 0;
	public static int	centerY		= 0;

	public int			lineHeight	= 0;
	public int			leading		= 0;
	public int			ascent		= 0;

	private Font		font		= null;

	/**
	 * file names the game's title font (GameCanvas.largeFontFile, drawn bold) or its body font;
	 * spacing, the gap between glyphs of the game's own fonts, is the phone font's business here.
	 */
	public static FontMetric load( String file, int spacing )
	{
		FontMetric metric = new FontMetric();
		int style = GameCanvas.largeFontFile.equals( file ) ? Font.STYLE_BOLD : Font.STYLE_PLAIN;
		metric.font = Font.getFont( Font.FACE_PROPORTIONAL, style, Font.SIZE_SMALL );
		metric.lineHeight = metric.font.getHeight();
		metric.ascent = metric.font.getBaselinePosition();
		return metric;
	}

	/** CR soft breaks back to spaces, as the text was before it was wrapped. */
	public static String plainText( String text )
	{
		return text == null ? null : text.replace( '\r', ' ' );
	}

	/**
	 * Breaks the text into lines no wider than width, at spaces; lines.value, when lines is given,
	 * is the number of lines (1 for an empty text, 0 for none).
	 */
	public String wrap( String text, int width, IntRef lines )
	{
		int count = 0;
		if ( text != null )
		{
			char[] c = plainText( text ).toCharArray();
			int lineStart = 0;
			int lastSpace = -1;
			count = 1;
			for ( int i = 0; i < c.length; i++ )
			{
				if ( c[i] == '\n' )
				{
					lineStart = i + 1;
					lastSpace = -1;
					count++;
					continue;
				}
				if ( lastSpace >= 0 && font.charsWidth( c, lineStart, i + 1 - lineStart ) > width )
				{
					c[lastSpace] = '\r';
					lineStart = lastSpace + 1;
					lastSpace = -1;
					count++;
				}
				if ( c[i] == ' ' )
				{
					lastSpace = i;
				}
			}
			text = new String( c );
		}
		if ( lines != null )
		{
			lines.value = count;
		}
		return text;
	}

	/** Lines of this font that fit in a height of h. */
	public int getWidth( int h )
	{
		return h / ( lineHeight + leading );
	}

	public int getHeight()
	{
		return lineHeight;
	}

	/** Width of the widest line. */
	public int stringWidth( GameScreen2 screen, String text )
	{
		int width = 0;
		String[] lines = split( text );
		for ( int i = 0; i < lines.length; i++ )
		{
			width = Math.max( width, font.stringWidth( lines[i] ) );
		}
		return width;
	}

	/** Sets this font on the screen's Graphics for what is drawn next. */
	public void prepare( GameScreen2 screen, String text )
	{
		if ( screen.graphics != null )
		{
			screen.graphics.setFont( font );
		}
	}

	public void draw( GameScreen2 screen, String text, int x, int y, int anchor, int style )
	{
		drawBox( screen, text, x, y, Integer.MAX_VALUE, anchor, style, 0 );
	}

	/** Centred at the foot of the screen, as the prompt under the splash logos. */
	public void draw( GameScreen2 screen, String text )
	{
		draw( screen, text, GameCanvas.centerX, GameCanvas.screenHeight - 2 * lineHeight, 1, 1 );
	}

	/** Across the whole screen width, at y. */
	public void drawAt( GameScreen2 screen, String text, int y, int anchor )
	{
		draw( screen, text, anchor * GameCanvas.screenWidth / 2, y, anchor, 1 );
	}

	/**
	 * The lines from firstLine on that fit in height below y. Each line is drawn within a clip of
	 * its own, its box, as the game's fonts drew each glyph, whatever clip the last image drawn
	 * left; the clip found is set back after the text.
	 */
	public void drawBox( GameScreen2 screen, String text, int x, int y, int height, int anchor, int style, int firstLine )
	{
		Graphics g = screen.graphics;
		if ( g == null || text == null )
		{
			return;
		}
		g.setFont( font );
		g.setColor( 0xFFFFFF );
		int clipX = g.getClipX(), clipY = g.getClipY(), clipWidth = g.getClipWidth(), clipHeight = g.getClipHeight();
		String[] lines = split( text );
		int top = y;
		int edge = Integer.MAX_VALUE;
		for ( int i = Math.max( firstLine, 0 ); i < lines.length && y - top + lineHeight <= height; i++ )
		{
			int width = font.stringWidth( lines[i] );
			int left = x - anchor * width / 2;
			g.setClip( left, y, width, lineHeight + leading );
			g.drawString( lines[i], left, y, Graphics.TOP | Graphics.LEFT );
			edge = Math.min( edge, left );
			centerY = y + lineHeight / 2;
			y += lineHeight + leading;
		}
		if ( edge != Integer.MAX_VALUE )
		{
			rightEdge = edge;
		}
		g.setClip( clipX, clipY, clipWidth, clipHeight );
	}

	private static String[] split( String text )
	{
		int count = 1;
		for ( int i = 0; i < text.length(); i++ )
		{
			if ( text.charAt( i ) == '\n' || text.charAt( i ) == '\r' )
			{
				count++;
			}
		}
		String[] lines = new String[count];
		int start = 0;
		count = 0;
		for ( int i = 0; i <= text.length(); i++ )
		{
			if ( i == text.length() || text.charAt( i ) == '\n' || text.charAt( i ) == '\r' )
			{
				lines[count++] = text.substring( start, i );
				start = i + 1;
			}
		}
		return lines;
	}
}
