/*
 * Picks the active card interface from the enabled set and keeps a start-transaction listener for
 * it. The listener comes from listenerProvider and is wrapped in a logging proxy. Assigning a
 * different interface later swaps in a freshly built, wrapped listener.
 */
package io.mpos.accessories.pax.obfuscated

import io.mpos.shared.accessories.modules.AbstractCardProcessingModule
import io.mpos.shared.accessories.modules.listener.CardProcessingStartTransactionListener
import java.util.EnumSet

class CardInterfaceSelector(val activeInterfaces: EnumSet<AbstractCardProcessingModule.ActiveInterface>, val listenerProvider: (AbstractCardProcessingModule.ActiveInterface) -> CardProcessingStartTransactionListener) {


    /**
     * Declared before startListener so that the interface is already picked when startListener's
     * initializer reads it.
     */
    var activeInterface: AbstractCardProcessingModule.ActiveInterface = pickActiveInterface()
        set(value) {
            // A listener is built only when the interface actually changes; assigning the current
            // value keeps the existing listener instance.
            if (value != field) {
                startListener = wrapListener(listenerProvider(value))
            }
            field = value
        }

    var startListener: CardProcessingStartTransactionListener = wrapListener(listenerProvider(activeInterface))
        private set


    private fun wrapListener(listener: CardProcessingStartTransactionListener) : CardProcessingStartTransactionListener = LoggingProxyFactory.wrapWithLogging(listener, arrayOf(CardProcessingStartTransactionListener::class.java)) as CardProcessingStartTransactionListener

    /**
     * NFC wins whenever it is enabled. Otherwise ICC is returned without checking the set, so an
     * empty set also yields ICC.
     */
    private fun pickActiveInterface(): AbstractCardProcessingModule.ActiveInterface {
        val ai = AbstractCardProcessingModule.ActiveInterface.NFC
        if (activeInterfaces.contains(ai)) {
            return ai
        }
        return AbstractCardProcessingModule.ActiveInterface.ICC
    }
}
