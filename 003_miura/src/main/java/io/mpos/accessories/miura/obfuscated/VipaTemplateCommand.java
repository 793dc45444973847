/*
 * Builds a command whose data is a TagMpiVipaTemplateCommand TLV that wraps three values, with a
 * boolean selecting the first parameter byte.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.iso7816.ApduCommand;
import io.mpos.specs.mpivipa.TagMpiVipaTemplateCommand;

public final class VipaTemplateCommand extends MiuraCommand {
   private int offset;
   private int length;
   private int tag;
   private boolean flag = false;

   public VipaTemplateCommand(int offset, int length, int tag, boolean flag) {
      // offset and length must each fit in 24 bits, at most 16777215. tag is not range-checked.
      if(offset > 16777215) {
         throw new IllegalArgumentException("offset must be <= 16777215");
      } else if(length > 16777215) {
         throw new IllegalArgumentException("length must be <= 16777215");
      } else {
         this.offset = offset;
         this.length = length;
         this.tag = tag;
         this.flag = flag;
      }
   }

   public ApduCommand buildCommand() {
       byte p1;
       // In order, the fields become an offset TLV, an alternate-offset TLV built from length, and
       // a timeout TLV built from tag through fromMillis.
       MiuraOffsetTlv offsetTlv = MiuraOffsetTlv.fromOffset(this.offset);
       MiuraOffsetAltTlv altTlv = MiuraOffsetAltTlv.fromOffset(this.length);
       MiuraTimeoutTlv timeoutTlv = MiuraTimeoutTlv.fromMillis(this.tag);
       byte[] data = (new TagMpiVipaTemplateCommand(new TlvObject[]{offsetTlv, altTlv, timeoutTlv})).serialize();
       // The flag gives 1 when true and 0 when false.
       if (this.flag) {
           p1 = (byte) 1;
       } else {
           p1 = (byte) 0;
       }
      return this.createCommand((byte)0, (byte)-41, p1, (byte)0, data);
   }
}
