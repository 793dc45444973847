/*
 * Wraps an alphanumeric-special TLV item under the tag built from 0xDFAE22. fromTlv requires the
 * matching tag and a value of at most 40 bytes. fromValue wraps any bytes without either check, so
 * only the parsing path guarantees the limit.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericSpecialTlv;
import io.mpos.specs.helper.ByteHelper;

public final class MaskedTrack2Tlv extends MappedAlphanumericSpecialTlv {
	
	public static final byte tag[] = ByteHelper.intToStrippedByteArray(0xDFAE22);
	
	private MaskedTrack2Tlv(byte[] value) {
		super(tag, value);
	}
	
	public static MaskedTrack2Tlv fromValue(byte[] value) {
		return new MaskedTrack2Tlv(value);
	}
	
	public static MaskedTrack2Tlv fromTlv(PrimitiveTlv ptlv) {
		if (!ptlv.hasThisTag(tag)) {
			throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(tag));
		}
		
		// A 40-byte value passes this check, while a 41-byte value throws.
		if (ptlv.getValue().length > 40) {
			throw new IllegalArgumentException("The value must not be longer than 40 bytes.");
		}
		
		return new MaskedTrack2Tlv(ptlv.getValue());
	}
	
	@Override
	public final String getDescription() {
		return "MIURA Masked Track 2";
	}
	
}
