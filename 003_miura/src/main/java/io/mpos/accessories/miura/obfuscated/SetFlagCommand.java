/*
 * Builds a command whose first parameter byte is 1 when enabled and 0 otherwise. The other bytes
 * are fixed.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.iso7816.ApduCommand;

public final class SetFlagCommand extends MiuraCommand {
   private final boolean enabled;

   public SetFlagCommand(boolean enabled) {
      this.enabled = enabled;
   }

   protected ApduCommand buildCommand() {
      byte p1 = this.enabled?(byte)1:0;
      return this.createCommand((byte)-48, (byte)0, p1, (byte)0);
   }
}
