package io.mpos.accessories.pax.obfuscated

import io.mpos.shared.util.isVersionGreaterOrEqual

/**
 * PayDroid version parsed from a version string of the form
 * 'PayDroid_<Android Version>_<Codename>_V<Paydroid Version>_<yyyyMMdd>'.
 *
 * Versions are ordered by their Paydroid version; versions with the same name are ordered by release date.
 */
data class PayDroidVersion(private val name: String, private val releaseYyyymmdd: Int) : Comparable<PayDroidVersion> {

    fun compareWith(other: PayDroidVersion): Int {
        // Different names never compare as equal, so two versions compare as 0 only when name and
        // date both match.
        return if (this.name == other.name) {
            this.releaseYyyymmdd.compareTo(other.releaseYyyymmdd)
        } else {
            if (this.name.isVersionGreaterOrEqual(other.name)) {
                1
            } else -1
        }
    }

    override fun compareTo(other: PayDroidVersion): Int {
        return compareWith(other)
    }

    companion object {
        /**
         * find matches anywhere in the string; group 1 is the Paydroid version and group 2 the
         * eight-digit date, compared as an integer so yyyyMMdd values order by date.
         */
        private val VERSION_PATTERN = Regex(pattern = "PayDroid_[0-9.]+_[\\w_]+_V([0-9.]+)_([0-9]{8})")

        fun parse(versionString: String): PayDroidVersion {
            val regexMatches = VERSION_PATTERN.find(versionString)?.groupValues
            if (regexMatches != null && regexMatches.size == 3) {
                val name = regexMatches[1]
                val date = regexMatches[2].toInt()
                return PayDroidVersion(name, date)
            } else {
                throw IllegalArgumentException("Invalid PayDroid version string $versionString - should be format 'Paydroid_<Android Version>_<Codename>_V<Paydroid Version>_<yyyyMMdd>'")
            }
        }
    }
}
