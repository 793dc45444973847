/*
 * Reports the overall outcome of the key-press handler chain to an AccessoryKeyUpdateListener
 * through the owning module. Individual key events arrive separately through MiuraStatusModule$6,
 * which is built with the same listener.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.miura.chain.AbstractMiuraChainHandler;
import io.mpos.accessories.miura.callbacks.ChainHandlerCallback;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.AccessoryKeyUpdateListener;

class MiuraStatusModule$5 implements ChainHandlerCallback {


        MiuraStatusModule$5(MiuraStatusModule module, final AccessoryKeyUpdateListener listener) {
            this.module = module;
            this.listener = listener;
        }

        final MiuraStatusModule module;
        final AccessoryKeyUpdateListener listener;

        @Override
        public void onSuccess(AbstractMiuraChainHandler chainHandler) {
            this.module.notifyKeySuccess(this.listener);
        }

        @Override
        public void onFailure(AbstractMiuraChainHandler chainHandler, MposError mposError) {
            // On failure the handler is detached from the accessory first and the listener is
            // notified second. Success only signals the listener and keeps the handler registered.
            this.module.getMiuraAccessory().removeChainHandler(chainHandler);
            this.module.notifyKeyFailure(this.listener, mposError);
        }
    }
