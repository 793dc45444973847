/*
 * Builds a constant command APDU with both parameter bytes zero and no data.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.iso7816.ApduCommand;

public final class ResetCommand extends MiuraCommand {
   protected ApduCommand buildCommand() {
      return this.createCommand((byte)-18, (byte)-32, (byte)0, (byte)0);
   }
}
