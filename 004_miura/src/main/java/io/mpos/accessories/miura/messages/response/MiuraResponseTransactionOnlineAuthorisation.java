/*
 * Typed view of a response whose root is the online-authorisation-required template. The
 * constructor validates the root tag, finds the template and keeps its child TLVs for getItems.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.mpivipa.TagMpiVipaTemplateOnlineAuthorisationRequired;

import java.util.ArrayList;

public class MiuraResponseTransactionOnlineAuthorisation extends MiuraResponse {

    private ArrayList items = null;

    private MiuraResponseTransactionOnlineAuthorisation(MiuraResponse response) {
        super(response);
        validate();
        // The search tests the root first, so after validate this returns the root template; the
        // cast assumes it is constructed.
        items = ((ConstructedTlv) findTlv(TagMpiVipaTemplateOnlineAuthorisationRequired.TAG_BYTES)).getItems();
    }

    public static MiuraResponseTransactionOnlineAuthorisation wrap(MiuraResponse response) {
        return new MiuraResponseTransactionOnlineAuthorisation(response);
    }

    @Override
    protected final byte[][] expectedTags() {
        return new byte[][]{
                TagMpiVipaTemplateOnlineAuthorisationRequired.TAG_BYTES,
        };
    }

    public final ArrayList getItems() {
        return items;
    }
}
