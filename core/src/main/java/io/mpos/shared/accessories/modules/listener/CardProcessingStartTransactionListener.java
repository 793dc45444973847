package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.transactions.DefaultTransaction;

public interface CardProcessingStartTransactionListener {

    boolean continueAfterIdentification(Accessory accessory, DefaultTransaction transaction);

    void identified(Accessory accessory, DefaultTransaction transaction);

    void onlineAuthorization(Accessory accessory, DefaultTransaction transaction);

    void approved(Accessory accessory, DefaultTransaction transaction);

    void declined(Accessory accessory, DefaultTransaction transaction);

    void alternativeCard(Accessory accessory, DefaultTransaction transaction, AbstractCardProcessingModule.CardType cardType, MagstripeInformation magstripeInformation);

    /**
     * The newer generation of {@link #alternativeCard(Accessory, DefaultTransaction, AbstractCardProcessingModule.CardType, MagstripeInformation)}
     * with a flag that its callers pass as false; it reports the card like the older one.
     */
    default void alternativeCard(Accessory accessory, DefaultTransaction transaction, AbstractCardProcessingModule.CardType cardType, MagstripeInformation magstripeInformation, boolean flag) {
        alternativeCard(accessory, transaction, cardType, magstripeInformation);
    }

    void cancel(Accessory accessory, DefaultTransaction transaction, AbstractCardProcessingModule.CancelReason cancelReason);

    void emvError(Accessory accessory, DefaultTransaction transaction, AbstractCardProcessingModule.EmvErrorType emvErrorType, AbstractCardProcessingModule.FallbackStatus fallbackStatus);

    void failure(Accessory accessory, DefaultTransaction transaction, MposError error);
}
