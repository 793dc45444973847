/*
 * Wraps the value of a received primitive TLV with tag 132 as a numeric TLV, not an alphanumeric
 * one.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

public final class VipaFileNameTlv extends MappedNumericTlv {
    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(132);

    @Override
    public final String getDescription() {
        return "VIPA File Name";
    }

    private VipaFileNameTlv(byte[] value) {
        super(TAG_BYTES, value);
    }

    /**
     * A primitive with a different tag raises IllegalArgumentException naming the expected tag in
     * hex.
     */
    public static VipaFileNameTlv fromPrimitive(PrimitiveTlv primitiveTlv) {
        if (primitiveTlv.hasThisTag(TAG_BYTES)) {
            return new VipaFileNameTlv(primitiveTlv.getValue());
        }
        throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(TAG_BYTES));
    }
}
