@file:JvmName("Versions")

package io.mpos.shared.util

/**
 * Whether dotted version [version] is at least [other], comparing number by number ("7.10" > "7.9"); a missing
 * number counts as 0.
 */
fun isVersionGreaterOrEqual(version: String, other: String): Boolean {
    val left = version.split('.').map { it.trim().toIntOrNull() ?: 0 }
    val right = other.split('.').map { it.trim().toIntOrNull() ?: 0 }
    for (i in 0 until maxOf(left.size, right.size)) {
        val compared = left.getOrElse(i) { 0 }.compareTo(right.getOrElse(i) { 0 })
        if (compared != 0) {
            return compared > 0
        }
    }
    return true
}

@JvmName("isVersionGreaterOrEqualTo")
fun String.isVersionGreaterOrEqual(other: String): Boolean = isVersionGreaterOrEqual(this, other)
