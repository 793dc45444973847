/*
 * Exposes tag 0x00DFDF30 as a public constant and gives a fixed description for PIN data TLVs
 * under it.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class PinDataTag extends MappedBinaryTlv {

	public static final byte[] tag = ByteHelper.intToStrippedByteArray(0x00DFDF30);
	
	@Override
	public String getDescription() {
		return "Vipa Online PIN Data";
	}

}
