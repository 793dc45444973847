package io.mpos.shared.accessories.modules;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.ErrorType;
import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.shared.accessories.modules.listener.CardProcessingAbortTransactionListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingContinueTransactionListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingDetectCardListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingRemoveCardListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingRequestPINListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingStartTransactionListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.provider.ProcessingOptions;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.workflows.evaluator.AidEvaluator;
import io.mpos.transactions.TransactionStatus;

import java.util.EnumSet;

import kotlin.jvm.functions.Function1;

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
        PIN_TIMED_OUT,
        CONSUMER_CHOICE_SELECTED
    }

    /**
     * What the cardholder may do instead of presenting a card: opt out, or choose another way to pay.
     */
    public enum CardProcessingTrait {
        OPT_OUT_AVAILABLE,
        CONSUMER_CHOICE_AVAILABLE
    }

    /** How long a wait for the card's removal lasts before it counts as removed. */
    public static final long CARD_REMOVAL_TIMEOUT_MILLISECONDS = 30000;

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

    /** Public, as the driver's listener classes reach the accessory through their module. */
    public PaymentAccessory mAccessory;
    private CardProcessingDetectCardListener mCardDetectionListener;

    public AbstractCardProcessingModule(PaymentAccessory accessory) {
        mAccessory = accessory;
    }

    /*
     * The card jobs stand in generations: the newer (detectCardOnInterface, requestPIN with the bypass,
     * continueTransactionWithOnlineAuthorization with the online dialog's outcome) and the older that some drivers
     * implement instead. A driver implements one of each set; the others go through it (the card detection's three
     * go round: the older, with the opt-out flag, with the traits).
     */

    public void detectCardOnInterface(EnumSet<ActiveInterface> interfaces, boolean allowOptOut, CardProcessingDetectCardListener listener) {
        detectCardOnInterface(interfaces, allowOptOut ? EnumSet.of(CardProcessingTrait.OPT_OUT_AVAILABLE) : EnumSet.noneOf(CardProcessingTrait.class), listener);
    }

    public void detectCardOnInterface(EnumSet<ActiveInterface> interfaces, EnumSet<CardProcessingTrait> traits, CardProcessingDetectCardListener listener) {
        detectCard(listener);
    }

    /**
     * The older generation of detectCardOnInterface: a card on any interface, without opting out.
     */
    public void detectCard(CardProcessingDetectCardListener listener) {
        detectCardOnInterface(EnumSet.allOf(ActiveInterface.class), false, listener);
    }

    /**
     * The listener of the card detection running, for the driver's handlers.
     */
    public void setCardDetectionListener(CardProcessingDetectCardListener listener) {
        mCardDetectionListener = listener;
    }

    public CardProcessingDetectCardListener getCardDetectionListener() {
        return mCardDetectionListener;
    }

    /**
     * Two generations: the older takes one listener, the newer the application selection, the processing behaviour,
     * the interfaces to open and a listener for the interface that the card comes on; a driver overrides one, and
     * each call reaches it through the other (the older opens the chip and the magnetic stripe).
     */
    public void startTransaction(DefaultTransaction transaction, CardProcessingStartTransactionListener listener, Integer transactionCounter) {
        startTransaction(transaction, false, null, EnumSet.noneOf(ProcessingOptions.Behavior.class),
                EnumSet.of(ActiveInterface.ICC, ActiveInterface.MAGSTRIPE), activeInterface -> listener);
    }

    public void startTransaction(DefaultTransaction transaction, boolean requestSignature, AidEvaluator aidEvaluator,
                                 EnumSet<ProcessingOptions.Behavior> processingBehavior, EnumSet<ActiveInterface> interfaces,
                                 Function1<? super ActiveInterface, ? extends CardProcessingStartTransactionListener> listenerFactory) {
        startTransaction(transaction, listenerFactory.invoke(ActiveInterface.ICC), null);
    }

    public void continueTransactionWithOnlineAuthorization(DefaultTransaction transaction, boolean onlineDialogSuccessful, CardProcessingContinueTransactionListener listener) {
        continueTransactionWithOnlineAuthorization(transaction, listener);
    }

    /**
     * The older generation: the online dialog's outcome is the transaction's, still pending if it went through.
     */
    public void continueTransactionWithOnlineAuthorization(DefaultTransaction transaction, CardProcessingContinueTransactionListener listener) {
        continueTransactionWithOnlineAuthorization(transaction, TransactionStatus.PENDING.equals(transaction.getStatus()), listener);
    }

    /**
     * Goes on with the application that the caller chose when the start listener's appSelection asked; an accessory
     * that selects the application itself fails.
     */
    public void continueTransactionWithAppSelection(DefaultTransaction transaction, ApplicationInformation applicationInformation, GenericOperationSuccessFailureListener listener) {
        listener.onOperationFailure(mAccessory, new DefaultMposError(ErrorType.ACCESSORY_ERROR, "this accessory selects the application itself"));
    }

    public abstract void abortTransaction(DefaultTransaction transaction, CardProcessingAbortTransactionListener listener);

    /**
     * Two generations: the newer may leave out the cancel callbacks; a driver overrides one, and each call reaches
     * it through the other.
     */
    public void detectCardRemoval(CardProcessingRemoveCardListener listener) {
        detectCardRemoval(listener, false);
    }

    public void detectCardRemoval(CardProcessingRemoveCardListener listener, boolean ignoreCancelCallbacks) {
        detectCardRemoval(listener);
    }

    public void requestPIN(DefaultTransaction transaction, boolean allowBypass, CardProcessingRequestPINListener listener) {
        requestPIN(transaction, listener);
    }

    /**
     * The older generation of requestPIN: the PIN without a bypass.
     */
    public void requestPIN(DefaultTransaction transaction, CardProcessingRequestPINListener listener) {
        requestPIN(transaction, false, listener);
    }
}
