/*
 * Bridges PosLink PIN entry callbacks to transaction state and PIN progress reports.
 * onEnterPinStart moves the transaction to AWAITING_PIN and then registers keypad callbacks with
 * the proxy. These callbacks count entered digits and report only that count. The verification
 * result from the proxy's completion lambda is kept in verifyResult. The next clear uses it to
 * report an incorrect or last-try attempt, then resets it to OK.
 */
package io.mpos.accessories.pax.obfuscated

import io.mpos.accessories.pax.poslink.api.PaxPinEntryCallback
import io.mpos.accessories.pax.poslink.api.PaxPinEntryProxy
import io.mpos.accessories.pax.poslink.api.PosLinkEnterPinCallback
import io.mpos.accessories.pax.poslink.api.model.PosLinkErrors
import io.mpos.accessories.pax.poslink.api.model.PosLinkErrors.PosLinkError
import io.mpos.paymentdetails.PinInformationStatus
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.transactions.TransactionState

internal class PinEntryHandler(
    private val transaction: DefaultTransaction,
    val progress: PinProgressReporter,
    private val source: PaxPinEntryProxy,
) : PosLinkEnterPinCallback {
    private var verifyResult: PosLinkError = PosLinkError.OK

    override fun onEnterPinStart() {
        transaction.propagateStateChange(TransactionState.AWAITING_PIN)

        // Holds only masked characters, so its length equals the digit count. The capacity of 4 is
        // a starting size, not a limit.
        val pin = StringBuilder(4)
        progress.reportPinInformation(PinInformationStatus.STARTED, 0)

        source.handleInputPinStart(
            object : PaxPinEntryCallback {
                override fun onTouchPINPad() {
                    progress.reportPinInformation(PinInformationStatus.UPDATED, pin.length)
                }

                override fun onAddedPinCharacter() {
                    pin.append("*")
                    val message = "onAddedPinCharacter:'$pin'"
                    progress.reportPinInformation(PinInformationStatus.UPDATED, pin.length)
                }

                override fun onClearPin() {
                    // A clear without a prior WRONG_PIN or LAST_PIN_TRY result reports a plain
                    // update with a count of zero.
                    when (verifyResult) {
                        PosLinkError.WRONG_PIN -> progress.reportPinInformation(PinInformationStatus.INCORRECT, 0)
                        PosLinkError.LAST_PIN_TRY -> progress.reportPinInformation(PinInformationStatus.LAST_TRY, 0)
                        else -> progress.reportPinInformation(PinInformationStatus.UPDATED, 0)
                    }
                    pin.delete(0, pin.length)
                    verifyResult = PosLinkError.OK
                }
            },
        ) { resultCode, resultTxt ->
            verifyResult = PosLinkErrors.lookup(resultCode, resultTxt)
            // WRONG_PIN and LAST_PIN_TRY leave entry open for another attempt. Any other result,
            // including OK, reports an abort.
            if (verifyResult != PosLinkError.WRONG_PIN && verifyResult != PosLinkError.LAST_PIN_TRY) {
                progress.reportPinAborted()
            }
        }
    }

    companion object
}
