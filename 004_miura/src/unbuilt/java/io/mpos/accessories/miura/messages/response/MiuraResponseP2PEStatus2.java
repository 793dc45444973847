/*
 * Reads a P2PE status byte into two levels, one for the root and one for the key, instead of
 * throwing. The high bit sets both levels to ERROR and returns. Otherwise bit 0 picks OK or
 * WARNING for both, and then bits 1 and 2 override the key and the root with FAILED.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.accessories.miura.tlv.P2peStatusTlv;
import io.mpos.accessories.miura.tlv.ResponseTemplateE1Tlv;

public class MiuraResponseP2PEStatus2 extends MiuraResponse {

	private int rootStatus;
	private int keyStatus;
	
	private MiuraResponseP2PEStatus2(MiuraResponse response) {
		super(response);
		validate();
		P2peStatusTlv statusTlv = P2peStatusTlv.fromTlv(findPrimitiveTlv(P2peStatusTlv.TAG));
		
		byte p2peStatus = statusTlv.getStatus();
		keyStatus = P2peStatusLevel.OK;
		rootStatus = P2peStatusLevel.OK;
		// For example, status 0x05 has bit 0 set, so both become WARNING. Bit 1 is clear, so the
		// key stays WARNING, and bit 2 sets rootStatus to FAILED.
		if ((p2peStatus & 0x80) == 128) {
			rootStatus = P2peStatusLevel.ERROR;
			keyStatus = P2peStatusLevel.ERROR;
			return;
		} else if ((p2peStatus & 1) == 0) {
			rootStatus = P2peStatusLevel.OK;
			keyStatus = P2peStatusLevel.OK;
		} else if ((p2peStatus & 1) == 1) {
			rootStatus = P2peStatusLevel.WARNING;
			keyStatus = P2peStatusLevel.WARNING;
		}
		if ((p2peStatus & 2) == 2) {
			keyStatus = P2peStatusLevel.FAILED;
		}
		if ((p2peStatus & 4) == 4) {
			rootStatus = P2peStatusLevel.FAILED;
		}
	}
	
	public static MiuraResponseP2PEStatus2 wrap(MiuraResponse response) {
		return new MiuraResponseP2PEStatus2(response);
	}

	@Override
	protected final byte[][] expectedTags() {
		return new byte[][] { ResponseTemplateE1Tlv.TAG, P2peStatusTlv.TAG };
	}
	
	public final int getRootStatus() {
		return this.rootStatus;
	}

	public final int getKeyStatus() {
		return this.keyStatus;
	}
}
