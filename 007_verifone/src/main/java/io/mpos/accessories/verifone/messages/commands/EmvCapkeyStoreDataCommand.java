/*
 * Sends key bytes supplied by the caller as the payload of the IJack EMV_CAPKEY_STORE_KEY message.
 * The secure-channel byte is set to 0x44, and P2 is not set here.
 */
package io.mpos.accessories.verifone.messages.commands;

public class EmvCapkeyStoreDataCommand extends VerifoneCommand {

    private final byte[] keyData;

    public EmvCapkeyStoreDataCommand(byte[] configData) {
        // Defensive copy; a null argument throws here.
        this.keyData = configData.clone();
    }

    @Override
    public byte getSecureChannel() {
        return 0x44;
    }

    public byte[] getKeyData() {
        return keyData.clone();
    }

    @Override
    public byte[] toBytes() {
        com.verifone.vmf.ijack.IJackCommand.IJackCommandMessage msg = com.verifone.vmf.ijack.IJackCommand.EMV_CAPKEY_STORE_KEY.getCommandMessage();
        msg.setSecureChannel(getSecureChannel());
        return msg.getCommand(getKeyData());
    }

}
