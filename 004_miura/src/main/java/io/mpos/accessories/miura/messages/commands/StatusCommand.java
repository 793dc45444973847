/*
 * Supplies BaseCommand with a constant ISO 7816 APDU whose four bytes never vary per instance.
 */
package io.mpos.accessories.miura.messages.commands;

import io.mpos.specs.iso7816.ApduCommand;

public final class StatusCommand extends BaseCommand {

    @Override
    protected final ApduCommand buildCommand() {
        return command((byte) 0xD0, (byte) 0x02, (byte) 0x00, (byte) 0x00);
    }

}
