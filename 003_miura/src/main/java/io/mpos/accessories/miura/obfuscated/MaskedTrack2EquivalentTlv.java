/*
 * Wraps a binary TLV item under the tag built from 0xDFAE57. It can be created two ways: fromTlv
 * first requires the matching tag, while fromValue wraps raw bytes directly. Neither path limits
 * the value length.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class MaskedTrack2EquivalentTlv extends MappedBinaryTlv {
	
	public static final byte[] tag = ByteHelper.intToStrippedByteArray(0xDFAE57);
	
	private MaskedTrack2EquivalentTlv(byte[] value) {
		super(tag, value);
	}
	
	public static MaskedTrack2EquivalentTlv fromTlv(PrimitiveTlv tlv) {
		if (!tlv.hasThisTag(tag)) {
			throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(tag));
		}
		
		return new MaskedTrack2EquivalentTlv(tlv.getValue());
	}
	
	/**
	 * Nothing is checked here, because the item always carries this class's own tag.
	 */
	public static MaskedTrack2EquivalentTlv fromValue(byte[] value) {
		return new MaskedTrack2EquivalentTlv(value);
	}
	
	@Override
	public final String getDescription() {
		return "MIURA Masked Track2 Equivalent";
	}
}
