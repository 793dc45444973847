package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.mapped.AbstractMappedConstructedTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * Tag name: Device Status Changed Template
 */
public final class DeviceStatusChangedTemplate extends AbstractMappedConstructedTlv {
    /**
     * TLV information.
     * Tag name: Device Status Changed Template
     */
    public static final byte[] tagBytes = ByteHelper.intToStrippedByteArray(230);


    /**
     * Creates a new template object.
     */
    private DeviceStatusChangedTemplate() {
        // The constructor is private and the class has no factory, so no code outside it can
        // create an instance.
        super(tagBytes);
    }

    @Override
    public String getDescription() {
        return "MIURA Device Status Changed Template";
    }
}
