/*
 * Wraps a binary TLV item under the tag built from 0xDFA304. fromTlv accepts a source item only
 * when its tag matches and its value is exactly 16 bytes; otherwise it throws
 * IllegalArgumentException.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class Md5SumTlv extends MappedBinaryTlv {
	
	public static final byte[] tag = ByteHelper.intToStrippedByteArray(0xDFA304);
	
	private Md5SumTlv(byte[] value) {
		super(tag, value);
	}
	
	public static Md5SumTlv fromTlv(PrimitiveTlv tlv) {
		if (!tlv.hasThisTag(tag)) {
			throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(tag));
		}
		
		// A 15-byte or 17-byte value is rejected here; it is never padded or cut to fit.
		if (tlv.getValue().length != 16) {
			throw new IllegalArgumentException("The value must have a length of=16");
		}
		
		return new Md5SumTlv(tlv.getValue());
	}
	
	@Override
	public final String getDescription() {
		return "MIURA MD5SUM";
	}
	
}
