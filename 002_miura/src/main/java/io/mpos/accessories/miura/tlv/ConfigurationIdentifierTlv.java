/*
 * Wraps the identifier for a configuration request as an alphanumeric TLV under tag 0xdf0d;
 * fromTlv checks only the tag.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericSpecialTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * Will Wrap a single TLS {@link #TAG_VALUE}.
 */
public class ConfigurationIdentifierTlv extends MappedAlphanumericSpecialTlv {
    /**
     * Read once to build TAG during class initialization; a later change does not reach TAG.
     */
    public static int TAG_VALUE = 0xdf0d;
    public static byte[] TAG = ByteHelper.intToStrippedByteArray(TAG_VALUE);

    private ConfigurationIdentifierTlv(byte[] value) {
        super(TAG, value);
    }

    @Override
    public String getDescription() {
        return "MIURA Identifier (for GetConfiguration)";
    }

    /**
     * No length check is made, so an identifier of any length, including an empty one, is
     * accepted.
     */
    public static ConfigurationIdentifierTlv fromTlv(PrimitiveTlv primitiveTlv) {

        if (!primitiveTlv.hasThisTag(TAG)) {
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(TAG));
        }

        return new ConfigurationIdentifierTlv(primitiveTlv.getValue());
    }
}
