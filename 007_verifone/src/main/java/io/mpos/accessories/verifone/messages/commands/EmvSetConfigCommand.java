/*
 * Sends configuration bytes supplied by the caller as the payload of the IJack EMV_SET_CONFIG
 * message, with the secure-channel byte overridden to 0x44.
 */
package io.mpos.accessories.verifone.messages.commands;

public class EmvSetConfigCommand extends VerifoneCommand {

    private final byte[] configData;

    public EmvSetConfigCommand(byte[] configData) {
        // The array is copied on the way in and again on the way out, so neither the caller nor
        // the IJack message can change the stored bytes. A null argument throws here.
        this.configData = configData.clone();
    }

    public byte[] getConfigData() {
        return configData.clone();
    }

    @Override
    public byte getSecureChannel() {
        return 0x44;
    }

    @Override
    public byte[] toBytes() {
        com.verifone.vmf.ijack.IJackCommand.IJackCommandMessage msg = com.verifone.vmf.ijack.IJackCommand.EMV_SET_CONFIG.getCommandMessage();
        msg.setSecureChannel(getSecureChannel());
        return msg.getCommand(getConfigData());
    }

}
