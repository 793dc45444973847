/*
 * Decides whether the terminal configuration must be pushed again by comparing the accessory's
 * software version, the whitelist configuration version and per-file MD5 checksums against values
 * kept in SharedPreferences. isConfigurationUpdateRequired runs three checks, and each check also
 * records the new values in fields. saveVersions persists the recorded versions, so it must follow
 * a check or it writes empty strings. The checksum map lives only in memory. loadConfig decodes
 * the stored supplemental JSON and caches the result, keyed by the MD5 of the text it was decoded
 * from.
 */
package io.mpos.accessories.pax.obfuscated

import io.mpos.logger.logDebug
import android.content.Context
import android.content.SharedPreferences
import io.mpos.accessories.AccessoryDetails
import io.mpos.logger.logWarn
import io.mpos.shared.provider.WhitelistAccessory
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder
import java.math.BigInteger
import java.security.MessageDigest
import java.util.HashMap

internal class BroadPosConfigManager(
    private val preferences: SharedPreferences,
    private val accessoryDetails: AccessoryDetails
) {
    @Suppress("unused")
    internal constructor(
        context: Context,
        accessoryDetails: AccessoryDetails
    ) : this(
        context.getSharedPreferences(
            "io.mpos.accessories.pax.preferences_config_file",
            Context.MODE_PRIVATE
        ),
        accessoryDetails
    )

    /**
     * Maps each configuration file name to its expected MD5; any name missing from the map counts
     * as a mismatch during the checksum check.
     */
    internal val checksums: MutableMap<String, String> = HashMap()
    /**
     * Holds the config and software versions captured by the last check until saveVersions writes
     * them out; both are empty before any check has run.
     */
    private var configVersion: String = ""
    private var broadPosVersion: String = ""

    /**
     * The cached config is reused only while the MD5 of the stored supplemental text still equals
     * the first element of this pair.
     */
    private var cachedConfig: Pair<String, SupplementalDto> = Pair("", EMPTY_CONFIG)

    private val storedBroadPosVersion: String
        get() = preferences.getString(KEY_BROAD_POS_VERSION, null) ?: ""

    private val storedConfigVersion: String
        get() = preferences.getString(KEY_CONFIG_VERSION, null) ?: ""

    /**
     * Hashes the stored supplemental text itself rather than a stored checksum, so editing that
     * entry changes this value.
     */
    private val storedSupplementalChecksum: String
        get() = md5Hex(preferences.getString(KEY_SUPPLEMENTAL_DATA, null) ?: "")

    private fun isBroadPosVersionChanged(): Boolean {
        // Records the current version for saveVersions as a side effect; a null software version
        // is treated as an empty string.
        broadPosVersion = accessoryDetails.softwareVersion ?: ""
        val changed = storedBroadPosVersion != broadPosVersion
        if (changed) {
            logDebug(
                "BroadPOS Changed! stored:$storedBroadPosVersion new:$broadPosVersion"
            )
        }
        return changed
    }

    private fun isConfigVersionChanged(accessory: WhitelistAccessory): Boolean {
        // Records the whitelist version for saveVersions as a side effect, even when it is
        // unchanged.
        configVersion = accessory.configurationVersion
        val changed = storedConfigVersion != configVersion
        if (changed) {
            logDebug(
                "Config version Changed! stored:$storedConfigVersion new:$configVersion"
            )
        }
        return changed
    }

    private fun areChecksumsChanged(accessory: WhitelistAccessory): Boolean {
        // An accessory without a required-configuration list never reports a checksum mismatch.
        val requiredConfiguration = accessory.requiredConfiguration ?: return false
        var result = false
        // Every entry is visited even after a mismatch, so all mismatches are logged and all
        // expected checksums are recorded.
        requiredConfiguration.forEach {
            // The supplemental file is checked against the hash of the stored JSON; all other
            // files are checked against the in-memory map.
            val checksum: String? =
                if (it.name == SUPPLEMENTAL_FILE_NAME) storedSupplementalChecksum else checksums[it.name]
            if (checksum == null || checksum != it.md5) {
                logWarn("Versions", "Checksum mismatch! File ${it.name} expected: ${it.md5} found: $checksum")
                result = true
            }
            // remember the expected checksum for this file
            checksums[it.name] = it.md5

        }
        return result
    }

    private fun storePreferences(vararg values: Pair<String, String>) {
        val editor = preferences.edit()
        values.forEach {
            logDebug("store:${it.first}=${it.second}")
            editor.putString(it.first, it.second)
        }
        // apply persists asynchronously, but reads through the same preferences see the new values
        // at once.
        editor.apply()
    }

    internal fun isConfigurationUpdateRequired(accessory: WhitelistAccessory): Boolean {
        logDebug("configurationUpdateRequired checksums:$checksums prefs:${preferences.all}")

        val broadPosChanged = isBroadPosVersionChanged()
        val configVersionChanged = isConfigVersionChanged(accessory)
        val checksumChanged = areChecksumsChanged(accessory)

        // All three checks run before this expression so each can record its values. A software
        // change alone forces an update, while a config version change also needs a checksum
        // mismatch: stored version "2", new version "3" and all checksums matching gives false.
        return broadPosChanged || (configVersionChanged && checksumChanged)
    }

    internal fun saveVersions() {
        // Writes the versions captured by the most recent isConfigurationUpdateRequired call.
        storePreferences(Pair(KEY_CONFIG_VERSION, configVersion), Pair(KEY_BROAD_POS_VERSION, broadPosVersion))
        logDebug("configurationChangeSuccessful checksums:$checksums prefs:${preferences.all}")
    }

    internal fun storeValue(key: String, value: String) {
        storePreferences(Pair(key, value))
    }

    internal fun loadConfig(): SupplementalDto {
        // When the stored JSON changes, its checksum no longer matches the key, so the text is
        // decoded again.
        if (cachedConfig.first == storedSupplementalChecksum) {
            return cachedConfig.second
        }

        return try {
            val jsonData = preferences.getString(KEY_SUPPLEMENTAL_DATA, null) ?: ""
            val config = json.decodeFromString<SupplementalDto>(jsonData)
            cachedConfig = Pair(storedSupplementalChecksum, config)
            config
        } catch (e: Exception) {
            logWarn("Versions", "Exception during read ", e)
            // A decoding failure, including missing or empty stored text, returns an empty config
            // and leaves the cache unchanged.
            EMPTY_CONFIG
        }
    }

    companion object {
        private const val KEY_BROAD_POS_VERSION = "broadpos_version"
        private const val KEY_CONFIG_VERSION = "config_version"
        private const val KEY_SUPPLEMENTAL_DATA = "supplemental_data"
        private const val SUPPLEMENTAL_FILE_NAME = "supplemental.cfg"

        private fun configureJson(builder: JsonBuilder) {
            // Lets the stored JSON carry fields that SupplementalDto does not declare without
            // failing the decode.
            builder.ignoreUnknownKeys = true
        }

        private val json = Json { configureJson(this) }

        private val EMPTY_CONFIG = SupplementalDto(emptyMap(), emptyMap(), emptyMap())

        @JvmField
        val CURRENT_VERSION = BroadPosVersion.parse("V1.03.04_20210204")

        @JvmField
        val PREVIOUS_VERSION = BroadPosVersion.parse("V1.03.02_20201127")

        @JvmField
        val FIRMWARE_VERSION: PayDroidVersion =
            PayDroidVersion.parse("PayDroid_7.1.2_Aquarius_V02.5.10_20200408")

        fun md5Hex(data: ByteArray): String {
            val bigInt = BigInteger(1, MessageDigest.getInstance("MD5").digest(data))
            // Signum 1 makes the digest read as non-negative, and %032x left-pads with zeros, so a
            // digest starting with byte 0x0f still yields a 32-character string that begins "0f".
            return String.format("%1\$032x", bigInt)
        }

        fun md5Hex(data: String) = md5Hex(data.toByteArray())
    }
}
