/*
 * Holds an alphanumeric-special TLV with tag 0xdfa208, which can be made in two ways. fromString
 * encodes text as ASCII, as ConfigureTransactionCommand does for its merchant name. fromTlv copies
 * the value of an existing primitive TLV after checking its tag. A mismatched tag throws
 * IllegalArgumentException, and the private constructor leaves no other path.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericSpecialTlv;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.EnDecodeHelper;

public final class NumericDataTlv extends MappedAlphanumericSpecialTlv {
    public final static byte[] TAG = ByteHelper.intToStrippedByteArray(0xdfa208);

    private NumericDataTlv(final byte[] value) {
        super(TAG, value);
    }

    public static NumericDataTlv fromString(String value) {
        final byte[] primitiveValue = EnDecodeHelper.toAscii(value);
        return new NumericDataTlv(primitiveValue);
    }

    public static NumericDataTlv fromTlv(PrimitiveTlv primitiveTlv) {
        if (!primitiveTlv.hasThisTag(TAG)) {
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(TAG));
        }
        return new NumericDataTlv(primitiveTlv.getValue());
    }

    @Override
    public String getDescription() {
        return "MIURA Numeric Data";
    }
}
