/*
 * Maps tag 8A, the Authorisation Response Code, to an alphanumeric TLV taken from a parsed
 * PrimitiveTlv.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericTlv;
import io.mpos.specs.helper.ByteHelper;

public final class TagAuthorisationResponseCode extends MappedAlphanumericTlv {

    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(0x8A);

    private TagAuthorisationResponseCode(byte[] value) {
        super(TAG_BYTES, value);
    }

    public static TagAuthorisationResponseCode wrap(PrimitiveTlv tlv) {
        // The value bytes of the checked tlv are kept as they are; the tag comes from TAG_BYTES.
        return new TagAuthorisationResponseCode(requireTag(tlv, TAG_BYTES).getValue());
    }

    @Override
    public String getDescription() {
        return "Authorisation Response Code";
    }
}
