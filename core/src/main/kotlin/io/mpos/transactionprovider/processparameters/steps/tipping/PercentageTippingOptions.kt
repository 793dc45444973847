package io.mpos.transactionprovider.processparameters.steps.tipping

import io.mpos.shared.transactions.CurrencyWrapper
import io.mpos.transactions.Currency
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * The three percentages offered of a [TippingParameters.PercentageChoice], and the tips they give on the amount,
 * rounded to the currency's decimals, as numbers and as the display shows them.
 */
class PercentageTippingOptions(parameters: TippingParameters.PercentageChoice, transactionAmount: BigDecimal, currency: Currency) {

    private val wrapper = CurrencyWrapper(currency)

    val percentage1: BigDecimal = parameters.percentages[0]
    val percentage2: BigDecimal = parameters.percentages[1]
    val percentage3: BigDecimal = parameters.percentages[2]

    val tip1: BigDecimal = tipOf(transactionAmount, percentage1)
    val tip2: BigDecimal = tipOf(transactionAmount, percentage2)
    val tip3: BigDecimal = tipOf(transactionAmount, percentage3)

    val tip1String: String = wrapper.formatAmountWithSymbol(tip1)
    val tip2String: String = wrapper.formatAmountWithSymbol(tip2)
    val tip3String: String = wrapper.formatAmountWithSymbol(tip3)

    private fun tipOf(amount: BigDecimal, percentage: BigDecimal): BigDecimal =
        amount.multiply(percentage).divide(BigDecimal(100), wrapper.exponent, RoundingMode.HALF_UP)
}
