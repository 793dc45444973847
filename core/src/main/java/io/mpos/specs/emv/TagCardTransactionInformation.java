/*
 * Wraps tag 9F63 from a parsed PrimitiveTlv as a binary TLV and reads one flag from its first
 * byte.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class TagCardTransactionInformation extends MappedBinaryTlv {

    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(0x9F63);

    private TagCardTransactionInformation(byte[] value) {
        super(TAG_BYTES, value);
    }

    public static TagCardTransactionInformation wrap(PrimitiveTlv tlv) {
        return new TagCardTransactionInformation(requireTag(tlv, TAG_BYTES).getValue());
    }

    /**
     * Whether the card declined because the amount is over its contactless limit for one transaction (byte 1 bit 8).
     */
    public boolean isContactlessPerTransactionLimitExceeded() {
        // The length check turns an empty value into false rather than an exception; 0x80 keeps
        // only bit 8 of byte 1, so 0x90 gives true and 0x7F gives false.
        return getValue().length > 0 && (getValue()[0] & 0x80) != 0;
    }

    @Override
    public String getDescription() {
        return "Card Transaction Information - Interac contactless";
    }
}
