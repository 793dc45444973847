/*
 * Rebuilds a parsed constructed TLV as this typed template. fromConstructed verifies the tag,
 * creates an empty template and passes the source's child items to addItems.
 */
package io.mpos.accessories.miura.tags;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.mapped.AbstractMappedConstructedTlv;
import io.mpos.specs.helper.ByteHelper;

public class ConfigurationInfoTemplate extends AbstractMappedConstructedTlv {

    public static final byte[] tag = ByteHelper.intToStrippedByteArray(0xED);

    /**
     * This constructor is protected, so subclasses and classes in this package can also create an
     * empty template.
     */
    protected ConfigurationInfoTemplate() {
        super(tag);
    }

    @java.lang.Override
    public String getDescription() {
        return "MIURA Configuration Information";
    }

    /**
     * The child items are handed to addItems with no check of their own tags. A source with no
     * items gives an empty template.
     */
    public static ConfigurationInfoTemplate fromConstructed(ConstructedTlv tlv) {
        if(!tlv.hasThisTag(tag)) {
            throw new IllegalArgumentException("The tag must have the tag of: "+ByteHelper.toHexString(tag));

        }
        ConfigurationInfoTemplate template = new ConfigurationInfoTemplate();
        template.addItems(tlv.getItems());
        return template;
    }

}
