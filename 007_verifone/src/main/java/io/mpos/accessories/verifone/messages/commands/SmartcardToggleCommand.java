/*
 * Enables or disables the smartcard reader. Each factory stores either SMARTCARD_ENABLE or
 * SMARTCARD_DISABLE, and toBytes builds that command's message with no payload and the command's
 * secure-channel setting.
 */
package io.mpos.accessories.verifone.messages.commands;

import com.verifone.vmf.ijack.IJackCommand;
import com.verifone.vmf.ijack.IJackCommand.IJackCommandMessage;

public class SmartcardToggleCommand extends VerifoneCommand {

    /**
     * The IJack command chosen by the factory; it alone decides what toBytes sends.
     */
    private final IJackCommand command;

    public static SmartcardToggleCommand createEnable() {
        return new SmartcardToggleCommand(IJackCommand.SMARTCARD_ENABLE);
    }

    public static SmartcardToggleCommand createDisable() {
        return new SmartcardToggleCommand(IJackCommand.SMARTCARD_DISABLE);
    }

    private SmartcardToggleCommand(IJackCommand command) {
        this.command = command;
    }

    @Override
    public byte[] toBytes() {
        IJackCommandMessage message = command.getCommandMessage();
        message.setSecureChannel(getSecureChannel());
        return message.getCommand();
    }
}
