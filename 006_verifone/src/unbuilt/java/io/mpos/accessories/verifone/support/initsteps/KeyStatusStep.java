/*
 * Init chain step that subscribes to key press events. The subscription's success runs the next
 * step and its failure ends initialization. Each key press that follows is forwarded to the E105
 * status module.
 */
package io.mpos.accessories.verifone.support.initsteps;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.events.AccessoryKeyEvent;
import io.mpos.accessories.verifone.modules.VerifoneE105StatusModule;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.AccessoryKeyUpdateListener;

public class KeyStatusStep extends InitStep {
    @Override
    public void run() {
        accessory.getStatusModule().attachToKeyPressedUpdates(new AccessoryKeyUpdateListener() {
            @Override
            public void success(Accessory accessory) {
                next.run();
            }

            @Override
            public void failure(Accessory accessory, MposError error) {
                listener.onFailure(error);
            }

            @Override
            public void update(Accessory accessory, AccessoryKeyEvent accessoryKeyEvent) {
                ((VerifoneE105StatusModule)KeyStatusStep.this.accessory.getStatusModule()).notifyKeyPress(accessoryKeyEvent);
            }
        });
    }
}
