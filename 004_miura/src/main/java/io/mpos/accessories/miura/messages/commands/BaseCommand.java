package io.mpos.accessories.miura.messages.commands;

import io.mpos.accessories.miura.messages.CommandBlockFrame;
import io.mpos.specs.iso7816.ApduCommand;

/**
 * Base for terminal commands: subclasses build an ISO 7816 APDU and toFrame wraps its serialized
 * bytes in a CommandBlockFrame.
 */
public abstract class BaseCommand {

    /**
     * Wraps a command now into an ISO 7816 Command and a CommandBlock.
     */
    public final CommandBlockFrame toFrame() {
        // The APDU is rebuilt on every call, so setters must run before toFrame.
        ApduCommand command = buildCommand();

        //Command block is always from terminal to Miura!
        return new CommandBlockFrame((byte) 0x00, command.serialize());
    }

    /**
     * Builds the payload of the ISO 7816 Command
     */
    protected abstract ApduCommand buildCommand();

    protected static ApduCommand command(byte cla, byte ins, byte p1, byte p2) {
        return new ApduCommand(cla, ins, p1, p2);
    }

    protected static ApduCommand command(byte cla, byte ins, byte p1, byte p2, byte[] data) {
        return new ApduCommand(cla, ins, p1, p2, data);
    }

}
