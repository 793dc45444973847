/*
 * Reports the overall outcome of the PIN status handler chain to an AccessoryPinUpdateListener
 * through the owning module. Individual PIN events with their progress arrive separately through
 * MiuraStatusModule$8, which is built with the same listener.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.miura.chain.AbstractMiuraChainHandler;
import io.mpos.accessories.miura.callbacks.ChainHandlerCallback;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.AccessoryPinUpdateListener;

class MiuraStatusModule$7 implements ChainHandlerCallback {


        MiuraStatusModule$7(MiuraStatusModule module, final AccessoryPinUpdateListener listener) {
            this.module = module;
            this.listener = listener;
        }

        final MiuraStatusModule module;
        final AccessoryPinUpdateListener listener;

        @Override
        public void onSuccess(AbstractMiuraChainHandler chainHandler) {
            this.module.notifyPinSuccess(this.listener);
        }

        @Override
        public void onFailure(AbstractMiuraChainHandler chainHandler, MposError mposError) {
            // On failure the handler is removed from the accessory before notifyPinFailure runs.
            // Success only signals the listener and keeps the handler registered.
            this.module.getMiuraAccessory().removeChainHandler(chainHandler);
            this.module.notifyPinFailure(this.listener, mposError);
        }
    }
