/*
 * Typed view of a response whose root is the transaction-declined template; the constructor
 * validates the root tag and keeps the template's child items.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.mpivipa.TagMpiVipaTemplateTransactionDeclined;

import java.util.ArrayList;

public class MiuraResponseTransactionDeclined extends MiuraResponse {

    private ArrayList items = null;

    private MiuraResponseTransactionDeclined(MiuraResponse from) {
        super(from);
        validate();
        // validate has already matched the root, so findTlv returns the root itself, which is then
        // cast to ConstructedTlv to read its children.
        items = ((ConstructedTlv) findTlv(TagMpiVipaTemplateTransactionDeclined.TAG_BYTES)).getItems();
    }

    public static MiuraResponseTransactionDeclined wrap(MiuraResponse from) {
        return new MiuraResponseTransactionDeclined(from);
    }

    @Override
    protected final byte[][] expectedTags() {
        return new byte[][]{
                TagMpiVipaTemplateTransactionDeclined.TAG_BYTES
        };
    }

    public final ArrayList getItems() {
        return items;
    }
}
