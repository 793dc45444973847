/*
 * Wraps the primary online PIN block as binary data. fromTlv checks the tag and nothing else, so
 * the value length is not constrained.
 */
package io.mpos.accessories.miura.tags;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public class OnlinePinBlockPrimary extends MappedBinaryTlv {
    public static final byte[] tag = ByteHelper.intToStrippedByteArray(0xDFAE04);

    private OnlinePinBlockPrimary(byte[] value) {
        super(tag, value);
    }

    /**
     * The error text reads "Missing tag" and uses toHexShortString, unlike the wording most tags
     * here use, so log searches need both forms.
     */
    public static OnlinePinBlockPrimary fromTlv(PrimitiveTlv tlv) {
        if(!tlv.hasThisTag(tag)) {
            throw new IllegalArgumentException("Missing tag: "+ByteHelper.toHexShortString(tag));
        }
        return new OnlinePinBlockPrimary(tlv.getValue());
    }


    @java.lang.Override
    public String getDescription() {
        return "Online PIN Block";
    }
}
