/*
 * Builds a header-only APDU with CLA 0xd0 and INS 0x00. P1 is 0x01 when enabled and 0x00
 * otherwise, and P2 is zero.
 */
package io.mpos.accessories.miura.messages.commands;

import io.mpos.specs.iso7816.ApduCommand;

public class SetOptionCommand extends BaseCommand {

    private final boolean enabled;

    public SetOptionCommand(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    protected ApduCommand buildCommand() {
        byte paramTwo = enabled ? (byte) 0x01 : (byte) 0x00;
        return new ApduCommand((byte) 0xd0, (byte) 0x00, paramTwo, (byte) 0x00);
    }

}
