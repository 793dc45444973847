/*
 * Builds a header-only APDU through BaseCommand with CLA 0xd0 and INS 0x61. P1 is 0x01 when
 * enabled and 0x00 otherwise.
 */
package io.mpos.accessories.miura.messages.commands;

import io.mpos.specs.iso7816.ApduCommand;

public class SetFlagCommand extends BaseCommand {

    private final boolean enabled;

    public SetFlagCommand(boolean enabled) {
        this.enabled = enabled;

    }

    @Override
    protected ApduCommand createCommand() {
        byte paramTwo = enabled ? (byte) 0x01 : (byte) 0x00;
        return buildCommand((byte) 0xd0, (byte) 0x61, paramTwo, (byte) 0x00);
    }

}
