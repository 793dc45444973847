/*
 * Asks the accessory for its battery status by sending a flag command, then turns the matching
 * battery-status reply into a charge value and an AccessoryBatteryState for the listener. start
 * sends the command and processResponse handles the reply. A non-OK reply goes to
 * failWithAccessoryError, and the resulting error reaches the listener's onFailure through
 * onError.
 */
package io.mpos.accessories.miura.chain;

import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.callbacks.BatteryStatusListener;
import io.mpos.accessories.miura.messages.commands.SetFlagCommand;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseBatteryStatus;
import io.mpos.shared.errors.DefaultMposError;

public final class BatteryStatusOperation extends AbstractMiuraHandler {

	private BatteryStatusListener listener;
	
	public BatteryStatusOperation(MiuraPaymentAccessory accessory, BatteryStatusListener listener) {
		super(accessory, null);
		this.listener = listener;
	}
	
	@Override
	public final Class[] getResponseClasses() {
		return new Class[] { MiuraResponseBatteryStatus.class };
	}
	
	@Override
	public final void processResponse(MiuraResponse response) {
		if (response instanceof MiuraResponseBatteryStatus) {
			if (isOkResponse(response)) {
				MiuraResponseBatteryStatus responseBatteryStatus = (MiuraResponseBatteryStatus)response;
				
				// Level codes map one to one, and UNKNOWN is the starting value: a level of 2
				// yields FULL, 0 yields UNPLUGGED, -1 yields CRITICAL, and 66 or any unlisted code
				// leaves UNKNOWN.
				AccessoryBatteryState accessoryBatteryState = AccessoryBatteryState.UNKNOWN;
				switch (responseBatteryStatus.getLevel()) {
					case 1:
						accessoryBatteryState = AccessoryBatteryState.CHARGING;
						break;
					case 2:
						accessoryBatteryState = AccessoryBatteryState.FULL;
						break;
					case -1:
						accessoryBatteryState = AccessoryBatteryState.CRITICAL;
						break;
					case 66:
						accessoryBatteryState = AccessoryBatteryState.UNKNOWN;
						break;
					case 0:
						accessoryBatteryState = AccessoryBatteryState.UNPLUGGED;
						break;
	
					default:
						break;
				}
				
				// The listener is optional; without one the decoded charge and state are dropped.
				if (listener != null) {
					listener.onBatteryStatus(this, responseBatteryStatus.getCharge(), accessoryBatteryState);
				}
			} else {
				failWithAccessoryError();
			}
		}
	}
	
	@Override
	public final void start() {
		SetFlagCommand command = new SetFlagCommand(false);
		
		this.accessory.sendData(command.toFrame().serialize());
	}
	
	@Override
	protected final void onError(DefaultMposError error) {
		if (listener != null) {
			listener.onFailure(this, error);
		}
	}

}
