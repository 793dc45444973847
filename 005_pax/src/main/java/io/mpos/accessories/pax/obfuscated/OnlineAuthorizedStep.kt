/*
 * Completes the online stage of a PAX card transaction. For non-NFC payments it asks the PosLink
 * handler to finish the EMV exchange using the mapped authorization response, status and EMV tag
 * list. It then applies the returned EMV data and routes the result code to approval, decline or
 * failure on the TransactionFlowControl. For NFC payments it only passes the online flag to the
 * flow control. In both paths finishListener runs before the outcome is handled, and
 * authorizedFlowControl is notified after either branch.
 */
package io.mpos.accessories.pax.obfuscated

import io.mpos.accessories.pax.poslink.PosLinkApiWrapper
import io.mpos.accessories.pax.poslink.api.handlers.PosLinkOnlineAuthorizedHandler
import io.mpos.accessories.pax.poslink.api.model.PosLinkErrors
import io.mpos.accessories.pax.poslink.api.model.PosLinkErrors.PosLinkError
import io.mpos.logger.Log

internal class OnlineAuthorizedStep(
    private val flowControl: TransactionFlowControl,
    private val isOnline: Boolean,
    private val authorizedFlowControl: CardProcessingContinueWrapper,
    private val transactionHelper: TransactionHelper,
    private val onlineAuthorizedHandler: PosLinkOnlineAuthorizedHandler =
        PosLinkApiWrapper.createPosLinkOnlineAuthorizedHandler(
            flowControl.context.posLink,
            flowControl.context.accessory.posLinkCommSettingsWrapper,
        ),
) : AbortableHandler() {
    private val transactionContext: PaxTransactionContext

    init {
        transactionContext = flowControl.context
    }

    override fun handle(finishListener: Abortable) {
        if (!transactionContext.transaction.paymentDetails.source.isNfc) {
            val message = "Completing transaction:" + transactionContext.transaction
            val response = onlineAuthorizedHandler.completeOnline(
                PosLinkTransactionMapper.toAuthorizationResponse(transactionContext.transaction),
                isOnline,
                PosLinkTransactionMapper.toPosLinkTransactionStatus(transactionContext.transaction),
                EmvTagList.INSTANCE.tagList,
            )
            // Runs as soon as the PosLink reply returns and before the result is looked at, so it
            // runs for declines and failures as well.
            finishListener.execute()

            flowControl.logTracePoint(
                "CompleteOnlineEMVResponse",
                response.resultCode + ":" + response.resultTxt,
            )
            flowControl.applyEmvData(response.emvData)
            // PosLinkErrors.lookup reduces the code and text pair to one PosLinkError. Only OK
            // passes authorizationResult on to be parsed as an outcome. The decline codes still
            // store the EMV response on the transaction before notifying the decline.
            when (val paxError = PosLinkErrors.lookup(response.resultCode, response.resultTxt)) {
                PosLinkError.OK -> {
                    transactionHelper.applyOnlineEmvResponse(transactionContext.transaction, response)
                    flowControl.handleAuthorizationResult(
                        TransactionOutcome.fromIndexString(response.authorizationResult),
                    )
                }
                PosLinkError.DECLINED, PosLinkError.EMV_DECLINED, PosLinkError.CHIP_REJECTED -> {
                    transactionHelper.applyOnlineEmvResponse(transactionContext.transaction, response)
                    flowControl.notifyDeclined()
                }
                // A chip read error marks the card as no longer present. It is reported as
                // ABORTED, but the error keeps the original result code and text.
                PosLinkError.CHIP_READ_ERROR -> {
                    transactionContext.accessory.setCardPresent(false)
                    flowControl.notifyFailure(
                        MposErrorFactory.fromPosLinkError(
                            PosLinkError.ABORTED,
                            response.resultCode,
                            response.resultTxt,
                        ),
                    )
                }
                else -> {
                    // Any code not matched above is logged and reported with its own looked-up
                    // error.
                    Log.e("PaxOnlineAuthorizedHandler", "Unknown failure $paxError")
                    flowControl.notifyFailure(
                        MposErrorFactory.fromPosLinkError(paxError, response.resultCode, response.resultTxt),
                    )
                }
            }
        } else {
            finishListener.execute()
            flowControl.handleTransactionResult(isOnline)
        }
        authorizedFlowControl.notifySuccess()
    }

    companion object
}
