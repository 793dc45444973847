/*
 * Static helpers over lists and arrays of TLV objects: depth-first tag search, removing
 * private-class tags, and turning flat byte runs into objects and back. Most array overloads wrap
 * the array with Arrays.asList and defer to the list version, so their logic lives in one place.
 */
package io.mpos.specs.bertlv;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class TLVHelper {

    private TLVHelper() {
    }

    /**
     * The first object with the tag, searched depth first through the items and the items nested in them.
     */
    public static TlvObject findFirstItemInArray(byte[] tag, List<? extends TlvObject> items) {
        if (items == null) {
            return null;
        }
        // Checks each item before descending into it when it is constructed. So an outer match
        // wins over a nested one with the same tag, and an earlier sibling's subtree is searched
        // before later siblings.
        for (TlvObject item : items) {
            if (item.hasThisTag(tag)) {
                return item;
            }
            if (item instanceof ConstructedTlv) {
                TlvObject found = findFirstItemInArray(tag, ((ConstructedTlv) item).getItems());
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static TlvObject findFirstItemInArray(byte[] tag, TlvObject[] items) {
        return items == null ? null : findFirstItemInArray(tag, Arrays.asList(items));
    }

    public static PrimitiveTlv findFirstPrimitiveItemInArray(byte[] tag, List<? extends TlvObject> items) {
        TlvObject found = findFirstItemInArray(tag, items);
        // If the first match is constructed, the result is null rather than a later primitive with
        // the same tag.
        return found instanceof PrimitiveTlv ? (PrimitiveTlv) found : null;
    }

    public static PrimitiveTlv findFirstPrimitiveItemInArray(byte[] tag, TlvObject[] items) {
        return items == null ? null : findFirstPrimitiveItemInArray(tag, Arrays.asList(items));
    }

    public static boolean isTlvNotNullAndContainsValue(PrimitiveTlv tlv) {
        // False for null, and for an empty value such as one built from a null array.
        return tlv != null && tlv.getValue() != null && tlv.getValue().length > 0;
    }

    /**
     * The items without those whose tag is of the class (3 = private, as the reader's own tags).
     */
    public static TlvObject[] stripAllTagsWithClass(List<? extends TlvObject> items, byte tagClass) {
        List<TlvObject> result = new ArrayList<>();
        // Unlike the finders, this does not check for a null list, so a null list throws.
        for (TlvObject item : items) {
            if (item.getTagClass() != tagClass) {
                result.add(item);
            }
        }
        return result.toArray(new TlvObject[0]);
    }

    public static TlvObject[] stripAllTagsWithClass(TlvObject[] items, byte tagClass) {
        return stripAllTagsWithClass(Arrays.asList(items), tagClass);
    }

    public static TlvObject[] stripAllPrivateTags(List<? extends TlvObject> items) {
        // Class 3 means the top two bits of the first tag byte are set (first bytes C0 to FF). For
        // example, DF01 is stripped, while 9F02 (class 2) stays.
        return stripAllTagsWithClass(items, (byte) 0x03);
    }

    public static TlvObject[] stripAllPrivateTags(TlvObject[] items) {
        return stripAllTagsWithClass(items, (byte) 0x03);
    }

    /**
     * The objects that stand one after another in the data.
     */
    public static TlvObject[] deserializeFlatTlvObjects(byte[] data) {
        // Parses until the data ends; a value running past the end throws
        // IllegalArgumentException.
        return TlvObject.deserializeList(data).toArray(new TlvObject[0]);
    }

    /**
     * The items without the private tags (class 3), except those of the tags given, which stay.
     */
    public static TlvObject[] stripPrivateTagsAndRetainProvided(TlvObject[] items, List<byte[]> retainedTags) {
        List<TlvObject> result = new ArrayList<>();
        for (TlvObject item : items) {
            boolean retained = false;
            // An item is kept if any retained tag matches, even when it is private. With no
            // retained tags this behaves like stripAllPrivateTags.
            for (byte[] tag : retainedTags) {
                retained |= item.hasThisTag(tag);
            }
            if (retained || item.getTagClass() != 3) {
                result.add(item);
            }
        }
        return result.toArray(new TlvObject[0]);
    }

    public static byte[] serializeFlatTlvObjects(TlvObject[] items) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (TlvObject item : items) {
            // Each item writes its own tag, length and value, so the output is the encodings back
            // to back and can be read again by deserializeFlatTlvObjects.
            out.writeBytes(item.serialize());
        }
        return out.toByteArray();
    }

    public static String prettyPrint(TlvObject[] items) {
        // Relies on each object's toString, which for a primitive is its tag and value in hex
        // joined by "=".
        return Arrays.toString(items);
    }

    /**
     * The TLV objects that the bytes hold, one after the other.
     */
    public static List<TlvObject> deserializeTlvObjects(byte[] data) {
        return TlvObject.deserializeList(data);
    }
}
