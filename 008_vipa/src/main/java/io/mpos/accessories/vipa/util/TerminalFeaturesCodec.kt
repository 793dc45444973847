/*
 * Decodes the feature file's bytes as UTF-8 JSON into TerminalFeatures and ignores unknown keys.
 * Malformed JSON gives an empty set instead of throwing, and UNKNOWN entries are removed from the
 * result.
 */
package io.mpos.accessories.vipa.util

import io.mpos.logger.logWarn
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder

internal fun TerminalFeatures.Companion.decodeFeaturesBytes(featuresBytes: ByteArray): TerminalFeatures {
    return decodeFeaturesText(featuresBytes.decodeToString())
}

private fun TerminalFeatures.Companion.decodeFeaturesText(featuresText: String): TerminalFeatures {
    val parsedFeatures = try {
        jsonLazy.decodeFromString<TerminalFeatures>(featuresText)
    } catch (e: SerializationException) {
        logWarn("TerminalFeatures", "exception while decoding", e)
        TerminalFeatures(emptySet())
    }

    // Removing UNKNOWN keeps unsupported feature names from ever counting as enabled.
    return parsedFeatures.copy(features = parsedFeatures.features - TerminalFeature.UNKNOWN)
}

private fun JsonBuilder.configureJson() {
    this.ignoreUnknownKeys = true
}

private val jsonLazy by lazy {
    Json {
        configureJson()
    }
}
