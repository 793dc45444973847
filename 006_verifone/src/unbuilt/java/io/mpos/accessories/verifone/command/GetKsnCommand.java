/*
 * Requests a key serial number for one of three key types. The constructor is private, so the key
 * type can only come from the static factories.
 */
package io.mpos.accessories.verifone.command;

import com.verifone.vmf.ijack.IJackCommand;

public class GetKsnCommand extends BaseCommand {

    private final byte keyType;

    public static GetKsnCommand createPedKsn() {
        return new GetKsnCommand((byte)0);
    }

    public static GetKsnCommand createSredKsn() {
        return new GetKsnCommand((byte)1);
    }

    public static GetKsnCommand createE2eKsn() {
        return new GetKsnCommand((byte)2);
    }

    private GetKsnCommand(byte keyType) {
        this.keyType = keyType;
    }

    public byte getKeyType() {
        return this.keyType;
    }

    @Override
    public byte[] buildCommand() {
        IJackCommand.IJackCommandMessage message = null;
        // Key type 0 selects the PED message and 1 the SRED message. Any other value selects the
        // E2E message, and from the factories that value can only be 2.
        if (keyType==0) {
            message = IJackCommand.SYSTEM_GET_KSN_PED.getCommandMessage();
        } else if (keyType==1) {
            message = IJackCommand.SYSTEM_GET_KSN_SRED.getCommandMessage();
        } else {
            message = IJackCommand.SYSTEM_GET_KSN_E2E.getCommandMessage();
        }
        message.setSecureChannel(getSecureChannel());
        // The key type is also written into P2, so the device gets it both as the message choice
        // and as the parameter byte.
        message.setP2(getKeyType());
        return message.getCommand();
    }

}
