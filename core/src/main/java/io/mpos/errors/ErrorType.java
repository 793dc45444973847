package io.mpos.errors;

public enum ErrorType {
    ACCESSORY_BUSY,
    ACCESSORY_ERROR,
    INTERNAL_INCONSISTENCY,
    PARAMETER_INVALID,
    PARAMETER_MISSING
}
