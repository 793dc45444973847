package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * Tag name: Timeout
 */
public final class Timeout extends MappedNumericTlv {

    /**
     * TLV information
     * Tag Name: Timeout
     */
    private static byte[] tagBytes = ByteHelper.intToStrippedByteArray(14656259);


    private Timeout(final byte[] value) {
        super(tagBytes, value);
    }

    /**
     * Create an instance from a millisecond value.
     *
     * @param millis timeout in milliseconds
     * @return timeout object
     */
    public static Timeout fromMillis(final int millis) {
        // Integer division into 10 ms units: 1500 ms gives 150, 2559 ms gives 255 and still
        // passes, and anything below 10 ms gives 0.
        int timeoutCentis = millis / 10;
        // Only the upper bound is checked; the count must fit one unsigned byte.
        if (timeoutCentis > 255) {
            throw new IllegalArgumentException("The given timeout of " + millis + "ms is too large. Maximum value is 2550ms.");
        }
        byte[] value = new byte[]{(byte) timeoutCentis};
        return new Timeout(value);
    }

    @Override
    public String getDescription() {
        return "MIURA Timeout";
    }
}
