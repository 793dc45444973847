/*
 * Reports how a card detection ended to the SDK's detect-card listener: success with the card type
 * and any stripe tracks, a cancel, or a failure built from the payment app's error code. The
 * listener is wrapped in a logging proxy, so every callback is logged and then forwarded.
 * flowState holds the event that stopped the read, and handleAbort turns that event into a success
 * of the matching card type.
 */
package io.mpos.accessories.pax.obfuscated

import io.mpos.accessories.pax.PaxPaymentAccessory
import io.mpos.accessories.pax.obfuscated.EmvEventHandler.EmvEvent
import io.mpos.accessories.pax.poslink.api.model.PosLinkErrors
import io.mpos.accessories.pax.poslink.api.model.PosLinkErrors.PosLinkError
import io.mpos.errors.MposError
import io.mpos.logger.Log
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.CancelReason
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.CardType
import io.mpos.shared.accessories.modules.listener.CardProcessingDetectCardListener
import io.mpos.shared.paymentdetails.MagstripeInformation

internal class DetectCardFlowControl(
    @JvmField val accessory: PaxPaymentAccessory,
    listener: CardProcessingDetectCardListener
) {

    /**
     * The proxy factory returns Any?, so a cast is needed. The proxy implements only
     * CardProcessingDetectCardListener, and the non-null listener parameter means the !! holds.
     */
    private val listener: CardProcessingDetectCardListener = LoggingProxyFactory.wrapWithLogging(
        listener,
        CardProcessingDetectCardListener::class.java
    )!! as CardProcessingDetectCardListener

    /**
     * The read's other handlers record the abort reason here, and handleAbort reads it afterwards.
     */
    @JvmField
    val flowState: AbortReasonHolder = AbortReasonHolder()

    fun notifySuccess(cardType: CardType?, magstripeInformation: MagstripeInformation?) {
        if (flowState.reason != EmvEvent.None) {
            val abortMessage = "Abort(${flowState.reason})"
        }
        listener.success(accessory, cardType, magstripeInformation)
    }

    fun notifyMagstripe(encodedTrack1: String?, encodedTrack2: String?) {
        listener.success(accessory, CardType.MAGSTRIPE, MagstripeInformation(encodedTrack1, encodedTrack2))
    }

    fun notifyIcc() {
        notifySuccess(CardType.ICC, null)
    }

    fun handleAbort() {
        // ICCInserted reports EMV and FallbackDetected reports ICC. Any other reason, None
        // included, is only logged, and the listener gets no call.
        when (flowState.reason) {
            EmvEvent.ICCInserted -> notifySuccess(CardType.EMV, null)
            EmvEvent.FallbackDetected -> notifySuccess(CardType.ICC, null)
            else -> Log.e(
                TAG,
                "Abort for no reason!"
            )
        }
    }

    fun handleFailure(errorCode: String?, errorMessage: String?) {
        val failedTrace = "FlowControl!failed(\"$errorCode\",\"$errorMessage\")"
        val error = PosLinkErrors.lookup(errorCode, errorMessage)
        when (error) {
            // An abort, a user abort or a timeout ends as a user cancel, not a failure. Every
            // other code, an unknown one included, becomes an MposError.
            PosLinkError.ABORTED, PosLinkError.USER_ABORTED, PosLinkError.TIMEOUT -> reportCancel(
                CancelReason.USER_CANCELED
            )

            else -> reportFailure(MposErrorFactory.fromPosLinkError(error, errorCode, errorMessage))
        }
    }

    fun reportFailure(error: MposError?) {
        listener.failure(accessory, error)
    }

    fun reportCancel(cancelReason: CancelReason?) {
        listener.cancel(accessory, cancelReason)
    }

    fun tracePoint(message: String) {
        accessory.tracePoint("InputAccountResponse", message)
    }

    companion object {
        private const val TAG = "DetectCardFlowControl"
    }
}
