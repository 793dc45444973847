/*
 * Wraps a compressed-numeric TLV item under the tag built from 0xDFAE6B. fromTlv accepts a value
 * of any length but throws IllegalArgumentException when the source item carries another tag.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedCompressedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

public final class MaskedTrack2NfcTlv extends MappedCompressedNumericTlv {
	
	private static int tagValue = 0xDFAE6B;
	/**
	 * Derived once, at class load, from tagValue.
	 */
	public static byte[] tag = ByteHelper.intToStrippedByteArray(tagValue);
	
	private MaskedTrack2NfcTlv(byte[] value) {
		super(tag, value);
	}
	
	public final String getDescription() {
		return "Masked track 2 data using NFC magstripe mode";
	}
	
	public static MaskedTrack2NfcTlv fromTlv(PrimitiveTlv tlv) {
		if (!tlv.hasThisTag(tag)) {
			throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(tag));
		} else {
			return new MaskedTrack2NfcTlv(tlv.getValue());
		}
	}
	
}
