/*
 * Encodes a timeout given in milliseconds as the one-byte numeric TLV under tag DFA303, counted in
 * units of 10 ms.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * A timeout, encoded in a single byte in units of 10 ms.
 */
public class TimeoutTlv extends MappedNumericTlv {
    public static final byte[] tag = ByteHelper.intToStrippedByteArray(0xDFA303);

    private TimeoutTlv(byte[] value) {
        super(tag, value);
    }

    public static TimeoutTlv fromMillis(int timeoutInMillis) {
        // Integer division drops the remainder, so 1234 ms becomes 123 units. Because of that,
        // values up to 2559 ms still give 255 and pass the check below.
        int timeoutInSecondsDeciseconds = timeoutInMillis / 10;
        if (timeoutInSecondsDeciseconds > 255) {
            throw new IllegalArgumentException(
                    "The given timeout of " + timeoutInMillis + "ms is too large. Maximum value is 2550ms."
            );
        }
        return new TimeoutTlv(new byte[]{(byte) timeoutInSecondsDeciseconds});
    }

    @Override
    public String getDescription() {
        return "MIURA Timeout";
    }

}
