/*
 * Aborts the shared detect-card flow state on application selection or swipe fallback, with one
 * EMV event for each.
 */
package io.mpos.accessories.pax.obfuscated

internal class EmvFlow(flowControl: DetectCardFlowControl) : AbortableInputStage(flowControl.flowState) {

    override fun selectEMVApp(list: List<String>) {
        abort(EmvEventHandler.EmvEvent.ICCInserted)
    }

    override fun fallbackToSwipe() {
        abort(EmvEventHandler.EmvEvent.FallbackDetected)
    }
}
