/*
 * Finds the decision-required template in the reply and exposes its child TLVs through
 * getTrmItems.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.accessories.miura.tlv.DecisionRequiredTemplateTlv;
import io.mpos.specs.bertlv.ConstructedTlv;

import java.util.ArrayList;

public class MiuraResponseTransactionTRMStage extends MiuraResponse {

	private ArrayList items = null;

	private MiuraResponseTransactionTRMStage(MiuraResponse miuraResponse) {
		super(miuraResponse);
		parseTlvs();
		// The cast requires the template to be a constructed TLV; otherwise it throws
		// ClassCastException.
		ConstructedTlv subTlv = (ConstructedTlv) findTlv(DecisionRequiredTemplateTlv.tag);
		items = subTlv.getItems();
	}

	public static MiuraResponseTransactionTRMStage wrap(MiuraResponse miuraResponse) {
		return new MiuraResponseTransactionTRMStage(miuraResponse);
	}

	@Override
	protected byte[][] getTagPaths() {
		return new byte[][] { DecisionRequiredTemplateTlv.tag };
	}

	/**
	 * Returns the list held by this object, the one taken from getItems.
	 */
	public ArrayList getTrmItems() {
		return items;
	}

}
