/*
 * Tells whether the merchant or the customer makes the selection, coded as byte 0 or 1.
 */
package io.mpos.accessories.verifone.enums;

public enum SelectionMode {
    MERCHANT_HAS_TO_SELECT((byte) 0),
    CUSTOMER_HAS_TO_SELECT((byte) 1);


    private byte value;

    SelectionMode(byte value) {
        this.value = value;
    }

    /**
     * Reverses the constructor's mapping: 0 and 1 map back to their constants, and any other byte,
     * for example 2, throws IllegalArgumentException instead of returning null.
     */
    public static SelectionMode fromByte(byte value) {
        switch (value) {
            case 0:
                return MERCHANT_HAS_TO_SELECT;
            case 1:
                return CUSTOMER_HAS_TO_SELECT;
            default:
                throw new IllegalArgumentException("Unrecognized byte value.");
        }
    }
}
