/*
 * Converts a terminal battery report, made of a battery type and a charge state, into the shared
 * AccessoryBatteryState. The charge state only decides whether the battery type is looked at.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.accessories.AccessoryBatteryState;

public final class BatteryStateMapper {
    public static AccessoryBatteryState toBatteryState(BatteryInfoResponse.BatteryType batteryType, BatteryInfoResponse.ChargeState chargeState) {
        // A BATTERY or POWER_SUPPLY charge state falls through to the battery-type mapping. An
        // UNKNOWN or unlisted charge state yields UNKNOWN whatever the battery type is.
        switch (chargeState) {
            case BATTERY:
            case POWER_SUPPLY: {
                switch (batteryType) {
                    case FULL: {
                        return AccessoryBatteryState.FULL;
                    }
                    case CHARGING: {
                        return AccessoryBatteryState.CHARGING;
                    }
                    case WARNING_LEVEL: {
                        return AccessoryBatteryState.CRITICAL;
                    }
                    case UNKNOWN:
                    case COMMS_ERROR: {
                        return AccessoryBatteryState.UNKNOWN;
                    }
                    default: {
                        return AccessoryBatteryState.UNKNOWN;
                    }
                }
            }
            case UNKNOWN: {
                return AccessoryBatteryState.UNKNOWN;
            }
            default: {
                return AccessoryBatteryState.UNKNOWN;
            }
        }
    }
}
