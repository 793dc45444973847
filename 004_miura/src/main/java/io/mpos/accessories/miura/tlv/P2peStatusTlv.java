/*
 * Reads a one-byte status from a primitive TLV with tag 0xdfae01. fromTlv rejects a wrong tag, or
 * any value that is not exactly one byte long, with IllegalArgumentException. The private
 * constructor is reached only through fromTlv, so getStatus can read value[0] without its own
 * length check.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

public final class P2peStatusTlv extends MappedNumericTlv {
    public static final byte[] TAG = ByteHelper.intToStrippedByteArray(0xdfae01);

    private P2peStatusTlv(byte[] value) {
        super(TAG, value);
    }

    public static P2peStatusTlv fromTlv(PrimitiveTlv primitiveTlv) {
        if (!primitiveTlv.hasThisTag(TAG)) {
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(TAG));
        }
        if (primitiveTlv.getValue().length != 1) {
            throw new IllegalArgumentException("The value must have a length of=1");
        }
        return new P2peStatusTlv(primitiveTlv.getValue());
    }

    public byte getStatus() {
        return this.value[0];
    }

    @Override
    public String getDescription() {
        return "MIURA P2PE Status";
    }
}
