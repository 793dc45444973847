package io.mpos.accessories.payment;

public enum PaymentAccessoryFeatures {
    MAGNETIC_STRIPE,
    ICC,
    EMV_KERNEL,
    SRED_ENCRYPTION,
    KEYPAD,
    DISPLAY,
    ONLINE_TRANSACTIONS,
    OFFLINE_PIN,
    PIN_ENCRYPTION
}
