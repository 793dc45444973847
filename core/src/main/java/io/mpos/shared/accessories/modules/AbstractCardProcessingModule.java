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
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.TransactionStatus;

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
        NFC_TIMED_OUT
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
        MAGSTRIPE
    }

    /** Public, as the driver's listener classes reach the accessory through their module. */
    public PaymentAccessory mAccessory;

    public AbstractCardProcessingModule(PaymentAccessory accessory) {
        mAccessory = accessory;
    }

    /*
     * The card jobs stand in two generations: the newer (detectCardOnInterface, requestPIN with the bypass,
     * continueTransactionWithOnlineAuthorization with the online dialog's outcome) and the older that some drivers
     * implement instead. A driver implements one of each pair; the other goes through it.
     */

    public void detectCardOnInterface(EnumSet<ActiveInterface> interfaces, boolean allowOptOut, CardProcessingDetectCardListener listener) {
        detectCard(listener);
    }

    /**
     * The older generation of detectCardOnInterface: a card on any interface, without opting out.
     */
    public void detectCard(CardProcessingDetectCardListener listener) {
        detectCardOnInterface(EnumSet.allOf(ActiveInterface.class), false, listener);
    }

    public abstract void startTransaction(DefaultTransaction transaction, CardProcessingStartTransactionListener listener, Integer transactionCounter);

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

    public abstract void detectCardRemoval(CardProcessingRemoveCardListener listener);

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
