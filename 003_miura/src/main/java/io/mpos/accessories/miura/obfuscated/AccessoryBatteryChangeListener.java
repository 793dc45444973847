/*
 * Declares the callbacks a battery status handler uses to report a first battery reading, later
 * changes (each an int value plus a state), and errors tagged with the handler.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.shared.errors.DefaultMposError;

public interface AccessoryBatteryChangeListener {

    void onBatteryStateReady(final int i, final AccessoryBatteryState state);

    void onBatteryStateChanged(final int i, final AccessoryBatteryState state);

    /**
     * Called whenever an error occurs; {@code error} describes it.
     */
    void onError(BatteryStatusHandler batteryStatusHandler, final DefaultMposError error);
}
