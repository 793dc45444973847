/*
 * Last init chain step. It subscribes to PIN entry events and reports overall success once the
 * subscription is in place, or ends initialization on failure. Later PIN events, with their digit
 * counts, are forwarded to the E105 status module.
 */
package io.mpos.accessories.verifone.support.initsteps;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.verifone.modules.VerifoneE105StatusModule;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.events.AccessoryPinEvent;
import io.mpos.shared.accessories.modules.listener.AccessoryPinUpdateListener;

public class PinStatusStep extends InitStep {
    @Override
    public void run() {
        accessory.getStatusModule().attachToPinUpdates(new AccessoryPinUpdateListener() {
            @Override
            public void success(Accessory accessory) {
                // AccessoryInitializer links no step after this one, so success goes to the
                // listener with a null result instead of to a next step.
                listener.onSuccess(null);
            }

            @Override
            public void failure(Accessory accessory, MposError error) {
                listener.onFailure(error);
            }

            @Override
            public void update(Accessory accessory, AccessoryPinEvent accessoryPinEvent, int numberOfDigits) {
                ((VerifoneE105StatusModule)PinStatusStep.this.accessory.getStatusModule()).notifyPINStatusUpdate(accessoryPinEvent, numberOfDigits);
            }
        });
    }
}
