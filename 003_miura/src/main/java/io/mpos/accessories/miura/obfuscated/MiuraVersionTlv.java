/*
 * Wraps an alphanumeric-special TLV item under the tag built from 0xDF7F. fromTlv keeps the value
 * of a matching item at any length and throws IllegalArgumentException when the tag differs.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericSpecialTlv;
import io.mpos.specs.helper.ByteHelper;

public final class MiuraVersionTlv extends MappedAlphanumericSpecialTlv {
	
	private static int tagValue = 0xDF7F;
	/**
	 * Derived once, at class load, from tagValue.
	 */
	public static byte[] tag = ByteHelper.intToStrippedByteArray(tagValue);
	
	private MiuraVersionTlv(byte[] value) {
		super(tag, value);
	}
	
	
	@Override
	public final String getDescription() {
		return "MIURA Version (for GetConfiguration)";
	}
	
	public static MiuraVersionTlv fromTlv(PrimitiveTlv primitive) {
		if (!primitive.hasThisTag(tag)) {
			throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(tag));
		} else {
			return new MiuraVersionTlv(primitive.getValue());
		}
	}
}
