/*
 * Accepts a primitive TLV only if its tag matches the one built from 14659073 and its value is
 * exactly one byte. getStatus then returns that byte.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

public final class P2peStatusTlv extends MappedNumericTlv {
	public static final byte[] tag;

	private P2peStatusTlv(byte[] value) {
		super(tag, value);
	}

	public static P2peStatusTlv fromTlv(PrimitiveTlv primitiveTlv) {
		// The tag is checked before the length, so a TLV that is wrong in both ways gets the tag
		// error.
		if (!primitiveTlv.hasThisTag(tag)) {
			throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(tag));
		} else if (primitiveTlv.getValue().length == 1) {
			return new P2peStatusTlv(primitiveTlv.getValue());
		} else {
			throw new IllegalArgumentException("The value must have a length of=1");
		}
	}

	public byte getStatus() {
		// Index 0 exists because the only constructor is private, and fromTlv passes it one-byte
		// values only.
		return this.value[0];
	}

	public String getDescription() {
		return "MIURA P2PE Status";
	}

	static {
		tag = ByteHelper.intToStrippedByteArray(14659073);
	}
}
