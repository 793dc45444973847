/*
 * Connects the outcome of the device-status handler chain to an AccessoryStatusUpdateListener
 * through the owning MiuraStatusModule. attachToAccessoryStatusUpdates builds it together with
 * MiuraStatusModule$2, and both get the same listener.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.miura.chain.AbstractMiuraChainHandler;
import io.mpos.accessories.miura.callbacks.ChainHandlerCallback;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.AccessoryStatusUpdateListener;

class MiuraStatusModule$1 implements ChainHandlerCallback {


        MiuraStatusModule$1(MiuraStatusModule module, final AccessoryStatusUpdateListener listener) {
            this.module = module;
            this.listener = listener;
        }

        final MiuraStatusModule module;
        final AccessoryStatusUpdateListener listener;

        @Override
        public void onSuccess(AbstractMiuraChainHandler chainHandler) {
            // Success only notifies the listener and leaves the handler registered on the
            // accessory.
            this.module.notifyStatusSuccess(this.listener);
        }

        @Override
        public void onFailure(AbstractMiuraChainHandler chainHandler, MposError mposError) {
            // The failed handler is taken off the accessory before the listener is told, so
            // anything the listener does in response runs with that handler already removed.
            this.module.getMiuraAccessory().removeChainHandler(chainHandler);
            this.module.notifyStatusFailure(this.listener, mposError);
        }
    }
