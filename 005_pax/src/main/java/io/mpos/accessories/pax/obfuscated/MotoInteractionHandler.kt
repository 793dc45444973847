package io.mpos.accessories.pax.obfuscated

import io.mpos.accessories.components.interaction.CardData
import io.mpos.accessories.components.interaction.MotoInteraction
import io.mpos.accessories.components.interaction.SecureKeyboardAction
import io.mpos.shared.util.suspendCall
import kotlinx.coroutines.Dispatchers

/**
 * Wrapper for [MotoInteraction] with easier to use API.
 */
internal class MotoInteractionHandler internal constructor(
    private val motoInteraction: MotoInteraction
) : BaseInteractionHandler(motoInteraction) {
    /**
     * Collects the post code input from customers.
     *
     * @param secure `true` if the input are confidential data.
     * @return a post code from customer.
     */
    suspend fun collectPostCode(secure: Boolean) = suspendCall(Dispatchers.Main) {
        // The secure flag only reaches the interaction. This handler does not mask or check the
        // post code itself.
        motoInteraction.collectPostCode(secure, this)
    }

    /**
     * Collects the order type from customers.
     *
     * @return an order type from customer.
     */
    suspend fun collectOrderType() = suspendCall(Dispatchers.Main) { motoInteraction.collectOrderType(this) }

    /**
     * Collects the expiry date from customers.
     *
     * @return an expiry date from customer.
     */
    suspend fun collectExpiryDate() = suspendCall(Dispatchers.Main) { motoInteraction.collectExpiryDate(this) }

    /**
     * Collects the street number from customers.
     *
     * @param secure `true` if the input are confidential data.
     * @return a street number from customer.
     */
    suspend fun collectStreetNumber(secure: Boolean) = suspendCall(Dispatchers.Main) {
        // Same pattern as collectPostCode: main-thread dispatch, with the caller deciding whether
        // input is secure.
        motoInteraction.collectStreetNumber(secure, this)
    }

    /**
     * Prepares for the cvv input.
     *
     * @param secure Whether UI should display the CVV input as confidential data.
     */
    suspend fun prepareForCvvInput(secure: Boolean) = suspendCall(Dispatchers.Main) {
        // This only prepares CVV entry. processCvvInput is the matching step that validates it,
        // like the PAN prepare/process pair in the base class.
        motoInteraction.prepareForCvvInput(secure, this)
    }

    /**
     * Validate the provided cvv input.
     */
    suspend fun processCvvInput() = suspendCall(Dispatchers.Main) { motoInteraction.processCvvInput(this) }

    /**
     * Shows a confirmation screen to the User, based on the given information.
     *
     * @param transactionAmount Amount to be confirmed for payment.
     * @param basketAmount Express checkout amount to be shown, or `null`.
     */
    suspend fun showConfirmationScreen(transactionAmount: String, basketAmount: String?) =
        suspendCall(Dispatchers.Main) {
            // Both amounts arrive as display strings and basketAmount may be null. Both are passed
            // on as is, with no formatting here.
            motoInteraction.showConfirmationScreen(transactionAmount, basketAmount, this)
        }

    /**
     * Collects the UI configuration to input certain information securely.
     *
     * @return the UI configuration to input certain information securely.
     */
    suspend fun collectSecureFieldUiConfiguration() = suspendCall(Dispatchers.Main) {
        // The interaction supplies this configuration on the main thread, like every other call in
        // this handler.
        motoInteraction.collectSecureFieldUiConfiguration(this)
    }

    /**
     * Displays the card and billing information to User for user's confirmation.
     *
     * @param cardData The card data.
     * @param formattedCardNumber The card number formatted for display.
     * @param formattedBillingAddress The billing address formatted for display.
     */
    suspend fun reviewMotoData(cardData: CardData, formattedCardNumber: String, formattedBillingAddress: String) =
        suspendCall(Dispatchers.Main) {
            // The raw cardData is passed with the preformatted card number and billing address.
            // Formatting for display is the caller's job.
            motoInteraction.reviewMotoData(cardData, formattedCardNumber, formattedBillingAddress, this)
        }

    /**
     * Notifies length change of CVV input in secure fields.
     *
     * @param length The number of partial CVV input entered.
     * @param isTextInput Whether the given string is a text. `false` if it is a PIN.
     */
    fun notifyCvvLengthChanged(length: Int, isTextInput: Boolean) =
        motoInteraction.cvvInputLengthChanged(length, isTextInput)

    /**
     * Notifies the secure keyboard action triggered by PAX library by user.
     *
     * @param secureKeyboardAction The secure keyboard action.
     */
    fun onSecureKeyboardAction(secureKeyboardAction: SecureKeyboardAction) =
        motoInteraction.secureKeyboardActionTriggered(secureKeyboardAction)
}
