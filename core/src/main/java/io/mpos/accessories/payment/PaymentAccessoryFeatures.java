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
    NFC,
    NO_BATTERY,
    REFUND,
    SCA_ONLINE_PIN_SUPPORT,
    SCA_SECOND_TAP_WITH_FORCE_CVM_LIMIT_TO_ZERO,
    STYLED_SCREENS,
    YELLOW_KEY_ON_NFC
}
