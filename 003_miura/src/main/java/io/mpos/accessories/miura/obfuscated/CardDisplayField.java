/*
 * Lists card fields that can be shown on the display, each paired with the integer code that
 * getCode returns.
 */
package io.mpos.accessories.miura.obfuscated;

public enum CardDisplayField {
    CARD_NUMBER_FIRST_LINE(0x06),
    CARD_NUMBER_SECOND_LINE(0x07),
    EXPIRY_DATE_MMYY(0x0b),
    CVV(0x0c),

    ;
    private int code;

    CardDisplayField(int code) {
        this.code = code;
    }

    public final int getCode() {
        return code;
    }
}
