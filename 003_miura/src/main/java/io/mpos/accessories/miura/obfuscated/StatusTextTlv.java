/*
 * Wraps a primitive TLV's raw value as an alphanumeric-special TLV once its tag matches the one
 * built from 196. No length check is applied.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericSpecialTlv;
import io.mpos.specs.helper.ByteHelper;

public final class StatusTextTlv extends MappedAlphanumericSpecialTlv {
	public static final byte[] tag;

	private StatusTextTlv(byte[] value) {
		super(tag, value);
	}

	public static StatusTextTlv fromTlv(PrimitiveTlv primitiveTlv) {
		// A mismatch throws IllegalArgumentException naming the expected tag in hex.
		if (primitiveTlv.hasThisTag(tag)) {
			return new StatusTextTlv(primitiveTlv.getValue());
		}
		throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(tag));
	}

	public String getDescription() {
		return "MIURA Status Text";
	}

	static {
		tag = ByteHelper.intToStrippedByteArray(196);
	}
}
