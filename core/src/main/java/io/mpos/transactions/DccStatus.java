package io.mpos.transactions;

/**
 * Whether a dynamic currency conversion was offered, and whether the cardholder took it.
 */
public enum DccStatus {
    NOT_APPLICABLE,
    OFFERED,
    APPLIED,
    DECLINED
}
