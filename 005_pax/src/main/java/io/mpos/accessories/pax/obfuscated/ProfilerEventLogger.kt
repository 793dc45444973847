/*
 * Forwards each name and message pair to the profiler as one transaction-processing event in the
 * form name:message.
 */
package io.mpos.accessories.pax.obfuscated

import io.mpos.shared.helper.Profiler

internal class ProfilerEventLogger(private val profiler: Profiler) : StringPairListener {
    override fun onResult(name: String, message: String) {
        sendEvent("$name:$message")
    }

    private fun sendEvent(message: String) {
        profiler.event(Profiler.Category.TRANSACTION_PROCESSING_ON_DEVICE, message)
    }
}
