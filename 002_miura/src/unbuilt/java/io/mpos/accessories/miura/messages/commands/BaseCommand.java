/*
 * Base for commands that become frames. toFrame asks the subclass for its APDU through
 * createCommand, serializes it and wraps the bytes in a CommandFrame with PCB 0x00.
 */
package io.mpos.accessories.miura.messages.commands;

import io.mpos.accessories.miura.messages.CommandFrame;
import io.mpos.specs.iso7816.ApduCommand;

/**
 * All commands must extend this class and provide a {@link BaseCommand#createCommand()} implementation.
 */
public abstract class BaseCommand {

    public CommandFrame toFrame() {
        ApduCommand command = createCommand();
        CommandFrame frame = new CommandFrame((byte) 0x00, command.serialize());
        return frame;
    }

    protected abstract ApduCommand createCommand();

    /**
     * These four overloads mirror the ApduCommand constructors: header only, with data, with
     * expected length Le, and with both data and Le.
     */
    protected ApduCommand buildCommand(byte cla, byte ins, byte p1, byte p2) {
        return new ApduCommand(cla, ins, p1, p2);
    }

    protected ApduCommand buildCommand(byte cla, byte ins, byte p1, byte p2, byte[] data) {
        return new ApduCommand(cla, ins, p1, p2, data);
    }

    protected ApduCommand buildCommand(byte cla, byte ins, byte p1, byte p2, byte le) {
        return new ApduCommand(cla, ins, p1, p2, le);
    }

    protected ApduCommand buildCommand(byte cla, byte ins, byte p1, byte p2, byte[] data, byte le) {
        return new ApduCommand(cla, ins, p1, p2, data, le);
    }

}
