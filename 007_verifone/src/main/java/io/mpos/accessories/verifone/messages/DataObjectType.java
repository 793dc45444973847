/*
 * Maps four data-object kinds to fixed marker bytes 0xF0 through 0xF3, read back through getValue.
 */
package io.mpos.accessories.verifone.messages;

public enum DataObjectType {

    TLV((byte)0xF0),
    DOL((byte)0xF1),
    DOL_DATA((byte)0xF2),
    COL((byte)0xF3);


    private DataObjectType(byte value) {
        this.value = value;
    }

    private byte value;

    public byte getValue() {
        return value;
    }
}
