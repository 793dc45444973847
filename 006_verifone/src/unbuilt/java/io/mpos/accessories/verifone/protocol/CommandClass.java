/*
 * Names the class byte that heads each command sent to the reader. Four values are taken from the
 * matching IJackCommand message, and CARD_DETECT and CALLBACK are given directly.
 */
package io.mpos.accessories.verifone.protocol;

import com.verifone.vmf.ijack.IJackCommand;

public enum CommandClass {
    SYSTEM(IJackCommand.SYSTEM_TURN_ON.getCommandMessage().getCLA()),
    EMV(IJackCommand.EMV_ENABLE.getCommandMessage().getCLA()),
    CARD_DETECT((byte) 0x23),
    SMART_CARD(IJackCommand.SMARTCARD_ENABLE.getCommandMessage().getCLA()),
    CALLBACK((byte) 0x92),
    PED(IJackCommand.PED_ENABLE.getCommandMessage().getCLA());

    private byte code;

    CommandClass(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }
}
