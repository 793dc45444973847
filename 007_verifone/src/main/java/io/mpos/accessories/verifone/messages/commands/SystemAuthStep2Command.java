/*
 * Sends the given authentication bytes as the payload of the IJack SYSTEM_AUTH_STEP_2 message.
 */
package io.mpos.accessories.verifone.messages.commands;

public class SystemAuthStep2Command extends VerifoneCommand {

    private final byte[] authData;

    public SystemAuthStep2Command(byte[] authData) {
        // The array is kept by reference and only the getter copies it, so the caller must not
        // change it before toBytes.
        this.authData = authData;
    }

    public byte[] getAuthData() {
        return this.authData.clone();
    }

    @Override
    public byte[] toBytes() {
        com.verifone.vmf.ijack.IJackCommand.IJackCommandMessage msg = com.verifone.vmf.ijack.IJackCommand.SYSTEM_AUTH_STEP_2.getCommandMessage();
        msg.setSecureChannel(getSecureChannel());
        return msg.getCommand(getAuthData());
    }


}
