/*
 * Rebuilds a constructed TLV as this typed wrapper: it checks the tag against the one built from
 * 239, then copies the child items into a new instance.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.mapped.AbstractMappedConstructedTlv;
import io.mpos.specs.helper.ByteHelper;

public final class ContactlessKernelInformationTlv extends AbstractMappedConstructedTlv {
	public static final byte[] tag;

	/**
	 * Private, so fromTlv is the only way to get an instance.
	 */
	private ContactlessKernelInformationTlv() {
		super(tag);
	}

	public static ContactlessKernelInformationTlv fromTlv(ConstructedTlv constructedTlv) {
		if (constructedTlv.hasThisTag(tag)) {
			ContactlessKernelInformationTlv contactlessKernelInformationTlv = new ContactlessKernelInformationTlv();
			contactlessKernelInformationTlv.addItems(constructedTlv.getItems());
			return contactlessKernelInformationTlv;
		}
		throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(tag));
	}

	public String getDescription() {
		return "MIURA Contactless Kernel Information";
	}

	static {
		// SoftwareInformationTlv builds its tag from the same value, so any TLV accepted here is
		// accepted there too. The wrapper a caller gets depends only on which factory it calls.
		tag = ByteHelper.intToStrippedByteArray(239);
	}
}
