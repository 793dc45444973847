package io.mpos.specs.helper;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.bertlv.TlvObject;

import java.util.Arrays;

public final class TagHierarchyHelper {

    private TagHierarchyHelper() {
    }

    public static boolean doesMatch(byte[] tag, TlvObject tlv) {
        return tlv != null && tlv.hasThisTag(tag);
    }

    /**
     * Whether the object is the template and holds, at any depth, each of the other tags.
     *
     * @param template the template's tag
     * @param tags     the tags expected (an entry equal to the template's tag is skipped)
     * @param tlv      the object to check
     * @throws IllegalArgumentException if the object is missing
     */
    public static boolean templateHasAtLeast(byte[] template, byte[][] tags, TlvObject tlv) {
        if (tlv == null) {
            throw new IllegalArgumentException("The TLV object must not be null");
        }
        if (!doesMatch(template, tlv) || !(tlv instanceof ConstructedTlv)) {
            return false;
        }
        for (byte[] tag : tags) {
            if (!Arrays.equals(tag, template) && TLVHelper.findFirstItemInArray(tag, ((ConstructedTlv) tlv).getItems()) == null) {
                return false;
            }
        }
        return true;
    }
}
