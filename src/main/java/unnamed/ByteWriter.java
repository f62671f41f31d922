package unnamed;

import java.io.ByteArrayOutputStream;

/**
 * Builds the byte layout that BinaryReader reads back: little-endian integers and strings
 * written as a 2-byte byte count followed by UTF-16LE characters.
 */
public final class ByteWriter {
   private ByteArrayOutputStream out = new ByteArrayOutputStream();

   /** Writes the low len bytes of value, lowest byte first. */
   public final void writeInt(int value, int len) {
      for (int i = 0; i < len; i++) {
         this.out.write(value >> (8 * i) & 0xFF);
      }
   }

   /** A null string is written as length 0 and reads back as "". */
   public final void writeString(String s) {
      if (s == null) {
         s = "";
      }
      this.writeInt(s.length() * 2, 2);
      for (int i = 0; i < s.length(); i++) {
         this.writeInt(s.charAt(i), 2);
      }
   }

   public final void writeBoolean(boolean b) {
      this.out.write(b ? 1 : 0);
   }

   public final byte[] toByteArray() {
      return this.out.toByteArray();
   }
}
