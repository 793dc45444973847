/*
 * Reads a battery response after validation into two values. The status byte must be present,
 * while the charge level may be missing.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.accessories.miura.tlv.BatteryLevel;
import io.mpos.accessories.miura.tlv.BatteryStatus;
import io.mpos.accessories.miura.tlv.ResponseTemplateE1Tlv;

public class MiuraResponseBatteryStatus extends MiuraResponse {
	
	/**
	 * The initial value is always replaced: the constructor either assigns the status byte or
	 * throws first.
	 */
	private byte level = 66;
	private int charge = -1;

	private MiuraResponseBatteryStatus(MiuraResponse response) {
		super(response);
		validate();
		// A missing status tag is not caught, so construction fails; only the level read below is
		// optional.
		this.level = BatteryStatus.fromPrimitive(findPrimitiveTlv(BatteryStatus.tagBytes)).getStatus();
		try {
			this.charge = BatteryLevel.fromPrimitive(findPrimitiveTlv(BatteryLevel.tagBytes)).getLevel();			
		} catch (MiuraResponseException ex) {
			// charge stays -1 when the tag is missing
		}
	}
	
	public final byte getLevel() {
		return this.level;
	}
	
	public final int getCharge() {
		return this.charge;
	}

	public static MiuraResponseBatteryStatus wrap(MiuraResponse response) {
		return new MiuraResponseBatteryStatus(response);
	}
	
	@Override
	protected final byte[][] expectedTags() {
		// The level tag is not listed here, which matches its optional read in the constructor.
		return new byte[][] { ResponseTemplateE1Tlv.TAG, BatteryStatus.tagBytes };
	}
}
