/*
 * Wraps the value of a received primitive TLV with tag 128 as a numeric TLV.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

public final class VipaFileSizeTlv extends MappedNumericTlv {
    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(128);

    @Override
    public final String getDescription() {
        return "VIPA File Size";
    }

    private VipaFileSizeTlv(byte[] value) {
        super(TAG_BYTES, value);
    }

    /**
     * A primitive with a different tag raises IllegalArgumentException naming the expected tag in
     * hex.
     */
    public static VipaFileSizeTlv fromPrimitive(PrimitiveTlv primitiveTlv) {
        if (primitiveTlv.hasThisTag(TAG_BYTES)) {
            return new VipaFileSizeTlv(primitiveTlv.getValue());
        }
        throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(TAG_BYTES));
    }
}
