/*
 * Wraps the version TLV described for GetConfiguration and keeps the value as alphanumeric-special
 * text. fromTlv checks only the tag.
 */
package io.mpos.accessories.miura.tags;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericSpecialTlv;
import io.mpos.specs.helper.ByteHelper;

public class ConfigVersion extends MappedAlphanumericSpecialTlv {

    /**
     * tag is derived from this once, at class load, so a later change here leaves the check in
     * fromTlv on the old bytes.
     */
    public static int tagValue = 0x0000DF7F;

    public static byte[] tag = ByteHelper.intToStrippedByteArray(tagValue);

    private ConfigVersion(byte[] value) {
        super(tag, value);
    }

    public static ConfigVersion fromTlv(PrimitiveTlv tlv) {
        if(!tlv.hasThisTag(tag)) {
            throw new IllegalArgumentException("The tag must have the tag of: "+ ByteHelper.toHexString(tag));
        }
        // No length check is made, so an empty value or a long one is wrapped as given.
        return new ConfigVersion(tlv.getValue());
    }

    @java.lang.Override
    public String getDescription() {
        return "MIURA Version (for GetConfiguration)";
    }

}
