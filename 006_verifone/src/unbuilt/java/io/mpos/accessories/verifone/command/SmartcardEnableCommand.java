/*
 * Wraps either the SMARTCARD_ENABLE or the SMARTCARD_DISABLE iJack command and sends its message
 * with no payload. The constructor is private, so the choice is fixed at creation by one of the
 * two factories.
 */
package io.mpos.accessories.verifone.command;

import com.verifone.vmf.ijack.IJackCommand;

/**
 * Command class for the smartcard enable and disable commands.
 */
public class SmartcardEnableCommand extends BaseCommand {

    public static SmartcardEnableCommand createEnable() {
        return new SmartcardEnableCommand(IJackCommand.SMARTCARD_ENABLE);
    }

    public static SmartcardEnableCommand createDisable() {
        return new SmartcardEnableCommand(IJackCommand.SMARTCARD_DISABLE);
    }

    private final IJackCommand command;

    private SmartcardEnableCommand(IJackCommand command) {
        this.command = command;
    }

    @Override
    public byte[] buildCommand() {
        // Each build takes a fresh message from the stored command and then sets the secure
        // channel on it.
        IJackCommand.IJackCommandMessage message = command.getCommandMessage();
        message.setSecureChannel(getSecureChannel());

        return message.getCommand();
    }
}
