package io.mpos.accessories.miura.commands;

/**
 * Commands used with the MIURA accessory, each with its numeric code.
 */
public enum AccessoryCommand {
    /**
     * Only one command is defined; its code is 0x002B.
     */
    ASK_FOR_AMOUNT(0x002B);

    private int code;

    AccessoryCommand(int code) {
        this.code = code;
    }

    /**
     * Returns the code the constant was declared with, e.g. 0x002B for ASK_FOR_AMOUNT.
     */
    public int getCode() {
        return code;
    }
}
