/*
 * Holds tag 95, the Terminal Verification Results, as a binary TLV; its only constructor is
 * private.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class TagTerminalVerificationResults extends MappedBinaryTlv {

    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(0x95);

    private TagTerminalVerificationResults(byte[] value) {
        super(TAG_BYTES, value);
    }

    @Override
    public String getDescription() {
        return "Terminal Verification Results (TVR)";
    }
}
