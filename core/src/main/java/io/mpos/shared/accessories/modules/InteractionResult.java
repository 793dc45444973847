/*
 * Three outcomes a cardholder interaction can report: unknown, yes, or cancel.
 */
package io.mpos.shared.accessories.modules;

public enum InteractionResult {
    UNKNOWN,
    YES,
    CANCEL
}
