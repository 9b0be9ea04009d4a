/*
 * Renders text from a bitmap sprite sheet: the constructor reads glyph metrics from a .hf resource
 * and the sheet from a matching .png. drawString turns a string into a cached byte array of glyph
 * codes behind a four-byte header, wraps it in place by turning chosen spaces into code 13, then
 * draws it line by line using MIDP anchor bits. Codes below 128 are ASCII glyphs, codes from 128
 * are extra glyphs, and codes past those name two-glyph composites drawn over each other. Drawing
 * narrows the Graphics clip to the text box and reapplies that box after each glyph.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont
{
	private Image	image				= null;

	/**
	 * Per-glyph tables, ASCII glyphs first at code - 32, then extra glyphs at asciiCount + n;
	 * glyphWidths has pairCount more slots after glyphCount that hold composite widths.
	 */
	private byte[]	glyphX				= null;
	private byte[]	glyphY				= null;
	private byte[]	charAdvance			= null;
	private byte[]	glyphWidths			= null;
	private byte[]	glyphHeights		= null;
	private byte[]	glyphYOffsets		= null;
	/**
	 * Two chars per composite: the even slot is the UTF-8 byte pair of the character it stands
	 * for, the odd slot packs its two component glyph codes, high byte first.
	 */
	private char[]	extChars			= null;
	private int		extCount			= 0;
	private int		glyphHeight			= 0;
	private int		baseAdvance			= 0;
	private int		asciiCount			= 0;
	private int		pairCount			= 0;
	private int		letterSpacing		= 0;
	private int		glyphCount			= 0;
	private int		leading				= 0;

	/**
	 * Maps each string to its glyph-code array; the same array comes back on later calls and is
	 * rewrapped in place, so its header and soft breaks persist between draws.
	 */
	private Hashtable		cache		= new Hashtable();
	/**
	 * Standard CRC-32 lookup table for the reflected polynomial 0xEDB88320, filled once when the
	 * class loads.
	 */
	private static long[]	crcTable	= new long[256];
	static
	{
		for ( int i = 0; i < 256; i++ )
		{
			long value = i;
			for ( int j = 0; j < 8; j++ )
			{
				if ( ( value & 1 ) != 0 )
				{
					value = ( value >> 1 ) ^ 0xEDB88320L;
				}
				else
				{
					value = value >> 1;
				}
			}
			crcTable[i] = value;
		}
	}

	/**
	 * Clip rectangle captured by saveClip; clipTo intersects against it and restoreClip reapplies
	 * it.
	 */
	private int		clipX				= 0;
	private int		clipY				= 0;
	private int		clipWidth			= 0;
	private int		clipHeight			= 0;
	private int		clipRight			= 0;
	private int		clipBottom			= 0;


	/**
	 * Failures in either resource are caught; metrics load first, and a missing image leaves image
	 * null.
	 */
	public BitmapFont( String zip )
	{
		load( zip );
		try
		{
			image = Image.createImage( zip + ".png" );
		}
		catch ( Exception ex )
		{
			;
		}
	}


	/**
	 * Skips three bytes, reads five one-byte metrics and counts, then pairCount four-byte
	 * composite records, then five tables of glyphCount bytes in a fixed order.
	 */
	private void readHeader( DataInputStream istream ) throws Exception
	{
		istream.read();
		istream.read();
		istream.read();
		baseAdvance = istream.read();
		glyphHeight = istream.read();
		asciiCount = istream.read();
		extCount = istream.read();
		glyphCount = asciiCount + extCount;
		pairCount = istream.read();
		extChars = new char[ ( pairCount << 1 ) ];
		byte[] data = new byte[ ( pairCount << 2 ) ];
		istream.readFully( data );
		glyphX = new byte[ glyphCount ];
		istream.readFully( glyphX, 0, glyphCount );
		glyphY = new byte[ glyphCount ];
		istream.readFully( glyphY, 0, glyphCount );
		glyphHeights = new byte[ glyphCount ];
		istream.readFully( glyphHeights, 0, glyphCount );
		glyphWidths = new byte[ glyphCount + pairCount ];
		istream.readFully( glyphWidths, 0, glyphCount );
		glyphYOffsets = new byte[ glyphCount ];
		istream.readFully( glyphYOffsets, 0, glyphCount );
		// Each record is a two-byte character code followed by two component glyph codes; the
		// stored composite width is the wider component's advance minus baseAdvance, so adding
		// baseAdvance back gives its advance.
		int ch = 0;
		int dst = glyphCount;
		int src = 0;
		while ( ch < ( pairCount << 1 ) )
		{
			short pair = (short) ( ( ( data[src++] & 255 ) << 8 ) | ( data[src++] & 255 ) );
			char code = (char) ( pair & 65535 );
			short adv0 = (short) glyphAdvance( data[src++] );
			short adv1 = (short) glyphAdvance( data[src++] );
			glyphWidths[dst++] = (byte) ( ( Math.max( adv0, adv1 ) - baseAdvance ) & 255 );
			extChars[ch++] = code;
			// Rereads the record's last two bytes so the odd slot holds both component codes.
			pair = (short) ( ( ( data[src - 2] & 255 ) << 8 ) | ( data[src - 1] & 255 ) );
			code = (char) ( pair & 65535 );
			extChars[ch++] = code;
		}
		// Filled from code 32 up, so entries for control codes such as 10 and 13 stay 0 and add no
		// width; codes from 128 reach glyphAdvance as negative bytes through the cast.
		charAdvance = new byte[255];
		for ( int code = 32; code <= ( 127 + extCount ) + pairCount; code++ )
		{
			charAdvance[code] = (byte) ( glyphAdvance( (byte) code ) & 255 );
		}
	}


	private void load( String zip )
	{
		InputStream istream = null;
		try
		{
			istream = "".getClass().getResourceAsStream( zip + ".hf" );
			readHeader( new DataInputStream( istream ) );
		}
		catch ( Exception ex )
		{
			System.out.println( "!" + ex.toString() );
		}
		finally
		{
			try
			{
				if ( istream != null )
				{
					istream.close();
				}
			}
			catch ( IOException ex )
			{
				;
			}
		}
	}


	/**
	 * Returns the cached array when present; otherwise builds one of length + 4, leaving bytes 0
	 * to 3 for the wrap header. Characters with no glyph stay 0 and are never drawn.
	 */
	private byte[] toGlyphCodes( String s )
	{
		byte[] result = (byte[]) cache.get( s );
		if ( result != null )
		{
			return result;
		}
		int numChars = s.length();
		char[] chars = new char[numChars];
		result = new byte[numChars + 4];
		if ( s == null )
		{
			return null;
		}
		s.getChars( 0, numChars, chars, 0 );
		for ( int i = 0; i < numChars; i++ )
		{
			if ( chars[i] >= 128 )
			{
				// Packs a character below 0x800 into its two-byte UTF-8 form to match extChars;
				// for example é (0xE9) becomes 0xC3A9.
				chars[i] = (char) ( ( ( 0xc080 | ( ( ( chars[i] << 2 ) & 0x1f00 ) | ( chars[i] & 0x3f ) ) ) & 65535 ) );
				for ( int k = 0; k < ( pairCount << 1 ); k += 2 )
				{
					if ( chars[i] == extChars[k] )
					{
						// Composite codes follow the extra glyphs: the record at k gets 128 +
						// extCount + k / 2.
						result[i + 4] = (byte) ( ( 128 + ( k >> 1 ) ) + extCount );
						break;
					}
				}
			}
			else if ( chars[i] < ( 32 + asciiCount ) )
			{
				result[i + 4] = (byte) ( chars[i] & 127 );
			}
		}
		cache.put( s, result );
		return result;
	}


	/**
	 * Control codes 0 to 31 advance 0. A set high bit marks an extra glyph: XOR with 0xffffff80
	 * clears the sign extension, so (byte) 130 gives ord 2 and width index asciiCount + 2.
	 */
	private int glyphAdvance( byte code )
	{
		if ( ( 0 <= code ) && ( code < 32 ) )
		{
			return 0;
		}
		if ( ( code & 128 ) == 0 )
		{
			int ord = code;
			return glyphWidths[ord - 32] + baseAdvance;
		}
		int ord = 0xffffff80 ^ code;
		return glyphWidths[ord + asciiCount] + baseAdvance;
	}


	/**
	 * Counts one line plus one per 10 or 13 code and drops the trailing leading: glyphHeight 12,
	 * leading 2 and two breaks give 14 * 3 - 2 = 40. No characters after the header gives 0.
	 */
	private int measureHeight( byte[] codes )
	{
		int start = 4;
		int lineHeight = glyphHeight + leading;
		int height = lineHeight;
		int end = codes.length;
		if ( start >= end )
		{
			return 0;
		}
		for ( int i = start; i < end; i++ )
		{
			if ( ( codes[i] == 10 ) || ( codes[i] == 13 ) )
			{
				height += lineHeight;
			}
		}
		return height - ( 0 + leading );
	}


	/**
	 * Bytes 0 and 1 hold the last wrap width and byte 2 the line count's low eight bits, so
	 * rewrapping at the same width returns the stored count; a fresh header is 0, so width 0
	 * returns 0 lines without scanning.
	 */
	private int wrapText( byte[] codes, int maxWidth )
	{
		int lineAdv = 0;
		int lastBreak = 0;
		int w = 0;
		int lineCount = 0;
		int lineStart = 0;
		int lineEnd = 4;
		if ( codes == null || codes.length <= 4 )
		{
			return 0;
		}
		lineEnd = codes.length;
		if ( ( ( codes[0] & 127 ) << 8 ) + ( codes[1] & 255 ) == maxWidth )
		{
			return codes[2] & 255;
		}
		// A different earlier width leaves that wrap's soft breaks in place, so they turn back
		// into spaces before wrapping again.
		if ( ( ( codes[0] & 127 ) << 8 ) + ( codes[1] & 255 ) != 0 )
		{
			for ( int i = 4; i < lineEnd; i++ )
			{
				if ( codes[i] == 13 )
				{
					codes[i] = 32;
				}
			}
		}
		for ( int i = 4; i < lineEnd; i++ )
		{
			lineAdv = 0;
			// Adds advances until the width is reached or a hard break (10); a space past the
			// limit becomes the break unless the next code is one of !?;:@/-, keeping such
			// punctuation on the same line.
			while ( ( lineAdv < maxWidth ) && ( i < lineEnd ) && ( codes[i] != 10 ) )
			{
				lineAdv += charAdvance[codes[i] & 255] + letterSpacing;
				if ( codes[i] == 32 )
				{
					if ( lineAdv >= maxWidth )
					{
						if ( ( ( ( i + 1 ) < lineEnd ) && ( "!?;:@/-".indexOf( codes[i + 1] ) != -1 ) ) )
						{
							i++;
						}
						else
						{
							lastBreak = i;
							break;
						}
					}
					else
					{
						i++;
						if ( i < lineEnd )
						{
							if ( "!?;:@/-".indexOf( codes[i] ) == -1 )
							{
								lastBreak = i - 1;
							}
						}
					}
				}
				else
				{
					i++;
					continue;
				}
			}
			// An overflowing line gets a soft break at its last usable space and scanning resumes
			// there; a line with no space after its start stays unbroken.
			if ( lineAdv >= maxWidth && lastBreak > lineStart )
			{
				codes[lastBreak] = 13;
				i = lastBreak;
			}
			lineStart = i;
			lineCount++;
		}
		codes[0] = (byte) ( ( maxWidth >> 8 ) & 255 );
		codes[1] = (byte) ( maxWidth & 255 );
		codes[2] = (byte) ( lineCount & 255 );
		return lineCount;
	}


	/**
	 * Height -1 means no vertical box or scrolling; the result is drawLines' packed height and
	 * width, or 0 for null or empty text.
	 */
	public final int drawString( Graphics g, String s, int x, int y, int width, int align )
	{
		if ( s == null || s.length() == 0 )
		{
			return 0;
		}
		byte[] codes = toGlyphCodes( s );
		wrapText( codes, width );
		return layoutLines( g, codes, x, y, width, -1, 0, align );
	}


	private int layoutLines( Graphics g, byte[] codes, int x, int y, int width, int height, int scrollY, int align )
	{
		return drawLines( g, codes, x, y, width, height, scrollY, align );
	}


	// Returns the drawn height in the low bits and the widest line from bit 10 on;
	// 512 << 12 flags lines hidden above the box, 1024 << 12 text cut off below it.
	private final int drawLines( Graphics g, byte[] codes, int startX, int startY, int width, int height, int scrollY, int align )
	{
		int lineStart = 4;
		int lineEnd = codes.length;
		int code = 0;
		int drawY = startY;
		int status = 0;
		int lineHeight = glyphHeight + leading;
		int maxLineWidth = 0;
		int w = 0;
		int cx = 0;
		if ( lineStart >= lineEnd )
		{
			return 0;
		}
		// Anchor bits follow Graphics: 1 HCENTER, 2 VCENTER, 4 LEFT, 8 RIGHT, 32 BOTTOM, 64
		// BASELINE, and 0 becomes TOP|LEFT (20). Bottom or baseline lifts the start by the whole
		// text height, vcenter by half, so 40 pixels centred at y 100 start at 80.
		if ( align == 0 )
		{
			align = 20;
		}
		if ( ( align & ( 32 | 64 ) ) != 0 )
		{
			drawY -= measureHeight( codes );
		}
		else if ( ( align & 2 ) != 0 )
		{
			drawY -= measureHeight( codes ) >> 1;
		}
		// yOffset stays the box top; scrollY only moves where lines land.
		int yOffset = drawY;
		drawY -= scrollY;
		// The first save captures the caller's clip for clipTo to intersect with; the second saves
		// the box itself so restoreClip after each glyph returns to the box. The box clip is still
		// set on the Graphics when this method returns.
		saveClip( g );
		if ( width > 0 )
		{
			if ( ( align & 8 ) != 0 )
			{
				cx = startX - width;
			}
			else if ( ( align & 1 ) != 0 )
			{
				cx = startX - ( width >> 1 );
			}
			else
			{
				cx = startX;
			}
			if ( height > 0 )
			{
				clipTo( g, cx, yOffset, width, height );
			}
			else
			{
				clipTo( g, cx, yOffset, width, clipHeight );
			}
		}
		else
		{
			if ( ( align & 8 ) != 0 )
			{
				cx = startX - clipWidth;
			}
			else if ( ( align & 1 ) != 0 )
			{
				cx = startX - ( clipWidth >> 1 );
			}
			else
			{
				cx = startX;
			}
			if ( height > 0 )
			{
				clipTo( g, cx, yOffset, clipWidth, height );
			}
		}
		saveClip( g );
		if ( height > 0 )
		{
			// If the first line would start within one glyph height of the box bottom, nothing is
			// drawn and only the above-box flag is returned.
			if ( drawY >= ( yOffset + height ) - ( lineHeight - leading ) )
			{
				return 512 << 12;
			}
			// skip the lines scrolled out above the box
			if ( drawY <= ( yOffset - lineHeight ) )
			{
				// Each pass consumes one line's codes through its break and moves down one line
				// height.
				while ( drawY <= ( yOffset - lineHeight ) )
				{
					status |= 512 << 12;
					do
					{
						code = ( codes[lineStart++] & 255 );
					}
					while ( ( lineStart < lineEnd ) && ( code != 13 ) && ( code != 10 ) );
					if ( lineStart >= lineEnd )
					{
						return 512 << 12;
					}
					drawY += lineHeight;
				}
			}
			if ( drawY < yOffset )
			{
				status |= 512 << 12;
			}
		}
		// Right and centre alignment need the first line's width before drawing it, so the first
		// pass goes through the break branch to place cx, then continues without consuming a code.
		boolean skipBreak = ( align & ( 8 | 1 ) ) != 0;
		while ( lineStart < lineEnd )
		{
			code = ( codes[lineStart] & 255 );
			if ( !skipBreak && code >= 32 )
			{
				if ( code == 32 )
				{
					// Spaces add the width of glyph 0 plus spacing and draw nothing.
					cx += ( glyphWidths[0] + ( baseAdvance + letterSpacing ) );
				}
				else
				{
					if ( code < 128 )
					{
						cx += ( drawGlyph( g, code - 32, cx, drawY ) + ( baseAdvance + letterSpacing ) );
					}
					else
					{
						code -= 128;
						if ( code < extCount )
						{
							cx += ( drawGlyph( g, code + asciiCount, cx, drawY ) + ( baseAdvance + letterSpacing ) );
						}
						else
						{
							// Composite codes index past the extra glyphs; each component code
							// from 32 up maps as in glyphAdvance and is centred in the composite
							// width, so a 6-wide component in an 8-wide composite is offset by 1.
							int glyph = 0;
							code -= extCount;
							for ( int shift = 8; shift >= 0; shift -= 8 )
							{
								if ( ( glyph = ( extChars[( code << 1 ) + 1] >> shift ) & 255 ) >= 32 )
								{
									if ( glyph < 128 )
									{
										glyph = glyph - 32;
									}
									else
									{
										glyph = glyph - ( 128 - asciiCount );
									}
									if ( glyph < glyphCount )
									{
										int diff = ( glyphWidths[glyphCount + code] - glyphWidths[glyph] ) >> 1;
										drawGlyph( g, glyph, cx + diff, drawY );
									}
								}
							}
							cx += ( glyphWidths[glyphCount + code] + ( baseAdvance + letterSpacing ) );
						}
					}
				}
			}
			else if ( skipBreak || code == 10 || code == 13 )
			{
				// Without LEFT, the coming line's codes are summed to place cx, minus one
				// baseAdvance plus spacing; with LEFT, the finished line's width is read from cx.
				if ( ( align & 4 ) == 0 )
				{
					int j = lineStart;
					int lineWidth = charAdvance[codes[j] & 255] + letterSpacing;
					while ( ++j < lineEnd && codes[j] != 10 && codes[j] != 13 )
					{
						lineWidth += charAdvance[codes[j] & 255] + letterSpacing;
					}
					w = lineWidth - ( baseAdvance + letterSpacing );
					if ( w > maxLineWidth )
					{
						maxLineWidth = w;
					}
					if ( ( align & 8 ) != 0 )
					{
						cx = startX - w;
					}
					else if ( ( align & 1 ) != 0 )
					{
						cx = startX - ( w >> 1 );
					}
					else
					{
						cx = startX;
					}
				}
				else
				{
					w = cx - startX;
					if ( w > maxLineWidth )
					{
						maxLineWidth = w;
					}
					cx = startX;
				}
				if ( skipBreak )
				{
					skipBreak = false;
					continue;
				}
				// Reaching the box bottom stops drawing and reports the box height and given width
				// with the cut-off flag.
				drawY += lineHeight;
				if ( height > 0 && drawY >= ( yOffset + height ) )
				{
					return ( ( ( status | ( 1024 << 12 ) ) | height ) | ( width << 10 ) );
				}
			}
			lineStart++;
		}
		if ( ( align & 4 ) != 0 )
		{
			w = cx - startX;
			if ( w > maxLineWidth )
			{
				maxLineWidth = w;
			}
		}
		if ( height > 0 && ( drawY + lineHeight ) > ( yOffset + height ) )
		{
			return ( ( ( status | ( 1024 << 12 ) ) | height ) | ( maxLineWidth << 10 ) );
		}
		// Otherwise the height runs from the box top to the bottom of the last line: two lines of
		// height 14 report 28.
		return ( ( status | ( ( drawY + lineHeight ) - yOffset ) ) | ( maxLineWidth << 10 ) );
	}


	/**
	 * Copies the glyph's rectangle from the sheet (unsigned source coordinates, no transform,
	 * TOP|LEFT anchor), shifted down by its y offset, and returns its width for the caller's
	 * advance.
	 */
	private int drawGlyph( Graphics g, int code, int x, int y )
	{
		int w = glyphWidths[code];
		int h = glyphHeights[code];
		int drawX = x;
		int drawY = y + glyphYOffsets[code];
		int srcX = glyphX[code] & 255;
		int srcY = glyphY[code] & 255;
		g.drawRegion( image, srcX, srcY, w, h, 0, drawX, drawY, 20 );
		restoreClip( g );
		return w;
	}


	private void saveClip( Graphics g )
	{
		clipX = g.getClipX();
		clipY = g.getClipY();
		clipWidth = g.getClipWidth();
		clipHeight = g.getClipHeight();
		clipRight = clipX + clipWidth;
		clipBottom = clipY + clipHeight;
	}


	private void restoreClip( Graphics g )
	{
		g.setClip( clipX, clipY, clipWidth, clipHeight );
	}


	/**
	 * Intersects the rectangle with the saved clip and applies it; an empty result returns false
	 * and leaves the clip unchanged. With a saved clip 176 wide from 0, x 150 and w 50 yield a
	 * clip 26 wide.
	 */
	private boolean clipTo( Graphics g, int x, int y, int w, int h )
	{
		int t;
		int r = x + w;
		int l = x;
		if ( l < clipX )
		{
			l = clipX;
		}
		if ( r > clipRight )
		{
			r = clipRight;
		}
		if ( r <= l )
		{
			return false;
		}
		t = y;
		int b = y + h;
		if ( t < clipY )
		{
			t =  clipY;
		}
		if ( b > clipBottom )
		{
			b = clipBottom;
		}
		if ( b <= t )
		{
			return false;
		}
		g.setClip( l, t, r - l, b - t );
		return true;
	}

} // end class
