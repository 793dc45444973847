/*
 * Routes battery readings from the BatteryStatusHandler to an AccessoryBatteryStatusUpdateListener
 * through the owning module. Unsolicited readings become update, a requested reading becomes
 * success, and an error becomes failure after the handler is detached.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.accessories.miura.chain.AbstractMiuraChainHandler;
import io.mpos.accessories.miura.callbacks.BatteryStatusListener;
import io.mpos.shared.accessories.modules.listener.AccessoryBatteryStatusUpdateListener;
import io.mpos.shared.errors.DefaultMposError;

class MiuraStatusModule$4 implements BatteryStatusListener {


        MiuraStatusModule$4(MiuraStatusModule module, final AccessoryBatteryStatusUpdateListener listener) {
            this.module = module;
            this.listener = listener;
        }

        final MiuraStatusModule module;
        final AccessoryBatteryStatusUpdateListener listener;

        @Override
        public void onBatteryStatusUnsolicited(AbstractMiuraChainHandler handler, int level, AccessoryBatteryState state) {
            // The handler reports level before state, but the module's notify methods take state
            // before level, so the arguments are swapped here. For level 80 and state S, the
            // listener gets update(accessory, S, 80).
            this.module.notifyBatteryUpdate(this.listener, state, level);
        }
    @Override
    public void onBatteryStatusResponse(AbstractMiuraChainHandler handler, int level, AccessoryBatteryState state) {
        this.module.notifyBatterySuccess(this.listener, state, level);
    }
    @Override
    public void onError(AbstractMiuraChainHandler handler, DefaultMposError error) {
        // DefaultMposError is passed where notifyBatteryFailure expects an MposError. The handler
        // is removed from the accessory before the listener hears of the error.
        this.module.getMiuraAccessory().removeChainHandler(handler);
        this.module.notifyBatteryFailure(this.listener, error);
    }
}
