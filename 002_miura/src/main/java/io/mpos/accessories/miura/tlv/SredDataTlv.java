/*
 * Converts a parsed primitive TLV into the typed binary SRED data TLV under tag DFAE02. The
 * private constructor leaves fromTlv as the only way to create one.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * A Miura specific TLV which represents the SRED data.
 *
 * Encoded as
 * <code>DFAE02 (SRED Data)</code>
 */
public class SredDataTlv extends MappedBinaryTlv {
    public static final byte[] tag = ByteHelper.intToStrippedByteArray(0xDFAE02);

    private SredDataTlv(byte[] value) {
        super(tag, value);
    }

    public static SredDataTlv fromTlv(PrimitiveTlv primitiveTlv) {
        // Only the tag is checked, so the value is taken at any length, including empty, and
        // copied as it is.
        if (!primitiveTlv.hasThisTag(tag)) {
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(tag));
        }

        return new SredDataTlv(primitiveTlv.getValue());
    }

    @Override
    public String getDescription() {
        return "MIURA SRED Data";
    }
}
