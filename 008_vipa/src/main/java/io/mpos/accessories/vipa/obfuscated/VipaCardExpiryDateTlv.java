/*
 * Wraps the value of a received primitive TLV with tag 14670595 as a compressed-numeric TLV.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedCompressedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

public final class VipaCardExpiryDateTlv extends MappedCompressedNumericTlv {
    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(14670595);

    @Override
    public final String getDescription() {
        return "Vipa Card Expiry Date";
    }

    private VipaCardExpiryDateTlv(byte[] value) {
        super(TAG_BYTES, value);
    }

    /**
     * The tag is checked before wrapping; a primitive with any other tag raises
     * IllegalArgumentException naming the expected tag in hex.
     */
    public static VipaCardExpiryDateTlv fromPrimitive(PrimitiveTlv primitiveTlv) {
        if (primitiveTlv.hasThisTag(TAG_BYTES)) {
            return new VipaCardExpiryDateTlv(primitiveTlv.getValue());
        }
        throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(TAG_BYTES));
    }
}
