/*
 * Maps the constructed tag 72, Issuer Script Template 2, to a template of child TLV objects taken
 * from a parsed ConstructedTlv.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.bertlv.mapped.AbstractMappedConstructedTlv;
import io.mpos.specs.helper.ByteHelper;

public final class TagIssuerScriptTemplate2 extends AbstractMappedConstructedTlv {

    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(0x72);

    private TagIssuerScriptTemplate2(TlvObject... items) {
        super(TAG_BYTES, items);
    }

    public static TagIssuerScriptTemplate2 wrap(ConstructedTlv tlv) {
        // The items of the parsed tlv are copied into an array for the private varargs
        // constructor, under TAG_BYTES.
        return new TagIssuerScriptTemplate2(requireTag(tlv, TAG_BYTES).getItems().toArray(new TlvObject[0]));
    }

    @Override
    public String getDescription() {
        return "Issuer Script Template 2";
    }
}
