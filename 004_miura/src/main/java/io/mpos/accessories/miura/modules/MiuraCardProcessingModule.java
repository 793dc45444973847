/*
 * Runs card processing on a Miura accessory by turning each request into a chain handler and
 * registering it with addAndSetupChainHandler. Each method wraps the caller's listener in a
 * callback. When the handler reports an outcome, the callback first passes the handler to
 * removeChainHandler and then forwards the outcome to the listener. The inherited mAccessory is
 * cast to MiuraPaymentAccessory whenever a handler is built, added or removed, so the module only
 * works with that accessory type. The only state kept is the last NFC transaction handler, which
 * setNewTransaction relies on.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.chain.AbstractMiuraHandler;
import io.mpos.accessories.miura.callbacks.CardProcessingDelegate;
import io.mpos.accessories.miura.callbacks.CardReadListener;
import io.mpos.accessories.miura.callbacks.ResultListener;
import io.mpos.accessories.miura.chain.AbortResponseHandler;
import io.mpos.accessories.miura.chain.CardStatusOperation;
import io.mpos.accessories.miura.chain.IssuerScriptHandler;
import io.mpos.accessories.miura.chain.NfcTransactionHandler;
import io.mpos.accessories.miura.chain.PinRequestHandler;
import io.mpos.accessories.miura.chain.TransactionResponseHandler;
import io.mpos.accessories.miura.chain.UnsolicitedCardStatusHandler;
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
import io.mpos.shared.helper.TwoValueHolder;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.specs.helper.ByteHelper;

import java.util.EnumSet;

public class MiuraCardProcessingModule extends AbstractCardProcessingModule {

    /**
     * Assigned only by startNFCTransaction and replaced on each call, so it refers to the most
     * recent NFC handler. It is null until the first such call.
     */
    private NfcTransactionHandler nfcTransactionHandler;

    public MiuraCardProcessingModule(PaymentAccessory accessory) {
        super(accessory);
    }

    /**
     * Checks card status on the given interfaces through a CardStatusOperation, passing interfaces
     * and allowOptOut through unchanged. The listener may be null; the outcome is then dropped
     * after the handler is removed.
     */
    public void detectCardOnInterface(EnumSet interfaces, boolean allowOptOut, final CardProcessingDetectCardListener listener) {
        CardStatusOperation cardStatus = new CardStatusOperation((MiuraPaymentAccessory) mAccessory, new CardReadListener() {
            // All three outcomes remove the handler before the null check, so cleanup happens even
            // when no listener was given.
            @Override
            public void onCardRead(AbstractMiuraHandler handler, CardType cardType, MagstripeInformation magstripeInformation) {
                ((MiuraPaymentAccessory) mAccessory).removeChainHandler(handler);
                if (listener != null) {
                    listener.success(mAccessory, cardType, magstripeInformation);
                }
            }

            @Override
            public void onFailure(AbstractMiuraHandler handler, MposError error) {
                ((MiuraPaymentAccessory) mAccessory).removeChainHandler(handler);
                if (listener != null) {
                    listener.failure(mAccessory, error);
                }
            }

            @Override
            public void onCancel(AbstractMiuraHandler handler, CancelReason reason) {
                ((MiuraPaymentAccessory) mAccessory).removeChainHandler(handler);
                if (listener != null) {
                    listener.cancel(mAccessory, reason);
                }
            }
        }, interfaces, allowOptOut);

        ((MiuraPaymentAccessory) mAccessory).addAndSetupChainHandler(cardStatus);
    }

    /**
     * The CardProcessingDelegate pairs the listener with the accessory for the
     * TransactionResponseHandler. Unlike startNFCTransaction, this handler is not stored, so
     * setNewTransaction cannot reach it.
     */
    public void startTransaction(DefaultTransaction transaction, CardProcessingStartTransactionListener listener, Integer transactionCounter) {
        CardProcessingDelegate delegate = new CardProcessingDelegate(listener, (MiuraPaymentAccessory) mAccessory);

        TransactionResponseHandler transactionResponseHandler = new TransactionResponseHandler((MiuraPaymentAccessory) mAccessory, transaction, delegate);

        ((MiuraPaymentAccessory) mAccessory).addAndSetupChainHandler(transactionResponseHandler);
    }

    public void startNFCTransaction(DefaultTransaction transaction, EnumSet additionalInterfaces, CardProcessingStartTransactionListener listener) {

        CardProcessingDelegate delegate = new CardProcessingDelegate(listener, (MiuraPaymentAccessory) mAccessory);

        // Kept in the field so that setNewTransaction can later swap the transaction on this same
        // handler.
        nfcTransactionHandler = new NfcTransactionHandler((MiuraPaymentAccessory) mAccessory, transaction, additionalInterfaces, delegate);

        ((MiuraPaymentAccessory) mAccessory).addAndSetupChainHandler(nfcTransactionHandler);
    }

    /**
     * Must follow a startNFCTransaction call; before that the field is null and this throws
     * NullPointerException. The field is not cleared when the handler finishes, so this targets
     * the latest NFC handler even after it has left the chain.
     */
    public void setNewTransaction(DefaultTransaction transaction) {
        nfcTransactionHandler.setTransaction(transaction);
    }

    /**
     * Hands the online authorization outcome to an IssuerScriptHandler, with
     * onlineDialogSuccessful passed through unchanged. Both success and failure report the same
     * transaction object given here, and a null listener is tolerated.
     */
    public void continueTransactionWithOnlineAuthorization(final DefaultTransaction transaction, boolean onlineDialogSuccessful, final CardProcessingContinueTransactionListener listener) {
        ResultListener resultListener = new ResultListener() {

            @Override
            public void onSuccess(AbstractMiuraHandler handler) {
                ((MiuraPaymentAccessory) mAccessory).removeChainHandler(handler);

                if (listener != null) {
                    listener.success(mAccessory, transaction);
                }
            }

            @Override
            public void onError(AbstractMiuraHandler handler, MposError error) {
                ((MiuraPaymentAccessory) mAccessory).removeChainHandler(handler);

                if (listener != null) {
                    listener.failure(mAccessory, transaction, error);
                }
            }
        };

        IssuerScriptHandler issuerScriptHandler = new IssuerScriptHandler((MiuraPaymentAccessory) mAccessory, resultListener, onlineDialogSuccessful, transaction);

        ((MiuraPaymentAccessory) mAccessory).addAndSetupChainHandler(issuerScriptHandler);
    }

    /**
     * Both the transaction and its payment details must be non-null, because they are dereferenced
     * before any handler exists.
     */
    public void abortTransaction(final DefaultTransaction transaction, final CardProcessingAbortTransactionListener listener) {
        PaymentDetailsSource source = transaction.getPaymentDetails().getSource();
        // Only the two NFC sources set the flag. For example, a source of NFC_MAGSTRIPE gives true
        // and any other source gives false; the flag is then handed to AbortResponseHandler.
        boolean isNFCProcessing = source == PaymentDetailsSource.NFC_ICC || source == PaymentDetailsSource.NFC_MAGSTRIPE;

        AbortResponseHandler abortResponseHandler = new AbortResponseHandler((MiuraPaymentAccessory) mAccessory, isNFCProcessing, new ResultListener() {

            @Override
            public void onSuccess(AbstractMiuraHandler handler) {
                ((MiuraPaymentAccessory) mAccessory).removeChainHandler(handler);
                if (listener != null) {
                    listener.success(mAccessory, transaction);
                }
            }

            @Override
            public void onError(AbstractMiuraHandler handler, MposError error) {
                ((MiuraPaymentAccessory) mAccessory).removeChainHandler(handler);

                if (listener != null) {
                    listener.failure(mAccessory, transaction, error);
                }
            }
        });

        ((MiuraPaymentAccessory) mAccessory).addAndSetupChainHandler(abortResponseHandler);
    }

    /**
     * Registers an UnsolicitedCardStatusHandler and reports to the listener without any
     * transaction. Success and error are both forwarded only when the listener is non-null.
     */
    public void detectCardRemoval(final CardProcessingRemoveCardListener listener) {

        UnsolicitedCardStatusHandler cardRemovalHandler = new UnsolicitedCardStatusHandler((MiuraPaymentAccessory) mAccessory, new ResultListener() {

            @Override
            public void onSuccess(AbstractMiuraHandler handler) {

                ((MiuraPaymentAccessory) mAccessory).removeChainHandler(handler);
                if (listener != null) {
                    listener.success(mAccessory);
                }
            }

            @Override
            public void onError(AbstractMiuraHandler handler, MposError error) {
                ((MiuraPaymentAccessory) mAccessory).removeChainHandler(handler);
                if (listener != null) {
                    listener.failure(mAccessory, error);
                }
            }
        });

        ((MiuraPaymentAccessory) mAccessory).addAndSetupChainHandler(cardRemovalHandler);
    }

    /**
     * Unlike the other methods, this one uses the listener without a null check, so it must be
     * non-null. The allowBypass flag is passed through to PinRequestHandler. Each of the four
     * outcomes removes the handler and then maps to success, failure, cancel or bypass.
     */
    public void requestPIN(final DefaultTransaction transaction, boolean allowBypass, final CardProcessingRequestPINListener listener) {

        PinRequestHandler pinRequestHandler = new PinRequestHandler((MiuraPaymentAccessory) mAccessory, transaction, allowBypass, new GenericOperationSuccessCancelBypassFailureListener() {

            // The handler arrives as Object and is cast to PinRequestHandler. The result must be a
            // TwoValueHolder whose values are Strings, or the casts throw ClassCastException.
            @Override
            public void onOperationSuccess(Object handler, Object result) {
                // result holds the PIN block as hex string and a second string value
                TwoValueHolder pinBlock = (TwoValueHolder) result;
                ((MiuraPaymentAccessory) mAccessory).removeChainHandler((PinRequestHandler) handler);
                // Only the first value goes through ByteHelper.fromHexString; the second is passed
                // to the listener as a String.
                listener.success(mAccessory, transaction, ByteHelper.fromHexString((String) pinBlock.getFirst()), (String) pinBlock.getSecond());
            }

            @Override
            public void onOperationFailure(Object handler, MposError error) {
                ((MiuraPaymentAccessory) mAccessory).removeChainHandler((PinRequestHandler) handler);
                listener.failure(mAccessory, transaction, error);
            }

            @Override
            public void onOperationCancel(Object handler) {
                ((MiuraPaymentAccessory) mAccessory).removeChainHandler((PinRequestHandler) handler);
                listener.cancel(mAccessory, transaction);
            }

            @Override
            public void onOperationBypass(Object handler) {
                ((MiuraPaymentAccessory) mAccessory).removeChainHandler((PinRequestHandler) handler);
                listener.bypass(mAccessory, transaction);
            }
        });

        ((MiuraPaymentAccessory) mAccessory).addAndSetupChainHandler(pinRequestHandler);
    }
}
