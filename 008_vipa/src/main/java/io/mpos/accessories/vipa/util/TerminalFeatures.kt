package io.mpos.accessories.vipa.util

import kotlinx.serialization.Serializable

/**
 * Terminal feature flags. These feature flags allow to configure behaviour of optional features.
 *
 * Terminal features are enabled or disabled by a file in the I:1 folder on the terminal (see [FILE_PATH]).
 */

@Serializable
internal data class TerminalFeatures(val features: Set<TerminalFeature> = emptySet()) {

    /**
     * Features absent from the file are disabled. If the features key is missing, the set defaults
     * to empty.
     */
    fun isEnabled(terminalFeature: TerminalFeature): Boolean {
        return features.contains(terminalFeature)
    }

    companion object {
        const val FILE_PATH = "I:1/features.json"
    }
}
