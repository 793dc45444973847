/*
 * Interprets the reply to a numeric entry request. On SW code 0x10 it reads the numeric data TLV
 * as a string. On SW1 0x9F with SW2 'A' it marks the entry as cancelled, leaving numericValue
 * null. Any other status throws from wrap.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.accessories.miura.tlv.NumericDataTlv;
import io.mpos.accessories.miura.tlv.ResponseTemplateE1Tlv;
import lombok.SneakyThrows;

public class MiuraResponseGetNumeric extends MiuraResponse {

	private boolean cancelled = false;
	private String numericValue;

	@SneakyThrows
	private MiuraResponseGetNumeric(MiuraResponse miuraResponse) {
		super(miuraResponse);
		if (miuraResponse.getSWCode() != 0x10) {
			// Only this exact SW1/SW2 pair counts as a cancel. No TLVs are parsed on that path.
			if (miuraResponse.getSw1() == (byte) 0x9F && miuraResponse.getSw2() == (byte) 'A') {
				cancelled  = true;
			} else {
				throw new MiuraResponseException(this, "Unknown error");
			}
		} else {
			parseTlvs();
			NumericDataTlv numericDataTlv = NumericDataTlv.fromTlv(findPrimitiveTlv(NumericDataTlv.TAG));
			numericValue = numericDataTlv.getValueAsString();
		}
	}

	public static MiuraResponseGetNumeric wrap(MiuraResponse miuraResponse) {
		return new MiuraResponseGetNumeric(miuraResponse);
	}

	@Override
	protected byte[][] getTagPaths() {
		return new byte[][] { ResponseTemplateE1Tlv.TAG, NumericDataTlv.TAG };
	}

	public boolean getCancelled() {
		return cancelled;
	}

	public String getNumericValue() {
		return numericValue;
	}
}
