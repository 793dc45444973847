/*
 * Turns a Miura version string such as "1-23A" into integers for the AccessorySoftwareVersion
 * base: split on "-", letters stripped from the last part, each part parsed, giving [1, 23].
 */
package io.mpos.accessories.miura

import io.mpos.accessories.AccessorySoftwareVersion
import io.mpos.logger.logWarn

class MiuraAccessorySoftwareVersion(version: String) :
        AccessorySoftwareVersion<MiuraAccessorySoftwareVersion>(version) {

    override fun getVersionParts(): Array<Int> {
        var parts: Array<String> = version.split("-").toTypedArray()

        // A count other than two only logs a warning, and parsing then goes on with however many
        // parts there are.
        if (parts.size != 2) {
            logWarn(TAG, String.format("Miura version (%s) does not have 2 parts.", version))
        }

        // Letters in the last part are stripped so that it parses as a number
        var majorVersion = parts.get(parts.size - 1)
        majorVersion = majorVersion.replace("[A-Za-z]".toRegex(), "")
        parts[parts.size - 1] = majorVersion

        var ret: Array<Int> = Array(parts.size, {i -> 0})

        for (i in 0..parts.size - 1) {
            // Only the last part has letters removed, so a letter in an earlier part, or a last
            // part that was all letters and is now empty, makes toInt throw NumberFormatException.
            ret[i] = parts.get(i).toInt()
        }

        return ret
    }

    companion object {
        private const val TAG = "MiuraAccessorySoftwareVersion"
    }
}
