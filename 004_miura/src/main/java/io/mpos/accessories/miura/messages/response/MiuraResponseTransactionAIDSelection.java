/*
 * Typed view of a response whose root is the decision-required template holding application
 * identifiers. The constructor validates the response, collects every AID and every application
 * label in tree order, and pairs them by position into a map.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.emv.TagApplicationIdentifier;
import io.mpos.specs.emv.TagApplicationLabel;
import io.mpos.specs.mpivipa.TagMpiVipaTemplateDecisionRequired;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MiuraResponseTransactionAIDSelection extends MiuraResponse {

    /**
     * Raw map from AID value to label string, filled only in the constructor.
     */
    private final Map aidLabels = new HashMap();

    private MiuraResponseTransactionAIDSelection(MiuraResponse from) {
        super(from);
        try {
            validate();
            // Pairs the AIDs and labels by their position in the pre-order search, so the i-th AID
            // gets the i-th label. With two AIDs and one label the constructor throws, naming the
            // counts 2 and 1.
            ArrayList allAids = findAllTlvs(TagApplicationIdentifier.TAG_BYTES);
            ArrayList allLabels = findAllTlvs(TagApplicationLabel.TAG_BYTES);
            if (allAids.size() != allLabels.size()) {
                throw new MiuraResponseException(this, "Number of AIDs (" + allAids.size() + ") does not match the number of labels (" + allLabels.size() + ")");
            }
            for (int i = 0; i < allAids.size(); i++) {
                // Each match is cast to PrimitiveTlv, so a constructed TLV carrying either tag
                // would fail with ClassCastException.
                TagApplicationIdentifier aid = TagApplicationIdentifier.wrap((PrimitiveTlv) allAids.get(i));
                TagApplicationLabel label = TagApplicationLabel.wrap((PrimitiveTlv) allLabels.get(i));
                aidLabels.put(aid.getValue(), label.getValueAsString());
            }
        } catch (MiuraResponseException e) {
            throw sneakyThrow(e);
        }
    }

    public static MiuraResponseTransactionAIDSelection wrap(MiuraResponse from) {
        return new MiuraResponseTransactionAIDSelection(from);
    }

    @Override
    protected final byte[][] expectedTags() {
        // Listing the template and the AID makes validate require the root template to contain at
        // least one AID.
        return new byte[][]{
                TagMpiVipaTemplateDecisionRequired.TAG_BYTES,
                TagApplicationIdentifier.TAG_BYTES,
        };
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
