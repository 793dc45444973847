/*
 * Reports battery status from a status handler: connection, the state with a numeric value, or
 * failure.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.errors.MposError;

public interface BatteryStateListener {
    void onConnected(BatteryStatusHandler handler);

    void onBatteryState(BatteryStatusHandler handler, AccessoryBatteryState state, int value);

    void onFailure(BatteryStatusHandler handler, MposError error);
}
