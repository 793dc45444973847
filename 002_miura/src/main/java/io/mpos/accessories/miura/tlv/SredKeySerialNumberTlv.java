package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * A Miura specific TLV which represents the serial number of the key used for SRED.
 *
 * Encoded as
 * <code>DFAE03 (SRED Key Serial Number)</code>
 */
public class SredKeySerialNumberTlv extends MappedBinaryTlv {
    public static final byte[] tag = ByteHelper.intToStrippedByteArray(0xDFAE03);

    private SredKeySerialNumberTlv(byte[] value) {
        super(tag, value);
    }

    /**
     * The tag is checked before the length, so a wrong tag is reported first even when the length
     * is also wrong.
     */
    public static SredKeySerialNumberTlv fromTlv(PrimitiveTlv primitiveTlv) {
        if (!primitiveTlv.hasThisTag(tag)) {
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(tag));
        }

        // Exactly 10 bytes are required; 9 or 11 bytes both throw.
        if (primitiveTlv.getValue().length != 10) {
            throw new IllegalArgumentException("The value must have a length of=10");
        }

        return new SredKeySerialNumberTlv(primitiveTlv.getValue());
    }

    @Override
    public String getDescription() {
        return "MIURA SRED Key Serial Number";
    }
}
