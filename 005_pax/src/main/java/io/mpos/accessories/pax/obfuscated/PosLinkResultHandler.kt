/*
 * Turns the outcome of a PosLink transaction step into actions on the transaction flow.
 * handleResponse first lets the flow adapt the locale to the card's EMV data. On OK it applies the
 * response to the transaction, waits for an Interac account choice when needed, and then chooses
 * between DCC selection and finishing identification. Any other error aborts application selection
 * on the card processing module and is routed to card-not-supported, aborted, declined or generic
 * error handling.
 */
package io.mpos.accessories.pax.obfuscated

import io.mpos.accessories.pax.modules.PaxCardProcessingModule
import io.mpos.accessories.pax.poslink.api.model.PosLinkErrors.PosLinkError
import io.mpos.accessories.pax.poslink.api.model.PosLinkTransactionResponse
import io.mpos.paymentdetails.InteracAccountType
import io.mpos.paymentdetails.PaymentDetailsScheme
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory
import io.mpos.transactions.TransactionState

internal class PosLinkResultHandler(
        private val flowControl: TransactionFlowControl,
        private val finishListener: Abortable,
        private val dccSelectedListener: VoidEventListener,
        private val transactionHelper: TransactionHelper,
        private val cardProcessingModule: PaxCardProcessingModule = (flowControl.context.accessory as AbstractPaymentAccessory).cardProcessingModule as PaxCardProcessingModule
) {

    private fun handleError(error: PosLinkError, response: PosLinkTransactionResponse) {
        val context = flowControl.context
        val transaction = context.transaction

        if (error == PosLinkError.OK) {
            val entryMode = EntryMode.fromPosLinkEntryMode(response.entryMode)
            context.entryMode = entryMode
            transactionHelper.applyTransactionResponse(transaction, entryMode, response)

            // For Interac the flow waits for the account type choice. The chosen value is not used
            // here; the callback only resumes the DCC step.
            if (transaction.paymentDetails.scheme == PaymentDetailsScheme.INTERAC) {
                flowControl.notifyAccountSelection(object : InteracAccountTypeListener {
                    override fun onAccountType(interacAccountType: InteracAccountType) {
                        handleDccSelection()
                    }
                })
                return
            }

            handleDccSelection()
        } else {
            cardProcessingModule.abortAppSelection()
            when (error) {
                PosLinkError.CHIP_ERROR, PosLinkError.NO_MATCHING_APPLICATION -> flowControl.notifyCardNotSupported()
                PosLinkError.CHIP_READ_ERROR -> {
                    // A chip read error while waiting for application selection is treated as an
                    // abort rather than a PosLink error.
                    if (transaction.state == TransactionState.AWAITING_APPLICATION_SELECTION) {
                        flowControl.handleAborted()
                    } else {
                        flowControl.handlePosLinkError(response.resultCode, response.resultTxt)
                    }
                }
                PosLinkError.EMV_DECLINED, PosLinkError.CARD_BLOCKED -> flowControl.notifyDeclined()
                else -> flowControl.handlePosLinkError(response.resultCode, response.resultTxt)
            }
        }
    }

    private fun handleDccSelection() {
        // When the flow continues after identification, the DCC listener is registered before
        // asking. If no DCC selection is asked, the listener is cleared and fired directly so
        // processing still proceeds. Otherwise finishListener runs before the identified
        // notification.
        if (flowControl.askContinueAfterIdentification()) {
            cardProcessingModule.setDccSelectedListener(dccSelectedListener)

            if (!flowControl.askDccSelection()) {
                cardProcessingModule.setDccSelectedListener(null)
                dccSelectedListener.onEvent()
            }
        } else {
            finishListener.execute()
            flowControl.notifyIdentified()
        }
    }

    fun handleResponse(response: PosLinkTransactionResponse, error: PosLinkError) {
        flowControl.updateLocaleForCard(response.emvDetails.emvData) {
            handleError(error, response)
        }
    }
}
