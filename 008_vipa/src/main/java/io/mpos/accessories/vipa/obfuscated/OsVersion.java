/*
 * Wraps the alphanumeric-special TLV under tag 0xDF7F that carries the VIPA OS version. fromTlv is
 * the only way to build one. It throws IllegalArgumentException for any other tag and accepts the
 * value bytes without a length check.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericSpecialTlv;
import io.mpos.specs.helper.ByteHelper;

public final class OsVersion extends MappedAlphanumericSpecialTlv {

    public static int tagNumber = 0xDF7F;
    public static byte[] tag = ByteHelper.intToStrippedByteArray(tagNumber);

    private OsVersion(byte[] value) {
        super(tag, value);
    }

    @Override
    public String getDescription() {
        return "VIPA Os Version";
    }

    public static OsVersion fromTlv(PrimitiveTlv tlv) {
        if (tlv.hasThisTag(tag)) {
            return new OsVersion(tlv.getValue());
        } else {
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(tag));
        }

    }
}
