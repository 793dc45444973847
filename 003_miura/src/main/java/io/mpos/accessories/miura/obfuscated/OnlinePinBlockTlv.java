/*
 * Wraps a primitive TLV's raw value as a binary TLV once its tag matches the one built from
 * 14659076. No length check is applied.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class OnlinePinBlockTlv extends MappedBinaryTlv {
	public static final byte[] tag;

	private OnlinePinBlockTlv(byte[] value) {
		super(tag, value);
	}

	public static OnlinePinBlockTlv fromTlv(PrimitiveTlv primitiveTlv) {
		if (primitiveTlv.hasThisTag(tag)) {
			return new OnlinePinBlockTlv(primitiveTlv.getValue());
		}
		// This error uses toHexShortString and a different message from the tag errors in most of
		// the other wrappers here.
		throw new IllegalArgumentException("Missing tag=" + ByteHelper.toHexShortString(tag));
	}

	public String getDescription() {
		return "Online PIN Block";
	}

	static {
		tag = ByteHelper.intToStrippedByteArray(14659076);
	}
}
