/*
 * Reports low battery when the level is at most 21 and the state is not CHARGING: 21 while
 * discharging is low, 22 is not.
 */
package io.mpos.accessories.vipa.obfuscated

import io.mpos.accessories.AccessoryBatteryState

internal object BatteryWarningPolicy {
    @JvmStatic
    fun isLowBattery(chargeState: AccessoryBatteryState, maxPercentage: Int): Boolean {
        return maxPercentage <= 21 && chargeState != AccessoryBatteryState.CHARGING
    }
}
