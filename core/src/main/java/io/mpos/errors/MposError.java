package io.mpos.errors;

public interface MposError {

    ErrorType getErrorType();

    String getInfo();

    /**
     * What a developer needs to know of the error: its info.
     */
    default String getDeveloperInfo() {
        return getInfo();
    }
}
