/*
 * Wraps a fixed five-byte sequence; constructors given fewer bytes fill the rest with zeros, and
 * getBytes returns a copy.
 */
package io.mpos.accessories.verifone.enums;

public class ByteSequence {

    private final byte[] bytes;

    public ByteSequence(byte a, byte b, byte c, byte d, byte e) {
        this.bytes = new byte[] { a, b, c, d, e };
    }

    public ByteSequence(byte a) {
        // The given byte goes first; for example, 0x07 gives 07 00 00 00 00.
        this.bytes = new byte[] { a, 0x00, 0x00, 0x00, 0x00 };
    }

    public ByteSequence() {
        this.bytes = new byte[] { 0x00, 0x00, 0x00, 0x00, 0x00 };
    }

    public byte[] getBytes() {
        return bytes.clone();
    }
}
