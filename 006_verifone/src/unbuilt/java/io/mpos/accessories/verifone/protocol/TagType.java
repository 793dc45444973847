/*
 * Pairs each tag type name with a byte code that is fixed at construction and read through
 * getCode.
 */
package io.mpos.accessories.verifone.protocol;

public enum TagType {
    TLV((byte) 0xF0),
    DOL((byte) 0xF1),
    DOL_DATA((byte) 0xF2),
    COL((byte) 0xF3);

    private final byte code;

    TagType(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }
}
