package io.mpos.accessories.components.interaction

import io.mpos.accessories.components.interaction.callbacks.SkippableValueReturn
import kotlin.coroutines.Continuation

/**
 * The app's screens of a gift card payment.
 */
interface GiftCardInteraction : GenericInteraction {
    fun collectGiftcardExtendedAccountNumber(secure: Boolean, callback: Continuation<SkippableValueReturn<String>>)
}
