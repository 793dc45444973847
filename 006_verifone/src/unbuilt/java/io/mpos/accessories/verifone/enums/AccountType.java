/*
 * Maps each account type to the single byte that represents it; getValue returns that byte.
 */
package io.mpos.accessories.verifone.enums;

public enum AccountType {
    DEFAULT((byte) 0x00),
    SAVINGS((byte) 0x10),
    CHEQUE_DEBIT((byte) 0x20),
    CREDIT((byte) 0x30);

    private byte value;

    AccountType(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }
}
