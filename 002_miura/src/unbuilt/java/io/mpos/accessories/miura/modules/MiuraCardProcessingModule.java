/*
 * Runs each card-processing operation of the Miura accessory (card detection, contact and NFC
 * transaction start, continuation after online authorization, abort, card-removal watch and PIN
 * entry) by building one chain handler for it and registering it through addAndSetupChainHandler.
 * Results come back through the handler's callback, which first calls removeChainHandler for that
 * same handler and then reports to the caller's listener, mostly through private notify helpers
 * that skip a null listener. The only state kept between calls is the NFC handler, held so that
 * setNewTransaction can give it another transaction; the other operations keep no reference to
 * their handlers. Each public method ends right after registering its handler, so outcomes reach
 * the caller only through the listener callbacks.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.callbacks.CardStatusListener;
import io.mpos.accessories.miura.callbacks.ChainHandlerCallback;
import io.mpos.accessories.miura.callbacks.EmptyListener;
import io.mpos.accessories.miura.chain.AbortChainHandler;
import io.mpos.accessories.miura.chain.AbstractMiuraChainHandler;
import io.mpos.accessories.miura.chain.CardProcessingChainListener;
import io.mpos.accessories.miura.chain.EmvContinueAfterOnlineChainHandler;
import io.mpos.accessories.miura.chain.GetCardHandler;
import io.mpos.accessories.miura.chain.NfcTransactionChainHandler;
import io.mpos.accessories.miura.chain.PinRequestChainHandler;
import io.mpos.accessories.miura.chain.TransactionChainHandler;
import io.mpos.accessories.miura.chain.UnsolicitedChainHandler;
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
     * Set only by startNFCTransaction and read only by setNewTransaction; it is null until the
     * first NFC transaction starts and is replaced by each later one, so setNewTransaction targets
     * the most recently started NFC handler.
     */
    private NfcTransactionChainHandler mNfcHandler;

    public MiuraCardProcessingModule(PaymentAccessory accessory) {
        super(accessory);
    }

    /**
     * Narrows the generic accessory held by the superclass to the Miura type, whose add and remove
     * chain-handler methods every operation here needs; the cast throws ClassCastException if the
     * module was built with a different accessory type.
     */
    final MiuraPaymentAccessory getMiuraAccessory() {
        return ((MiuraPaymentAccessory)mAccessory);
    }


    @Override
    public void detectCardOnInterface(EnumSet interfaces,
                                      boolean allowOptOut,
                                      final CardProcessingDetectCardListener listener) {

        // The callback receives the handler itself, so each outcome can unregister exactly this
        // handler before reporting; each outcome is forwarded to one of the listener's success,
        // cancel or failure methods, and allowOptOut is passed through to the handler.
        GetCardHandler getCardHandler = new GetCardHandler(getMiuraAccessory(), new CardStatusListener() {
            @Override
            public void onCardDetected(AbstractMiuraChainHandler chainHandler,
                                       AbstractCardProcessingModule.CardType cardType,
                                       MagstripeInformation magstripeInformation) {
                // Removing the handler before notifying means it is no longer registered with the
                // accessory when the listener reacts, for example by starting the next operation.
                getMiuraAccessory().removeChainHandler(chainHandler);
                notifyCardDetected(listener, cardType, magstripeInformation);
            }

            @Override
            public void onCancelled(AbstractMiuraChainHandler chainHandler,
                                    AbstractCardProcessingModule.CancelReason reason) {
                getMiuraAccessory().removeChainHandler(chainHandler);
                notifyDetectCardCancel(listener, reason);
            }

            @Override
            public void onError(AbstractMiuraChainHandler chainHandler, MposError error) {
                getMiuraAccessory().removeChainHandler(chainHandler);
                notifyDetectCardFailure(listener, error);
            }
        }, allowOptOut);

        getMiuraAccessory().addAndSetupChainHandler(getCardHandler);
    }

    /**
     * These notify helpers pass the module's accessory as the source and do nothing for a null
     * listener, so a caller may start detection without asking for its result.
     */
    private void notifyCardDetected(CardProcessingDetectCardListener listener,
                                    AbstractCardProcessingModule.CardType cardType,
                                    MagstripeInformation magstripeInformation) {
        if(listener != null) {
            listener.success(mAccessory, cardType, magstripeInformation);
        }
    }

    private void notifyDetectCardCancel(CardProcessingDetectCardListener listener,
                                        AbstractCardProcessingModule.CancelReason reason) {
        if(listener != null) {
            listener.cancel(mAccessory, reason);
        }
    }

    private void notifyDetectCardFailure(CardProcessingDetectCardListener listener,
                                         MposError error) {
        if(listener != null) {
            listener.failure(mAccessory, error);
        }
    }

    @Override
    public void startTransaction(DefaultTransaction transaction,
                                 CardProcessingStartTransactionListener listener,
                                 Integer transactionCounter) {
        // The caller's listener is wrapped in a CardProcessingChainListener together with the
        // accessory, and that wrapper, not this module, delivers the result; the handler is not
        // stored, so nothing in this class can reach it later.
        CardProcessingChainListener chainListener = new CardProcessingChainListener(listener, getMiuraAccessory());
        TransactionChainHandler chainHandler = new TransactionChainHandler(getMiuraAccessory(), transaction, chainListener);

        getMiuraAccessory().addAndSetupChainHandler(chainHandler);
    }

    @Override
    public void startNFCTransaction(DefaultTransaction transaction, CardProcessingStartTransactionListener listener) {
        CardProcessingChainListener chainListener = new CardProcessingChainListener(listener, getMiuraAccessory());
        // Unlike the contact path, the handler is kept in mNfcHandler so that setNewTransaction
        // can later hand it another transaction.
        mNfcHandler = new NfcTransactionChainHandler(getMiuraAccessory(), transaction, chainListener);

        getMiuraAccessory().addAndSetupChainHandler(mNfcHandler);
    }

    @Override
    public void setNewTransaction(DefaultTransaction transaction) {
        // Valid only after startNFCTransaction: before that mNfcHandler is null and this call
        // throws NullPointerException. It changes the transaction of the latest NFC handler only.
        mNfcHandler.setTransaction(transaction);
    }

    @Override
    public void continueTransactionWithOnlineAuthorization(final DefaultTransaction transaction,
                                                           final CardProcessingContinueTransactionListener listener) {
        // The transaction and listener are final so the anonymous callback can capture them; both
        // success and failure report the same transaction object that was passed in.
        EmvContinueAfterOnlineChainHandler emvHandler = new EmvContinueAfterOnlineChainHandler(getMiuraAccessory(), new ChainHandlerCallback() {
            @Override
            public void onSuccess(AbstractMiuraChainHandler chainHandler) {
                getMiuraAccessory().removeChainHandler(chainHandler);
                notifyContinueSuccess(listener, transaction);
            }

            @Override
            public void onFailure(AbstractMiuraChainHandler chainHandler, MposError error) {
                getMiuraAccessory().removeChainHandler(chainHandler);
                notifyContinueFailure(listener, transaction, error);
            }
        }, transaction);

        getMiuraAccessory().addAndSetupChainHandler(emvHandler);
    }

    private void notifyContinueSuccess(CardProcessingContinueTransactionListener listener,
                                       DefaultTransaction transaction) {
        if(listener != null) {
            listener.success(mAccessory, transaction);
        }
    }

    private void notifyContinueFailure(CardProcessingContinueTransactionListener listener,
                                       DefaultTransaction transaction,
                                       MposError error) {
        if(listener != null) {
            listener.failure(mAccessory, transaction, error);
        }
    }

    @Override
    public void abortTransaction(final DefaultTransaction transaction,
                                 final CardProcessingAbortTransactionListener listener) {
        // The transaction's payment details must not be null here, because they are dereferenced
        // directly.
        PaymentDetailsSource source = transaction.getPaymentDetails().getSource();
        // Only the two NFC sources select the NFC abort path: a source of NFC_MAGSTRIPE gives
        // true, while any other source, including null, gives false.
        boolean usingNfc = source == PaymentDetailsSource.NFC_ICC || source == PaymentDetailsSource.NFC_MAGSTRIPE;

        AbortChainHandler abortChainHandler = new AbortChainHandler(getMiuraAccessory(),
                usingNfc,
                new ChainHandlerCallback() {
            @Override
            public void onSuccess(AbstractMiuraChainHandler chainHandler) {
                getMiuraAccessory().removeChainHandler(chainHandler);
                notifyAbortSuccess(listener, transaction);
            }

            @Override
            public void onFailure(AbstractMiuraChainHandler chainHandler, MposError error) {
                getMiuraAccessory().removeChainHandler(chainHandler);
                notifyAbortFailure(listener, transaction, error);
            }
        });

        getMiuraAccessory().addAndSetupChainHandler(abortChainHandler);
    }

    private void notifyAbortSuccess(CardProcessingAbortTransactionListener listener,
                                    DefaultTransaction transaction) {
        if(listener != null) {
            listener.success(mAccessory, transaction);
        }
    }

    private void notifyAbortFailure(CardProcessingAbortTransactionListener listener,
                                    DefaultTransaction transaction,
                                    MposError error) {
        if(listener != null) {
            listener.failure(mAccessory, transaction, error);
        }
    }

    @Override
    public void detectCardRemoval(final CardProcessingRemoveCardListener listener) {
        // Card removal is watched by an UnsolicitedChainHandler whose success is reported as the
        // card being removed; the second argument is an EmptyListener subclass that overrides
        // nothing.
        UnsolicitedChainHandler unsolicitedChainHandler = new UnsolicitedChainHandler(getMiuraAccessory(), new ChainHandlerCallback() {
            @Override
            public void onSuccess(AbstractMiuraChainHandler chainHandler) {
                getMiuraAccessory().removeChainHandler(chainHandler);
                notifyRemoveCardSuccess(listener);
            }

            @Override
            public void onFailure(AbstractMiuraChainHandler chainHandler, MposError error) {
                getMiuraAccessory().removeChainHandler(chainHandler);
                notifyRemoveCardFailure(listener, error);
            }
        }, new EmptyListener() {

        });

        getMiuraAccessory().addAndSetupChainHandler(unsolicitedChainHandler);
    }

    @Override
    public void requestPIN(final DefaultTransaction transaction,
                           boolean allowBypass,
                           final CardProcessingRequestPINListener listener) {
        // allowBypass goes to the handler, and the callback has four outcomes, one of them bypass.
        // On success the handler yields two strings: the first is parsed from hex into bytes with
        // ByteHelper.fromHexString, and the second is passed on as text.
        PinRequestChainHandler pinHandler = new PinRequestChainHandler(getMiuraAccessory(), transaction, allowBypass, new GenericOperationSuccessCancelBypassFailureListener<PinRequestChainHandler, TwoValueHolder<String, String>>() {

            @Override
            public void onOperationSuccess(PinRequestChainHandler chainHandler, TwoValueHolder<String, String> twoValueHolder) {
                getMiuraAccessory().removeChainHandler(chainHandler);
                // Unlike the other operations, this callback calls the listener without a null
                // check, so requestPIN needs a non-null listener.
                listener.success(mAccessory, transaction, ByteHelper.fromHexString(twoValueHolder.getFirst()), twoValueHolder.getSecond());
            }

            @Override
            public void onOperationCancel(PinRequestChainHandler chainHandler) {
                getMiuraAccessory().removeChainHandler(chainHandler);
                listener.cancel(mAccessory, transaction);
            }

            @Override
            public void onOperationBypass(PinRequestChainHandler chainHandler) {
                getMiuraAccessory().removeChainHandler(chainHandler);
                listener.bypass(mAccessory, transaction);
            }

            @Override
            public void onOperationFailure(PinRequestChainHandler chainHandler, MposError error) {
                getMiuraAccessory().removeChainHandler(chainHandler);
                listener.failure(mAccessory, transaction, error);
            }
        });

        getMiuraAccessory().addAndSetupChainHandler(pinHandler);
    }

    /**
     * Called from the removal callback; like the other notify helpers, it and
     * notifyRemoveCardFailure skip a null listener.
     */
    final void notifyRemoveCardSuccess(CardProcessingRemoveCardListener listener) {
        if(listener != null) {
            listener.success(mAccessory);
        }
    }

    private void notifyRemoveCardFailure(CardProcessingRemoveCardListener listener, MposError error) {
        if(listener != null) {
            listener.failure(mAccessory, error);
        }
    }
}
