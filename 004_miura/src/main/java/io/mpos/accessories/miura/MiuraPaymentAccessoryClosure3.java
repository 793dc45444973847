/*
 * Handles the result of registering for key-press updates. On success it continues by registering
 * PIN updates with the same listener. On failure it passes the error to that listener. Each key
 * press the accessory reports is posted on the event bus as an AccessoryKeyPressedBusEvent.
 */
package io.mpos.accessories.miura;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.events.AccessoryKeyEvent;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.AccessoryKeyUpdateListener;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.events.BusProvider;
import io.mpos.shared.events.accessorycomponent.AccessoryKeyPressedBusEvent;

class MiuraPaymentAccessoryClosure3 implements AccessoryKeyUpdateListener {

	final MiuraPaymentAccessory miuraAccessory;
	final SuccessFailureListener listener;

	MiuraPaymentAccessoryClosure3(MiuraPaymentAccessory miuraPaymentAccessory,
			SuccessFailureListener listener) {
		this.miuraAccessory = miuraPaymentAccessory;
		this.listener = listener;
	}

	@Override
	public void success(Accessory receivedAccessory) {
		// The caller's listener is handed on, so its outcome depends on the PIN registration and
		// the steps after it.
		miuraAccessory.registerPinUpdates(this.listener);
	}

	@Override
	public void failure(Accessory receivedAccessory, MposError mposError) {
		listener.onFailure(mposError);
	}

	@Override
	public void update(Accessory receivedAccessory, AccessoryKeyEvent keyEvent) {
		BusProvider.getInstance().post(
				new AccessoryKeyPressedBusEvent(receivedAccessory, keyEvent));
	}

}
