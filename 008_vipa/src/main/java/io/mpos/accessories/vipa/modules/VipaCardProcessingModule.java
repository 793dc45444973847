package io.mpos.accessories.vipa.modules;

import bolts.Continuation;
import bolts.Task;

import io.mpos.accessories.vipa.VipaPaymentAccessory;
import io.mpos.accessories.vipa.b;
import io.mpos.accessories.vipa.c;
import io.mpos.accessories.vipa.obfuscated.A;
import io.mpos.accessories.vipa.obfuscated.H;
import io.mpos.accessories.vipa.obfuscated.K;
import io.mpos.accessories.vipa.obfuscated.M;
import io.mpos.accessories.vipa.obfuscated.O;
import io.mpos.accessories.vipa.obfuscated.Q;
import io.mpos.accessories.vipa.obfuscated.S;
import io.mpos.accessories.vipa.obfuscated.V;
import io.mpos.accessories.vipa.obfuscated.W;
import io.mpos.accessories.vipa.obfuscated.ac;
import io.mpos.accessories.vipa.obfuscated.ae;
import io.mpos.accessories.vipa.obfuscated.af;
import io.mpos.accessories.vipa.obfuscated.ai;
import io.mpos.accessories.vipa.obfuscated.ak;
import io.mpos.accessories.vipa.obfuscated.am;
import io.mpos.accessories.vipa.obfuscated.as;
import io.mpos.accessories.vipa.obfuscated.cT;
import io.mpos.accessories.vipa.obfuscated.p;
import io.mpos.accessories.vipa.obfuscated.q;
import io.mpos.accessories.vipa.obfuscated.r;
import io.mpos.accessories.vipa.obfuscated.s;
import io.mpos.accessories.vipa.obfuscated.u;
import io.mpos.accessories.vipa.obfuscated.v;
import io.mpos.accessories.vipa.util.e;
import io.mpos.accessories.vipa.util.g;
import io.mpos.accessories.vipa.util.i;
import io.mpos.accessories.vipa.util.j;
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

public class VipaCardProcessingModule extends AbstractCardProcessingModule {

    public enum ProcessingMode {
        EMV,
        NFC
    }

    protected AtomicBoolean isCardRemoved;
    private ProcessingMode processingMode;
    private WeakReference<O> emvHandlerRef = new WeakReference<>(null);
    private WeakReference<H> nfcHandlerRef = new WeakReference<>(null);
    /*package*/ b handlerChain;
    private c accessoryIo;
    private Date transactionDate;
    private TransactionType transactionType;

    public VipaCardProcessingModule(VipaPaymentAccessory accessory, b handlerChain, c accessoryIo) {
        super(accessory);
        this.handlerChain = handlerChain;
        this.accessoryIo = accessoryIo;
    }

    public void detectCardOnInterface(EnumSet<ActiveInterface> ifaces,
                                      EnumSet<CardProcessingTrait> traits,
                                      final CardProcessingDetectCardListener listener) {

        setCardDetectionListener(listener);

        u detectCardOperation = new u(
                accessoryIo, new Q(new i()), ifaces, traits,
                new ae() {
                    @Override
                    public void a(p op, CardType type, MagstripeInformation info) {
                        handlerChain.c(op);
                        listener.success(mAccessory, type, info);
                    }

                    @Override
                    public void a(p op, CancelReason reason) {
                        handlerChain.c(op);
                        listener.cancel(mAccessory, reason);
                    }

                    @Override
                    public void a(p op, MposError error) {
                        handlerChain.c(op);
                        listener.failure(mAccessory, error);
                    }
                });
        handlerChain.b(detectCardOperation);
    }

    public void detectCardRemoval(final CardProcessingRemoveCardListener listener, boolean ignoreCancelCallbacks) {
        isCardRemoved = new AtomicBoolean(false);
        final boolean ignoreCancels = ignoreCancelCallbacks;
        final v operation = new v(
                accessoryIo, (io.mpos.accessories.vipa.a) mAccessory,
                new ac() {
                    @Override
                    public void a(p op) {
                        if (!isCardRemoved.getAndSet(true)) {
                            handlerChain.c(op);
                            listener.success(mAccessory);
                        }
                    }

                    @Override
                    public void a(p op, CancelReason reason) {
                        if (!ignoreCancels) {
                            handlerChain.c(op);
                            listener.cancel(mAccessory, reason);
                        }
                    }

                    @Override
                    public void a(p op, MposError error) {
                        handlerChain.c(op);
                        listener.failure(mAccessory, error);
                    }
                });

        Task
                .delay(CARD_REMOVAL_TIMEOUT_MILLISECONDS)
                .continueWith(new Continuation<Void, Object>() {
                    @Override
                    public Object then(Task<Void> task) throws Exception {
                        if (!isCardRemoved.getAndSet(true)) {
                            handlerChain.c(operation);
                            listener.success(mAccessory);
                        }
                        return null;
                    }
                });


        handlerChain.b(operation);
    }

    public void startTransaction(
            @NotNull final DefaultTransaction transaction,
            boolean requestSignature,
            @NotNull final AidEvaluator aidEvaluator,
            @NotNull final EnumSet<ProcessingOptions.Behavior> processingBehavior,
            @NotNull final EnumSet<ActiveInterface> interfaces,
            @NotNull final Function1<? super ActiveInterface, ? extends CardProcessingStartTransactionListener> listenerFactory) {
        if (interfaces.contains(ActiveInterface.NFC)) {
            final EnumSet<ActiveInterface> interfacesWithoutNFC = interfaces.clone();
            interfacesWithoutNFC.remove(ActiveInterface.NFC);
            final CardProcessingStartTransactionListener listener = listenerFactory.invoke(ActiveInterface.NFC);
            processingMode = ProcessingMode.NFC;
            transactionDate = new Date();
            transactionType = transaction.getType();
            A startTransactionOperation = new A(accessoryIo, new af() {
                @Override
                public void a(p op) {
                    handlerChain.c(op);
                    startNfcHandler(transaction, processingBehavior, interfacesWithoutNFC, listener);
                }

                @Override
                public void a(p op, MposError error) {
                    handlerChain.c(op);
                    listener.failure(mAccessory, transaction, error);
                }
            });
            handlerChain.b(startTransactionOperation);
        } else {
            final CardProcessingStartTransactionListener listener = listenerFactory.invoke(ActiveInterface.ICC);
            processingMode = ProcessingMode.EMV;
            transactionDate = new Date();
            transactionType = transaction.getType();
            nfcHandlerRef = null;

            A startTransactionOperation = new A(accessoryIo, new af() {
                @Override
                public void a(p op) {
                    handlerChain.c(op);
                    startEmvHandler(transaction, aidEvaluator, processingBehavior, listener);
                }

                @Override
                public void a(p op, MposError error) {
                    handlerChain.c(op);
                    listener.failure(mAccessory, transaction, error);
                }
            });
            handlerChain.b(startTransactionOperation);
        }
    }

    private void startEmvHandler(DefaultTransaction transaction, AidEvaluator aidEvaluator, EnumSet<ProcessingOptions.Behavior> processingBehavior, CardProcessingStartTransactionListener listener) {
        g cvmPolicy = new g();
        PaymentDetailsCustomerVerificationDetailed fallbackVerificationMethod;

        if (processingBehavior.contains(ProcessingOptions.Behavior.FALLBACK_CVM_NONE)) {
            fallbackVerificationMethod = PaymentDetailsCustomerVerificationDetailed.NONE;
        } else {
            fallbackVerificationMethod = PaymentDetailsCustomerVerificationDetailed.SIGNATURE;
        }

        cvmPolicy.a(fallbackVerificationMethod);
        S transactionConfigurator = new S(cvmPolicy, new cT(mAccessory.getAccessoryDetails().getSerialNumber(), transactionDate));
        e stateDispatcher = new e();
        io.mpos.accessories.vipa.obfuscated.T startTransactionRequest = new io.mpos.accessories.vipa.obfuscated.T();

        ak callback =
                new ak(this,
                        listener,
                        (VipaPaymentAccessory) mAccessory,
                        this.handlerChain,
                        new W((VipaPaymentAccessory) mAccessory, BusProvider.getInstance()));

        O emvHandler = new O(stateDispatcher,
                transactionConfigurator,
                startTransactionRequest,
                transactionDate,
                transaction,
                accessoryIo,
                aidEvaluator,
                processingBehavior,
                callback);


        handlerChain.b(emvHandler);
        emvHandlerRef = new WeakReference<>(emvHandler);
    }

    @SuppressWarnings({"unused", "UnnecessaryLocalVariable"})
    private void ensureEncryptionSetUp(final DefaultTransaction transaction,
                                       final EnumSet<ProcessingOptions.Behavior> processingBehavior,
                                       final EnumSet<ActiveInterface> interfaces,
                                       final CardProcessingStartTransactionListener listener) {
        io.mpos.accessories.vipa.obfuscated.E setUpEncryptionOperation = new io.mpos.accessories.vipa.obfuscated.E(accessoryIo, new am() {
            @Override
            public void a(p op) {
                handlerChain.c(op);
                startNfcHandler(transaction, processingBehavior, interfaces, listener);
            }

            @Override
            public void b(p op) {
                handlerChain.c(op);
                listener.failure(mAccessory, transaction, new DefaultMposError(ErrorType.ACCESSORY_ERROR, "The accessory indicated that it has not encryption set up"));
            }

            @Override
            public void a(p op, MposError error) {
                handlerChain.c(op);
                listener.failure(mAccessory, transaction, error);
            }
        });
        handlerChain.b(setUpEncryptionOperation);
    }

    private void startNfcHandler(DefaultTransaction transaction,
                                 EnumSet<ProcessingOptions.Behavior> processingBehavior,
                                 EnumSet<ActiveInterface> interfaces,
                                 CardProcessingStartTransactionListener listener) {
        g cvmPolicy = new g();
        PaymentDetailsCustomerVerificationDetailed fallbackVerificationMethod;

        if (processingBehavior.contains(ProcessingOptions.Behavior.FALLBACK_CVM_NONE)) {
            fallbackVerificationMethod = PaymentDetailsCustomerVerificationDetailed.NONE;
        } else {
            fallbackVerificationMethod = PaymentDetailsCustomerVerificationDetailed.SIGNATURE;
        }

        cvmPolicy.a(fallbackVerificationMethod);
        S transactionConfigurator = new S(cvmPolicy, new cT(mAccessory.getAccessoryDetails().getSerialNumber(), transactionDate));
        e stateDispatcher = new e();
        Q nfcMode = new Q(new i());
        io.mpos.accessories.vipa.obfuscated.T startTransactionRequest = new io.mpos.accessories.vipa.obfuscated.T();

        ak callback =
                new ak(this,
                        listener,
                        (VipaPaymentAccessory) mAccessory,
                        this.handlerChain,
                        new W((VipaPaymentAccessory) mAccessory, BusProvider.getInstance()));

        H nfcHandler = new H(stateDispatcher,
                nfcMode,
                transactionConfigurator, startTransactionRequest,
                transactionDate,
                transaction,
                interfaces,
                accessoryIo,
                processingBehavior,
                callback);

        handlerChain.b(nfcHandler);
        nfcHandlerRef = new WeakReference<>(nfcHandler);
    }

    public void continueTransactionWithOnlineAuthorization(final DefaultTransaction transaction,
                                                           final boolean onlineResult,
                                                           final CardProcessingContinueTransactionListener listener) {
        String tag = "continueTransactionWithOnlineAuthorization()";
        String subTag = ", type=" + processingMode;
        String msg = tag + subTag;
        if (processingMode == ProcessingMode.EMV) {
            switch (transactionType) {
                case REFUND:
                    O emvHandler = emvHandlerRef.get();
                    emvHandler.a(transaction, onlineResult);
                    break;
                case CHARGE:
                case CREDIT:
                case PREAUTHORIZE:
                case VERIFICATION:
                case UNKNOWN:
                    s op = new s(new V(), transaction, accessoryIo, onlineResult);
                    op.b();
                    break;
            }
        } else {
            switch (transactionType) {
                case REFUND:
                    H nfcHandler = nfcHandlerRef.get();
                    nfcHandler.a(transaction, onlineResult);
                    break;
                case CHARGE:
                case CREDIT:
                case PREAUTHORIZE:
                case VERIFICATION:
                case UNKNOWN:
                    q op = new q(new V(), transaction, accessoryIo, onlineResult);
                    op.b();
                    break;
            }
        }
        listener.success(mAccessory, transaction);
    }

    public void continueTransactionWithDccSelection(final DefaultTransaction transaction,
                                                    final CardProcessingContinueTransactionListener listener) {
        r op = new r(transaction, accessoryIo);
        op.b();
        listener.success(mAccessory, transaction);
    }

    public void abortTransaction(final DefaultTransaction transaction,
                                 final CardProcessingAbortTransactionListener listener) {
        final M abortTransactionOperation = new M(new as(), accessoryIo,
                new af() {
                    @Override
                    public void a(p op) {
                        handlerChain.c(op);
                        p handlerOperation;
                        if (processingMode == ProcessingMode.EMV) {
                            handlerOperation = emvHandlerRef.get();
                        } else {
                            handlerOperation = nfcHandlerRef.get();
                        }
                        if (handlerOperation != null) {
                            handlerChain.c(handlerOperation);
                        }
                        listener.success(mAccessory, transaction);
                    }

                    @Override
                    public void a(p op, MposError error) {
                        handlerChain.c(op);
                        listener.failure(mAccessory, transaction, error);
                    }
                });
        handlerChain.b(abortTransactionOperation);
    }

    public void setNewTransaction(DefaultTransaction transaction) {
        if (nfcHandlerRef == null) {
            return;
        }
        H nfcHandler = nfcHandlerRef.get();
        if (nfcHandler != null) {
            nfcHandler.a(transaction);
        } else {
            Log.e("VipaCardProcessingModule", "cannot set new transaction, no handler found");
        }
    }

    @Override
    public void requestPIN(final DefaultTransaction transaction,
                           boolean requirePinBypass,
                           final CardProcessingRequestPINListener listener) {
        K requestPinOperation = new K(transaction, requirePinBypass, new e(),
                accessoryIo, new j(), new ai() {

            @Override
            public void a(p op, byte[] pinblock, byte[] ksn) {
                handlerChain.c(op);
                listener.success(mAccessory, transaction, pinblock, ksn, null, null);
            }

            @Override
            public void b(p op) {
                handlerChain.c(op);
                listener.cancel(mAccessory, transaction);
            }

            @Override
            public void a(p op) {
                handlerChain.c(op);
                //Bypassed
                listener.bypass(mAccessory, transaction);
            }

            @Override
            public void c(p op) {
                handlerChain.c(op);
                //Timeout
                listener.timeout(mAccessory, transaction);
            }

            @Override
            public void a(p op, MposError error) {
                handlerChain.c(op);
                listener.failure(mAccessory, transaction, error);
            }

            @Override
            public void d(p op) {
                handlerChain.c(op);
                listener.cardRemoved(mAccessory, transaction);
            }
        });
        handlerChain.b(requestPinOperation);
    }
}
