/*
 * Converts a parsed primitive TLV under tag DF7F into a typed version TLV, keeping its value as
 * alphanumeric-special bytes.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericSpecialTlv;
import io.mpos.specs.helper.ByteHelper;

public class VersionTlv extends MappedAlphanumericSpecialTlv {
    public static int tagNumber = 0xDF7F;
    public static byte[] tag = ByteHelper.intToStrippedByteArray(VersionTlv.tagNumber);

    private VersionTlv(byte[] value) {
        super(tag, value);
    }

    @Override
    public String getDescription() {
        return "MIURA Version (for GetConfiguration)";
    }

    public static VersionTlv fromTlv(PrimitiveTlv primitiveTlv) {
        // Any other tag raises IllegalArgumentException. A matching value is copied without a
        // length check.
        if (!primitiveTlv.hasThisTag(tag)) {
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(tag));
        }

        return new VersionTlv(primitiveTlv.getValue());
    }
}
