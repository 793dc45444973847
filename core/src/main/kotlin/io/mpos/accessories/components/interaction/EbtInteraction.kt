package io.mpos.accessories.components.interaction

import io.mpos.accessories.components.interaction.callbacks.ValueReturn
import io.mpos.shared.accessories.SecureFieldUiConfiguration
import kotlin.coroutines.Continuation

/**
 * The app's screens of an EBT (electronic benefits transfer) voucher payment.
 */
interface EbtInteraction : GenericInteraction {
    /** The expiry as MMYY, or null when the card has none. */
    fun collectExpiryDate(callback: Continuation<Result<String?>>)

    fun collectVoucherNumber(callback: Continuation<Result<String?>>)

    fun collectAuthorizationCode(callback: Continuation<Result<String?>>)

    fun reviewEbtCardData(cardData: CardData, cardMask: String, lastFourDigits: String, callback: Continuation<Result<Unit>>)

    fun collectSecureFieldUiConfiguration(callback: Continuation<ValueReturn<SecureFieldUiConfiguration>>)
}
