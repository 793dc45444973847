/*
 * Receives battery reports as an AccessoryBatteryState with an int level, through update or
 * success, or an MposError through failure.
 */
package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.errors.MposError;

public interface AccessoryBatteryStatusUpdateListener {

    void success(Accessory accessory, AccessoryBatteryState batteryState, int batteryLevel);

    void update(Accessory accessory, AccessoryBatteryState batteryState, int batteryLevel);

    void failure(Accessory accessory, MposError error);
}
