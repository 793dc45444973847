package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * Tag name: TRM State
 */
public final class TrmState extends MappedBinaryTlv {

    private static int tagValue = 14656003;
    private static byte[] tagBytes = ByteHelper.intToStrippedByteArray(tagValue);
    /**
     * Every instance gets this same one-byte array holding 0x01; newState is the only factory.
     */
    private static byte[] stateValue = new byte[]{0x01};

    private TrmState(final byte[] value) {
        super(tagBytes, value);
    }

    @Override
    public String getDescription() {
        return "MIURA TRM State";
    }

    /**
     * Create a new TRM state
     *
     * @return the state object with a fixed state
     */
    public static TrmState newState() {
        return new TrmState(stateValue);
    }
}
