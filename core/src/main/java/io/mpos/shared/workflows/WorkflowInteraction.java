package io.mpos.shared.workflows;

import io.mpos.transactions.TransactionAction;

/**
 * The SDK's running workflow, which the program hands to the accessory: an accessory asks it for an action that the
 * merchant or the cardholder takes (as choosing the card's application), and the answer comes back through the
 * interaction module's continueWithAction.
 */
public interface WorkflowInteraction {

    void requestAction(TransactionAction action, Object actionSupport);
}
