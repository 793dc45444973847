/*
 * Keeps the accessory's card-present flag current during and after setup. The first result marks a
 * card present only on insertion, then advances the chain; failures go to the chain's listener.
 * Later events update the flag, may show the idle screen after removal, and are passed to the
 * Verifone status module.
 */
package io.mpos.accessories.verifone.utils.accessorysetup;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.events.AccessoryCardEvent;
import io.mpos.accessories.verifone.modules.VerifoneE105StatusModule;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.AccessoryCardStatusUpdateListener;

class CardStatusListener implements AccessoryCardStatusUpdateListener {

    final CardStatusSetup setup;

    CardStatusListener(CardStatusSetup setup) {
        this.setup = setup;
    }

    @Override
    public void success(Accessory accessory, AccessoryCardEvent card) {
        if (AccessoryCardEvent.INSERTED.equals(card)) {
            setup.accessory.setCardPresent(true);
        }
        setup.next.execute();
    }

    @Override
    public void failure(Accessory accessory, MposError error) {
        setup.listener.onFailure(error);
    }

    public void update(Accessory accessory, AccessoryCardEvent event) {
        if (AccessoryCardEvent.INSERTED.equals(event)) {
            setup.accessory.setCardPresent(true);
        } else if (AccessoryCardEvent.REMOVED.equals(event)) {
            setup.accessory.setCardPresent(false);
        }
        if (setup.accessory.isShowIdleScreenTimerAfterCardRemoval() && !setup.accessory.isCardPresent()) {
            // Cleared first so the idle screen appears once per request; a later removal shows
            // nothing until the flag is set again.
            setup.accessory.setShowIdleScreenTimerAfterCardRemoval(false);
            setup.accessory.getDisplayModule().displayIdleScreen(null);
        }

        ((VerifoneE105StatusModule) setup.accessory.getStatusModule()).notifyCardStatusUpdate(event);
    }
}
