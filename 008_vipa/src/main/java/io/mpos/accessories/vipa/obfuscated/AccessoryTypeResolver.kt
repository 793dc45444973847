/*
 * Maps a model name to an accessory type by exact, case-sensitive match: P400Plus and P400 share
 * one type, and any other name gives UNKNOWN.
 */
package io.mpos.accessories.vipa.obfuscated

import io.mpos.accessories.AccessoryType

object AccessoryTypeResolver {
    @JvmStatic
    fun fromModelName(model: String): AccessoryType = when (model) {
        "P400Plus", "P400" -> AccessoryType.VERIFONE_P400_VIPA
        "M400" -> AccessoryType.VERIFONE_M400_VIPA
        "E355" -> AccessoryType.VERIFONE_E355_VIPA
        "VX820" -> AccessoryType.VERIFONE_VX820_VIPA
        else -> AccessoryType.UNKNOWN
    }
}
