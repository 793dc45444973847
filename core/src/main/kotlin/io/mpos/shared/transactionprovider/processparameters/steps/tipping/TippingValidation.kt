package io.mpos.shared.transactionprovider.processparameters.steps.tipping

import io.mpos.shared.CommonResult
import io.mpos.transactionprovider.processparameters.steps.tipping.TippingParameters
import io.mpos.transactions.parameters.TransactionParameters
import java.math.BigDecimal

/** Why a tip is refused. */
enum class TippingValidationError {
    NEGATIVE_TIP,
    MAX_TIP_EXCEEDED
}

/**
 * Checks a tip against the tipping parameters: not below zero, and not above the most tip accepted.
 */
object TippingValidatorImpl {

    fun validate(tipAmount: BigDecimal, tippingParameters: TippingParameters, transactionParameters: TransactionParameters): CommonResult<BigDecimal, TippingValidationError> {
        if (tipAmount.signum() < 0) {
            return CommonResult.Error(TippingValidationError.NEGATIVE_TIP)
        }
        val maxTipAmount = (tippingParameters as? TippingParameters.BasicTippingParameters)?.let { getMaxTipAmount(it, transactionParameters.amount) }
        if (maxTipAmount != null && tipAmount > maxTipAmount) {
            return CommonResult.Error(TippingValidationError.MAX_TIP_EXCEEDED)
        }
        return CommonResult.Success(tipAmount)
    }
}
