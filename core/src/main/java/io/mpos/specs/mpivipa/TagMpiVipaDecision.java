/*
 * Builds the binary object of tag 0xC0, described as "Decision". Its value is always one byte: 01
 * for true and 00 for false, set in the only constructor.
 */
package io.mpos.specs.mpivipa;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class TagMpiVipaDecision extends MappedBinaryTlv {

    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(0xC0);

    /**
     * @param decision true (01) to go on, false (00) not to
     */
    public TagMpiVipaDecision(boolean decision) {
        super(TAG_BYTES, new byte[]{(byte) (decision ? 0x01 : 0x00)});
    }

    @Override
    public String getDescription() {
        return "Decision";
    }
}
