/*
 * Decodes the P2PE status byte into three flags: keys loaded (bit 0x01), DUKPT ready (bit 0x02)
 * and RSA key loaded (bit 0x04). When bit 0x80 is set, it throws instead, with a message chosen by
 * the exact status byte.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.accessories.miura.tlv.P2peStatusTlv;
import io.mpos.accessories.miura.tlv.ResponseTemplateE1Tlv;
import lombok.SneakyThrows;

public class MiuraResponseP2PEStatus extends MiuraResponse {

	private boolean keysLoaded;
	private boolean dukptReady;
	private boolean rsaKeyLoaded;

	@SneakyThrows
	private MiuraResponseP2PEStatus(MiuraResponse miuraResponse) {
		super(miuraResponse);
		parseTlvs();
		P2peStatusTlv tlv = P2peStatusTlv.fromTlv(findPrimitiveTlv(P2peStatusTlv.TAG));
		byte status = tlv.getStatus();
		// status is a signed byte, so the & widens it to int while keeping bit 0x80 for 0x80 to
		// 0xFF. The switch then compares the byte against the (byte)-cast constants.
		if ((status & 0x80) == 0x80) {
			// there was some error
			switch(status) {
				// Only 0x81 to 0x85 have specific messages; for example, 0x80 or 0x86 gives
				// "Unknown error".
				case (byte)0x81 : throw new MiuraResponseException(this,"P2PE: Root certificate error");
				case (byte)0x82: throw new MiuraResponseException(this,"P2PE: Product certificate error");
				case (byte)0x83: throw new MiuraResponseException(this,"P2PE: Terminal certificate error");
				case (byte)0x84: throw new MiuraResponseException(this,"P2PE: Key signing key error");
				case (byte)0x85: throw new MiuraResponseException(this,"P2PE: Internal error, contact Miura Systems - this is very bad");
				default: throw new MiuraResponseException(this,"Unknown error");
			}
		} else {
			// For example, 0x05 sets keysLoaded and rsaKeyLoaded and leaves dukptReady false.
			keysLoaded = (status & 0x01) == 0x01;
			dukptReady = (status & 0x02) == 0x02;
			rsaKeyLoaded = (status & 0x04) == 0x04;
		}
	}

	public static MiuraResponseP2PEStatus wrap(MiuraResponse miuraResponse) {
		return new MiuraResponseP2PEStatus(miuraResponse);
	}

	@Override
	protected byte[][] getTagPaths() {
		return new byte[][] { ResponseTemplateE1Tlv.TAG, P2peStatusTlv.TAG };
	}

}
