package io.mpos.accessories.verifone.messages;

import com.verifone.vmf.ijack.IJackCommand;

/**
 * Most class bytes come from the IJack command CLA and are read once when the enum loads.
 */
public enum ModuleType {

    //system module
    SYSTEM(IJackCommand.SYSTEM_TURN_ON.getCommandMessage().getCLA()),

    //icc software package (EMV)
    EMV(IJackCommand.EMV_ENABLE.getCommandMessage().getCLA()),

    //physical card detection
    CARD_DETECT((byte)0x23),

    //smart card module
    SMART_CARD(IJackCommand.SMARTCARD_ENABLE.getCommandMessage().getCLA()),

    //special handling for callbacks
    CALLBACK((byte)0x92),

    //PED software package
    PED(IJackCommand.PED_ENABLE.getCommandMessage().getCLA());

    private ModuleType(byte value) {
        this.value = value;
    }

    private byte value;

    public byte getValue() {
        return value;
    }
}
