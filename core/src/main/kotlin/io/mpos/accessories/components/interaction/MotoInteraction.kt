/*
 * Screens the app supplies for a mail or telephone order, each answered through a Continuation so
 * a suspending caller resumes when the app replies. Entries typed as SkippableValueReturn end as
 * Accept, Skip or Abort, and those typed as ValueReturn end as Accepted or Aborted.
 */
package io.mpos.accessories.components.interaction

import io.mpos.accessories.components.interaction.callbacks.SkippableReturn
import io.mpos.accessories.components.interaction.callbacks.SkippableValueReturn
import io.mpos.accessories.components.interaction.callbacks.ValueReturn
import io.mpos.accessories.components.interaction.moto.MotoType
import io.mpos.shared.accessories.SecureFieldUiConfiguration
import kotlin.coroutines.Continuation

/**
 * The app's screens of a mail or telephone order.
 */
interface MotoInteraction : GenericInteraction {
    fun collectOrderType(callback: Continuation<ValueReturn<MotoType>>)

    fun collectPostCode(secure: Boolean, callback: Continuation<SkippableValueReturn<String>>)

    fun collectStreetNumber(secure: Boolean, callback: Continuation<SkippableValueReturn<String>>)

    fun collectExpiryDate(callback: Continuation<ValueReturn<ExpiryDate>>)

    /**
     * Answers with screen coordinates instead of an entry result.
     */
    fun prepareForCvvInput(secure: Boolean, callback: Continuation<ScreenCoordinates>)

    fun processCvvInput(callback: Continuation<SkippableReturn>)

    /**
     * The only member with no callback: a notice of the CVV field's length that expects no reply.
     */
    fun cvvInputLengthChanged(length: Int, isTextInput: Boolean)

    fun showConfirmationScreen(transactionAmount: String, basketAmount: String?, callback: Continuation<ValueReturn<Unit>>)

    fun collectSecureFieldUiConfiguration(callback: Continuation<ValueReturn<SecureFieldUiConfiguration>>)

    fun reviewMotoData(cardData: CardData, formattedCardNumber: String?, formattedBillingAddress: String?, callback: Continuation<ValueReturn<Unit>>)
}
