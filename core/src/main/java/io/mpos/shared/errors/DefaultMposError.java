package io.mpos.shared.errors;

import io.mpos.errors.ErrorRecoverableInfo;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;

public class DefaultMposError implements MposError {

    private final ErrorType mErrorType;
    private String mInfo;

    public DefaultMposError(ErrorType errorType, String info) {
        mErrorType = errorType;
        mInfo = info;
    }

    /**
     * An error that also says whether the job may be tried again; the core keeps its type and info.
     */
    public DefaultMposError(ErrorType errorType, ErrorRecoverableInfo recoverableInfo, String info) {
        this(errorType, info);
    }

    public DefaultMposError(ErrorType errorType) {
        this(errorType, null);
    }

    public DefaultMposError(Exception exception) {
        this(ErrorType.ACCESSORY_ERROR, String.valueOf(exception));
    }

    @Override
    public ErrorType getErrorType() {
        return mErrorType;
    }

    @Override
    public String getInfo() {
        return mInfo;
    }

    public void setInfo(String info) {
        mInfo = info;
    }

    /**
     * Adds the exception that caused this error to its info.
     */
    public DefaultMposError add(Exception exception) {
        mInfo = mInfo == null ? String.valueOf(exception) : mInfo + ": " + exception;
        return this;
    }

    @Override
    public String toString() {
        return "DefaultMposError{" + mErrorType + ", " + mInfo + "}";
    }
}
