package io.mpos.shared.accessories;

/**
 * What an accessory needs from the SDK beyond its jobs.
 */
public enum PaymentAccessoryRequirement {
    /** An update goes only after the authentication challenge with the provider's server. */
    AUTHENTICATE_BEFORE_UPDATE,
    /** The accessory shows its own screen when a contactless transaction starts. */
    NO_NFC_START_DISPLAY
}
