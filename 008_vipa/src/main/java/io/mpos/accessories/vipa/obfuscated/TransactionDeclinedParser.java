/*
 * Matches a tag 229 reply whether or not the device sent it unprompted. It returns the items of
 * the first transaction-declined template found in the reply.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.helper.TagExtractor;
import io.mpos.specs.mpivipa.TagMpiVipaTemplateTransactionDeclined;

import java.util.List;

public final class TransactionDeclinedParser implements ResponseParser {
    @Override
    public final ExpectedResponse.ResponseMode getSolicitation() {
        return ExpectedResponse.ResponseMode.EITHER;
    }

    @Override
    public final TagRequirement getRequest() {
        return new TagRequirement(new TagNode(229));
    }

    @Override
    public final List<TlvObject> parse(TlvObject tlvObject) {
        // When the template is absent, null is returned rather than an empty list, so callers must
        // check for null before iterating.
        ConstructedTlv templateTransactionDeclined = TagExtractor.extractFirstTemplate(TagMpiVipaTemplateTransactionDeclined.TAG_BYTES, tlvObject);
        if (templateTransactionDeclined != null) {
            return templateTransactionDeclined.getItems();
        }
        return null;
    }
}
