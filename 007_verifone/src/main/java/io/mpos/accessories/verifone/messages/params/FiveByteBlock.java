/*
 * Builds a fixed five-byte array from zero, one or five given bytes.
 */
package io.mpos.accessories.verifone.messages.params;

/**
 * Block of five bytes; bytes not given are zero.
 */
public class FiveByteBlock {


    /**
     * Every constructor makes exactly five bytes, and getBytes returns a clone, so callers cannot
     * change this array.
     */
    private final byte[] bytes;

    public FiveByteBlock() {
        this.bytes = new byte[] {(byte) 0x00 ,(byte) 0x00 ,(byte) 0x00 ,(byte) 0x00 ,(byte) 0x00};
    }

    public FiveByteBlock(byte one){
        this.bytes = new byte[] {one ,(byte) 0x00 ,(byte) 0x00 ,(byte) 0x00 ,(byte) 0x00};
    }

    public FiveByteBlock(byte one, byte two, byte three, byte four, byte five) {
        this.bytes = new byte[] {one, two ,three ,four ,five};
    }

    public byte[] getBytes() {
        return bytes.clone();
    }
}
