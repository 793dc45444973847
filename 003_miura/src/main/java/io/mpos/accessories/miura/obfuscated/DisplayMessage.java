/*
 * Pairs each display message used by PromptMapper with the integer code that getCode returns;
 * EMPTY has code 0x00.
 */
package io.mpos.accessories.miura.obfuscated;

public enum DisplayMessage {
    EMPTY(0x00),
    AMOUNT(0x58),
    PLEASE_ENTER(0x38),
    ASK_FOR_TIP_AMOUNT(0x2b),
    ASK_FOR_TABLE_NUMBER(0x14),
    ASK_FOR_MOBILE_NUMBER(0x23),
    ASK_FOR_AMOUNT(0x1c),
    ASK_FOR_TOTAL_AMOUNT(0x72),
    ASK_FOR_POSTCODE(0x51),
    ASK_FOR_STREET(0x52),

    ;
    private int code;

    DisplayMessage(int code) {
        this.code = code;
    }

    public final int getCode() {
        return code;
    }
}
