package io.mpos.shared.paymentdetails;

public enum PaymentDetailsCustomerVerificationDetailed {
    UNKNOWN,
    NONE,
    SIGNATURE,
    ONLINE_PIN,
    OFFLINE_PIN,
    OFFLINE_PIN_AND_SIGNATURE,
    CUSTOMER_DEVICE
}
