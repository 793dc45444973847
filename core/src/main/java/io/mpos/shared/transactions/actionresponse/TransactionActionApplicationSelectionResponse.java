/*
 * Carries the application picked in a selection back to the workflow as a
 * TransactionActionResponse. The choice is fixed at construction and has no setter.
 */
package io.mpos.shared.transactions.actionresponse;

import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.transactions.actionresponse.TransactionActionResponse;

/**
 * The answer to an application selection: the application chosen.
 */
public class TransactionActionApplicationSelectionResponse implements TransactionActionResponse {

    private final ApplicationInformation mApplicationInformation;

    /**
     * Stores the argument without a null check.
     */
    public TransactionActionApplicationSelectionResponse(ApplicationInformation applicationInformation) {
        mApplicationInformation = applicationInformation;
    }

    public ApplicationInformation getApplicationInformation() {
        return mApplicationInformation;
    }
}
