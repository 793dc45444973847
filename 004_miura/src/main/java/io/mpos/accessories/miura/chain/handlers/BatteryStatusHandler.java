/*
 * Sends a command to the reader on start and turns the battery messages that come back into
 * AccessoryBatteryState values for a BatteryListener. Unsolicited status changes are reported
 * through onBatteryState each time they arrive, and the direct battery status response is reported
 * once through onBatteryLevel. Both map a numeric code the same way: -1 is critical, 0 unplugged,
 * 1 charging, 2 full, and 66 or any other value unknown. Errors reach the listener's onFailure,
 * and the base class is given no ResultListener.
 */
package io.mpos.accessories.miura.chain.handlers;

import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.chain.AbstractMiuraHandler;
import io.mpos.accessories.miura.callbacks.BatteryListener;
import io.mpos.accessories.miura.messages.CommandBlockFrame;
import io.mpos.accessories.miura.messages.commands.SetFlagCommand;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseBatteryStatus;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedBatteryStatusChanged;
import io.mpos.shared.errors.DefaultMposError;

/**
 * Handler to get the battery status information out of the reader and ensure the listener
 * is called properly.
 */
public final class BatteryStatusHandler extends AbstractMiuraHandler {
	private final BatteryListener batteryListener;
	/**
	 * Set once a direct status response passes the OK check, after which later direct responses
	 * are ignored. Unsolicited changes are not gated by it.
	 */
	private boolean responded = false;

	public BatteryStatusHandler(final MiuraPaymentAccessory accessory, BatteryListener batteryListener) {
		super(accessory, null);
		this.batteryListener = batteryListener;
	}
	
	@Override
	public Class[] getResponseClasses() {
		return new Class[]{MiuraUnsolicitedBatteryStatusChanged.class, MiuraResponseBatteryStatus.class};
	}

	/**
	 * Returns false, and cancel does nothing; the handler holds no state to unwind beyond its
	 * flag.
	 */
	@Override
	public boolean prepareAbort() {
		return false;
	}
	
	@Override
	public void cancel() {
	}
	
	@Override
	public void start() {
		final SetFlagCommand command = new SetFlagCommand(false);
		final CommandBlockFrame frame = command.toFrame();
		this.accessory.sendData(frame.serialize());
	}
	
	@Override
	public void processResponse(final MiuraResponse miuraResponse) {
		if (miuraResponse instanceof MiuraUnsolicitedBatteryStatusChanged) {
			final MiuraUnsolicitedBatteryStatusChanged wrapped = (MiuraUnsolicitedBatteryStatusChanged) miuraResponse;
			// A non-OK unsolicited message is dropped without failing the handler, unlike the
			// direct response below.
			if (!isOkResponse(miuraResponse)) {
				miuraResponse.serialize();
				return;
			}
			
			AccessoryBatteryState accessoryBatteryState = AccessoryBatteryState.UNKNOWN;
			// Unsolicited messages carry the state in getStatus. For example, status 1 with charge
			// 80 reports (80, CHARGING).
			switch (wrapped.getStatus()) {
			case -1:
				accessoryBatteryState = AccessoryBatteryState.CRITICAL;
				break;
			case 0:
				accessoryBatteryState = AccessoryBatteryState.UNPLUGGED;
				break;
			case 1:
				accessoryBatteryState = AccessoryBatteryState.CHARGING;
				break;
			case 2:
				accessoryBatteryState = AccessoryBatteryState.FULL;
				break;
			case 66:
				accessoryBatteryState = AccessoryBatteryState.UNKNOWN;
				break;
			default:
				break;
			}
			new StringBuilder().append("got of a level of ").append(wrapped.getCharge()).append(" and state ").append(accessoryBatteryState);
			
			if (batteryListener != null) {
				batteryListener.onBatteryState(wrapped.getCharge(), accessoryBatteryState);
			}
			
		} else {
			
			// Only the first accepted direct response reaches the listener.
			if (responded) {
				return;
			}
			
			if (miuraResponse instanceof MiuraResponseBatteryStatus) {
				final MiuraResponseBatteryStatus wrapped = (MiuraResponseBatteryStatus) miuraResponse;
				// A non-OK direct response fails through failWithAccessoryError and leaves
				// responded false, so a later direct response is still processed.
				if (!isOkResponse(miuraResponse)) {
					wrapped.serialize();
					failWithAccessoryError();
					return;
				}
				
				AccessoryBatteryState accessoryBatteryState = AccessoryBatteryState.UNKNOWN;
				// The direct response takes the state from getLevel and the percentage from
				// getCharge; unmapped levels stay UNKNOWN.
				switch (wrapped.getLevel()) {
				case -1:
					accessoryBatteryState = AccessoryBatteryState.CRITICAL;
					break;
				case 0:
					accessoryBatteryState = AccessoryBatteryState.UNPLUGGED;
					break;
				case 1:
					accessoryBatteryState = AccessoryBatteryState.CHARGING;
					break;
				case 2:
					accessoryBatteryState = AccessoryBatteryState.FULL;
					break;
				case 66:
					accessoryBatteryState = AccessoryBatteryState.UNKNOWN;
					break;
				default:
					break;
				}
				
				responded = true;
				if (batteryListener != null) {
					batteryListener.onBatteryLevel(wrapped.getCharge(), accessoryBatteryState);
				}
			}
		}
	}

	/**
	 * Failures are forwarded to the BatteryListener's onFailure if one is set; nothing else is
	 * notified.
	 */
	@Override
	public void onError(final DefaultMposError error) {
		if (batteryListener != null) {
			batteryListener.onFailure(this, error);
		}
	}

}
