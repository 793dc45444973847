/*
 * Wraps a MIURA numeric TLV item under the fixed tag built from 0xDFA205. fromTlv is the only way
 * to create one, and it accepts a source item only when the tag matches and the value is exactly
 * one byte.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

public final class KeyboardDataTlv extends MappedNumericTlv {
	
	public static final byte[] tag = ByteHelper.intToStrippedByteArray(0xDFA205);
	
	private KeyboardDataTlv(byte[] value) {
		super(tag, value);
	}
	
	public static KeyboardDataTlv fromTlv(PrimitiveTlv ptlv) {
		if (!ptlv.hasThisTag(tag)) {
			throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(tag));
		}
		
		// Both checks throw IllegalArgumentException rather than returning null, so an empty or
		// two-byte value never yields an instance.
		if (ptlv.getValue().length != 1) {
			throw new IllegalArgumentException("The value must have a length of: 1");
		}
		
		return new KeyboardDataTlv(ptlv.getValue());
	}
	
	public final String getDescription() {
		return "MIURA Keyboard Data";
	}
	
}
