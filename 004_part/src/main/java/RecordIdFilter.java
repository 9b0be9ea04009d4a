import javax.microedition.rms.RecordFilter;

/**
 * Matches records whose first byte equals a given kind.
 */
final class RecordIdFilter implements RecordFilter {
    private final byte recordKindByte;
    
    /**
     * Builds the filter to find records of a specified type within an
     * existing recordstore.
     *
     * @param recordKind
     *          The kind of record to match
     */
    public RecordIdFilter(int recordKind) {
        // Only the low 8 bits are kept, so kinds 1 and 257 select the same records.
        recordKindByte = (byte)recordKind;
    }
    
    /**
     * Tests to see if a byte array starts with the desired kind.
     *
     * @param candidate
     *          The array to be tested.
     * @return true if the first byte equals the kind of interest, otherwise
     *          false.
     */
    public final boolean matches(byte[] candidate) {
        return (candidate[0] == recordKindByte);
    }
}
