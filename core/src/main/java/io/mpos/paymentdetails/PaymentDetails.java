package io.mpos.paymentdetails;

/**
 * How a transaction was paid: the card's source, scheme and the cardholder's verification.
 */
public interface PaymentDetails {

    PaymentDetailsSource getSource();

    PaymentDetailsScheme getScheme();

    PaymentDetailsCustomerVerification getCustomerVerification();
}
