/*
 * Encodes where the currency sits relative to the amount as a one-byte binary TLV, mapping each
 * enum constant to its fixed code.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class OnlinePinCurrencyPosition extends MappedBinaryTlv {

    public enum CurrencyPosition {
        TO_LEFT_OF_AMOUNT((byte) 0x00),
        TO_RIGHT_OF_AMOUNT((byte) 0x01);

        private CurrencyPosition(byte code) {
            this.code = code;
        }

        /**
         * The byte written as the TLV value: 0x00 for left of the amount and 0x01 for right.
         */
        private byte code;
    }

    private OnlinePinCurrencyPosition(byte[] value) {
        super(TAG, value);
    }

    private static byte[] TAG = ByteHelper.intToStrippedByteArray(0xdfa21a);

    public static OnlinePinCurrencyPosition fromPosition(CurrencyPosition position) {
        // A null position throws a NullPointerException when its code is read.
        return new OnlinePinCurrencyPosition(new byte[]{position.code});
    }

    @Override
    public String getDescription() {
        return "Vipa Online PIN Currency Position";
    }

}
