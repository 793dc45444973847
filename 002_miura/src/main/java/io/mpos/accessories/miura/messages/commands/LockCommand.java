package io.mpos.accessories.miura.messages.commands;

import io.mpos.specs.iso7816.ApduCommand;

/**
 * This is a fixed four-byte APDU with no data and no Le.
 */
public class LockCommand extends BaseCommand {

    @Override
    protected ApduCommand buildCommand() {
        return new ApduCommand((byte) 0xee, (byte) 0xe0, (byte) 0x00, (byte) 0x00);
    }

}
