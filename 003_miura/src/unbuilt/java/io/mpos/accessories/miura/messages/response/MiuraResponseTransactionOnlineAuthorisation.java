package io.mpos.accessories.miura.messages.response;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.mpivipa.TagMpiVipaTemplateOnlineAuthorisationRequired;

import java.util.ArrayList;

/**
 * TODO check at implementation if a custom parser is required. this assumes to upper parser handles all individual tags.
 */
public class MiuraResponseTransactionOnlineAuthorisation extends MiuraResponse {

    private ArrayList<TlvObject> items = null;
    //
    // this is not labeled as an unsolicited message
    //

    private MiuraResponseTransactionOnlineAuthorisation( MiuraResponse copy) {
        super(copy);
        validate();
        // todo: where is field 42 coming standard does request this!
        items = ((ConstructedTlv) getTlv(TagMpiVipaTemplateOnlineAuthorisationRequired.TAG_BYTES)).getItems();
    }

    public static MiuraResponseTransactionOnlineAuthorisation wrap(MiuraResponse copy) {
        return new MiuraResponseTransactionOnlineAuthorisation(copy);
    }

    @Override
    protected final byte[][] getExpectedTags() {
        return new byte[][] { TagMpiVipaTemplateOnlineAuthorisationRequired.TAG_BYTES };
    }

    public final ArrayList<TlvObject> getItems() {
        return items;
    }
}
