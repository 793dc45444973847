/*
 * Maps tag 9F11 to a numeric TLV and reports its value as a plain decimal number.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

public final class TagIssuerCodeTableIndex extends MappedNumericTlv {

    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(0x9F11);

    private TagIssuerCodeTableIndex(byte[] value) {
        super(TAG_BYTES, value);
    }

    /**
     * The number of the ISO 8859 part (1 = ISO 8859-1), without leading zeros.
     */
    @Override
    public String getValueAsString() {
        // parseInt drops the leading zeros of the inherited digit string, so "01" becomes "1"; a
        // string that is no decimal int throws NumberFormatException.
        return String.valueOf(Integer.parseInt(super.getValueAsString()));
    }

    public static TagIssuerCodeTableIndex wrap(PrimitiveTlv tlv) {
        // The value of the checked tlv is kept as this object's value.
        return new TagIssuerCodeTableIndex(requireTag(tlv, TAG_BYTES).getValue());
    }

    @Override
    public String getDescription() {
        return "Issuer Code Table Index";
    }
}
