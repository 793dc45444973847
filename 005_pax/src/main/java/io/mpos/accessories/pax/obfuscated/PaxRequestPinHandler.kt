package io.mpos.accessories.pax.obfuscated

import io.mpos.accessories.pax.poslink.PosLinkApiWrapper
import io.mpos.accessories.pax.poslink.api.finishadapter.PosLinkRequestPinFinishAdapter

/**
 * The online PIN of the card read: the payment app's PIN pad gives the PIN block and its KSN, or the cardholder
 * skips (if allowed) or cancels.
 */
internal class PaxRequestPinHandler(
    private val pinHandler: PinRequestHandler,
    allowPinBypass: Boolean,
) : AbortableHandler() {
    private val handler = PosLinkApiWrapper.createGetPinBlockHandler(pinHandler.context.accessory.posLinkCommSettingsWrapper, allowPinBypass)

    override fun handle(finishListener: Abortable) {
        val progress = PinProgressReporter(pinHandler.context.accessory)
        lateinit var adapter: PinBlockFinishAdapter
        val stoppable = CallbackStopper.createStoppable(
            PosLinkRequestPinFinishAdapter { adapter.onFinish(it) }, PosLinkRequestPinFinishAdapter::class.java)
        adapter = PinBlockFinishAdapter(pinHandler, progress, finishListener, stoppable.stopper)
        handler.getPinBlock(stoppable.callback as PosLinkRequestPinFinishAdapter, PinEntryHandler(pinHandler.context.transaction, progress, handler))
    }

    override fun abort() = handler.abort()
}
