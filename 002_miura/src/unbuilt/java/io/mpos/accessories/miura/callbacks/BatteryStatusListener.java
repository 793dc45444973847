/*
 * Battery callbacks for a chain handler, split into results for a requested status and unsolicited
 * changes, each with a level and AccessoryBatteryState, plus error reporting.
 */
package io.mpos.accessories.miura.callbacks;

import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.accessories.miura.chain.AbstractMiuraChainHandler;
import io.mpos.shared.errors.DefaultMposError;

public interface BatteryStatusListener {

    void onBatteryStatusResponse(AbstractMiuraChainHandler handler, int level, AccessoryBatteryState batteryState);

    void onBatteryStatusUnsolicited(AbstractMiuraChainHandler handler, int level, AccessoryBatteryState batteryState);

    void onError(AbstractMiuraChainHandler handler, DefaultMposError error);

}
