/*
 * Sends either EMV enable or EMV disable with no payload. The factory flag picks which library
 * message is kept, and buildCommand serializes it.
 */
package io.mpos.accessories.verifone.command;

import com.verifone.vmf.ijack.IJackCommand;

public class EmvEnableCommand extends BaseCommand {

    /**
     * Chosen once in the constructor and reused; each buildCommand sets the secure channel on this
     * same object again.
     */
    private final IJackCommand.IJackCommandMessage commandMessage;

    public static EmvEnableCommand createEnable() { return new EmvEnableCommand(true); }

    public static EmvEnableCommand createDisable() { return new EmvEnableCommand(false); }

    private EmvEnableCommand(final boolean enable) {
        this.commandMessage = enable ?
                IJackCommand.EMV_ENABLE.getCommandMessage() :
                IJackCommand.EMV_DISABLE.getCommandMessage();
    }

    @Override
    public byte[] buildCommand() {
        // The secure channel comes from the base class and is zero unless a subclass overrides it.
        commandMessage.setSecureChannel(getSecureChannel());
        return commandMessage.getCommand();
    }
}
