/*
 * Wraps a declined transaction response. validate requires the root TLV to match the declined
 * template, and the constructor keeps that template's child items for callers.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.mpivipa.TagMpiVipaTemplateTransactionDeclined;

import java.util.ArrayList;

public class MiuraResponseTransactionDeclined extends MiuraResponse {

    private ArrayList<TlvObject> items = null;

    private MiuraResponseTransactionDeclined( MiuraResponse copy) {
        super(copy);
        validate();
        // getTlv finds the template at the root, and the cast expects it to be constructed.
        items = ((ConstructedTlv) getTlv(TagMpiVipaTemplateTransactionDeclined.TAG_BYTES)).getItems();
    }

    public static MiuraResponseTransactionDeclined wrap(MiuraResponse copy) {
        return new MiuraResponseTransactionDeclined(copy);
    }

    @Override
    protected final byte[][] getExpectedTags(){
        return new byte[][] { TagMpiVipaTemplateTransactionDeclined.TAG_BYTES };
    }

    public final ArrayList<TlvObject> getItems() {
        return items;
    }

}
