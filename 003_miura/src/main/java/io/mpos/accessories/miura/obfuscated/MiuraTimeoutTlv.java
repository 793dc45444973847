/*
 * Encodes a timeout as a one-byte numeric TLV item under the tag built from 0xDFA303, counting in
 * steps of 10 ms.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

public final class MiuraTimeoutTlv extends MappedNumericTlv {
	
	private static byte[] tag = ByteHelper.intToStrippedByteArray(0xDFA303);
	
	private MiuraTimeoutTlv(byte[] value) {
		super(tag, value);
	}
	
	public static MiuraTimeoutTlv fromMillis(int millis) {
		// Integer division drops the remainder: 1505 ms gives 150; 2559 gives 255 and is accepted;
		// 2560 gives 256 and throws.
		int value = millis / 10;
		if (value > 255) {
			throw new IllegalArgumentException("The given timeout of " + millis + "ms is too large. Maximum value is 2550ms.");
		} else {
			return new MiuraTimeoutTlv(new byte[]{(byte) value});
		}
	}
	
	@Override
	public final String getDescription() {
		return "MIURA Timeout";
	}
	
}
