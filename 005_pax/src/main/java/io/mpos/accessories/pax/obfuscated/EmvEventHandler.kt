/*
 * Receives EMV card events, with a shared default handler that discards every event it is given.
 */
package io.mpos.accessories.pax.obfuscated

fun interface EmvEventHandler {

    enum class EmvEvent {
        None,
        ICCInserted,
        FallbackDetected,
        AppSelectionAborted,
        AccountSelectionAborted,
        HandlerAborted
    }

    fun handle(event: EmvEvent)

    companion object {
        private val noOpHandler = EmvEventHandler {
            // Ignore the event.
        }

        // Every read returns the same no-op instance.
        val handler: EmvEventHandler
            get() = noOpHandler
    }
}
