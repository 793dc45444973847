/*
 * Reads the online PIN block and its secondary TLV and stores each value as a hex string produced
 * by ByteHelper.toHexShortString.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.accessories.miura.tlv.OnlinePinBlockSecondaryTlv;
import io.mpos.accessories.miura.tlv.OnlinePinBlockTlv;
import io.mpos.specs.helper.ByteHelper;

public class MiuraResponseOnlinePIN extends MiuraResponse {

	private String pinBlock;
	private String pinKeySerialNumber;

	private MiuraResponseOnlinePIN(MiuraResponse miuraResponse) {
		super(miuraResponse);
		parseTlvs();
		// When parsing yields no TLVs, both strings stay null rather than throwing. When TLVs
		// exist, both lookups must succeed.
		if (tlvs != null) {
			OnlinePinBlockTlv pinBlockTlv = OnlinePinBlockTlv.fromTlv(findPrimitiveTlv(OnlinePinBlockTlv.TAG));
			OnlinePinBlockSecondaryTlv pinBlockSecondaryTlv =
				OnlinePinBlockSecondaryTlv.fromTlv(findPrimitiveTlv(OnlinePinBlockSecondaryTlv.TAG));

			pinBlock = ByteHelper.toHexShortString(pinBlockTlv.getValue());
			pinKeySerialNumber = ByteHelper.toHexShortString(pinBlockSecondaryTlv.getValue());
		}
	}

	public static MiuraResponseOnlinePIN wrap(MiuraResponse miuraResponse) {
		return new MiuraResponseOnlinePIN(miuraResponse);
	}

	public String getPinBlock() {
		return pinBlock;
	}

	public String getPinKeySerialNumber() {
		return pinKeySerialNumber;
	}
}
