/*
 * Reads the reset response. The device serial number is required, and each constructed
 * SoftwareInformation item supplies an identifier and a version. Identifiers ending in MPI set
 * mpiVersion, and identifiers ending in OS set osVersion and osType. Fields that are never filled
 * keep their defaults: null for the strings and -1 for osType.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.accessories.miura.tlv.ConfigurationIdentifier;
import io.mpos.accessories.miura.tlv.GetConfigurationVersion;
import io.mpos.accessories.miura.tlv.ResponseTemplateE1Tlv;
import io.mpos.accessories.miura.tlv.SoftwareInformation;
import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.emv.TagInterfaceDeviceSerialNumber;

import java.util.Iterator;

public class MiuraResponseReset extends MiuraResponse {
	
	/**
	 * -1 when no OS entry was seen, 0 for an identifier ending in PRODOS, and 1 for any other
	 * identifier ending in OS.
	 */
	private int osType = -1;
	private String serialNumber = null;
	private String osVersion = null;
	private String mpiVersion = null;

	private MiuraResponseReset(MiuraResponse response) {
		super(response);
		validate();
		// A missing serial number tag is not caught, so construction fails before any software
		// entry is read.
		this.serialNumber = TagInterfaceDeviceSerialNumber.wrap(findPrimitiveTlv(TagInterfaceDeviceSerialNumber.TAG_BYTES)).getValueAsString();
		for (final Iterator iterator = findAllTlvs(SoftwareInformation.tagBytes).iterator(); iterator.hasNext();) {
			TlvObject object;
			if ((object = (TlvObject) iterator.next()) instanceof ConstructedTlv) {
				ConstructedTlv constructed = (ConstructedTlv) object;
				
				final SoftwareInformation information = SoftwareInformation.fromConstructed(constructed);
				final ConfigurationIdentifier identifier = ConfigurationIdentifier.fromPrimitive(findPrimitiveTlvIn(information, ConfigurationIdentifier.tagBytes));
				final GetConfigurationVersion version = GetConfigurationVersion.fromPrimitive(findPrimitiveTlvIn(information, GetConfigurationVersion.tagBytes));
				// Both strings are upper-cased before matching, so the suffix tests ignore case
				// and the stored versions are upper case. For example, "a-prodos" becomes
				// "A-PRODOS", ends with OS, and sets osType to 0.
				final String name = identifier.getValueAsString().toUpperCase();
				final String value = version.getValueAsString().toUpperCase();
				// When several entries end in the same suffix, the last one read wins.
				if (name.endsWith("MPI")) {
					this.mpiVersion = value;
				} else if (name.endsWith("OS")) {
					this.osVersion = value;
					this.osType = name.endsWith("PRODOS") ? 0 : 1;
				}
			}
		}

	}
	
	public static MiuraResponseReset wrap(MiuraResponse response) {
		return new MiuraResponseReset(response);
	}

	@Override
	protected final byte[][] expectedTags() {
		// Only the template and the serial number tag are listed; software entries are read when
		// present.
		return new byte[][] { ResponseTemplateE1Tlv.TAG, TagInterfaceDeviceSerialNumber.TAG_BYTES };
	}
	
	public final String getSerialNumber() {
		return this.serialNumber;
	}
	
	public final String getOsVersion() {
		return this.osVersion;
	}
	
	public final String getMpiVersion() {
		return this.mpiVersion;
	}
	
	public final int getOsType() {
		return this.osType;
	}
}
