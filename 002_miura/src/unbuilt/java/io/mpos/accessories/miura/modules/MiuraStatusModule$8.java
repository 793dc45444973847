/*
 * Forwards each PIN event from the PinStatusHandler, together with its progress value, to the
 * listener through MiuraStatusModule.notifyPinUpdate. Both values pass through unchanged, and the
 * call is skipped when the listener is null.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.miura.chain.AbstractMiuraChainHandler;
import io.mpos.accessories.miura.callbacks.PinEventListener;
import io.mpos.shared.accessories.events.AccessoryPinEvent;
import io.mpos.shared.accessories.modules.listener.AccessoryPinUpdateListener;

class MiuraStatusModule$8 implements PinEventListener {


        MiuraStatusModule$8(MiuraStatusModule module, final AccessoryPinUpdateListener listener) {
            this.module = module;
            this.listener = listener;
        }

        final MiuraStatusModule module;
        final AccessoryPinUpdateListener listener;

        @Override
        public void onPinEvent(AbstractMiuraChainHandler handler, AccessoryPinEvent pinEvent, int progress) {
            this.module.notifyPinUpdate(this.listener, pinEvent, progress);
        }
    }
