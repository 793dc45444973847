/*
 * Receives card events from the accessory as AccessoryCardEvent values through update and success,
 * or an MposError through failure.
 */
package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.events.AccessoryCardEvent;
import io.mpos.errors.MposError;

public interface AccessoryCardStatusUpdateListener {

    void success(Accessory accessory, AccessoryCardEvent cardEvent);

    void update(Accessory accessory, AccessoryCardEvent cardEvent);

    void failure(Accessory accessory, MposError error);
}
