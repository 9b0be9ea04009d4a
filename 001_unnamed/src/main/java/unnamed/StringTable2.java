/*
 * Shared table of 122 strings, passed to StringTable.readStrings at loading step 16.
 */
package unnamed;

public final class StringTable2
{
    public static String[] strings = new String[122];
}
