/*
 * Encodes a boolean decision as a one-byte binary TLV under a fixed tag.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * "Decision", encoded as a single byte (0x01 = true, 0x00 = false).
 */
public class DecisionTlv extends MappedBinaryTlv {
    public static final byte[] TAG = ByteHelper.intToStrippedByteArray(192);
    public static final byte[] FALSE_VALUE = new byte[] { 0x00 };
    public static final byte[] TRUE_VALUE = new byte[] { 0x01 };


    /**
     * True maps to the shared TRUE_VALUE array and false to FALSE_VALUE, so every instance holds
     * one of those two constant arrays.
     */
    public DecisionTlv(boolean value) {
        super(TAG, value ? TRUE_VALUE: FALSE_VALUE);
    }

    @Override
    public String getDescription() {
        return "MIURA DECISION";
    }
}
