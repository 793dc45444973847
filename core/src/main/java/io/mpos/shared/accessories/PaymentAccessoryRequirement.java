package io.mpos.shared.accessories;

/**
 * What an accessory needs of the SDK's payment flow.
 */
public enum PaymentAccessoryRequirement {
    /** The accessory shows its own screen when a contactless transaction starts. */
    NO_NFC_START_DISPLAY
}
