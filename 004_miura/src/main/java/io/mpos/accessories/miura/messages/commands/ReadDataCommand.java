/*
 * Builds an ISO 7816 read APDU (INS 0xB0) for a byte offset and a length. The constructor checks
 * that the offset is at most 8388607 and the length is 0 to 252; the length is passed as the
 * trailing byte argument.
 */
package io.mpos.accessories.miura.messages.commands;

import io.mpos.specs.iso7816.ApduCommand;

public final class ReadDataCommand extends BaseCommand {
    private int offset;
    private int length;

    public ReadDataCommand(int offset, int length) {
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

        ApduCommand command;
        // Short form: offset 300 gives P1 0x01 and P2 0x2C, because each byte cast keeps only the
        // low eight bits of the shifted value.
        if (offset < 32767) {
            int p1 = offset >> 8;
            int p2 = offset;

            command = new ApduCommand((byte) 0x00, (byte) 0xB0, (byte) p1, (byte) p2, (byte) this.length);
        } else {
            // Large offsets: high bit of P1 set, lowest offset byte sent as data
            byte[] extLen = new byte[1];

            // Example: offset 0x012345 gives P1 0x81, P2 0x23 and data byte 0x45. An offset of
            // exactly 32767 already takes this path.
            int p1 = offset >> 16;
            p1 = 0x80 | p1;
            int p2 = offset >> 8;
            int p3 = offset;

            extLen[0] = (byte) p3;
            command = new ApduCommand((byte) 0x00, (byte) 0xB0, (byte) p1, (byte) p2, extLen, (byte) this.length);

        }

        return command;

    }
}
