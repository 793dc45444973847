/*
 * Immutable event that pairs an accessory with the key event it reported, so that bus subscribers
 * know which accessory's key was pressed and what the event was.
 */
package io.mpos.shared.events.accessorycomponent;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.events.AccessoryKeyEvent;

public class AccessoryKeyPressedBusEvent {

    private final Accessory mAccessory;
    private final AccessoryKeyEvent mKeyEvent;

    public AccessoryKeyPressedBusEvent(Accessory accessory, AccessoryKeyEvent keyEvent) {
        mAccessory = accessory;
        mKeyEvent = keyEvent;
    }

    public Accessory getAccessory() {
        return mAccessory;
    }

    public AccessoryKeyEvent getKeyEvent() {
        return mKeyEvent;
    }
}
