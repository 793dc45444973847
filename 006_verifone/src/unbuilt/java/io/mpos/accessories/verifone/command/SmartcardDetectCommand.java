/*
 * Sends the smartcard-detect message with no payload, P2 set to 0x00, and the base secure channel.
 */
package io.mpos.accessories.verifone.command;

import com.verifone.vmf.ijack.IJackCommand;

public class SmartcardDetectCommand extends BaseCommand {

    /**
     * Nothing reassigns this field, so getP2 always returns 0x00.
     */
    private byte p2Value = 0x00;

    public byte getP2() {
        return p2Value;
    }

    @Override
    public byte[] buildCommand() {
        IJackCommand.IJackCommandMessage iJackCommandMessage = IJackCommand.SMARTCARD_DETECT.getCommandMessage();
        iJackCommandMessage.setP2(getP2());
        iJackCommandMessage.setSecureChannel(getSecureChannel());
        return iJackCommandMessage.getCommand();
    }
}
