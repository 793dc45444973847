/*
 * Keeps the bytes of the MD5 sum tag as the response data. When the response holds no TLV, getData
 * returns null; a TLV without the MD5 tag fails construction.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.accessories.miura.tlv.Md5Sum;

public class MiuraResponseStreamBinary extends MiuraResponse {

	private byte[] data = null;
	
	private MiuraResponseStreamBinary(MiuraResponse response) {
		super(response);
		
		validate();
		
		if (tlv != null) {
			Md5Sum md5Sum = Md5Sum.fromPrimitive(findPrimitiveTlv(Md5Sum.tagBytes));
			this.data = md5Sum.getValue();
		}
	}
	
	public static MiuraResponseStreamBinary wrap(MiuraResponse response) {
		return new MiuraResponseStreamBinary(response);
	}
	
	public final byte[] getData() {
		return this.data;
	}
}
