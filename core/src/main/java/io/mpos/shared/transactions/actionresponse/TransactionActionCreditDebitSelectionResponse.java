package io.mpos.shared.transactions.actionresponse;

import io.mpos.transactions.actionresponse.TransactionActionResponse;

public class TransactionActionCreditDebitSelectionResponse implements TransactionActionResponse {

    public enum Type {
        CREDIT,
        DEBIT;

        /**
         * The type by its 1-based place in a list of credit then debit.
         */
        public static Type fromInt(int position) {
            return values()[position - 1];
        }
    }

    private final Type mType;

    public TransactionActionCreditDebitSelectionResponse(Type type) {
        mType = type;
    }

    public Type getType() {
        return mType;
    }
}
