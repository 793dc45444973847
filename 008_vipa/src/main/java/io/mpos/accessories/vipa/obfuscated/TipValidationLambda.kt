/*
 * Prompts for the tip again through the tipping component's confirmation, passing the currency,
 * base amount, tipping parameters and previous validation error, and returns the prompt's result.
 * The component is read from the shared atomic reference on each call, so it must be set before
 * invoke runs.
 */
package io.mpos.accessories.vipa.obfuscated

import io.mpos.accessories.components.interaction.tipping.TipResult
import io.mpos.errors.MposError
import io.mpos.shared.CommonResult
import io.mpos.shared.transactionprovider.processparameters.steps.tipping.TippingValidationError
import io.mpos.transactionprovider.processparameters.steps.tipping.TippingParameters
import io.mpos.transactionprovider.processparameters.steps.tipping.TippingParameters.BasicTippingParameters.Total
import io.mpos.transactions.parameters.TransactionParameters
import java.math.BigDecimal
import java.util.concurrent.atomic.AtomicReference

/**
 * asks for the tip amount again
 * the lambda has following arguments:
 *      typed in value in the form the terminal is showing
 *      the validation error
 *
 * returns:
 *      the tip result
 */
internal class TipValidationLambda(
    private val hostRef: AtomicReference<TippingComponent?>,
    private val transactionParameters: TransactionParameters,
    private val tippingParameters: TippingParameters.BasicTippingParameters
) : suspend (BigDecimal?, TippingValidationError?) -> CommonResult<TipResult, MposError> {
    override suspend fun invoke(
        typedInValue: BigDecimal?,
        previousValidation: TippingValidationError?
    ): CommonResult<TipResult, MposError> {
        // The !! throws NullPointerException if the reference holds null when invoked.
        val flow = hostRef.get()!!.confirmation
                .askTipAmount(transactionParameters.currency,
                    transactionParameters.amount,
                    tippingParameters,
                    previousValidation,
                    typedInValue?.let {
                        // For Total parameters the base amount is added to the typed value before
                        // it is passed on, e.g. 2.00 with an amount of 10.00 becomes 12.00. Other
                        // types pass the value unchanged, and a null value stays null.
                        if (tippingParameters is Total) {
                            it + transactionParameters.amount
                        } else {
                            it
                        }
                    })
        return flow
    }
}
