/*
 * Byte codes for the one, first and next steps, sent as the single value byte of the
 * app-get-config request's TLV item.
 */
package io.mpos.accessories.verifone.command;

public enum ConfigMode {

    ONE((byte)0x10),
    FIRST((byte)0x11),
    NEXT((byte)0x12);

    private byte value;

    ConfigMode(final byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }
}
