/*
 * Receives AccessoryState changes through update; success carries only the accessory, and failure
 * carries an MposError.
 */
package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryState;
import io.mpos.errors.MposError;

public interface AccessoryStatusUpdateListener {

    void success(Accessory accessory);

    void update(Accessory accessory, AccessoryState accessoryState);

    void failure(Accessory accessory, MposError error);
}
