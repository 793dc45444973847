/*
 * Builds a fixed APDU with CLA 0xD0, INS 0xFF and P1/P2 zero, carrying no data or state.
 */
package io.mpos.accessories.miura.messages.commands;

import io.mpos.specs.iso7816.ApduCommand;

public final class GetStatusCommand extends BaseCommand {
    public GetStatusCommand() {
    }

    @Override
    protected ApduCommand buildCommand() {
        return command((byte) 0xD0, (byte) 0xFF, (byte) 0x00, (byte) 0x00);
    }
}
