/*
 * Builds a data-free APDU with CLA 0xD0 and INS 0x60, sending the given byte unchanged as P1 with
 * P2 zero.
 */
package io.mpos.accessories.miura.messages.commands;

import io.mpos.specs.iso7816.ApduCommand;

public final class SetParameterCommand extends BaseCommand {
    private final byte value;

    public SetParameterCommand(byte value) {
        this.value = value;
    }

    @Override
    protected ApduCommand buildCommand() {
        return command((byte) 0xD0, (byte) 0x60, (byte) value, (byte) 0x00);
    }
}
