/*
 * Handles the result of a POSLink card authorization. It signals that the handler has finished,
 * stops further callbacks, applies the returned EMV data, then routes on the looked-up error
 * category. Approvals and declines update the transaction and pass the parsed authorization
 * outcome to the flow control. A chip rejection becomes a plain decline. Chip read errors and all
 * other categories end in the POSLink error path.
 */
package io.mpos.accessories.pax.obfuscated

import io.mpos.accessories.pax.poslink.api.finishadapter.PosLinkAuthorizeFinishAdapter
import io.mpos.accessories.pax.poslink.api.model.PosLinkAuthorizeCardResponse
import io.mpos.accessories.pax.poslink.api.model.PosLinkErrors
import io.mpos.transactions.TransactionState

internal class AuthorizeFinishHandler(
        private val flowControl: TransactionFlowControl,
        private val progressReporter: PinProgressReporter,
        private val handlerFinishedListener: Abortable,
        private val callbackStopper: CallbackStopper,
        private val transactionHelper: TransactionHelper
) : PosLinkAuthorizeFinishAdapter {

    override fun onFinish(response: PosLinkAuthorizeCardResponse) {
        // Called first, before any result handling, so the finished signal is sent whatever the
        // response turns out to be.
        handlerFinishedListener.execute()

        flowControl.logTracePoint("AuthorizeResponse", "${response.resultCode}:${response.resultTxt}")
        response.toString()

        callbackStopper.stop()

        // EMV data is applied before the result code is examined, so it reaches the flow control
        // even when the response is an error.
        flowControl.applyEmvData(response.emvData)

        when (PosLinkErrors.lookup(response.resultCode, response.resultTxt)) {
            // Host and EMV declines share the approval path; the final outcome comes from parsing
            // authorizationResult, not from the error category.
            PosLinkErrors.PosLinkError.OK, PosLinkErrors.PosLinkError.DECLINED, PosLinkErrors.PosLinkError.EMV_DECLINED -> {
                transactionHelper.applyAuthorizeCardResponse(flowControl.context.transaction, flowControl.context.entryMode, response)
                progressReporter.reportPinEntryFinished(flowControl.context.transaction)
                flowControl.handleAuthorizationResult(TransactionOutcome.fromIndexString(response.authorizationResult))
            }
            PosLinkErrors.PosLinkError.CHIP_REJECTED -> {
                flowControl.notifyDeclined()
            }
            PosLinkErrors.PosLinkError.CHIP_READ_ERROR -> {
                // The transaction is first marked aborted only while it is waiting for application
                // selection; in every state the POSLink error is reported afterwards.
                if (flowControl.context.transaction.state == TransactionState.AWAITING_APPLICATION_SELECTION) {
                    flowControl.handleAborted()
                }
                flowControl.handlePosLinkError(response.resultCode, response.resultTxt)
            }
            else -> {
                flowControl.handlePosLinkError(response.resultCode, response.resultTxt)
            }
        }
    }

}
