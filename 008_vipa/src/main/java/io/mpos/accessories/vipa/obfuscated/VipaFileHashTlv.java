/*
 * Wraps the value of a received primitive TLV with tag 136 as an alphanumeric TLV.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericTlv;
import io.mpos.specs.helper.ByteHelper;

public final class VipaFileHashTlv extends MappedAlphanumericTlv {
    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(136);

    @Override
    public final String getDescription() {
        return "VIPA File Hash";
    }

    private VipaFileHashTlv(byte[] value) {
        super(TAG_BYTES, value);
    }

    /**
     * A primitive with a different tag raises IllegalArgumentException naming the expected tag in
     * hex.
     */
    public static VipaFileHashTlv fromPrimitive(PrimitiveTlv primitiveTlv) {
        if (primitiveTlv.hasThisTag(TAG_BYTES)) {
            return new VipaFileHashTlv(primitiveTlv.getValue());
        }
        throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(TAG_BYTES));
    }
}
