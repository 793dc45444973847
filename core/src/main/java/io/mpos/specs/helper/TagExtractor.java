package io.mpos.specs.helper;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.bertlv.TlvObject;

import java.util.Collections;

/**
 * Finds objects of a tag in a BER-TLV object: the object itself, or the first one nested in it, depth first.
 */
public final class TagExtractor {

    private TagExtractor() {
    }

    /**
     * @return the first primitive object of the tag, or null (also for a null object)
     */
    public static PrimitiveTlv extractFirstPrimitive(byte[] tag, TlvObject tlv) {
        TlvObject found = extractFirst(tag, tlv);
        return found instanceof PrimitiveTlv ? (PrimitiveTlv) found : null;
    }

    /**
     * @return the first constructed object of the tag, or null (also for a null object)
     */
    public static ConstructedTlv extractFirstTemplate(byte[] tag, TlvObject tlv) {
        TlvObject found = extractFirst(tag, tlv);
        return found instanceof ConstructedTlv ? (ConstructedTlv) found : null;
    }

    public static ConstructedTlv extractFirstTemplate(int tag, TlvObject tlv) {
        return extractFirstTemplate(ByteHelper.intToStrippedByteArray(tag), tlv);
    }

    public static boolean containsPrimitive(byte[] tag, TlvObject tlv) {
        return extractFirstPrimitive(tag, tlv) != null;
    }

    private static TlvObject extractFirst(byte[] tag, TlvObject tlv) {
        return tlv == null ? null : TLVHelper.findFirstItemInArray(tag, Collections.singletonList(tlv));
    }
}
