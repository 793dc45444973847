/*
 * Immutable event that carries an accessory's battery state and level, for posting on the SDK's
 * event bus; subscribers read all three values through the getters.
 */
package io.mpos.shared.events.accessorycomponent;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryBatteryState;

public class AccessoryBatteryStateChangedBusEvent {

    private final Accessory mAccessory;
    private final AccessoryBatteryState mBatteryState;
    /**
     * The level is stored as passed in; this class neither checks nor converts its range.
     */
    private final int mBatteryLevel;

    public AccessoryBatteryStateChangedBusEvent(Accessory accessory, AccessoryBatteryState batteryState, int batteryLevel) {
        mAccessory = accessory;
        mBatteryState = batteryState;
        mBatteryLevel = batteryLevel;
    }

    public Accessory getAccessory() {
        return mAccessory;
    }

    public AccessoryBatteryState getBatteryState() {
        return mBatteryState;
    }

    public int getBatteryLevel() {
        return mBatteryLevel;
    }
}
