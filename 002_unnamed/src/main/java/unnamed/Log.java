package unnamed;

/**
 * The game's event log: the menu events made while the sound option is on and the misses of the
 * songs played, kept until cheatLogToFile prints them through GameUtil.log.
 */
final class Log
{
	private static StringBuffer	events	= new StringBuffer();
	private static int			misses	= 0;

	static void write( int id )
	{
		events.append( id ).append( ' ' );
	}

	static void recordMiss()
	{
		misses++;
	}

	static void cheatLogToFile()
	{
		GameUtil.log( "events: " + events + "misses: " + misses );
		events.setLength( 0 );
		misses = 0;
	}
}
