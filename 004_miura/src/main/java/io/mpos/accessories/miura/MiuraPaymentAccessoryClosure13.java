/*
 * Forwards the result of registering for accessory status updates. On success it moves on to
 * registering battery status updates with the same listener. On failure it passes the error
 * straight to that listener. Each later status change is posted on the shared event bus as an
 * AccessoryStateChangedBusEvent.
 */
package io.mpos.accessories.miura;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryState;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.AccessoryStatusUpdateListener;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.events.BusProvider;
import io.mpos.shared.events.providercomponent.AccessoryStateChangedBusEvent;

class MiuraPaymentAccessoryClosure13 implements AccessoryStatusUpdateListener {

	final MiuraPaymentAccessory miuraAccessory;
	final SuccessFailureListener listener;

	MiuraPaymentAccessoryClosure13(MiuraPaymentAccessory miuraPaymentAccessory,
			SuccessFailureListener listener) {
		this.miuraAccessory = miuraPaymentAccessory;
		this.listener = listener;
	}

	@Override
	public void success(Accessory accessory) {
		// The listener is passed on rather than answered here, so its onSuccess comes later in the
		// chain of registrations.
		miuraAccessory.registerBatteryStatusUpdates(listener);
	}

	@Override
	public void failure(Accessory accessory, MposError mposError) {
		listener.onFailure(mposError);
	}

	@Override
	public void update(Accessory accessory, AccessoryState accessoryState) {
		BusProvider.getInstance().post(
				new AccessoryStateChangedBusEvent(accessory, accessoryState));
	}

}
