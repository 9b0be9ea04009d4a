package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class StringTable
{
    public static String[] strings = new String[404];

    // reads UTF strings from the string resource into the table, starting at the given index;
    // the resource data is released afterwards
    public static void readStrings(int start, String[] table)
    {
        try
        {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(
                    SatelliteData.imageData[SatelliteData.tagString]));
            // Reading ends at the end of the table or at the first exception, which is ignored;
            // strings read before it stay in the table.
            for (int i = start; i < table.length; i++)
            {
                table[i] = in.readUTF();
            }
        }
        catch (Exception e)
        {}
        finally
        {
            // The resource slot is cleared in every case, so a later call reads nothing.
            SatelliteData.imageData[SatelliteData.tagString] = null;
        }
    }
}
