package io.mpos.transactionprovider.processparameters.steps.tipping

import io.mpos.shared.transactionprovider.processparameters.steps.tipping.AmountOrPercentage
import java.math.BigDecimal

/**
 * How a tip is asked for.
 */
sealed class TippingParameters {

    /**
     * The cardholder keys the tip in on the accessory.
     * [amount] is the default offered, [maxTipAmount] the most accepted, [integerDigits] and [fractionDigits] the
     * number's format (null: six digits and the currency's exponent).
     */
    sealed class BasicTippingParameters : TippingParameters() {
        abstract val amount: AmountOrPercentage?
        abstract val maxTipAmount: AmountOrPercentage?
        abstract val isShowAddTipConfirmationScreen: Boolean
        abstract val isShowTotalAmountConfirmationScreen: Boolean
        abstract val integerDigits: Int?
        abstract val fractionDigits: Int?

        /** The tip itself is keyed in. */
        data class Normal(
            override val amount: AmountOrPercentage? = null,
            override val maxTipAmount: AmountOrPercentage? = null,
            override val isShowAddTipConfirmationScreen: Boolean = false,
            override val isShowTotalAmountConfirmationScreen: Boolean = false,
            override val integerDigits: Int? = null,
            override val fractionDigits: Int? = null
        ) : BasicTippingParameters()

        /** The total (amount and tip) is keyed in; an entry of zero may stand for the amount without tip. */
        data class Total(
            override val amount: AmountOrPercentage? = null,
            override val maxTipAmount: AmountOrPercentage? = null,
            override val isShowAddTipConfirmationScreen: Boolean = false,
            override val isShowTotalAmountConfirmationScreen: Boolean = false,
            override val integerDigits: Int? = null,
            override val fractionDigits: Int? = null,
            val isZeroAmountDefaultsToTransactionAmount: Boolean = false
        ) : BasicTippingParameters()
    }

    /** The cardholder picks a percentage. */
    data class Percentage(val percentages: List<BigDecimal>) : TippingParameters()

    /** The cardholder picks one of fixed amounts. */
    data class Fixed(val amounts: List<BigDecimal>) : TippingParameters()

    /** The cardholder picks one of the percentages, or keys one in. */
    data class PercentageChoice(val percentages: List<BigDecimal>) : TippingParameters()
}
