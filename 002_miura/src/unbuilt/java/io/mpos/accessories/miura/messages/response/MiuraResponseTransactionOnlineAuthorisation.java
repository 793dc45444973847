/*
 * Finds the online-authorisation-required template in the reply and exposes its child TLVs through
 * getAuthorisationItems for the online request.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.accessories.miura.tlv.OnlineAuthorisationRequiredTemplateTlv;
import io.mpos.specs.bertlv.ConstructedTlv;

import java.util.ArrayList;

public class MiuraResponseTransactionOnlineAuthorisation extends MiuraResponse {

	private ArrayList items = null;

	private MiuraResponseTransactionOnlineAuthorisation(MiuraResponse miuraResponse) {
		super(miuraResponse);
		parseTlvs();
		// The cast requires the template to be a constructed TLV; otherwise it throws
		// ClassCastException.
		ConstructedTlv tlv = (ConstructedTlv) findTlv(OnlineAuthorisationRequiredTemplateTlv.tag);
		items = tlv.getItems();
	}

	public static MiuraResponseTransactionOnlineAuthorisation wrap(MiuraResponse miuraResponse) {
		return new MiuraResponseTransactionOnlineAuthorisation(miuraResponse);
	}

	@Override
	protected byte[][] getTagPaths() {
		return new byte[][] { OnlineAuthorisationRequiredTemplateTlv.tag };
	}

	/**
	 * Returns the list held by this object, the one taken from getItems.
	 */
	public ArrayList getAuthorisationItems() {
		return items;
	}
}
