/*
 * Callbacks for battery queries; each receives the reporting chain handler. A success carries the
 * level together with the battery state.
 */
package io.mpos.accessories.miura.callbacks;

import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.accessories.miura.chain.AbstractMiuraChainHandler;
import io.mpos.errors.MposError;

public interface BatteryStateListener {

    void onBatteryStatus(AbstractMiuraChainHandler handler, int batteryLevel, AccessoryBatteryState batteryState);

    void onBatteryStatusError(AbstractMiuraChainHandler handler, MposError error);
}
