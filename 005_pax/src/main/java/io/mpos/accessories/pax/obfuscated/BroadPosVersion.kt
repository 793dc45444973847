/*
 * Models version strings of the form V<major>.<minor>.<build>_<yyyyMMdd> and orders them by date
 * alone. parse pulls the three numeric parts and the eight-digit date out with a regex. compareTo,
 * equals and hashCode all look only at the date, so they agree with one another. toString rebuilds
 * the text from the stored parts.
 */
package io.mpos.accessories.pax.obfuscated

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Version structure for BroadPOS components.
 */
internal data class BroadPosVersion(
        val major: String,
        val minor: String,
        val build: String,
        val date: Date) : Comparable<BroadPosVersion> {

    /**
     * Example: V1.2.3_20200101 sorts before V0.9.9_20210101, because the numeric parts are never
     * compared.
     */
    override fun compareTo(other: BroadPosVersion): Int {
        return date.compareTo(other.date)
    }

    // Versions are considered equal when their dates match
    override fun equals(other: Any?): Boolean {
        if (other === this) {
            return true
        }
        if (other is BroadPosVersion) {
            return date == other.date
        }
        return false
    }

    override fun hashCode(): Int {
        return date.hashCode()
    }

    override fun toString(): String {
        // Example: major 1, minor 2, build 3 and date 2020-01-01 print as "V1.2.3.20200101", with
        // a dot before the date.
        return "V$major.$minor.$build.${DATE_FORMAT.format(date)}"
    }

    companion object {

        /**
         * find matches anywhere in the input, so surrounding text is allowed; each numeric part
         * needs at least one digit and the date exactly eight.
         */
        private val VERSION_REGEX = Regex("V([0-9]+)\\.([0-9]+)\\.([0-9]+)_([0-9]{8})")
        private val DATE_FORMAT = SimpleDateFormat("yyyyMMdd")

        fun parse(versionString: String): BroadPosVersion {
            val matchResults = VERSION_REGEX.find(versionString)?.groupValues
            matchResults?.let {
                // Five values are the whole match plus the four capture groups.
                if (it.size == 5) {
                    try {
                        return BroadPosVersion(matchResults[1], matchResults[2], matchResults[3], DATE_FORMAT.parse(matchResults[4]))
                    } catch (parseException: ParseException) {
                        throw IllegalArgumentException("Invalid date in BroadPOS version string '${matchResults[4]}' - should be 'yyyMMdd'", parseException)
                    }
                }
            }
            // Reached when the regex finds no match in the input.
            throw IllegalArgumentException("Invalid BroadPOS version string $versionString - should be format 'V<major>.<minor>.<build>_<date>'")
        }
    }
}
