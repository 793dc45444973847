/*
 * Wraps a continue listener in a logging proxy and reports success to it for one accessory and
 * transaction. The wrapping happens once at construction, so each notifySuccess call goes through
 * the proxy before it reaches the listener that was passed in.
 */
package io.mpos.accessories.pax.obfuscated

import io.mpos.accessories.pax.PaxPaymentAccessory
import io.mpos.shared.accessories.modules.listener.CardProcessingContinueTransactionListener
import io.mpos.shared.transactions.DefaultTransaction

/**
 * Forwards the continue callback of [CardProcessingContinueTransactionListener]
 * through a logging proxy.
 */
internal class CardProcessingContinueWrapper (
        private val accessory: PaxPaymentAccessory,
        private val transaction: DefaultTransaction,
        listener: CardProcessingContinueTransactionListener) {

    @Suppress("UNCHECKED_CAST")
    private val continueListener: CardProcessingContinueTransactionListener = LoggingProxyFactory
            .wrapWithLogging(listener, CardProcessingContinueTransactionListener::class.java) as CardProcessingContinueTransactionListener
    private val stateHolder = AbortReasonHolder()


    fun notifySuccess() {
        // Passes the accessory and transaction captured at construction, not values supplied by
        // the caller.
        continueListener.success(accessory, transaction)
    }

}
