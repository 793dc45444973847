/*
 * Passes each accessory state change from the device-status handler to the listener through
 * MiuraStatusModule.notifyStatusUpdate, which drops the call when the listener is null.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.AccessoryState;
import io.mpos.accessories.miura.chain.AbstractMiuraChainHandler;
import io.mpos.accessories.miura.callbacks.AccessoryStateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryStatusUpdateListener;

class MiuraStatusModule$2 implements AccessoryStateListener {


        MiuraStatusModule$2(MiuraStatusModule module, final AccessoryStatusUpdateListener listener) {
            this.module = module;
            this.listener = listener;
        }

        final MiuraStatusModule module;
        final AccessoryStatusUpdateListener listener;

        @Override
        public void onStateChanged(AbstractMiuraChainHandler chainHandler, AccessoryState state) {
            // The chain handler argument is not passed on; the listener receives only the state,
            // paired with the module's accessory.
            this.module.notifyStatusUpdate(this.listener, state);
        }
    }
