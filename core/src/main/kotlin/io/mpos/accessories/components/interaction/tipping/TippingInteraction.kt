package io.mpos.accessories.components.interaction.tipping

import io.mpos.transactionprovider.processparameters.steps.tipping.TippingParameters
import io.mpos.transactions.parameters.TransactionParameters
import java.math.BigDecimal
import kotlin.coroutines.Continuation

/**
 * The app's screen that asks the cardholder for a tip on the transaction.
 */
fun interface TippingInteraction {
    /**
     * Answers what the cardholder keyed or chose, as the parameters ask it: the tip, the total with the tip, or the
     * percentage; null if the cardholder gives no tip.
     */
    fun askForTip(tippingParameters: TippingParameters, transactionParameters: TransactionParameters, callback: Continuation<BigDecimal?>)
}
