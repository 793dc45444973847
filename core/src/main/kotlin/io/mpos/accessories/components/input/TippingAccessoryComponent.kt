package io.mpos.accessories.components.input

import io.mpos.accessories.components.AccessoryComponent
import io.mpos.accessories.components.input.parameters.AskForTipParameters
import io.mpos.accessories.components.interaction.tipping.TipResult
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.shared.CommonResult
import io.mpos.shared.errors.DefaultMposError
import io.mpos.transactionprovider.processparameters.steps.tipping.TippingParameters
import io.mpos.transactions.Currency
import io.mpos.transactions.parameters.TransactionParameters
import java.math.BigDecimal

/**
 * Asks the cardholder for a tip. Two generations: the older asks through listeners, the newer suspends until the
 * answer; a component does one of them, the other answers that it is not supported.
 */
interface TippingAccessoryComponent : AccessoryComponent {

    fun addListener(listener: AskForTipListener): Unit = throw UnsupportedOperationException("listeners of the older generation")

    fun removeListener(listener: AskForTipListener): Unit = throw UnsupportedOperationException("listeners of the older generation")

    /**
     * Asks for a tip on the amount; the answer goes to the listeners added.
     */
    fun askForTip(transactionAmount: BigDecimal, currency: Currency, suggestedAmount: BigDecimal?): Unit =
        throw UnsupportedOperationException("tipping of the older generation")

    fun askForTip(parameters: AskForTipParameters, listener: AskForTipListener2?): Unit =
        throw UnsupportedOperationException("tipping of the older generation")

    suspend fun askForTip(tippingParameters: TippingParameters, transactionParameters: TransactionParameters): CommonResult<TipResult, MposError> =
        CommonResult.Error(DefaultMposError(ErrorType.ACCESSORY_ERROR, "The accessory does not support this tipping"))
}
