/*
 * Wraps a decision required response. validate requires its root TLV to match the decision
 * required template, and the class exposes that template's child items.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.mpivipa.TagMpiVipaTemplateDecisionRequired;

import java.util.ArrayList;

/**
 * TODO the indicator for this is a response that indicates this should be kept in unsolicited
 */
public class MiuraResponseTransactionTRMStage extends MiuraResponse {

    private ArrayList<TlvObject> items = null;

    private MiuraResponseTransactionTRMStage( MiuraResponse copy) {
        super(copy);
        validate();
        // The items are the list returned by the template's getItems; no copy is made here.
        items = ((ConstructedTlv) getTlv(TagMpiVipaTemplateDecisionRequired.TAG_BYTES)).getItems();
    }

    public static MiuraResponseTransactionTRMStage wrap(MiuraResponse copy) {
        return new MiuraResponseTransactionTRMStage(copy);
    }

    @Override
    protected final byte[][] getExpectedTags(){
        return new byte[][] { TagMpiVipaTemplateDecisionRequired.TAG_BYTES};
    }

    public final ArrayList<TlvObject> getItems() {
        return items;
    }
}
