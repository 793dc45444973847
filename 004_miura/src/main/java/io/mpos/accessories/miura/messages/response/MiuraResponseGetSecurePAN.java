/*
 * Checks a secure PAN response. A non-success code throws MiuraResponseException with a message
 * chosen from the code. On success, validate runs and the SRED data, key serial number and numeric
 * data tags are looked up in turn, so a missing one fails construction.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.accessories.miura.tlv.NumericDataTlv;
import io.mpos.accessories.miura.tlv.ResponseTemplateE1Tlv;
import io.mpos.accessories.miura.tlv.SredData;
import io.mpos.accessories.miura.tlv.SredKeySerialNumber;

public class MiuraResponseGetSecurePAN extends MiuraResponse {
	
	private MiuraResponseGetSecurePAN(MiuraResponse response) {
		super(response);
		if (response.getSWCode() != 0x10) {
			// Unlike the numeric response, a user abort (0x41) throws here instead of setting a
			// flag. Any code other than 0x41 and 0xe0 is reported as unknown.
			switch (response.getSWCode()) {
				case 0x41:
					throw new MiuraResponseException(this, "The operation was aborted/cancelled by the user");
				case 0xe0:
					throw new MiuraResponseException(this, "SRED is not initialized");
				default:
					throw new MiuraResponseException(this, "Unknown error");
			}
		}
		validate();
		SredData sredData = SredData.fromPrimitive(findPrimitiveTlv(SredData.tagBytes));
		SredKeySerialNumber snData = SredKeySerialNumber.fromPrimitive(findPrimitiveTlv(SredKeySerialNumber.tagBytes));

		sredData.getValueAsString();
		snData.getValueAsString();
		NumericDataTlv numericData = NumericDataTlv.fromTlv(findPrimitiveTlv(NumericDataTlv.TAG));
		numericData.getValueAsString();
	}

	public static MiuraResponseGetSecurePAN wrap(MiuraResponse response) {
		return new MiuraResponseGetSecurePAN(response);
	}

	@Override
	protected final byte[][] expectedTags() {
		// All four tags are listed, matching the lookups in the constructor.
		return new byte[][] { ResponseTemplateE1Tlv.TAG, SredData.tagBytes, SredKeySerialNumber.tagBytes, NumericDataTlv.TAG };
	}
}
