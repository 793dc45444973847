/*
 * Continues accessory setup once device information has been read. On failure the chain stops and
 * the listener gets the error. On success it stores the reported details and keeps the current
 * accessory type if UNKNOWN is reported. It then recomputes payment features, copies the type into
 * the details and starts the card app configuration download with the same listener.
 */
package io.mpos.accessories.vipa;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryDetails;
import io.mpos.accessories.AccessoryType;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.DefaultAccessoryDetails;
import io.mpos.shared.accessories.modules.listener.SystemGetInformationListener;
import io.mpos.shared.communicationmodules.SuccessFailureListener;

final class VipaPaymentAccessory$10 implements SystemGetInformationListener {

    private VipaPaymentAccessory accessory;
    private SuccessFailureListener listener;

    VipaPaymentAccessory$10(VipaPaymentAccessory accessory, SuccessFailureListener listener) {
        this.accessory = accessory;
        this.listener = listener;
    }

    @Override
    public void success(Accessory accessory, AccessoryDetails newAccessoryDetails, AccessoryType accessoryType) {
        this.accessory.setAccessoryDetails(newAccessoryDetails);
        if (!AccessoryType.UNKNOWN.equals(accessoryType)) {
            this.accessory.mAccessoryType = accessoryType;
        }
        // Runs after the type update because both the battery flag and the version flags are
        // derived from the current type and details.
        this.accessory.updatePaymentAccessoryFeatures();
        ((DefaultAccessoryDetails) this.accessory.mAccessoryDetails).setAccessoryType(this.accessory.mAccessoryType);
        this.accessory.loadCardAppConfiguration(this.listener);
    }

    @Override
    public void failure(Accessory accessory, MposError mposError) {
        this.listener.onFailure(mposError);
    }
}
