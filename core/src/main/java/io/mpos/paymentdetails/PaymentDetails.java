package io.mpos.paymentdetails;

/**
 * How a transaction was paid: the card's source (chip, swipe, tap).
 */
public interface PaymentDetails {

    PaymentDetailsSource getSource();
}
