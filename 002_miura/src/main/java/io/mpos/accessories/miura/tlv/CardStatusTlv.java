/*
 * Wraps a two-byte card status as a numeric TLV; fromTlv is the only entry point and enforces both
 * the tag and the exact length.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * Card status (two bytes).
 */
public class CardStatusTlv extends MappedNumericTlv {
    public static final byte[] TAG = ByteHelper.intToStrippedByteArray(72);

    /**
     * The argument becomes the value, and the tag is always TAG.
     */
    private CardStatusTlv(final byte[] tag) {
        super(TAG, tag);
    }

    public static CardStatusTlv fromTlv(PrimitiveTlv primitiveTlv) {

        if (!primitiveTlv.hasThisTag(TAG)) {
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(TAG));
        }

        // Exactly two bytes are accepted; one or three bytes throw. No accessor is defined here,
        // so callers read the bytes through the superclass.
        if (primitiveTlv.getValue().length != 2) {
            throw new IllegalArgumentException("The value must have a length of=2");
        }

        return new CardStatusTlv(primitiveTlv.getValue());
    }

    @Override
    public String getDescription() {
        return "MIURA Card Status";
    }
}
