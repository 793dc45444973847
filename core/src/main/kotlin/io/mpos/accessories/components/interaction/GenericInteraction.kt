package io.mpos.accessories.components.interaction

import io.mpos.accessories.components.interaction.callbacks.ValueReturn
import kotlin.coroutines.Continuation

/**
 * The app's screens for a card number typed on the accessory's secure keyboard: the app shows the field where
 * the accessory draws it, and hands each answer to the continuation it gets.
 */
interface GenericInteraction {
    /** The field for the card number; answers where it is. */
    fun prepareForPanInput(callback: Continuation<ScreenCoordinates>)

    /** Waits for the cardholder to accept or abort the card number. */
    fun processPanInput(callback: Continuation<ValueReturn<Unit>>)

    fun panInputLengthChanged(length: Int)

    fun secureKeyboardActionTriggered(action: SecureKeyboardAction)
}
