/*
 * Builds a header-only APDU with CLA 0xee, INS 0xe1 and both parameters zero.
 */
package io.mpos.accessories.miura.messages.commands;

import io.mpos.specs.iso7816.ApduCommand;

public class EraseCommand extends BaseCommand {

    @Override
    protected ApduCommand buildCommand() {
        return new ApduCommand((byte) 0xee, (byte) 0xe1, (byte) 0x00, (byte) 0x00);
    }

}
