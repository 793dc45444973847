package io.mpos.accessories.miura.messages.response;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.mpivipa.TagMpiVipaTemplateTransactionApproved;

import java.util.ArrayList;

/**
 * This class is fairly fat but the amount of data seems to vary strongly.
 * This class does not provide a shortcut!
 *
 * TODO might be nice to get some constants from the spec to make this easier and less error prone.
 * At the moment this is just brute force parsing but it should be done a lot cleaner and in a much more
 * lightwaight manner.
 */
public class MiuraResponseTransactionApproved extends MiuraResponse {

    private ArrayList<TlvObject> items = null;

    private MiuraResponseTransactionApproved( MiuraResponse copy ) {
        super(copy);
        validate();
        // validate has already matched the template at the root, so this lookup is expected to
        // succeed. The cast requires it to be constructed.
        items = ((ConstructedTlv) getTlv(TagMpiVipaTemplateTransactionApproved.TAG_BYTES)).getItems();
    }

    public static MiuraResponseTransactionApproved wrap(MiuraResponse copy) {
        return new MiuraResponseTransactionApproved(copy);
    }

	@Override
	protected final byte[][] getExpectedTags() {
		return new byte[][] { TagMpiVipaTemplateTransactionApproved.TAG_BYTES };
	}

	public final ArrayList<TlvObject> getItems() {
        return items;
    }
}
