package io.mpos.shared.accessories;

/**
 * How an accessory gets its encryption keys.
 */
public enum EncryptionKeyInjectionStrategy {
    NONE,
    REMOTE_KEY_INJECTION,
    KEY_LOADING
}
