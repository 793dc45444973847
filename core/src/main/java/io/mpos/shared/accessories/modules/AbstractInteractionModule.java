package io.mpos.shared.accessories.modules;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.shared.accessories.modules.listener.InteractionApplicationSelectionListener;
import io.mpos.shared.accessories.modules.listener.InteractionConfirmationListener;
import io.mpos.shared.accessories.modules.listener.InteractionCreditDebitSelectionListener;
import io.mpos.shared.accessories.modules.listener.InteractionSelectionListener;
import io.mpos.shared.accessories.modules.listener.DccSelectionRequestListener;
import io.mpos.shared.accessories.modules.listener.InteractionCheckingSavingsSelectionListener;
import io.mpos.shared.accessories.modules.listener.LanguageSelectionListener;
import io.mpos.shared.accessories.modules.listener.SurchargeSelectionRequestListener;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Log;
import io.mpos.shared.transactions.BaseTransaction;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.actionresponse.TransactionActionResponse;

import java.util.List;
import java.util.Locale;

/**
 * The accessory's questions to the cardholder: confirm, pick an application, credit or debit, the account, the
 * currency (DCC), a surcharge, the language.
 */
public abstract class AbstractInteractionModule {

    /** Public, as the driver's listener classes reach the accessory through their module. */
    public PaymentAccessory mAccessory;

    public AbstractInteractionModule(PaymentAccessory accessory) {
        mAccessory = accessory;
    }

    public abstract void requestConfirmation(InteractionConfirmationListener listener);

    /**
     * Asks for one of the card's applications. A module implements this or its older generation (below); each one
     * that a module leaves goes through the other.
     */
    public void requestApplicationSelection(List<ApplicationInformation> applications, String[] acceptedApplicationIdentifiers, final InteractionApplicationSelectionListener listener) {
        requestApplicationSelection(applications, acceptedApplicationIdentifiers, new InteractionSelectionListener() {
            @Override
            public void success(Accessory accessory, List<ApplicationInformation> offered, ApplicationInformation applicationInformation) {
                listener.success(accessory, applicationInformation);
            }
        });
    }

    /**
     * The older generation of the application selection, whose listener hears only of the choice made.
     */
    public void requestApplicationSelection(final List<ApplicationInformation> applications, String[] acceptedApplicationIdentifiers, final InteractionSelectionListener listener) {
        requestApplicationSelection(applications, acceptedApplicationIdentifiers, new InteractionApplicationSelectionListener() {
            @Override
            public void success(Accessory accessory, ApplicationInformation applicationInformation) {
                listener.success(accessory, applications, applicationInformation);
            }

            @Override
            public void failure(Accessory accessory, MposError error) {
                Log.w("AbstractInteractionModule", "application selection failed: " + error);
            }
        });
    }

    /**
     * Asks credit or debit; an accessory that cannot ask it fails.
     */
    public void requestCreditDebitSelection(InteractionCreditDebitSelectionListener listener) {
        listener.failure(mAccessory, new DefaultMposError(ErrorType.ACCESSORY_ERROR, "this accessory does not ask for credit or debit"));
    }

    /**
     * Hands the answer to a transaction action (as a credit/debit selection) to the question waiting for it;
     * a module overrides this for the actions it asks about, the others are logged and dropped.
     */
    public void continueWithAction(TransactionAction action, TransactionActionResponse actionResponse) {
        Log.w("AbstractInteractionModule", "no question waits for the action " + action);
    }

    /**
     * Asks whether the cardholder pays from the checking or the savings account; a module that can't ask drops it.
     */
    public void requestAccountSelection(InteractionCheckingSavingsSelectionListener listener) {
        Log.w("AbstractInteractionModule", "the accessory can't ask for the account");
    }

    /**
     * Asks the cardholder to pay in the transaction's currency or in the converted one of its DCC details.
     */
    public void requestDccSelection(BaseTransaction transaction, DccSelectionRequestListener listener) {
        listener.failure(transaction, new DefaultMposError(ErrorType.ACCESSORY_ERROR, "DCC selection is not supported by the accessory"));
    }

    public void requestSurchargeSelection(BaseTransaction transaction, SurchargeSelectionRequestListener listener) {
        listener.failure(transaction, new DefaultMposError(ErrorType.ACCESSORY_ERROR, "Surcharge selection is not supported by the accessory"));
    }

    /**
     * Asks the cardholder to pick one of the languages.
     */
    public void requestLanguageSelection(List<Locale> languages, LanguageSelectionListener listener) {
        listener.onOperationFailure(mAccessory, new DefaultMposError(ErrorType.ACCESSORY_ERROR, "Language selection is not supported by the accessory"));
    }
}
