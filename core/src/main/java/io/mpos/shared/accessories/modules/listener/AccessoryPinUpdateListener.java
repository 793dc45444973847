/*
 * Receives PIN entry events with a digit count through update; success carries only the accessory,
 * and failure carries an MposError.
 */
package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.events.AccessoryPinEvent;

public interface AccessoryPinUpdateListener {

    void success(Accessory accessory);

    void update(Accessory accessory, AccessoryPinEvent pinEvent, int pinDigits);

    void failure(Accessory accessory, MposError error);
}
