/*
 * Builds a header-only APDU through BaseCommand with CLA 0xd0, INS 0xff and zero parameters.
 */
package io.mpos.accessories.miura.messages.commands;

import io.mpos.specs.iso7816.ApduCommand;

public class GetStatusCommand extends BaseCommand {

    @Override
    protected ApduCommand createCommand() {
        return buildCommand((byte) 0xd0, (byte) 0xff, (byte) 0x00, (byte) 0x00);
    }

}
