/*
 * Holds a mutable status code that starts as UNKNOWN until setCode replaces it; setCode also
 * accepts null, since nothing checks its argument.
 */
package io.mpos.transactions;

/**
 * Why a transaction has its status.
 */
public class TransactionStatusDetails {

    private TransactionStatusDetailsCodes mCode = TransactionStatusDetailsCodes.UNKNOWN;

    public TransactionStatusDetailsCodes getCode() {
        return mCode;
    }

    public void setCode(TransactionStatusDetailsCodes code) {
        mCode = code;
    }
}
