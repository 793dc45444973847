package io.mpos.errors;

public enum ErrorType {
    ACCESSORY_ERROR
}
