/*
 * Builds tag 9F41, the Transaction Sequence Counter, as a numeric TLV from an int.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

public final class TagTransactionSequenceCounter extends MappedNumericTlv {

    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(0x9F41);

    private TagTransactionSequenceCounter(byte[] value) {
        super(TAG_BYTES, value);
    }

    /**
     * The counter as four BCD bytes (eight digits).
     */
    public static TagTransactionSequenceCounter create(int counter) {
        // String.valueOf gives the decimal digits, so 42 gives "42", and bcd places them in 4
        // bytes, eight digit places.
        return new TagTransactionSequenceCounter(bcd(String.valueOf(counter), 4));
    }

    @Override
    public String getDescription() {
        return "Transaction Sequence Counter";
    }
}
