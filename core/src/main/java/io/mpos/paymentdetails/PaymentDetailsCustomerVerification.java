/*
 * How the cardholder was verified: none, signature, PIN, both, or unknown.
 */
package io.mpos.paymentdetails;

public enum PaymentDetailsCustomerVerification {
    UNKNOWN,
    NONE,
    SIGNATURE,
    PIN,
    PIN_AND_SIGNATURE
}
