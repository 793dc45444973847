/*
 * Sends the SMARTCARD_ACTIVATE iJack message with an empty payload and the secure channel setting
 * from BaseCommand.
 */
package io.mpos.accessories.verifone.command;

import com.verifone.vmf.ijack.IJackCommand;

public class SmartcardActivateCommand extends BaseCommand {

    private final byte[] data;

    public SmartcardActivateCommand() {
        data = new byte[0];
    }

    public byte[] getData() {
        // Returns a copy, so a caller cannot change the stored empty array.
        return data.clone();
    }

    @Override
    public byte[] buildCommand() {
        IJackCommand.IJackCommandMessage message = IJackCommand.SMARTCARD_ACTIVATE.getCommandMessage();
        message.setSecureChannel(getSecureChannel());
        return message.getCommand(getData());
    }
}
