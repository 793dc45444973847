/*
 * Routes card-status results from the CardStatusHandler to an AccessoryCardStatusUpdateListener
 * through the owning module. Unsolicited card events become update calls, a direct response
 * becomes success, and an error becomes failure.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.events.AccessoryCardEvent;
import io.mpos.accessories.miura.chain.AbstractMiuraChainHandler;
import io.mpos.accessories.miura.callbacks.CardEventListener;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.AccessoryCardStatusUpdateListener;

class MiuraStatusModule$3 implements CardEventListener {


        MiuraStatusModule$3(MiuraStatusModule module, final AccessoryCardStatusUpdateListener listener) {
            this.module = module;
            this.listener = listener;
        }

        final MiuraStatusModule module;
        final AccessoryCardStatusUpdateListener listener;

        @Override
        public void onCardStatusUnsolicited(AbstractMiuraChainHandler chainHandler, final AccessoryCardEvent event) {
            this.module.notifyCardUpdate(this.listener, event);
        }
    @Override
    public void onCardStatusResponse(AbstractMiuraChainHandler handler, AccessoryCardEvent cardEvent) {
        this.module.notifyCardSuccess(this.listener, cardEvent);
    }
    @Override
    public void onError(AbstractMiuraChainHandler handler, MposError mposError) {
        // The error path is the only one here that detaches the handler, and it does so before the
        // listener is told. Unsolicited events and responses leave the handler registered.
        this.module.getMiuraAccessory().removeChainHandler(handler);
        this.module.notifyCardFailure(this.listener, mposError);
    }
}
