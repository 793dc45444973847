/*
 * Callbacks for battery reporting: one status reply with a temperature value, repeated change
 * updates with a level, and errors, each passed with the chain that raised it.
 */
package io.mpos.accessories.miura.chains.listener;

import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.accessories.miura.chains.AbstractMiuraChainHandler;
import io.mpos.shared.errors.DefaultMposError;

public interface BatteryStatusListener {
    void onBatteryStatus(AbstractMiuraChainHandler chain, int temperature, AccessoryBatteryState batteryState);
    void onBatteryChanged(AbstractMiuraChainHandler chain, int batteryLevel, AccessoryBatteryState batteryState);
    void onError(AbstractMiuraChainHandler chain, DefaultMposError error);
}
