/*
 * Requests the device's EMV configuration using the get-config message, with P2 set to 2, no
 * payload, and the secure channel forced to 0.
 */
package io.mpos.accessories.verifone.command;

import com.verifone.vmf.ijack.IJackCommand;

public class EmvGetConfigCommand extends BaseCommand {

    public byte getP2() { return 2; }

    /**
     * Returns 0, the same value as the base default, so the secure channel byte stays zero.
     */
    @Override
    public byte getSecureChannel() { return 0; }

    @Override
    public byte[] buildCommand() {
        IJackCommand.IJackCommandMessage iJackCommandMessage = IJackCommand.EMV_GET_CONFIG.getCommandMessage();
        iJackCommandMessage.setP2(getP2());
        iJackCommandMessage.setSecureChannel(getSecureChannel());
        return iJackCommandMessage.getCommand();
    }
}
