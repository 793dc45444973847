/*
 * Rebuilds a parsed constructed TLV as a typed software-information template. fromConstructed
 * verifies the tag, creates an empty instance and passes the source's child items to addItems.
 */
package io.mpos.accessories.miura.tags;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.mapped.AbstractMappedConstructedTlv;
import io.mpos.specs.helper.ByteHelper;

public class SoftwareInformation extends AbstractMappedConstructedTlv {
    public static final byte[] tag = ByteHelper.intToStrippedByteArray(0xEF);

    /**
     * This constructor is protected, so subclasses and classes in this package can also create an
     * empty instance.
     */
    protected SoftwareInformation() {
        super(tag);
    }

    @java.lang.Override
    public String getDescription() {
        return "MIURA Software Information";
    }

    /**
     * The children are added without any check of their own tags. A source with no items gives an
     * empty template.
     */
    public static SoftwareInformation fromConstructed(ConstructedTlv tlv) {
        if(!tlv.hasThisTag(tag)) {
            throw new IllegalArgumentException("The tag must have the tag of: "+ByteHelper.toHexString(tag));

        }
        SoftwareInformation softwareInformation = new SoftwareInformation();
        softwareInformation.addItems(tlv.getItems());
        return softwareInformation;
    }

}
