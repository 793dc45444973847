package io.mpos.shared.transactionprovider.processparameters.steps.tipping

import io.mpos.shared.transactions.TransactionAmount
import io.mpos.transactionprovider.processparameters.steps.tipping.TippingParameters
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * A tip as an amount, or as a percentage of the transaction amount.
 */
sealed class AmountOrPercentage {

    data class Amount(val amount: BigDecimal) : AmountOrPercentage()

    data class Percentage(val percentage: BigDecimal) : AmountOrPercentage()

    fun toAmount(transactionAmount: BigDecimal): BigDecimal = when (this) {
        is Amount -> amount
        is Percentage -> transactionAmount.multiply(percentage).divide(BigDecimal(100), transactionAmount.scale(), RoundingMode.HALF_UP)
    }
}

/**
 * The number offered when the tip is keyed in: the default tip, or for a [TippingParameters.BasicTippingParameters.Total]
 * the transaction amount with the default tip; null if there is no default.
 */
fun TippingParameters.BasicTippingParameters.getDefaultInputAmount(transactionAmount: BigDecimal): BigDecimal? {
    val tip = amount?.toAmount(transactionAmount) ?: return null
    return if (this is TippingParameters.BasicTippingParameters.Total) transactionAmount + tip else tip
}

/**
 * The most tip accepted, or null if there is no limit.
 */
fun getMaxTipAmount(parameters: TippingParameters.BasicTippingParameters, transactionAmount: BigDecimal): BigDecimal? =
    parameters.maxTipAmount?.toAmount(transactionAmount)

fun getDefaultInputAmount(parameters: TippingParameters.BasicTippingParameters, transactionAmount: TransactionAmount): BigDecimal? =
    parameters.getDefaultInputAmount(transactionAmount.amount)

/**
 * The most tip accepted, to be shown as a hint, or null if there is no limit.
 */
fun getMaxTipAmountForDisplay(basicTipping: TippingParameters.BasicTippingParameters, transactionAmount: TransactionAmount): BigDecimal? =
    getMaxTipAmount(basicTipping, transactionAmount.amount)
