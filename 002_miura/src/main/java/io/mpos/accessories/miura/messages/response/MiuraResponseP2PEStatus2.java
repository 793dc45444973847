/*
 * Reads one status byte from the P2PE status TLV and turns it into two key states: a root state,
 * driven by bit 0x04, and a key state, driven by bit 0x02. Bit 0x80 sets both states to ERROR, and
 * bit 0x01 sets both to AWAITING_KEYS unless a later bit overrides them. Callers get an instance
 * through wrap and then read the two getters.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.accessories.miura.tlv.P2peStatusTlv;
import io.mpos.accessories.miura.tlv.ResponseTemplateE1Tlv;

public class MiuraResponseP2PEStatus2 extends MiuraResponse {

	private KeyStatus primaryState;
	private KeyStatus secondaryState;

	private MiuraResponseP2PEStatus2(MiuraResponse miuraResponse) {
		super(miuraResponse);
		// The response is validated before the status TLV is looked up.
		validate();
		P2peStatusTlv tlv = P2peStatusTlv.fromTlv(findPrimitiveTlv(P2peStatusTlv.TAG));
		byte status = tlv.getStatus();

		secondaryState = KeyStatus.NOT_INITIALIZED;
		primaryState = KeyStatus.NOT_INITIALIZED;

		// status is a signed byte and the & widens it to int, so any byte from 0x80 to 0xFF still
		// gives 0x80 here, and the method returns before any other bit is read.
		if ((status & 0x80) == 0x80) {
			// there was some error
			primaryState = KeyStatus.ERROR;
			secondaryState = KeyStatus.ERROR;
			return;
		}
		if (status == (byte) 0x00) {
			primaryState = KeyStatus.NOT_INITIALIZED;
			secondaryState = KeyStatus.NOT_INITIALIZED;
		} else if ((status & (byte) 0x01) == (byte) 0x01) {
			primaryState = KeyStatus.AWAITING_KEYS;
			secondaryState = KeyStatus.AWAITING_KEYS;
		}
		// The READY bits are checked after AWAITING_KEYS is set and override it per state. For
		// example, 0x03 gives root AWAITING_KEYS and key READY, 0x06 makes both READY, and 0x02
		// alone leaves root NOT_INITIALIZED.
		if ((status & (byte) 0x02) == (byte) 0x02) {
			secondaryState = KeyStatus.READY;
		}
		if ((status & (byte) 0x04) == (byte) 0x04) {
			primaryState = KeyStatus.READY;
		}
	}

	public static MiuraResponseP2PEStatus2 wrap(MiuraResponse miuraResponse) {
		return new MiuraResponseP2PEStatus2(miuraResponse);
	}

	@Override
	protected byte[][] expectedTags() {
		return new byte[][] { ResponseTemplateE1Tlv.TAG, P2peStatusTlv.TAG };
	}

	public KeyStatus getRootStatus() {
		return primaryState;
	}

	public KeyStatus getKeyStatus() {
		return secondaryState;
	}

}
