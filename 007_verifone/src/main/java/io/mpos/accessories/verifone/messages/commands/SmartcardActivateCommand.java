/*
 * Sends SMARTCARD_ACTIVATE with an empty payload and the command's secure-channel setting.
 */
package io.mpos.accessories.verifone.messages.commands;

import com.verifone.vmf.ijack.IJackCommand;
import com.verifone.vmf.ijack.IJackCommand.IJackCommandMessage;

public class SmartcardActivateCommand extends VerifoneCommand {

    private final byte[] payload = new byte[0];

    public byte[] getPayload() {
        // Returns a copy, so callers get their own zero-length array and cannot alter the field.
        return payload.clone();
    }


    @Override
    public byte[] toBytes() {
        IJackCommandMessage message = IJackCommand.SMARTCARD_ACTIVATE.getCommandMessage();
        message.setSecureChannel(getSecureChannel());
        return message.getCommand(getPayload());
    }
}
