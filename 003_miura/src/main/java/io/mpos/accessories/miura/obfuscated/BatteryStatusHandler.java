/*
 * Turns battery messages from the Miura accessory into AccessoryBatteryState values for an
 * AccessoryBatteryChangeListener. sendRequest writes a serialized MiuraSetFlagCommand(false)
 * packet, and the base class routes matching messages into handleResponse. Every successful
 * unsolicited battery-change message goes to onBatteryStateReady. The first successful
 * MiuraResponseBatteryStatus reply goes to onBatteryStateChanged and sets statusReceived, after
 * which replies of that type are ignored. A failed status reply raises an accessory error through
 * notifyError, which reaches the same listener's onError.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseBatteryStatus;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedBatteryStatusChanged;
import io.mpos.shared.errors.DefaultMposError;

public final class BatteryStatusHandler extends MiuraResponseHandler {
	private final AccessoryBatteryChangeListener batteryListener;
	/**
	 * Set only by the first successful MiuraResponseBatteryStatus. Once it is true, replies of
	 * that type are dropped, but unsolicited changes still pass.
	 */
	private boolean statusReceived = false;

	public BatteryStatusHandler(MiuraPaymentAccessory accessory, AccessoryBatteryChangeListener listener) {
		super(accessory);
		this.batteryListener = listener;
	}

	public Class[] getResponseClasses() {
		return new Class[] { MiuraUnsolicitedBatteryStatusChanged.class, MiuraResponseBatteryStatus.class };
	}

	public void sendRequest() {
		this.accessory.sendData((new MiuraSetFlagCommand(false)).toPacket().serialize());
	}

	/**
	 * The message arrives already wrapped by dispatch, so the instanceof tests see the concrete
	 * classes listed in getResponseClasses.
	 */
	public void handleResponse(MiuraResponse response) {
		if(response instanceof MiuraUnsolicitedBatteryStatusChanged) {
			MiuraUnsolicitedBatteryStatusChanged batteryStatus = (MiuraUnsolicitedBatteryStatusChanged)response;
			// A failed unsolicited message is serialized and dropped without telling anyone,
			// unlike a failed status reply.
			if(!isSuccessful(response)) {
				batteryStatus.serialize();
			} else {
				// Codes map 0 to UNPLUGGED, 1 to CHARGING, 2 to FULL and -1 to CRITICAL. Code 66
				// and any unlisted code leave UNKNOWN.
				AccessoryBatteryState batteryState = AccessoryBatteryState.UNKNOWN;
				switch (batteryStatus.getStatus()) {
					case 0: {
						batteryState = AccessoryBatteryState.UNPLUGGED;
						break;
					}
					case 1: {
						batteryState = AccessoryBatteryState.CHARGING;
						break;
					}
					case 2: {
						batteryState = AccessoryBatteryState.FULL;
						break;
					}
					case -1: {
						batteryState = AccessoryBatteryState.CRITICAL;
						break;
					}
					case 66: {
						batteryState = AccessoryBatteryState.UNKNOWN;
					}
				}

				String message = "got of a level of " + batteryStatus.getCharge() + " and state " + batteryState;
				if(this.batteryListener != null) {
					this.batteryListener.onBatteryStateReady(batteryStatus.getCharge(), batteryState);
				}
			}
		} else if(!this.statusReceived) {
			if(response instanceof MiuraResponseBatteryStatus) {
				MiuraResponseBatteryStatus responseBatteryStatus = (MiuraResponseBatteryStatus)response;
				if(!isSuccessful(response)) {
					responseBatteryStatus.serialize();
					this.notifyError();
				} else {
					AccessoryBatteryState batteryState2 = AccessoryBatteryState.UNKNOWN;
					// Here the state comes from getLevel(), while the charge passed on still comes
					// from getCharge().
					switch (responseBatteryStatus.getLevel()) {
						case 0: {
							batteryState2 = AccessoryBatteryState.UNPLUGGED;
							break;
						}
						case 1: {
							batteryState2 = AccessoryBatteryState.CHARGING;
							break;
						}
						case 2: {
							batteryState2 = AccessoryBatteryState.FULL;
							break;
						}
						case -1: {
							batteryState2 = AccessoryBatteryState.CRITICAL;
							break;
						}
						case 66: {
							batteryState2 = AccessoryBatteryState.UNKNOWN;
						}
					}
					this.statusReceived = true;

					if(this.batteryListener != null) {
						this.batteryListener.onBatteryStateChanged(responseBatteryStatus.getCharge(), batteryState2);
					}
				}
			}
		}
	}

    /**
     * The constructor passes no CompletionListener, so errors go to the battery listener instead.
     */
    public void onError(DefaultMposError error) {
		if(this.batteryListener != null) {
			this.batteryListener.onError(this, error);
		}

	}

	/**
	 * Overrides the base abort, so no abort state is set and no error is raised. requestAbort
	 * likewise returns false.
	 */
	public void abort() {
	}

	public boolean requestAbort() {
		return false;
	}
}
