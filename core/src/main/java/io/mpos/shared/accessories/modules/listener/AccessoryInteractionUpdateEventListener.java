package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.events.AccessoryInteractionUpdateEvent;

public interface AccessoryInteractionUpdateEventListener {

    void success(Accessory accessory);

    void failure(Accessory accessory, MposError error);

    /**
     * @param pinDigits the PIN digits entered, or -1 where the event has none
     */
    void update(Accessory accessory, AccessoryInteractionUpdateEvent event, int pinDigits);
}
