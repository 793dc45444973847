package io.mpos.shared.paymentdetails;

public enum PaymentDetailsCustomerVerificationDetailed {
    UNKNOWN,
    NONE,
    SIGNATURE,
    ONLINE_PIN,
    OFFLINE_PIN,
    OFFLINE_PIN_AND_SIGNATURE,
    PIN_ONLINE,
    PIN_OFFLINE_PLAINTEXT,
    PIN_OFFLINE_PLAINTEXT_AND_SIGNATURE,
    PIN_OFFLINE_ENCIPHERED,
    PIN_OFFLINE_ENCIPHERED_AND_SIGNATURE,
    CUSTOMER_DEVICE;

    /**
     * Whether the cardholder was verified with a PIN.
     */
    public boolean isPin() {
        return this == ONLINE_PIN || this == OFFLINE_PIN || this == OFFLINE_PIN_AND_SIGNATURE || this == PIN_ONLINE
                || this == PIN_OFFLINE_PLAINTEXT || this == PIN_OFFLINE_PLAINTEXT_AND_SIGNATURE
                || this == PIN_OFFLINE_ENCIPHERED || this == PIN_OFFLINE_ENCIPHERED_AND_SIGNATURE;
    }
}
