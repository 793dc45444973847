/*
 * Handles the terminal's answer to a remove-card request. It runs the handler-finished listener
 * once, then reports success or a mapped error to RemoveCardFlowControl.
 */
package io.mpos.accessories.pax.obfuscated

import io.mpos.accessories.pax.poslink.api.finishadapter.PosLinkRemoveCardFinishAdapter
import io.mpos.accessories.pax.poslink.api.model.PosLinkErrors
import io.mpos.accessories.pax.poslink.api.model.PosLinkRemoveCardResponse
import java.util.concurrent.atomic.AtomicBoolean

internal class RemoveCardFinishAdapter(
    private val flowControl: RemoveCardFlowControl,
    private val handlerFinishedListener: Abortable
) : PosLinkRemoveCardFinishAdapter {
    private val finishedFlag = AtomicBoolean(false)

    override fun onFinish(response: PosLinkRemoveCardResponse) {
        // getAndSet lets only the first onFinish call act, even when it arrives twice or from two
        // threads; every later call returns at once.
        if (finishedFlag.getAndSet(true)) return
        handlerFinishedListener.execute()

        val posLinkError: PosLinkErrors.PosLinkError =
            PosLinkErrors.lookup(response.resultCode, response.resultTxt)
        // Only OK counts as success, which also marks the card as removed. Any other result,
        // aborts included, becomes a failure built from the raw code and text.
        if (posLinkError === PosLinkErrors.PosLinkError.OK) {
            flowControl.notifySuccess()
        } else {
            flowControl.notifyFailure(
                MposErrorFactory.fromResultCode(response.resultCode, response.resultTxt)
            )
        }
    }
}
