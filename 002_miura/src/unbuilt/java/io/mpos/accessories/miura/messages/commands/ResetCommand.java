/*
 * Builds a header-only APDU through BaseCommand with CLA 0xee, INS 0xe2 and zero parameters.
 */
package io.mpos.accessories.miura.messages.commands;

import io.mpos.specs.iso7816.ApduCommand;

public class ResetCommand extends BaseCommand {

    @Override
    protected ApduCommand createCommand() {
        return buildCommand((byte) 0xee, (byte) 0xe2, (byte) 0x00, (byte) 0x00);
    }

}
