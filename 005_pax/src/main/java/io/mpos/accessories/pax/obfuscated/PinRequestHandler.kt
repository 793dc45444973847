/*
 * Forwards PIN-entry outcomes for the context's accessory and transaction to a request-PIN
 * listener wrapped in a logging proxy. Each public method maps one outcome (cancel, success,
 * bypass or failure) to one listener call.
 */
package io.mpos.accessories.pax.obfuscated

import io.mpos.shared.accessories.modules.listener.CardProcessingRequestPINListener
import io.mpos.shared.errors.DefaultMposError

class PinRequestHandler(
    val context: PaxTransactionContext,
    listener: CardProcessingRequestPINListener?
) {
    /**
     * The non-null assertion and cast make construction throw if the proxy factory returns null or
     * an object of another type.
     */
    private val pinListener = LoggingProxyFactory.wrapWithLogging(
        listener,
        arrayOf(CardProcessingRequestPINListener::class.java)
    )!! as CardProcessingRequestPINListener

    private val pinState = AbortReasonHolder()

    fun cancelPin() {
        pinListener.cancel(context.accessory, context.transaction)
    }

    fun onPinEntered(pinBlock: ByteArray?, keySerial: ByteArray?) {
        // The two trailing arguments are always empty byte arrays; only the PIN block and key
        // serial carry data.
        pinListener.success(
            context.accessory,
            context.transaction,
            pinBlock,
            keySerial,
            EMPTY_DATA,
            EMPTY_DATA
        )
    }

    fun bypassPin() {
        pinListener.bypass(context.accessory, context.transaction)
    }

    fun onPinFailed(e: DefaultMposError?) {
        pinListener.failure(context.accessory, context.transaction, e)
    }

    companion object {
        private val EMPTY_DATA = ByteArray(0)
    }
}
