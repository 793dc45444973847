/*
 * Wraps a one-byte binary TLV under tag 0x00DFA202. It is built either by validating a parsed TLV
 * or from an integer option id.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class DispositionCode extends MappedBinaryTlv {

    public static int tagNumber = 0x00DFA202;
    public static byte[] tag = ByteHelper.intToStrippedByteArray(0x00DFA202);
    private static int valueLength = 1;

    private DispositionCode(byte[] value) {
        super(tag, value);
    }

    @Override
    public String getDescription() {
        return "Code that defines the disposition of a message";
    }

    public static DispositionCode fromTlv(PrimitiveTlv tlv) {
        // The tag is checked before the length, so a TLV with the wrong tag reports the tag error
        // even when its length is also wrong. A matching tag whose value is not exactly one byte
        // is rejected.
        if (tlv.hasThisTag(tag)) {
            if (tlv.getValue().length == valueLength) {
                return new DispositionCode(tlv.getValue());
            } else {
                throw new IllegalArgumentException("The value must have a length of: " + valueLength);
            }
        } else {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(tag));
        }
    }

    public static DispositionCode fromOptionId(int optionId) {
        if (optionId > 0 || optionId <= 8) {
            // The cast keeps only the low eight bits, so option 3 is stored as the single byte
            // 0x03.
            return new DispositionCode(new byte[]{(byte) optionId});
        } else {
            throw new IllegalArgumentException(String.format("The optionId must be between %s and %s", 1, 8));
        }
    }

}
