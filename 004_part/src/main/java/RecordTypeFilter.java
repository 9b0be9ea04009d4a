/*
 * Accepts record store entries whose first byte equals the low byte of the type given when built.
 */
import javax.microedition.rms.RecordFilter;

final class RecordTypeFilter implements RecordFilter
{
	public RecordTypeFilter(int type)
	{
		this.matchByte = ((byte) type);
	}

	public final boolean matches(byte[] data)
	{
		if (data[0] == this.matchByte)
		{
			return true;
		}

		return false;
	}

	private final byte matchByte;
}
