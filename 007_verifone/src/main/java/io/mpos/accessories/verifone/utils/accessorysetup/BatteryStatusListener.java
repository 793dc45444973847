/*
 * Receives battery state and level. The first result is stored on the accessory before the chain
 * advances, and failures go to the chain's listener. Later updates are stored again and forwarded
 * to the Verifone status module.
 */
package io.mpos.accessories.verifone.utils.accessorysetup;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.accessories.verifone.modules.VerifoneE105StatusModule;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.AccessoryBatteryStatusUpdateListener;

class BatteryStatusListener implements AccessoryBatteryStatusUpdateListener {

    final BatteryStatusSetup setup;

    BatteryStatusListener(BatteryStatusSetup setup) {
        this.setup = setup;
    }

    @Override
    public void success(Accessory accessory, AccessoryBatteryState state, int level) {
        // Stored before execute so that the following steps can already read the battery values.
        setup.accessory.setBatteryState(state);
        setup.accessory.setBatteryLevel(level);
        setup.next.execute();
    }

    @Override
    public void failure(Accessory accessory, MposError error) {
        setup.listener.onFailure(error);
    }

    /**
     * Each later battery change takes this path, after setup has moved on.
     */
    public void update(Accessory accessory, AccessoryBatteryState state, int level) {
        setup.accessory.setBatteryState(state);
        setup.accessory.setBatteryLevel(level);
        ((VerifoneE105StatusModule) setup.accessory.getStatusModule()).notifyBatteryStatusUpdate(state, level);
    }
}
