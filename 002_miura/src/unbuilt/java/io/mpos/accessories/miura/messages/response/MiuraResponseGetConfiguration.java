/*
 * Builds a map from configuration identifier to version. Each constructed
 * configuration-information TLV in the response is read for its identifier child and its version
 * child, both as strings, and the pair is stored. Entries that are not constructed TLVs are
 * skipped.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.accessories.miura.tlv.ConfigurationIdentifierTlv;
import io.mpos.accessories.miura.tlv.ConfigurationInformationTlv;
import io.mpos.accessories.miura.tlv.ResponseTemplateE1Tlv;
import io.mpos.accessories.miura.tlv.VersionTlv;
import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.TlvObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class MiuraResponseGetConfiguration extends MiuraResponse {

	/**
	 * A TreeMap, so getConfiguration iterates in identifier order. If an identifier repeats, the
	 * later entry's version replaces the earlier one.
	 */
	private final Map configuration = new TreeMap();

	private MiuraResponseGetConfiguration(MiuraResponse miuraResponse) {
		super(miuraResponse);
		parseTlvs();

		ArrayList tlvList = findTlvList(ConfigurationInformationTlv.tag);
		Iterator it = tlvList.iterator();

		while (it.hasNext()) {
			TlvObject subTlv = (TlvObject)it.next();
			// Only constructed TLVs can hold identifier and version children, so primitive entries
			// with this tag are skipped.
			if (!ConstructedTlv.class.isInstance(subTlv))
				continue;

			ConfigurationInformationTlv configInfo = ConfigurationInformationTlv.fromTlv((ConstructedTlv)subTlv);

			// A missing identifier or version child throws out of the constructor, because this
			// loop catches nothing.
			ConfigurationIdentifierTlv idTlv = ConfigurationIdentifierTlv.fromTlv(findChildTlv(configInfo, ConfigurationIdentifierTlv.TAG));
			VersionTlv versionTlv = VersionTlv.fromTlv(findChildTlv(configInfo, VersionTlv.tag));
			configuration.put(idTlv.getValueAsString(), versionTlv.getValueAsString());

		}
	}

	public static MiuraResponseGetConfiguration wrap(MiuraResponse miuraResponse) {
		return new MiuraResponseGetConfiguration(miuraResponse);
	}

	@Override
	protected byte[][] getTagPaths() {
		return new byte[][] {
				ResponseTemplateE1Tlv.TAG,
				ConfigurationInformationTlv.tag
		};
	}

	/**
	 * Returns the field itself, so changes a caller makes to the map are visible through this
	 * object.
	 */
	public Map getConfiguration() {
		return configuration;
	}

}
