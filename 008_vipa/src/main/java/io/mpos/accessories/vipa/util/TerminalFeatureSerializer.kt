package io.mpos.accessories.vipa.util

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Custom serializer for [TerminalFeature].
 * The JSON might contain features we do not support, therefore unknown features are decoded as
 * [TerminalFeature.UNKNOWN] instead of failing the full parsing.
 * */
@OptIn(ExperimentalSerializationApi::class)
private class TerminalFeatureSerializer : KSerializer<TerminalFeature> {
    /**
     * Each feature is encoded as a plain JSON string.
     */
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("TerminalFeature", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): TerminalFeature {
        return decoder.decodeFeature()
    }

    override fun serialize(encoder: Encoder, value: TerminalFeature) {
        encoder.encodeString(value.toString())
    }

    /**
     * valueOf throws IllegalArgumentException for names not in the enum, and matching is
     * case-sensitive. Mapping such names to UNKNOWN keeps one unrecognised entry from failing the
     * whole set.
     */
    private fun Decoder.decodeFeature(): TerminalFeature {
        return try {
            TerminalFeature.valueOf(decodeString())
        } catch (e: IllegalArgumentException) {
            TerminalFeature.UNKNOWN
        }
    }
}
