/*
 * Requests one of three key serial numbers from the device. Each factory fixes a type byte of 0, 1
 * or 2. toBytes uses that same byte both to choose the IJack command and as the message's P2
 * parameter, so the two always agree.
 */
package io.mpos.accessories.verifone.messages.commands;

import com.verifone.vmf.ijack.IJackCommand;
import com.verifone.vmf.ijack.IJackCommand.IJackCommandMessage;

public class GetKsnCommand extends VerifoneCommand {

    /**
     * Set only through the constructor, and each factory passes 0, 1 or 2.
     */
    private final byte ksnType;

    public static GetKsnCommand createPedKsn() {
        return new GetKsnCommand((byte) 0);
    }
    public static GetKsnCommand createSredKsn() {
        return new GetKsnCommand((byte) 1);
    }
    public static GetKsnCommand createE2eKsn() {
        return new GetKsnCommand((byte) 2);
    }

    private GetKsnCommand(byte ksnType) {
        this.ksnType = ksnType;
    }

    public byte getKsnType() {
        return ksnType;
    }

    @Override
    public byte[] toBytes() {
        IJackCommandMessage message = null;
        if(ksnType == 0) {
            message = IJackCommand.SYSTEM_GET_KSN_PED.getCommandMessage();
        } else if(ksnType == 1) {
            message = IJackCommand.SYSTEM_GET_KSN_SRED.getCommandMessage();
        } else {
            message = IJackCommand.SYSTEM_GET_KSN_E2E.getCommandMessage();
        }
        message.setSecureChannel(getSecureChannel());
        message.setP2(getKsnType());
        return message.getCommand();
    }
}
