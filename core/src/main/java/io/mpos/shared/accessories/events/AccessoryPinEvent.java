/*
 * The PIN_ members of AccessoryInteractionUpdateEvent, without the application screen.
 */
package io.mpos.shared.accessories.events;

public enum AccessoryPinEvent {
    UNKNOWN,
    DIGITS_CHANGED,
    OK,
    INCORRECT,
    LAST_TRY,
    ENTRY_ERROR,
    ENTRY_COMPLETED
}
