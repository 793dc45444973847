/*
 * Unchecked exception carrying an MposError; the message is String.valueOf(error), so null gives
 * "null".
 */
package io.mpos.errors;

public class MposRuntimeException extends RuntimeException {

    private final MposError mError;

    public MposRuntimeException(MposError error) {
        super(String.valueOf(error));
        mError = error;
    }

    public MposError getError() {
        return mError;
    }
}
