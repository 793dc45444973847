/*
 * Rebuilds a constructed TLV as this typed wrapper once its tag matches the one built from 239,
 * copying the child items into a new instance.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.mapped.AbstractMappedConstructedTlv;
import io.mpos.specs.helper.ByteHelper;

public final class SoftwareInformationTlv extends AbstractMappedConstructedTlv {
	public static final byte[] tag;

	/**
	 * Protected rather than private, so code in the same package can create an empty instance
	 * without fromTlv.
	 */
	protected SoftwareInformationTlv() {
		super(tag);
	}

	public static SoftwareInformationTlv fromTlv(ConstructedTlv constructedTlv) {
		if (constructedTlv.hasThisTag(tag)) {
			SoftwareInformationTlv softwareInformationTlv = new SoftwareInformationTlv();
			softwareInformationTlv.addItems(constructedTlv.getItems());
			return softwareInformationTlv;
		}
		throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(tag));
	}

	public String getDescription() {
		return "MIURA Software Information";
	}

	static {
		// ContactlessKernelInformationTlv builds its tag from the same value, so the two factories
		// accept exactly the same TLVs.
		tag = ByteHelper.intToStrippedByteArray(239);
	}
}
