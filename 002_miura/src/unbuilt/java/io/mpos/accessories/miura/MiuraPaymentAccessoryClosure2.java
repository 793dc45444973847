/*
 * Tracks whether a card is inserted in the owning accessory. The first status reply sets the flag
 * and resumes setup; later updates keep it current, show the idle screen once after a requested
 * card removal, and post every update on the event bus.
 */
package io.mpos.accessories.miura;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.events.AccessoryCardEvent;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.AccessoryCardStatusUpdateListener;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.events.BusProvider;
import io.mpos.shared.events.accessorycomponent.AccessoryCardStateChangedBusEvent;

class MiuraPaymentAccessoryClosure2 implements AccessoryCardStatusUpdateListener {

	final MiuraPaymentAccessory owner;
	final SuccessFailureListener listener;

	MiuraPaymentAccessoryClosure2(MiuraPaymentAccessory owner, SuccessFailureListener listener) {
		this.owner = owner;
		this.listener = listener;
	}

	@Override
	public void success(Accessory acc, AccessoryCardEvent status) {
		// Any status other than INSERTED counts as no card.
		owner.mCardPresent = status == AccessoryCardEvent.INSERTED;
		owner.continueSetupAfterCardStatus(listener);
	}

	@Override
	public void failure(Accessory acc, MposError err) {
		listener.onFailure(err);
	}

	@Override
	public void update(Accessory arg0, AccessoryCardEvent arg1) {
		// Events other than INSERTED or REMOVED leave the flag unchanged but are still posted
		// below.
		if (arg1 == AccessoryCardEvent.INSERTED) {
			owner.mCardPresent = true;

		} else if (arg1 == AccessoryCardEvent.REMOVED) {
			owner.mCardPresent = false;
		}

		if (owner.mShowIdleScreenTimerAfterCardRemoval && !owner.mCardPresent) {
			// Cleared first so the idle screen is shown only once per request; its outcome is
			// ignored.
			owner.mShowIdleScreenTimerAfterCardRemoval = false;

			owner.mDisplayModule.displayIdleScreen(new NoOpDisplayIdleScreenListener());
		}

		BusProvider.getInstance().post(new AccessoryCardStateChangedBusEvent(arg0, arg1));
	}

}
