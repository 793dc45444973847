/*
 * Forwards each key event from the KeyPressHandler to the listener through
 * MiuraStatusModule.notifyKeyUpdate, which skips a null listener. The handler argument is not
 * passed on, and success and failure of the same handler are reported by MiuraStatusModule$5.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.events.AccessoryKeyEvent;
import io.mpos.accessories.miura.chain.AbstractMiuraChainHandler;
import io.mpos.accessories.miura.callbacks.KeyCallback;
import io.mpos.shared.accessories.modules.listener.AccessoryKeyUpdateListener;

class MiuraStatusModule$6 implements KeyCallback {


        MiuraStatusModule$6(MiuraStatusModule module, final AccessoryKeyUpdateListener listener) {
            this.module = module;
            this.listener = listener;
        }

        final MiuraStatusModule module;
        final AccessoryKeyUpdateListener listener;

        @Override
        public void onUpdate(AbstractMiuraChainHandler chainHandler, AccessoryKeyEvent event) {
            this.module.notifyKeyUpdate(this.listener, event);
        }
    }
