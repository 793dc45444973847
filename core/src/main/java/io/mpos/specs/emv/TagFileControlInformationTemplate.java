/*
 * Maps the constructed tag 6F to a template holding child TLV objects. Unlike the primitive tags
 * in this package, its constructor is public and takes the children directly.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.bertlv.mapped.AbstractMappedConstructedTlv;
import io.mpos.specs.helper.ByteHelper;

public final class TagFileControlInformationTemplate extends AbstractMappedConstructedTlv {

    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(0x6F);

    public TagFileControlInformationTemplate(TlvObject... items) {
        super(TAG_BYTES, items);
    }

    public static TagFileControlInformationTemplate wrap(ConstructedTlv tlv) {
        // The children of the parsed constructed TLV are copied into an array to feed the varargs
        // constructor.
        return new TagFileControlInformationTemplate(requireTag(tlv, TAG_BYTES).getItems().toArray(new TlvObject[0]));
    }

    @Override
    public String getDescription() {
        return "File Control Information (FCI) Template";
    }
}
