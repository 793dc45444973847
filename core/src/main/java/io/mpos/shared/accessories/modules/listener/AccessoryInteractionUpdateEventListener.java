package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.shared.accessories.events.AccessoryInteractionUpdateEvent;

public interface AccessoryInteractionUpdateEventListener {

    void onInteractionUpdate(Accessory accessory, AccessoryInteractionUpdateEvent event);
}
