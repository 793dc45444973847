package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.mapped.AbstractMappedConstructedTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * Tag name: SoftwareInformation
 */
public final class SoftwareInformation extends AbstractMappedConstructedTlv {
    /**
     * TLV information
     * Tag name: SoftwareInformation
     */
    public static final byte[] tagBytes = ByteHelper.intToStrippedByteArray(239);

    /**
     * In a final class protected acts as package access; outside the package only fromConstructed
     * creates instances.
     */
    protected SoftwareInformation() {
        super(tagBytes);
    }

    /**
     * Create an instance from a constructed tag.
     *
     * @param tlv constructed tlv with tag set to {@link #tagBytes}
     * @return software information object
     */
    public static SoftwareInformation fromConstructed(final ConstructedTlv tlv) {

        // A wrong tag throws before any instance exists.
        if (!tlv.hasThisTag(tagBytes)) {
            throw new IllegalArgumentException(
                    "The tag must have the tag of" + "=" + ByteHelper.toHexString(tagBytes));
        }

        SoftwareInformation instance = new SoftwareInformation();
        // Child items are added as given, with no check of their tags here.
        instance.addItems(tlv.getItems());
        return instance;
    }

    @Override
    public String getDescription() {
        return "MIURA Software Information";
    }
}
