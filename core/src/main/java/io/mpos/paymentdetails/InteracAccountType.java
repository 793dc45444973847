package io.mpos.paymentdetails;

/**
 * The account an Interac cardholder pays from.
 */
public enum InteracAccountType {
    CHEQUING
}
