/*
 * Waits for the payment app to see the card removed, passing its outcome to
 * RemoveCardFinishAdapter with the flow control and finish listener; abort stops that request.
 */
package io.mpos.accessories.pax.obfuscated

import io.mpos.accessories.pax.poslink.PosLinkApiWrapper

/**
 * Waits until the payment app sees the card taken out.
 */
internal class PaxRemoveCardHandler(private val flowControl: RemoveCardFlowControl) : AbortableHandler() {
    private val handler = PosLinkApiWrapper.createRemoveCardHandler(flowControl.accessory.posLinkCommSettingsWrapper)

    override fun handle(finishListener: Abortable) {
        handler.removeCard(RemoveCardFinishAdapter(flowControl, finishListener))
    }

    override fun abort() = handler.abort()
}
