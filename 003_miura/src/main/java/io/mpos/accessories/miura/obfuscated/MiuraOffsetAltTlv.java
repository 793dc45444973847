/*
 * Builds an offset TLV under the tag built from 14656258, with the int encoded through
 * ByteHelper.intTo24BitArray.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

public final class MiuraOffsetAltTlv extends MappedNumericTlv {
	private static byte[] tag;

	private MiuraOffsetAltTlv(byte[] value) {
		super(tag, value);
	}

	public static MiuraOffsetAltTlv fromOffset(int i) {
		// The offset gets no range or sign check before it is encoded.
		return new MiuraOffsetAltTlv(ByteHelper.intTo24BitArray(i));
	}

	public String getDescription() {
		return "MIURA Offset";
	}

	static {
		tag = ByteHelper.intToStrippedByteArray(14656258);
	}
}
