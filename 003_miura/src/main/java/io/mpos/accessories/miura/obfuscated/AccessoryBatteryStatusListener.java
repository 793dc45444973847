package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.errors.MposError;

/**
 * Every callback here names the MiuraBatteryStatusChainHandler that produced it, including errors.
 */
public interface AccessoryBatteryStatusListener {

    void onBatteryStateChanged(MiuraBatteryStatusChainHandler handler, int value, AccessoryBatteryState batteryState);

    /**
     * Called whenever an error occurs; {@code error} describes it.
     */
    void onError(MiuraBatteryStatusChainHandler batteryStatusChainHandler, MposError error);
}
