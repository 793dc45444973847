/*
 * Binary TLV under the tag built from 14656003, with createDefault as its only factory.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class TrmStateTlv extends MappedBinaryTlv {
	private static int tagNumber;
	private static byte[] tag;
	private static byte[] defaultValue;

	private TrmStateTlv(byte[] value) {
		super(tag, value);
	}

	public String getDescription() {
		return "MIURA TRM State";
	}

	public static TrmStateTlv createDefault() {
		return new TrmStateTlv(defaultValue);
	}

	static {
		tagNumber = 14656003;
		tag = ByteHelper.intToStrippedByteArray(14656003);
		// createDefault passes this one-byte array, holding 1, to every instance it builds.
		defaultValue = new byte[]{(byte) 1};
	}
}
