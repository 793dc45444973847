/*
 * Wraps a one-byte PIN entry status as a numeric TLV; fromTlv is the only factory and rejects a
 * foreign tag or a wrong length.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * PIN entry status, a single byte.
 */
public class PinEntryStatusTlv extends MappedNumericTlv {
    public static final byte[] TAG = ByteHelper.intToStrippedByteArray(14655746);

    private PinEntryStatusTlv(byte[] value) {
        super(TAG, value);
    }

    public static PinEntryStatusTlv fromTlv(PrimitiveTlv primitiveTlv) {

        if (!primitiveTlv.hasThisTag(TAG)) {
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(TAG));
        }

        // The tag check has already passed by this point, so this error always means a value that
        // is not exactly one byte.
        if (primitiveTlv.getValue().length != 1) {
            throw new IllegalArgumentException("The value must have a length of=1");
        }

        return new PinEntryStatusTlv(primitiveTlv.getValue());
    }

    @Override
    public String getDescription() {
        return "MIURA PIN Entry Status";
    }
}
