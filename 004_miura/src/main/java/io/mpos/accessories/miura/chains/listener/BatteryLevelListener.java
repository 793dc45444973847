/*
 * Callback for a chain that reports a battery level with its AccessoryBatteryState, or an error;
 * each call passes the chain so a listener can tell chains apart.
 */
package io.mpos.accessories.miura.chains.listener;

import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.accessories.miura.chains.AbstractMiuraChainHandler;
import io.mpos.errors.MposError;

public interface BatteryLevelListener {
    void onBatteryLevel(AbstractMiuraChainHandler chain, int batteryLevel, AccessoryBatteryState batteryState);
    void onError(AbstractMiuraChainHandler chain, MposError mposError);
}
