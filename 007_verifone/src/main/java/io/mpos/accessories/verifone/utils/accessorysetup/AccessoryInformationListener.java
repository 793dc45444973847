/*
 * Stores the accessory details fetched from the system module on the shared accessory, then starts
 * the next setup step. If the fetch fails, the error goes to the chain's listener and no later
 * step runs, so the chain stops there.
 */
package io.mpos.accessories.verifone.utils.accessorysetup;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryDetails;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.SystemGetInformationListener;

class AccessoryInformationListener implements SystemGetInformationListener {

    final AccessoryInformationSetup setup;

    AccessoryInformationListener(AccessoryInformationSetup setup) {
        this.setup = setup;
    }

    @Override
    public void success(Accessory accessory, AccessoryDetails accessoryDetails) {
        setup.accessory.setAccessoryDetails(accessoryDetails);
        setup.next.execute();
    }

    @Override
    public void failure(Accessory accessory, MposError error) {
        setup.listener.onFailure(error);
    }

}
