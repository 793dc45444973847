/*
 * Wraps an alphanumeric-special TLV item under the tag built from 0xDFA208. It is created either
 * from a string encoded with EnDecodeHelper.toAscii, or from a parsed item whose tag must match,
 * else IllegalArgumentException is thrown.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericSpecialTlv;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.EnDecodeHelper;

public final class NumericDataTlv extends MappedAlphanumericSpecialTlv {
	
	public static final byte[] tag = ByteHelper.intToStrippedByteArray(0xDFA208);
	
	private NumericDataTlv(byte[] value) {
		super(tag, value);
	}
	
	public static NumericDataTlv fromString(String value) {
		return new NumericDataTlv(EnDecodeHelper.toAscii(value));
	}
	
	/**
	 * No length or content check is applied to the parsed value.
	 */
	public static NumericDataTlv fromTlv(PrimitiveTlv tlv) {
		if (!tlv.hasThisTag(tag)) {
			throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(tag));
		}
		
		return new NumericDataTlv(tlv.getValue());
	}
	
	@Override
	public final String getDescription() {
		return "MIURA Numeric Data";
	}
	
}
