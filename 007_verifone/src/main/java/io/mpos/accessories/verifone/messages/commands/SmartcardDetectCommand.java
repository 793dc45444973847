/*
 * Sends the IJack SMARTCARD_DETECT message with no payload. P2 comes from a private field that is
 * always 0x00, and the secure-channel byte comes from the base class.
 */
package io.mpos.accessories.verifone.messages.commands;

public class SmartcardDetectCommand extends VerifoneCommand {

    private byte p2 = 0x00;

    public byte getP2() {
        return p2;
    }

    @Override
    public byte[] toBytes() {
        com.verifone.vmf.ijack.IJackCommand.IJackCommandMessage msg = com.verifone.vmf.ijack.IJackCommand.SMARTCARD_DETECT.getCommandMessage();
        msg.setP2(getP2());
        msg.setSecureChannel(getSecureChannel());
        return msg.getCommand();
    }

}
