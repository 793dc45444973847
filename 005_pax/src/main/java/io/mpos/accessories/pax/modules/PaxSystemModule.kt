/*
 * Implements the system module of a PAX accessory, answering information, configuration, software,
 * firmware, initialize and restart requests through listener callbacks. setConfiguration walks the
 * requirement list in order: a config archive goes through PaxConfigUpdater and then version
 * collection, and a supplemental file goes into the accessory's preferences. The first failing
 * entry reports failure and ends the loop. getConfiguration reports the accessory's config
 * checksums as configuration items.
 */
package io.mpos.accessories.pax.modules

import io.mpos.accessories.pax.PaxConfigUpdater
import io.mpos.accessories.pax.PaxPaymentAccessory
import io.mpos.accessories.pax.obfuscated.MposResult
import io.mpos.logger.Log
import io.mpos.shared.accessories.modules.AbstractSystemModule
import io.mpos.shared.accessories.modules.listener.SystemGetConfigurationListener
import io.mpos.shared.accessories.modules.listener.SystemGetInformationListener
import io.mpos.shared.accessories.modules.listener.SystemInitializeListener
import io.mpos.shared.accessories.modules.listener.SystemRestartListener
import io.mpos.shared.accessories.modules.listener.SystemSetConfigurationListener
import io.mpos.shared.accessories.modules.listener.SystemSetSoftwareListener
import io.mpos.shared.provider.WhitelistAccessoryRequirement
import io.mpos.shared.workflows.accessory.ConfigurationItem
import java.util.Locale

internal class PaxSystemModule(private val accessory: PaxPaymentAccessory) : AbstractSystemModule(accessory) {

    private fun applySupplementalConfig(configuration: WhitelistAccessoryRequirement): MposResult {
        // Decodes the raw bytes with the platform default charset, so the logged text and the text
        // passed to updatePreferences are the same string.
        val input = String(configuration.data)
        Log.i("PaxSystemModule", "Supplemental:$input")
        accessory.updatePreferences(input)
        return MposResult.empty()
    }

    private fun applyPaxConfig(configuration: WhitelistAccessoryRequirement): MposResult {
        val configUpdater = PaxConfigUpdater(accessory.context, accessory.posLinkCommSettingsWrapper)

        val result = configUpdater.writeAndUpdateConfig(configuration.name, configuration.data)
        // Versions are collected only after the write succeeds, and configurationChangeSuccessful
        // runs only when both steps succeed; otherwise the first failing result is returned
        // unchanged.
        if (result.isSuccess) {
            val collectVersionResult = accessory.collectVersions()

            if (collectVersionResult.isSuccess) {
                accessory.configurationChangeSuccessful()
                return MposResult.empty()
            }

            return collectVersionResult
        }
        return result
    }

    override fun getInformation(listener: SystemGetInformationListener) {
        listener.success(accessory, accessory.accessoryDetails, accessory.type)
    }

    override fun getConfiguration(listener: SystemGetConfigurationListener) {
        val result = HashSet<ConfigurationItem>()
        // Each checksum entry becomes one item, with the map key first and the checksum as the
        // third constructor argument; the other two arguments stay null.
        for ((key, value) in accessory.getConfigChecksums()) {
            result.add(ConfigurationItem(key, null, value, null))
        }
        listener.success(accessory, result)
    }

    override fun setConfiguration(configuration: List<WhitelistAccessoryRequirement>, listener: SystemSetConfigurationListener) {
        for (requirement in configuration) {
            var result = MposResult.empty()
            // Matching ignores case, so a name such as PAX-Config.ZIP takes the archive path; any
            // other name leaves result as MposResult.empty().
            val lower = requirement.name.lowercase(Locale.getDefault())
            if (lower == "pax-config.zip") {
                result = applyPaxConfig(requirement)
            } else if (lower == "supplemental.cfg") {
                result = applySupplementalConfig(requirement)
            }

            // Returning here leaves earlier entries applied, skips later ones and never calls
            // success.
            if (!result.isSuccess) {
                listener.failure(accessory, result.error)
                return
            }
        }

        // The whole input list is reported back, including entries whose names matched neither
        // file.
        listener.success(accessory, configuration, false)
    }

    override fun setSoftware(software: List<WhitelistAccessoryRequirement>?, listener: SystemSetSoftwareListener) {
        // Nothing is installed; success is reported with an empty list.
        listener.success(accessory, ArrayList(), false)
    }

    override fun setFirmware(firmware: List<WhitelistAccessoryRequirement>?, listener: SystemSetSoftwareListener) {
        listener.success(accessory, ArrayList(), false)
    }

    override fun initialize(listener: SystemInitializeListener) {
        listener.success(accessory)
    }

    override fun restart(listener: SystemRestartListener) {
        listener.success(accessory)
    }

    companion object
}
