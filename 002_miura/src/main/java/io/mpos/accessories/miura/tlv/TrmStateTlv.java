/*
 * Binary TLV under tag DFA203 that holds a one-byte TRM state. The private constructor leaves
 * createActive, which sets the value 1, as the only way to build one.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public class TrmStateTlv extends MappedBinaryTlv {
    public static int tagNumber = 0xDFA203;
    public static byte[] tag = ByteHelper.intToStrippedByteArray(TrmStateTlv.tagNumber);

    public static byte[] zeroValue = {0};
    public static byte[] oneValue = {1};

    private TrmStateTlv(byte[] value) {
        super(tag, value);
    }

    @Override
    public String getDescription() {
        return "MIURA TRM State";
    }

    public static TrmStateTlv createActive() {
        return new TrmStateTlv(oneValue);
    }

}
