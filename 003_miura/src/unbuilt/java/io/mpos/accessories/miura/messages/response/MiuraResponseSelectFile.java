/*
 * Reads a select file response. validate requires the root TLV to be the file control information
 * template, and the constructor then looks inside it for a dedicated file name and a response
 * template value. Either one may be absent, in which case its field keeps its default.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.emv.TagDedicatedFileName;
import io.mpos.specs.emv.TagFileControlInformationTemplate;
import io.mpos.specs.emv.TagResponseMessageTemplateFormat1;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.EnDecodeHelper;

public class MiuraResponseSelectFile extends MiuraResponse {

    private String fileName = null;
    private int templateValue = 0;

    private MiuraResponseSelectFile( MiuraResponse copy) {
        super(copy);
        validate();
        // getTlv throws if the template is missing, and the cast expects the template to be
        // constructed.
        TagFileControlInformationTemplate fci = TagFileControlInformationTemplate.wrap(
                (ConstructedTlv) getTlv(TagFileControlInformationTemplate.TAG_BYTES));

        try {
            TagDedicatedFileName tagName = TagDedicatedFileName.wrap(getPrimitive(fci,TagDedicatedFileName.TAG_BYTES));
            fileName = EnDecodeHelper.fromAscii(tagName.getValue());
        } catch (MiuraResponseException e ){
            // there will always either be the template or the file name!
        }

        try {
            TagResponseMessageTemplateFormat1 tagTemplate = TagResponseMessageTemplateFormat1.wrap(getPrimitive(fci, TagResponseMessageTemplateFormat1.TAG_BYTES));
            // The tag's value bytes are converted by ByteHelper to an unsigned 32-bit int;
            // templateValue stays 0 when the tag is absent.
            templateValue = ByteHelper.to32BitUnsignedInteger(tagTemplate.getValue());
        } catch (MiuraResponseException e ){
            // there will always either be the template or the file name!
        }
    }

    public static MiuraResponseSelectFile wrap(MiuraResponse copy) {
        return new MiuraResponseSelectFile(copy);
    }

    @Override
    protected final byte[][] getExpectedTags() {
        return new byte[][] {TagFileControlInformationTemplate.TAG_BYTES};
    }

    public final int getTemplateValue() {
        return templateValue;
    }
}
