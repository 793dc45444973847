/*
 * Rebuilds a parsed constructed TLV as a typed ED configuration-information template. fromTlv
 * checks the tag, creates an empty instance and copies the given TLV's child items into it. The
 * protected constructor leaves creation to fromTlv or to subclasses.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.mapped.AbstractMappedConstructedTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * Tag ED. Configuration information of the terminal.
 */
public class ConfigurationInformationTlv extends AbstractMappedConstructedTlv {

    public static final byte[] tag = ByteHelper.intToStrippedByteArray(0xED);

    protected ConfigurationInformationTlv() {
        super(tag);
    }

    public static ConfigurationInformationTlv fromTlv(ConstructedTlv constructedTlv) {
        // A TLV with any other tag raises IllegalArgumentException, naming the expected tag in
        // hex, before anything is built or copied.
        if (!constructedTlv.hasThisTag(tag)) {
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(tag));
        }

        ConfigurationInformationTlv configurationInformationTlv = new ConfigurationInformationTlv();
        configurationInformationTlv.addItems(constructedTlv.getItems());

        return configurationInformationTlv;
    }

    @Override
    public String getDescription() {
        return "MIURA Configuration Information";
    }

}
