/*
 * Builds a two-byte numeric TLV item under the tag built from 0xDFA207, holding format1 then
 * format2 in that order. It is created only through of; there is no parsing path.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

public final class NumberFormatTlv extends MappedNumericTlv {
	
	private static byte[] tag = ByteHelper.intToStrippedByteArray(0xDFA207);
	
	private NumberFormatTlv(byte[] value) {
		super(tag, value);
	}
	
	public static NumberFormatTlv of(byte format1, byte format2) {
		return new NumberFormatTlv(new byte[]{format1, format2});
	}
	
	@Override
	public final String getDescription() {
		return "MIURA Number Format";
	}
	
}
