/*
 * Wraps tag 9F27 from a parsed PrimitiveTlv and turns its first byte into an
 * ApplicationCryptogramType.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.cid.ApplicationCryptogramType;

public final class TagCryptogramInformationData extends MappedBinaryTlv {

    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(0x9F27);

    private TagCryptogramInformationData(byte[] value) {
        super(TAG_BYTES, value);
    }

    public static TagCryptogramInformationData wrap(PrimitiveTlv tlv) {
        return new TagCryptogramInformationData(requireTag(tlv, TAG_BYTES).getValue());
    }

    /**
     * The cryptogram that the card generated.
     */
    public ApplicationCryptogramType getType() {
        // Only byte 1 goes to fromCid, and any later bytes are ignored; an empty value throws
        // ArrayIndexOutOfBoundsException here.
        return ApplicationCryptogramType.fromCid(getValue()[0]);
    }

    @Override
    public String getDescription() {
        return "Cryptogram Information Data (CID)";
    }
}
