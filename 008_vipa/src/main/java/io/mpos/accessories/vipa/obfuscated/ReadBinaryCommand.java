/*
 * Builds a read binary APDU with instruction 0xB0. The offset is checked against 8388607 and the
 * length against the range 0 to 252, and one of two encodings is chosen by the size of the offset.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.iso7816.ApduCommand;

/**
 * Read Binary APDU for the given offset and length.
 */
public final class ReadBinaryCommand implements VipaCommand {

    private int offset;

    private int length;

    public ReadBinaryCommand(int offset, int length) throws IllegalArgumentException {
        if (offset > 8388607) {
            throw new IllegalArgumentException("offset must be <= 8388607");
        }
        if (length > 252) {
            throw new IllegalArgumentException("length must be <= 252");
        }
        if (length < 0) {
            throw new IllegalArgumentException("length must be >= 0");
        }
        this.offset = offset;
        this.length = length;
    }

    @Override
    public final ApduCommand toApdu() {
        // offset fits into P1/P2
        if(this.offset < 32767){
            return new ApduCommand((byte) 0x00,
                    (byte) 0xB0,
                    (byte) (offset >> 8),
                    (byte) (offset),
                    (byte) length);
        }
        else{
            // larger offset: high bit of P1 set, lowest offset byte sent as data
            byte b1 = (byte) (0x80 | (byte) (offset >> 16));
            byte b2 = (byte) (offset >> 8);
            byte b3 = (byte) (offset);
            byte[] data = {b3};
            return new ApduCommand((byte) 0x00,
                    (byte) 0xB0,
                    b1,
                    b2,
                    data,
                    (byte) this.length);
        }
    }
}
