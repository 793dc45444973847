/*
 * Init chain step that subscribes to accessory state updates. The subscription's success runs the
 * next step and its failure ends initialization through the shared listener. The subscription
 * stays attached, so each later state change is forwarded to the E105 status module.
 */
package io.mpos.accessories.verifone.support.initsteps;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryState;
import io.mpos.accessories.verifone.modules.VerifoneE105StatusModule;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.AccessoryStatusUpdateListener;

public class AccessoryStatusStep extends InitStep {
    @Override
    public void run() {
        accessory.getStatusModule().attachToAccessoryStatusUpdates(new AccessoryStatusUpdateListener() {
            @Override
            public void success(Accessory accessory) {
                // next comes from the chain, so this step must not be the last one linked.
                next.run();
            }
            
            @Override
            public void failure(Accessory accessory, MposError error) {
                listener.onFailure(error);
            }

            @Override
            public void update(Accessory accessory, AccessoryState accessoryState) {
                ((VerifoneE105StatusModule)AccessoryStatusStep.this.accessory.getStatusModule()).notifyAccessoryStatusUpdate(accessoryState);
            }
        });
    }
}
