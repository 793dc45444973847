/*
 * Builds a fixed APDU with CLA 0xEE, INS 0xE0 and P1/P2 zero, carrying no data or state.
 */
package io.mpos.accessories.miura.messages.commands;

import io.mpos.specs.iso7816.ApduCommand;

public final class GetVersionCommand extends BaseCommand {
    public GetVersionCommand() {
    }

    @Override
    protected ApduCommand buildCommand() {
        return command((byte) 0xEE, (byte) 0xE0, (byte) 0x00, (byte) 0x00);
    }
}
