/*
 * Sends the SMARTCARD_DEACTIVE iJack message with an empty payload and the secure channel setting
 * from BaseCommand.
 */
package io.mpos.accessories.verifone.command;

import com.verifone.vmf.ijack.IJackCommand;

public class SmartcardDeactivateCommand extends BaseCommand {

    private final byte[] data;

    public SmartcardDeactivateCommand() {
        data = new byte[0];
    }

    public byte[] getData() {
        // Hands out a clone, so a caller cannot change the empty array that the command sends.
        return data.clone();
    }

    @Override
    public byte[] buildCommand() {
        IJackCommand.IJackCommandMessage message = IJackCommand.SMARTCARD_DEACTIVE.getCommandMessage();
        message.setSecureChannel(getSecureChannel());
        return message.getCommand(getData());
    }
}
