/*
 * Reads a magnetic-stripe card on the PAX accessory through a chain of asynchronous callbacks.
 * readCard stores the listener and parameters, marks the reader busy and shows a swipe prompt;
 * only after that prompt is displayed does the reader wait for a card on the magstripe interface
 * alone. The detected track data is checked and every outcome (card details, error or cancel) goes
 * through finishRead, which may show the idle screen before notifyListener reports to the caller.
 * The fields busy, aborted, listener and parameters hold the state of one read, and each outcome
 * passed to notifyListener ends in resetState.
 */
package io.mpos.accessories.pax.obfuscated

import io.mpos.accessories.Accessory
import io.mpos.accessories.components.AccessoryComponentType
import io.mpos.accessories.components.card.CardComponent
import io.mpos.accessories.components.card.ReadCardListener
import io.mpos.accessories.components.card.parameters.ReadCardParameters
import io.mpos.accessories.pax.PaxPaymentAccessory
import io.mpos.accessories.payment.PaymentAccessory
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule
import io.mpos.shared.accessories.modules.listener.CardProcessingDetectCardListener
import io.mpos.shared.accessories.modules.listener.DisplayIdleScreenListener
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListenerFactory
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.localization.LocalizationPrompt
import io.mpos.shared.localization.LocalizationPromptParameters
import io.mpos.shared.localization.LocalizationServer
import io.mpos.shared.paymentdetails.MagstripeInformation
import io.mpos.shared.transactions.DefaultCardDetails
import io.mpos.transactions.CardDetails
import java.util.EnumSet

/**
 * Card Reader implementation for the PAX accessory.
 */
internal class PaxCardReader(private val accessory: PaxPaymentAccessory) : CardComponent {
    private var listener : ReadCardListener? = null
    private var parameters : ReadCardParameters? = null
    override fun getType(): AccessoryComponentType = AccessoryComponentType.CARD

    /**
     * Set by readCard and cleared by finishRead and resetState; while true, any new read is
     * rejected.
     */
    private var busy = false
    override fun isBusy(): Boolean {
        return busy
    }

    /**
     * Set only by abort so that a second abort during the same read does nothing; cleared in
     * resetState.
     */
    private var aborted = false

    override fun readCard(parameters: ReadCardParameters?, listener: ReadCardListener) {
        // A second read is rejected through its own listener, so the stored listener and
        // parameters of the ongoing read stay untouched.
        if (busy) {
            listener.failure(DefaultMposError(ErrorType.ACCESSORY_BUSY, "A read card task is ongoing"))
            return
        }
        busy = true
        this.listener = listener
        this.parameters = parameters

        showSwipePrompt()
    }

    private fun showSwipePrompt() {
        val swipeCardPrompt = LocalizationServer.getInstance().getCenteredLocalizationArray(
                LocalizationPromptParameters.Builder(LocalizationPrompt.SWIPE_CARD_WITHOUT_AMOUNT).initFromPaymentAccessory(accessory).build())
        // The card is only awaited once the prompt is displayed; if the display fails, the read
        // ends with that display error.
        accessory.displayModule.displayText(swipeCardPrompt,
                GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(
                        { _, _ -> detectMagstripe() },
                        { _, error -> finishRead(isAborted = false, cardDetails = null, error = error) }
                ))
    }


    private fun detectMagstripe() {
        accessory.cardProcessingModule.detectCardOnInterface(
                EnumSet.of(AbstractCardProcessingModule.ActiveInterface.MAGSTRIPE),
                EnumSet.of(AbstractCardProcessingModule.CardProcessingTrait.OPT_OUT_AVAILABLE),
                object : CardProcessingDetectCardListener {
                    override fun success(accessory: Accessory?, cardType: AbstractCardProcessingModule.CardType?, magstripeInformation: MagstripeInformation) {
                        val track1 = magstripeInformation.unencryptedTrack1
                        val track2 = magstripeInformation.unencryptedTrack2

                        // Both tracks empty means no usable data was read, which is reported as a
                        // read failure rather than an unsupported card.
                        val onlyInvalidTrackData = track1.isEmpty() && track2.isEmpty()
                        if (onlyInvalidTrackData) {
                            val errorMessage = "Unable to retrieve card details. Please try again."
                            finishRead(false, null, DefaultMposError(ErrorType.SDK_READ_CARD_FAILED, errorMessage))
                            return
                        }

                        // A true result rejects the card. For example, track 1 "%B123?" with an
                        // empty track 2 passes, while track 1 "B123" (no leading '%' or trailing
                        // '?') is rejected.
                        val shouldAvoidCard = isTrackDataValid(track1, track2)
                        if (shouldAvoidCard) {
                            val errorMessage = "Card not supported. Retry using another card."
                            finishRead(false, null, DefaultMposError(ErrorType.SDK_UNSUPPORTED_CARD, errorMessage))
                            return
                        }

                        val cardDetails = DefaultCardDetails(magstripeInformation)
                        finishRead(false, cardDetails, null)
                    }

                    override fun failure(accessory: Accessory?, error: MposError?) {
                        finishRead(false, null, error)
                    }

                    // The cancel reason is ignored; every cancel is reported to the listener as an
                    // abort.
                    override fun cancel(accessory: Accessory?, cancelReason: AbstractCardProcessingModule.CancelReason) {
                        finishRead(true, null, null)
                    }
                })
    }

    // Returns true if a non-empty track 1 neither starts with '%' nor ends with '?',
    // or a non-empty track 2 neither starts with ';' nor ends with '?'
    private fun isTrackDataValid(track1: String, track2: String): Boolean {
        return (!(track1.startsWith("%") || track1.endsWith("?")) && track1.isNotEmpty()) || (!(track2.startsWith(";") || track2.endsWith("?")) && track2.isNotEmpty())
    }

    private fun finishRead(isAborted: Boolean, cardDetails: CardDetails?, error: MposError?){
        busy = false
        // Only an explicit false skips the idle screen; with null parameters the comparison is
        // false, so the idle screen is shown.
        if (parameters?.isShowIdleScreen == false) {
            notifyListener(isAborted, cardDetails, error)
            return
        }

        // The listener is notified whether or not the idle screen could be shown, and always with
        // the original outcome rather than the display error.
        accessory.displayModule.displayIdleScreen(object  : DisplayIdleScreenListener {
            override fun success(accessory: Accessory?) {
                notifyListener(isAborted, cardDetails, error)
            }
            override fun failure(accessory: Accessory?, mposError: MposError?) {
                notifyListener(isAborted, cardDetails, error)
            }
        })
    }

    private fun notifyListener(isAborted: Boolean, cardDetails: CardDetails?, error: MposError?) {
        listener?.apply {
            // An error takes precedence over an abort, and an abort over card details; if all
            // three are absent, the listener gets no call but the state is still reset.
            if (error != null) {
                failure(error)
            } else if (isAborted) {
                aborted()
            } else if (cardDetails != null) {
                success(cardDetails)
            }
        }
        resetState()
    }

    private fun resetState() {
        busy = false
        aborted = false
        listener = null
        parameters = null
    }

    override fun abort() {
        // Modules are reset before the listener is told, and the busy check makes abort a no-op
        // when no read is running.
        if (busy && !aborted) {
            aborted = true
            accessory.resetModules()
            finishRead(isAborted = true, cardDetails = null, error = null)
        }
    }
}
