/*
 * Sends PIN and card-interaction progress towards the display. The constructor picks one of two
 * modes. With a TransactionFlowControl, PIN updates and aborts go through that flow control; with
 * only an accessory, they go straight to a TransactionProgressReporter. Contactless and prompt
 * messages always use the reporter with the accessory. reportPinEntryFinished works out the final
 * PIN outcome from the terminal verification results found in the ARQC data.
 */
package io.mpos.accessories.pax.obfuscated

import io.mpos.accessories.displayupdate.TransactionProgressReporter
import io.mpos.accessories.pax.poslink.api.model.PosLinkErrors
import io.mpos.accessories.payment.PaymentAccessory
import io.mpos.logger.Log
import io.mpos.paymentdetails.ContactlessIndicatorState
import io.mpos.paymentdetails.PaymentDetailsCustomerVerification
import io.mpos.paymentdetails.PinInformation
import io.mpos.paymentdetails.PinInformationStatus
import io.mpos.shared.localization.LocalizationPrompt
import io.mpos.shared.paymentdetails.DefaultPinInformation
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper
import io.mpos.shared.transactions.BaseTransaction
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.specs.bertlv.TLVHelper
import io.mpos.specs.emv.TagTerminalVerificationResults

internal class PinProgressReporter private constructor(
    private val flowControl: TransactionFlowControl?,
    private val accessory: PaymentAccessory
) {

    /**
     * Carries every message in accessory-only mode, and the contactless and prompt messages in
     * both modes.
     */
    private val reporter = TransactionProgressReporter()

    constructor(accessory: PaymentAccessory): this(null, accessory)

    /**
     * Takes the accessory from the flow control's context, so the flow control and the reporter
     * address the same device.
     */
    constructor(flowControl: TransactionFlowControl) : this(flowControl, flowControl.context.accessory)

    /**
     * The PIN type is always ANY. When a flow control is present, its notifyPinUpdate is used
     * instead of the reporter.
     */
    fun reportPinInformation(status: PinInformationStatus?, retriesLeft: Int) {
        val pinInformation = DefaultPinInformation(status, PinInformation.PinType.ANY, retriesLeft)
        if (flowControl != null) {
            flowControl.notifyPinUpdate(pinInformation)
        } else {
            reporter.reportPinInformation(accessory, pinInformation)
        }
    }

    fun reportPinAborted() {
        val flowControl = this.flowControl
        // With a flow control, an abort fails the whole transaction with an ABORTED error whose
        // message is PIN entry:Aborted. Without one, it only shows an INCORRECT status with zero
        // retries left.
        if (flowControl != null) {
            flowControl.notifyFailure(
                MposErrorFactory.fromPosLinkError(PosLinkErrors.PosLinkError.ABORTED, "PIN entry", "Aborted")
            )
        } else {
            val pinInformation = DefaultPinInformation(PinInformationStatus.INCORRECT, PinInformation.PinType.ANY, 0)
            reporter.reportPinInformation(accessory, pinInformation)
        }
    }

    fun reportPinEntryFinished(transaction: DefaultTransaction) {
        val paymentDetails = transaction.paymentDetails
        val cvm = paymentDetails.customerVerification
        // Only PIN and PIN_AND_SIGNATURE verifications are evaluated; any other CVM is logged and
        // nothing is reported.
        if (cvm != PaymentDetailsCustomerVerification.PIN && cvm != PaymentDetailsCustomerVerification.PIN_AND_SIGNATURE) {
            Log.i("ProgressReporter", "Ignoring pinEntryFinished call for CVM ${paymentDetails.customerVerification}")
            return
        }
        val emvData =
            PaymentDetailsIccWrapper(paymentDetails).dataArqc

        // If there is no ARQC data, or it holds no TVR tag, nothing is reported.
        if (emvData != null) {
            val tvr = TLVHelper.findFirstPrimitiveItemInArray(TagTerminalVerificationResults.TAG_BYTES, emvData);
            if (tvr != null) {
                // Masks the third TVR byte with 0x38. For example, 0x20 and 0x38 is 0x20, giving
                // INCORRECT, while 0x80 and 0x38 is 0, giving COMPLETED. A TVR value shorter than
                // three bytes throws here.
                val pinTried = tvr.value[2].toInt() and 0x38;
                if (pinTried == 0) {
                    reportPinStatus(PinInformationStatus.COMPLETED)
                } else {
                    reportPinStatus(PinInformationStatus.INCORRECT)
                }
            }
        }
    }

    /**
     * Retries left is always sent as 0 on this path.
     */
    fun reportPinStatus(pinInformationStatus: PinInformationStatus?) {
        reportPinInformation(pinInformationStatus, 0)
    }

    /**
     * A null state is ignored without any message.
     */
    fun reportContactlessState(state: ContactlessIndicatorState?) {
        if (state != null) {
            reporter.reportContactlessIndicatorState(accessory, state)
        }
    }

    /**
     * The prompt methods pass the transaction on as given, null included, to the reporter.
     */
    fun reportContactlessSeePhone(transaction: BaseTransaction?) =
        reporter.report(accessory, transaction, LocalizationPrompt.CONTACTLESS_INTERACTION_SEE_PHONE)

    fun reportCardNotSupported(transaction: BaseTransaction?) =
        reporter.report(accessory, transaction, LocalizationPrompt.CARD_NOT_SUPPORTED_NFC)

    fun tellCardholder(transaction: BaseTransaction?, prompt: LocalizationPrompt) {
        reporter.report(accessory, transaction, prompt)
    }

}
