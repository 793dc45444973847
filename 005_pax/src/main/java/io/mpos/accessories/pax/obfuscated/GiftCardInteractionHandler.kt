package io.mpos.accessories.pax.obfuscated

import io.mpos.accessories.components.interaction.GiftCardInteraction
import io.mpos.accessories.components.interaction.SecureKeyboardAction
import io.mpos.shared.util.suspendCall
import kotlinx.coroutines.Dispatchers

/**
 * Wrapper for [GiftCardInteraction] with easier to use API.
 */
internal class GiftCardInteractionHandler internal constructor(
    private val giftCardInteraction: GiftCardInteraction
) : BaseInteractionHandler(giftCardInteraction) {
    /**
     * Collects the extended account number input from customers.
     *
     * @param secure `true` if the input are confidential data.
     * @return an extended account number from customer.
     */
    suspend fun collectExtendedAccountNumber(secure: Boolean) = suspendCall(Dispatchers.Main) {
        // Runs on the main thread like the other interaction calls. The secure flag is passed on
        // unchanged, so masking the input is up to the interaction.
        giftCardInteraction.collectGiftcardExtendedAccountNumber(secure, this)
    }

    /**
     * Notifies the secure keyboard action triggered by PAX library by user.
     *
     * @param secureKeyboardAction The secure keyboard action.
     */
    fun onSecureKeyboardAction(secureKeyboardAction: SecureKeyboardAction) = giftCardInteraction
        .secureKeyboardActionTriggered(secureKeyboardAction)
}
