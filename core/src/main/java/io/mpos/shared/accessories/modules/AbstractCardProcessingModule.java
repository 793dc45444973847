package io.mpos.shared.accessories.modules;

import kotlin.jvm.functions.Function1;
import io.mpos.shared.workflows.evaluator.AidEvaluator;
import io.mpos.shared.provider.ProcessingOptions;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.errors.ErrorType;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.shared.accessories.modules.listener.CardProcessingAbortTransactionListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingContinueTransactionListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingDetectCardListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingRemoveCardListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingRequestPINListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingStartTransactionListener;
import io.mpos.shared.transactions.DefaultTransaction;

import java.util.EnumSet;

/**
 * The accessory's card jobs: detect a card, run a transaction on it, take an online PIN, wait for the card's removal.
 */
public abstract class AbstractCardProcessingModule {

    public enum CardType {
        UNKNOWN,
        EMV,
        ICC,
        MAGSTRIPE
    }

    public enum CancelReason {
        UNKNOWN,
        USER_CANCELED,
        USER_OPTED_OUT,
        CARD_REMOVED,
        NFC_TIMED_OUT,
        TRACK_INVALID,
        PIN_TIMED_OUT
    }

    public enum FallbackStatus {
        UNKNOWN,
        ALLOWED,
        NOT_ALLOWED
    }

    public enum EmvErrorType {
        UNKNOWN,
        CARD_ICC_ERROR,
        CARD_NOT_RESPONDING,
        CARD_NOT_SUPPORTED,
        INTERFACE_DISABLED,
        INTERFACE_SWITCH_TO_ICC_REQUIRED,
        INTERFACE_SWITCH_TO_ICC_MSR_REQUIRED
    }

    public enum ActiveInterface {
        ICC,
        MAGSTRIPE,
        NFC
    }

    /**
     * What the card detection may offer the cardholder.
     */
    public enum CardProcessingTrait {
        OPT_OUT_AVAILABLE
    }

    /** Public, as the driver's listener classes reach the accessory through their module. */
    public PaymentAccessory mAccessory;

    public AbstractCardProcessingModule(PaymentAccessory accessory) {
        mAccessory = accessory;
    }

    /*
     * Two generations of the card jobs: the older (Miura's) and the newer (with card traits, interfaces and processing
     * options). A driver implements one generation of each job; each call reaches it through the other.
     */

    public void detectCardOnInterface(EnumSet<ActiveInterface> interfaces, boolean allowOptOut, CardProcessingDetectCardListener listener) {
        detectCardOnInterface(interfaces, allowOptOut ? EnumSet.of(CardProcessingTrait.OPT_OUT_AVAILABLE) : EnumSet.noneOf(CardProcessingTrait.class), listener);
    }

    public void detectCardOnInterface(EnumSet<ActiveInterface> interfaces, EnumSet<CardProcessingTrait> traits, CardProcessingDetectCardListener listener) {
        detectCardOnInterface(interfaces, traits.contains(CardProcessingTrait.OPT_OUT_AVAILABLE), listener);
    }

    public void startTransaction(DefaultTransaction transaction, CardProcessingStartTransactionListener listener, Integer transactionCounter) {
        startTransaction(transaction, false, null, EnumSet.noneOf(ProcessingOptions.Behavior.class),
                EnumSet.of(ActiveInterface.ICC, ActiveInterface.MAGSTRIPE), activeInterface -> listener);
    }

    /**
     * Starts the transaction on the interfaces; the listener for the interface that the card comes on is asked of
     * the provider.
     */
    public void startTransaction(DefaultTransaction transaction, boolean allowPinBypass, AidEvaluator aidEvaluator,
                                 EnumSet<ProcessingOptions.Behavior> behaviors, EnumSet<ActiveInterface> interfaces,
                                 Function1<? super ActiveInterface, ? extends CardProcessingStartTransactionListener> listenerProvider) {
        startTransaction(transaction, listenerProvider.invoke(interfaces.iterator().next()), null);
    }

    public abstract void continueTransactionWithOnlineAuthorization(DefaultTransaction transaction, boolean onlineDialogSuccessful, CardProcessingContinueTransactionListener listener);

    public abstract void abortTransaction(DefaultTransaction transaction, CardProcessingAbortTransactionListener listener);

    public void detectCardRemoval(CardProcessingRemoveCardListener listener) {
        detectCardRemoval(listener, false);
    }

    public void detectCardRemoval(CardProcessingRemoveCardListener listener, boolean ignoreCancels) {
        detectCardRemoval(listener);
    }

    public abstract void requestPIN(DefaultTransaction transaction, boolean allowBypass, CardProcessingRequestPINListener listener);

    private CardProcessingDetectCardListener mCardDetectionListener;

    /**
     * The listener of the card detection running now, or null.
     */
    public CardProcessingDetectCardListener getCardDetectionListener() {
        return mCardDetectionListener;
    }

    public void setCardDetectionListener(CardProcessingDetectCardListener listener) {
        mCardDetectionListener = listener;
    }

    /**
     * The transaction goes on with the application that the cardholder chose.
     */
    public void continueTransactionWithAppSelection(DefaultTransaction transaction, ApplicationInformation application,
                                                    GenericOperationSuccessFailureListener<PaymentAccessory, DefaultTransaction> listener) {
        listener.onOperationFailure(mAccessory, new DefaultMposError(ErrorType.TRANSACTION_ERROR, "No application selection on this accessory"));
    }

    /**
     * The transaction goes on after the cardholder's choice of currency.
     */
    public void continueTransactionWithDccSelection(DefaultTransaction transaction, CardProcessingContinueTransactionListener listener) {
        listener.success(mAccessory, transaction);
    }

    /**
     * A new transaction begins; a module that keeps state across a transaction's steps resets it.
     */
    public void setNewTransaction(DefaultTransaction transaction) {
    }
}
