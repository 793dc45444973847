/*
 * Holds tag DF8118, described as CVM Capability - CVM Required, as a binary TLV; its only
 * constructor is private.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class TagCvmCapabilityCvmRequired extends MappedBinaryTlv {

    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(0xDF8118);

    private TagCvmCapabilityCvmRequired(byte[] value) {
        super(TAG_BYTES, value);
    }

    @Override
    public String getDescription() {
        return "CVM Capability - CVM Required";
    }
}
