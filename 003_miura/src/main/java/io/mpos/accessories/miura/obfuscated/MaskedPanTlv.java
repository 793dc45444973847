/*
 * Wraps a compressed-numeric TLV item under the tag built from 0xDFAE5A. fromTlv checks only the
 * tag, throwing IllegalArgumentException on a mismatch, and sets no limit on the value length.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedCompressedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

public final class MaskedPanTlv extends MappedCompressedNumericTlv {
	
	private static int tagValue = 0xDFAE5A;
	/**
	 * Computed once at class load from tagValue, so a later change to tagValue would not change
	 * this array.
	 */
	public static byte[] tag = ByteHelper.intToStrippedByteArray(tagValue);
	
	private MaskedPanTlv(byte[] value) {
		super(tag, value);
	}
	
	public final String getDescription() {
		return "Masked PAN";
	}
	
	public static MaskedPanTlv fromTlv(PrimitiveTlv tlv) {
		if (!tlv.hasThisTag(tag)) {
			throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(tag));
		} else {
			return new MaskedPanTlv(tlv.getValue());
		}
	}
	
}
