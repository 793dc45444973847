/*
 * Builds the outgoing Application Selection Request TLV. Its one-byte value is 0x01 from
 * forEnabled or 0x00 from forDisabled. The constructor is private, so those two factories are the
 * only way to create one.
 */
package io.mpos.accessories.miura.tags;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public class AppSelectionRequest extends MappedBinaryTlv {

    /**
     * tag is computed from this once, at class load. Reassigning tagValue later does not change
     * tag.
     */
    public static int tagValue = 0x00DFA204;

    public static byte[] tag = ByteHelper.intToStrippedByteArray(tagValue);

    public static byte[] zeroValue = new byte[]{0x00};

    public static byte[] oneValue = new byte[]{0x01};

    private AppSelectionRequest(byte[] value) {
        super(tag, value);
    }

    public static AppSelectionRequest forEnabled() {
        return new AppSelectionRequest(oneValue);
    }

    public static AppSelectionRequest forDisabled() {
        return new AppSelectionRequest(zeroValue);
    }

    @Override
    public String getDescription() {
        return "MIURA Application Selection Request";
    }

}
