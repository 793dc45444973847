package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.paymentdetails.PinInformation;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.transactions.DefaultTransaction;

import java.util.List;
import java.util.Locale;

public interface CardProcessingStartTransactionListener {

    boolean continueAfterIdentification(Accessory accessory, DefaultTransaction transaction);

    /**
     * The card offers these applications: the caller answers with the card processing module's
     * continueTransactionWithAppSelection. An accessory that selects the application itself never calls this.
     */
    default void appSelection(Accessory accessory, DefaultTransaction transaction, List<ApplicationInformation> applications) {
    }

    /**
     * The cardholder's offline PIN entry went on (started, a digit more or less, done); only some accessories tell it.
     */
    default void pinUpdate(Accessory accessory, DefaultTransaction transaction, PinInformation pinInformation) {
    }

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

    /**
     * Whether the cardholder is offered the currency conversion of the transaction's DCC details; by default not.
     */
    default boolean dccSelection(Accessory accessory, DefaultTransaction transaction) {
        return false;
    }

    /**
     * The cardholder chose another way to pay; by default the transaction is cancelled for that reason.
     */
    default void manualApplicationSelection(Accessory accessory, DefaultTransaction transaction) {
        cancel(accessory, transaction, AbstractCardProcessingModule.CancelReason.CONSUMER_CHOICE_SELECTED);
    }

    /**
     * The card prefers one of the languages that the accessory speaks; onOk continues the transaction once the
     * prompts are switched. By default they stay as they are.
     */
    default void switchToShopperLanguage(List<Locale> availableLocales, List<Locale> preferredLocales, Runnable onOk) {
        onOk.run();
    }
}
