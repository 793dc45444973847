/*
 * Wraps a one-byte PIN digit status as a numeric TLV, built only through fromTlv, which checks the
 * tag and then the length.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * PIN digit status, a single byte.
 */
public class PinDigitStatusTlv extends MappedNumericTlv {
    public static final byte[] TAG = ByteHelper.intToStrippedByteArray(14655745);

    private PinDigitStatusTlv(byte[] value) {
        super(TAG, value);
    }

    public static PinDigitStatusTlv fromTlv(PrimitiveTlv primitiveTlv) {

        if (!primitiveTlv.hasThisTag(TAG)) {
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(TAG));
        }

        // Any length but one throws, including an empty value. No accessor is defined here, so the
        // byte is read through the superclass.
        if (primitiveTlv.getValue().length != 1) {
            throw new IllegalArgumentException("The value must have a length of=1");
        }

        return new PinDigitStatusTlv(primitiveTlv.getValue());
    }

    @Override
    public String getDescription() {
        return "MIURA PIN Digit Status";
    }
}
