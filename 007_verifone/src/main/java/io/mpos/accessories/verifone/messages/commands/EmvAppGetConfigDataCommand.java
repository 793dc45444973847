/*
 * Sends configuration bytes supplied by the caller as the payload of the IJack EMV_APP_GET_CONFIG
 * message. P2 is 0x00 and the secure-channel byte is overridden to 0x44.
 */
package io.mpos.accessories.verifone.messages.commands;

public class EmvAppGetConfigDataCommand extends VerifoneCommand {

    private final byte[] configData;

    public EmvAppGetConfigDataCommand(byte[] configData) {
        // The array is copied, so later changes by the caller do not alter the message. A null
        // argument throws here.
        this.configData = configData.clone();
    }

    @Override
    public byte getSecureChannel() {
        return 0x44;
    }

    public byte[] getConfigData() {
        return configData.clone();
    }

    @Override
    public byte[] toBytes() {
        com.verifone.vmf.ijack.IJackCommand.IJackCommandMessage msg = com.verifone.vmf.ijack.IJackCommand.EMV_APP_GET_CONFIG.getCommandMessage();
        msg.setSecureChannel(getSecureChannel());
        msg.setP2((byte) 0x00);
        return msg.getCommand(getConfigData());
    }

}
