/*
 * Drives card-not-present CVV entry by coordinating a MotoInteractionHandler, which runs the
 * on-screen prompt, with a PosLinkWrapper, which reads the CVV on the terminal. requestCvvInput
 * first attaches a length callback to the SecureInputCounter. It then obtains screen coordinates
 * and starts terminal input. Finally it waits for the user to accept, skip or abort. Each reported
 * input length is passed back to the prompt, together with whether it equals the expected
 * security-code length for the card.
 */
package io.mpos.accessories.pax.obfuscated

import io.mpos.logger.logDebug
import io.mpos.accessories.components.interaction.callbacks.SkippableReturn
import io.mpos.accessories.components.interaction.callbacks.ValueReturn
import io.mpos.accessories.components.interaction.moto.MotoInputBehaviour
import io.mpos.shared.CommonResult
import io.mpos.shared.errors.DefaultMposError

internal class MotoCvvInteraction(
    private val motoInteractionWrapper: MotoInteractionHandler,
    private val manualInteractionWrapper: PosLinkWrapper,
    private val paxLengthWatcher: SecureInputCounter = SecureInputCounter()
) {

    private suspend fun awaitSkippableReturn(): CommonResult<ValueReturn<Unit>, DefaultMposError> {
        // Accepted and Skipped both detach the length callback and return the terminal's CVV
        // result. Aborted returns at once without awaiting that result and leaves the callback
        // attached.
        when (motoInteractionWrapper.processCvvInput()) {
            SkippableReturn.Accepted -> {
                paxLengthWatcher.clearCallback()
                return manualInteractionWrapper.awaitCvvResult()
            }

            SkippableReturn.Aborted -> return CommonResult.Success(ValueReturn.Aborted)
            SkippableReturn.Skipped -> {
                paxLengthWatcher.clearCallback()
                return manualInteractionWrapper.awaitCvvResult()
            }
        }
    }

    private suspend fun awaitScreenCoordinates(isSkippable: Boolean) {
        // The prompt supplies the coordinates where the terminal places secure input; isSkippable
        // tells the prompt whether to offer a skip.
        val coordinates = motoInteractionWrapper.prepareForCvvInput(isSkippable)
        manualInteractionWrapper.startCvvInput(
            coordinates,
            paxLengthWatcher,
        )
    }

    private fun reportInputLength(cardNumber: String?, length: Int) {
        // If the resolver gives 3 for this card number, a length of 3 is reported as valid and 2
        // or 4 as invalid.
        val isValidLength = length == SecurityCodeLengthResolver.securityCodeLength(cardNumber)
        motoInteractionWrapper.notifyCvvLengthChanged(length, isValidLength)
    }

    suspend fun requestCvvInput(
        inputBehaviour: MotoInputBehaviour?,
        cardNumber: String?
    ): CommonResult<ValueReturn<Unit>, DefaultMposError> {
        // With CVV disabled, the terminal result is still awaited but then discarded, and Accepted
        // is returned whatever it contained.
        if (inputBehaviour == MotoInputBehaviour.DISABLED) {
            val posLinkError = manualInteractionWrapper.awaitCvvResult()
            logDebug(
                "Ignoring $posLinkError due to: " +
                        "We don't need CVV. A possible error will be handled also outside."
            )
            return CommonResult.Success(ValueReturn.Accepted(Unit))
        }

        // The callback is set before terminal input starts, so the first keystrokes are already
        // reported.
        paxLengthWatcher.setCallback { length -> reportInputLength(cardNumber, length) }

        // Only OPTIONAL allows skipping; a null behaviour or any other value makes CVV entry
        // mandatory.
        val isSkippable = inputBehaviour == MotoInputBehaviour.OPTIONAL
        awaitScreenCoordinates(isSkippable)

        return awaitSkippableReturn()
    }
}
