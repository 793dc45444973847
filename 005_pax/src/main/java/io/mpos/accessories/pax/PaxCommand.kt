/*
 * Gives Java callers static entry points to turn the terminal's kiosk mode on or off and to read
 * it back, passing the caller's Context to PosLinkApiWrapper.
 */
package io.mpos.accessories.pax

import android.content.Context

import io.mpos.accessories.pax.poslink.PosLinkApiWrapper

import kotlin.jvm.JvmStatic

object PaxCommand {
    @JvmStatic
    fun setKioskMode(context: Context, enable: Boolean) {
        PosLinkApiWrapper.setKioskMode(context,enable)
    }

    @JvmStatic
    fun isKioskMode(context: Context): Boolean {
        return PosLinkApiWrapper.isKioskMode(context)
    }
}
