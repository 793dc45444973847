package io.mpos.accessories.components.interaction;

/**
 * A key of the accessory's secure keyboard that ends or confirms an entry.
 */
public enum SecureKeyboardAction {
    AbortInput,
    AcceptPan,
    AcceptCvv
}
