/*
 * The EMV Amount, Authorised element (tag 9F02). It is built from an amount string or wrapped
 * around a parsed TLV.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.EnDecodeHelper;

public final class TagAmountAuthorized extends MappedNumericTlv {

    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(0x9F02);

    private TagAmountAuthorized(byte[] value) {
        super(TAG_BYTES, value);
    }

    /**
     * @param amount the amount in minor units as digits; other characters (a currency symbol, separators) are skipped
     */
    public static TagAmountAuthorized create(String amount) {
        // Drops non-digits, then left-pads with zeros to 12 digits. For example, "€12.34" becomes
        // 00 00 00 00 12 34. Longer digit strings keep their first 12 digits.
        return new TagAmountAuthorized(bcd(EnDecodeHelper.removeAllExceptNumeric(amount), 6));
    }

    public static TagAmountAuthorized wrap(PrimitiveTlv tlv) {
        // Shares the wrapped value array rather than copying it. Another tag throws
        // IllegalArgumentException.
        return new TagAmountAuthorized(requireTag(tlv, TAG_BYTES).getValue());
    }

    @Override
    public String getDescription() {
        return "Amount, Authorised (Numeric)";
    }
}
