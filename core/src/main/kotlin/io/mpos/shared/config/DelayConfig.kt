package io.mpos.shared.config

/**
 * How long the accessory shows a screen of additional information before the transaction goes on.
 */
data class DelayConfig(val additionalInfoDelayMillis: Long)

fun delayConfigDefault(): DelayConfig = DelayConfig(2000)
