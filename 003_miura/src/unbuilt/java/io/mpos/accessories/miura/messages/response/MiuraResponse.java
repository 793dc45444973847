/*
 * Turns an ISO block frame into an APDU response with status words, an unsolicited flag and an
 * optional parsed BER-TLV tree, and gives subclasses the tools to check and read that tree. A
 * parseMagic method builds the base object. A subclass wrap method then copies it through the
 * protected copy constructor, calls validate against its own shouldBeUnsolicited and
 * getExpectedTags overrides, and reads values with getTlv, getPrimitive and getAllTlvs. Lookup
 * failures are raised as the checked MiuraResponseException but rethrown through sneakyThrow, so
 * callers receive them without any throws clause.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.TagHierarchyHelper;
import io.mpos.specs.iso7816.ApduResponse;
import io.mpos.specs.iso7816.IsoBlockFrame;

import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.util.ArrayList;

/**
 * Extension of the ApduResponse
 */
public class MiuraResponse extends ApduResponse {

    /**
     * Root of the parsed TLV tree. It stays null when the response data was empty, or when the
     * lenient parser could not decode it. It is package-private so subclasses in this package can
     * test it directly.
     */
    TlvObject tlv = null;
    /**
     * Set from bit 0x40 of the block frame's PCB; validate requires it to agree with
     * shouldBeUnsolicited.
     */
    private boolean unsolicited = false;

    /**
     * Each subclass wrap goes through here. The copy shares the same TLV tree object rather than
     * parsing again, so status words, data and flag carry over unchanged.
     */
    protected MiuraResponse(MiuraResponse copy) {
        super(copy.getSw1(),copy.getSw2(),copy.getData());
        tlv = copy.tlv;
        unsolicited = copy.unsolicited;
    }

    private MiuraResponse(byte sw1, byte sw2, byte[] data) {
        super(sw1, sw2,data);
    }

    /**
     * Subclasses override this to return true when their response must arrive unsolicited; the
     * default requires a solicited response.
     */
    protected boolean shouldBeUnsolicited(){ return false; }

    //
    // most MiuraResponse are kind of TLV, for the ones which are not, this getExpectedTags can return null.
    //
    protected byte[][] getExpectedTags() {
        return null;
    }

    /**
     * validate dictates that only in certain cases the unsolicited flag is allowed to be set,
     * and checks the received TLV against the expected tags.
     */
    protected final void validate() {
        // All checks sit inside this try so that the checked MiuraResponseException can leave
        // through sneakyThrow without a throws clause.
        try {
            if (unsolicited && !shouldBeUnsolicited()) {
                throw new MiuraResponseException(this, "The response is unsolicited but shouldn't be");
            }
            if (!unsolicited && shouldBeUnsolicited()) {
                throw new MiuraResponseException(this, "The response is not unsolicited but should be");
            }

            // if no tags specified, hence no tlv structure expected, this might be the case if only magic bytes are returned!
            byte[][] expectedTags = getExpectedTags();
            if ( expectedTags == null ) {
                return;
            }

            // check hierarchy
            if ( expectedTags.length == 1) {
                if (!TagHierarchyHelper.doesMatch(expectedTags[0] , tlv)){
                    throw new MiuraResponseException(this, "Could not match expected tag bytes ("+ByteHelper.toHexString(expectedTags[0])+") with received tag: " + ByteHelper.toHexString(tlv.getTagBytes()));
                }
            } else if ( expectedTags.length > 1) {
                byte[] parentTag = expectedTags[0];
                try {
                    if (!TagHierarchyHelper.templateHasAtLeast(parentTag, expectedTags, tlv)) {
                        throw new MiuraResponseException(this, "Could not match hierarchy for template!");
                    }
                } catch ( IllegalArgumentException iae){
                    // A helper's IllegalArgumentException is raised again as a
                    // MiuraResponseException carrying this response, so callers see a single
                    // failure type.
                    throw new MiuraResponseException(this, iae.getLocalizedMessage());
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Searches the whole tree from the root and throws instead of returning null, so callers can
     * use the result directly.
     */
    final TlvObject getTlv( byte[] tagBytes) {
        try {
            TlvObject result = findTlv(tagBytes, tlv);

            if (result == null) {
                throw new MiuraResponseException(this, "Could not find the expected tag " + ByteHelper.toHexString(tagBytes));
            } else {
                return result;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    protected final PrimitiveTlv getPrimitive(byte[] tagBytes) {
        return getPrimitive(tlv, tagBytes);
    }

    /**
     * Takes an explicit subtree so callers can search inside one template, as the reset response
     * does for each software information block. A missing tag and a constructed match produce
     * different messages.
     */
    final PrimitiveTlv getPrimitive(TlvObject tlv, byte[] tagBytes) {
        try {
            TlvObject result = findTlv(tagBytes, tlv);

            if (result == null) {
                throw new MiuraResponseException(this, "Could not find the expected tag=" + ByteHelper.toHexString(tagBytes));
            }

            if (result instanceof PrimitiveTlv) {
                return (PrimitiveTlv)result;
            } else {
                throw new MiuraResponseException(this, "The tag if found was not primitive=" + ByteHelper.toHexString(tagBytes));
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Depth-first pre-order search: the parent is tested before its children, and children are
     * tested in list order, so the first match in document order wins. For example, a tag present
     * both at the root and nested below it returns the root.
     */
    private TlvObject findTlv(byte[] tagBytes, TlvObject tlvParent) {
        try {
            if ( tlvParent == null) {
                throw new MiuraResponseException(this, "The TLV object must not be null");
            }

            if ( tagBytes == null) {
                throw new MiuraResponseException(this, "The tagBytes array must not be null");
            }

            if ( TagHierarchyHelper.doesMatch(tagBytes, tlvParent)) {
                return tlvParent;
            }

            // Only constructed TLVs have items; a primitive that does not match ends this branch
            // with null.
            if (tlvParent instanceof ConstructedTlv) {
                for(TlvObject tlv: ((ConstructedTlv) tlvParent).getItems()) {

                    TlvObject result = findTlv(tagBytes, tlv);
                    if ( result != null ) {
                        return result;
                    }
                }
            }
            return null;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns matches in the same pre-order as findTlv, and an empty list rather than an exception
     * when nothing matches.
     */
    final ArrayList<TlvObject> getAllTlvs( byte[] tagBytes) {
        ArrayList<TlvObject> results = new ArrayList<TlvObject>();
        collectTlvs(tagBytes, tlv, results);
        return results;
    }

    /**
     * Unlike findTlv, this keeps descending below a match, so nested occurrences of the same tag
     * are all collected.
     */
    private void collectTlvs(byte[] tagBytes, TlvObject tlvParent, ArrayList<TlvObject> results) {
        if ( TagHierarchyHelper.doesMatch(tagBytes, tlvParent)) {
            results.add(tlvParent);
        }
        if ( tlvParent instanceof ConstructedTlv) {
            for(TlvObject tlv: ((ConstructedTlv) tlvParent).getItems()) {
                collectTlvs(tagBytes, tlv, results);
            }
        }
    }

    public final TlvObject getTlv() {
        return tlv;
    }

    public final boolean isUnsolicited() {
        return unsolicited;
    }

    /**
     * Strict parse: any TLV decoding exception propagates to the caller.
     */
    public static MiuraResponse parseMagic(IsoBlockFrame isoBlockFrame) {
        ApduResponse m = ApduResponse.deserialize(isoBlockFrame.getInf());
        MiuraResponse response = new MiuraResponse(m.getSw1(), m.getSw2(),m.getData());
        // Only that one bit counts: PCB 0x40 or 0x41 gives true, and 0x00 or 0x01 gives false.
        response.unsolicited = (isoBlockFrame.getPcb() & 0x40 ) == 0x40 ? true :false;

        // Responses with no data keep tlv null, so subclasses that read TLVs must check for it, as
        // the stream binary and clock responses do.
        if ( response.getData() != null && response.getData().length != 0){
            response.tlv = TlvObject.deserialize(response.getData());
        }
        return response;
    }

    /**
     * Same as parseMagic, except that a malformed TLV body is dropped: the response keeps its
     * status words, data and flag, with tlv left null.
     */
    public static MiuraResponse parseMagicIgnoreParseErrors(IsoBlockFrame isoBlockFrame) {
        ApduResponse m = ApduResponse.deserialize(isoBlockFrame.getInf());

        MiuraResponse response = new MiuraResponse(m.getSw1(), m.getSw2(),m.getData());
        response.unsolicited = (isoBlockFrame.getPcb() & 0x40 ) == 0x40 ? true :false;

        try {
            if ( response.getData() != null && response.getData().length != 0){
                response.tlv = TlvObject.deserialize(response.getData());
            }
        } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException | IllegalStateException | BufferUnderflowException | BufferOverflowException e) {
            // ignore errors in parsing
        }

        return response;
    }

    public final boolean isSwCode16(){
        // True when getSWCode returns 0x0010.
        if ( getSWCode() == (short) 0x10){
            return true;
        }
        return false;
    }

    public final boolean isSw9F0F(){
        // True only for status word 9F 0F, compared byte by byte on sw1 and then sw2.
        if ( getSw1() == (byte)0x9F){
            if ( getSw2() == (byte)0x0F){
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("MiuraResponse{");
        sb.append("statusWord=").append(ByteHelper.toHexString(new byte[] { getSw1(), getSw2()}));
        sb.append(", isUnsolicited=").append(unsolicited);
        sb.append(", tlv=").append(tlv);
        sb.append('}');
        return sb.toString();
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets the compiler infer T as RuntimeException at each call site, so a
        // checked exception is thrown without being declared. The return type only lets callers
        // write throw sneakyThrow(...) as a statement.
        throw (T) thrown;
    }
}
