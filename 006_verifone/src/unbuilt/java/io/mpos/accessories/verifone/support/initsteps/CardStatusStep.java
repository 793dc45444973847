/*
 * Init chain step that subscribes to card insert and removal events and tracks card presence on
 * the accessory. The subscription's success runs the next step and its failure ends
 * initialization. Later events update the presence flag and are forwarded to the E105 status
 * module. When the accessory has asked for it, the idle screen is shown after card removal before
 * the event is forwarded.
 */
package io.mpos.accessories.verifone.support.initsteps;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.events.AccessoryCardEvent;
import io.mpos.accessories.verifone.modules.VerifoneE105StatusModule;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.AccessoryCardStatusUpdateListener;
import io.mpos.shared.accessories.modules.listener.DisplayIdleScreenListener;

public class CardStatusStep extends InitStep {
    @Override
    public void run() {
        accessory.getStatusModule().attachToCardStatusUpdates(new AccessoryCardStatusUpdateListener() {
            @Override
            public void success(Accessory accessory, AccessoryCardEvent accessoryCardEvent) {
                // Only an inserted card sets the flag here; any other initial event leaves
                // cardPresent as it was.
                if (AccessoryCardEvent.INSERTED.equals(accessoryCardEvent)) {
                    CardStatusStep.this.accessory.setCardPresent(true);
                }
                next.run();
            }

            @Override
            public void failure(Accessory accessory, MposError error) {
                listener.onFailure(error);
            }

            @Override
            public void update(final Accessory accessory, final AccessoryCardEvent accessoryCardEvent) {
                // Events other than INSERTED and REMOVED leave the flag unchanged but still pass
                // through the forwarding logic below.
                if (AccessoryCardEvent.INSERTED.equals(accessoryCardEvent)) {
                    CardStatusStep.this.accessory.setCardPresent(true);
                } else if (AccessoryCardEvent.REMOVED.equals(accessoryCardEvent)) {
                    CardStatusStep.this.accessory.setCardPresent(false);
                }

                // While the idle-screen flag is set, an event is forwarded only once no card is
                // present. The flag is cleared first so the idle screen is shown once, and an
                // event that arrives while a card is still present is not forwarded.
                if (CardStatusStep.this.accessory.isShowIdleScreenTimerAfterCardRemoval()) {
                    if (!CardStatusStep.this.accessory.isCardPresent()) {
                        CardStatusStep.this.accessory.setShowIdleScreenTimerAfterCardRemoval(false);
                        // The event is forwarded from both callbacks, so a failed idle screen
                        // still lets the card status update through.
                        CardStatusStep.this.accessory.getDisplayModule().displayIdleScreen(new DisplayIdleScreenListener() {
                            @Override
                            public void success(Accessory accessory) {
                                ((VerifoneE105StatusModule)CardStatusStep.this.accessory.getStatusModule()).notifyCardStatusUpdate(accessoryCardEvent);
                            }

                            @Override
                            public void failure(Accessory accessory, MposError error) {
                                ((VerifoneE105StatusModule)CardStatusStep.this.accessory.getStatusModule()).notifyCardStatusUpdate(accessoryCardEvent);
                            }
                        });
                    }
                } else {
                    ((VerifoneE105StatusModule)CardStatusStep.this.accessory.getStatusModule()).notifyCardStatusUpdate(accessoryCardEvent);
                }
            }
        });
    }
}
