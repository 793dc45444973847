/*
 * Builds a header-only APDU through BaseCommand with CLA 0xd0, INS 0x01 and zero parameters.
 */
package io.mpos.accessories.miura.messages.commands;

import io.mpos.specs.iso7816.ApduCommand;

public class GetVersionCommand extends BaseCommand {

    @Override
    protected ApduCommand createCommand() {
        return buildCommand((byte) 0xd0, (byte) 0x01, (byte) 0x00, (byte) 0x00);
    }

}
