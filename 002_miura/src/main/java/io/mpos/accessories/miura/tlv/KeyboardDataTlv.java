/*
 * Wraps one byte of keyboard data as a numeric TLV; fromTlv is the only way to build it and
 * rejects a wrong tag or a length other than one.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * Keyboard data, a single byte.
 */
public class KeyboardDataTlv extends MappedNumericTlv {
    public static final byte[] TAG = ByteHelper.intToStrippedByteArray(14656005);

    /**
     * The argument is stored as the value, and TAG is fixed.
     */
    private KeyboardDataTlv(final byte[] tag) {
        super(TAG, tag);
    }

    public static KeyboardDataTlv fromTlv(PrimitiveTlv primitiveTlv) {

        if (!primitiveTlv.hasThisTag(TAG)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG));
        }

        // Exactly one byte is accepted; an empty value or a longer one throws after the tag has
        // already passed.
        if (primitiveTlv.getValue().length != 1) {
            throw new IllegalArgumentException("The value must have a length of: 1");
        }

        return new KeyboardDataTlv(primitiveTlv.getValue());
    }

    @Override
    public String getDescription() {
        return "MIURA Keyboard Data";
    }
}
