package io.mpos.accessories.pax.obfuscated

import io.mpos.accessories.pax.poslink.PosLinkApiWrapper
import io.mpos.accessories.pax.poslink.api.finishadapter.PosLinkAuthorizeFinishAdapter
import io.mpos.accessories.pax.poslink.api.finishadapter.PosLinkStartTransactionFinishAdapter

/**
 * The card transaction on the payment app: the card is read with the amount, cashback and currency on the
 * interfaces that the model has (application choice and contactless outcome on the way); after the currency
 * choice the chip card's EMV processing (with its PIN) runs up to the first cryptogram, in the currency chosen.
 */
internal class PaxStartTransactionHandler(
    private val flowControl: TransactionFlowControl,
    private val transactionHelper: TransactionHelper,
) : AbortableHandler() {
    private val context = flowControl.context
    private val accessory = context.accessory
    private val progress = PinProgressReporter(flowControl)
    private val handler = PosLinkApiWrapper.createTransactionHandler(
        accessory.posLinkCommSettingsWrapper,
        transactionHelper.getFormattedAmount(context.transaction),
        transactionHelper.getFormattedCashback(context.transaction),
        currency(),
        accessory.filterPaxModelActiveInterfaces(flowControl.workflow.activeInterfaces, context.transaction)
            .map { it.toPosLinkInterface() }.toSet(),
        accessory.isAccessibilityModeEnabled,
        EmvTagList.INSTANCE.tagList,
        { accessory.ensureNoInterleaveStart() },
        { accessory.ensureNoInterleaveEnd() },
    )

    override fun handle(finishListener: Abortable) {
        val pinEntry = PinEntryHandler(context.transaction, progress, handler)
        lateinit var coordinator: FinishCoordinator
        val stoppable = CallbackStopper.createStoppable(
            PosLinkStartTransactionFinishAdapter { coordinator.onFinish(it) }, PosLinkStartTransactionFinishAdapter::class.java)
        coordinator = FinishCoordinator(flowControl, finishListener, { authorize(finishListener, pinEntry) }, progress,
            stoppable.stopper, transactionHelper)
        handler.start(stoppable.callback as PosLinkStartTransactionFinishAdapter, EmvAppSelectionStageManager(flowControl, progress), pinEntry)
    }

    private fun authorize(finishListener: Abortable, pinEntry: PinEntryHandler) {
        lateinit var authorizeHandler: AuthorizeFinishHandler
        val stoppable = CallbackStopper.createStoppable(
            PosLinkAuthorizeFinishAdapter { authorizeHandler.onFinish(it) }, PosLinkAuthorizeFinishAdapter::class.java)
        authorizeHandler = AuthorizeFinishHandler(flowControl, progress, finishListener, stoppable.stopper, transactionHelper)
        handler.authorize(stoppable.callback as PosLinkAuthorizeFinishAdapter, pinEntry, transactionHelper.getFormattedAmount(context.transaction), currency())
    }

    /** The ISO number of the currency in force: the cardholder's once a currency conversion was taken. */
    private fun currency() = transactionHelper.getCurrencyWrapper(context.transaction).isoNumber.toString()

    override fun abort() {
        flowControl.flowState.handle(EmvEventHandler.EmvEvent.HandlerAborted)
        handler.abort()
    }
}
