/*
 * Accepts a primitive TLV only if its tag matches the one built from 14655746 and its value is
 * exactly one byte. Anything else throws IllegalArgumentException.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

public final class PinEntryStatusTlv extends MappedNumericTlv {
	public static final byte[] tag;

	private PinEntryStatusTlv(byte[] value) {
		super(tag, value);
	}

	public static PinEntryStatusTlv fromTlv(PrimitiveTlv primitiveTlv) {
		if (!primitiveTlv.hasThisTag(tag)) {
			throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(tag));
		} else if (primitiveTlv.getValue().length == 1) {
			return new PinEntryStatusTlv(primitiveTlv.getValue());
		} else {
			throw new IllegalArgumentException("The value must have a length of=1");
		}
	}

	public String getDescription() {
		return "MIURA PIN Entry Status";
	}

	static {
		tag = ByteHelper.intToStrippedByteArray(14655746);
	}
}
