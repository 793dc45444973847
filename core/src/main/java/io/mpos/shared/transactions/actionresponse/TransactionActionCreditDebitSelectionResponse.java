package io.mpos.shared.transactions.actionresponse;

import io.mpos.transactions.actionresponse.TransactionActionResponse;

public class TransactionActionCreditDebitSelectionResponse implements TransactionActionResponse {

    public enum Type {
        CREDIT,
        DEBIT
    }

    private final Type mType;

    public TransactionActionCreditDebitSelectionResponse(Type type) {
        mType = type;
    }

    public Type getType() {
        return mType;
    }
}
