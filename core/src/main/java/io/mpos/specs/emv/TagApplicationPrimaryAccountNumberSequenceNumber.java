/*
 * Maps tag 5F34, the PAN sequence number, to a numeric TLV that can only be obtained by wrapping a
 * parsed PrimitiveTlv.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

public final class TagApplicationPrimaryAccountNumberSequenceNumber extends MappedNumericTlv {

    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(0x5F34);

    private TagApplicationPrimaryAccountNumberSequenceNumber(byte[] value) {
        super(TAG_BYTES, value);
    }

    public static TagApplicationPrimaryAccountNumberSequenceNumber wrap(PrimitiveTlv tlv) {
        // The value of the tlv handed through requireTag with TAG_BYTES is kept unchanged as this
        // object's value.
        return new TagApplicationPrimaryAccountNumberSequenceNumber(requireTag(tlv, TAG_BYTES).getValue());
    }

    @Override
    public String getDescription() {
        return "Application Primary Account Number (PAN) Sequence Number";
    }
}
