/*
 * Runs manual card-number entry. It first asks the generic interaction handler for the on-screen
 * input position and shows the POSLink input there. It then waits for the handler's result and,
 * unless the user aborted, reads the card data through POSLink. A SecureInputCounter is wired at
 * construction to forward length changes to the handler, and it is unhooked once a run ends in
 * success.
 */
package io.mpos.accessories.pax.obfuscated

import io.mpos.shared.errors.DefaultMposError
import android.content.Context
import io.mpos.accessories.components.interaction.DefaultCardData
import io.mpos.accessories.components.interaction.ScreenCoordinates
import io.mpos.accessories.components.interaction.callbacks.ValueReturn
import io.mpos.shared.CommonResult

internal class PaxCardInteraction(
    private val context: Context,
    private val genericInteractionWrapper: BaseInteractionHandler,
    private val manualInteractionPosLinkWrapper: PosLinkWrapper,
    private val paxLengthWatcher: SecureInputCounter = SecureInputCounter()
) {

    init {
        // Wired in init, so length updates reach the handler from creation on, before
        // runInteraction is called.
        paxLengthWatcher.setCallback(genericInteractionWrapper::notifyPanLengthChanged)
    }

    private suspend fun requestCoordinates() {
        val coordinates: ScreenCoordinates = genericInteractionWrapper.prepareForPanInput()
        manualInteractionPosLinkWrapper.showCoordinates(context, coordinates, paxLengthWatcher)
    }

    private suspend fun fetchCardData(): CommonResult<ValueReturn<DefaultCardData>, DefaultMposError> {
        val interactionResult = genericInteractionWrapper.processPanInput()
        // On abort the card data is never read, and the abort is returned as a success value
        // rather than as an error.
        if (interactionResult is ValueReturn.Aborted) {
            return CommonResult.Success(ValueReturn.Aborted)
        }
        return when (val cardDataResult = manualInteractionPosLinkWrapper.readCardData()) {
            is CommonResult.Success -> CommonResult.Success(ValueReturn.Accepted(cardDataResult.value))
            is CommonResult.Error -> cardDataResult
        }
    }

    /**
     * The order is fixed: coordinates are set up before input is processed. A reading error is
     * returned unchanged.
     */
    suspend fun runInteraction(): CommonResult<ValueReturn<DefaultCardData>, DefaultMposError> {
        requestCoordinates()
        return when (val cardDataResult = fetchCardData()) {
            is CommonResult.Success -> {
                val value = cardDataResult.value
                // Cleared for both accepted and aborted results; on an error the callback stays
                // attached.
                paxLengthWatcher.clearCallback()
                when (value) {
                    ValueReturn.Aborted -> CommonResult.Success(ValueReturn.Aborted)
                    is ValueReturn.Accepted -> CommonResult.Success(value)
                }
            }
            is CommonResult.Error -> cardDataResult
        }
    }
}
