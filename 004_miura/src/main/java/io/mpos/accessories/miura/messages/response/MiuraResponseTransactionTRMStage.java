/*
 * Typed view of a response whose root is the decision-required template; the constructor validates
 * the root tag and keeps the template's child items.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.mpivipa.TagMpiVipaTemplateDecisionRequired;

import java.util.ArrayList;

public class MiuraResponseTransactionTRMStage extends MiuraResponse {

    private ArrayList items = null;

    private MiuraResponseTransactionTRMStage(MiuraResponse response) {
        super(response);
        validate();
        // findTlv returns the already validated root here; a primitive TLV at the root would fail
        // the cast.
        items = ((ConstructedTlv) findTlv(TagMpiVipaTemplateDecisionRequired.TAG_BYTES)).getItems();
    }

    public static MiuraResponseTransactionTRMStage wrap(MiuraResponse response) {
        return new MiuraResponseTransactionTRMStage(response);
    }

    @Override
    protected final byte[][] expectedTags() {
        return new byte[][]{
                TagMpiVipaTemplateDecisionRequired.TAG_BYTES,
        };
    }

    public final ArrayList getItems() {
        return items;
    }
}
