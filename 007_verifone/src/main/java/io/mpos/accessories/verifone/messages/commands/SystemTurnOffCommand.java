/*
 * Sends the IJack SYSTEM_TURN_OFF message with no payload, using the secure-channel byte from the
 * base class.
 */
package io.mpos.accessories.verifone.messages.commands;

public class SystemTurnOffCommand extends VerifoneCommand {


    @Override
    public byte[] toBytes() {
        com.verifone.vmf.ijack.IJackCommand.IJackCommandMessage msg = com.verifone.vmf.ijack.IJackCommand.SYSTEM_TURN_OFF.getCommandMessage();
        msg.setSecureChannel(getSecureChannel());
        return msg.getCommand();
    }

}
