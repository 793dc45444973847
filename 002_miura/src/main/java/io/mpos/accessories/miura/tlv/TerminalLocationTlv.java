/*
 * Builds the alphanumeric terminal-location TLV under tag 9F1C from a string, forcing the value to
 * exactly 8 ASCII characters before encoding.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.mapped.MappedAlphanumericTlv;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.EnDecodeHelper;

/**
 * <p>
 * <code>9F1C</code>
 * <p>
 * This tag designates the unique location of a terminal at the merchant's site. The value is brought to 8 characters.
 */
public class TerminalLocationTlv extends MappedAlphanumericTlv {
    public static int tagNumber = 0x9F1C;
    public static byte[] tag = ByteHelper.intToStrippedByteArray(TerminalLocationTlv.tagNumber);

    private TerminalLocationTlv(byte[] value) {
        super(tag, value);
    }

    @Override
    public String getDescription() {
        return "Designates the unique location of a terminal at a merchant";
    }

    /**
     * Longer input keeps its last 8 characters, so "ABCDEFGHIJ" becomes "CDEFGHIJ". Shorter input
     * is left-padded with '0', so "42" becomes "00000042". Null becomes "00000000".
     */
    public static TerminalLocationTlv fromString(String value) {
        byte[] bytes;
        if (value != null ) {
            int maxLength = 8;
            if (value.length() > maxLength) {
                value = value.substring(value.length() - maxLength);
            } else {
                if (value.length() < maxLength) {
                    String allZero = "00000000";
                    // The start index simplifies to value.length(), so for "42" substring(2)
                    // leaves six zeros and the padded result is 8 characters long.
                    allZero = allZero.substring(maxLength - (maxLength-value.length()));
                    value = allZero + value;
                }
            }
            bytes = EnDecodeHelper.toAscii(value);
        } else {
            bytes = EnDecodeHelper.toAscii("00000000");
        }

        return new TerminalLocationTlv(bytes);
    }
}
