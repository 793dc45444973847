/*
 * The keys the cardholder can answer a confirmation prompt with.
 */
package io.mpos.accessories.components.interaction;

public enum ConfirmationKey {
    OK,
    CANCEL,
    BACK,
    NUMERIC
}
