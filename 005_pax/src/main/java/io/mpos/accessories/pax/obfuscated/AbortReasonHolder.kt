/*
 * Records the latest EMV event passed to handle, starting at None; each new event overwrites the
 * previous one.
 */
package io.mpos.accessories.pax.obfuscated

internal class AbortReasonHolder : EmvEventHandler {
    var reason: EmvEventHandler.EmvEvent = EmvEventHandler.EmvEvent.None
        private set

    override fun handle(reason: EmvEventHandler.EmvEvent) {
        this.reason = reason
    }
}
