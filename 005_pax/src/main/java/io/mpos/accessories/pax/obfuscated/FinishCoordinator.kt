/*
 * Handles the PosLink finish callback for a transaction and routes the result by the workflow's
 * active interface. It logs the result code and text as a trace point, stops the callback stopper,
 * and looks up an error from the code and text. An NFC interface goes to the NFC adapter; every
 * other interface goes to the card result handler.
 */
package io.mpos.accessories.pax.obfuscated

import io.mpos.accessories.pax.poslink.api.finishadapter.PosLinkStartTransactionFinishAdapter
import io.mpos.accessories.pax.poslink.api.model.PosLinkErrors
import io.mpos.accessories.pax.poslink.api.model.PosLinkTransactionResponse
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule

internal class FinishCoordinator(
    private val flowControl: TransactionFlowControl,
    private val finishListener: Abortable,
    dccSelectedListener: () -> Unit,
    progress: PinProgressReporter,
    private val callbackStopper: CallbackStopper,
    private val transactionHelper: TransactionHelper
): PosLinkStartTransactionFinishAdapter {
    /**
     * Both handlers are built once and share the flow control, helper and finish listener, but
     * only the card handler gets the DCC callback, wrapped as a VoidEventListener.
     */
    private val cardFinishHandler = PosLinkResultHandler(flowControl, finishListener, VoidEventListener { dccSelectedListener() }, transactionHelper)
    private val nfcFinishHandler = NfcFinishAdapter(flowControl, progress, transactionHelper, finishListener)

    override fun onFinish(response: PosLinkTransactionResponse) {
        flowControl.logTracePoint("InputAccountResponse", "${response.resultCode}:${response.resultTxt}")
        // Stopping happens before the error lookup and before either handler runs.
        callbackStopper.stop()
        val error = PosLinkErrors.lookup(response.resultCode, response.resultTxt)
        when {
            isNfc() -> nfcFinishHandler.handlePaxError(response, error)
            else -> cardFinishHandler.handleResponse(response, error)
        }
    }

    private fun isNfc(): Boolean {
        return flowControl.workflow.activeInterface == AbstractCardProcessingModule.ActiveInterface.NFC;
    }
}
