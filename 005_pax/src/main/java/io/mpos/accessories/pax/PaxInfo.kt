/*
 * Gives Java callers static information about the PAX device running the app. The accessory type
 * and feature set come from a PaxModel resolved from Build.MODEL, and the serial number comes from
 * PosLinkApiWrapper.
 */
package io.mpos.accessories.pax

import android.content.Context
import android.os.Build

import io.mpos.accessories.AccessoryType
import io.mpos.accessories.pax.link.PaxModel
import io.mpos.accessories.pax.poslink.PosLinkApiWrapper
import io.mpos.accessories.payment.PaymentAccessoryFeatures

import java.util.EnumSet

import kotlin.jvm.JvmStatic

object PaxInfo {
    @JvmStatic
    val accessoryType: AccessoryType
        get() = paxModel.accessoryType()

    @JvmStatic
    fun getSerialNumber(context: Context): String {
        return PosLinkApiWrapper.getSerialNumber(context)
    }

    @JvmStatic
    val accessoryFeatures: EnumSet<PaymentAccessoryFeatures>
        get() = paxModel.accessoryFeatures()

    /**
     * Resolves the PAX model from the device's build model.
     */
    private val paxModel: PaxModel
        get() {
            // Nothing is cached, so each read of accessoryType or accessoryFeatures resolves the
            // model again from the build model string.
            val model = Build.MODEL
            return PaxModel.resolver.resolve(model)
        }
}
