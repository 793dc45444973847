/*
 * Says whether the merchant or the customer must make a selection, decoded from a received byte by
 * fromCode.
 */
package io.mpos.accessories.verifone.messages.params;

public enum SelectionOwner {

    MERCHANT_HAS_TO_SELECT((byte) 0x00),
    CUSTOMER_HAS_TO_SELECT((byte) 0x01);

    private byte code;

    SelectionOwner(byte code) {
        this.code = code;
    }

    /**
     * Only 0 and 1 are accepted; any other byte, for example 2, throws IllegalArgumentException
     * rather than returning null.
     */
    public static SelectionOwner fromCode(byte code) {
        switch(code) {
            case 0:
                return MERCHANT_HAS_TO_SELECT;
            case 1:
                return CUSTOMER_HAS_TO_SELECT;
            default:
                throw new IllegalArgumentException("Unrecognized byte value.");
        }
    }
}
