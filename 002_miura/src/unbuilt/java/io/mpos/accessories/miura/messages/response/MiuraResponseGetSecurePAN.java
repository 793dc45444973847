/*
 * Interprets the reply to a secure PAN request. On SW code 0x10 it reads three strings: the SRED
 * data, the SRED key serial number and the numeric data. Any other SW code throws, with a message
 * chosen by the code.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.accessories.miura.tlv.NumericDataTlv;
import io.mpos.accessories.miura.tlv.ResponseTemplateE1Tlv;
import io.mpos.accessories.miura.tlv.SredDataTlv;
import io.mpos.accessories.miura.tlv.SredKeySerialNumberTlv;
import lombok.SneakyThrows;

public class MiuraResponseGetSecurePAN extends MiuraResponse {

	private final String panPrefix;
	private final String panSuffix;
	private String securePan;

	@SneakyThrows
	private MiuraResponseGetSecurePAN(MiuraResponse miuraResponse) {
		super(miuraResponse);
		if (miuraResponse.getSWCode() != 0x10) {
			// 0xE0 and 0x41 get their own messages; every other SW code falls to "Unknown error".
			// Because these paths throw, the final fields are assigned only on the success path.
			switch (miuraResponse.getSWCode()) {
			case 0xE0:
				throw new MiuraResponseException(this, "SRED is not initialized");
			case 0x41:
				throw new MiuraResponseException(this, "The operation was aborted/cancelled by the user");
			default:
				throw new MiuraResponseException(this, "Unknown error");
			}
		} else {
			parseTlvs();
			SredDataTlv sredData = SredDataTlv.fromTlv(findPrimitiveTlv(SredDataTlv.tag));
			SredKeySerialNumberTlv sredKeySerialNumber = SredKeySerialNumberTlv.fromTlv(findPrimitiveTlv(SredKeySerialNumberTlv.tag));

			// panPrefix holds the SRED data TLV as text and panSuffix holds the key serial number
			// TLV as text, both taken from the response.
			panPrefix = sredData.getValueAsString();
			panSuffix = sredKeySerialNumber.getValueAsString();

			NumericDataTlv numericDataTlv = NumericDataTlv.fromTlv(findPrimitiveTlv(NumericDataTlv.TAG));
			securePan = numericDataTlv.getValueAsString();
		}
	}

	public static MiuraResponseGetSecurePAN wrap(MiuraResponse miuraResponse) {
		return new MiuraResponseGetSecurePAN(miuraResponse);
	}

	@Override
	protected byte[][] getTagPaths() {
		return new byte[][] { ResponseTemplateE1Tlv.TAG, SredDataTlv.tag, SredKeySerialNumberTlv.tag , NumericDataTlv.TAG};
	}

}
