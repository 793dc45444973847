/*
 * Init chain step that subscribes to battery updates. The first reading is stored on the accessory
 * before the next step runs, and a failure ends initialization. Each later update is stored the
 * same way and then forwarded to the E105 status module.
 */
package io.mpos.accessories.verifone.support.initsteps;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.accessories.verifone.modules.VerifoneE105StatusModule;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.AccessoryBatteryStatusUpdateListener;

public class BatteryStatusStep extends InitStep {
    @Override
    public void run() {
        accessory.getStatusModule().attachToBatteryStatusUpdates(new AccessoryBatteryStatusUpdateListener() {
            @Override
            public void success(Accessory accessory, AccessoryBatteryState accessoryBatteryState, int batteryLevel) {
                // The state and level are stored before continuing, so later steps already see the
                // first reading.
                BatteryStatusStep.this.accessory.setBatteryState(accessoryBatteryState);
                BatteryStatusStep.this.accessory.setBatteryLevel(batteryLevel);
                next.run();
            }

            @Override
            public void failure(Accessory accessory, MposError error) {
                listener.onFailure(error);
            }

            @Override
            public void update(Accessory accessory, AccessoryBatteryState accessoryBatteryState, int batteryLevel) {
                // The accessory's fields are updated before the status module is notified of the
                // same values.
                BatteryStatusStep.this.accessory.setBatteryState(accessoryBatteryState);
                BatteryStatusStep.this.accessory.setBatteryLevel(batteryLevel);
                ((VerifoneE105StatusModule)BatteryStatusStep.this.accessory.getStatusModule()).notifyBatteryStatusUpdate(accessoryBatteryState, batteryLevel);
            }
        });
    }
}
