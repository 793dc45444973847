package io.mpos.errors;

/**
 * Whether the job that failed may be tried again.
 */
public enum ErrorRecoverableInfo {
    FINAL
}
