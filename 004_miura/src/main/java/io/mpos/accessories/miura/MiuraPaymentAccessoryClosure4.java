/*
 * Handles the result of registering for PIN entry updates, the last registration in this chain. On
 * success it asks the accessory to show the idle screen after setup and passes the caller's
 * listener along. During PIN entry, most events are turned into PIN information and posted as a
 * displayed-text update of type PIN. Completion and error events are not posted.
 */
package io.mpos.accessories.miura;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.displayupdate.DisplayUpdateType;
import io.mpos.errors.MposError;
import io.mpos.paymentdetails.PinInformation;
import io.mpos.shared.accessories.displayupdate.DefaultPINDisplayUpdateSupport;
import io.mpos.shared.accessories.events.AccessoryPinEvent;
import io.mpos.shared.accessories.modules.listener.AccessoryPinUpdateListener;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.events.BusProvider;
import io.mpos.shared.events.providercomponent.AccessoryDisplayedTextUpdateBusEvent;

class MiuraPaymentAccessoryClosure4 implements AccessoryPinUpdateListener {

	final MiuraPaymentAccessory miuraAccessory;
	final SuccessFailureListener listener;

	MiuraPaymentAccessoryClosure4(MiuraPaymentAccessory miuraPaymentAccessory,
			SuccessFailureListener listener) {
		this.miuraAccessory = miuraPaymentAccessory;
		this.listener = listener;
	}

	@Override
	public void success(Accessory receivedAccessory) {
		// Setup is reported to the caller only through this call, so the caller's listener is
		// answered after the idle screen step.
		this.miuraAccessory.showIdleScreenAfterSetup(listener);
	}

	@Override
	public void failure(Accessory receivedAccessory, MposError mposError) {
		listener.onFailure(mposError);
	}

	@Override
	public
	void update(Accessory receivedAccessory,
			AccessoryPinEvent accessoryKeyEvent, int pinDigits) {
		// For example, a digit-entered event with pinDigits 3 is converted and posted, while
		// ENTRY_COMPLETED or ENTRY_ERROR posts nothing.
		if (!AccessoryPinEvent.ENTRY_COMPLETED.equals(accessoryKeyEvent)
				&& !AccessoryPinEvent.ENTRY_ERROR.equals(accessoryKeyEvent)) {
			PinInformation pinInformation = this.miuraAccessory.toPinInformation(accessoryKeyEvent, pinDigits);
			// The first argument of the event is null, so the event carries no message text and
			// the PIN data travels in the display update support object.
			BusProvider
					.getInstance()
					.post(new AccessoryDisplayedTextUpdateBusEvent(
							null, DisplayUpdateType.PIN,
							new DefaultPINDisplayUpdateSupport(receivedAccessory,
									pinInformation)));
		}
	}

}
