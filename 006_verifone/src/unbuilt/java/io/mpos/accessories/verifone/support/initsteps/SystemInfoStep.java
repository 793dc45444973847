/*
 * Init chain step that fetches the accessory's system information, stores the details on the
 * accessory and runs the next step, or ends initialization with the error.
 */
package io.mpos.accessories.verifone.support.initsteps;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryDetails;
import io.mpos.accessories.AccessoryType;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.SystemGetInformationListener;

public class SystemInfoStep extends InitStep {
    @Override
    public void run() {
        accessory.getSystemModule().getInformation(new SystemGetInformationListener() {
            @Override
            public void success(Accessory accessory, AccessoryDetails accessoryDetails, AccessoryType accessoryType) {
                // The accessory type given with the details is not stored; only the details are
                // kept.
                SystemInfoStep.this.accessory.setAccessoryDetails(accessoryDetails);
                next.run();
            }

            @Override
            public void failure(Accessory accessory, MposError error) {
                listener.onFailure(error);
            }
        });
    }
}
