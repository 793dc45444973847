package io.mpos.shared.accessories;

/**
 * What a payment accessory needs before it can take payments.
 */
public enum PaymentAccessoryRequirement {
    NONE,
    ENCRYPTION_KEYS
}
