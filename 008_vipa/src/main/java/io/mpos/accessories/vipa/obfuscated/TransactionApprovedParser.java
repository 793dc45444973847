/*
 * Matches a tag 227 reply whether or not the device sent it unprompted. It returns the items of
 * the first transaction-approved template found in the reply.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.helper.TagExtractor;
import io.mpos.specs.mpivipa.TagMpiVipaTemplateTransactionApproved;

import java.util.List;

public final class TransactionApprovedParser implements ResponseParser {
    @Override
    public final ExpectedResponse.ResponseMode getSolicitation() {
        return ExpectedResponse.ResponseMode.EITHER;
    }

    @Override
    public final TagRequirement getRequest() {
        return new TagRequirement(new TagNode(227));
    }

    @Override
    public final List<TlvObject> parse(TlvObject tlvObject) {
        // When the template is absent, null is returned rather than an empty list, so callers must
        // check for null before iterating.
        ConstructedTlv templateTransactionApproved = TagExtractor.extractFirstTemplate(TagMpiVipaTemplateTransactionApproved.TAG_BYTES, tlvObject);
        if (templateTransactionApproved != null) {
            return templateTransactionApproved.getItems();
        }
        return null;
    }
}
