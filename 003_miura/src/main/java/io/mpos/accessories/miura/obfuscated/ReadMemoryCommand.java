/*
 * Builds a read APDU for a range of accessory memory and checks the requested offset and length
 * when the object is created.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.iso7816.ApduCommand;

public final class ReadMemoryCommand extends MiuraCommand {
   private int offset;
   private int length;

   public ReadMemoryCommand(int offset, int length) {
      // Offset may not exceed 8388607, and length must lie in 0..252 so it fits the one-byte Le.
      if(offset > 8388607) {
         throw new IllegalArgumentException("offset must be <= 8388607");
      } else if(length > 252) {
         throw new IllegalArgumentException("length must be <= 252");
      } else if(length < 0) {
         throw new IllegalArgumentException("length must be >= 0");
      } else {
         this.offset = offset;
         this.length = length;
      }
   }

   public ApduCommand buildCommand() {
      // The high and low bytes of the offset fill the two parameter bytes. For example, offset
      // 0x1234 gives 0x12 then 0x34.
      if(this.offset < 32767) {
         int p2 = this.offset >> 8;
         byte p3 = (byte) this.offset;
         byte le = (byte) this.length;
         return new ApduCommand((byte)0, (byte)-80, (byte) p2, p3, le);
      } else {
         // Large offsets: high byte with bit 0x80 set, middle byte, and the low byte sent as data.
         int highByte = this.offset >> 16;
         // For example, offset 0x123456 gives first parameter 0x92 (0x12 with 0x80 set), second
         // parameter 0x34 and data byte 0x56.
         byte p1 = (byte) (highByte | 128);
         int middleByte = this.offset >> 8;
         byte lowByte = (byte)this.offset;
         byte[] data = new byte[]{lowByte};
         byte le = (byte) this.length;
         return new ApduCommand((byte)0, (byte)-80, p1, (byte) middleByte, data, le);
      }
   }
}
