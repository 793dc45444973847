/*
 * Sends the PED_GET_PIN iJack message with no payload; the secure channel setting is its only
 * input.
 */
package io.mpos.accessories.verifone.command;

import com.verifone.vmf.ijack.IJackCommand;

public class PedGetPinCommand extends BaseCommand {

    @Override
    public byte[] buildCommand() {
        IJackCommand.IJackCommandMessage message = IJackCommand.PED_GET_PIN.getCommandMessage();
        message.setSecureChannel(getSecureChannel());

        return message.getCommand();
    }
}
