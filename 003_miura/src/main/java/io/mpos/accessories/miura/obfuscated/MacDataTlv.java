/*
 * Wraps a binary TLV item under the tag built from 0xDFAE06. fromTlv throws
 * IllegalArgumentException when the source item has another tag, and otherwise keeps its value at
 * any length, including empty.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class MacDataTlv extends MappedBinaryTlv {
	
	public static final byte[] tag = ByteHelper.intToStrippedByteArray(0xDFAE06);
	
	private MacDataTlv(byte[] value) {
		super(tag, value);
	}
	
	public static MacDataTlv fromTlv(PrimitiveTlv tlv) {
		if (!tlv.hasThisTag(tag)) {
			throw new IllegalArgumentException("Missing tag=" + ByteHelper.toHexShortString(tag));
		}
		
		return new MacDataTlv(tlv.getValue());
	}
	
	@Override
	public final String getDescription() {
		return "MAC Data";
	}
}
