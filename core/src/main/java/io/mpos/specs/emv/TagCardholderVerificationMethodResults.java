/*
 * Maps tag 9F34, the CVM Results, to a binary TLV that is only obtained by wrapping a parsed
 * PrimitiveTlv.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class TagCardholderVerificationMethodResults extends MappedBinaryTlv {

    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(0x9F34);

    private TagCardholderVerificationMethodResults(byte[] value) {
        super(TAG_BYTES, value);
    }

    public static TagCardholderVerificationMethodResults wrap(PrimitiveTlv tlv) {
        // The value bytes are kept unchanged, under TAG_BYTES, for code that reads the CVM
        // results.
        return new TagCardholderVerificationMethodResults(requireTag(tlv, TAG_BYTES).getValue());
    }

    @Override
    public String getDescription() {
        return "Cardholder Verification Method (CVM) Results";
    }
}
