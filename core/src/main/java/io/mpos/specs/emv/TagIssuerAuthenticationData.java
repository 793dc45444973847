/*
 * Maps tag 91, the Issuer Authentication Data, to a binary TLV that is obtained only from a parsed
 * PrimitiveTlv.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class TagIssuerAuthenticationData extends MappedBinaryTlv {

    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(0x91);

    private TagIssuerAuthenticationData(byte[] value) {
        super(TAG_BYTES, value);
    }

    public static TagIssuerAuthenticationData wrap(PrimitiveTlv tlv) {
        // The value bytes are carried over unchanged under TAG_BYTES.
        return new TagIssuerAuthenticationData(requireTag(tlv, TAG_BYTES).getValue());
    }

    @Override
    public String getDescription() {
        return "Issuer Authentication Data";
    }
}
