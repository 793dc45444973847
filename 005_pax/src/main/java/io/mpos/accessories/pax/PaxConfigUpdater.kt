/*
 * Handles configuration updates for the PAX terminal by handing a zip file to a PosLink config
 * updater and turning its three possible responses into an MposResult. Files come either from the
 * app's private files directory, where exactly one name must match the config pattern, or from
 * bytes the caller supplies, which are first written into that directory. Both public entry points
 * end in updateFromFile, which logs each outcome.
 */
package io.mpos.accessories.pax

import android.content.Context
import io.mpos.accessories.pax.obfuscated.MposErrorFactory
import io.mpos.accessories.pax.obfuscated.MposResult
import io.mpos.accessories.pax.poslink.PosLinkApiWrapper
import io.mpos.accessories.pax.poslink.api.PosLingConfigUpdateResponse
import io.mpos.accessories.pax.poslink.api.PosLinkCommSettingsWrapper
import io.mpos.accessories.pax.poslink.api.PosLinkConfigUpdater
import io.mpos.errors.ErrorType
import io.mpos.logger.logInfo
import io.mpos.shared.errors.DefaultMposError
import java.io.File
import java.util.regex.Pattern

/**
 * commSettingsWrapper is only used to build the default configUpdater, so passing an updater
 * directly makes it unused.
 */
class PaxConfigUpdater(
    private val context: Context,
    commSettingsWrapper: PosLinkCommSettingsWrapper,
    private val configUpdater: PosLinkConfigUpdater =
        PosLinkApiWrapper.createConfigUpdater(context, commSettingsWrapper)
) {

    companion object {
        /**
         * matches() requires the whole name to fit, case-insensitively: "PAX-config_v2.ZIP"
         * matches, but "mypax_config.zip" and "pax_config.zip.bak" do not.
         */
        private val configFilePattern: Pattern = Pattern.compile("pax[_-]config.*\\.zip", Pattern.CASE_INSENSITIVE)

        private fun listConfigFiles(path: File?): List<File> {
            // listFiles returns null when the path is not a readable directory, so both a null
            // path and that case give an empty list.
            return path?.listFiles { _: File?, filename: String -> matchesConfigFileName(filename) }?.asList()
                ?: emptyList()
        }

        private fun matchesConfigFileName(filename: String): Boolean {
            return configFilePattern.matcher(filename).matches()
        }

        /**
         * writeBytes replaces any existing file of the same name; the name is not checked against
         * the config pattern.
         */
        private fun writeConfigFile(filename: String, data: ByteArray, path: File): File {
            val file = File(path, filename)
            file.writeBytes(data)
            return file
        }
    }

    /**
     * Zero matches means nothing to do, and more than one is an error listing every match, so the
     * updater never has to choose between files.
     */
    fun updateFromFilesDir(): MposResult {
        val configFiles = listConfigFiles(context.filesDir)
        return when {
            configFiles.isEmpty() -> MposResult(UpdateResult.NOT_REQUIRED)
            configFiles.size > 1 -> MposResult(DefaultMposError(
                ErrorType.ACCESSORY_ERROR, "Too many config files in Download folder $configFiles"))
            else -> updateFromFile(configFiles[0])
        }
    }

    /**
     * The bytes are written before the update runs, so a write failure throws here instead of
     * returning an MposResult.
     */
    fun writeAndUpdateConfig(fileName: String, data: ByteArray): MposResult {
        return updateFromFile(writeConfigFile(fileName, data, context.filesDir))
    }

    private fun updateFromFile(file: File): MposResult {
        // The when covers all three response types, and each becomes either UPDATED or an error,
        // never NOT_REQUIRED.
        return when (val updateResponse = configUpdater.updateConfig(file)) {
            is PosLingConfigUpdateResponse.Success -> {
                logInfo("PaxConfigUpdater", "Configuration successfully updated from ${file.name}")
                MposResult(UpdateResult.UPDATED)
            }
            is PosLingConfigUpdateResponse.Failure -> {
                logInfo("PaxConfigUpdater",
                        "Failed to update configuration from ${file.name}, code: ${updateResponse.resultCode}, message: ${updateResponse.resultTxt}")
                // Device result codes are mapped by MposErrorFactory, while the deletion case
                // below gets a generic accessory error.
                MposResult(
                        MposErrorFactory.fromResultCode(updateResponse.resultCode, updateResponse.resultTxt))
            }
            is PosLingConfigUpdateResponse.FileDeletionFailure -> {
                logInfo("PaxConfigUpdater",
                        "Failed to delete file ${updateResponse.filename}")
                MposResult(DefaultMposError(
                    ErrorType.ACCESSORY_ERROR, "Failed to delete file ${updateResponse.filename}"))
            }
        }
    }

    /**
     * Success values carried in MposResult by updateFromFilesDir and updateFromFile.
     */
    enum class UpdateResult {
        NOT_REQUIRED, UPDATED
    }
}
