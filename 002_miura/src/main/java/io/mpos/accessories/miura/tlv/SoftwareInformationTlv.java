/*
 * Rebuilds a parsed constructed TLV as a typed EF software-information template. fromTlv checks
 * the tag, creates an empty instance and copies the given TLV's child items into it. The protected
 * constructor keeps creation within fromTlv or subclasses.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.mapped.AbstractMappedConstructedTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * Tag EF. Software information of the terminal.
 */
public class SoftwareInformationTlv extends AbstractMappedConstructedTlv {

    public static final byte[] tag = ByteHelper.intToStrippedByteArray(0xEF);

    protected SoftwareInformationTlv() {
        super(tag);
    }

    public static SoftwareInformationTlv fromTlv(ConstructedTlv constructedTlv) {
        // Any other tag raises IllegalArgumentException, naming the expected tag in hex, before
        // any items are copied.
        if (!constructedTlv.hasThisTag(tag)) {
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(tag));
        }

        SoftwareInformationTlv softwareInformationTlv = new SoftwareInformationTlv();
        softwareInformationTlv.addItems(constructedTlv.getItems());

        return softwareInformationTlv;
    }

    @Override
    public String getDescription() {
        return "MIURA Software Information";
    }

}
