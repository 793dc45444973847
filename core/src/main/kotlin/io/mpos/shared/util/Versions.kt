@file:JvmName("Versions")

package io.mpos.shared.util

import io.mpos.accessories.AccessorySoftwareVersion

/**
 * Whether dotted version [version] is at least [other], comparing number by number ("7.10" > "7.9"); a missing
 * number counts as 0.
 */
fun isVersionGreaterOrEqual(version: String, other: String): Boolean =
    AccessorySoftwareVersion.compareVersionParts(dottedParts(version), dottedParts(other)) >= 0

private fun dottedParts(version: String): Array<Int> = version.split('.').map { it.trim().toIntOrNull() ?: 0 }.toTypedArray()

@JvmName("isVersionGreaterOrEqualTo")
fun String.isVersionGreaterOrEqual(other: String): Boolean = isVersionGreaterOrEqual(this, other)
