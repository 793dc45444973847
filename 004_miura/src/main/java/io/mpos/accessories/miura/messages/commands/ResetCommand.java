/*
 * Supplies BaseCommand with a fixed ISO 7816 APDU built from four constant bytes, taking no input.
 */
package io.mpos.accessories.miura.messages.commands;

import io.mpos.specs.iso7816.ApduCommand;

public final class ResetCommand extends BaseCommand {

    @Override
    protected final ApduCommand buildCommand() {
        return command((byte) 0xEE, (byte) 0xE2, (byte) 0x00, (byte) 0x00);
    }
}
