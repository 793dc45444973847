package io.mpos.shared.accessories.modules;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.shared.accessories.modules.listener.InteractionApplicationSelectionListener;
import io.mpos.shared.accessories.modules.listener.InteractionConfirmationListener;
import io.mpos.shared.accessories.modules.listener.InteractionCreditDebitSelectionListener;
import io.mpos.shared.helper.Log;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.actionresponse.TransactionActionResponse;

import java.util.List;

/**
 * The accessory's questions to the cardholder: confirm, pick an application, pick credit or debit.
 */
public abstract class AbstractInteractionModule {

    /** Public, as the driver's listener classes reach the accessory through their module. */
    public PaymentAccessory mAccessory;

    public AbstractInteractionModule(PaymentAccessory accessory) {
        mAccessory = accessory;
    }

    public abstract void requestConfirmation(InteractionConfirmationListener listener);

    public abstract void requestApplicationSelection(List<ApplicationInformation> applications, String[] acceptedApplicationIdentifiers, InteractionApplicationSelectionListener listener);

    public abstract void requestCreditDebitSelection(InteractionCreditDebitSelectionListener listener);

    /**
     * Hands the answer to a transaction action (as a credit/debit selection) to the question waiting for it;
     * a module overrides this for the actions it asks about, the others are logged and dropped.
     */
    public void continueWithAction(TransactionAction action, TransactionActionResponse actionResponse) {
        Log.w("AbstractInteractionModule", "no question waits for the action " + action);
    }
}
