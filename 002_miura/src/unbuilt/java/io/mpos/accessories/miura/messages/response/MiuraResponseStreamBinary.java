/*
 * Holds the raw value of the MD5 sum TLV from a stream-binary reply.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.accessories.miura.tlv.Md5SumTlv;

public class MiuraResponseStreamBinary extends MiuraResponse {

	private byte[] data = null;

	private MiuraResponseStreamBinary(MiuraResponse miuraResponse) {
		super(miuraResponse);
		parseTlvs();
		// Without parsed TLVs, data stays null. With TLVs, the MD5 TLV must be present.
		if (tlvs != null) {
			final Md5SumTlv resultTlv = Md5SumTlv.fromTlv(findPrimitiveTlv(Md5SumTlv.TAG));
			data = resultTlv.getValue();
		}
	}

	public static MiuraResponseStreamBinary wrap(MiuraResponse miuraResponse) {
		return new MiuraResponseStreamBinary(miuraResponse);
	}

	public byte[] getData() {
		return data;
	}

}
