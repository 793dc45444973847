/*
 * Rebuilds a constructed TLV as this typed wrapper once its tag matches the one built from 237,
 * copying the child items into a new instance.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.mapped.AbstractMappedConstructedTlv;
import io.mpos.specs.helper.ByteHelper;

public final class ConfigurationInformationTlv extends AbstractMappedConstructedTlv {
	public static final byte[] tag;

	/**
	 * Protected rather than private, so code in the same package can create an empty instance
	 * without going through fromTlv.
	 */
	protected ConfigurationInformationTlv() {
		super(tag);
	}

	public static ConfigurationInformationTlv fromTlv(ConstructedTlv constructedTlv) {
		// On a tag mismatch it throws IllegalArgumentException naming the expected tag in hex.
		// Items are copied only after the check passes.
		if (constructedTlv.hasThisTag(tag)) {
			ConfigurationInformationTlv configurationInformationTlv = new ConfigurationInformationTlv();
			configurationInformationTlv.addItems(constructedTlv.getItems());
			return configurationInformationTlv;
		}
		throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(tag));
	}

	public String getDescription() {
		return "MIURA Configuration Information";
	}

	static {
		tag = ByteHelper.intToStrippedByteArray(237);
	}
}
