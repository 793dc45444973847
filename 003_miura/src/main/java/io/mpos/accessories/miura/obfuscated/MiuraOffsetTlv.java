/*
 * Builds an offset TLV under the tag built from 14656257, with the int encoded through
 * ByteHelper.intTo24BitArray.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

public final class MiuraOffsetTlv extends MappedNumericTlv {
	private static byte[] tag;

	private MiuraOffsetTlv(byte[] value) {
		super(tag, value);
	}

	public static MiuraOffsetTlv fromOffset(int i) {
		// The offset gets no range or sign check before it is encoded.
		return new MiuraOffsetTlv(ByteHelper.intTo24BitArray(i));
	}

	public String getDescription() {
		return "MIURA Offset";
	}

	static {
		tag = ByteHelper.intToStrippedByteArray(14656257);
	}
}
