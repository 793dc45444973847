/*
 * A fixed TRM-state TLV: its proprietary tag is computed once from a fixed integer, and it carries
 * a single one-byte value. Because the constructor is private, the create factory is the way to
 * obtain one.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class TrmStateTlv extends MappedBinaryTlv {

	private static int tagValue = 14656003;

	private static byte[] tag = ByteHelper.intToStrippedByteArray(tagValue);

	/**
	 * The same array is passed to every instance that create builds.
	 */
	private static byte[] value = new byte[]{(byte) 0x01};

	private TrmStateTlv(byte[] value) {
		super(tag, value);
	}

	@Override
	public String getDescription() {
		return "MIURA TRM State";
	}

	public static TrmStateTlv create() {
		return new TrmStateTlv(value);
	}

}
