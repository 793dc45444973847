package io.mpos.shared.paymentdetails;

/**
 * A cardholder verification that the cardholder was let skip.
 */
public enum BypassedVerificationMethod {
    PIN
}
