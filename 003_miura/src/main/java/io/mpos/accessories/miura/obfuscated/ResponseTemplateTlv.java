/*
 * Constructed TLV type with a fixed description. It has no factory, so instances come only from
 * the implicit default constructor.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.mapped.AbstractMappedConstructedTlv;
import io.mpos.specs.helper.ByteHelper;

public final class ResponseTemplateTlv extends AbstractMappedConstructedTlv {
	public static final byte[] tag = ByteHelper.intToStrippedByteArray(225);

	public String getDescription() {
		return "MIURA Response TLV Template E1";
	}
}
