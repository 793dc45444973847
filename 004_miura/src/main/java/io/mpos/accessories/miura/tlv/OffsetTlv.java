/*
 * Stores an int under tag 0xdfa301 as the three bytes intTo24BitArray produces;
 * TransactionDataCommand caps its offset at 16777215 before calling create, so the value fits.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * Offset, encoded as 24 bits
 */
public final class OffsetTlv extends MappedNumericTlv {
    private static byte[] TAG = ByteHelper.intToStrippedByteArray(0xdfa301);

    private OffsetTlv(final byte[] value) {
        super(TAG, value);
    }

    public static OffsetTlv create(int offset) {
        return new OffsetTlv(ByteHelper.intTo24BitArray(offset));
    }


    @Override
    public String getDescription() {
        return "MIURA Offset";
    }
}
