/*
 * Sends PED_GET_PIN with no payload, applying only the command's secure-channel setting.
 */
package io.mpos.accessories.verifone.messages.commands;

import com.verifone.vmf.ijack.IJackCommand;
import com.verifone.vmf.ijack.IJackCommand.IJackCommandMessage;

public class PedGetPinCommand extends VerifoneCommand {

    @Override
    public byte[] toBytes() {
        IJackCommandMessage message = IJackCommand.PED_GET_PIN.getCommandMessage();
        message.setSecureChannel(getSecureChannel());
        return message.getCommand();
    }
}
