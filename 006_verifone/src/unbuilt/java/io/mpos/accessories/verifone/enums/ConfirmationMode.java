/*
 * Names the two confirmation points, after language selection before CVM or after cardholder
 * verification, each tied to a byte that getValue returns.
 */
package io.mpos.accessories.verifone.enums;

public enum ConfirmationMode {
    CONFIRM_AFTER_LANGUAGE_SELECTION_BEFORE_CVM((byte) 0x00),
    CONFIRM_AFTER_CARDHOLDER_VERIFICATION((byte) 0x01);


    private byte value;

    ConfirmationMode(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }
}
