/*
 * Pairs each application identifier in the reply with the label at the same position and stores
 * the result as AID value to label string. If the two lists differ in length, it throws.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.accessories.miura.tlv.DecisionRequiredTemplateTlv;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.emv.TagApplicationIdentifier;
import io.mpos.specs.emv.TagApplicationLabel;
import lombok.SneakyThrows;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MiuraResponseTransactionAIDSelection extends MiuraResponse {

	private final Map aidLabels = new HashMap();

	@SneakyThrows
	private MiuraResponseTransactionAIDSelection(MiuraResponse miuraResponse) {
		super(miuraResponse);
		parseTlvs();

		ArrayList aids = findTlvList(TagApplicationIdentifier.TAG_BYTES);
		ArrayList labels = findTlvList(TagApplicationLabel.TAG_BYTES);

		// Pairing is purely by index, so the counts must match. For example, 2 AIDs and 1 label
		// throws instead of building a partial map.
		if (aids.size() != labels.size()) {
			throw new MiuraResponseException(this,
					"Number of AIDs (" + aids.size() + ") does not match the number of labels ("+labels.size()+")");
		}

		for (int i = 0; i < aids.size(); i++) {
			final TagApplicationIdentifier tagAid =
					TagApplicationIdentifier.wrap((PrimitiveTlv) aids.get(i));
			final TagApplicationLabel tagLabel =
					TagApplicationLabel.wrap((PrimitiveTlv) labels.get(i));
			// If two AIDs compare equal as keys, the later label replaces the earlier one.
			aidLabels.put(tagAid.getValue(), tagLabel.getValueAsString());
		}
	}

	public static MiuraResponseTransactionAIDSelection wrap(MiuraResponse miuraResponse) {
		return new MiuraResponseTransactionAIDSelection(miuraResponse);
	}

	@Override
	protected byte[][] getTagPaths() {
		return new byte[][] {
				DecisionRequiredTemplateTlv.tag,
				TagApplicationIdentifier.TAG_BYTES
		};
	}

}
