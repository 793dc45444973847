/*
 * Wraps a one-byte common-debit-mode value under a fixed proprietary tag, whose bytes are computed
 * once from a fixed integer. The factory rejects values of any other length.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class CommonDebitModeTlv extends MappedBinaryTlv {

    public static final byte[] VALUE_ON = new byte[]{(byte) 0x01};

    private static byte[] tag = ByteHelper.intToStrippedByteArray(14656013);

    private CommonDebitModeTlv(byte[] value) {
        super(tag, value);
    }

    public static CommonDebitModeTlv of(byte[] value) {
        // A null value fails here with a NullPointerException before the length check can run.
        if (value.length != 1) {
            throw new IllegalArgumentException("The value must have a length of: " + 1);
        }
        return new CommonDebitModeTlv(value);
    }

    @Override
    public String getDescription() {
        return "Common Debit Mode";
    }

}
