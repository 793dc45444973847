/*
 * Receives key events as AccessoryKeyEvent through update; success carries only the accessory, and
 * failure carries an MposError.
 */
package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.events.AccessoryKeyEvent;
import io.mpos.errors.MposError;

public interface AccessoryKeyUpdateListener {

    void success(Accessory accessory);

    void update(Accessory accessory, AccessoryKeyEvent keyEvent);

    void failure(Accessory accessory, MposError error);
}
