/*
 * Ends the setup chain. Unlike the other step listeners, success does not run a next step; it
 * reports completion to the chain's listener with a null result. Failures go to that listener too,
 * and later PIN events, with the count of digits shown, reach the Verifone status module.
 */
package io.mpos.accessories.verifone.utils.accessorysetup;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.verifone.modules.VerifoneE105StatusModule;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.events.AccessoryPinEvent;
import io.mpos.shared.accessories.modules.listener.AccessoryPinUpdateListener;

class PinListener implements AccessoryPinUpdateListener {

    final PinSetup setup;

    PinListener(PinSetup setup) {
        this.setup = setup;
    }

    @Override
    public void success(Accessory accessory) {
        setup.listener.onSuccess(null);
    }

    @Override
    public void failure(Accessory accessory, MposError error) {
        setup.listener.onFailure(error);
    }

    @Override
    public void update(Accessory accessory, AccessoryPinEvent accessoryPinEvent, int displayedPinDigits) {
        ((VerifoneE105StatusModule) setup.accessory.getStatusModule()).notifyPINStatusUpdate(accessoryPinEvent, displayedPinDigits);
    }
}
