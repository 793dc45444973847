/*
 * Builds a binary TLV with tag 14659589 whose four-byte value carries the byte of a BitMaskMode.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class VipaAlphanumericBitMaskTlv extends MappedBinaryTlv {
    private static byte[] tagBytes = ByteHelper.intToStrippedByteArray(14659589);

    public enum BitMaskMode {
        MIXED((byte) 1),
        NUMERIC_ONLY((byte) 8);
        
        private byte value;

        BitMaskMode(byte v) {
            this.value = v;
        }
    }

    @Override
    public final String getDescription() {
        return "Vipa Alphanumeric Bit Mask";
    }

    private VipaAlphanumericBitMaskTlv(byte[] value) {
        super(tagBytes, value);
    }

    public static VipaAlphanumericBitMaskTlv fromMode(BitMaskMode mode) {
        // Three zero bytes come before the mode byte, so MIXED gives 00 00 00 01 and NUMERIC_ONLY
        // gives 00 00 00 08.
        return new VipaAlphanumericBitMaskTlv(new byte[]{0, 0, 0, mode.value});
    }
}
