/*
 * Reacts to system-module initialization. Success starts the next setup step, and failure reports
 * the error to the chain's listener, so the remaining steps never run.
 */
package io.mpos.accessories.verifone.utils.accessorysetup;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.SystemInitializeListener;

class InitializeStepListener implements SystemInitializeListener {

    final SystemInitializeSetup setup;

    InitializeStepListener(SystemInitializeSetup setup) {
        this.setup = setup;
    }

    @Override
    public void success(Accessory accessory) {
        setup.next.execute();
    }

    @Override
    public void failure(Accessory accessory, MposError error) {
        setup.listener.onFailure(error);
    }

}
