/*
 * Immutable event that pairs an accessory with the card event it reported, posted on the event bus
 * so that subscribers can tell which accessory the change came from.
 */
package io.mpos.shared.events.accessorycomponent;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.events.AccessoryCardEvent;

public class AccessoryCardStateChangedBusEvent {

    private final Accessory mAccessory;
    private final AccessoryCardEvent mCardEvent;

    public AccessoryCardStateChangedBusEvent(Accessory accessory, AccessoryCardEvent cardEvent) {
        mAccessory = accessory;
        mCardEvent = cardEvent;
    }

    public Accessory getAccessory() {
        return mAccessory;
    }

    public AccessoryCardEvent getCardEvent() {
        return mCardEvent;
    }
}
