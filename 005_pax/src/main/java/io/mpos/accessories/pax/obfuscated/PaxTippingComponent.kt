/*
 * Asks the app's tipping interaction for an entry on the main thread and turns it into a
 * TipResult. The result is an error if the interaction is missing, Cancel for no entry or a zero
 * tip, an error for a negative tip or one over the maximum, and Accept otherwise. tipOf does the
 * arithmetic and the checks.
 */
package io.mpos.accessories.pax.obfuscated

import io.mpos.accessories.components.AccessoryComponentType
import io.mpos.accessories.components.input.TippingAccessoryComponent
import io.mpos.accessories.components.interaction.tipping.TipResult
import io.mpos.accessories.components.interaction.tipping.TippingInteraction
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.shared.CommonResult
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.transactionprovider.processparameters.steps.tipping.getMaxTipAmount
import io.mpos.shared.util.suspendCall
import io.mpos.transactionprovider.processparameters.steps.tipping.TippingParameters
import io.mpos.transactions.parameters.TransactionParameters
import kotlinx.coroutines.Dispatchers
import java.lang.ref.WeakReference
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * The tip, asked in the app's tipping screen on the terminal: what the cardholder keys or chooses becomes the tip
 * (a total less the amount, a percentage of the amount), within the most tip allowed.
 */
class PaxTippingComponent : TippingAccessoryComponent {
    /**
     * Held weakly, so the component does not keep the app's screen alive. A missing or collected
     * interaction makes askForTip return an error.
     */
    private var tippingInteraction: WeakReference<TippingInteraction>? = null
    /**
     * True only while askForTip waits on the interaction. The finally clears it even when the call
     * throws or the coroutine is cancelled.
     */
    private var busy = false

    override fun getType() = AccessoryComponentType.TIPPING

    override fun isBusy() = busy

    fun setTippingInteractionRef(tippingInteraction: WeakReference<TippingInteraction>) {
        this.tippingInteraction = tippingInteraction
    }

    override suspend fun askForTip(tippingParameters: TippingParameters, transactionParameters: TransactionParameters): CommonResult<TipResult, MposError> {
        val interaction = tippingInteraction?.get()
            ?: return CommonResult.Error(DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY, "Tipping interaction is not set"))
        busy = true
        try {
            // The interaction answers through the callback passed as this. A null answer ends as
            // Cancel without reaching tipOf.
            val entry = suspendCall<BigDecimal?>(Dispatchers.Main) { interaction.askForTip(tippingParameters, transactionParameters, this) }
                ?: return CommonResult.Success(TipResult.Cancel)
            return tipOf(entry, tippingParameters, transactionParameters.amount)
        } finally {
            busy = false
        }
    }

    companion object {
        internal fun tipOf(entry: BigDecimal, parameters: TippingParameters, amount: BigDecimal): CommonResult<TipResult, MposError> {
            // For Total, an amount of 20.00 and an entry of 23.50 give a tip of 3.50. A zero entry
            // with the default-to-amount flag gives 0 and so Cancel. For a percentage, 19.99 × 15
            // = 299.85, divided by 100 at the amount's scale with HALF_UP, gives 3.00.
            val tip = when (parameters) {
                is TippingParameters.BasicTippingParameters.Total ->
                    if (entry.signum() == 0 && parameters.isZeroAmountDefaultsToTransactionAmount) BigDecimal.ZERO else entry - amount
                is TippingParameters.BasicTippingParameters.Normal, is TippingParameters.Fixed -> entry
                is TippingParameters.Percentage, is TippingParameters.PercentageChoice ->
                    amount.multiply(entry).divide(BigDecimal(100), amount.scale(), RoundingMode.HALF_UP)
            }
            // Only BasicTippingParameters carry a maximum. For the other kinds max is null and no
            // upper check runs.
            val max = (parameters as? TippingParameters.BasicTippingParameters)?.let { getMaxTipAmount(it, amount) }
            return when {
                // The checks run in order, so a negative tip is an error before the maximum is
                // checked: a total of 18.00 on an amount of 20.00 gives -2.00.
                tip.signum() < 0 -> CommonResult.Error(DefaultMposError(ErrorType.PARAMETER_INVALID, "The total $entry is below the amount $amount"))
                max != null && tip > max -> CommonResult.Error(DefaultMposError(ErrorType.PARAMETER_INVALID, "The tip $tip is above the most allowed, $max"))
                // A zero tip of any kind ends as Cancel, not as an accepted zero tip.
                tip.signum() == 0 -> CommonResult.Success(TipResult.Cancel)
                else -> CommonResult.Success(TipResult.Accept(tip))
            }
        }
    }
}
