/*
 * Extracts identity data from a reset reply: the serial number from the interface device serial
 * number tag, plus the MPI version, OS version and OS type from software-information entries. Each
 * constructed entry's identifier and version are upper-cased, and the identifier's suffix decides
 * which field the version goes into. Entries that are not constructed are skipped.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.accessories.miura.tlv.ConfigurationIdentifierTlv;
import io.mpos.accessories.miura.tlv.ResponseTemplateE1Tlv;
import io.mpos.accessories.miura.tlv.SoftwareInformationTlv;
import io.mpos.accessories.miura.tlv.VersionTlv;
import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.emv.TagInterfaceDeviceSerialNumber;

import java.util.ArrayList;
import java.util.Iterator;

public class MiuraResponseReset extends MiuraResponse {

	/**
	 * -1 and null remain when no matching software-information entry is present. The serial number
	 * lookup, by contrast, must succeed or the constructor throws.
	 */
	private int osType = -1;
	private String serialNumber = null;
	private String osVersion = null;
	private String mpiVersion = null;

	private MiuraResponseReset(MiuraResponse miuraResponse) {
		super(miuraResponse);
		parseTlvs();
		final TagInterfaceDeviceSerialNumber ids =
				TagInterfaceDeviceSerialNumber.wrap(findPrimitiveTlv(TagInterfaceDeviceSerialNumber.TAG_BYTES));
		serialNumber = ids.getValueAsString();

		ArrayList tlvList = findTlvList(SoftwareInformationTlv.tag);
		Iterator it = tlvList.iterator();

		while (it.hasNext()) {
			TlvObject subTlv = (TlvObject)it.next();
			if (!ConstructedTlv.class.isInstance(subTlv))
				continue;

			SoftwareInformationTlv softwareInfo = SoftwareInformationTlv.fromTlv((ConstructedTlv)subTlv);

			ConfigurationIdentifierTlv idTlv = ConfigurationIdentifierTlv.fromTlv(findChildTlv(softwareInfo, ConfigurationIdentifierTlv.TAG));
			VersionTlv versionTlv = VersionTlv.fromTlv(findChildTlv(softwareInfo, VersionTlv.tag));

			// Upper-casing both strings makes the suffix tests below case-insensitive and returns
			// the versions in upper case.
			String tmpConfigIdentifier = idTlv.getValueAsString().toUpperCase();
			String tmpVersion = versionTlv.getValueAsString().toUpperCase();

			// The MPI suffix is tested first. An identifier ending in neither MPI nor OS is
			// ignored, and a later matching entry overwrites an earlier one.
			if (tmpConfigIdentifier.endsWith("MPI")) {
				mpiVersion = tmpVersion;
			} else if (tmpConfigIdentifier.endsWith("OS")) {
				osVersion = tmpVersion;
				// For example, "X-PRODOS" gives osType 0, while "X-TESTOS" ends in OS but not
				// PRODOS and gives 1.
				osType = tmpConfigIdentifier.endsWith("PRODOS") ? 0 : 1;
			}
		}
	}

	public static MiuraResponseReset wrap(MiuraResponse miuraResponse) {
		return new MiuraResponseReset(miuraResponse);
	}

	@Override
	protected byte[][] getTagPaths() {
		return new byte[][] {
				ResponseTemplateE1Tlv.TAG,
				TagInterfaceDeviceSerialNumber.TAG_BYTES
		};
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public String getMpiVersion() {
		return mpiVersion;
	}

	public int getOsType() {
		return osType;
	}
}
