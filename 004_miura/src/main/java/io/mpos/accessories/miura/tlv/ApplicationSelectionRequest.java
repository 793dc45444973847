/*
 * Builds the application selection request TLV, whose value is a single byte: 0x00 from
 * firstOccurrence and 0x01 from nextOccurrence. The private constructor leaves these two factories
 * as the only way to create it.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class ApplicationSelectionRequest extends MappedBinaryTlv {

    private static int tagValue = 14656004;
    private static byte[] tagBytes = ByteHelper.intToStrippedByteArray(tagValue);
    private static byte[] firstValue = new byte[]{0x00};
    private static byte[] nextValue = new byte[]{0x01};

    /**
     * No length check is needed here, since only the fixed one-byte arrays above reach it.
     */
    private ApplicationSelectionRequest(final byte[] value) {
        super(tagBytes, value);
    }

    @Override
    public String getDescription() {
        return "MIURA Application Selection Request";
    }

    public static ApplicationSelectionRequest nextOccurrence() {
        return new ApplicationSelectionRequest(nextValue);
    }

    public static ApplicationSelectionRequest firstOccurrence() {
        return new ApplicationSelectionRequest(firstValue);
    }
}
