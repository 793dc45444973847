package io.mpos.shared.accessories.modules.listener;

import java.util.Locale;
import java.util.List;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.paymentdetails.PinInformation;
import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.errors.ErrorType;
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

    /**
     * The card offers several applications: the cardholder chooses one, and the caller continues the transaction
     * with it (continueTransactionWithAppSelection). A listener that cannot ask fails the transaction.
     */
    default void appSelection(Accessory accessory, DefaultTransaction transaction, List<ApplicationInformation> applications) {
        failure(accessory, transaction, new DefaultMposError(ErrorType.TRANSACTION_ERROR, "No application selection"));
    }

    /**
     * An Interac card: the cardholder chooses the account, and the caller continues with it
     * (continueTransactionWithAccountSelection).
     */
    default void accountSelection() {
    }

    /**
     * The PIN entry's progress.
     */
    default void pinUpdate(Accessory accessory, DefaultTransaction transaction, PinInformation pinInformation) {
    }

    /**
     * The card prefers these languages; the caller may switch to one it supports, then runs the action.
     */
    default void switchToShopperLanguage(List<String> languages, List<Locale> supportedLocales, Runnable continueAction) {
        continueAction.run();
    }

    /**
     * Whether the caller offers a currency conversion now; if it does, it continues with
     * continueTransactionWithDccSelection.
     */
    default boolean dccSelection(Accessory accessory, DefaultTransaction transaction) {
        return false;
    }
}
