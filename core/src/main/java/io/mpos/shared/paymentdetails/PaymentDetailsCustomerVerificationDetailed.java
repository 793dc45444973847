package io.mpos.shared.paymentdetails;

public enum PaymentDetailsCustomerVerificationDetailed {
    UNKNOWN,
    NONE,
    SIGNATURE,
    ONLINE_PIN,
    OFFLINE_PIN,
    OFFLINE_PIN_AND_SIGNATURE,
    CUSTOMER_DEVICE;

    /**
     * Whether the cardholder was verified with a PIN.
     */
    public boolean isPin() {
        return this == ONLINE_PIN || this == OFFLINE_PIN || this == OFFLINE_PIN_AND_SIGNATURE;
    }
}
