/*
 * Handles cardholder interaction for the Verifone accessory by handing application selection to
 * the app's workflow. requestApplicationSelection stores the listener and the candidate list, then
 * posts an APPLICATION_SELECTION action; when the workflow answers through continueWithAction, the
 * chosen application goes to that stored listener together with the stored list. The request must
 * come first: without a stored listener the answer is ignored. Confirmation requests are answered
 * YES immediately.
 */
package io.mpos.accessories.verifone;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.shared.accessories.modules.AbstractInteractionModule;
import io.mpos.shared.accessories.modules.InteractionResult;
import io.mpos.shared.accessories.modules.listener.InteractionConfirmationListener;
import io.mpos.shared.accessories.modules.listener.InteractionSelectionListener;
import io.mpos.shared.helper.Log;
import io.mpos.shared.transactions.actionresponse.TransactionActionApplicationSelectionResponse;
import io.mpos.shared.transactions.actionsupport.DefaultApplicationSelectionTransactionActionSupport;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.actionresponse.TransactionActionResponse;

import java.util.List;

class VerifoneInteractionModule extends AbstractInteractionModule {

    /**
     * Candidates from the last selection request, returned to the listener with the chosen
     * application.
     */
    List applications;
    final VerifoneE105PaymentAccessory accessory;
    /**
     * Listener from the last selection request; continueWithAction ignores responses while it is
     * null.
     */
    InteractionSelectionListener selectionListener;

    public VerifoneInteractionModule(VerifoneE105PaymentAccessory verifoneAccessory, PaymentAccessory paymentAccessory) {
        super(paymentAccessory);
        this.accessory = verifoneAccessory;
    }

    @Override
    public void continueWithAction(TransactionAction action, TransactionActionResponse response) {
        // Other actions are ignored; the response is cast only when the action is application
        // selection.
        if (TransactionAction.APPLICATION_SELECTION.equals(action) && this.selectionListener != null) {
            TransactionActionApplicationSelectionResponse selectionResponse = (TransactionActionApplicationSelectionResponse) response;
            Log.d("VerifoneE105PaymentAccessory", "Having a selected application=" + selectionResponse.getApplicationInformation());
            this.selectionListener.success(this.mAccessory, this.applications, selectionResponse.getApplicationInformation());
        }
    }

    @Override
    public void requestApplicationSelection(List applications, String[] text, final InteractionSelectionListener selectionListener) {
        Log.d("VerifoneE105PaymentAccessory", "requesting application selection: applications=" + applications + " text=" + text);
        this.selectionListener = selectionListener;
        this.applications = applications;
        DefaultApplicationSelectionTransactionActionSupport actionSupport = new DefaultApplicationSelectionTransactionActionSupport(applications, text);
        // The workflow's answer comes back later through continueWithAction.
        this.mAccessory.getWorkflowInteraction().requestAction(TransactionAction.APPLICATION_SELECTION, actionSupport);
    }

    @Override
    public void requestConfirmation(InteractionConfirmationListener listener) {
        // No prompt is shown; every confirmation is treated as accepted.
        listener.success(this.accessory, InteractionResult.YES);
    }
}
