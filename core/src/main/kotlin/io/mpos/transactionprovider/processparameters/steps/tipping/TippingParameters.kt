package io.mpos.transactionprovider.processparameters.steps.tipping

import io.mpos.shared.transactionprovider.processparameters.steps.tipping.AmountOrPercentage
import io.mpos.shared.transactions.CurrencyWrapper
import io.mpos.transactions.Currency
import java.math.BigDecimal
import java.math.RoundingMode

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

    /** The cardholder accepts or refuses a fixed tip: an amount, or a percentage of the transaction amount. */
    data class Fixed(val tip: AmountOrPercentage) : TippingParameters() {

        val fixedPercentage: BigDecimal?
            get() = (tip as? AmountOrPercentage.Percentage)?.percentage

        fun getTipAmount(transactionAmount: BigDecimal, currency: Currency): BigDecimal =
            tip.toAmount(transactionAmount).setScale(CurrencyWrapper(currency).exponent, RoundingMode.HALF_UP)

        fun getTotalAmount(transactionAmount: BigDecimal, currency: Currency): BigDecimal =
            transactionAmount + getTipAmount(transactionAmount, currency)
    }

    /**
     * The cardholder picks one of the (three) percentages, or keys a tip in as [customParameters] say.
     */
    data class PercentageChoice(
        val percentages: List<BigDecimal>,
        val customParameters: BasicTippingParameters = BasicTippingParameters.Normal(),
        val isShowTotalAmountConfirmationScreen: Boolean = false
    ) : TippingParameters()
}
