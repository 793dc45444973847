/*
 * Base for account-input stages that pass contactless indicator changes on to an optional listener
 * and can abort the stage with an EMV event.
 */
package io.mpos.accessories.pax.obfuscated

import io.mpos.accessories.pax.poslink.api.PosLinkInputAccountStageManager
import io.mpos.accessories.pax.poslink.api.model.PosLinkContactlessIndicatorState
import io.mpos.paymentdetails.ContactlessIndicatorState

internal abstract class AbortableInputStage protected constructor(private val abortHandler: EmvEventHandler,
                                   private val contactlessListener: PinProgressReporter? = null) : PosLinkInputAccountStageManager() {


    override fun onCardEvent(state: PosLinkContactlessIndicatorState?) {
        contactlessListener?.let {
            // A null state is passed to the listener as null instead of being mapped; with no
            // listener, indicator events are dropped.
            val mappedIndicatorState: ContactlessIndicatorState? = if(state != null) ContactlessIndicatorMapper.toIndicatorState(state) else null
            it.reportContactlessState(mappedIndicatorState)
        }
    }

    protected fun abort(reason: EmvEventHandler.EmvEvent) {
        // The handler sees the event before the stage's own onAborted runs, which gets the event's
        // name as its reason.
        abortHandler.handle(reason)
        onAborted(reason.name)
    }
}
