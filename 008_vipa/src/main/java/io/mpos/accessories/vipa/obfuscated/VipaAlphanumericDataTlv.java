/*
 * Carries text under tag 14648065. It is built either from a received primitive TLV or from a Java
 * string encoded by EnDecodeHelper.toAscii.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericTlv;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.EnDecodeHelper;

public final class VipaAlphanumericDataTlv extends MappedAlphanumericTlv {
    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(14648065);

    @Override
    public final String getDescription() {
        return "Vipa Alphanumeric Data";
    }

    private VipaAlphanumericDataTlv(byte[] value) {
        super(TAG_BYTES, value);
    }

    /**
     * The tag is checked before wrapping; any other tag raises IllegalArgumentException with the
     * expected tag in hex.
     */
    public static VipaAlphanumericDataTlv fromPrimitive(PrimitiveTlv primitiveTlv) {
        if (primitiveTlv.hasThisTag(TAG_BYTES)) {
            return new VipaAlphanumericDataTlv(primitiveTlv.getValue());
        }
        throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(TAG_BYTES));
    }

    /**
     * No tag check is needed here, because the constructor fixes the tag.
     */
    public static VipaAlphanumericDataTlv fromString(String data) {
        return new VipaAlphanumericDataTlv(EnDecodeHelper.toAscii(data));
    }
}
