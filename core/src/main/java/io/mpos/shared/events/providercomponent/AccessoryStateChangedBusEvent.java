/*
 * Immutable event that pairs an accessory with its new state, posted on the event bus so that
 * subscribers learn which accessory changed and what state it now has.
 */
package io.mpos.shared.events.providercomponent;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryState;

public class AccessoryStateChangedBusEvent {

    private final Accessory mAccessory;
    private final AccessoryState mAccessoryState;

    public AccessoryStateChangedBusEvent(Accessory accessory, AccessoryState accessoryState) {
        mAccessory = accessory;
        mAccessoryState = accessoryState;
    }

    public Accessory getAccessory() {
        return mAccessory;
    }

    public AccessoryState getAccessoryState() {
        return mAccessoryState;
    }
}
