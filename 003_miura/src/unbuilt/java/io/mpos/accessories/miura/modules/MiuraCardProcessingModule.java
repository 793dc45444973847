/*
 * Runs each card-processing step on the payment accessory (card detection, transaction start,
 * online authorization, abort, card-removal wait and PIN entry) by wrapping it in a chain handler
 * registered with addAndSetupChainHandler. Each handler's callback removes that handler from the
 * accessory and then passes the single outcome to the caller's listener. The module keeps the NFC
 * transaction handler so a later setNewTransaction can swap its transaction, which means
 * setNewTransaction must follow a startTransaction whose interfaces include NFC. Card-removal
 * waits race the handler against a Task.delay timer, and an AtomicBoolean decides which side
 * reports.
 */
package io.mpos.accessories.miura.modules;

import bolts.Task;

import io.mpos.accessories.events.AccessoryCardEvent;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.PinResult;
import io.mpos.accessories.miura.obfuscated.CardRemovalHandler;
import io.mpos.accessories.miura.obfuscated.ChainCompletionCallback;
import io.mpos.accessories.miura.obfuscated.ChainHandler;
import io.mpos.accessories.miura.obfuscated.AbortTransactionHandler;
import io.mpos.accessories.miura.obfuscated.DetectCardCallback;
import io.mpos.accessories.miura.obfuscated.DetectCardHandler;
import io.mpos.accessories.miura.obfuscated.IccTransactionHandler;
import io.mpos.accessories.miura.obfuscated.NfcTransactionHandler;
import io.mpos.accessories.miura.obfuscated.OnlineAuthorizationHandler;
import io.mpos.accessories.miura.obfuscated.PinRequestHandler;
import io.mpos.accessories.miura.obfuscated.StartTransactionAdapter;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.accessories.modules.listener.CardProcessingAbortTransactionListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingContinueTransactionListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingDetectCardListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingRemoveCardListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingRequestPINListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingStartTransactionListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessCancelBypassFailureListener;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.provider.ProcessingOptions;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.workflows.evaluator.AidEvaluator;

import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

/**
 * Card-processing module bound to one accessory; every step is built as a chain handler and handed
 * to that accessory, so steps do not run inside this class.
 */
public class MiuraCardProcessingModule extends AbstractCardProcessingModule {

    /**
     * Set only by the NFC branch of startTransaction and read by setNewTransaction; it stays null
     * until an NFC start has happened.
     */
    private NfcTransactionHandler nfcHandler;

    /**
     * Flag of the most recent card-removal wait. Each detectCardRemoval call replaces it, while
     * the callbacks of an earlier wait keep the flag they captured.
     */
    private AtomicBoolean removalHandled = new AtomicBoolean(false);

    public MiuraCardProcessingModule(PaymentAccessory accessory) {
        super(accessory);
    }

    /**
     * The cast assumes the constructor received the matching accessory type; any other
     * PaymentAccessory makes every step fail with ClassCastException.
     */
    final MiuraPaymentAccessory getPaymentAccessory() {
        return (MiuraPaymentAccessory) mAccessory;
    }

    @Override
    public void detectCardOnInterface(EnumSet<ActiveInterface> interfaces,
                                      EnumSet<CardProcessingTrait> traits,
                                      final CardProcessingDetectCardListener listener) {
        // The listener is stored in the base class as well as captured by the callback below.
        setCardDetectionListener(listener);
        // Only the OPT_OUT_AVAILABLE trait reaches the handler; any other trait in the set is
        // ignored here.
        final boolean optOutAvailable = traits.contains(CardProcessingTrait.OPT_OUT_AVAILABLE);
        final DetectCardHandler detectHandler = new DetectCardHandler(getPaymentAccessory(), new DetectCardCallback() {
            @Override
            public void onCardDetected(ChainHandler handler, CardType cardType, MagstripeInformation magstripeInformation) {
                // Every outcome callback first detaches its own handler from the accessory and
                // then reports exactly one result (detected, cancelled or failed).
                getPaymentAccessory().removeChainHandler(handler);
                notifyCardDetected(listener, cardType, magstripeInformation);
            }

            @Override
            public void onCancelled(ChainHandler handler, CancelReason reason) {
                getPaymentAccessory().removeChainHandler(handler);
                notifyDetectCancelled(listener, reason);
            }

            @Override
            public void onFailed(ChainHandler handler, MposError mposError) {
                getPaymentAccessory().removeChainHandler(handler);
                notifyDetectFailed(listener, mposError);
            }
        }, interfaces, optOutAvailable);
        getPaymentAccessory().addAndSetupChainHandler(detectHandler);
    }

    /**
     * A null listener is allowed; the result is then dropped without error. The same guard is used
     * by every notify helper below.
     */
    private void notifyCardDetected(CardProcessingDetectCardListener listener, CardType cardType, MagstripeInformation magstripeInformation) {
        if (listener != null) {
            listener.success(mAccessory, cardType, magstripeInformation);
        }
    }

    private void notifyDetectCancelled(CardProcessingDetectCardListener listener, CancelReason reason) {
        if (listener != null) {
            listener.cancel(mAccessory, reason);
        }
    }

    private void notifyDetectFailed(CardProcessingDetectCardListener listener, MposError mposError) {
        if (listener != null) {
            listener.failure(mAccessory, mposError);
        }
    }

    @Override
    public void startTransaction(@NotNull final DefaultTransaction transaction, final boolean allowPinBypass, @NotNull final AidEvaluator evaluator, @NotNull final EnumSet<ProcessingOptions.Behavior> behaviors, @NotNull EnumSet<ActiveInterface> interfaces, @NotNull Function1<? super ActiveInterface, ? extends CardProcessingStartTransactionListener> listenerProvider) {
        // the NFC transaction handler is used only if NFC is expected
        if (interfaces.contains(ActiveInterface.NFC)) {
            // The caller's set is cloned so it is not modified. For example, interfaces {ICC, NFC}
            // give the handler {ICC} as the remaining interfaces, while the listener is requested
            // for NFC.
            EnumSet<ActiveInterface> nfcInterfaces = interfaces.clone();
            nfcInterfaces.remove(ActiveInterface.NFC);
            CardProcessingStartTransactionListener listener = listenerProvider.invoke(ActiveInterface.NFC);
            StartTransactionAdapter startTransactionAdapter = new StartTransactionAdapter(listener, getPaymentAccessory());
            nfcHandler = new NfcTransactionHandler(getPaymentAccessory(), transaction, nfcInterfaces, startTransactionAdapter);
            getPaymentAccessory().addAndSetupChainHandler(nfcHandler);
        } else {
            // Without NFC the ICC listener is always requested, even if the set names other
            // interfaces.
            CardProcessingStartTransactionListener listener = listenerProvider.invoke(ActiveInterface.ICC);
            StartTransactionAdapter adapter = new StartTransactionAdapter(listener, getPaymentAccessory());
            IccTransactionHandler handler = new IccTransactionHandler(getPaymentAccessory(), transaction, adapter);
            getPaymentAccessory().addAndSetupChainHandler(handler);
        }
    }

    /**
     * Swaps the transaction inside the handler kept from startTransaction; no new handler is set
     * up, so the running NFC chain continues with the new object.
     */
    @Override
    public void setNewTransaction(DefaultTransaction transaction) {
        nfcHandler.setTransaction(transaction);
    }

    @Override
    public void continueTransactionWithOnlineAuthorization(final DefaultTransaction transaction, boolean onlineDialogSuccessful, final CardProcessingContinueTransactionListener listener) {
        // onlineDialogSuccessful is passed straight to the handler, which decides how the card
        // continues; this method only wires the completion to the listener.
        final OnlineAuthorizationHandler handler = new OnlineAuthorizationHandler(getPaymentAccessory(),
                new ChainCompletionCallback() {
                    @Override
                    public void onSuccess(ChainHandler handler) {
                        getPaymentAccessory().removeChainHandler(handler);
                        notifyContinueSucceeded(listener, transaction);
                    }

                    @Override
                    public void onFailure(ChainHandler handler, MposError mposError) {
                        getPaymentAccessory().removeChainHandler(handler);
                        notifyContinueFailed(listener, transaction, mposError);
                    }
                }, onlineDialogSuccessful, transaction);
        getPaymentAccessory().addAndSetupChainHandler(handler);
    }

    private void notifyContinueSucceeded(CardProcessingContinueTransactionListener listener, DefaultTransaction transaction) {
        if (listener != null) {
            listener.success(mAccessory, transaction);
        }

    }

    private void notifyContinueFailed(CardProcessingContinueTransactionListener listener, DefaultTransaction transaction, MposError mposError) {
        if (listener != null) {
            listener.failure(mAccessory, transaction, mposError);
        }
    }

    @Override
    public void abortTransaction(final DefaultTransaction transaction, final CardProcessingAbortTransactionListener listener) {
        // The payment details must already be set on the transaction, since their source is read
        // without a null check.
        PaymentDetailsSource source = transaction.getPaymentDetails().getSource();
        // Only the two contactless sources count as NFC. For example, source NFC_MAGSTRIPE gives
        // true, while any other source, including null, gives false.
        boolean isNfc = source == PaymentDetailsSource.NFC_ICC || source == PaymentDetailsSource.NFC_MAGSTRIPE;
        AbortTransactionHandler handler = new AbortTransactionHandler(getPaymentAccessory(),
                isNfc,
                new ChainCompletionCallback() {
                    @Override
                    public void onSuccess(ChainHandler handler) {
                        getPaymentAccessory().removeChainHandler(handler);
                        notifyAbortSucceeded(listener, transaction);
                    }

                    @Override
                    public void onFailure(ChainHandler handler, MposError mposError) {
                        getPaymentAccessory().removeChainHandler(handler);
                        notifyAbortFailed(listener, transaction, mposError);
                    }
                });
        getPaymentAccessory().addAndSetupChainHandler(handler);
    }

    private void notifyAbortSucceeded(CardProcessingAbortTransactionListener abortTransactionListener, DefaultTransaction transaction) {
        if (abortTransactionListener != null) {
            abortTransactionListener.success(mAccessory, transaction);
        }
    }

    private void notifyAbortFailed(CardProcessingAbortTransactionListener abortTransactionListener, DefaultTransaction transaction, MposError mposError) {
        if (abortTransactionListener != null) {
            abortTransactionListener.failure(mAccessory, transaction, mposError);
        }
    }

    @Override
    public void detectCardRemoval(final CardProcessingRemoveCardListener listener, final boolean ignoreCancels) {
        String logMessage = "CardProcessing!detectCardRemoval" + mAccessory.getLastCardEvent();
        // If the accessory's last card event is already REMOVED, removal is reported at once and
        // no handler or timer is created.
        if (mAccessory.getLastCardEvent() == AccessoryCardEvent.REMOVED) {
            // A fresh flag that is already set is stored, so the field reads as handled for this
            // call.
            removalHandled = new AtomicBoolean(true);
            notifyCardRemoved(listener);
            return;
        }
        // Shared by the success, failure and cancel callbacks and the timer, so at most one
        // removal success is reported per call.
        final AtomicBoolean handled = new AtomicBoolean(false);
        removalHandled = handled;
        final CardRemovalHandler cardRemovalHandler = new CardRemovalHandler(getPaymentAccessory(), new ChainCompletionCallback() {
            @Override
            public void onSuccess(ChainHandler handler) {
                // getAndSet makes success and timeout exclusive. If the timer fires first it sets
                // the flag and removes the handler, so a late onSuccess finds true and does
                // nothing.
                if (!handled.getAndSet(true)) {
                    getPaymentAccessory().removeChainHandler(handler);
                    notifyCardRemoved(listener);
                }
            }

            @Override
            public void onFailure(ChainHandler handler, MposError mposError) {
                // Setting the flag stops the pending timer from later reporting a removal after
                // this failure.
                handled.set(true);
                getPaymentAccessory().removeChainHandler(handler);
                notifyRemovalFailed(listener, mposError);
            }
        }, (handler, reason) -> {
            // With ignoreCancels a cancel is dropped: the handler stays registered and the flag
            // stays clear, so the handler's success or the timer still ends the wait.
            if (ignoreCancels) {
                return;
            }
            handled.set(true);
            getPaymentAccessory().removeChainHandler(handler);
            notifyCardRemovalCancelled(listener, reason);
        });

        // report the card as removed if the handler has not finished within the timeout
        Task.delay(CARD_REMOVAL_TIMEOUT_MILLISECONDS).continueWith(task -> {
            // The timer detaches the handler itself because the handler has not completed and
            // would otherwise stay in the accessory's chain.
            if (!handled.getAndSet(true)) {
                getPaymentAccessory().removeChainHandler(cardRemovalHandler);
                notifyCardRemoved(listener);
            }
            return null;
        });
        // The timer is scheduled before the handler is registered, so the timeout is counted from
        // just before setup.
        getPaymentAccessory().addAndSetupChainHandler(cardRemovalHandler);
    }

    @Override
    public void requestPIN(final DefaultTransaction transaction, boolean allowPinBypass, final CardProcessingRequestPINListener listener) {
        // Unlike the other steps, the listener here is called without a null check, so the caller
        // must supply a non-null listener.
        PinRequestHandler requestHandler = new PinRequestHandler(getPaymentAccessory(), transaction, allowPinBypass, new GenericOperationSuccessCancelBypassFailureListener<PinRequestHandler, PinResult>() {
            @Override
            public void onOperationBypass(PinRequestHandler handler) {
                getPaymentAccessory().removeChainHandler(handler);
                listener.bypass(mAccessory, transaction);
            }

            @Override
            public void onOperationCancel(PinRequestHandler handler) {
                getPaymentAccessory().removeChainHandler(handler);
                listener.cancel(mAccessory, transaction);
            }

            @Override
            public void onOperationSuccess(PinRequestHandler handler, PinResult value) {
                getPaymentAccessory().removeChainHandler(handler);
                // On success the PIN block, key serial number, block format and entry status are
                // taken from the PinResult and passed separately, with the transaction, to the
                // listener.
                listener.success(mAccessory, transaction, value.getPinBlock(), value.getKeySerialNumber(), value.getPinBlockFormat(), value.getPinEntryStatus());
            }

            @Override
            public void onOperationFailure(PinRequestHandler handler, MposError error) {
                getPaymentAccessory().removeChainHandler(handler);
                listener.failure(mAccessory, transaction, error);
            }
        });
        getPaymentAccessory().addAndSetupChainHandler(requestHandler);
    }

    /**
     * Reports removal for all three paths that end in success: a REMOVED last card event, the
     * handler's success and the timeout.
     */
    private void notifyCardRemoved(CardProcessingRemoveCardListener listener) {
        if (listener != null) {
            listener.success(mAccessory);
        }
    }

    /**
     * Reached only when ignoreCancels is false; the cancel reason is passed on unchanged.
     */
    private void notifyCardRemovalCancelled(CardProcessingRemoveCardListener listener, CancelReason reason) {
        if (listener != null) {
            listener.cancel(mAccessory, reason);
        }
    }

    /**
     * The handler's error is forwarded unchanged, and the shared flag is already set by then.
     */
    private void notifyRemovalFailed(CardProcessingRemoveCardListener listener, MposError mposError) {
        if (listener != null) {
            listener.failure(mAccessory, mposError);
        }
    }

}
