/*
 * Reads battery data from a response. The battery status TLV must be present; the battery level
 * TLV may be absent. The status TLV's value goes into batteryLevel and the level TLV's value goes
 * into batteryState.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.accessories.miura.tlv.BatteryLevelTlv;
import io.mpos.accessories.miura.tlv.BatteryStatusTlv;
import io.mpos.accessories.miura.tlv.ResponseTemplateE1Tlv;

public class MiuraResponseBatteryStatus extends MiuraResponse {

	/**
	 * The constructor always replaces batteryLevel or throws; batteryState keeps -1 when no level
	 * TLV is found.
	 */
	private byte batteryLevel = 66;
	private int batteryState = -1;

	private MiuraResponseBatteryStatus(MiuraResponse miuraResponse) {
		super(miuraResponse);
		parseTlvs();
		BatteryStatusTlv statusTlv = BatteryStatusTlv.fromTlv(findPrimitiveTlv(BatteryStatusTlv.TAG));
		batteryLevel = statusTlv.getStatus();
		// A MiuraResponseException from the level lookup is swallowed, so a response without that
		// TLV still yields an object with batteryState -1.
		try {
			BatteryLevelTlv batteryLevelTlv = BatteryLevelTlv.fromTlv(findPrimitiveTlv(BatteryLevelTlv.TAG));
			batteryState = batteryLevelTlv.getLevel();
		} catch (MiuraResponseException e) {
			//OK
		}
	}

	public byte getBatteryLevel() {
		return batteryLevel;
	}

	public int getBatteryState() {
		return batteryState;
	}

	public static MiuraResponseBatteryStatus wrap(MiuraResponse miuraResponse) {
		return new MiuraResponseBatteryStatus(miuraResponse);
	}

	@Override
	protected byte[][] getTagPaths() {
		return new byte[][] { ResponseTemplateE1Tlv.TAG, BatteryStatusTlv.TAG };
	}

}
