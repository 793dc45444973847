/*
 * Collects a tip on the accessory and then shows a processing screen with the resulting total.
 * askForTip picks a flow by the subtype of TippingParameters, and every flow gets its user input
 * through the TippingFlow held in confirmation. Basic tips go through validateTip, which keeps
 * re-prompting via a fetch callback until the validator accepts an amount or the input ends. An
 * optional total-confirmation step sends a declined tip back to its own prompt by recursion.
 * Coroutine cancellation during any of this ends as a successful TipResult.Cancel once a
 * non-cancellable step has run.
 */
package io.mpos.accessories.vipa.obfuscated

import io.mpos.accessories.components.AccessoryComponentType
import io.mpos.accessories.components.input.TippingAccessoryComponent
import io.mpos.accessories.components.interaction.tipping.TipResult
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.shared.CommonResult
import io.mpos.shared.accessories.modules.AbstractDisplayModule
import io.mpos.shared.accessories.modules.DisplayHtmlData
import io.mpos.shared.accessories.modules.DisplayHtmlDataType
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.transactionprovider.processparameters.steps.tipping.TippingValidationError
import io.mpos.shared.transactionprovider.processparameters.steps.tipping.TippingValidatorImpl
import io.mpos.transactionprovider.processparameters.steps.tipping.PercentageTippingOptions
import io.mpos.transactionprovider.processparameters.steps.tipping.TippingParameters
import io.mpos.transactions.parameters.TransactionParameters
import io.mpos.accessories.vipa.util.IdleScreenAborter

import java.math.BigDecimal
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * confirmation supplies every user answer here. displayModule is used once, after a successful tip
 * result, to show the processing screen.
 */
internal class TippingComponent(
    internal val confirmation: TippingFlow,
    private val displayModule: AbstractDisplayModule,
    internal val helper: IdleScreenAborter
) : TippingAccessoryComponent {

    override fun getType(): AccessoryComponentType = AccessoryComponentType.TIPPING
    override fun isBusy(): Boolean = false

    /**
     * Has no effect. A prompt in progress ends only through its own result or through cancellation
     * of the calling coroutine.
     */
    override fun abort() {}

    /**
     * Returns the tip decision as Success, or an error from the flow, from the validator path or
     * from the display step. The Percentage case returns its error directly and skips the
     * processing screen.
     */
    override suspend fun askForTip(
        tippingParameters: TippingParameters,
        transactionParameters: TransactionParameters
    ): CommonResult<TipResult, MposError> {
        try {
            val tipResult = when (tippingParameters) {
                is TippingParameters.BasicTippingParameters -> {
                    askForBasicTip(tippingParameters, transactionParameters)
                }
                is TippingParameters.Fixed -> {
                    askForFixedTip(tippingParameters, transactionParameters)
                }
                is TippingParameters.Percentage -> {
                    return CommonResult.Error(DefaultMposError(ErrorType.ACCESSORY_ERROR, "The accessory does not support percentage tipping!"))
                }
                is TippingParameters.PercentageChoice -> {
                    askForPercentageTip(tippingParameters, transactionParameters)
                }
            }

            // Only a successful result reaches the display step. Errors from the tip flows are
            // returned unchanged below.
            if (tipResult is CommonResult.Success) {
                "finished with tip result: ${tipResult.value}".let { }
                // The screen shows the amount that will be charged. For example, a 2.50 tip on
                // 20.00 shows 22.50, and Cancel shows just 20.00.
                val totalAmount = if (tipResult.value is TipResult.Accept) {
                    (tipResult.value as TipResult.Accept).amount + transactionParameters.amount
                } else {
                    transactionParameters.amount
                }

                // Suspends until the continuation wrapped in OperationResultListener is resumed.
                // If the coroutine is cancelled while waiting, a CancellationException reaches the
                // catch block below.
                val displayResult = suspendCancellableCoroutine<CommonResult<*, *>> { cont ->
                    displayModule.displayText(
                        DisplayHtmlData.Builder(
                            arrayOf("", ""),
                            DisplayHtmlDataType.StandardType.Processing(
                                transactionParameters.currency,
                                totalAmount
                            )
                        ).build(),
                        OperationResultListener(cont)
                    )
                }

                // A failed display replaces the tip outcome, so the caller gets the display error
                // even though a tip was chosen.
                return if (displayResult is CommonResult.Success) {
                    CommonResult.Success(tipResult.value)
                } else {
                    displayResult as CommonResult<TipResult, MposError>
                }
            }

            return tipResult

        } catch (ce: CancellationException) {
            // Runs the fetch step in a NonCancellable context so its suspending calls can finish
            // even though the coroutine is already cancelled. The cancellation is then reported as
            // a successful Cancel instead of being rethrown.
            withContext(NonCancellable, AccessoryFetchLambda(this))
            return CommonResult.Success(TipResult.Cancel)
        }
    }

    /**
     * Shows the base amount, the tip and their sum. For example, a 3 tip on 30 shows a total of
     * 33. The false flag distinguishes this call from the fixed flow, which passes true and a
     * percentage.
     */
    private suspend fun askForConfirmation(tipAmount: BigDecimal, transactionParameters: TransactionParameters): CommonResult<Boolean, MposError> {
        "ask for confirmation: $tipAmount".let { }
        return confirmation.confirmTip(
            transactionParameters.currency,
            transactionParameters.amount,
            tipAmount + transactionParameters.amount,
            tipAmount,
            false
        )
    }

    /**
     * defaultTipAmount is null on the first call. After a declined confirmation, the recursive
     * call passes the previous amount, so the prompt starts from it and validateTip checks it up
     * front. Each decline adds one level of recursion.
     */
    private suspend fun askForBasicTip(tippingParameters: TippingParameters.BasicTippingParameters, transactionParameters: TransactionParameters, defaultTipAmount: BigDecimal? = null): CommonResult<TipResult, MposError> {
        val validateTip = validateTip(tippingParameters, transactionParameters, defaultTipAmount,
            TipValidationLambda(AtomicReference(this), transactionParameters, tippingParameters))

        if (validateTip is CommonResult.Success) {
            // Any result other than Accept is reported as Cancel.
            if (validateTip.value !is TipResult.Accept) {
                return CommonResult.Success(TipResult.Cancel)
            }

            val tipResult = validateTip.value as TipResult.Accept

            // Without the total screen, the validated amount is final.
            if (!tippingParameters.isShowTotalAmountConfirmationScreen) {
                return CommonResult.Success(tipResult)
            }

            val askForConfirmation = askForConfirmation(tipResult.amount, transactionParameters)
            if (askForConfirmation is CommonResult.Success) {
                return if (askForConfirmation.value) {
                    CommonResult.Success(TipResult.Accept(tipResult.amount))
                } else {
                    askForBasicTip(tippingParameters, transactionParameters, tipResult.amount)
                }
            } else {
                // A failed confirmation is passed through as the tipping result.
                return askForConfirmation as CommonResult<TipResult, MposError>
            }
        } else {
            return validateTip
        }
    }

    /**
     * The percentage options are rebuilt from the amount and currency on every entry, including
     * re-entries after a decline or a cancelled custom tip.
     */
    private suspend fun askForPercentageTip(tippingParameters: TippingParameters.PercentageChoice, transactionParameters: TransactionParameters): CommonResult<TipResult, MposError> {
        val percentageTippingOptions = PercentageTippingOptions(tippingParameters, transactionParameters.amount, transactionParameters.currency)

        val tipChoiceResult = confirmation.askTipChoice(
            transactionParameters.currency,
            transactionParameters.amount,
            percentageTippingOptions
        )

        if (tipChoiceResult is CommonResult.Success) {
            when (tipChoiceResult.value) {
                is TippingFlow.TipChoice.PercentageTip -> {
                    // Each percentage choice selects one of the three precomputed option amounts.
                    val tipAmount = when (tipChoiceResult.value as TippingFlow.TipChoice.PercentageTip) {
                        TippingFlow.TipChoice.PercentageTip.FirstPercentTip -> percentageTippingOptions.tip1
                        TippingFlow.TipChoice.PercentageTip.SecondPercentTip -> percentageTippingOptions.tip2
                        TippingFlow.TipChoice.PercentageTip.ThirdPercentTip -> percentageTippingOptions.tip3
                    }

                    return if (tippingParameters.isShowTotalAmountConfirmationScreen) {
                        val askForConfirmation = askForConfirmation(tipAmount, transactionParameters)
                        if (askForConfirmation is CommonResult.Success) {
                            if (askForConfirmation.value) {
                                CommonResult.Success(TipResult.Accept(tipAmount))
                            } else {
                                // Declining the total restarts the whole percentage choice rather
                                // than only the confirmation.
                                askForPercentageTip(tippingParameters, transactionParameters)
                            }
                        } else {
                            askForConfirmation as CommonResult<TipResult, MposError>
                        }
                    } else {
                        CommonResult.Success(TipResult.Accept(tipAmount))
                    }
                }
                TippingFlow.TipChoice.CancelTip -> {
                    return CommonResult.Success(TipResult.Cancel)
                }
                TippingFlow.TipChoice.CustomTip -> {
                    // customParameters must be BasicTippingParameters, or the cast throws. The
                    // custom amount then goes through the full validated basic flow, including its
                    // own confirmation.
                    val customTipResult = askForBasicTip(tippingParameters.customParameters as TippingParameters.BasicTippingParameters, transactionParameters)
                    // Cancelling the custom amount returns to the percentage choice
                    return if (customTipResult is CommonResult.Success && customTipResult.value == TipResult.Cancel) {
                        askForPercentageTip(tippingParameters, transactionParameters)
                    } else {
                        customTipResult
                    }
                }
            }
        }

        // Reached only when askTipChoice failed, because every successful branch above returns.
        return tipChoiceResult as CommonResult<TipResult, MposError>
    }

    private suspend fun askForFixedTip(tippingParameters: TippingParameters.Fixed, transactionParameters: TransactionParameters): CommonResult<TipResult, MposError> {
        // The tip and total come from the Fixed parameters themselves rather than from adding
        // amounts here. Both are shown with the fixed percentage in a single confirmation.
        val tipAmount = tippingParameters.getTipAmount(transactionParameters.amount, transactionParameters.currency)
        val totalAmount = tippingParameters.getTotalAmount(transactionParameters.amount, transactionParameters.currency)
        val confirmTip = confirmation.confirmTip(
            transactionParameters.currency,
            transactionParameters.amount,
            totalAmount,
            tipAmount,
            true,
            tippingParameters.fixedPercentage
        )

        if (confirmTip is CommonResult.Success) {
            // Unlike the basic flow, declining a fixed tip cancels it, with no retry.
            val tipResult = if (confirmTip.value) {
                TipResult.Accept(tipAmount)
            } else {
                TipResult.Cancel
            }
            return CommonResult.Success(tipResult)
        }

        return confirmTip as CommonResult<TipResult, MposError>
    }

    /**
     * The loop ends only on cancel, on a fetch error, or when the validator accepts. fetchTip
     * receives the last entered amount and that amount's validation error so the prompt can show
     * both.
     */
    private suspend fun validateTip(
        tippingParameters: TippingParameters,
        transactionParameters: TransactionParameters,
        defaultTipAmount: BigDecimal?,
        fetchTip: suspend (BigDecimal?, TippingValidationError?) -> CommonResult<TipResult, MposError>
    ): CommonResult<TipResult, MposError> {
        var error: TippingValidationError?
        var tipAmount = defaultTipAmount

        while (true) {
            // On the first pass with no default amount, validation is skipped and error stays
            // null. With a default amount, that amount is validated before prompting.
            val standardValidationResult = tipAmount?.let { TippingValidatorImpl.validate(it, tippingParameters, transactionParameters) }

            error = (standardValidationResult as? CommonResult.Error)?.error as TippingValidationError?

            val inputAmount = fetchTip(tipAmount, error)

            if (inputAmount is CommonResult.Success) {
                val tipResult = inputAmount.value

                if (tipResult !is TipResult.Accept) {
                    return CommonResult.Success(TipResult.Cancel)
                } else {
                    tipAmount = tipResult.amount
                    // A rejected amount loops again. The next pass revalidates the same amount to
                    // get its error, so fetchTip is called with, for example, (500, error) if 500
                    // was rejected.
                    if (tipAmount != null && TippingValidatorImpl.validate(tipAmount, tippingParameters, transactionParameters) is CommonResult.Success) {
                        return CommonResult.Success(TipResult.Accept(tipAmount))
                    }
                }
            } else {
                // Failures from the fetch callback end the loop unchanged.
                return inputAmount
            }
        }
    }

    private companion object
}
