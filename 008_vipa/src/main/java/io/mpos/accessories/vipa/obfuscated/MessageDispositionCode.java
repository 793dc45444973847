/*
 * Wraps one caller-supplied byte as the single-byte value of a binary disposition-code TLV.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class MessageDispositionCode extends MappedBinaryTlv {

    private MessageDispositionCode(byte data) {
        super(TAG, new byte[]{data});
    }

    private static int tagNumber = 0xdfed08;
    private static byte[] TAG = ByteHelper.intToStrippedByteArray(tagNumber);

    @Override
    public String getDescription() {
        return "Code that defines the disposition of a message";
    }

    public static MessageDispositionCode fromByte(byte value) {
        // Any byte from 0x00 to 0xFF is accepted and stored as the one-byte value, because nothing
        // here checks the range.
        return new MessageDispositionCode(value);
    }
}
