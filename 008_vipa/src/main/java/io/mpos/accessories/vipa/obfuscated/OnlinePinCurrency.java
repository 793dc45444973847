/*
 * Builds the one-byte TLV under tag 0x00DFA219 that selects one of the two CurrencyDisplay modes
 * for online PIN entry.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class OnlinePinCurrency extends MappedBinaryTlv {

	private static byte[] tag = ByteHelper.intToStrippedByteArray(0x00DFA219);
	
	private OnlinePinCurrency(byte[] value) {
		super(tag, value);
	}

	@Override
	public String getDescription() {
		return "Vipa Online PIN Currency Presentation";
	}
	
	public static OnlinePinCurrency fromDisplay(CurrencyDisplay display) {
		// The enum's byte is the entire value: 0x00 for code display and 0x01 for symbol display.
		// A null display throws NullPointerException on the field read.
		return new OnlinePinCurrency(new byte[]{display.code});
	}
	
	public enum CurrencyDisplay {
		
		CURRENCY_CODE_DISPLAY	((byte) 0x00),
		CURRENCY_SYMBOL_DISPLAY ((byte) 0x01);

		private byte code;

		private CurrencyDisplay(byte code) {
			this.code = code;
		}
		
	}

}
