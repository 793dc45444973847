package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryDetails;
import io.mpos.accessories.AccessoryType;
import io.mpos.errors.MposError;

public interface SystemGetInformationListener {

    default void success(Accessory accessory, AccessoryDetails accessoryDetails, AccessoryType accessoryType) {
        success(accessory, accessoryDetails);
    }

    /**
     * The older generation, without the type, which the accessory tells itself; a listener implements one of the two.
     */
    default void success(Accessory accessory, AccessoryDetails accessoryDetails) {
        success(accessory, accessoryDetails, accessory.getType());
    }

    void failure(Accessory accessory, MposError error);
}
