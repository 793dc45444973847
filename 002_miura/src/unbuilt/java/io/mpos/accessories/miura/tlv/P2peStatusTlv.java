/*
 * Wraps a one-byte P2PE status as a numeric TLV; fromTlv enforces the tag and then the single-byte
 * length, which getStatus relies on.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * "P2PE status", a single byte.
 */
public class P2peStatusTlv extends MappedNumericTlv {
    public static final byte[] TAG = ByteHelper.intToStrippedByteArray(14659073);

    private P2peStatusTlv(byte[] value) {
        super(TAG, value);
    }

    public static P2peStatusTlv fromTlv(PrimitiveTlv primitiveTlv) {

        if (!primitiveTlv.hasThisTag(TAG)) {
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(TAG));
        }

        // Exactly one byte is allowed, so value[0] always exists for getStatus.
        if (primitiveTlv.getValue().length != 1) {
            throw new IllegalArgumentException("The value must have a length of=1");
        }

        return new P2peStatusTlv(primitiveTlv.getValue());
    }

    @Override
    public String getDescription() {
        return "MIURA P2PE Status";
    }

    /**
     * Returns the raw signed byte, so 0xFF reads as -1.
     */
    public byte getStatus() {
        return value[0];
    }
}
