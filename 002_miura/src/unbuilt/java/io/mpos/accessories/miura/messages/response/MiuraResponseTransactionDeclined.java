/*
 * Finds the transaction-declined template in the reply and exposes its child TLVs through
 * getDeclinedItems.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.accessories.miura.tlv.TransactionDeclinedTemplateTlv;
import io.mpos.specs.bertlv.ConstructedTlv;

import java.util.ArrayList;

public class MiuraResponseTransactionDeclined extends MiuraResponse {

	private ArrayList items = null;

	private MiuraResponseTransactionDeclined(MiuraResponse miuraResponse) {
		super(miuraResponse);
		parseTlvs();
		// The cast requires the template to be a constructed TLV; otherwise it throws
		// ClassCastException.
		ConstructedTlv subTlv = (ConstructedTlv) findTlv(TransactionDeclinedTemplateTlv.tag);
		items = subTlv.getItems();
	}

	public static MiuraResponseTransactionDeclined wrap(MiuraResponse miuraResponse) {
		return new MiuraResponseTransactionDeclined(miuraResponse);
	}

	@Override
	protected byte[][] getTagPaths() {
		return new byte[][] { TransactionDeclinedTemplateTlv.tag };
	}

	/**
	 * Returns the list held by this object, the one taken from getItems.
	 */
	public ArrayList getDeclinedItems() {
		return items;
	}

}
