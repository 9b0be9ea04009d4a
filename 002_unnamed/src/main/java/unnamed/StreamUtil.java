package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import com.jcraft.jzlib.GZIPInputStream;

/**
 * Opens downloaded song data, which comes gzip'd (fileBase.dat.gz).
 */
final class StreamUtil
{
	static DataInputStream toDataInputStream( byte[] data ) throws IOException
	{
		return new DataInputStream( new GZIPInputStream( new ByteArrayInputStream( data ) ) );
	}
}
