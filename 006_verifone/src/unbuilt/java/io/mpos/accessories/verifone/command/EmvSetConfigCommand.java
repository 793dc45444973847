/*
 * Sends caller-supplied configuration bytes as the payload of the EMV set-config message over
 * secure channel 0x44.
 */
package io.mpos.accessories.verifone.command;

import com.verifone.vmf.ijack.IJackCommand;

public class EmvSetConfigCommand extends BaseCommand {

    private final byte[] data;

    /**
     * Copies the input array and throws if it is null.
     */
    public EmvSetConfigCommand(final byte[] data) {
        this.data = data.clone();
    }

    /**
     * Returns a copy each time, so callers cannot change the stored payload.
     */
    public byte[] getData() { return data.clone(); }

    @Override
    public byte getSecureChannel() { return 0x44; }

    @Override
    public byte[] buildCommand() {
        IJackCommand.IJackCommandMessage iJackCommandMessage = IJackCommand.EMV_SET_CONFIG.getCommandMessage();
        iJackCommandMessage.setSecureChannel(getSecureChannel());
        return iJackCommandMessage.getCommand(getData());
    }

}
