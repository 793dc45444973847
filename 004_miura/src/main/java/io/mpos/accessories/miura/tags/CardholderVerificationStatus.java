/*
 * Holds the one-byte cardholder verification status and turns it into a CvmMethod. fromTlv checks
 * the tag and then delegates to fromBytes, which enforces the single-byte length.
 * getVerificationMethod looks that byte up through CvmMethod.fromCode.
 */
package io.mpos.accessories.miura.tags;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public class CardholderVerificationStatus extends MappedBinaryTlv {

    public static int tagValue = 0x0000DF28;

    public static byte[] tag = ByteHelper.intToStrippedByteArray(tagValue);

    private CardholderVerificationStatus(byte[] value) {
        super(tag, value);
    }

    /**
     * The length rule lives here so that direct byte callers and fromTlv share it. An empty or
     * two-byte array throws IllegalArgumentException.
     */
    public static CardholderVerificationStatus fromBytes(byte[] value) {
        if(value.length != 1) {
            throw new IllegalArgumentException("The value must have a length of: 1");
        }
        return new CardholderVerificationStatus(value);
    }

    public static CardholderVerificationStatus fromTlv(PrimitiveTlv tlv) {
        if(!tlv.hasThisTag(tag)) {
            throw new IllegalArgumentException("The tag must have the tag of: "+ ByteHelper.toHexString(tag));
        }
        return fromBytes(tlv.getValue());
    }

    @java.lang.Override
    public String getDescription() {
        return "Cardholder Verification Status";
    }

    /**
     * Checks for null and length before reading. Any other shape gives UNKNOWN, and so does an
     * unlisted code such as 0x03, through CvmMethod.fromCode.
     */
    public CvmMethod getVerificationMethod() {
        byte[] value = getValue();
        if(value != null && value.length == 1) {
            byte code = value[0];
            return CvmMethod.fromCode(code);
        } else {
            return CvmMethod.UNKNOWN;
        }
    }

}
