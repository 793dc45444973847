/*
 * Collects configuration entries from a response into a sorted map from identifier to version
 * string. Each ConfigurationInformation item that is constructed is unpacked into its identifier
 * and version children. Items with that tag that are not constructed are skipped.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.accessories.miura.tlv.ConfigurationIdentifier;
import io.mpos.accessories.miura.tlv.ConfigurationInformation;
import io.mpos.accessories.miura.tlv.GetConfigurationVersion;
import io.mpos.accessories.miura.tlv.ResponseTemplateE1Tlv;
import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.TlvObject;

import java.util.Map;
import java.util.TreeMap;

public class MiuraResponseGetConfiguration extends MiuraResponse {
	
	/**
	 * A TreeMap keeps keys in natural String order, and a repeated identifier keeps the last
	 * version seen. getSettings hands out this same map, not a copy.
	 */
	private final Map settings = new TreeMap();

	private MiuraResponseGetConfiguration(MiuraResponse response) {
		super(response);
		validate();

        for (final TlvObject item : findAllTlvs(ConfigurationInformation.tagBytes)) {
            if (item instanceof ConstructedTlv) {

                final ConfigurationInformation configInfo = ConfigurationInformation.fromConstructed((ConstructedTlv) item);
                // A missing identifier or version child is not caught here, so it throws out of
                // the constructor and ends the whole read, not just that entry.
                final ConfigurationIdentifier identifier = ConfigurationIdentifier.fromPrimitive((findPrimitiveTlvIn(configInfo, ConfigurationIdentifier.tagBytes)));
                final GetConfigurationVersion version = GetConfigurationVersion.fromPrimitive((findPrimitiveTlvIn(configInfo, GetConfigurationVersion.tagBytes)));
                this.settings.put(identifier.getValueAsString(), version.getValueAsString());
            }
        }
	}
	
	public static MiuraResponseGetConfiguration wrap(MiuraResponse response) {
		return new MiuraResponseGetConfiguration(response);
	}

	@Override
	protected final byte[][] expectedTags() {
		return new byte[][] { ResponseTemplateE1Tlv.TAG, ConfigurationInformation.tagBytes };
	}

	public final Map getSettings() {
		return this.settings;
	}
}
