/*
 * Runs card-processing steps on the PAX accessory by wrapping each step in an AbortableHandler and
 * tracking the handler currently in progress. startTransaction builds the TransactionFlowControl
 * that the online-authorization step later reuses. One TransactionHelper is passed to the start,
 * detect-card and online-authorization handlers. One IntArray is passed to each
 * PaxTransactionContext built by startTransaction. App, DCC and account selections are stored as
 * nullable listeners: set from outside, then used once by the matching continue call and cleared.
 */
package io.mpos.accessories.pax.modules

import io.mpos.logger.logDebug
import io.mpos.accessories.pax.PaxPaymentAccessory
import io.mpos.accessories.pax.obfuscated.AbortableHandler
import io.mpos.accessories.pax.obfuscated.Abortable
import io.mpos.accessories.pax.obfuscated.ApplicationInformationListener
import io.mpos.accessories.pax.obfuscated.CardProcessingContinueWrapper
import io.mpos.accessories.pax.obfuscated.CardInterfaceSelector
import io.mpos.accessories.pax.obfuscated.DetectCardFlowControl
import io.mpos.accessories.pax.obfuscated.InteracAccountTypeListener
import io.mpos.accessories.pax.obfuscated.OnlineAuthorizedStep
import io.mpos.accessories.pax.obfuscated.PaxDetectCardHandler
import io.mpos.accessories.pax.obfuscated.PaxStartTransactionHandler
import io.mpos.accessories.pax.obfuscated.PaxTransactionContext
import io.mpos.accessories.pax.obfuscated.PinRequestHandler
import io.mpos.accessories.pax.obfuscated.RemoveCardFlowControl
import io.mpos.accessories.pax.obfuscated.TransactionFlowControl
import io.mpos.accessories.pax.obfuscated.TransactionHelper
import io.mpos.accessories.pax.obfuscated.VoidEventListener
import io.mpos.accessories.pax.obfuscated.PaxRemoveCardHandler
import io.mpos.accessories.pax.obfuscated.PaxRequestPinHandler
import io.mpos.accessories.payment.PaymentAccessory
import io.mpos.errors.ErrorType
import io.mpos.logger.Log
import io.mpos.paymentdetails.ApplicationInformation
import io.mpos.paymentdetails.InteracAccountType
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule
import io.mpos.shared.accessories.modules.listener.CardProcessingAbortTransactionListener
import io.mpos.shared.accessories.modules.listener.CardProcessingContinueTransactionListener
import io.mpos.shared.accessories.modules.listener.CardProcessingDetectCardListener
import io.mpos.shared.accessories.modules.listener.CardProcessingRemoveCardListener
import io.mpos.shared.accessories.modules.listener.CardProcessingRequestPINListener
import io.mpos.shared.accessories.modules.listener.CardProcessingStartTransactionListener
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.provider.ProcessingOptions
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.shared.workflows.evaluator.AidEvaluator
import io.mpos.transactions.TransactionState
import io.mpos.transactions.TransactionStatus
import java.util.EnumSet

internal class PaxCardProcessingModule(
        private val accessory: PaxPaymentAccessory)
    : AbstractCardProcessingModule(accessory) {
    private val logTag = "PaxCardProcessingModule"

    /**
     * A one-element array starting at 0, passed by reference into every PaxTransactionContext
     * created by startTransaction so they share one mutable int; requestPIN's context does not
     * receive it.
     */
    private val resultHolder: IntArray
    /**
     * The handler currently running, or null once its completion callback has fired;
     * abortCurrentHandler acts on this value.
     */
    private var handler: AbortableHandler?

    private var transactionFlow: TransactionFlowControl? = null
    private var appSelectedListener: ApplicationInformationListener? = null
    private var accountSelectedListener: InteracAccountTypeListener? = null
    private var dccSelectedListener: VoidEventListener? = null

    /**
     * Created once per module and shared by several handlers, so state recorded in one step can be
     * read by the next.
     */
    private val transactionState = TransactionHelper()

    init {
        handler = null
        resultHolder = IntArray(1)
        resultHolder[0] = 0
    }

    /**
     * The field is set before handle is called, so a callback that fires synchronously inside
     * handle still finds and clears it.
     */
    private fun runHandler(handler: AbortableHandler) {
        if (isDuplicateHandler(handler)) {
            return
        }
        this.handler = handler
        logDebug(logTag, "Executing ${handler::class.java.simpleName}")
        handler.handle(object : Abortable() {
            override fun execute() {
                // Reads the field when the callback runs instead of capturing the handler, so it
                // clears whatever handler is current at that moment.
                val kHandler = this@PaxCardProcessingModule.handler
                if (kHandler != null) {
                    logDebug(logTag, "Execution complete ${kHandler::class.java.simpleName}")
                    this@PaxCardProcessingModule.handler = null
                } else {
                    Log.w(logTag, "No handler in progress")
                }
            }
        })
    }

    // Card removal detection is not started a second time while one is already running
    private fun isDuplicateHandler(handler: AbortableHandler): Boolean {
        // Any other pairing returns false, and runHandler then replaces the field without aborting
        // the previous handler.
        return handler is PaxRemoveCardHandler && this.handler is PaxRemoveCardHandler
    }

    /**
     * Only signals abort; the field is cleared later by the handler's completion callback, not
     * here.
     */
    private fun abortCurrentHandler() {
        handler?.let {
            logDebug(logTag, "Aborting handler ${it::class.java.simpleName}")
            it.abort()
        }
    }

    override fun startTransaction(transaction: DefaultTransaction,
                         allowPinBypass: Boolean,
                         evaluator: AidEvaluator?,
                         behaviors: EnumSet<ProcessingOptions.Behavior>,
                         interfaces: EnumSet<ActiveInterface>,
                         listenerProvider: ((ActiveInterface) -> CardProcessingStartTransactionListener)) {
        // Card presentation starts here, so this is the only place resultHolder and the caller's
        // behaviors enter a transaction context.
        val context = PaxTransactionContext(accessory, transaction, allowPinBypass, behaviors, resultHolder)
        val selector = CardInterfaceSelector(interfaces, listenerProvider)
        // Stored because continueTransactionWithOnlineAuthorization needs the same flow; calling
        // that method before this one fails on the !! dereference.
        transactionFlow = TransactionFlowControl(context, selector, transactionState)
        runHandler(PaxStartTransactionHandler(transactionFlow!!, transactionState))
    }

    override fun detectCardOnInterface(
            interfaces: EnumSet<ActiveInterface>, traits: EnumSet<CardProcessingTrait>, listener: CardProcessingDetectCardListener) {
        logDebug(logTag, "CardProcessing!detectCardOnInterface:$interfaces")
        // The listener is registered with the base class before the handler starts, so it is in
        // place when detection results arrive.
        setCardDetectionListener(listener)
        val flowControl = DetectCardFlowControl(accessory, listener)
        runHandler(PaxDetectCardHandler(interfaces, flowControl, transactionState))
    }

    override fun continueTransactionWithOnlineAuthorization(transaction: DefaultTransaction, onlineDialogSuccessful: Boolean, listener: CardProcessingContinueTransactionListener) {
        logDebug(logTag, "CardProcessing!continueTransactionWithOnlineAuthorization($transaction,$onlineDialogSuccessful)")
        val wrapper = CardProcessingContinueWrapper(accessory, transaction, listener)
        // Requires transactionFlow from an earlier startTransaction; the wrapper carries the
        // listener that receives the continuation result.
        runHandler(OnlineAuthorizedStep(transactionFlow!!, onlineDialogSuccessful, wrapper, transactionState))
    }

    override fun requestPIN(transaction: DefaultTransaction, allowPinBypass: Boolean, listener: CardProcessingRequestPINListener) {
        // An aborted transaction gets an immediate cancel callback and no PIN handler is started.
        if (transaction.status != TransactionStatus.ABORTED) {
            // The AWAITING_PIN state is published before the PIN handler runs.
            transaction.propagateStateChange(TransactionState.AWAITING_PIN)
            logDebug(logTag, "CardProcessing!requestPIN($transaction,$allowPinBypass)")
            // Uses a context with no behaviors and without the shared resultHolder, unlike
            // startTransaction.
            val context = PaxTransactionContext(accessory, transaction, allowPinBypass, EnumSet.noneOf(ProcessingOptions.Behavior::class.java))
            val handler = PinRequestHandler(context, listener)
            runHandler(PaxRequestPinHandler(handler, allowPinBypass))
        } else {
            Log.w(logTag, "CardProcessing!requestPIN called while aborting!")
            listener.cancel(accessory, transaction)
        }
    }

    override fun detectCardRemoval(listener: CardProcessingRemoveCardListener, ignoreCancels: Boolean) {
        // ignoreCancels is only logged; it does not change how removal is detected.
        logDebug(logTag, "CardProcessing!detectCardRemoval($ignoreCancels)")
        val flowControl = RemoveCardFlowControl(accessory, listener)
        runHandler(PaxRemoveCardHandler(flowControl))
    }

    override fun continueTransactionWithAppSelection(transaction: DefaultTransaction, selectedApplication: ApplicationInformation, genericOperationSuccessFailureListener: GenericOperationSuccessFailureListener<PaymentAccessory, DefaultTransaction>) {
        logDebug(logTag, "CardProcessing!continueTransactionWithAppSelection($transaction,$selectedApplication)")
        // The listener is used at most once: it is cleared after delivery, and abortAppSelection
        // clears it too, so a later call takes the failure branch.
        if (appSelectedListener != null) {
            appSelectedListener!!.onApplicationInformation(selectedApplication)
            setAppSelectedListener(null)
            genericOperationSuccessFailureListener.onOperationSuccess(accessory, transaction)
        } else {
            Log.e(logTag, "No app selection listener, must have been aborted!")
            genericOperationSuccessFailureListener.onOperationFailure(accessory, DefaultMposError(ErrorType.TRANSACTION_ERROR, "Missing listener for app selection"))
        }
    }

    override fun continueTransactionWithDccSelection(transaction: DefaultTransaction, listener: CardProcessingContinueTransactionListener) {
        logDebug(logTag, "CardProcessing!continueTransactionWithDccSelection($transaction)")
        // When no DCC listener is set the elvis branch only logs, and success is still reported to
        // the caller below.
        dccSelectedListener?.onEvent()
                ?: Log.e(logTag, "No dcc selection listener!")
        setDccSelectedListener(null)
        listener.success(accessory, transaction)
    }

    /**
     * Not an override of the base module; with no listener set the call does nothing and no
     * callback reports it.
     */
    fun continueTransactionWithAccountSelection(transaction: DefaultTransaction, accountType: InteracAccountType) {
        logDebug(logTag, "CardProcessing!continueTransactionWithAccountSelection($transaction,$accountType)")
        accountSelectedListener?.let {
            it.onAccountType(accountType)
            setAccountSelectedListener(null)
        }
    }

    /**
     * Reports success right away; the running handler and stored listeners are left as they are,
     * and resetModules is where they are aborted.
     */
    override fun abortTransaction(transaction: DefaultTransaction, listener: CardProcessingAbortTransactionListener) {
        listener.success(accessory, transaction)
    }

    override fun setNewTransaction(transaction: DefaultTransaction) {
    }

    /**
     * Aborts the running handler and any pending app selection; the DCC and account listeners are
     * not cleared here.
     */
    fun resetModules() {
        abortCurrentHandler()
        abortAppSelection()
    }

    fun abortAppSelection() {
        // Telling the listener it was aborted lets the waiting flow stop before the reference is
        // dropped.
        appSelectedListener?.let {
            it.aborted()
            appSelectedListener = null
        }
    }

    /**
     * Passing null clears the listener, as the continue methods do after use.
     */
    fun setAppSelectedListener(appSelectedListener: ApplicationInformationListener?) {
        logDebug(logTag, "setAppSelectedListener($appSelectedListener)")
        this.appSelectedListener = appSelectedListener
    }

    fun setDccSelectedListener(dccSelectedListener: VoidEventListener?) {
        logDebug(logTag, "setDccSelectedListener($dccSelectedListener)")
        this.dccSelectedListener = dccSelectedListener
    }

    fun setAccountSelectedListener(accountSelectedListener: InteracAccountTypeListener?) {
        logDebug(logTag, "setAccountSelectedListener($accountSelectedListener)")
        this.accountSelectedListener = accountSelectedListener
    }
}
