package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.paymentdetails.PinInformation;

public interface DisplayPinUpdateListener {

    void success(Accessory accessory);

    /**
     * The older generation of {@link #success(Accessory)}, with the PIN state and the text shown; it reports like it.
     */
    default void success(Accessory accessory, PinInformation pinInformation, String[] text) {
        success(accessory);
    }
}
