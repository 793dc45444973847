package io.mpos.shared.accessories.modules;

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

    public abstract void detectCardOnInterface(EnumSet<ActiveInterface> interfaces, boolean allowOptOut, CardProcessingDetectCardListener listener);

    public abstract void startTransaction(DefaultTransaction transaction, CardProcessingStartTransactionListener listener, Integer transactionCounter);

    public abstract void continueTransactionWithOnlineAuthorization(DefaultTransaction transaction, boolean onlineDialogSuccessful, CardProcessingContinueTransactionListener listener);

    public abstract void abortTransaction(DefaultTransaction transaction, CardProcessingAbortTransactionListener listener);

    public abstract void detectCardRemoval(CardProcessingRemoveCardListener listener);

    public abstract void requestPIN(DefaultTransaction transaction, boolean allowBypass, CardProcessingRequestPINListener listener);
}
