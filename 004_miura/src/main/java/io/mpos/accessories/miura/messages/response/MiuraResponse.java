/*
 * Wraps an APDU response taken from the INF field of an ISO block frame, together with an
 * unsolicited flag read from the frame's PCB and the BER-TLV tree parsed from the response data.
 * The static parse methods build the base object. Each typed subclass copies it through the
 * protected copy constructor, calls validate to check the unsolicited flag and the tags its
 * expectedTags override demands, and then reads values through the find methods. Validation and
 * lookup failures reach callers as MiuraResponseException.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.TagHierarchyHelper;
import io.mpos.specs.iso7816.ApduResponse;
import io.mpos.specs.iso7816.IsoBlockFrame;

import java.util.ArrayList;
import java.util.Iterator;

public class MiuraResponse extends ApduResponse {

    /**
     * Stays null when the response data is empty, or when the lenient parser swallowed a TLV parse
     * error; findTlv and findPrimitiveTlv then throw the "must not be null" exception.
     */
    TlvObject tlv = null;
    private boolean unsolicited;

    /**
     * Used by the subclasses' wrap methods: the copy reuses the source's status word, data, TLV
     * tree reference and unsolicited flag without parsing the data again.
     */
    protected MiuraResponse(MiuraResponse from) {
        super(from.getSw1(), from.getSw2(), from.getData());
        tlv = from.tlv;
        unsolicited = from.unsolicited;

    }

    private MiuraResponse(byte sw1, byte sw2, byte[] data) {
        super(sw1, sw2, data);
    }

    // Overrideable if the response is expected to be unsolicited
    protected boolean expectsUnsolicited() {
        return false;
    }

    protected byte[][] expectedTags() { // Overrideable if specific tags are expected; null skips the tag check
        return null;
    }

    /**
     * Checks the unsolicited flag first, in both directions, and only then the tags. A null tag
     * array or an empty one skips the tag check.
     */
    protected final void validate() {
        try {
            if (unsolicited && !expectsUnsolicited()) {
                throw new MiuraResponseException(this, "The response is unsolicited but shouldn't be");
            }
            if (!unsolicited && expectsUnsolicited()) {
                throw new MiuraResponseException(this, "The response is not unsolicited but should be");
            }

            byte[][] expectedTags = expectedTags();
            if (expectedTags == null) {
                return;
            }
            // With one expected tag, the root TLV itself must match it; nested occurrences do not
            // count.
            if (expectedTags.length == 1) {
                if (!TagHierarchyHelper.doesMatch(expectedTags[0], tlv)) {
                    throw new MiuraResponseException(this, "Could not match expected tag bytes (" + ByteHelper.toHexString(expectedTags[0]) + ") with received tag: " + ByteHelper.toHexString(tlv.getTagBytes()));
                }
            } else if (expectedTags.length > 1) {
                // With several tags, the first is passed as the template tag and the whole array,
                // the template included, as the tags the template must contain; an
                // IllegalArgumentException from the helper is reported as a
                // MiuraResponseException.
                try {
                    if (!TagHierarchyHelper.templateHasAtLeast(expectedTags[0], expectedTags, tlv)) {
                        throw new MiuraResponseException(this, "Could not match hierarchy for template!");
                    }
                } catch (IllegalArgumentException e) {
                    throw new MiuraResponseException(this, e.getLocalizedMessage());
                }
            }
        } catch (MiuraResponseException e) {
            // The MiuraResponseException reaches the caller unchanged.
            throw sneakyThrow(e);
        }
    }

    /**
     * Searches the whole tree from the root and throws instead of returning null, so callers can
     * cast the result directly.
     */
    final TlvObject findTlv(byte[] tagBytes) {
        try {
            TlvObject found;
            if ((found = findTlvIn(tagBytes, tlv)) == null) {
                throw new MiuraResponseException(this, "Could not find the expected tag " + ByteHelper.toHexString(tagBytes));
            }
            return found;
        } catch (MiuraResponseException e) {
            throw sneakyThrow(e);
        }
    }

    protected final PrimitiveTlv findPrimitiveTlv(byte[] tagBytes) {
        return findPrimitiveTlvIn(tlv, tagBytes);
    }

    /**
     * Searches below the given parent, the parent included; a match that is constructed rather
     * than primitive is an error, not a miss.
     */
    final PrimitiveTlv findPrimitiveTlvIn(final TlvObject parent, final byte[] tag) {
        try {
            TlvObject obj;
            if ((obj = findTlvIn(tag, parent)) == null) {
                throw new MiuraResponseException(this, "Could not find the expected tag=" + ByteHelper.toHexString(tag));
            }
            if (obj instanceof PrimitiveTlv) {
                return (PrimitiveTlv) obj;
            }
            throw new MiuraResponseException(this, "The tag if found was not primitive=" + ByteHelper.toHexString(tag));
        } catch (MiuraResponseException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Pre-order depth-first search: the node is tested before its children and children in list
     * order, so the first match wins and a matching parent hides matching descendants. Returns
     * null when nothing matches.
     */
    private TlvObject findTlvIn(byte[] tagBytes, TlvObject tlvObject) {
        try {
            if (tlvObject == null) {
                throw new MiuraResponseException(this, "The TLV object must not be null");
            }
            if (tagBytes == null) {
                throw new MiuraResponseException(this, "The tagBytes array must not be null");
            }
            if (TagHierarchyHelper.doesMatch(tagBytes, tlvObject)) {
                return tlvObject;
            }
            if (tlvObject instanceof ConstructedTlv) {
                ArrayList items = ((ConstructedTlv) tlvObject).getItems();
                for (Iterator i = items.iterator(); i.hasNext(); ) {
                    TlvObject foundTlv = findTlvIn(tagBytes, (TlvObject) i.next());
                    if (foundTlv != null) {
                        return foundTlv;
                    }
                }
            }
            return null;
        } catch (MiuraResponseException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Unlike findTlv, collects every match in pre-order, including matches nested inside a
     * matching constructed node; returns an empty list when there are none.
     */
    final ArrayList<TlvObject> findAllTlvs(byte[] tagBytes) {
        ArrayList<TlvObject> result = new ArrayList<>();
        collectTlvs(tagBytes, tlv, result);
        return result;
    }

    private void collectTlvs(byte[] tagBytes, TlvObject tlvObject, ArrayList<TlvObject> result) {
        if (TagHierarchyHelper.doesMatch(tagBytes, tlvObject)) {
            result.add(tlvObject);
        }
        if (tlvObject instanceof ConstructedTlv) {
            ArrayList items = ((ConstructedTlv) tlvObject).getItems();
            for (Iterator i = items.iterator(); i.hasNext(); ) {
                collectTlvs(tagBytes, (TlvObject) i.next(), result);
            }
        }
    }

    /**
     * Parse errors from the APDU or from the TLV data propagate to the caller; TLV parsing runs
     * only when the data is non-empty.
     */
    public static MiuraResponse parseMagic(IsoBlockFrame frame) {
        byte[] inf = frame.getInf();

        ApduResponse response = ApduResponse.deserialize(inf);
        MiuraResponse miuraResponse = new MiuraResponse(response.getSw1(), response.getSw2(), response.getData());
        // Bit 0x40 of the PCB marks an unsolicited frame: a PCB of 0x40 or 0x41 gives true, 0x00
        // or 0x01 gives false.
        miuraResponse.unsolicited = (frame.getPcb() & 0x40) == 0x40;
        if (miuraResponse.getData() != null && miuraResponse.getData().length > 0) {
            miuraResponse.tlv = TlvObject.deserialize(miuraResponse.getData());
        }
        return miuraResponse;
    }

    /**
     * Same as parseMagic, except that IllegalArgumentException, ArrayIndexOutOfBoundsException and
     * IllegalStateException from TLV parsing are swallowed, leaving tlv null while the status word
     * and unsolicited flag are kept. Errors from APDU deserialization are not caught.
     */
    public static MiuraResponse parseMagicIgnoreParseErrors(IsoBlockFrame frame) {
        byte[] inf = frame.getInf();

        ApduResponse response = ApduResponse.deserialize(inf);
        MiuraResponse miuraResponse = new MiuraResponse(response.getSw1(), response.getSw2(), response.getData());
        miuraResponse.unsolicited = (frame.getPcb() & 0x40) == 0x40;
        try {
            if (miuraResponse.getData() != null && miuraResponse.getData().length > 0) {
                miuraResponse.tlv = TlvObject.deserialize(miuraResponse.getData());
            }
        } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException | IllegalStateException e) {
            // Ignore these and continue
        }
        return miuraResponse;
    }

    public final TlvObject getTlv() {
        return tlv;
    }

    public final boolean isUnsolicited() {
        return unsolicited;
    }

    @Override
    public String toString() {
        // The status word is printed as the hex of SW1 followed by SW2.
        return "MiuraResponse{" +
                "statusWord=" + ByteHelper.toHexString(new byte[]{getSw1(), getSw2()}) +
                ", isUnsolicited=" + unsolicited +
                ", tlv=" + tlv +
                '}';
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Never returns normally; the RuntimeException return type lets callers write "throw
        // sneakyThrow(e)", so the compiler treats that branch as ending.
        throw (T) thrown;
    }

}
