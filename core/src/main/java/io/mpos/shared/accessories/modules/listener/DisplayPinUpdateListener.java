package io.mpos.shared.accessories.modules.listener;

import io.mpos.paymentdetails.PinInformation;
import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;

public interface DisplayPinUpdateListener {

    void success(Accessory accessory);

    void failure(Accessory accessory, MposError error);

    /**
     * The newer generation, with the PIN entry's state and the text shown; it reaches a listener of the older one.
     */
    default void success(Accessory accessory, PinInformation pinInformation, String[] text) {
        success(accessory);
    }
}
