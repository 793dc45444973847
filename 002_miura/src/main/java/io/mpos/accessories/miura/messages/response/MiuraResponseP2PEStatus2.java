package io.mpos.accessories.miura.messages.response;

import io.mpos.accessories.miura.tlv.P2peStatusTlv;
import io.mpos.accessories.miura.tlv.ResponseTemplateE1Tlv;

public class MiuraResponseP2PEStatus2 extends MiuraResponse {

	private MiuraResponseEncryptionState primaryState;
	private MiuraResponseEncryptionState secondaryState;

	private MiuraResponseP2PEStatus2(MiuraResponse miuraResponse) {
		super(miuraResponse);
		parseTlvs();
		P2peStatusTlv tlv = P2peStatusTlv.fromTlv(findPrimitiveTlv(P2peStatusTlv.TAG));
		byte status = tlv.getStatus();

		secondaryState = MiuraResponseEncryptionState.NOT_INITIALIZED;
		primaryState = MiuraResponseEncryptionState.NOT_INITIALIZED;

		if ((status & 0x80) == 0x80) {
			// there was some error
			primaryState = MiuraResponseEncryptionState.CERTIFICATE_ERROR;
			secondaryState = MiuraResponseEncryptionState.CERTIFICATE_ERROR;
			return;
		}
		if (status == (byte) 0x00) {
			primaryState = MiuraResponseEncryptionState.NOT_INITIALIZED;
			secondaryState = MiuraResponseEncryptionState.NOT_INITIALIZED;
		} else if ((status & (byte) 0x01) == (byte) 0x01) {
			primaryState = MiuraResponseEncryptionState.AWAITING_KEYS;
			secondaryState = MiuraResponseEncryptionState.AWAITING_KEYS;
		}
		if ((status & (byte) 0x02) == (byte) 0x02) {
			secondaryState = MiuraResponseEncryptionState.READY;
		}
		if ((status & (byte) 0x04) == (byte) 0x04) {
			primaryState = MiuraResponseEncryptionState.READY;
		}
	}

	public static MiuraResponseP2PEStatus2 wrap(MiuraResponse miuraResponse) {
		return new MiuraResponseP2PEStatus2(miuraResponse);
	}

	@Override
	protected byte[][] getTagPaths() {
		return new byte[][] { ResponseTemplateE1Tlv.TAG, P2peStatusTlv.TAG };
	}

	public MiuraResponseEncryptionState getPrimaryState() {
		return primaryState;
	}

	public MiuraResponseEncryptionState getSecondaryState() {
		return secondaryState;
	}

}
