/*
 * Sends caller-supplied bytes as the payload of the store-key message over secure channel 0x44.
 * Unlike the app-config data command it never sets P2, so P2 stays whatever the library message
 * holds.
 */
package io.mpos.accessories.verifone.command;

import com.verifone.vmf.ijack.IJackCommand;

public class EmvCapkeyStoreKeyDataCommand extends BaseCommand {

    private final byte[] data;

    /**
     * Copies the input, so the caller's later edits have no effect; passing null throws.
     */
    public EmvCapkeyStoreKeyDataCommand(final byte[] data) { this.data = data.clone(); }

    @Override
    public byte getSecureChannel() { return 0x44; }

    public byte[] getData() { return data.clone(); }

    @Override
    public byte[] buildCommand() {
        IJackCommand.IJackCommandMessage iJackCommandMessage = IJackCommand.EMV_CAPKEY_STORE_KEY.getCommandMessage();
        iJackCommandMessage.setSecureChannel(getSecureChannel());
        return iJackCommandMessage.getCommand(getData());
    }
}
