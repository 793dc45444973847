/*
 * Finds the transaction-approved template in the reply and exposes its child TLVs through
 * getApprovedItems.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.accessories.miura.tlv.TransactionApprovedTemplateTlv;
import io.mpos.specs.bertlv.ConstructedTlv;

import java.util.ArrayList;

public class MiuraResponseTransactionApproved extends MiuraResponse {

	private ArrayList items = null;

	private MiuraResponseTransactionApproved(MiuraResponse miuraResponse) {
		super(miuraResponse);
		parseTlvs();
		// The cast requires the template to be a constructed TLV; otherwise it throws
		// ClassCastException.
		ConstructedTlv subTlv = (ConstructedTlv)findTlv(TransactionApprovedTemplateTlv.tag);
		items = subTlv.getItems();
	}

	public static MiuraResponseTransactionApproved wrap(MiuraResponse miuraResponse) {
		return new MiuraResponseTransactionApproved(miuraResponse);
	}

	@Override
	protected byte[][] getTagPaths() {
		return new byte[][] { TransactionApprovedTemplateTlv.tag };
	}

	/**
	 * Returns the list held by this object, the one taken from getItems.
	 */
	public ArrayList getApprovedItems() {
		return items;
	}

}
