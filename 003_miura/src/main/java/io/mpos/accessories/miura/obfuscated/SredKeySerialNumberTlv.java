/*
 * Accepts a primitive TLV only if its tag matches the one built from 14659075 and its value is
 * exactly ten bytes. It then keeps that value as a binary TLV.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class SredKeySerialNumberTlv extends MappedBinaryTlv {
	public static final byte[] tag;

	private SredKeySerialNumberTlv(byte[] value) {
		super(tag, value);
	}

	public static SredKeySerialNumberTlv fromTlv(PrimitiveTlv primitiveTlv) {
		// The tag is checked first. A matching tag with, for example, a nine- or eleven-byte value
		// then fails with the length message.
		if (!primitiveTlv.hasThisTag(tag)) {
			throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(tag));
		} else if (primitiveTlv.getValue().length == 10) {
			return new SredKeySerialNumberTlv(primitiveTlv.getValue());
		} else {
			throw new IllegalArgumentException("The value must have a length of=10");
		}
	}

	public String getDescription() {
		return "MIURA SRED Key Serial Number";
	}

	static {
		tag = ByteHelper.intToStrippedByteArray(14659075);
	}
}
