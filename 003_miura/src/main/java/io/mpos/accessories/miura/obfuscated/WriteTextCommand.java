/*
 * Builds a command that carries text encoded as Windows-1252 bytes, with a parameter byte chosen
 * by the clear flag.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.helper.EnDecodeHelper;
import io.mpos.specs.iso7816.ApduCommand;

public final class WriteTextCommand extends MiuraCommand {
   private final String text;
   private final boolean clearBeforeWrite;

   public WriteTextCommand(String text, boolean clearBeforeWrite) {
      this.text = text;
      this.clearBeforeWrite = clearBeforeWrite;
   }

   protected ApduCommand buildCommand() {
      byte[] data = EnDecodeHelper.toWindowsCP1252(this.text);
      // The byte is the inverse of the flag: clearBeforeWrite true sends 0 and false sends 1.
      byte p2 = this.clearBeforeWrite?(byte)0:1;
      return this.createCommand((byte)0, (byte)-92, p2, (byte)0, data);
   }
}
