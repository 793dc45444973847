/*
 * Wraps a 5F30 value as an alphanumeric mapped TLV, the plain alphanumeric kind rather than the
 * alphanumeric-special one the name tags here use.
 */
package io.mpos.accessories.verifone.messages.tags;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericTlv;
import io.mpos.specs.helper.ByteHelper;

public class ServiceCodeTlv extends MappedAlphanumericTlv {
    public static final byte[] tag = new byte[]{(byte) 0x5F, (byte) 0x30};

    private ServiceCodeTlv(final byte[] value) {
        super(tag, value);
    }

    @Override
    public String getDescription() {
        return "Service Code tag used in card detection";
    }

    /**
     * This is the only route to an instance: it rejects any TLV whose tag differs and accepts any
     * value length.
     */
    public static ServiceCodeTlv fromTlv(final PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(tag)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(tag));
        }
        return new ServiceCodeTlv(tlv.getValue());
    }
}
