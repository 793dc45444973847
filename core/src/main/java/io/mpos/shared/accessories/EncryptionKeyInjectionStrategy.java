package io.mpos.shared.accessories;

/**
 * How the accessory's encryption keys get into it.
 */
public enum EncryptionKeyInjectionStrategy {
    /** The key files are loaded onto the accessory. */
    KEY_LOADING
}
