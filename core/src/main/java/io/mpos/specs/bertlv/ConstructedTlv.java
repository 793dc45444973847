package io.mpos.specs.bertlv;

import io.mpos.specs.helper.ByteHelper;

import java.util.ArrayList;
import java.util.List;

public class ConstructedTlv extends TlvObject {

    private final ArrayList<TlvObject> items = new ArrayList<>();

    /**
     * A tagless list of items, as several top-level objects of one message.
     */
    public ConstructedTlv() {
        super(null);
    }

    public ConstructedTlv(byte[] tagBytes, TlvObject... items) {
        super(tagBytes);
        addItems(items);
    }

    /**
     * The live list: adding to it changes the serialized value.
     */
    public ArrayList<TlvObject> getItems() {
        return items;
    }

    public void addItem(TlvObject item) {
        items.add(item);
    }

    /**
     * Unlike the varargs overload, this keeps null entries.
     */
    public void addItems(List<? extends TlvObject> newItems) {
        items.addAll(newItems);
    }

    /**
     * Adds the items given, leaving out those that are null (optional items not set).
     */
    public void addItems(TlvObject... newItems) {
        for (TlvObject item : newItems) {
            if (item != null) {
                items.add(item);
            }
        }
    }

    /**
     * All the objects within, at any depth: each item, then the items nested in it.
     */
    public List<TlvObject> getFlatCopyOfItems() {
        // A new list on each call, depth first: E1{E2{9F02}, 5A} gives E2, 9F02, 5A.
        List<TlvObject> flat = new ArrayList<>();
        for (TlvObject item : items) {
            flat.add(item);
            if (item instanceof ConstructedTlv) {
                flat.addAll(((ConstructedTlv) item).getFlatCopyOfItems());
            }
        }
        return flat;
    }

    @Override
    public byte[] getValueBytes() {
        // The value is the direct items serialized in the order they were added.
        return TLVHelper.serializeFlatTlvObjects(items.toArray(new TlvObject[0]));
    }

    @Override
    public String toString() {
        return ByteHelper.toHexShortString(tagBytes) + items;
    }
}
