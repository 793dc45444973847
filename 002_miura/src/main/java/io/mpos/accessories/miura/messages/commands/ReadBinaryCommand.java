/*
 * Builds an APDU asking for up to 252 bytes, passed as Le, at a given offset, choosing a two-byte
 * or three-byte offset encoding by size.
 */
package io.mpos.accessories.miura.messages.commands;

import io.mpos.specs.iso7816.ApduCommand;

public class ReadBinaryCommand extends BaseCommand {

    private int offset;
    private int length;

    /**
     * The offset may be at most 8388607 (0x7FFFFF), which keeps its top byte below 0x80 so it
     * never clashes with the marker bit set on P1.
     */
    public ReadBinaryCommand(int offset, int length) {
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
    public ApduCommand buildCommand() {
        // Offsets below 32767 fit in P1/P2 directly. For example, 300 (0x012C) gives P1 0x01 and
        // P2 0x2C.
        if (offset < 32767) {
            byte firstParam = (byte) (offset >> 8 & 0xFF);
            byte secondParam = (byte) (offset & 0xFF);
            return new ApduCommand((byte) 0x00, (byte) 0xb0, firstParam, secondParam, (byte) length);
        } else {
            // high bit of P1 marks a three-byte offset, its last byte goes into the data field
            byte firstParam = (byte) ((byte) (offset >> 16 & 0xFF) | 0x80);

            // For example, offset 0x012345 gives P1 0x81, P2 0x23 and data {0x45}.
            byte secondParam = (byte) (offset >> 8 & 0xFF);
            byte thirdParam = (byte) (offset & 0xFF);
            return new ApduCommand((byte) 0x00, (byte) 0xb0, firstParam, secondParam, new byte[] {thirdParam}, (byte) length);
        }
    }

}
