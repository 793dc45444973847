/*
 * Head of the init chain. It asks the system module to initialize the accessory, runs the next
 * step on success and ends initialization through the shared listener on failure.
 */
package io.mpos.accessories.verifone.support.initsteps;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.SystemInitializeListener;

public class SystemInitStep extends InitStep {
    @Override
    public void run() {
        accessory.getSystemModule().initialize(new SystemInitializeListener() {
            @Override
            public void success(Accessory accessory) {
                next.run();
            }

            @Override
            public void failure(Accessory accessory, MposError error) {
                listener.onFailure(error);
            }
        });
    }
}
