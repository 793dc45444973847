/*
 * Sends caller-supplied bytes as the payload of the app-get-config message, with P2 set to 0 and
 * secure channel 0x44. The TLV request form in EmvAppGetConfigCommand uses P2 2 instead.
 */
package io.mpos.accessories.verifone.command;

import com.verifone.vmf.ijack.IJackCommand;

public class EmvAppGetConfigDataCommand extends BaseCommand {

    private final byte[] data;

    /**
     * Copies the input, so later changes to the caller's array do not reach the payload; a null
     * array throws here.
     */
    public EmvAppGetConfigDataCommand(final byte[] data) { this.data = data.clone(); }

    @Override
    public byte getSecureChannel() { return 0x44; }

    public byte[] getData() { return data.clone(); }

    @Override
    public byte[] buildCommand() {
        IJackCommand.IJackCommandMessage iJackCommandMessage = IJackCommand.EMV_APP_GET_CONFIG.getCommandMessage();
        iJackCommandMessage.setSecureChannel(getSecureChannel());
        iJackCommandMessage.setP2((byte)0);
        return iJackCommandMessage.getCommand(getData());
    }

}
