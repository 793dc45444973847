package io.mpos.shared.accessories;

/**
 * How the caller's screen shows the fields of a secure card data entry.
 */
public class SecureFieldUiConfiguration {
}
