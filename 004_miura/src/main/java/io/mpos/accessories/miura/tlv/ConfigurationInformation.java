package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.mapped.AbstractMappedConstructedTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * Tag name: Configuration Information
 */
public final class ConfigurationInformation extends AbstractMappedConstructedTlv {
    /**
     * TLV information
     * Tag name: Configuration Information
     */
    public static final byte[] tagBytes = ByteHelper.intToStrippedByteArray(237);

    /**
     * Tag 237 is shared with KeyValuePair.
     */
    protected ConfigurationInformation() {
        super(tagBytes);
    }

    /**
     * Create an instance from a constructed tag.
     *
     * @param tlv constructed tlv with tag set to {@link #tagBytes}
     * @return configuration information object
     */
    public static ConfigurationInformation fromConstructed(final ConstructedTlv tlv) {

        // Checked before anything is built, so a wrong tag never yields a partial instance.
        if (!tlv.hasThisTag(tagBytes)) {
            throw new IllegalArgumentException(
                    "The tag must have the tag of" + "=" + ByteHelper.toHexString(tagBytes));
        }

        ConfigurationInformation instance = new ConfigurationInformation();
        // Child items are added without any check of their own tags here.
        instance.addItems(tlv.getItems());
        return instance;
    }

    @Override
    public String getDescription() {
        return "MIURA Configuration Information";
    }
}
