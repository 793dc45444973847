/*
 * Handles cardholder interaction on a Miura accessory. Confirmation runs as a KeyPressOperation on
 * the accessory's handler chain, and credit/debit selection runs as a number prompt through
 * AskForNumberComponent. Results arrive in the $1 and $2 callback classes, which report to the
 * caller's listener. A credit/debit choice can also come from outside through continueWithAction,
 * which reuses the listener saved by the latest selection request.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.components.interaction.parameters.AskForNumberInteractionParameters;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.chain.KeyPressOperation;
import io.mpos.accessories.miura.components.AskForNumberComponent;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.shared.accessories.modules.AbstractInteractionModule;
import io.mpos.shared.accessories.modules.listener.InteractionApplicationSelectionListener;
import io.mpos.shared.accessories.modules.listener.InteractionConfirmationListener;
import io.mpos.shared.accessories.modules.listener.InteractionCreditDebitSelectionListener;
import io.mpos.shared.transactions.actionresponse.TransactionActionCreditDebitSelectionResponse;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.actionresponse.TransactionActionResponse;

import java.util.List;

public class MiuraInteractionModule extends AbstractInteractionModule {

    /**
     * Holds the last listener given to requestCreditDebitSelection. It stays null until that
     * method runs, and while it is null continueWithAction reports nothing.
     */
    private InteractionCreditDebitSelectionListener creditDebitListener;

    public MiuraInteractionModule(PaymentAccessory accessory) {
        super(accessory);
    }

    /**
     * The caller does not clean up, because the $1 callback removes this handler from the chain
     * when it reports.
     */
    public void requestConfirmation(final InteractionConfirmationListener listener) {
        KeyPressOperation handler = new KeyPressOperation((MiuraPaymentAccessory) mAccessory, new MiuraInteractionModule$1(this, listener));

        ((MiuraPaymentAccessory) mAccessory).addAndSetupChainHandler(handler);
    }

    public void requestApplicationSelection(List applications, String[] acceptedApplicationIdentifiers, InteractionApplicationSelectionListener listener) {
    }

    public void requestCreditDebitSelection(final InteractionCreditDebitSelectionListener listener) {
        this.creditDebitListener = listener;

        // autoConfirm(true) and numberFormat(1, 0) shape the entry that $2 then matches against
        // "1" and "2".
        AskForNumberInteractionParameters params = new AskForNumberInteractionParameters.Builder(new int[] { 57, 58, 59 })
                .autoConfirm(true)
                .numberFormat(1, 0)
                .build();

        AskForNumberComponent askForNumberComponent = new AskForNumberComponent((MiuraPaymentAccessory) mAccessory, params, new MiuraInteractionModule$2(this, listener));

        askForNumberComponent.start();
    }

    @Override
    public void continueWithAction(TransactionAction action, TransactionActionResponse actionResponse) {
        // Only CREDIT_DEBIT_SELECTION is handled here, and its response is cast to
        // TransactionActionCreditDebitSelectionResponse. Every other action goes to the
        // superclass.
        if (action == TransactionAction.CREDIT_DEBIT_SELECTION) {
            TransactionActionCreditDebitSelectionResponse _response = (TransactionActionCreditDebitSelectionResponse) actionResponse;
            if (creditDebitListener != null) {
                creditDebitListener.success(mAccessory, _response.getType());
            }
        } else {
            super.continueWithAction(action, actionResponse);
        }
    }

}
