/*
 * Listens for accessory state changes during setup. A successful attach moves the chain to its
 * next step, and a failure ends it at the chain's listener. Each later state change is forwarded
 * to the Verifone status module.
 */
package io.mpos.accessories.verifone.utils.accessorysetup;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryState;
import io.mpos.accessories.verifone.modules.VerifoneE105StatusModule;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.AccessoryStatusUpdateListener;

class AccessoryStatusListener implements AccessoryStatusUpdateListener {

    final AccessoryStatusSetup setup;

    AccessoryStatusListener(AccessoryStatusSetup setup) {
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

    /**
     * Passes the new state on without storing it on the accessory.
     */
    public void update(Accessory accessory, AccessoryState newState) {
        ((VerifoneE105StatusModule) setup.accessory.getStatusModule()).notifyAccessoryStatusUpdate(newState);
    }
}
