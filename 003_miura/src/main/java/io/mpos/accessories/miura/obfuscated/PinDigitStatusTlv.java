/*
 * Accepts a primitive TLV only if its tag matches the one built from 14655745 and its value is
 * exactly one byte. Anything else throws IllegalArgumentException.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

public final class PinDigitStatusTlv extends MappedNumericTlv {
	public static final byte[] tag;

	private PinDigitStatusTlv(byte[] value) {
		super(tag, value);
	}

	public static PinDigitStatusTlv fromTlv(PrimitiveTlv primitiveTlv) {
		if (!primitiveTlv.hasThisTag(tag)) {
			throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(tag));
		} else if (primitiveTlv.getValue().length == 1) {
			return new PinDigitStatusTlv(primitiveTlv.getValue());
		} else {
			throw new IllegalArgumentException("The value must have a length of=1");
		}
	}

	public String getDescription() {
		return "MIURA PIN Digit Status";
	}

	static {
		tag = ByteHelper.intToStrippedByteArray(14655745);
	}
}
