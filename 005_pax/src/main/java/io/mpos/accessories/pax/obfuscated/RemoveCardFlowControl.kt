/*
 * Forwards remove-card outcomes to the caller's listener together with the accessory. On success
 * it clears the accessory's card-present flag before the listener is told.
 */
package io.mpos.accessories.pax.obfuscated

import io.mpos.accessories.pax.PaxPaymentAccessory
import io.mpos.errors.MposError
import io.mpos.shared.accessories.modules.listener.CardProcessingRemoveCardListener

internal class RemoveCardFlowControl(
    val accessory: PaxPaymentAccessory,
    listener: CardProcessingRemoveCardListener?
) {

    /**
     * Wraps the given listener in a logging proxy and casts it back. The !! throws during
     * construction if the factory returns null.
     */
    private val listener = LoggingProxyFactory.wrapWithLogging(
        listener, CardProcessingRemoveCardListener::class.java
    )!! as CardProcessingRemoveCardListener

    private val abortState = AbortReasonHolder()

    fun notifySuccess() {
        accessory.setCardPresent(false);
        listener.success(accessory)
    }

    fun notifyFailure(error: MposError) {
        listener.failure(accessory, error)
    }
}
