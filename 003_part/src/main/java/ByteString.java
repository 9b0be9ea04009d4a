/**
 * The engine's byte string: one byte per char, ended by a NUL byte (or the end of data).
 */
public final class ByteString {
   public byte[] data;

   public ByteString(byte[] data) {
      this.data = data;
   }
}
