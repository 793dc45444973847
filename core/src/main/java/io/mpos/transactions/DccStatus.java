package io.mpos.transactions;

/**
 * Whether dynamic currency conversion was offered and taken.
 */
public enum DccStatus {
    NOT_OFFERED,
    DECLINED,
    APPLIED
}
