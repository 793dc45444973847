package io.mpos.accessories.miura.messages.response;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.emv.TagApplicationIdentifier;
import io.mpos.specs.emv.TagApplicationLabelISOLatin1;
import io.mpos.specs.mpivipa.TagMpiVipaTemplateDecisionRequired;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

//
// this is not labeled as an unsolicited message
// this response has a custom parser because there is a list of aids and labels as a result. the list may look likee this:
//
// 6F 3D 84 0B A0 00 00 00 04 30 60 00 00 00 00 01 A5 2E
// 50 0B 4D 41 53 54 45 52 43 41 52 44 30 87 01 01 9F 12
// 07 4D 61 73 74 65 72 63 78 87 01 02 5F 2D 08 69 74 65 65 6C 65 6E 66 72 6F 30 1F 8A
// 02 9F37 04 9F 4E 0E     <---  two mpi/vipa tags, to be ignored
// 6F 0C 84  04 FF 00 00 00
// 50 04 53 55 50 45

public class MiuraResponseTransactionAIDSelection extends MiuraResponse {

    private final Map<byte[], String> aidLabels = new HashMap<byte[], String>();

    private MiuraResponseTransactionAIDSelection( MiuraResponse copy ) {
        super(copy);
        // validate runs inside the try so its exceptions take the same rethrow path as the parsing
        // below.
        try {
            validate();
            // AIDs and labels are collected separately across the whole tree, each in depth-first
            // order, and are paired by position.
            ArrayList<TlvObject> aidres = getAllTlvs(TagApplicationIdentifier.TAG_BYTES);
            ArrayList<TlvObject> labels = getAllTlvs(TagApplicationLabelISOLatin1.TAG_BYTES);

            // A count mismatch would misalign the pairing by position, so the whole response is
            // rejected.
            if ( aidres.size() != labels.size()) {
                throw new MiuraResponseException(this, "Number of AIDs ("+aidres.size()+") does not match the number of labels ("+labels.size()+")");
            }

            for ( int i = 0 ; i < aidres.size(); i++ ) {
                // Both casts assume primitive matches. A constructed match fails with
                // ClassCastException.
                TagApplicationIdentifier aidTag = TagApplicationIdentifier.wrap((PrimitiveTlv) aidres.get(i));
                TagApplicationLabelISOLatin1 labelTag = TagApplicationLabelISOLatin1.wrap((PrimitiveTlv) labels.get(i));

                // regardless of what the stated encoding might be, for this particular application we are
                // interested in presenting ascii and that is good enough.
                // TODO can these labels be in bytes or something else next to latin1 - if so we shall turn this into a TagAlphaExtended.
                aidLabels.put( aidTag.getValue(), labelTag.getValueAsString());
            }


        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static MiuraResponseTransactionAIDSelection wrap(MiuraResponse copy) {
        return new MiuraResponseTransactionAIDSelection(copy);
    }

    @Override
    protected final byte[][] getExpectedTags() {
        // The first tag is the parent template. The AID tag must also be found under it for
        // validation to pass.
        return new byte[][] { TagMpiVipaTemplateDecisionRequired.TAG_BYTES, TagApplicationIdentifier.TAG_BYTES};
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
