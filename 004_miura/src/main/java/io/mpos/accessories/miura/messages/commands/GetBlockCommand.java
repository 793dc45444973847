/*
 * Builds a data-free APDU with CLA 0xEE, INS 0xE1 and both P1 and P2 zero; nothing is
 * configurable.
 */
package io.mpos.accessories.miura.messages.commands;

import io.mpos.specs.iso7816.ApduCommand;

public final class GetBlockCommand extends BaseCommand {
    public GetBlockCommand() {
    }

    @Override
    protected ApduCommand buildCommand() {
        return command((byte) 0xEE, (byte) 0xE1, (byte) 0x00, (byte) 0x00);
    }
}
