/*
 * Drives a tip or total-amount entry on a Miura terminal as a chain of asynchronous prompts
 * through the interaction component: an optional add-tip confirmation, a number entry, a check
 * against the maximum tip, and an optional total confirmation. Each prompt's callback picks the
 * next step, so control moves from prepareTipRequest through showTipConfirmation,
 * requestTipAmount, validateEnteredAmount and showTotalConfirmation. The busy, abortRequested and
 * tipListener fields are shared by every step; requestTip sets them and resetState clears them
 * once the listener has been told the result. Most endings go through finishTipping, which returns
 * the terminal to its idle screen before the listener is called.
 */
package io.mpos.accessories.miura.obfuscated

import bolts.Task
import io.mpos.accessories.components.AccessoryComponentType
import io.mpos.accessories.components.input.AskForTipListener
import io.mpos.accessories.components.interaction.AbortReason
import io.mpos.accessories.components.interaction.AskForConfirmationListener
import io.mpos.accessories.components.interaction.AskForNumberListener
import io.mpos.accessories.components.interaction.ConfirmationKey
import io.mpos.accessories.components.interaction.GenericInteractionComponentListener
import io.mpos.accessories.components.interaction.InteractionComponent
import io.mpos.accessories.components.interaction.InteractionPrompt
import io.mpos.accessories.components.interaction.parameters.AskForConfirmationInteractionParameters
import io.mpos.accessories.components.interaction.parameters.AskForNumberInteractionParameters
import io.mpos.accessories.components.interaction.parameters.InteractionParameters
import io.mpos.accessories.miura.MiuraPaymentAccessory
import io.mpos.accessories.payment.PaymentAccessory
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.logger.logError
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.localization.LocalizationPrompt
import io.mpos.shared.localization.LocalizationPromptParameters
import io.mpos.shared.localization.LocalizationServer
import io.mpos.shared.transactionprovider.processparameters.steps.tipping.AmountOrPercentage
import io.mpos.shared.transactionprovider.processparameters.steps.tipping.getDefaultInputAmount
import io.mpos.shared.transactionprovider.processparameters.steps.tipping.getMaxTipAmount
import io.mpos.shared.transactions.CurrencyWrapper
import io.mpos.shared.transactions.getTransactionAmount
import io.mpos.transactionprovider.processparameters.steps.tipping.TippingParameters
import io.mpos.transactions.Currency
import io.mpos.transactions.parameters.TransactionParameters
import java.math.BigDecimal

/**
 * Handles one tip request at a time; a second requestTip while one is running fails at once with
 * ACCESSORY_BUSY and does not disturb the running one.
 */
internal class MiuraTippingComponent(
    private val accessory: MiuraPaymentAccessory,
    private val interactionComponent: MiuraInteractionComponent
) : TipRequestComponent {

    override fun getType(): AccessoryComponentType = AccessoryComponentType.TIPPING


    /**
     * True from requestTip until resetState runs after the listener has been called.
     */
    override fun isBusy(): Boolean{
        return busy
    }

    /**
     * Set in requestTip and cleared only in resetState.
     */
    private var busy = false
    /**
     * Set by abort; each prompt-opening step checks it first, so an abort raised between prompts
     * still ends as a cancel instead of opening another prompt.
     */
    private var abortRequested = false
    /**
     * Receives the single result; cleared in resetState, so a callback arriving after the reset
     * calls nothing.
     */
    private var tipListener: AskForTipListener? = null


    override fun requestTip(parameters: TippingParameters.BasicTippingParameters, transactionParameters: TransactionParameters, listener: AskForTipListener) {
        if (busy) {
            listener.failure(DefaultMposError(ErrorType.ACCESSORY_BUSY, "Asking for tip already in progress!"))
            return
        } else {
            busy = true
        }

        // Stored before the first prompt so every callback path can reach it through failTipping,
        // cancelTipping or succeedTipping.
        tipListener = listener

        prepareTipRequest(parameters, transactionParameters)
    }

    /**
     * Does nothing unless a request is running, and acts only once per request.
     */
    override fun abort() {
        if (!busy || abortRequested) {
            return
        }

        abortRequested = true

        // With a prompt open, aborting it makes that prompt's aborted callback call
        // finishTipping(null, null), which ends as a cancel; between prompts the cancel is started
        // here directly.
        if (interactionComponent.isBusy()) {
            interactionComponent.abort()
        } else {
            finishTipping(null, null)
        }
    }

    /**
     * Shared by the first prompt and the re-prompt after a too-large amount, so the add-tip
     * confirmation, if enabled, is shown again each time.
     */
    private fun prepareTipRequest(parameters: TippingParameters.BasicTippingParameters, transactionParameters: TransactionParameters) {
        if (parameters.isShowAddTipConfirmationScreen) {
            showTipConfirmation(
                buildLocalizedMessage(
                    transactionParameters.amount,
                    transactionParameters.currency,
                    LocalizationPrompt.ASKING_FOR_TIP_CONFIRMATION
                ),
                parameters,
                transactionParameters
            )
        } else {
            requestTipAmount(parameters, transactionParameters)
        }
    }

    /**
     * CANCEL ends the request as a cancel, OK moves on to the amount entry, and any other key is
     * ignored; abort and failure end it as cancel or error.
     */
    private fun showTipConfirmation(texts: Array<String>, parameters: TippingParameters.BasicTippingParameters, transactionParameters: TransactionParameters) {
        if (abortRequested) {
            finishTipping(null, null)
            return
        }

        val interactionParameters = InteractionParameters.Builder()
            .askForConfirmation(texts)
            .showIdleScreen(false)
            .build()

        interactionComponent.askForConfirmation(interactionParameters, object : AskForConfirmationListener {
            override fun success(confirmationKey: ConfirmationKey) {
                when (confirmationKey) {
                    ConfirmationKey.CANCEL -> {
                        finishTipping(null, null)
                    }
                    ConfirmationKey.OK -> {
                        requestTipAmount(parameters, transactionParameters)
                    }
                    else -> Unit
                }
            }

            override fun aborted() {
                finishTipping(null, null)
            }

            override fun failure(error: MposError) {
                finishTipping(null, error)
            }
        })
    }

    /**
     * CANCEL here does not end the request: it restarts from the add-tip confirmation if that is
     * enabled, otherwise from the amount entry. OK reports tipAmount exactly as
     * validateEnteredAmount passed it.
     */
    private fun showTotalConfirmation(texts: Array<String>, parameters: TippingParameters.BasicTippingParameters, transactionParameters: TransactionParameters, tipAmount: BigDecimal) {
        if (abortRequested) {
            finishTipping(null, null)
            return
        }

        val interactionParameters = InteractionParameters.Builder()
            .askForConfirmation(texts)
            .showIdleScreen(false)
            .build()

        interactionComponent.askForConfirmation(interactionParameters, object : AskForConfirmationListener {
            override fun success(confirmationKey: ConfirmationKey) {
                when (confirmationKey) {
                    ConfirmationKey.CANCEL -> {
                        if (parameters.isShowAddTipConfirmationScreen) {
                            showTipConfirmation(
                                buildLocalizedMessage(
                                    transactionParameters.amount,
                                    transactionParameters.currency,
                                    LocalizationPrompt.ASKING_FOR_TIP_CONFIRMATION
                                ),
                                parameters,
                                transactionParameters
                            )
                        } else {
                            requestTipAmount(parameters, transactionParameters)
                        }
                    }
                    ConfirmationKey.OK -> {
                        finishTipping(tipAmount, null)
                    }
                    else -> Unit
                }
            }

            override fun aborted() {
                finishTipping(null, null)
            }

            override fun failure(error: MposError) {
                finishTipping(null, error)
            }
        })
    }

    private fun requestTipAmount(parameters: TippingParameters.BasicTippingParameters, transactionParameters: TransactionParameters) {
        if (abortRequested) {
            finishTipping(null, null)
            return
        }

        var integerDigits = parameters.integerDigits
        var fractionDigits = parameters.fractionDigits

        // Both digit limits fall back together when either is missing: six integer digits and the
        // currency's exponent, for example two fraction digits for a currency whose exponent is 2.
        if (integerDigits == null || fractionDigits == null) {
            integerDigits = 6

            fractionDigits = CurrencyWrapper(transactionParameters.currency, accessory.locale).exponent
        }

        // Value offered in the entry field, derived from the parameters and the transaction
        // amount; it may be null.
        var defaultNumber = parameters.getDefaultInputAmount(getTransactionAmount(transactionParameters))

        // In Total mode with isZeroAmountDefaultsToTransactionAmount, a missing default becomes
        // zero so the field opens at 0.
        if (defaultNumber == null && parameters is TippingParameters.BasicTippingParameters.Total && parameters.isZeroAmountDefaultsToTransactionAmount) {
            defaultNumber = BigDecimal.ZERO
        }

        // The prompt depends on the mode, asking for the total amount in Total and for the tip
        // otherwise; the transaction amount is shown above the field and the entry is not
        // auto-confirmed.
        val interactionParameters = InteractionParameters.Builder()
            .askForNumber(PromptMapper.toDisplayCodes(if (parameters is TippingParameters.BasicTippingParameters.Total) InteractionPrompt.ENTER_TOTAL_AMOUNT else InteractionPrompt.ENTER_TIP))
            .numberFormat(integerDigits, fractionDigits)
            .defaultNumber(defaultNumber)
            .displayAmountOnTop(transactionParameters.amount, transactionParameters.currency)
            .autoConfirm(false)
            .showIdleScreen(false)
            .build()

        interactionComponent.askForNumber(interactionParameters, object : AskForNumberListener {
            // The terminal returns the number as text; the BigDecimal constructor throws
            // NumberFormatException if the text cannot be parsed.
            override fun success(number: String) {
                validateEnteredAmount(parameters, transactionParameters, BigDecimal(number))
            }

            override fun aborted(abortReason: AbortReason) {
                finishTipping(null, null)
            }

            override fun failure(error: MposError) {
                finishTipping(null, error)
            }

            // A skip is treated as a user abort, so it ends as a cancel.
            override fun skip() {
                logError("MiuraTippingAccessoryComponent", "Skip not implemented")
                aborted(AbortReason.USER_ABORTED)
            }
        })
    }

    /**
     * Formats the amount with its currency as the prompt's argument and returns the centered
     * display lines for this accessory's localization settings.
     */
    private fun buildLocalizedMessage(amount: BigDecimal, currency: io.mpos.transactions.Currency, promptKey: LocalizationPrompt): Array<String> {
        val localizationParameters = LocalizationPromptParameters.Builder(promptKey)
            .initFromPaymentAccessory(accessory)
            .arguments(CurrencyWrapper(currency).formatAmountAndCurrency(amount))
            .build()

        return LocalizationServer.getInstance().getCenteredLocalizationArray(localizationParameters)
    }

    private fun finishTipping(tipAmount: BigDecimal?, error: MposError?) {
        interactionComponent.displayIdleScreen(object : GenericInteractionComponentListener {
            override fun success() {
                // Both null means cancel; an error wins over an amount; otherwise the amount is
                // reported as the tip result.
                if (tipAmount == null && error == null) {
                    cancelTipping()
                } else if (error != null) {
                    failTipping(error)
                } else {
                    succeedTipping(tipAmount)
                }
            }

            // If the idle screen cannot be shown, this error is reported instead of the tip result
            // or cancel.
            override fun failure(error: MposError) {
                failTipping(error)
            }
        })
    }

    /**
     * The listener is called before resetState, so busy is still true while the callback runs.
     */
    private fun failTipping(error: MposError) {
        tipListener?.failure(error)
        resetState()
    }

    private fun cancelTipping() {
        tipListener?.cancel()
        resetState()
    }

    private fun succeedTipping(tipAmount: BigDecimal?) {
        tipListener?.success(tipAmount)
        resetState()
    }

    /**
     * Returns the component to its idle state so a new requestTip is accepted.
     */
    private fun resetState() {
        busy = false
        abortRequested = false
        tipListener = null
    }

    /**
     * In Total mode the user enters the full amount, so the tip is its excess over the transaction
     * amount and never negative: amount 10.00 with entry 12.50 gives 2.50, entry 9.00 gives 0.
     */
    private fun validateEnteredAmount(parameters: TippingParameters.BasicTippingParameters, transactionParameters: TransactionParameters, enteredAmount: BigDecimal) {

        val maximumAmount = getMaxTipAmount(parameters, getTransactionAmount(transactionParameters))

        val enteredTipAmount = if (parameters is TippingParameters.BasicTippingParameters.Total) {
            if (enteredAmount > transactionParameters.amount) enteredAmount - transactionParameters.amount else BigDecimal.ZERO
        } else {
            enteredAmount
        }

        // Over the maximum, the limit is shown and the request starts over. In Total mode the
        // limit is shown as a total: a maximum tip of 2.00 on 10.00 is shown as 12.00.
        if (maximumAmount != null && enteredTipAmount > maximumAmount) {
            val localizationPrompt = if (parameters is TippingParameters.BasicTippingParameters.Total) {
                LocalizationPrompt.MAXIMUM_TOTAL_AMOUNT
            } else {
                LocalizationPrompt.MAXIMUM_TIP_AMOUNT
            }

            val amountToShow = if (parameters is TippingParameters.BasicTippingParameters.Total) {
                maximumAmount + transactionParameters.amount
            } else {
                maximumAmount
            }

            // A failure to show the message calls failTipping directly, without showing the idle
            // screen first.
            interactionComponent.displayText(buildLocalizedMessage(amountToShow, transactionParameters.currency, localizationPrompt), object : GenericInteractionComponentListener {
                override fun success() {
                    // Keep the maximum amount message visible before asking again
                    Task.callInBackground<Unit?> {
                        // The three-second wait runs on a background thread, not in the display
                        // callback; the re-prompt is skipped if the request ended or an abort was
                        // raised in the meantime.
                        Thread.sleep(3000)
                        if (busy && !abortRequested) {
                            prepareTipRequest(parameters, transactionParameters)
                        }
                        null
                    }
                }

                override fun failure(error: MposError) {
                    failTipping(error)
                }
            })
            return
        }

        // Normal mode: the entry is the tip itself; the confirmation shows amount plus tip, so
        // 10.00 with a tip of 2.00 shows 12.00, and the tip alone is reported.
        if (parameters is TippingParameters.BasicTippingParameters.Normal) {
            if (parameters.isShowTotalAmountConfirmationScreen) {
                val totalAmount = transactionParameters.amount + enteredAmount
                showTotalConfirmation(buildLocalizedMessage(totalAmount, transactionParameters.currency, LocalizationPrompt.ASKING_FOR_TOTAL_AMOUNT_CONFIRMATION), parameters, transactionParameters, enteredAmount)
            } else {
                finishTipping(enteredAmount, null)
            }
        } else {
            // compareTo is used so that entries such as 0.00 also count as zero; such an entry
            // re-asks with the parameters' amount set to a zero Amount.
            if (parameters is TippingParameters.BasicTippingParameters.Total && parameters.isZeroAmountDefaultsToTransactionAmount && enteredAmount.compareTo(BigDecimal.ZERO) == 0) {
                requestTipAmount(parameters.copy(amount = AmountOrPercentage.Amount(BigDecimal.ZERO)),
                    transactionParameters)
                return
            }

            // A total below the transaction amount is rejected by asking again with the amount
            // removed from the parameters.
            if (enteredAmount < transactionParameters.amount) {
                val updatedParameters = when (parameters) {
                    is TippingParameters.BasicTippingParameters.Normal -> parameters.copy(amount = null)
                    is TippingParameters.BasicTippingParameters.Total -> parameters.copy(amount = null)
                }
                requestTipAmount(updatedParameters, transactionParameters)
                return
            }

            // Here the entered total, not the tip derived from it, is what is confirmed and
            // reported.
            if (parameters.isShowTotalAmountConfirmationScreen) {
                showTotalConfirmation(buildLocalizedMessage(enteredAmount, transactionParameters.currency, LocalizationPrompt.ASKING_FOR_TOTAL_AMOUNT_CONFIRMATION), parameters, transactionParameters, enteredAmount)
            } else {
                finishTipping(enteredAmount, null)
            }
        }
    }
}
