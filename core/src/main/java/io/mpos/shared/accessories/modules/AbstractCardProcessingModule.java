package io.mpos.shared.accessories.modules;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.shared.accessories.modules.listener.CardProcessingAbortTransactionListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingContinueTransactionListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingDetectCardListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingRemoveCardListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingRequestPINListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingStartTransactionListener;
import io.mpos.shared.provider.ProcessingOptions;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.workflows.evaluator.AidEvaluator;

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

    /**
     * Two generations: with a flag for the opt-out, and with the traits of the card detection; a driver overrides
     * one, and each call reaches it through the other.
     */
    public void detectCardOnInterface(EnumSet<ActiveInterface> interfaces, boolean allowOptOut, CardProcessingDetectCardListener listener) {
        detectCardOnInterface(interfaces, allowOptOut ? EnumSet.of(CardProcessingTrait.OPT_OUT_AVAILABLE) : EnumSet.noneOf(CardProcessingTrait.class), listener);
    }

    public void detectCardOnInterface(EnumSet<ActiveInterface> interfaces, EnumSet<CardProcessingTrait> traits, CardProcessingDetectCardListener listener) {
        detectCardOnInterface(interfaces, traits.contains(CardProcessingTrait.OPT_OUT_AVAILABLE), listener);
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

    public abstract void continueTransactionWithOnlineAuthorization(DefaultTransaction transaction, boolean onlineDialogSuccessful, CardProcessingContinueTransactionListener listener);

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

    public abstract void requestPIN(DefaultTransaction transaction, boolean allowBypass, CardProcessingRequestPINListener listener);
}
