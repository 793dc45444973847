/*
 * Builds a header-only APDU with CLA 0xd0 and INS 0x60, passing the mode byte unchanged as P1.
 */
package io.mpos.accessories.miura.messages.commands;

import io.mpos.specs.iso7816.ApduCommand;

public class SetModeCommand extends BaseCommand {

    private final byte mode;

    public SetModeCommand(byte mode) {
        this.mode = mode;

    }

    @Override
    protected ApduCommand buildCommand() {
        return new ApduCommand((byte) 0xd0, (byte) 0x60, mode, (byte) 0x00);
    }

}
