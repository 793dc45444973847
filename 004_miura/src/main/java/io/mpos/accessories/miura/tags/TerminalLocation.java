/*
 * Builds an outgoing terminal location TLV that always holds exactly eight ASCII characters.
 * fromString keeps the last eight characters of a longer string, left-pads a shorter one with '0',
 * and turns null into eight zeros.
 */
package io.mpos.accessories.miura.tags;

import io.mpos.specs.bertlv.mapped.MappedAlphanumericTlv;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.EnDecodeHelper;

/**
 * This defines the TerminalLocation tag <b>9F 1C</b>
 *
 * @see io.mpos.specs.bertlv.mapped.MappedAlphanumericTlv
 */

public class TerminalLocation extends MappedAlphanumericTlv {

    public static int tagValue = 0x00009F1C;

    public static byte[] tag = ByteHelper.intToStrippedByteArray(tagValue);

    private TerminalLocation(byte[] value) {
        super(tag, value);
    }

    /**
     * For example, "123456" becomes "00123456", "ABCDEFGHIJ" becomes "CDEFGHIJ", and "" becomes
     * "00000000".
     */
    public static TerminalLocation fromString(String location) {
        if(location == null) {
            return new TerminalLocation(EnDecodeHelper.toAscii("00000000"));
        }
        String trimmedLocation = location;
        if (location.length() > 8) {
            // keep the last 8 characters
            trimmedLocation = location.substring(location.length() - 8);
        } else if (location.length() < 8) {
            //              8-length     = 8-6 = 2
            String zeroes = "00000000".substring(8 - (8 - location.length()));
            trimmedLocation = zeroes + location;
        }
        return new TerminalLocation(EnDecodeHelper.toAscii(trimmedLocation));
    }

    @java.lang.Override
    public String getDescription() {
        return "Designates the unique location of a terminal at a merchant";
    }
}
