/*
 * Wraps a primitive TLV's raw value as a binary TLV once its tag matches the one built from
 * 14659074. No length check is applied.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class SredDataTlv extends MappedBinaryTlv {
	public static final byte[] tag;

	private SredDataTlv(byte[] value) {
		super(tag, value);
	}

	public static SredDataTlv fromTlv(PrimitiveTlv primitiveTlv) {
		// A mismatch throws IllegalArgumentException naming the expected tag in hex.
		if (primitiveTlv.hasThisTag(tag)) {
			return new SredDataTlv(primitiveTlv.getValue());
		}
		throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(tag));
	}

	public String getDescription() {
		return "MIURA SRED Data";
	}

	static {
		tag = ByteHelper.intToStrippedByteArray(14659074);
	}
}
