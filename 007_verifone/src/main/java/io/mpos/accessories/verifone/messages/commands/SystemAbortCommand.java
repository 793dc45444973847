/*
 * Sends the IJack SYSTEM_ABORT message with no payload; the only thing set on it is the
 * secure-channel byte from the base class.
 */
package io.mpos.accessories.verifone.messages.commands;

public class SystemAbortCommand extends VerifoneCommand {

    @Override
    public byte[] toBytes() {
        com.verifone.vmf.ijack.IJackCommand.IJackCommandMessage msg = com.verifone.vmf.ijack.IJackCommand.SYSTEM_ABORT.getCommandMessage();
        msg.setSecureChannel(getSecureChannel());
        return msg.getCommand();
    }

}
