package io.mpos.accessories.pax.obfuscated

import android.content.Context
import io.mpos.accessories.pax.poslink.PosLinkApiWrapper
import io.mpos.accessories.pax.poslink.api.ChecksumResult
import io.mpos.accessories.pax.poslink.api.PosLinkCommSettingsWrapper
import io.mpos.accessories.pax.poslink.api.SoftwareVersionResult
import io.mpos.shared.accessories.DefaultAccessoryDetails

/**
 * Queries the PAX terminal for its firmware version and config checksums.
 */
internal class PaxVersionChecker(context: Context, commSettingsWrapper: PosLinkCommSettingsWrapper) {
    private val versionCollector = PosLinkApiWrapper.createVersionCollector(context, commSettingsWrapper)

    /**
     * Read the software version from the terminal and write the retrieved values into the [accessoryDetails].
     *
     * @param accessoryDetails Accessory details object where the determined information is written into.
     * @return Success or error, depending on the PAX API response.
     */
    private fun applySoftwareVersion(accessoryDetails: DefaultAccessoryDetails):  MposResult {
        val result = versionCollector.getSoftwareVersion()
        return when (result) {
            is SoftwareVersionResult.Success -> {
                // The details are written only on success; a failure leaves softwareVersion and
                // osVersion as they were.
                accessoryDetails.softwareVersion = result.broadPosVersion
                accessoryDetails.osVersion = result.osVersion
                MposResult(result)
            }
            is SoftwareVersionResult.Failure ->
                MposResult(createFailure(result.resultCode, result.resultTxt))
        }
    }

    /**
     * Retrieve the checksum for all EMV config parameter files and fill them into the [configChecksums] map.
     *
     * @param configChecksums Destination map where config file names and checksum value pairs are written into.
     * @return Result of the checksum determination. If some files succeed and one fails, the failure is propagated.
     * All files are checked, even if some return an error, and the checksums of the files that succeeded are written
     * into the destination map.
     */
    private fun checkConfigChecksums(configChecksums: MutableMap<String, String>): MposResult {
        // map is eager, so every file is queried even after an earlier failure, and each success
        // is stored as it arrives.
        val checksumResults = configFileNames
                .map { fileName ->
                    versionCollector.checkChecksum(fileName).also { result ->
                        if (result is ChecksumResult.Success) {
                            configChecksums[fileName] = result.checksum
                        }
                    }
                }
        val mposResults = checksumResults.map { result ->
            when (result) {
                is ChecksumResult.Success -> MposResult(result.checksum)
                is ChecksumResult.Failure -> MposResult(createFailure(result.errorCode, result.errorMessage))
            }
        }

        // The first failure wins; when all succeed, the result carries the checksum of the first
        // file. first() cannot throw because configFileNames is never empty.
        return mposResults.find { it.isFailure } ?: mposResults.first()
    }

    /**
     * Read the terminal's software version into [accessoryDetails] and, if that succeeds, the config checksums into [configChecksums].
     *
     * @param accessoryDetails Accessory details retrieved from the POS terminal
     * @param configChecksums Destination map for config file names and checksum pairs retrieved from the POS terminal
     * @return The failed version result, or otherwise the result of the checksum determination
     */
    fun validate(accessoryDetails: DefaultAccessoryDetails, configChecksums: MutableMap<String, String>): MposResult {
        val versionResult = applySoftwareVersion(accessoryDetails)
        // Checksums are queried only after the version read succeeded; on a version failure
        // configChecksums is left unchanged.
        if (versionResult.isSuccess) {
            val configChecksumsResult = checkConfigChecksums(configChecksums)
            return configChecksumsResult
        }
        return versionResult
    }

    private fun createFailure(resultCode: String, resultTxt: String) = MposErrorFactory.fromResultCode(resultCode, resultTxt)

    companion object {
        // The order decides which file's checksum a fully successful result carries and which
        // failure is reported when several fail.
        private val configFileNames = arrayOf("capk.xml", "emvparam.xml", "clssparam.xml")
    }

}
