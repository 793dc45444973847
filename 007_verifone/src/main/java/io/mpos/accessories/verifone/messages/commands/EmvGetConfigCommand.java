/*
 * Requests the EMV configuration with the IJack EMV_GET_CONFIG message. P2 is 0x02, there is no
 * payload, and the override fixes the secure-channel byte at 0x00.
 */
package io.mpos.accessories.verifone.messages.commands;

public class EmvGetConfigCommand extends VerifoneCommand {

    public byte getP2() {
        return 0x02;
    }

    @Override
    public byte getSecureChannel() {
        return 0x00;
    }

    @Override
    public byte[] toBytes() {
        com.verifone.vmf.ijack.IJackCommand.IJackCommandMessage msg = com.verifone.vmf.ijack.IJackCommand.EMV_GET_CONFIG.getCommandMessage();
        msg.setP2(getP2());
        msg.setSecureChannel(getSecureChannel());
        return msg.getCommand();
    }

}
