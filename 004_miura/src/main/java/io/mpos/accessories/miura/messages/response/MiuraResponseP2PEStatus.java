/*
 * Checks a P2PE status response and throws for any error status. When the high bit of the status
 * byte is set, a known code picks a message and any other code gives "Unknown error". A status
 * without the high bit passes, and nothing is stored.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.accessories.miura.tlv.P2peStatusTlv;
import io.mpos.accessories.miura.tlv.ResponseTemplateE1Tlv;

public class MiuraResponseP2PEStatus extends MiuraResponse {
	
	private MiuraResponseP2PEStatus(MiuraResponse response) {
		super(response);
		validate();
		byte p2peStatus;
		P2peStatusTlv statusTlv = P2peStatusTlv.fromTlv(findPrimitiveTlv(P2peStatusTlv.TAG));
		// Bit 0x80 marks an error, and as a signed byte such values are negative, so the cases are
		// written as -127 to -123. For example, 0x84 is -124, the key signing key error.
		if (((p2peStatus = statusTlv.getStatus()) & 0x80) == 128) {
		    switch (p2peStatus) {
		        case -124: 
		            throw new MiuraResponseException(this, "P2PE: Key signing key error");
		        case -125:
		        	throw new MiuraResponseException(this, "P2PE: Terminal certificate error");
		        case -126:
		        	throw new MiuraResponseException(this, "P2PE: Product certificate error");
		        case -127: 
		            throw new MiuraResponseException(this, "P2PE: Root certificate error");
		        case -123:
		        	throw new MiuraResponseException(this, "P2PE: Internal error, contact Miura Systems - this is very bad");
		        default:
		            throw new MiuraResponseException(this, "Unknown error");
		    } 
		}
	}
	
	public static MiuraResponseP2PEStatus wrap(MiuraResponse response) {
		return new MiuraResponseP2PEStatus(response);
	}

	@Override
	protected final byte[][] expectedTags() {
		return new byte[][] { ResponseTemplateE1Tlv.TAG, P2peStatusTlv.TAG };
	}
}
