/*
 * Decodes a two-byte card status value into flags. Byte 0 tells whether a card was inserted or
 * swiped, and byte 1 tells whether contactless, chip, magnetic stripe or manual entry data is
 * present.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.accessories.miura.tlv.CardStatusTlv;
import io.mpos.accessories.miura.tlv.ResponseTemplateE1Tlv;

public class MiuraResponseCardStatus extends MiuraResponse {

	private boolean cardInserted;
	private boolean cardSwiped;
	private boolean contactlessPresent;
	private boolean chipPresent;
	private boolean magneticStripePresent;
	private boolean manualEntry;

	private MiuraResponseCardStatus(MiuraResponse miuraResponse) {
		super(miuraResponse);
		parseTlvs();
		CardStatusTlv tlv = CardStatusTlv.fromTlv(findPrimitiveTlv(CardStatusTlv.TAG));
		// The value must hold at least two bytes, or indexing throws
		// ArrayIndexOutOfBoundsException. For example, {0x01, 0x06} gives cardInserted,
		// chipPresent and magneticStripePresent true and the other flags false.
		cardInserted = (tlv.getValue()[0] & 0x01) == 0x01;
		cardSwiped = (tlv.getValue()[0] & 0x02) == 0x02;

		contactlessPresent = (tlv.getValue()[1] & 0x01) == 0x01;
		chipPresent = (tlv.getValue()[1] & 0x02) == 0x02;
		magneticStripePresent = (tlv.getValue()[1] & 0x04) == 0x04;
		manualEntry = (tlv.getValue()[1] & 0x08) == 0x08;
	}

	public static MiuraResponseCardStatus wrap(MiuraResponse miuraResponse) {
		return new MiuraResponseCardStatus(miuraResponse);
	}

	@Override
	protected byte[][] getTagPaths() {
		return new byte[][] { ResponseTemplateE1Tlv.TAG, CardStatusTlv.TAG };
	}

}
