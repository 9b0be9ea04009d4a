package unnamed;

import java.util.Calendar;
import java.util.Date;

/**
 * A Date class that provides only year/month/day, with no calendar knowledge
 * or calculation capabilities.
 */
public final class Date2
{
	public int year;
	public int month;
	public int day;

	private Date2( int year, int month, int day )
	{
		this.year = year;
		this.month = month;
		this.day = day;
	}

	public static Date2 today()
	{
		int year, month, day;
		long time = System.currentTimeMillis();
		Date date = new Date( time );
		Calendar cal = Calendar.getInstance();
		cal.setTime( date );
		day = cal.get( Calendar.DAY_OF_MONTH );
		// Calendar months start at 0, so 1 is added to give 1 to 12.
		month = cal.get( Calendar.MONTH ) + 1;
		year = cal.get( Calendar.YEAR );
		System.gc(); // clean up temp objects
		return new Date2( year, month, day );
	}

	/**
	 * @param song A string ending in a yyyymmdd date.
	 * @return True if that date is not earlier than this date.
	 */
	public final boolean isNewerThan( String song )
	{
		if( song == null )
		{
			return false;
		}
		if( song.length() < 8)
		{
			return false;
		}
		int length = song.length();
		// Reads the last eight chars as yyyymmdd. A non-digit there throws NumberFormatException.
		int y = Integer.parseInt( song.substring( length - 8, length - 4 ));
		int m = Integer.parseInt( song.substring( length - 4, length - 2 ));
		int d = Integer.parseInt( song.substring( length - 2, length - 0 ));
		
		boolean isNewer = false;
		if( y > this.year )
		{
			isNewer = true;
		}
		else if( y < this.year )
		{
			isNewer = false;
		}
		else if( m > this.month )
		{
			isNewer = true;
		}
		else if( m < this.month )
		{
			isNewer = false;
		}
		else if( d > this.day )
		{
			isNewer = true;
		}
		else if( d < this.day )
		{
			isNewer = false;
		}
		else 
		{
			// equal
			isNewer = true;
		}
		GameUtil.log( "New Song Pack, Date: " + y + ", " + m + ", " + d + ", " + isNewer );
		return isNewer;
	}
} // end class
