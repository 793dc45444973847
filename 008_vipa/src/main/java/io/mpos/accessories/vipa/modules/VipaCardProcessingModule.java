/*
 * Runs card-payment steps on a terminal accessory by creating one-shot command handlers, adding
 * them to a shared handler chain, and passing each handler's outcome on to the caller's listener.
 * Most callbacks remove their handler from the chain before they notify the caller. Card detection
 * and card-removal detection each run as their own handler. startTransaction first disables card
 * detection and then starts a contactless (NFC) or contact (EMV) transaction handler, keeping a
 * weak reference to it. Later calls for the online result, DCC, abort and setNewTransaction read
 * processingMode, transactionType and those references, so startTransaction must run before them.
 */
package io.mpos.accessories.vipa.modules;

import bolts.Continuation;
import bolts.Task;

import io.mpos.accessories.vipa.VipaPaymentAccessory;
import io.mpos.accessories.vipa.CardPresenceState;
import io.mpos.accessories.vipa.VipaAccessoryHandlerChain;
import io.mpos.accessories.vipa.VipaAccessoryIo;
import io.mpos.accessories.vipa.obfuscated.CancelableCardListener;
import io.mpos.accessories.vipa.obfuscated.CardInfoParser;
import io.mpos.accessories.vipa.obfuscated.CardReadListener;
import io.mpos.accessories.vipa.obfuscated.EmptyHolder;
import io.mpos.accessories.vipa.obfuscated.IccTransactionUpdater;
import io.mpos.accessories.vipa.obfuscated.IssuerAuthDataParser;
import io.mpos.accessories.vipa.obfuscated.OperationListener;
import io.mpos.accessories.vipa.obfuscated.ResetCommand;
import io.mpos.accessories.vipa.obfuscated.SessionListener;
import io.mpos.accessories.vipa.obfuscated.TransactionFlowHandler;
import io.mpos.accessories.vipa.obfuscated.VipaCommandModule;
import io.mpos.accessories.vipa.obfuscated.VipaDccOutcomeHandler;
import io.mpos.accessories.vipa.obfuscated.VipaDetectCardHandler;
import io.mpos.accessories.vipa.obfuscated.VipaDisableCardDetectionHandler;
import io.mpos.accessories.vipa.obfuscated.VipaDisplayUpdater;
import io.mpos.accessories.vipa.obfuscated.VipaEmvTransactionHandler;
import io.mpos.accessories.vipa.obfuscated.VipaIccCardDetectionHandler;
import io.mpos.accessories.vipa.obfuscated.VipaNfcTransactionHandler;
import io.mpos.accessories.vipa.obfuscated.VipaOnlineArpcHandler;
import io.mpos.accessories.vipa.obfuscated.VipaOnlineResultHandler;
import io.mpos.accessories.vipa.obfuscated.VipaPaymentHandler;
import io.mpos.accessories.vipa.obfuscated.VipaSelectHandler;
import io.mpos.accessories.vipa.obfuscated.VipaSingleCommandHandler;
import io.mpos.accessories.vipa.obfuscated.VipaStatusWordHandler;
import io.mpos.accessories.vipa.obfuscated.VipaTlvEnricher;
import io.mpos.accessories.vipa.obfuscated.HandlerListener;
import io.mpos.accessories.vipa.util.DefaultCurrencyWrapperFactory;
import io.mpos.accessories.vipa.util.DefaultIccDetailsPopulator;
import io.mpos.accessories.vipa.util.DefaultMagstripeInformationFactory;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.accessories.modules.listener.CardProcessingAbortTransactionListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingContinueTransactionListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingDetectCardListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingRemoveCardListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingRequestPINListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingStartTransactionListener;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.events.BusProvider;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed;
import io.mpos.shared.provider.ProcessingOptions;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.workflows.evaluator.AidEvaluator;
import io.mpos.transactions.TransactionType;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

/**
 * Card-processing module that turns each abstract card operation into one or more handlers queued
 * on handlerChain and talking to the accessory through accessoryIo.
 */
public class VipaCardProcessingModule extends AbstractCardProcessingModule {

    /**
     * Set by startTransaction: NFC when the requested interfaces contain NFC, otherwise EMV. Later
     * steps branch on it to pick the handler and the follow-up command.
     */
    public enum ProcessingMode {
        EMV,
        NFC
    }

    /**
     * Replaced by a fresh flag on every detectCardRemoval call. That call's callbacks and its
     * timeout share the same object, so only the first of them reports.
     */
    protected AtomicBoolean isCardRemoved;
    private ProcessingMode processingMode;
    /**
     * Both references start with a null referent, so get() returns null before any transaction.
     * Being weak, they do not keep a handler alive, and get() can return null once nothing else
     * holds the handler strongly.
     */
    private WeakReference<VipaEmvTransactionHandler> emvHandlerRef = new WeakReference<>(null);
    /**
     * Unlike emvHandlerRef, this field itself is set to null when an EMV transaction starts.
     * Readers that can run in EMV mode therefore check it for null before calling get().
     */
    private WeakReference<VipaNfcTransactionHandler> nfcHandlerRef = new WeakReference<>(null);
    /*package*/ VipaAccessoryHandlerChain handlerChain;
    private VipaAccessoryIo accessoryIo;
    /**
     * Captured once in startTransaction and given to both the TLV enricher and the transaction
     * handler, so both use the same timestamp.
     */
    private Date transactionDate;
    /**
     * Copied from the transaction in startTransaction. It decides whether an online result goes
     * back to the running handler (refund) or to a new result handler.
     */
    private TransactionType transactionType;

    public VipaCardProcessingModule(VipaPaymentAccessory accessory, VipaAccessoryHandlerChain handlerChain, VipaAccessoryIo accessoryIo) {
        super(accessory);
        this.handlerChain = handlerChain;
        this.accessoryIo = accessoryIo;
    }

    /**
     * Queues a detect handler that parses what it reads into MagstripeInformation. Exactly one of
     * the three callbacks ends the operation: it removes the handler and then reports success with
     * the card type, cancellation with the reason, or failure with the error.
     */
    public void detectCardOnInterface(EnumSet<ActiveInterface> ifaces,
                                      EnumSet<CardProcessingTrait> traits,
                                      final CardProcessingDetectCardListener listener) {

        setCardDetectionListener(listener);

        VipaDetectCardHandler detectCardOperation = new VipaDetectCardHandler(
                accessoryIo, new CardInfoParser(new DefaultMagstripeInformationFactory()), ifaces, traits,
                new CardReadListener() {
                    @Override
                    public void onCardRead(VipaDetectCardHandler op, CardType type, MagstripeInformation info) {
                        // The handler is taken off the chain before the listener runs, so a
                        // follow-up operation started from the listener does not find this one
                        // still queued.
                        handlerChain.removeHandler(op);
                        listener.success(mAccessory, type, info);
                    }

                    @Override
                    public void onCancelled(VipaDetectCardHandler op, CancelReason reason) {
                        handlerChain.removeHandler(op);
                        listener.cancel(mAccessory, reason);
                    }

                    @Override
                    public void onFailure(VipaDetectCardHandler op, MposError error) {
                        handlerChain.removeHandler(op);
                        listener.failure(mAccessory, error);
                    }
                });
        handlerChain.addOneShotHandler(detectCardOperation);
    }

    /**
     * Three handler callbacks and a timer race to report. The shared cardRemoved flag lets only
     * the first one through. If the timer wins, that also counts as a successful removal. When
     * ignoreCancelCallbacks is true, cancellations are dropped without touching the flag or the
     * chain, and the operation waits for success, failure or the timeout.
     */
    public void detectCardRemoval(final CardProcessingRemoveCardListener listener, boolean ignoreCancelCallbacks) {
        final AtomicBoolean cardRemoved = new AtomicBoolean(false);
        // Published so code outside these callbacks can see whether this removal check has already
        // finished.
        isCardRemoved = cardRemoved;
        final boolean ignoreCancels = ignoreCancelCallbacks;
        final VipaIccCardDetectionHandler operation = new VipaIccCardDetectionHandler(
                accessoryIo, (CardPresenceState) mAccessory,
                new CancelableCardListener() {
                    @Override
                    public void onSuccess(VipaCommandModule op) {
                        // getAndSet returns the previous value, so only a caller that still sees
                        // false reports. Later callers see true and do nothing.
                        if (!cardRemoved.getAndSet(true)) {
                            handlerChain.removeHandler(op);
                            listener.success(mAccessory);
                        }
                    }

                    @Override
                    public void onCancelled(VipaIccCardDetectionHandler op, CancelReason reason) {
                        // ignoreCancels is tested first. When cancels are ignored, the flag is
                        // therefore never consumed, and a later success, failure or the timeout
                        // can still report.
                        if (!ignoreCancels && !cardRemoved.getAndSet(true)) {
                            handlerChain.removeHandler(op);
                            listener.cancel(mAccessory, reason);
                        }
                    }

                    @Override
                    public void onFailure(VipaCommandModule op, MposError error) {
                        if (!cardRemoved.getAndSet(true)) {
                            handlerChain.removeHandler(op);
                            listener.failure(mAccessory, error);
                        }
                    }
                });

        // Timeout fallback: after CARD_REMOVAL_TIMEOUT_MILLISECONDS, if nothing has reported yet,
        // the handler is removed and success is reported. For example, if the card is lifted
        // first, onSuccess sets the flag and this continuation later finds it true and returns.
        Task
                .delay(CARD_REMOVAL_TIMEOUT_MILLISECONDS)
                .continueWith(new Continuation<Void, Object>() {
                    @Override
                    public Object then(Task<Void> task) throws Exception {
                        if (!cardRemoved.getAndSet(true)) {
                            handlerChain.removeHandler(operation);
                            listener.success(mAccessory);
                        }
                        return null;
                    }
                });


        // The timer is started before the handler is queued, so the timeout counts from this call
        // and not from when the handler begins.
        handlerChain.addOneShotHandler(operation);
    }

    /**
     * Asks listenerFactory for a listener for the chosen interface (NFC or ICC), records mode,
     * date and type, then queues a handler that disables card detection. Only after it succeeds is
     * the matching transaction handler started. A failure goes straight to the listener with the
     * transaction. Example: {ICC, NFC} takes the NFC branch.
     */
    public void startTransaction(
            @NotNull final DefaultTransaction transaction,
            boolean requestSignature,
            @NotNull final AidEvaluator aidEvaluator,
            @NotNull final EnumSet<ProcessingOptions.Behavior> processingBehavior,
            @NotNull final EnumSet<ActiveInterface> interfaces,
            @NotNull final Function1<? super ActiveInterface, ? extends CardProcessingStartTransactionListener> listenerFactory) {
        if (interfaces.contains(ActiveInterface.NFC)) {
            // The caller's set is cloned before NFC is removed, so the caller's set is left
            // unchanged. The contactless handler gets only the remaining interfaces, e.g. {ICC,
            // NFC} becomes {ICC}.
            final EnumSet<ActiveInterface> interfacesWithoutNFC = interfaces.clone();
            interfacesWithoutNFC.remove(ActiveInterface.NFC);
            final CardProcessingStartTransactionListener listener = listenerFactory.invoke(ActiveInterface.NFC);
            processingMode = ProcessingMode.NFC;
            transactionDate = new Date();
            transactionType = transaction.getType();
            VipaDisableCardDetectionHandler startTransactionOperation = new VipaDisableCardDetectionHandler(accessoryIo, new OperationListener() {
                @Override
                public void onSuccess(VipaCommandModule op) {
                    handlerChain.removeHandler(op);
                    startNfcHandler(transaction, processingBehavior, interfacesWithoutNFC, listener);
                }

                @Override
                public void onFailure(VipaCommandModule op, MposError error) {
                    handlerChain.removeHandler(op);
                    listener.failure(mAccessory, transaction, error);
                }
            });
            handlerChain.addOneShotHandler(startTransactionOperation);
        } else {
            final CardProcessingStartTransactionListener listener = listenerFactory.invoke(ActiveInterface.ICC);
            processingMode = ProcessingMode.EMV;
            transactionDate = new Date();
            transactionType = transaction.getType();
            // Nulled so that abortTransaction and setNewTransaction find no contactless handler in
            // EMV mode.
            nfcHandlerRef = null;

            VipaDisableCardDetectionHandler startTransactionOperation = new VipaDisableCardDetectionHandler(accessoryIo, new OperationListener() {
                @Override
                public void onSuccess(VipaCommandModule op) {
                    handlerChain.removeHandler(op);
                    startEmvHandler(transaction, aidEvaluator, processingBehavior, listener);
                }

                @Override
                public void onFailure(VipaCommandModule op, MposError error) {
                    handlerChain.removeHandler(op);
                    listener.failure(mAccessory, transaction, error);
                }
            });
            handlerChain.addOneShotHandler(startTransactionOperation);
        }
    }

    /**
     * Builds the EMV handler's collaborators and queues the handler. These are a CVM policy with a
     * fallback verification, an ICC transaction updater whose TLV enricher gets the accessory
     * serial number and transactionDate, a currency factory, a status-word handler, and a
     * TransactionFlowHandler that forwards progress to the listener and display updates through
     * the event bus.
     */
    private void startEmvHandler(DefaultTransaction transaction, AidEvaluator aidEvaluator, EnumSet<ProcessingOptions.Behavior> processingBehavior, CardProcessingStartTransactionListener listener) {
        DefaultIccDetailsPopulator cvmPolicy = new DefaultIccDetailsPopulator();
        PaymentDetailsCustomerVerificationDetailed fallbackVerificationMethod;

        // Fallback verification is NONE only when FALLBACK_CVM_NONE is present. Any other set,
        // including an empty one, gives SIGNATURE.
        if (processingBehavior.contains(ProcessingOptions.Behavior.FALLBACK_CVM_NONE)) {
            fallbackVerificationMethod = PaymentDetailsCustomerVerificationDetailed.NONE;
        } else {
            fallbackVerificationMethod = PaymentDetailsCustomerVerificationDetailed.SIGNATURE;
        }

        cvmPolicy.setDefaultCustomerVerification(fallbackVerificationMethod);
        // transactionDate is already set, because startTransaction assigns it before queueing the
        // handler whose success leads here.
        IccTransactionUpdater transactionConfigurator = new IccTransactionUpdater(cvmPolicy, new VipaTlvEnricher(mAccessory.getAccessoryDetails().getSerialNumber(), transactionDate));
        DefaultCurrencyWrapperFactory stateDispatcher = new DefaultCurrencyWrapperFactory();
        VipaStatusWordHandler startTransactionRequest = new VipaStatusWordHandler();

        TransactionFlowHandler callback =
                new TransactionFlowHandler(this,
                        listener,
                        (VipaPaymentAccessory) mAccessory,
                        this.handlerChain,
                        new VipaDisplayUpdater((VipaPaymentAccessory) mAccessory, BusProvider.getInstance()));

        VipaEmvTransactionHandler emvHandler = new VipaEmvTransactionHandler(stateDispatcher,
                transactionConfigurator,
                startTransactionRequest,
                transactionDate,
                transaction,
                accessoryIo,
                aidEvaluator,
                processingBehavior,
                callback);


        handlerChain.addOneShotHandler(emvHandler);
        // The reference is stored after queueing. The handler stays reachable through the chain
        // while it runs, and this field only lets later calls find it.
        emvHandlerRef = new WeakReference<>(emvHandler);
    }

    /**
     * Queues a select handler. Its success moves on to startNfcHandler with the given interfaces,
     * onCompleted becomes an ACCESSORY_ERROR failure, and onFailure passes the handler's own error
     * to the listener.
     */
    @SuppressWarnings({"unused", "UnnecessaryLocalVariable"})
    private void ensureEncryptionSetUp(final DefaultTransaction transaction,
                                       final EnumSet<ProcessingOptions.Behavior> processingBehavior,
                                       final EnumSet<ActiveInterface> interfaces,
                                       final CardProcessingStartTransactionListener listener) {
        VipaSelectHandler setUpEncryptionOperation = new VipaSelectHandler(accessoryIo, new HandlerListener() {
            @Override
            public void onSuccess(VipaSelectHandler op) {
                handlerChain.removeHandler(op);
                startNfcHandler(transaction, processingBehavior, interfaces, listener);
            }

            @Override
            public void onCompleted(VipaSelectHandler op) {
                handlerChain.removeHandler(op);
                listener.failure(mAccessory, transaction, new DefaultMposError(ErrorType.ACCESSORY_ERROR, "The accessory indicated that it has not encryption set up"));
            }

            @Override
            public void onFailure(VipaSelectHandler op, MposError error) {
                handlerChain.removeHandler(op);
                listener.failure(mAccessory, transaction, error);
            }
        });
        handlerChain.addOneShotHandler(setUpEncryptionOperation);
    }

    /**
     * Mirrors startEmvHandler but builds a contactless handler. It also adds a CardInfoParser for
     * card data read on the contactless path and passes the remaining interfaces; it has no AID
     * evaluator. The weak reference is kept so setNewTransaction, abort and refund results can
     * reach the running handler.
     */
    private void startNfcHandler(DefaultTransaction transaction,
                                 EnumSet<ProcessingOptions.Behavior> processingBehavior,
                                 EnumSet<ActiveInterface> interfaces,
                                 CardProcessingStartTransactionListener listener) {
        DefaultIccDetailsPopulator cvmPolicy = new DefaultIccDetailsPopulator();
        PaymentDetailsCustomerVerificationDetailed fallbackVerificationMethod;

        // Same fallback rule as the EMV path: NONE only with FALLBACK_CVM_NONE, otherwise
        // SIGNATURE.
        if (processingBehavior.contains(ProcessingOptions.Behavior.FALLBACK_CVM_NONE)) {
            fallbackVerificationMethod = PaymentDetailsCustomerVerificationDetailed.NONE;
        } else {
            fallbackVerificationMethod = PaymentDetailsCustomerVerificationDetailed.SIGNATURE;
        }

        cvmPolicy.setDefaultCustomerVerification(fallbackVerificationMethod);
        IccTransactionUpdater transactionConfigurator = new IccTransactionUpdater(cvmPolicy, new VipaTlvEnricher(mAccessory.getAccessoryDetails().getSerialNumber(), transactionDate));
        DefaultCurrencyWrapperFactory stateDispatcher = new DefaultCurrencyWrapperFactory();
        CardInfoParser nfcMode = new CardInfoParser(new DefaultMagstripeInformationFactory());
        VipaStatusWordHandler startTransactionRequest = new VipaStatusWordHandler();

        TransactionFlowHandler callback =
                new TransactionFlowHandler(this,
                        listener,
                        (VipaPaymentAccessory) mAccessory,
                        this.handlerChain,
                        new VipaDisplayUpdater((VipaPaymentAccessory) mAccessory, BusProvider.getInstance()));

        VipaNfcTransactionHandler nfcHandler = new VipaNfcTransactionHandler(stateDispatcher,
                nfcMode,
                transactionConfigurator, startTransactionRequest,
                transactionDate,
                transaction,
                interfaces,
                accessoryIo,
                processingBehavior,
                callback);

        handlerChain.addOneShotHandler(nfcHandler);
        nfcHandlerRef = new WeakReference<>(nfcHandler);
    }

    /**
     * Sends the host's online result to the accessory. Refunds go back to the still-running
     * transaction handler. Every other type starts a standalone handler that uses
     * IssuerAuthDataParser: the online-result handler for EMV and the ARPC handler for NFC. The
     * transaction type comes from startTransaction, which must have run first.
     */
    public void continueTransactionWithOnlineAuthorization(final DefaultTransaction transaction,
                                                           final boolean onlineResult,
                                                           final CardProcessingContinueTransactionListener listener) {
        String tag = "continueTransactionWithOnlineAuthorization()";
        String subTag = ", type=" + processingMode;
        String msg = tag + subTag;
        if (processingMode == ProcessingMode.EMV) {
            switch (transactionType) {
                case REFUND:
                    VipaEmvTransactionHandler emvHandler = emvHandlerRef.get();
                    // For an EMV refund, the result is handed to the handler kept in
                    // emvHandlerRef, which continues the refund itself.
                    emvHandler.continueRefund(transaction, onlineResult);
                    break;
                case CHARGE:
                case CREDIT:
                case PREAUTHORIZE:
                case VERIFICATION:
                case UNKNOWN:
                    // Runs through start() rather than the handler chain, so no chain callback
                    // removes it.
                    VipaOnlineResultHandler op = new VipaOnlineResultHandler(new IssuerAuthDataParser(), transaction, accessoryIo, onlineResult);
                    op.start();
                    break;
            }
        } else {
            switch (transactionType) {
                case REFUND:
                    VipaNfcTransactionHandler nfcHandler = nfcHandlerRef.get();
                    // For a contactless refund, the gateway result goes to the running NFC handler
                    // rather than to a new handler.
                    nfcHandler.handleGatewayResult(transaction, onlineResult);
                    break;
                case CHARGE:
                case CREDIT:
                case PREAUTHORIZE:
                case VERIFICATION:
                case UNKNOWN:
                    // The contactless counterpart of the EMV online-result handler, also started
                    // directly with start().
                    VipaOnlineArpcHandler op = new VipaOnlineArpcHandler(new IssuerAuthDataParser(), transaction, accessoryIo, onlineResult);
                    op.start();
                    break;
            }
        }
        // Success is reported right after the work is dispatched. It does not wait for the started
        // handler or refund continuation to finish.
        listener.success(mAccessory, transaction);
    }

    /**
     * Starts a handler that sends the DCC outcome recorded on the transaction, then reports
     * success at once without waiting for it.
     */
    public void continueTransactionWithDccSelection(final DefaultTransaction transaction,
                                                    final CardProcessingContinueTransactionListener listener) {
        VipaDccOutcomeHandler op = new VipaDccOutcomeHandler(transaction, accessoryIo);
        op.start();
        listener.success(mAccessory, transaction);
    }

    /**
     * Queues a reset command. Only when the reset succeeds is the running transaction handler for
     * the current mode taken off the chain, and then success is reported. If the reset fails, the
     * transaction handler stays queued and the error goes to the listener.
     */
    public void abortTransaction(final DefaultTransaction transaction,
                                 final CardProcessingAbortTransactionListener listener) {
        final VipaSingleCommandHandler abortTransactionOperation = new VipaSingleCommandHandler(new ResetCommand(), accessoryIo,
                new OperationListener() {
                    @Override
                    public void onSuccess(VipaCommandModule op) {
                        handlerChain.removeHandler(op);
                        VipaCommandModule handlerOperation;
                        if (processingMode == ProcessingMode.EMV) {
                            handlerOperation = emvHandlerRef.get();
                        } else {
                            // The null check is needed because an EMV start sets nfcHandlerRef
                            // itself to null. A cleared referent also gives null, and then nothing
                            // is removed.
                            handlerOperation = nfcHandlerRef != null ? nfcHandlerRef.get() : null;
                        }
                        if (handlerOperation != null) {
                            handlerChain.removeHandler(handlerOperation);
                        }
                        listener.success(mAccessory, transaction);
                    }

                    @Override
                    public void onFailure(VipaCommandModule op, MposError error) {
                        handlerChain.removeHandler(op);
                        listener.failure(mAccessory, transaction, error);
                    }
                });
        handlerChain.addOneShotHandler(abortTransactionOperation);
    }

    /**
     * Replaces the transaction on the running contactless handler. It silently does nothing after
     * an EMV start (reference null) and logs an error when the handler is no longer reachable.
     */
    public void setNewTransaction(DefaultTransaction transaction) {
        if (nfcHandlerRef == null) {
            return;
        }
        VipaNfcTransactionHandler nfcHandler = nfcHandlerRef.get();
        if (nfcHandler != null) {
            nfcHandler.setTransaction(transaction);
        } else {
            Log.e("VipaCardProcessingModule", "cannot set new transaction, no handler found");
        }
    }

    /**
     * Queues a PIN-entry handler and maps each of its six callbacks to one listener outcome,
     * removing the handler first each time. A response gives success with the PIN block and KSN,
     * onCompleted gives cancel, onCommand gives card removed, and onFailure passes the error on.
     */
    @Override
    public void requestPIN(final DefaultTransaction transaction,
                           boolean requirePinBypass,
                           final CardProcessingRequestPINListener listener) {
        VipaPaymentHandler requestPinOperation = new VipaPaymentHandler(transaction, requirePinBypass, new DefaultCurrencyWrapperFactory(),
                accessoryIo, new EmptyHolder(), new SessionListener() {

            @Override
            public void onResponse(VipaPaymentHandler op, byte[] pinblock, byte[] ksn) {
                handlerChain.removeHandler(op);
                // The PIN block and KSN are passed through as received. The last two success
                // arguments are always null here.
                listener.success(mAccessory, transaction, pinblock, ksn, null, null);
            }

            @Override
            public void onCompleted(VipaCommandModule op) {
                handlerChain.removeHandler(op);
                listener.cancel(mAccessory, transaction);
            }

            @Override
            public void onStarted(VipaCommandModule op) {
                handlerChain.removeHandler(op);
                //Bypassed
                listener.bypass(mAccessory, transaction);
            }

            @Override
            public void onEnded(VipaCommandModule op) {
                handlerChain.removeHandler(op);
                //Timeout
                listener.timeout(mAccessory, transaction);
            }

            @Override
            public void onFailure(VipaCommandModule op, MposError error) {
                handlerChain.removeHandler(op);
                listener.failure(mAccessory, transaction, error);
            }

            @Override
            public void onCommand(VipaPaymentHandler op) {
                handlerChain.removeHandler(op);
                listener.cardRemoved(mAccessory, transaction);
            }
        });
        // Only one callback fires per operation, so the handler is removed exactly once whichever
        // outcome occurs.
        handlerChain.addOneShotHandler(requestPinOperation);
    }
}
