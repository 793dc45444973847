/*
 * Handles the result of registering for card status updates and tracks whether a card is inserted.
 * On success it records the initial card state, then continues by registering key-press updates.
 * Each later card event updates the presence flag, may show the idle screen once after a card is
 * removed, and is posted on the event bus. A failure goes straight to the caller's listener.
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

    final MiuraPaymentAccessory miuraAccessory;
    final SuccessFailureListener listener;

    MiuraPaymentAccessoryClosure2 (MiuraPaymentAccessory paymentAccessory,
                              SuccessFailureListener pairSuccessFailureListener) {
        this.miuraAccessory = paymentAccessory;
        this.listener = pairSuccessFailureListener;
    }

    @Override
    public void success(Accessory accessory, AccessoryCardEvent cardEvent) {
        // Any event other than INSERTED, including null, leaves the flag false here.
        this.miuraAccessory.mCardPresent = AccessoryCardEvent.INSERTED.equals(cardEvent);
        this.miuraAccessory.registerKeyPressUpdates(listener);
    }

    @Override
    public void failure(Accessory accessory, MposError mposError) {
        listener.onFailure(mposError);
    }

    @Override
    public void update(Accessory receivedAccessory, AccessoryCardEvent accessoryCardEvent) {
        // Only INSERTED and REMOVED change the flag. Any other event keeps the previous value but
        // is still posted below.
        if (AccessoryCardEvent.INSERTED.equals(accessoryCardEvent)) {
            this.miuraAccessory.mCardPresent = true;
        } else if (AccessoryCardEvent.REMOVED.equals(accessoryCardEvent)) {
            this.miuraAccessory.mCardPresent = false;
        }

        // This is a one-shot request: the flag is cleared before the screen is shown, so a later
        // removal does not show the idle screen again. Display errors are ignored through the
        // no-op listener.
        if (this.miuraAccessory.mShowIdleScreenTimerAfterCardRemoval && !this.miuraAccessory.mCardPresent) {
            this.miuraAccessory.mShowIdleScreenTimerAfterCardRemoval = false;
            this.miuraAccessory.getDisplayModule().displayIdleScreen(new NoOpDisplayIdleScreenListener());
        }

        BusProvider.getInstance().post(new AccessoryCardStateChangedBusEvent(receivedAccessory, accessoryCardEvent));
    }
}
