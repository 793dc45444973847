/*
 * The states an accessory's battery can be in, from critical to full.
 */
package io.mpos.accessories;

public enum AccessoryBatteryState {
    UNKNOWN,
    CRITICAL,
    UNPLUGGED,
    CHARGING,
    FULL
}
