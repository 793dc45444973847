package io.mpos.specs.emv;

import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.EnDecodeHelper;

public final class TagAmountOther extends MappedNumericTlv {

    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(0x9F03);

    private TagAmountOther(byte[] value) {
        super(TAG_BYTES, value);
    }

    /**
     * @param amount the amount in minor units as digits; other characters (a currency symbol, separators) are skipped
     */
    public static TagAmountOther create(String amount) {
        return new TagAmountOther(bcd(EnDecodeHelper.removeAllExceptNumeric(amount), 6));
    }

    @Override
    public String getDescription() {
        return "Amount, Other (Numeric)";
    }
}
