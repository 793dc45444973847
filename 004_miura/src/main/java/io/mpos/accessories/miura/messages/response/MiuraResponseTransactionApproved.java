/*
 * Typed view of a response whose root is the transaction-approved template. After validate
 * confirms the root tag, findTlv returns that same root, since the search tests the root first,
 * and its child items are kept for getItems.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.mpivipa.TagMpiVipaTemplateTransactionApproved;

import java.util.ArrayList;

public class MiuraResponseTransactionApproved extends MiuraResponse {

    private ArrayList items = null;

    private MiuraResponseTransactionApproved(MiuraResponse from) {
        super(from);
        validate();
        // The cast assumes the template parsed as a ConstructedTlv.
        items = ((ConstructedTlv) findTlv(TagMpiVipaTemplateTransactionApproved.TAG_BYTES)).getItems();
    }

    public static MiuraResponseTransactionApproved wrap(MiuraResponse from) {
        return new MiuraResponseTransactionApproved(from);
    }

    @Override
    protected final byte[][] expectedTags() {
        return new byte[][]{
                TagMpiVipaTemplateTransactionApproved.TAG_BYTES,
        };
    }

    public final ArrayList getItems() {
        return items;
    }
}
