/*
 * Builds a data-free APDU with CLA 0xD0 and INS 0x62, putting the flag in P1 as 0x01 or 0x00.
 */
package io.mpos.accessories.miura.messages.commands;

import io.mpos.specs.iso7816.ApduCommand;

public final class SetFlagCommand extends BaseCommand {
    private final boolean flag;

    public SetFlagCommand(boolean flag) {
        this.flag = flag;
    }

    @Override
    protected ApduCommand buildCommand() {
        return command((byte) 0xD0, (byte) 0x62, flag ? (byte) 0x01 : (byte) 0x00, (byte) 0x00);
    }
}
