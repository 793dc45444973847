/*
 * Pairs each of the three AID selection modes with a fixed byte code from 0x00 to 0x02.
 */
package io.mpos.accessories.verifone.messages.params;

public enum  AidSelectionMode {

    REUSE_EXISTING_REMOVE_CURRENT_AID((byte) 0x00),
    BUILD_NEW((byte) 0x01),

    REUSE_EXISTING_DONT_REMOVE((byte) 0x02);


    private byte value;

    private AidSelectionMode(byte value) {
        this.value = value;
    }

    /**
     * Returns the byte that the constant's declaration passes to the constructor.
     */
    public byte getValue() {
        return value;
    }
}
