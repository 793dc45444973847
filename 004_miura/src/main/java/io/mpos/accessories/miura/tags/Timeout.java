/*
 * Builds an outgoing timeout TLV whose single byte counts tens of milliseconds.
 */
package io.mpos.accessories.miura.tags;

import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

public class Timeout extends MappedNumericTlv {

    public static final byte[] tag = ByteHelper.intToStrippedByteArray(0xDFA303);

    private Timeout(byte[] value) {
        super(tag, value);
    }

    public static Timeout fromMilliseconds(int time) {
        // Integer division truncates. 15ms gives 1, and 2559ms gives 255, which is still accepted.
        // 2560ms gives 256, which throws.
        int value = time/10;
        if(value > 255) {
            throw new IllegalArgumentException("The given timeout of "+time+"ms is " +
                    "too large. Maximum value is 2550ms.");
        }
        // Counts from 128 to 255 are stored as negative Java bytes but keep the same bit pattern,
        // so 2550ms is sent as 0xFF.
        return new Timeout(new byte[]{ (byte) value});
    }

    @Override
    public String getDescription() {
        return "MIURA Timeout";
    }

}
