package io.mpos.errors;

public interface MposError {

    ErrorType getErrorType();

    String getInfo();
}
