/*
 * Runs the tipping screens on a VIPA terminal accessory. Each public suspend method builds a map
 * of string parameters, shows one HTML page through showPage, and turns the returned action byte
 * and text into a tip result, a tip choice or a yes/no confirmation. showPage creates a handler
 * with pageDisplayer and adds it to the accessory chain. It then suspends until the handler's
 * callback resumes it, and removes the handler afterwards. Errors from showPage are passed on
 * unchanged. askTipAmount takes the previous validation error and input, so the same page can be
 * shown again with a hint.
 */
package io.mpos.accessories.vipa.obfuscated

import io.mpos.accessories.components.interaction.tipping.TipResult
import io.mpos.accessories.vipa.VipaAccessoryHandlerChain
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.shared.CommonResult
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.transactionprovider.processparameters.steps.tipping.TippingValidationError
import io.mpos.shared.transactionprovider.processparameters.steps.tipping.getDefaultInputAmount
import io.mpos.shared.transactionprovider.processparameters.steps.tipping.getMaxTipAmountForDisplay
import io.mpos.shared.transactions.CurrencyWrapper
import io.mpos.shared.transactions.TransactionAmount
import io.mpos.shared.transactions.getFormatInfo
import io.mpos.transactionprovider.processparameters.steps.tipping.PercentageTippingOptions
import io.mpos.transactionprovider.processparameters.steps.tipping.TippingParameters.BasicTippingParameters
import io.mpos.transactionprovider.processparameters.steps.tipping.TippingParameters.BasicTippingParameters.Normal
import io.mpos.transactionprovider.processparameters.steps.tipping.TippingParameters.BasicTippingParameters.Total
import io.mpos.transactions.Currency
import kotlinx.coroutines.suspendCancellableCoroutine
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * pageDisplayer builds a fresh message handler for each page shown. Apart from its two constructor
 * values, the class keeps no state between calls.
 */
internal class TippingFlow(
    private val accessory: VipaAccessoryHandlerChain,
    private val pageDisplayer: (page: String, params: Map<String, String>, callback: ResponseCallback) -> VipaMessageHandler,
) {

    // ========================================
    //  AMOUNT TIP INPUT
    // ========================================

    suspend fun askTipAmount(
        currency: Currency,
        transactionAmount: BigDecimal,
        tippingParameters: BasicTippingParameters,
        previousValidationError: TippingValidationError?,
        prevInputAmount: BigDecimal?,
    ): CommonResult<TipResult, MposError> {
        val params = buildMap {
            // fractionDigits falls back to the currency exponent. integerDigits falls back to 8
            // minus that, so max_length defaults to 8; for example, an exponent of 2 gives 6
            // integer digits.
            val fractionDigits = tippingParameters.fractionDigits
                ?: CurrencyWrapper(currency).exponent
            val integerDigits = tippingParameters.integerDigits ?: (8 - fractionDigits)
            // The amount entries are copied first, so any later put with the same key overrides
            // them.
            for ((key, value) in buildAmountMap(currency, transactionAmount)) {
                put(key, value)
            }
            val defaultInputString = getDefaultInputAmount(
                tippingParameters,
                TransactionAmount(transactionAmount, currency)
            )
                ?: BigDecimal.ZERO
            // Input from a previous attempt wins over the computed default, so a page shown again
            // keeps what was typed. With neither, the default is zero.
            val defaultInputAmount = prevInputAmount ?: defaultInputString

            put("decimal_digits", fractionDigits.toString())
            put("max_length", (fractionDigits + integerDigits).toString())
            put("total_tip_flow", if (tippingParameters is BasicTippingParameters.Total) "true" else "")
            // The page receives the amount as plain digits with no separator. For example, 1.5
            // with 2 fraction digits becomes "1.50" and then "150". setScale has no rounding mode
            // here, so the amount must not carry more fraction digits than fractionDigits.
            put(
                "default_input_amount",
                defaultInputAmount.setScale(fractionDigits)
                    .toString()
                    .replace(Regex("[.,]"), "")
            )
            val maxTipAmount = getMaxTipAmountForDisplay(
                basicTipping = tippingParameters,
                transactionAmount = TransactionAmount(
                    transactionAmount,
                    currency,
                )
            )
            // For Normal with a maximum, the hint is MAX_TIP_AMOUNT. In the Total flow the user
            // types the whole total, so the hint is either the minimum (the transaction amount)
            // or, after MAX_TIP_EXCEEDED, the maximum total: 20.00 plus a 5.00 cap gives 25.00. In
            // any other case both hint keys are empty.
            val (hintType, hintAmount) = when {
                tippingParameters is Normal && maxTipAmount != null -> "MAX_TIP_AMOUNT" to maxTipAmount

                tippingParameters is Total -> {
                    if (previousValidationError == TippingValidationError.MAX_TIP_EXCEEDED)
                        "MAX_AMOUNT" to (transactionAmount + (maxTipAmount ?: BigDecimal.ZERO))
                    else
                        "MIN_AMOUNT" to transactionAmount
                }

                else -> null to null
            }

            // In these page parameters an empty string stands for false and "true" for true.
            put("hint_error", if (previousValidationError != null) "true" else "")
            put("hint_type", hintType ?: "")
            put(
                "hint_amount",
                hintAmount?.let { CurrencyWrapper(currency).formatAmount(it) } ?: ""
            )
        }

        val result =
            showPage(
                "mapp/tip_input.html",
                params
            )

        return when (result) {
            is CommonResult.Success -> {
                // A cancel action returns TipResult.Cancel before the text is read at all.
                val action = result.value.first?.let { UserInputMessage.Action.fromByte(it) }

                if (action == UserInputMessage.Action.CANCEL) {
                    return CommonResult.Success(TipResult.Cancel)
                }

                val fractionDigits =
                    tippingParameters.fractionDigits ?: CurrencyWrapper(currency).exponent
                // The returned text holds digits without a separator and is parsed with the same
                // fractionDigits used to build the page, so "150" becomes 1.50. Missing or
                // non-numeric text gives an accessory error.
                val tipAmount = result.value.second?.parseAmount(fractionDigits)
                if (tipAmount == null) {
                    return CommonResult.Error(
                        DefaultMposError(
                            ErrorType.ACCESSORY_ERROR,
                            "invalid response: ${result.value.second}"
                        )
                    )
                }

                // In the Total flow the entered value is the new total, so the tip is the
                // difference: 25.00 minus 20.00 gives 5.00.
                return when (tippingParameters) {
                    is Total -> CommonResult.Success(TipResult.Accept(tipAmount - transactionAmount))

                    else -> CommonResult.Success(TipResult.Accept(tipAmount))
                }
            }

            is CommonResult.Error -> result as CommonResult.Error
        }
    }


    // ========================================
    //  PERCENTAGE / CUSTOM TIP CHOICE
    // ========================================

    sealed class TipChoice {
        /**
         * These three choices match action bytes 1 to 3 from the choice page.
         */
        sealed class PercentageTip : TipChoice() {
            object FirstPercentTip : PercentageTip()
            object SecondPercentTip : PercentageTip()
            object ThirdPercentTip : PercentageTip()
        }

        /**
         * CustomTip matches byte 4.
         */
        object CustomTip : TipChoice()
        object CancelTip : TipChoice()
    }

    suspend fun askTipChoice(
        currency: Currency,
        transactionAmount: BigDecimal,
        percentageTippingOptions: PercentageTippingOptions
    ): CommonResult<TipChoice, MposError> {
        val params = buildMap {
            for ((key, value) in buildAmountMap(currency, transactionAmount)) {
                put(key, value)
            }

            // Percentages get a "%" suffix, while the tip strings are passed through as they are.
            put("percentage_1", "${percentageTippingOptions.percentage1}%")
            put("percentage_2", "${percentageTippingOptions.percentage2}%")
            put("percentage_3", "${percentageTippingOptions.percentage3}%")
            put("tip_1", percentageTippingOptions.tip1String)
            put("tip_2", percentageTippingOptions.tip2String)
            put("tip_3", percentageTippingOptions.tip3String)
        }

        val result =
            showPage(
                "mapp/tip_choice.html",
                params
            )

        return when (result) {
            is CommonResult.Success -> result.value.first.let {
                // Bytes 1 to 4 are tested before cancel is decoded. Any other byte, or no byte at
                // all, ends in an "Unhandled result" error.
                when {
                    it == 1.toByte() -> CommonResult.Success(TipChoice.PercentageTip.FirstPercentTip)
                    it == 2.toByte() -> CommonResult.Success(TipChoice.PercentageTip.SecondPercentTip)
                    it == 3.toByte() -> CommonResult.Success(TipChoice.PercentageTip.ThirdPercentTip)
                    it == 4.toByte() -> CommonResult.Success(TipChoice.CustomTip)
                    it?.let { action -> UserInputMessage.Action.fromByte(action) } ==
                        UserInputMessage.Action.CANCEL -> CommonResult.Success(TipChoice.CancelTip)
                    else -> CommonResult.Error(
                        DefaultMposError(
                            ErrorType.ACCESSORY_ERROR,
                            "Unhandled result"
                        )
                    )
                }
            }

            is CommonResult.Error -> result as CommonResult.Error
        }
    }

    // ========================================
    //  TIP CONFIRMATION
    // ========================================

    suspend fun confirmTip(
        currency: Currency,
        originalTransactionAmount: BigDecimal,
        totalAmount: BigDecimal,
        tipAmount: BigDecimal,
        isFixedTip: Boolean = false,
        tipAmountPercentage: BigDecimal? = null,
    ): CommonResult<Boolean, MposError> {
        val formatInfo = getFormatInfo(totalAmount, currency)
        // The currency format entries come from the total's format info. The map on the right of +
        // wins on any key clash. A null percentage is sent as an empty string.
        val params = LinkedHashMap<String, String>().applyCurrencyFormat(formatInfo) + mapOf(
            "total_amount" to formatInfo.amount,
            "original_amount" to getFormatInfo(originalTransactionAmount, currency).amount,
            "tip_amount" to getFormatInfo(tipAmount, currency).amount,
            "tip_amount_percentage" to (tipAmountPercentage?.toString() ?: ""),
            "is_fixed_tip" to if (isFixedTip) "true" else "",
        )

        val result =
            showPage(
                "mapp/tip_confirmation.html",
                params
            )

        // Only a decoded CANCEL action means declined. A missing or unknown action byte counts as
        // confirmed.
        return when (result) {
            is CommonResult.Success -> CommonResult.Success(
                result.value.first?.let { UserInputMessage.Action.fromByte(it) } != UserInputMessage.Action.CANCEL
            )

            is CommonResult.Error -> result
        }
    }

    /**
     * Reads the string as a whole number of minor units: it sets the scale, then divides by 10 to
     * the power of scale. For example, "150" with scale 2 gives 150.00 / 100 = 1.50. Text that is
     * not a number gives null.
     */
    private fun String.parseAmount(scale: Int): BigDecimal? {
        return try {
            val amountBeforeDecimal = BigDecimal(this)
            amountBeforeDecimal
                .setScale(scale)
                .divide(BigDecimal.valueOf(10).pow(scale), RoundingMode.HALF_EVEN)
        } catch (e: NumberFormatException) {
            null
        }
    }

    private suspend fun showPage(
        page: String,
        params: Map<String, String>,
    ): CommonResult<Pair<Byte?, String?>, MposError> {
        // The handler is kept outside the suspend block so that finally can reach it. It stays
        // null if pageDisplayer fails before assignment, and then nothing is removed.
        var handler: VipaMessageHandler? = null
        try {
            return suspendCancellableCoroutine { continuation ->
                handler =
                    pageDisplayer(
                        page,
                        params,
                        ContinuationTipCallback(continuation),
                    )
                // The handler is added only after it is created with the continuation's callback,
                // so its responses can resume this coroutine. It must also be a VipaCommandModule,
                // or the cast throws.
                accessory.addHandler(handler as VipaCommandModule)
            }
        } finally {
            // finally runs when the coroutine resumes, fails or is cancelled, so a finished page
            // does not leave its handler in the accessory chain.
            handler?.run {
                accessory.removeHandler(this as VipaCommandModule)
            }
        }
    }
}
