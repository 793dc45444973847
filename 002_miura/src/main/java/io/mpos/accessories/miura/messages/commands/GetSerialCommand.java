/*
 * Builds a header-only APDU with CLA 0xd0 and INS 0x02, with both parameter bytes zero and no
 * data.
 */
package io.mpos.accessories.miura.messages.commands;

import io.mpos.specs.iso7816.ApduCommand;

public class GetSerialCommand extends BaseCommand {

    @Override
    protected ApduCommand buildCommand() {
        return new ApduCommand((byte) 0xd0, (byte) 0x02, (byte) 0x00, (byte) 0x00);
    }

}
